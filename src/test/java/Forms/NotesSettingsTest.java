/*
 * Runs the panel's Notes password check, folder selection and category retrieval, and Settings'
 * address book lookup, against a Notes session backed by the properties in DATA, which
 * notes.stub.data names. Every test starts in a fresh temporary folder from the saved settings an
 * earlier OK would leave. A DialogCloser records every message box, and answerFolderDialog can
 * start a second timer that answers FolderListDialog. tearDown closes the Notes session and both
 * timers.
 */
package Forms;

import static Forms.SyncSettingsPanelTest.click;
import static Forms.SyncSettingsPanelTest.get;
import static Forms.SyncSettingsPanelTest.onEdt;
import static Forms.SyncSettingsPanelTest.open;
import static Forms.SyncSettingsPanelTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Forms.dialogs.FolderListDialog;
import Syncronization.Settings.Settings;
import Syncronization.Settings.Settings.AddrBookType;
import Utils.LotusHelper;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.Timer;
import lotus.domino.Session;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 4, 5 and 14 of the settings window against the IBM Notes stand-in, and the rules behind them. */
public class NotesSettingsTest {
    /**
     * A user and environment plus three databases: db.1 is the mail file on the server, with
     * folders, views and two documents; db.2 is a local names.nsf; db.3 is names.nsf on the
     * server. Each doubled backslash in the Java text becomes two backslashes in the file, which
     * Properties loading reads as one, so paths read as mail\jdoe.nsf.
     */
    private static final String DATA = String.join("\n",
            "user.name=CN=Jane Doe/O=Example", "user.password=notes123",
            "env.MailServer=CN=Mail01/O=Example", "env.MailFile=mail\\\\jdoe.nsf",
            "db.1.server=CN=Mail01/O=Example", "db.1.path=mail\\\\jdoe.nsf",
            "db.1.folders=($Inbox);($Trash);Receipts;Projects;Projects\\\\Alpha",
            "db.1.views=($Sent);($Drafts)",
            "db.1.doc.1.Form=Person", "db.1.doc.1.Categories=Clients",
            "db.1.doc.2.Form=Memo", "db.1.doc.2.Categories=Invoices",
            "db.2.path=names.nsf",
            "db.2.doc.1.Form=Person", "db.2.doc.1.Categories=Friends;Family",
            "db.2.doc.2.Form=Person", "db.2.doc.2.Categories=work;friends",
            "db.2.doc.3.Form=Group", "db.2.doc.3.Categories=Lists",
            "db.3.server=CN=Mail01/O=Example", "db.3.path=names.nsf",
            "db.3.doc.1.Form=Person", "db.3.doc.1.Categories=Staff");

    private DialogCloser closer;
    private Timer folderDialogHandler;
    private final List<String> listedFolders = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        File dir = Files.createTempDirectory("notes").toFile();
        System.setProperty("backend.settings.dir", dir.getPath());
        System.setProperty("user.home", dir.getPath());
        File data = new File(dir, "notes-data.properties");
        // ISO-8859-1 is the encoding Properties.load uses for an InputStream.
        Files.write(data.toPath(), DATA.getBytes(StandardCharsets.ISO_8859_1));
        System.setProperty("notes.stub.data", data.getPath());
        // What an earlier OK left: a Google folder and account, the verified Notes password and the mail database.
        Settings settings = new Settings();
        settings.setGoogleFolders(new String[] {"IBM Notes|Label_1"});
        settings.setGoogleFolderId("Label_1");
        settings.setGoogleEmail("jane@example.com");
        settings.setNotesPassword("notes123");
        settings.setNotesServer("Mail01/Example");
        settings.setNotesDatabasePath("mail\\jdoe.nsf");
        settings.setAllCategories(new ArrayList<String>(Arrays.asList("Family", "Lists")));
        // Family and Lists start out known and selected.
        settings.setSelectedCategories(new ArrayList<String>(Arrays.asList("Family", "Lists")));
        settings.save();
        // Created after the settings are saved, so it records only the tests' own message boxes.
        closer = new DialogCloser();
    }

    @After
    public void tearDown() {
        // Saving with the mail database as address book leaves its Notes session open; close it between tests.
        LotusHelper.closeSession(false);
        closer.close();
        // Only tests that call answerFolderDialog start this timer.
        if (folderDialogHandler != null) {
            folderDialogHandler.stop();
        }
    }

    /**
     * Collects check boxes at any depth in component order, without looking inside a check box.
     */
    private static List<JCheckBox> boxes(Container container, List<JCheckBox> found) {
        for (Component c : container.getComponents()) {
            if (c instanceof JCheckBox) {
                found.add((JCheckBox) c);
            } else if (c instanceof Container) {
                boxes((Container) c, found);
            }
        }
        return found;
    }

    private static List<String> texts(List<JCheckBox> boxes, boolean tickedOnly) {
        List<String> texts = new ArrayList<String>();
        for (JCheckBox box : boxes) {
            if (!tickedOnly || box.isSelected()) {
                texts.add(box.getText());
            }
        }
        return texts;
    }

    /** Answers the folder list dialog: records its folders, ticks the one named, then presses OK. */
    private void answerFolderDialog(String tick) {
        folderDialogHandler = new Timer(50, e -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof FolderListDialog && window.isShowing()) {
                    List<JCheckBox> boxes = boxes((Container) window, new ArrayList<JCheckBox>());
                    // One entry per showing of the dialog, with every box's label joined by
                    // commas, ticked or not.
                    listedFolders.add(String.join(",", texts(boxes, false)));
                    for (JCheckBox box : boxes) {
                        if (box.getText().equals(tick)) {
                            box.setSelected(true);
                        }
                    }
                    ((FolderListDialog) window).getRootPane().getDefaultButton().doClick();
                }
            }
        });
        folderDialogHandler.start();
    }

    @Test
    public void verifyWithRightPasswordFillsMailDatabaseAndShowsUserNameAgainAfterOk() throws Exception {
        SyncSettingsPanel panel = open();
        JTextField server = get(panel, "mailServerField");
        JTextField path = get(panel, "databasePathField");
        // Both fields are cleared so the test can see the check fill them from env.MailServer and
        // env.MailFile.
        type(panel, "mailServerField", "");
        type(panel, "databasePathField", "");
        type(panel, "passwordField", "notes123");
        click(panel, "testButton");
        // The message gives the name part of user.name, and the server below is shown without its
        // CN= and O= parts.
        assertEquals("Entered IBM Notes password is correct, IBM Notes user name is Jane Doe.", closer.all());
        assertEquals("Mail01/Example", server.getText());
        assertEquals("mail\\jdoe.nsf", path.getText());
        click(panel, "okButton");
        // A newly opened panel shows the user name saved by OK.
        assertEquals("Jane Doe", ((JLabel) get(open(), "infoLabel")).getText());
    }

    @Test
    public void verifyWithWrongPasswordSaysSoAndFillsNothing() throws Exception {
        SyncSettingsPanel panel = open();
        JTextField path = get(panel, "databasePathField");
        type(panel, "databasePathField", "");
        // Only the case differs from the real password, so the check is case-sensitive.
        type(panel, "passwordField", "Notes123");
        click(panel, "testButton");
        assertEquals("Error: IBM Notes ID password you entered is incorrect.", closer.all());
        // A failed check leaves the path empty.
        assertEquals("", path.getText());
    }

    @Test
    public void selectFoldersListsMailFoldersAndOkSavesTheTickedOnes() throws Exception {
        SyncSettingsPanel panel = open();
        Settings settings = get(panel, "settings");
        // Receipts is preselected on the panel's settings.
        settings.setSyncedFolders(new ArrayList<String>(Arrays.asList("Receipts")));
        answerFolderDialog("($Inbox)");
        // Clicking All Folders enables Browse; clicking it again later disables it.
        click(panel, "allFoldersCheck");
        click(panel, "browseButton");
        // One showing, listing folders and views together in sorted order; ($Trash) and ($Drafts)
        // are left out.
        assertEquals(Arrays.asList("($Inbox),($Sent),Projects,Projects\\Alpha,Receipts"), listedFolders);
        // The ticked Inbox is added to the preselected Receipts.
        assertEquals(Arrays.asList("($Inbox)", "Receipts"), settings.selectedFolders);

        click(panel, "allFoldersCheck");
        assertFalse(((JButton) get(panel, "browseButton")).isEnabled());
        click(panel, "defaultMailBookRadio");
        click(panel, "okButton");
        assertEquals("", closer.all());
        Settings saved = new Settings();
        // Turning All Folders back on still saves the ticked folders.
        assertEquals(Arrays.asList("($Inbox)", "Receipts"), saved.getSyncedFolders());
        // With the mail database as address book, OK takes its server and path from Notes, as a server.
        assertEquals("Mail01/Example", saved.getAddressBookServer());
        assertEquals("mail\\jdoe.nsf", saved.getAddressBookDatabase());
        // With the mail database as address book, the server comes from Notes and server
        // auto-detection is on.
        assertTrue(saved.isAutoDetectServer());
    }

    @Test
    public void connectToNotesOpensTheSessionOrSaysThePasswordIsWrong() throws Exception {
        Settings settings = new Settings();
        Session[] sessions = new Session[2];
        onEdt(() -> {
            // Both calls run on the event thread: a wrong password returns null, and the right one
            // returns an open session.
            sessions[0] = SyncSettingsPanel.connectToNotes(null, settings, "wrong", true);
            sessions[1] = SyncSettingsPanel.connectToNotes(null, settings, "notes123", true);
        });
        assertEquals(null, sessions[0]);
        assertTrue(sessions[1] != null);
        // Each call showed one box, recorded in call order.
        assertEquals("IBM Notes ID password you entered is incorrect.\nSuccessfully connected to your IBM Notes.", closer.all());
    }

    @Test
    public void selectFoldersOnAMissingDatabaseShowsTheErrorAndNoList() throws Exception {
        SyncSettingsPanel panel = open();
        answerFolderDialog(null);
        // A path absent from DATA.
        type(panel, "databasePathField", "mail\\other.nsf");
        click(panel, "allFoldersCheck");
        click(panel, "browseButton");
        // The error names the server and path joined by "!!", and the folder dialog never opens.
        assertEquals("Error: File does not exist (Mail01/Example!!mail\\other.nsf)", closer.all());
        assertTrue(listedFolders.isEmpty());
    }

    @Test
    public void retrieveCategoriesListsTheAddressBookCategoriesKeepingTickedOnes() throws Exception {
        SyncSettingsPanel panel = open();
        // Retrieve Categories is on the filter panel, enabled with the contacts and without advanced filtering.
        click(panel, "contactSyncBox");
        click(panel, "advancedCheckBox");
        click(panel, "resetButton");
        assertEquals("", closer.all());
        List<JCheckBox> boxes = boxes(get(panel, "categoriesPanel"), new ArrayList<JCheckBox>());
        // Categories come from Person documents in the local names.nsf, db.2: Friends;Family and
        // work;friends give Family, Friends and work, with friends and Friends shown once and the
        // Group document's Lists left out.
        assertEquals(Arrays.asList("Family", "Friends", "work"), texts(boxes, false));
        // Family stays ticked; Lists was selected but is no longer listed.
        assertEquals(Arrays.asList("Family"), texts(boxes, true));
    }

    @Test
    public void categoriesComeFromTheAddressBookTheSettingsName() throws Exception {
        Settings settings = new Settings();
        settings.setAddrBookType(AddrBookType.ManualDatabase);
        settings.setAddressBookServer("Mail01/Example");
        settings.setAddressBookDatabase("names.nsf");
        settings.setAutoDetectServer(true);
        // With the server and auto-detection on, the names.nsf on the server, db.3, is read.
        assertEquals(Arrays.asList("Staff"), settings.getAvailableFolders());
        // Without auto detection the database is the workstation's.
        settings.setAutoDetectServer(false);
        // The same path without auto-detection reads db.2.
        assertEquals(Arrays.asList("Family", "Friends", "work"), settings.getAvailableFolders());
        // The mail database is taken from Notes when the settings have no path; only Person documents count.
        settings.setAddrBookType(AddrBookType.MailDatabase);
        settings.setNotesDatabasePath("");
        // An empty path falls back to env.MailFile, db.1, where the Memo document's Invoices is
        // skipped and only Clients remains.
        assertEquals(Arrays.asList("Clients"), settings.getAvailableFolders());
    }
}
