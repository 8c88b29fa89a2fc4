/*
 * Drives the settings panel's update check, product-key activation, About dialog and settings
 * export through the helpers in SyncSettingsPanelTest, and checks the trial countdown and the
 * licence status text built from it. Every test gets a fresh temporary folder that serves as both
 * the settings directory and the home directory, so trial files and stored settings from one test
 * never reach another. A DialogCloser started before each test answers message boxes and closes
 * SettingsDialog windows, keeping their text for the assertions. Network features go to local HTTP
 * servers on free ports, and their URLs are saved into Settings before the panel opens.
 */
package Forms;

import static Forms.SyncSettingsPanelTest.click;
import static Forms.SyncSettingsPanelTest.onEdt;
import static Forms.SyncSettingsPanelTest.open;
import static Forms.SyncSettingsPanelTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Syncronization.Settings.Settings;
import Utils.Licensing;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.Date;
import java.util.Properties;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import stubs.LicenseServerStub;
import stubs.UpdateServerStub;

/** Jobs 9, 10, 12 and 13 of the settings window, and the trial and licence rules they show. */
public class ActivationUpdateAboutTest {
    /**
     * One day in milliseconds, used to back-date the trial start.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private File dir;
    private DialogCloser shown;

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("settings").toFile();
        // Settings are read from this folder, and startTrial writes the trial file under the same
        // folder, so both properties must name it.
        System.setProperty("backend.settings.dir", dir.getPath());
        System.setProperty("user.home", dir.getPath());
        // Started before any panel opens, so a modal box raised inside a click is dismissed and
        // the test thread is not left waiting.
        shown = new DialogCloser(SettingsDialog.class);
    }

    @After
    public void tearDown() {
        shown.close();
    }

    /**
     * The generic result lets callers assign the private field without a cast; a wrong target type
     * fails with a ClassCastException at that assignment.
     */
    private static <T> T field(SyncSettingsPanel panel, String name) throws Exception {
        return SyncSettingsPanelTest.get(panel, name);
    }

    private void startTrial(long daysAgo) throws Exception {
        // An extra hour is taken off so the elapsed time falls inside a day and not on its
        // boundary. For example, daysAgo 10 gives ten days and one hour, which the countdown test
        // expects to leave 20 days. A negative value puts the start in the future.
        long start = System.currentTimeMillis() - daysAgo * DAY - 60 * 60 * 1000;
        File file = new File(dir, ".notes-gmail-sync/trial");
        file.getParentFile().mkdirs();
        // The start is stored as decimal milliseconds, and any earlier trial file is overwritten,
        // so one test can call this several times.
        Files.write(file.toPath(), Long.toString(start).getBytes("UTF-8"));
    }

    private static String today() {
        // The assertions compare against this, so they hold only when the panel uses the same
        // medium format and the test does not run across midnight.
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date());
    }

    /** Serves the version given from the update stand-in and presses "Check for Update Now". */
    private SyncSettingsPanel checkForUpdateAgainst(String served) throws Exception {
        File version = new File(dir, "version.txt");
        // The version line ends in a newline; port 0 on the next line lets the system pick a free
        // port.
        Files.write(version.toPath(), (served + "\n").getBytes("UTF-8"));
        HttpServer server = UpdateServerStub.start(0, version);
        try {
            Settings stored = new Settings();
            stored.set("updateUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/version");
            // Saved before open() so the panel loads this URL.
            stored.save();
            SyncSettingsPanel panel = open();
            click(panel, "checkUpdateButton");
            return panel;
        } finally {
            // The server is stopped even if opening or clicking throws; the assertions that follow
            // run on the returned panel without the server.
            server.stop(0);
        }
    }

    @Test
    public void checkForUpdateNowTellsOfNewerVersionAndShowsDate() throws Exception {
        SyncSettingsPanel panel = checkForUpdateAgainst("9.1");
        assertTrue(shown.all(), shown.all().contains("A newer version 9.1 is available"));
        // The check date shows up both on the label and in the panel's settings object.
        assertEquals(today(), this.<JLabel>field(panel, "lastCheckedLabel").getText());
        Settings settings = field(panel, "settings");
        assertEquals(today(), DateFormat.getDateInstance(DateFormat.MEDIUM).format(settings.getLastUpdateCheck()));
    }

    @Test
    public void checkForUpdateNowWithSameVersionSaysNoneIsNewer() throws Exception {
        checkForUpdateAgainst("1.0");
        assertTrue(shown.all(), shown.all().contains("You have the newest version (1.0)"));
    }

    @Test
    public void activateWarnsOfMissingPasswordAndShowsRefusal() throws Exception {
        HttpServer server = LicenseServerStub.start(0);
        try {
            Settings stored = new Settings();
            stored.set("licenseServerUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/activate");
            stored.save();
            SyncSettingsPanel panel = open();
            // A key in the accepted form, so the Activate button is enabled.
            type(panel, "productKeyField", "ABCD-1234-EF56");
            click(panel, "activateButton");
            // Without a Notes password, activation stops at this warning.
            assertTrue(shown.all(), shown.all().contains("Enter and validate IBM Notes password."));

            Settings settings = field(panel, "settings");
            // The password is set straight on the panel's settings object, so the next click gets
            // past the password warning.
            settings.setNotesPassword("secret");
            click(panel, "activateButton");
            assertTrue(shown.all(), shown.all().contains("Wrong product key!"));
            // A refused key leaves the program in trial mode.
            assertTrue(settings.isTrial());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void activateButtonFollowsProductKeyForm() throws Exception {
        SyncSettingsPanel panel = open();
        JTextField key = field(panel, "productKeyField");
        AbstractButton activate = field(panel, "activateButton");
        // setText alone enables or disables the button, so the panel follows the field's text
        // rather than an explicit check.
        key.setText("not a key");
        assertFalse(activate.isEnabled());
        key.setText("ABCD-1234-EF56");
        assertTrue(activate.isEnabled());
    }

    @Test
    public void aboutOpensItsDialog() throws Exception {
        SyncSettingsPanel panel = open();
        click(panel, "aboutButton");
        String text = shown.all();
        assertTrue(text, text.contains("Notes to Gmail sync"));
        assertTrue(text, text.contains("Version " + Utils.UpdateChecker.VERSION));
        // No trial file exists in the new folder, and the dialog still reports thirty days left.
        assertTrue(text, text.contains("Trial period will expire in 30 days."));
    }

    @Test
    public void exportSettingsWritesTheFile() throws Exception {
        Settings settings = new Settings();
        settings.set("updateUrl", "http://127.0.0.1:1/version");
        File file = new File(dir, "exported.properties");
        // Run on the event thread with no parent window; the confirmation box is answered by the
        // DialogCloser.
        onEdt(() -> SyncSettingsPanel.exportSettings(file, settings, null));
        Properties written = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            written.load(in);
        }
        assertEquals("http://127.0.0.1:1/version", written.getProperty("updateUrl"));
        assertTrue(shown.all(), shown.all().contains("exported"));
    }

    @Test
    public void trialDaysCountDownFromFirstRun() throws Exception {
        JLabel label = new JLabel();
        startTrial(10);
        Settings settings = new Settings();
        // Ten days and one hour ago leaves 20 days.
        assertEquals(20, Licensing.Trial.daysLeft(settings));
        SyncSettingsPanel.updateLicenseStatus(settings, label);
        assertEquals("Trial period will expire in 20 days.", label.getText());

        startTrial(31);
        // Thirty-one days ago gives 0, never a negative count.
        assertEquals(0, Licensing.Trial.daysLeft(settings));
        SyncSettingsPanel.updateLicenseStatus(settings, label);
        assertEquals("Trial period expired...", label.getText());

        // A start 100 days in the future also gives 0, so moving the start forward does not
        // lengthen the trial.
        startTrial(-100);
        assertEquals(0, Licensing.Trial.daysLeft(settings));
    }

    @Test
    public void neitherStoredExpiryNorNewSettingsFolderPassesTrial() throws Exception {
        startTrial(31);
        Settings stored = new Settings();
        // The stored licence expiry is the latest date Settings allows.
        stored.set("licenseExpiry", Long.toString(stored.maxDate.getTime()));
        stored.save();
        // A new empty settings folder has no stored expiry, while the trial file under user.home
        // stays expired.
        System.setProperty("backend.settings.dir", Files.createTempDirectory("other").toString());
        JLabel label = new JLabel();
        SyncSettingsPanel.updateLicenseStatus(new Settings(), label);
        assertEquals("Trial period expired...", label.getText());
        System.setProperty("backend.settings.dir", dir.getPath());
        // Back in the folder with the stored expiry, the settings still count as a trial and show
        // it expired, so the stored expiry alone does not unlock the program.
        Settings reopened = new Settings();
        assertTrue(reopened.isTrial());
        SyncSettingsPanel.updateLicenseStatus(reopened, label);
        assertEquals("Trial period expired...", label.getText());
    }
}
