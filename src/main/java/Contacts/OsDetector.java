/*
 * Classifies the os.name property by prefix after lower-casing it: "windows" gives WINDOWS, "mac"
 * gives MAC, and anything else counts as LINUX.
 */
package Contacts;

import Syncronization.Settings.Settings.CurrentOS;

/**
 * Tells which operating system the program runs on.
 */
public final class OsDetector {
    public static CurrentOS.System getCurrentSystem() {
        String name = System.getProperty("os.name").toLowerCase();
        if (name.startsWith("windows")) {
            return CurrentOS.System.WINDOWS;
        }
        return name.startsWith("mac") ? CurrentOS.System.MAC : CurrentOS.System.LINUX;
    }
}
