/*
 * Turns start-with-session on or off by writing or deleting a per-user launch entry for the
 * current system. It rebuilds the command of the running program from its JVM, absolute class path
 * and working folder, then stores it under the Windows Run registry key, as a macOS LaunchAgents
 * plist, or as an XDG autostart desktop file on any other system.
 */
package Utils;

import Contacts.OsDetector;
import Syncronization.Settings.Settings.CurrentOS;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Starts the program with the user's session, or stops doing so, in the way of the system it runs on.
 */
public final class AutoStartHelper {
    private static final String NAME = "notes-gmail-sync";

    public static void apply(boolean enabled) throws IOException, InterruptedException {
        // Started the way this run was: absolute class-path entries, in the same working folder.
        StringBuilder classPath = new StringBuilder();
        for (String part : System.getProperty("java.class.path").split(File.pathSeparator)) {
            // Relative entries are made absolute so the command still works when launched from
            // another folder.
            classPath.append(classPath.length() > 0 ? File.pathSeparator : "").append(new File(part).getAbsolutePath());
        }
        String folder = System.getProperty("user.dir");
        String command = "\"" + new File(System.getProperty("java.home"), "bin/java") + "\" -cp \"" + classPath + "\" Main";
        if (OsDetector.getCurrentSystem() == CurrentOS.System.WINDOWS) {
            String key = "HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Run";
            // /f replaces an existing value without asking; waitFor blocks until reg exits, and
            // its exit code is not checked.
            new ProcessBuilder(enabled ? new String[] {"reg", "add", key, "/v", NAME, "/d", "cmd /c cd /d \"" + folder + "\" && " + command, "/f"}
                    : new String[] {"reg", "delete", key, "/v", NAME, "/f"}).start().waitFor();
            return;
        }
        File entry;
        String text;
        if (OsDetector.getCurrentSystem() == CurrentOS.System.MAC) {
            entry = new File(System.getProperty("user.home"), "Library/LaunchAgents/" + NAME + ".plist");
            // Only & is escaped for the XML; RunAtLoad starts it at login.
            text = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><dict><key>Label</key><string>" + NAME
                    + "</string><key>ProgramArguments</key><array><string>/bin/sh</string><string>-c</string><string>"
                    + command.replace("&", "&amp;") + "</string></array><key>WorkingDirectory</key><string>" + folder.replace("&", "&amp;")
                    + "</string><key>RunAtLoad</key><true/></dict></plist>\n";
        } else {
            String config = System.getenv("XDG_CONFIG_HOME");
            // XDG_CONFIG_HOME is used when set, else ~/.config.
            entry = new File(config != null ? config : System.getProperty("user.home") + "/.config", "autostart/" + NAME + ".desktop");
            text = "[Desktop Entry]\nType=Application\nName=Notes to Gmail sync\nExec=" + command + "\nPath=" + folder + "\n";
        }
        if (enabled) {
            entry.getParentFile().mkdirs();
            Files.write(entry.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } else {
            // deleteIfExists makes turning it off a no-op when no entry exists.
            Files.deleteIfExists(entry.toPath());
        }
    }
}
