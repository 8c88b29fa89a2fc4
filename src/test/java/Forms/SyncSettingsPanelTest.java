/*
 * Drives the settings window from tests, reading its private controls by reflection and acting on
 * them on the Swing event thread. Each test starts from an empty temporary settings directory, so
 * it sees first-run defaults unless it writes a settings file first. The window is opened through
 * open(), changed with click() and type(), and then closed with OK, Cancel, the key action or the
 * close box. The outcome is checked against a fresh Settings load or a second window. DialogCloser
 * brackets actions that may show message dialogs, and the test compares the text it reports.
 */
package Forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Syncronization.Settings.Settings;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Before;
import org.junit.Test;

/**
 * The settings window as the program's start creates it: open, OK, Cancel, Buy Now and the
 * controls that depend on others.
 */
public class SyncSettingsPanelTest {
    private File dir;

    /**
     * Both properties point at a new directory per test, so settings never carry over between
     * tests. The autostart entry is written under this home unless XDG_CONFIG_HOME is set.
     */
    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("settings").toFile();
        System.setProperty("backend.settings.dir", dir.getPath());
        System.setProperty("user.home", dir.getPath());
    }

    /**
     * getDeclaredField only sees fields declared on SyncSettingsPanel itself, not inherited ones.
     * The cast is unchecked, so a wrong target type fails only where the caller uses the value.
     */
    static <T> T get(Object panel, String name) throws Exception {
        Field field = SyncSettingsPanel.class.getDeclaredField(name);
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        T value = (T) field.get(panel);
        return value;
    }

    /**
     * Only no-argument methods are reachable through this helper. pushFieldsToSettings takes
     * parameters, so that test looks it up by its parameter types instead.
     */
    static Object call(Object panel, String name) throws Exception {
        Method method = SyncSettingsPanel.class.getDeclaredMethod(name);
        method.setAccessible(true);
        return method.invoke(panel);
    }

    /**
     * invokeAndWait blocks until the runnable has finished, so assertions after it see the updated
     * controls. It must not be called from the event thread itself, and exceptions thrown inside
     * arrive wrapped in InvocationTargetException.
     */
    static void onEdt(Runnable runnable) throws Exception {
        SwingUtilities.invokeAndWait(runnable);
    }

    /**
     * The one-element array lets the lambda hand the window back, because a lambda cannot assign a
     * local variable. The window is built on the event thread with a null parent.
     */
    static SyncSettingsPanel open() throws Exception {
        SyncSettingsPanel[] panel = new SyncSettingsPanel[1];
        onEdt(() -> panel[0] = new SyncSettingsPanel(null));
        return panel[0];
    }

    /**
     * doClick fires the button's listeners as a real click would, so dependent controls update
     * before this returns.
     */
    static void click(Object panel, String button) throws Exception {
        AbstractButton b = get(panel, button);
        onEdt(b::doClick);
    }

    /**
     * setText goes through the field's document, so any input filter on it still applies. The port
     * field test relies on that.
     */
    static void type(Object panel, String field, String text) throws Exception {
        JTextComponent f = get(panel, field);
        onEdt(() -> f.setText(text));
    }

    /** A settings file as Verify leaves it: a Google folder list, the Notes fields filled in. */
    private void writeVerifiedSettings(String email) throws Exception {
        // Folder entries have the form name|id. The selected id Label_2 belongs to "Notes", which
        // is why the folder box opens on "Notes".
        Settings settings = new Settings();
        settings.setGoogleFolders(new String[] {"Archive|Label_1", "Notes|Label_2"});
        settings.setGoogleFolderId("Label_2");
        settings.setGoogleEmail(email);
        settings.setNotesPassword("secret");
        settings.setNotesServer("Mail01/Acme");
        settings.setNotesDatabasePath("mail/jdoe.nsf");
        settings.save();
    }

    @Test
    public void firstRunFillsDefaultsAndTreeSwitchesTabs() throws Exception {
        SyncSettingsPanel panel = open();
        assertEquals(30, ((JSpinner) get(panel, "pollSpinner")).getValue());
        assertTrue(((AbstractButton) get(panel, "defaultClientCheck")).isSelected());
        assertFalse(((JComponent) get(panel, "clientIdField")).isEnabled());
        assertEquals("never", ((JLabel) get(panel, "lastCheckedLabel")).getText());
        JTree tree = get(panel, "folderTree");
        JTabbedPane tabs = get(panel, "tabbedPane");
        // getRowCount counts only visible rows, so only sections reachable without expanding a
        // node are checked. The path string serves as the failure message.
        for (int row = 0; row < tree.getRowCount(); row++) {
            int r = row;
            onEdt(() -> tree.setSelectionRow(r));
            Object section = ((DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent()).getUserObject();
            assertEquals(tree.getSelectionPath().toString(), ((SyncSettingsPanel.SectionNode) section).tabIndex, tabs.getSelectedIndex());
        }
        DefaultMutableTreeNode mail = get(panel, "mailNode");
        DefaultMutableTreeNode contacts = get(panel, "contactsNode");
        // With mail sync on by default, the two sub-sections hang under the mail node. Turning
        // mail sync off and contact sync on moves both to the contacts node.
        assertEquals(2, mail.getChildCount());
        assertEquals(0, contacts.getChildCount());
        click(panel, "mailSyncCheck");
        click(panel, "contactSyncBox");
        assertEquals(0, mail.getChildCount());
        assertEquals(2, contacts.getChildCount());
    }

    @Test
    public void autoSyncBoxIsTickedForScheduledSyncToo() throws Exception {
        Settings settings = new Settings();
        // Only scheduledSync is set here, so the box is ticked even though no other auto-sync key
        // is saved.
        settings.set("scheduledSync", "true");
        settings.save();
        assertTrue(((AbstractButton) get(open(), "autoSyncCheck")).isSelected());
    }

    @Test
    public void okWarnsAboutAMissingValueAndStaysOpen() throws Exception {
        // An empty email makes OK's validation fail on purpose. The later checks show that a
        // failed OK keeps the window and writes nothing.
        writeVerifiedSettings("");
        SyncSettingsPanel panel = open();
        try (DialogCloser closer = new DialogCloser()) {
            click(panel, "okButton");
            assertEquals("Enter Google email.", closer.all());
        }
        assertTrue(panel.isDisplayable());
        assertFalse(new Settings().getAccountEmail().length() > 0);
    }

    @Test
    public void okSavesWhatReopeningShowsAndAppliesAutorun() throws Exception {
        writeVerifiedSettings("jdoe@example.com");
        SyncSettingsPanel panel = open();
        assertEquals("Notes", ((JComboBox<?>) get(panel, "folderBox")).getSelectedItem());
        // Runnable cannot throw checked exceptions, so reflection failures are rethrown unchecked
        // and surface through invokeAndWait.
        onEdt(() -> {
            try {
                ((JComboBox<?>) get(panel, "folderBox")).setSelectedItem("Archive");
                ((JSpinner) get(panel, "pollSpinner")).setValue(45);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        click(panel, "autorunCheck");
        type(panel, "proxyHostField", "proxy.local");
        try (DialogCloser closer = new DialogCloser()) {
            click(panel, "okButton");
            // An empty dialog text means OK raised no warning at all.
            assertEquals("", closer.all());
        }
        assertFalse(panel.isDisplayable());
        // This mirrors where the autostart file is expected: XDG_CONFIG_HOME when set, else
        // .config under the temporary home.
        String config = System.getenv("XDG_CONFIG_HOME") != null ? System.getenv("XDG_CONFIG_HOME") : dir + "/.config";
        String entry = new String(Files.readAllBytes(new File(config, "autostart/notes-gmail-sync.desktop").toPath()), "UTF-8");
        assertTrue(entry, entry.contains("\nPath=" + System.getProperty("user.dir") + "\n"));

        Settings saved = new Settings();
        assertEquals("Label_1", saved.getGoogleFolderId());
        // The poll spinner's value is stored as syncDays. For example, 45 in the spinner reads
        // back as 45 from a fresh Settings.
        assertEquals(45, saved.getSyncDays());
        SyncSettingsPanel reopened = open();
        assertEquals("Archive", ((JComboBox<?>) get(reopened, "folderBox")).getSelectedItem());
        assertEquals(45, ((JSpinner) get(reopened, "pollSpinner")).getValue());
        assertEquals("proxy.local", ((JTextComponent) get(reopened, "proxyHostField")).getText());
        assertTrue(((AbstractButton) get(reopened, "autorunCheck")).isSelected());

        // Unticking autorun and pressing OK again must delete the autostart entry that the first
        // OK created.
        click(reopened, "autorunCheck");
        click(reopened, "okButton");
        assertFalse(new File(config, "autostart/notes-gmail-sync.desktop").exists());
    }

    @Test
    public void cancelEscapeAndCloseBoxDiscard() throws Exception {
        writeVerifiedSettings("jdoe@example.com");
        SyncSettingsPanel panel = open();
        // The typed email must not reach the saved settings, which the final assertion checks
        // after all three ways of closing.
        type(panel, "googleEmailField", "other@example.com");
        click(panel, "cancelButton");
        assertFalse(panel.isDisplayable());

        SyncSettingsPanel escaped = open();
        JPanel main = get(escaped, "mainPanel");
        // Running the action bound on mainPanel for this key stroke imitates the key press without
        // needing a focused window.
        onEdt(() -> main.getActionForKeyStroke(KeyStroke.getKeyStroke(27, 0)).actionPerformed(new ActionEvent(main, 0, "")));
        assertFalse(escaped.isDisplayable());

        SyncSettingsPanel closed = open();
        onEdt(() -> closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING)));
        assertFalse(closed.isDisplayable());
        assertEquals("jdoe@example.com", new Settings().getAccountEmail());
    }

    @Test
    public void buyNowShowsTheOrderAddressWithoutABrowser() throws Exception {
        try (DialogCloser closer = new DialogCloser()) {
            SyncSettingsPanel panel = open();
            // The order address has to show up in the dialog text, so no browser is needed for the
            // test to pass.
            click(panel, "buyButton");
            assertTrue(closer.all(), closer.all().contains("http://www.brightleaf.example/order"));
        }
    }

    @Test
    public void dependentControlsFollowTheirBoxes() throws Exception {
        SyncSettingsPanel panel = open();
        // This assertion and later ones compare against the box's own state, so they hold whatever
        // default the box starts with.
        click(panel, "autoSyncCheck");
        assertEquals(((AbstractButton) get(panel, "autoSyncCheck")).isSelected(), ((JComponent) get(panel, "intervalSpinner")).isEnabled());
        click(panel, "useProxyCheck");
        assertTrue(((JComponent) get(panel, "proxyHostField")).isEnabled());
        // The user field stays disabled while proxy authentication is unticked, even with the
        // proxy on.
        assertFalse(((JComponent) get(panel, "proxyUserField")).isEnabled());
        click(panel, "proxyAuthCheck");
        assertTrue(((JComponent) get(panel, "proxyPasswordField")).isEnabled());
        click(panel, "useProxyCheck");
        assertFalse(((JComponent) get(panel, "proxyHostField")).isEnabled());
        // The default-client box starts ticked, so this click unticks it and unlocks the client
        // secret field.
        click(panel, "defaultClientCheck");
        assertTrue(((JComponent) get(panel, "clientSecretField")).isEnabled());
        click(panel, "unreadToGoogleCheck");
        // This control is shown or hidden rather than enabled, so the check is on visibility.
        assertTrue(((JComponent) get(panel, "intervalSpinner2")).isVisible());
        click(panel, "allFoldersCheck");
        assertEquals(!((AbstractButton) get(panel, "allFoldersCheck")).isSelected(), ((JComponent) get(panel, "browseButton")).isEnabled());
        click(panel, "manualBookRadio");
        assertTrue(((JComponent) get(panel, "bookDatabaseField")).isEnabled());
        click(panel, "localAddressBookRadio");
        assertFalse(((JComponent) get(panel, "bookDatabaseField")).isEnabled());
        click(panel, "dailyCheck");
        assertEquals(((AbstractButton) get(panel, "dailyCheck")).isSelected(), ((JComponent) get(panel, "dailySpinner")).isEnabled());
        // Non-digits are dropped as the text is set, so the input with its letter and dash keeps
        // only "808".
        type(panel, "portInputField", "8a0-8");
        assertEquals("808", ((JTextComponent) get(panel, "portInputField")).getText());
    }

    @Test
    public void contactsModeRadiosGiveModeAndDescription() throws Exception {
        SyncSettingsPanel panel = open();
        JLabel description = get(panel, "descriptionLabel");
        // The mode radios only matter once contact sync is on, so that box is clicked first.
        click(panel, "contactSyncBox");
        click(panel, "oneWayRadio");
        click(panel, "authRadioB");
        click(panel, "authRadioD");
        assertEquals("One-way synchronization, update with Google data if it's newer", description.getText());
        assertFalse(((JComponent) get(panel, "accountPanel3")).isVisible());
        assertTrue(((JComponent) get(panel, "conflictPanel")).isVisible());
        click(panel, "twoWayRadio");
        click(panel, "modeRadioD");
        // The mode is read from the panel through the no-argument getContSyncMode rather than from
        // a saved file.
        assertEquals(Settings.ContSyncMode.TwoWayLotusToGoogle, call(panel, "getContSyncMode"));
        assertEquals("Two-way synchronization, update to Notes data on conflict", description.getText());
        assertTrue(((JComponent) get(panel, "accountPanel3")).isVisible());
    }

    @Test
    public void folderIdLookupMatchesTheWholeNameOnly() throws Exception {
        writeVerifiedSettings("jdoe@example.com");
        SyncSettingsPanel panel = open();
        Settings target = new Settings();
        // Two of the names start with "Work", so a prefix or substring match could return Label_9
        // or Label_7 instead of Label_12.
        target.setGoogleFolders(new String[] {"Work / Old|Label_9", "Workshop|Label_7", "Work|Label_12"});
        JComboBox<?> box = get(panel, "folderBox");
        Method push = SyncSettingsPanel.class.getDeclaredMethod("pushFieldsToSettings", Settings.class, boolean.class, boolean.class);
        push.setAccessible(true);
        onEdt(() -> {
            try {
                SyncSettingsPanel.populateComboBox(target.getGoogleFolders(), null, box);
                box.setSelectedItem("Work");
                // The call must return true for the folder id to count as stored in target.
                assertTrue((Boolean) push.invoke(panel, target, false, false));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals("Label_12", target.getGoogleFolderId());
    }

    @Test
    public void populateComboBoxKeepsTheSelectionAcrossARename() throws Exception {
        JComboBox<String> box = new JComboBox<String>();
        onEdt(() -> {
            SyncSettingsPanel.populateComboBox(new String[] {"Inbox|Label_1", "Work|Label_2"}, null, box);
            box.setSelectedItem("Work");
            // The second call receives the old list, and the selected "Work" shares the id Label_2
            // with "Team". The selection therefore follows the renamed entry, and the count of 2
            // shows the items were replaced, not appended.
            SyncSettingsPanel.populateComboBox(new String[] {"Inbox|Label_1", "Team|Label_2"}, new String[] {"Inbox|Label_1", "Work|Label_2"}, box);
        });
        assertEquals(2, box.getItemCount());
        assertEquals("Team", box.getSelectedItem());
    }
}
