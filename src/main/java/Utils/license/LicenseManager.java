package Utils.license;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Asks the licence server about a product key. The key and the user are posted as a form
 * ("key=...&user=..."); the server answers one line: a status word, for "ok" and "expired"
 * followed by a date (yyyy-MM-dd): "ok 2030-01-31", "wrong", "revoked", "foreign",
 * "expired 2020-01-31", or "error <text>".
 */
public final class LicenseManager {

    private static final String DATE_FORMAT = "yyyy-MM-dd";

    public static class WrongKeyException extends Exception {
    }

    public static class RevokedKeyException extends Exception {
    }

    public static class ForeignKeyException extends Exception {
    }

    /** The message is the expiry date as the server sent it (may be empty). */
    public static class ExpiredKeyException extends Exception {
        public ExpiredKeyException(String date) {
            super(date);
        }
    }

    private LicenseManager() {
    }

    /**
     * Returns the date the licence of productKey is valid until; each refusal is its own exception,
     * an answer that can't be read is an IOException.
     */
    public static Date check(String serverUrl, String productKey, String user)
            throws IOException, WrongKeyException, RevokedKeyException, ForeignKeyException, ExpiredKeyException {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
        String answer;
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            String form = "key=" + URLEncoder.encode(productKey == null ? "" : productKey, "UTF-8")
                    + "&user=" + URLEncoder.encode(user == null ? "" : user, "UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            answer = "";
            if (in != null) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                    String line = reader.readLine();
                    answer = line == null ? "" : line.trim();
                }
            }
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Licence server answered " + code + (answer.isEmpty() ? "" : ": " + answer));
            }
        } finally {
            connection.disconnect();
        }

        String[] parts = answer.split("\\s+", 2);
        String status = parts[0].toLowerCase();
        String rest = parts.length > 1 ? parts[1].trim() : "";
        if (status.equals("ok")) {
            try {
                return new SimpleDateFormat(DATE_FORMAT).parse(rest);
            } catch (ParseException e) {
                throw new IOException("Licence server sent no valid date: " + answer);
            }
        } else if (status.equals("wrong")) {
            throw new WrongKeyException();
        } else if (status.equals("revoked")) {
            throw new RevokedKeyException();
        } else if (status.equals("foreign")) {
            throw new ForeignKeyException();
        } else if (status.equals("expired")) {
            throw new ExpiredKeyException(rest);
        }
        throw new IOException("Unexpected licence server answer: " + answer);
    }
}
