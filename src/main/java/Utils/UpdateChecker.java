package Utils;

import Syncronization.Settings.Settings;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Date;

import javax.swing.JOptionPane;

/**
 * Asks the update source for the newest version (its answer's first line, e.g. "1.2") and compares
 * it with this program's version.
 */
public final class UpdateChecker {

    /** The version of this program. */
    public static final String VERSION = "1.0";

    private UpdateChecker() {
    }

    /**
     * Asks updated.getUpdateUrl() (through updated's proxy settings) for the newest version, tells
     * the user when interactive, and records the date of the check in settings. Returns true when
     * the check was made; a source that can't be asked throws.
     */
    public static boolean check(Component parent, boolean interactive, Settings updated, Settings settings)
            throws IOException, GeneralSecurityException {
        String newest = readVersion(updated);
        if (newest.isEmpty()) {
            throw new IOException("The update source sent no version.");
        }
        settings.setLastUpdateCheck(new Date());
        if (interactive) {
            if (compare(newest, VERSION) > 0) {
                JOptionPane.showMessageDialog(parent, "A newer version " + newest + " is available (this is version "
                        + VERSION + ").", "Check for update", JOptionPane.INFORMATION_MESSAGE);
            } else {
                JOptionPane.showMessageDialog(parent, "You have the newest version (" + VERSION + ").",
                        "Check for update", JOptionPane.INFORMATION_MESSAGE);
            }
        }
        return true;
    }

    private static String readVersion(Settings settings) throws IOException, GeneralSecurityException {
        URL url = new URL(settings.getUpdateUrl());
        Proxy proxy = ConnectionChecker.getProxy(settings);
        HttpURLConnection connection = (HttpURLConnection) (proxy == null ? url.openConnection() : url.openConnection(proxy));
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("The update source answered " + code + ".");
            }
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                String line = reader.readLine();
                return line == null ? "" : line.trim();
            }
        } finally {
            connection.disconnect();
        }
    }

    /** Compares dotted versions part by part as numbers ("1.10" > "1.9"); missing parts count as 0. */
    static int compare(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int x = i < left.length ? number(left[i]) : 0;
            int y = i < right.length ? number(right[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int number(String part) {
        String digits = part.replaceAll("\\D.*$", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
