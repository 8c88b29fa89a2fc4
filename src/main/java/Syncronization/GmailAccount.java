package Syncronization;

import Syncronization.Settings.Settings;

import Utils.ConnectionChecker;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.gmail.Gmail;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * The signed-in Gmail account: builds the Gmail client from the credential, the settings' service
 * address (protocol://host/) and the settings' proxy.
 */
public class GmailAccount {
    private static final String APPLICATION_NAME = "Notes Gmail Sync";

    private final Settings settings;
    private final Credential credential;
    private final HttpTransport transport;
    private Gmail gmail;

    /**
     * A null transport is built from the settings' proxy when the client is first needed. The
     * synchronizer and the sync context are not used by the client itself.
     */
    public GmailAccount(Synchronizer synchronizer, Settings settings, Credential credential, HttpTransport transport, String syncContext) {
        this.settings = settings;
        this.credential = credential;
        this.transport = transport;
    }

    public static String getUserId() {
        return "me";
    }

    public synchronized Gmail getGmail() throws GeneralSecurityException, IOException {
        if (gmail == null) {
            HttpTransport httpTransport = transport != null ? transport
                    : new NetHttpTransport.Builder().setProxy(ConnectionChecker.getProxy(settings)).build();
            gmail = new Gmail.Builder(httpTransport, GsonFactory.getDefaultInstance(), credential)
                    .setRootUrl(settings.getProtocol() + "://" + settings.getHost() + "/")
                    .setApplicationName(APPLICATION_NAME)
                    .build();
        }
        return gmail;
    }
}
