/*
 * Exercises Google sign-in, label listing and folder creation, both through the settings panel and
 * through AbstractSyncHandler, against GoogleStubServer, which serves an account and labels read
 * from a properties file. Every test gets a fresh temporary folder as its settings and home
 * directory, and writeSettings points the sign-in and API addresses at the server's port.
 * GoogleAuthorizer's browser hook is replaced by a direct GET that counts openings, so tests can
 * tell a stored sign-in from a new one. Checks started from the panel finish off the event thread,
 * so tests poll activeValidation or the recorded messages before asserting.
 */
package Forms;

import static Forms.SyncSettingsPanelTest.click;
import static Forms.SyncSettingsPanelTest.get;
import static Forms.SyncSettingsPanelTest.onEdt;
import static Forms.SyncSettingsPanelTest.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import Syncronization.GmailAccount;
import Syncronization.Settings.Settings;
import Syncronization.SyncHandlerFactory;
import Syncronization.Synchronizer;
import Syncronization.gmail.AbstractSyncHandler;
import Utils.google.auth.GoogleAuthorizer;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;

import googlestub.GoogleStubServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLHandshakeException;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Google Account Verify, Mail google Refresh and Create folder, and the handler's folder calls,
 * against the Google stand-in. The browser step of the sign-in is an HTTP GET of the printed
 * address: the stand-in approves and redirects to the program's local receiver.
 */
public class GoogleAccountTest {
    private File dir;
    private File data;
    private GoogleStubServer stub;
    /**
     * Number of browser openings in this test; a new instance is made for each test.
     */
    private final AtomicInteger browserOpened = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("google").toFile();
        System.setProperty("backend.settings.dir", dir.getPath());
        System.setProperty("user.home", dir.getPath());
        data = new File(dir, "google-stub.properties");
        // Two labels to start with; a slash in a name marks nesting, shown later as " / ".
        writeData("Archive,Projects/2024");
        // Port 0 lets the server pick a free port, read back through getPort.
        stub = new GoogleStubServer(0, data);
        stub.start();
        GoogleAuthorizer.setBrowser(url -> {
            browserOpened.incrementAndGet();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // HttpURLConnection follows the server's redirect to the local receiver by default, so
            // the 200 comes from the receiver; an assertion error here is thrown into the sign-in
            // code.
            assertEquals(200, connection.getResponseCode());
            connection.disconnect();
        });
        Field running = SyncSettingsPanel.class.getDeclaredField("activeValidation");
        running.setAccessible(true);
        // Clears the static running check, so awaitCheck and the panel start with none left over
        // from an earlier test.
        running.set(null, null);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * The new server gets a new port, so tests call this before writeSettings, which reads the
     * port.
     */
    private void restartStub(String labels) throws IOException {
        stub.stop();
        writeData(labels);
        stub = new GoogleStubServer(0, data);
        stub.start();
    }

    private void writeData(String labels) throws IOException {
        long before = data.lastModified();
        Files.writeString(data.toPath(), "account=jdoe@example.com\nlabels=" + labels + "\n");
        // Moves the file time at least two seconds past the previous one, so a rewrite within the
        // same second still shows as newer on file systems with coarse timestamps.
        data.setLastModified(Math.max(before + 2000, System.currentTimeMillis()));
    }

    /** Settings pointed at the stand-in, with the Notes fields verified and the given folders. */
    private Settings writeSettings(String email, String... folders) throws Exception {
        String base = "http://127.0.0.1:" + stub.getPort();
        Settings settings = new Settings();
        settings.set("protocol", "http");
        settings.set("host", "127.0.0.1:" + stub.getPort());
        settings.set("authUri", base + "/o/oauth2/auth");
        settings.set("tokenUri", base + "/token");
        settings.setGoogleEmail(email);
        settings.setGoogleFolders(folders);
        // The folder id is the text after the last '|': "IBM Notes|IBM Notes" gives "IBM Notes"
        // and "Old|Label_9" gives "Label_9". At least one folder must be given.
        settings.setGoogleFolderId(folders[0].substring(folders[0].lastIndexOf('|') + 1));
        settings.setNotesPassword("secret");
        settings.setNotesServer("Mail01/Acme");
        settings.setNotesDatabasePath("mail/jdoe.nsf");
        // Saved so that open() and new Settings() both read these values.
        settings.save();
        return settings;
    }

    private static List<String> items(JComboBox<?> box) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < box.getItemCount(); i++) {
            items.add(String.valueOf(box.getItemAt(i)));
        }
        return items;
    }

    /** Waits for the running check to end and the event queue to empty. */
    private static void awaitCheck() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // Waits at most 20 seconds without failing, so a check that hangs shows up in the
        // assertions.
        while (get(null, "activeValidation") != null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // Running an empty task on the event thread flushes the work the check queued there before
        // the test reads the panel.
        onEdt(() -> { });
    }

    /**
     * Same wait as awaitCheck, but until the closer has recorded the given number of messages.
     */
    private static void awaitMessages(DialogCloser closer, int count) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (closer.messages.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        onEdt(() -> { });
    }

    private AbstractSyncHandler handler(Settings settings) throws Exception {
        // With null window and synchronizer arguments this returns the handler built from the
        // settings alone.
        return SyncSettingsPanel.runSync(null, settings, null);
    }

    @Test
    public void verifySignsInListsTheLabelsAndConfirms() throws Exception {
        writeSettings("jdoe@example.com", "IBM Notes|IBM Notes");
        SyncSettingsPanel panel = open();
        try (DialogCloser closer = new DialogCloser()) {
            click(panel, "verifyGoogleButton");
            awaitMessages(closer, 1);
            assertEquals("Entered Google credentials are valid.", closer.all());
        }
        // The browser was opened once, for the first sign-in.
        assertEquals(1, browserOpened.get());
        assertEquals(List.of("Archive", "Projects / 2024"), items(get(panel, "folderBox")));
        Settings shown = get(panel, "settings");
        // The panel's settings get the server's labels as name|id entries, with ids numbered in
        // the server's order, while the saved settings on the next line keep the old folder until
        // OK.
        assertArrayEquals(new String[] {"Archive|Label_1", "Projects / 2024|Label_2"}, shown.getGoogleFolders());
        assertArrayEquals(new String[] {"IBM Notes|IBM Notes"}, new Settings().getGoogleFolders());
        // The sign-in is kept as a credential file in the settings folder.
        assertTrue(new File(dir, "google-credentials/StoredCredential").exists());
    }

    @Test
    public void refreshReloadsTheListSilentlyWithTheStoredSignIn() throws Exception {
        // The saved email is empty; Refresh uses the one typed into the field.
        writeSettings("", "IBM Notes|IBM Notes");
        SyncSettingsPanel panel = open();
        SyncSettingsPanelTest.type(panel, "googleEmailField", "jdoe@example.com");
        try (DialogCloser closer = new DialogCloser()) {
            click(panel, "refreshButton");
            awaitCheck();
            // The file is changed without restarting the server, and the second refresh lists the
            // new label.
            writeData("Archive,Projects/2024,Zeta");
            click(panel, "refreshButton");
            awaitCheck();
            assertEquals("", closer.all());
        }
        // Two refreshes opened the browser only once, so the second used the stored sign-in
        // without any message.
        assertEquals(1, browserOpened.get());
        assertEquals(List.of("Archive", "Projects / 2024", "Zeta"), items(get(panel, "folderBox")));
    }

    @Test
    public void anotherAccountIsRefusedWithTheWarningAndNothingChanges() throws Exception {
        // The saved account differs from the one the server signs in.
        writeSettings("other@example.com", "Old|Label_9");
        SyncSettingsPanel panel = open();
        try (DialogCloser closer = new DialogCloser()) {
            click(panel, "verifyGoogleButton");
            // A mismatch gives two boxes: the account warning, then the failed validation.
            awaitMessages(closer, 2);
            assertTrue(closer.all(), closer.messages.get(0).startsWith("You are trying to synchronize Google account other@example.com,\n"
                    + "but the account accepted in the browser is jdoe@example.com."));
            assertTrue(closer.all(), closer.messages.get(1).startsWith("Cannot validate credentials."));
        }
        // Folder list, stored folders and account all stay as they were.
        assertEquals(List.of("Old"), items(get(panel, "folderBox")));
        assertArrayEquals(new String[] {"Old|Label_9"}, ((Settings) get(panel, "settings")).getGoogleFolders());
        assertEquals("other@example.com", ((SyncSettingsPanel.SettingsSnapshot) get(panel, "account")).accountEmail);
        // The refused sign-in is not kept: the next check asks the browser again.
        try (DialogCloser closer = new DialogCloser()) {
            click(panel, "refreshButton");
            awaitMessages(closer, 2);
        }
        // A second opening shows the refused sign-in was not stored.
        assertEquals(2, browserOpened.get());
    }

    @Test
    public void createFolderMakesTheLabelUnderItsParentSelectsItAndOkSavesItsId() throws Exception {
        writeSettings("jdoe@example.com", "Archive|Label_1", "Projects / 2024|Label_2");
        SyncSettingsPanel panel = open();
        // Fills the new-folder dialog with name Work under parent Archive on every tick while the
        // dialog shows.
        Timer answer = new Timer(50, e -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof Forms.dialogs.NewFolderDialog && window.isShowing()) {
                    fill(window, "Work", "Archive");
                }
            }
        });
        answer.start();
        try (DialogCloser closer = new DialogCloser()) {
            click(panel, "createFolderButton");
            assertEquals("", closer.all());
        } finally {
            answer.stop();
        }
        assertEquals("Archive / Work", ((JComboBox<?>) get(panel, "folderBox")).getSelectedItem());
        // A handler built from freshly loaded settings lists the new label with the next id,
        // Label_3, so the label exists on the server and not only in the panel.
        assertTrue(List.of(handler(new Settings()).getFolders()).contains("Archive / Work|Label_3"));
        click(panel, "okButton");
        // OK saves the id of the folder selected in the box.
        assertEquals("Label_3", new Settings().getGoogleFolderId());
    }

    /**
     * Fills every text field and combo box at any depth. Each level then presses an OK button
     * among its own children only after its whole subtree is filled.
     */
    private static void fill(Container container, String name, String parent) {
        for (Component c : container.getComponents()) {
            if (c instanceof JTextField) {
                ((JTextField) c).setText(name);
            } else if (c instanceof JComboBox) {
                ((JComboBox<?>) c).setSelectedItem(parent);
            } else if (c instanceof Container) {
                fill((Container) c, name, parent);
            }
        }
        for (Component c : container.getComponents()) {
            if (c instanceof AbstractButton && "OK".equals(((AbstractButton) c).getText())) {
                ((AbstractButton) c).doClick();
            }
        }
    }

    @Test
    public void getFoldersStoresUserLabelsAsPathIdEntriesSortedIgnoringCase() throws Exception {
        // Labels are numbered in this order: zeta Label_1, Archive Label_2, Clients/Acme Label_3,
        // beta Label_4.
        restartStub("zeta,Archive,Clients/Acme,beta");
        Settings settings = writeSettings("jdoe@example.com", "IBM Notes|IBM Notes");
        String[] folders = handler(settings).getFolders();
        // Sorting ignores case, so beta comes before Clients, and each path keeps its server id.
        assertArrayEquals(new String[] {"Archive|Label_2", "beta|Label_4", "Clients / Acme|Label_3", "zeta|Label_1"}, folders);
        // The returned list is also stored in the settings.
        assertArrayEquals(folders, settings.getGoogleFolders());
    }

    @Test
    public void getFoldersWithoutUserLabelsStoresTheDefaultFolder() throws Exception {
        restartStub("");
        Settings settings = writeSettings("jdoe@example.com", "Old|Label_9");
        // With no user labels, the only entry is the default folder, which also becomes the
        // selected folder.
        assertArrayEquals(new String[] {"IBM Notes|IBM Notes"}, handler(settings).getFolders());
        assertEquals("IBM Notes", settings.getGoogleFolder());
    }

    @Test
    public void getFolderIdReturnsAKnownEntryOrCreatesTheMissingPathParentFirst() throws Exception {
        Settings settings = writeSettings("jdoe@example.com", "Archive|Label_1", "Projects / 2024|Label_2");
        AbstractSyncHandler handler = handler(settings);
        // A name already known is matched ignoring case and its entry is returned.
        assertEquals("Archive|Label_1", handler.getFolderId(settings, null, "ARCHIVE"));
        // Parent and name are joined with " / " and the label is created with the next id.
        assertEquals("Archive / Work|Label_3", handler.getFolderId(settings, "Archive", "Work"));
        // The missing parent Clients is created first, as Label_4, then the child as Label_5.
        assertEquals("Clients / Acme|Label_5", handler.getFolderId(settings, null, "Clients / Acme"));
        // The settings keep the new entries in sorted order.
        assertArrayEquals(new String[] {"Archive|Label_1", "Archive / Work|Label_3", "Clients|Label_4", "Clients / Acme|Label_5",
                "Projects / 2024|Label_2"}, settings.getGoogleFolders());
        // Listing again from the server gives the same paths.
        assertEquals(List.of("Archive", "Archive / Work", "Clients", "Clients / Acme", "Projects / 2024"), List.of(handler.getFolders()).stream()
                .map(f -> f.substring(0, f.lastIndexOf('|'))).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void getFoldersRetriesAnSslHandshakeFailureUpToThreeAttempts() throws Exception {
        Settings settings = writeSettings("jdoe@example.com", "IBM Notes|IBM Notes");
        AtomicInteger attempts = new AtomicInteger();
        // Two handshake failures and then success: three attempts, both labels returned.
        assertEquals(2, handlerFailing(settings, 2, attempts).getFolders().length);
        assertEquals(3, attempts.get());
        attempts.set(0);
        try {
            handlerFailing(settings, 3, attempts).getFolders();
            fail("the third handshake failure is rethrown");
        } catch (SSLHandshakeException expected) {
            // On the third failure the exception is rethrown and no fourth attempt is made.
            assertEquals(3, attempts.get());
        }
    }

    /** A handler whose transport fails the first label lists with an SSL handshake error. */
    private AbstractSyncHandler handlerFailing(Settings settings, int failures, AtomicInteger attempts) throws Exception {
        AtomicInteger left = new AtomicInteger(failures);
        HttpTransport failing = new NetHttpTransport.Builder().setConnectionFactory(url -> {
            // Only label-list requests are counted and failed; every other request passes through.
            if (url.getPath().endsWith("/labels")) {
                attempts.incrementAndGet();
                // With failures set to 2, attempts one and two fail and the third connects.
                if (left.getAndDecrement() > 0) {
                    throw new SSLHandshakeException("handshake failed");
                }
            }
            return (HttpURLConnection) url.openConnection();
        }).build();
        // Sign-in goes through the replaced browser hook, as in the panel tests.
        GmailAccount account = new GmailAccount(null, settings, GoogleAuthorizer.authorize(settings, false, false, null), failing, null);
        // The handler is built as for a sync started from the settings.
        return SyncHandlerFactory.create(new Synchronizer(null, Synchronizer.SyncInitiator.Settings, null), account, null, settings, null, true, null);
    }
}
