package Utils.google.auth;

import Syncronization.GmailAccount;
import Syncronization.Settings.Settings;

import Utils.ConnectionChecker;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.TokenResponseException;
import com.google.api.client.extensions.java6.auth.oauth2.AuthorizationCodeInstalledApp;
import com.google.api.client.extensions.jetty.auth.oauth2.LocalServerReceiver;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.store.FileDataStoreFactory;
import com.google.api.services.gmail.GmailScopes;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Collections;

import org.apache.log4j.Logger;

/**
 * Google sign-in: the credential stored under the settings folder, or the browser flow with a
 * local receiver; then the signed-in address is checked against the expected one.
 */
public final class GoogleAuthorizer {
    private static Logger logger = Logger.getLogger("mainlogger");

    /** The program's own client, used while "Use default" is ticked. */
    private static final String BUILT_IN_CLIENT_ID = "notes-gmail-sync-desktop";
    private static final String BUILT_IN_CLIENT_SECRET = "notes-gmail-sync-desktop-secret";
    private static final String USER = "user";
    private static final String STORE_FOLDER = "google-credentials";

    /** Opens the sign-in address; the flow prints it first, so it can also be opened by hand. */
    private static AuthorizationCodeInstalledApp.Browser browser = new AuthorizationCodeInstalledApp.DefaultBrowser();

    private GoogleAuthorizer() {
    }

    /**
     * Replaces the way the sign-in address is opened (the default is the desktop browser).
     */
    public static void setBrowser(AuthorizationCodeInstalledApp.Browser value) {
        browser = value;
    }

    /**
     * Returns the stored credential unless forceInteractive, else (or when none is stored) runs
     * the browser flow. With checkAccount, the signed-in address is read from Gmail and passed
     * with settings.getAccountEmail() to the callback; a refusal drops the stored credential and
     * throws AuthorizationException. A stored credential that Google no longer accepts is dropped
     * and the browser flow runs once.
     */
    public static Credential authorize(Settings settings, boolean forceInteractive, boolean checkAccount, AuthCallbacks.AccountCallback callback) throws GeneralSecurityException, IOException, AuthorizationException {
        HttpTransport transport = new NetHttpTransport.Builder().setProxy(ConnectionChecker.getProxy(settings)).build();
        boolean builtIn = settings.isDefaultClient();
        GoogleAuthorizationCodeFlow flow = new GoogleAuthorizationCodeFlow.Builder(transport, GsonFactory.getDefaultInstance(),
                builtIn ? BUILT_IN_CLIENT_ID : settings.getClientId(), builtIn ? BUILT_IN_CLIENT_SECRET : settings.getClientSecret(),
                Collections.singleton(GmailScopes.MAIL_GOOGLE_COM))
                .setAuthorizationServerEncodedUrl(settings.getAuthUri())
                .setTokenServerUrl(new GenericUrl(settings.getTokenUri()))
                .setDataStoreFactory(new FileDataStoreFactory(new File(Settings.getSettingsDir(), STORE_FOLDER)))
                .setAccessType("offline")
                .build();
        if (forceInteractive) {
            flow.getCredentialDataStore().delete(USER);
        }
        boolean stored = flow.loadCredential(USER) != null;
        Credential credential = new AuthorizationCodeInstalledApp(flow, new LocalServerReceiver(), browser).authorize(USER);
        if (!checkAccount) {
            return credential;
        }

        String address;
        try {
            address = new GmailAccount(null, settings, credential, transport, null).getGmail().users()
                    .getProfile(GmailAccount.getUserId()).execute().getEmailAddress();
        } catch (TokenResponseException | GoogleJsonResponseException e) {
            boolean refused = e instanceof TokenResponseException || e.getStatusCode() == 401;
            if (stored && refused) {
                logger.warn("The stored Google credential is not accepted; signing in again.", e);
                return authorize(settings, true, checkAccount, callback);
            }
            throw e;
        }
        if (callback != null && !callback.verifyAccount(settings.getAccountEmail(), address)) {
            flow.getCredentialDataStore().delete(USER);
            throw new AuthorizationException("Google account " + address + " is not the account " + settings.getAccountEmail() + ".");
        }
        return credential;
    }
}
