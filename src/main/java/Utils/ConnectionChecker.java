package Utils;

import Syncronization.Settings.Settings;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.security.GeneralSecurityException;

/**
 * Checks that the Google service address answers before a handler is built.
 */
public final class ConnectionChecker {
    private static final int TIMEOUT_MS = 15000;

    private ConnectionChecker() {
    }

    /**
     * Any HTTP answer counts. A failure to connect throws UncheckedIOException naming the address.
     */
    public static void check(Settings settings, String url) {
        try {
            Proxy proxy = getProxy(settings);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(proxy != null ? proxy : Proxy.NO_PROXY);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.getResponseCode();
            connection.disconnect();
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot connect to " + url + ": " + GeneralUtils.getErrorMessage(e), e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot read the proxy password: " + GeneralUtils.getErrorMessage(e), e);
        }
    }

    /**
     * The HTTP proxy named by the settings when "Use proxy" is on and "No proxy" is off, else null.
     * With proxy authentication on, the proxy user and password answer proxy challenges.
     */
    public static Proxy getProxy(Settings settings) throws GeneralSecurityException {
        if (!settings.isProxyEnabled() || settings.isNoProxy() || GeneralUtils.isEmpty(settings.getProxyHost())) {
            return null;
        }
        if (settings.isProxyAuth()) {
            final String user = settings.getProxyUser();
            final char[] password = settings.getProxyPassword().toCharArray();
            Authenticator.setDefault(new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return getRequestorType() == RequestorType.PROXY ? new PasswordAuthentication(user, password) : null;
                }
            });
        }
        return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(settings.getProxyHost().trim(), settings.getProxyPort()));
    }
}
