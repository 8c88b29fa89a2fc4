package Forms;

import Forms.dialogs.BaseDialog;
import Forms.dialogs.FolderListDialog;
import Forms.dialogs.InfoDialog;
import Forms.dialogs.NewFolderDialog;
import Forms.dialogs.ParentDialog;
import Forms.tasks.SettingsTask;

import Syncronization.FolderNames;
import Syncronization.Settings.Settings;
import Syncronization.google.GoogleClient;

import Utils.AutoStartHelper;
import Utils.ExceptionFormatter;
import Utils.LotusHelper;
import Utils.UpdateChecker;
import Utils.license.LicenseManager;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;

import lotus.domino.NotesException;
import lotus.domino.Session;

/**
 * Settings dialog: Google and IBM Notes credentials, folders, proxy and license.
 */
public class SyncSettingsPanel extends BaseDialog {
    private JButton okButton;
    private JButton cancelButton;
    private JTree folderTree;
    private JCheckBox contactSyncBox;
    private JRadioButton oneWayRadio;
    private JRadioButton googleOverwritesRadio;
    private JRadioButton modeRadioD;
    public JTabbedPane tabbedPane;
    private JCheckBox autoSyncCheckBox;
    private JRadioButton activeRadio;
    private JRadioButton mergeRadio;
    private JCheckBox autoSyncCheckBox2;
    private JCheckBox advancedCheckBox;
    private JRadioButton authRadioB;
    private JRadioButton localMailRadio;
    private JRadioButton notesIdFileRadio;
    private JTextField mailServerField;
    private JCheckBox allFoldersCheck;
    private JTextField emailField;
    public JComboBox folderBox;
    private JButton addButton;
    private JLabel forDaysLabel;
    private JSpinner intervalSpinner2;
    private JLabel intervalLabel;
    private JLabel lastCheckedLabel;
    private JCheckBox checkUpdateOnStartCheck;
    public JTextField addressBookField;
    private JTextField activationCodeField;
    private JCheckBox proxyAuthCheck;
    private JTextField proxyUserField;
    private JPasswordField proxyPasswordField;
    private JTextField proxyHostField;
    private JTextField proxyPortField;
    private JCheckBox httpsCheckBox;
    private JCheckBox noProxyCheck;
    private JCheckBox dateCheck;
    private JLabel infoLabel;
    private JCheckBox autoUpdateCheckBox;
    private JLabel clientIdLabel;
    private JTextField clientIdField;
    private JLabel clientSecretLabel;
    private JTextField clientSecretField;
    private JCheckBox customCheckBox;
    private ArrayList<DefaultMutableTreeNode> contactNodes;
    private Settings settings;
    private DefaultMutableTreeNode contactsNode;
    private SettingsSnapshot account;
    private String notesPassword;
    private int intervalMinutes;
    private static SettingsTask activeValidation;

    /**
     * Strips every non-digit character from the inserted text.
     */
    final class DigitsOnlyFilter extends DocumentFilter {
        @Override
        public final void insertString(FilterBypass docFilter, int offset, String text, AttributeSet atSet) throws BadLocationException {
            // The possessive \D++ removes every run of non-digits, so a pasted "8 080" becomes
            // "8080". Text with no digits inserts nothing.
            text = text.replaceAll("\\D++", "");
            docFilter.insertString(offset, text, atSet);
        }

        @Override
        public final void replace(FilterBypass docFilter, int offset, int endOffset, String text, AttributeSet atSet) throws BadLocationException {
            text = text.replaceAll("\\D++", "");
            docFilter.replace(offset, endOffset, text, atSet);
        }
    }

    /**
     * Records the Google account at construction. isUnchanged compares it case-insensitively with
     * the account now in the settings.
     */
    public final class SettingsSnapshot {
        private Settings settings;
        public String accountEmail;

        SettingsSnapshot(Window parent, Settings settings) {
            this.settings = settings;
            this.accountEmail = this.settings.getGoogleAccount();
        }

        final boolean isUnchanged() {
            return accountEmail.equalsIgnoreCase(this.settings.getGoogleAccount());
        }
    }

    private void verifyCredentials(final boolean finalVerify) {
        // A second call while a validation is running cancels it.
        if (activeValidation != null) {
            activeValidation.cancel();
            activeValidation = null;
            return;
        }

        // The field is static, so one validation runs at a time across all panels. It is cleared
        // on failure and on success so the next call starts a new run instead of cancelling.
        activeValidation = new SettingsTask(addButton) {
            @Override
            public final Settings prepareSettings() throws IOException, ParseException {
                // Fields are pushed into a copy, so the stored settings only change when the
                // dialog is saved.
                Settings settings = SyncSettingsPanel.this.settings.copy();
                if (!pushFieldsToSettings(settings, true, true)) return null;
                boolean googleSyncEnabled = settings.isGoogleSyncEnabled();
                boolean ibmSyncEnabled = settings.isNotesSyncEnabled();
                if (!googleSyncEnabled && !ibmSyncEnabled) {
                    JOptionPane.showMessageDialog(SyncSettingsPanel.this, "Please select at least one synchronization service.", "Warning", JOptionPane.WARNING_MESSAGE);
                    return null;
                }
                return settings;
            }

            @Override
            protected final void onFailure(Throwable e) {
                final String message = "Cannot validate credentials.\n" + ExceptionFormatter.format(e);
                JOptionPane.showMessageDialog(SyncSettingsPanel.this, message, "Error", JOptionPane.ERROR_MESSAGE);
                activeValidation = null;
            }

            @Override
            protected final GoogleClient runInBackground(Settings settings) throws Exception {
                return runSync(SyncSettingsPanel.this, settings, SyncSettingsPanel.this.account);
            }

            @Override
            protected final void onSuccess(GoogleClient sessione) {
                try {
                    syncFolders(sessione, SyncSettingsPanel.this.settings, folderBox, false);
                    activeValidation = null;
                    if (finalVerify) {
                        JOptionPane.showConfirmDialog(SyncSettingsPanel.this, "Entered Google credentials are valid.", "Verifying", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
                    }
                } catch (Exception e) {
                    if (!showLinkifiedMessage(e.getMessage(), SyncSettingsPanel.this)) {
                        JOptionPane.showMessageDialog(SyncSettingsPanel.this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        };
        activeValidation.start();
    }

    /**
     * Entries in both arrays are "|"-separated and uniqueNames must not be null. If an
     * idEmailPairs entry starts with the current selection plus "|", its last segment is matched
     * against the end of a unique name, and the part before that name's last "|" becomes the
     * selection. Example: selection "Work", pair "Work|abc", unique name "Team|abc" gives "Team".
     */
    public static void populateComboBox(String[] uniqueNames, String[] idEmailPairs, JComboBox box) {
        String currentFolder = (String) box.getSelectedItem();
        if (idEmailPairs != null) {
            for (String folderNamePlusHash : idEmailPairs) {
                if (folderNamePlusHash.startsWith(currentFolder + "|")) {
                    String folderName = folderNamePlusHash.substring(folderNamePlusHash.lastIndexOf("|") + 1);
                    for (String uniqueName : uniqueNames) {
                        if (uniqueName.endsWith("|" + folderName)) {
                            currentFolder = uniqueName.substring(0, uniqueName.lastIndexOf("|"));
                            break;
                        }
                    }
                    // Only the first pair matching the selection is used, even when no unique name
                    // matches its last segment.
                    break;
                }
            }
        }
        box.removeAllItems();
        for (String name : uniqueNames) {
            box.addItem(FolderNames.displayName(name));
        }
        // In a non-editable box, a name that is not among the new items is ignored, so the first
        // added item stays selected.
        if (currentFolder != null) {
            box.setSelectedItem(currentFolder);
        }
    }

    private void updateScheduleVisibility() {
        boolean isVisible = customCheckBox.isSelected();
        forDaysLabel.setVisible(isVisible);
        intervalSpinner2.setVisible(isVisible);
        intervalLabel.setVisible(isVisible);
    }

    public static boolean activateLicense(Settings settings, Component parent, JTextComponent licenseField) {
        final String key;
        try {
            // An IBM Notes password has to be entered first
            if (settings.getNotesPassword().length() <= 0) {
                JOptionPane.showMessageDialog(parent, "Enter and validate IBM Notes password.", "Warning", JOptionPane.WARNING_MESSAGE);
                return false;
            }
            key = licenseField.getText().trim();
            if (key.length() <= 0) {
                JOptionPane.showMessageDialog(parent, "Enter product key.", "Warning", JOptionPane.WARNING_MESSAGE);
                licenseField.requestFocus();
                return false;
            }
            // The key is stored before validation and is not reverted when validation throws.
            settings.setProductKey(key);
            final Date lic = settings.validateLicense(true);
            // The end date is shown only when the license ends before perpetualDate; otherwise no
            // date is given.
            JOptionPane.showMessageDialog(parent, "Congratulations! You have successfully activated AweSync.Mail license" + ((lic.getTime() < settings.perpetualDate.getTime()) ? " until " + ExceptionFormatter.formatDate(lic) : "") + "!", "Congratulation", JOptionPane.INFORMATION_MESSAGE);
            return true;
        } catch (LicenseManager.WrongKeyException e) {
            JOptionPane.showMessageDialog(parent, "Wrong product key!", "Warning", JOptionPane.WARNING_MESSAGE);
        } catch (LicenseManager.RevokedKeyException e) {
            JOptionPane.showMessageDialog(parent, "This product key is revoked!", "Warning", JOptionPane.WARNING_MESSAGE);
        } catch (LicenseManager.ForeignKeyException e) {
            JOptionPane.showMessageDialog(parent, "This product key belongs to another user!", "Warning", JOptionPane.WARNING_MESSAGE);
        } catch (LicenseManager.ExpiredKeyException e) {
            // A non-empty exception message is shown as the expiry date.
            JOptionPane.showMessageDialog(parent, "This product key expired" + ((e.getMessage() != null && e.getMessage().length() > 0) ? " on " + e.getMessage() : "") + "!", "Warning", JOptionPane.WARNING_MESSAGE);
        } catch (Exception e) {
            logger.error(ExceptionFormatter.format(e), e);
            JOptionPane.showMessageDialog(parent, ExceptionFormatter.format(e), "Error", JOptionPane.ERROR_MESSAGE);
        }

        return false;
    }

    public static void showSettingsDialog(SyncSettingsPanel parent, Settings settings) {
        // A null result means there are no settings to edit, and nothing is shown.
        settings = ensureSettings(settings, parent);
        if (settings == null) return;
        try {
            SettingsDialog dialog = new SettingsDialog(parent, settings, false);
            parent.setChildDialog(dialog);
            dialog.setLocationRelativeTo(parent);
            dialog.pack();
            dialog.setVisible(true);
        } finally {
            // Cleared even if showing the dialog throws.
            parent.setChildDialog((Window) null);
        }
    }

    private static ArrayList<Image> appIcons = null;

    /**
     * <p>Loads and returns synchronizer icons</p>
     *
     * @return Image instances with synchronizer icons
     */
    public static ArrayList<Image> loadIcons() {
        // Lazily cached. If any icon fails to load, the cache stays null, the method returns null
        // and the next call tries again.
        if (appIcons == null) {
            try {
                ArrayList<Image> images = new ArrayList<Image>();

                images.add(ImageIO.read(SyncSettingsPanel.class.getResource("/res/icon16x16.png")));
                images.add(ImageIO.read(SyncSettingsPanel.class.getResource("/res/icon20x20.png")));
                images.add(ImageIO.read(SyncSettingsPanel.class.getResource("/res/icon24x24.png")));
                images.add(ImageIO.read(SyncSettingsPanel.class.getResource("/res/icon32x32.png")));
                images.add(ImageIO.read(SyncSettingsPanel.class.getResource("/res/icon48x48.png")));
                images.add(ImageIO.read(SyncSettingsPanel.class.getResource("/res/icon64x64.png")));
                images.add(ImageIO.read(SyncSettingsPanel.class.getResource("/res/icon128x128.png")));

                appIcons = images;
            } catch (Exception e) {
                logger.error(ExceptionFormatter.format(e), e);
            }
        }

        return appIcons;
    }

//<editor-fold defaultstate="collapsed" desc="Proxy">

    private boolean saveProxySettings(Settings settings) {
        settings.setNoProxy(noProxyCheck.isSelected());
        settings.setProxyHost(proxyHostField.getText().trim());
        settings.setProxyPort(proxyPortField.getText().trim());
        settings.setProxyProtocol(httpsCheckBox.isSelected() ? "https" : "http");
        settings.setProxyAuth(proxyAuthCheck.isSelected());
        settings.setProxyUser(proxyUserField.getText().trim());
        try {
            settings.setProxyPassword(new String(proxyPasswordField.getPassword()));
        } catch (GeneralSecurityException e) {
            logger.warn("Can't set proxy password: " + ExceptionFormatter.format(e));
        }
        return true;
    }
//</editor-fold>

    private void applyFolderSelection() {
        // Detached nodes stay in contactNodes so they can be added back. Adding a node that
        // already has a parent moves it to the end.
        if (dateCheck.isSelected()) {
            for (DefaultMutableTreeNode contactNode : contactNodes) {
                contactsNode.add(contactNode);
            }
        } else {
            for (DefaultMutableTreeNode contactNode : contactNodes) {
                contactNode.removeFromParent();
            }
        }
        // The tree model has to be reloaded for the view to show the added or removed nodes.
        reloadTree();
    }

    private static void showInfoDialog(String message, String title, Window parent) {
        try {
            InfoDialog dialog = new InfoDialog(parent, message, title);
            ((ParentDialog) parent).setChildDialog(dialog);
            dialog.prepare();
            dialog.setLocationRelativeTo(parent);
            dialog.setVisible(true);
        } finally {
            ((ParentDialog) parent).setChildDialog(null);
        }
    }

    private void updateFieldsEnabled() {
        // Client id and secret can be edited only while autoUpdateCheckBox is unchecked.
        boolean enabled = !autoUpdateCheckBox.isSelected();
        clientIdLabel.setEnabled(enabled);
        clientIdField.setEnabled(enabled);
        clientSecretLabel.setEnabled(enabled);
        clientSecretField.setEnabled(enabled);
    }

    /**
     * Returns null when the resource is missing, so callers must check. The leading "/" resolves
     * the path from the classpath root.
     */
    static ImageIcon createImageIcon(SyncSettingsPanel panel, String path) {
        URL resource = panel.getClass().getResource("/" + path);
        if (resource != null) {
            return new ImageIcon(resource);
        }
        logger.error("Couldn't find file: " + path);
        return null;
    }

    static void saveAndClose(SyncSettingsPanel panel) {
        try {
            // Order matters: fields, auto-start, then save. The dialog is disposed only if all
            // succeed, so on failure it stays open with the user's input.
            if (!panel.pushFieldsToSettings(panel.settings, true, true)) {
                return;
            }
            AutoStartHelper.apply(panel.settings.isAutoStart());
            panel.settings.save();
        } catch (Exception e) {
            logger.error("Error: " + ExceptionFormatter.format(e), e);
            JOptionPane.showMessageDialog(panel, "Error: " + ExceptionFormatter.format(e), "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        panel.dispose();
    }

    static void closeDialog(SyncSettingsPanel panel) {
        panel.dispose();
    }

    static void ignoreAction(SyncSettingsPanel panel) {
    }

    /**
     * Folders are read with a fresh Settings object so the panel's settings stay unchanged. The
     * synced folders still come from the panel's settings to keep their selection.
     */
    static void loadFolders(SyncSettingsPanel panel) {
        try {
            panel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            Settings current = new Settings();
            if (!panel.pushFieldsToSettings(current, true, true)) {
                return;
            }
            panel.refreshFolderTree(current.getAvailableFolders(), panel.settings.getSyncedFolders());
        } catch (Throwable e) {
            logger.error(ExceptionFormatter.format(e), e);
            JOptionPane.showMessageDialog(panel, ExceptionFormatter.format(e), "Error", JOptionPane.ERROR_MESSAGE);
        } finally {
            // Also runs on the early return, so the wait cursor never sticks.
            panel.setCursor(Cursor.getDefaultCursor());
        }
    }

    static void checkForUpdates(SyncSettingsPanel panel, ActionEvent event, Settings settings) {
        try {
            // The typed proxy fields go into a copy, so the update check uses them without
            // committing them.
            Settings updated = settings.copy();
            panel.saveProxySettings(updated);
            DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);
            // The last-checked date changes only when the check reports true.
            if (UpdateChecker.check(panel, true, updated, settings)) {
                panel.lastCheckedLabel.setText(dateFormat.format(new Date()));
            }
        } catch (Exception e) {
            logger.error("Error: " + ExceptionFormatter.format(e), e);
            JOptionPane.showMessageDialog(panel, "Error: " + ExceptionFormatter.format(e), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    static void verifyCredentialsWithMessage(SyncSettingsPanel panel) {
        panel.verifyCredentials(true);
    }

    /**
     * Checks a Notes password by opening a session. It fills mail details from Notes only when the
     * email field is empty, so values the user typed are kept.
     */
    static void verifyNotesPassword(SyncSettingsPanel panel, String password, Component passwordField) {
        Session session = null;
        String commonUserName;
        try {
            LotusHelper.setCancelled(false);
            session = LotusHelper.createSession(password, panel.settings);
            commonUserName = session.getCommonUserName();
            if (panel.emailField.getText().trim().length() <= 0) {
                LotusHelper.MailInfo mailInfo = LotusHelper.getMailInfo(session);
                panel.notesIdFileRadio.setSelected(mailInfo.isRemote());
                // The two mail radios are always set to opposite states.
                panel.localMailRadio.setSelected(!panel.notesIdFileRadio.isSelected());
                panel.mailServerField.setText(mailInfo.getMailServer());
                panel.emailField.setText(mailInfo.getEmail());
            }
            panel.notesPassword = password;
            panel.intervalMinutes = LotusHelper.getInterval();
            panel.onNotesLogin();
            LotusHelper.setCancelled(false);
            panel.refreshNotesState();
        } catch (Throwable e) {
            // A failed check clears the stored password and returns before settings are reloaded.
            panel.notesPassword = "";
            String message = ExceptionFormatter.format(e);
            // This error text is reported to the user as a wrong password.
            if (message.contains("CS_WRITE_DISABLE_IMPLICIT_SCHEDULING")) {
                message = "IBM Notes ID password you entered is incorrect.";
            }
            JOptionPane.showMessageDialog(panel, "Error: " + message, "Error", JOptionPane.ERROR_MESSAGE);
            passwordField.requestFocus();
            return;
        } finally {
            // The session is recycled on every path. A recycle failure is ignored so it cannot
            // hide the earlier result.
            if (session != null) {
                try {
                    session.recycle();
                } catch (NotesException e) {
                }
            }
        }
        // Reached only after a successful login. The name read before the session was recycled is
        // still shown.
        panel.loadFromSettings(panel.settings);
        panel.infoLabel.setText(commonUserName);
        JOptionPane.showMessageDialog(panel, "Entered IBM Notes password is correct, IBM Notes user name is " + commonUserName + ".", "Verifying", JOptionPane.INFORMATION_MESSAGE);
    }

    static void showFolders(SyncSettingsPanel panel, ActionEvent event) {
        Thread.currentThread().setName("showFolders");
        ArrayList<String> folders;
        try {
            panel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            folders = panel.fetchFolders();
            if (folders == null) {
                return;
            }
        } finally {
            // The cursor is restored before the list dialog opens, and also when fetching returns
            // null.
            panel.setCursor(Cursor.getDefaultCursor());
        }
        try {
            FolderListDialog dialog = new FolderListDialog(folders, panel.settings);
            // Caps the dialog at 80% of the screen height. For example, a 1080 px screen gives 864
            // px.
            int maxHeight = (int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() * 0.8);
            dialog.pack();
            if (dialog.getHeight() > maxHeight) {
                dialog.setSize(dialog.getWidth(), maxHeight);
            }
            dialog.setLocationRelativeTo(panel);
            dialog.setVisible(true);
        } catch (Exception e) {
            logger.error(ExceptionFormatter.format(e), e);
        }
    }

    static void verifyCredentialsSilently(SyncSettingsPanel panel) {
        panel.verifyCredentials(false);
    }

    static void createFolder(SyncSettingsPanel panel, Settings settings) {
        try {
            NewFolderDialog dialog = new NewFolderDialog(panel, settings, Settings.getLabelOptions());
            dialog.setLocationRelativeTo(panel);
            dialog.pack();
            // Keeps the dialog at least 350 px wide.
            if (dialog.getWidth() < 350) {
                dialog.setSize(350, dialog.getHeight());
            }
            dialog.setVisible(true);
            if (!dialog.confirmed) {
                return;
            }
            // Credentials are taken from a copy so unsaved edits are not committed by creating a
            // folder.
            Settings current = panel.settings.copy();
            if (!panel.pushFieldsToSettings(current, true, true)) {
                return;
            }
            GoogleClient client = runSync(panel, current, panel.account);
            if (client == null) {
                return;
            }
            // The created folder comes back as "name|id"
            String folder = client.createFolder(settings, dialog.getFolderName(), dialog.getParentName());
            String displayName = FolderNames.displayName(folder);
            // The id is the last "|" segment. For example, "Inbox|xyz" gives "xyz".
            String[] parts = folder.split("\\|");
            settings.setFolderId(parts[parts.length - 1]);
            // The box is refilled without id pairs, and then the new folder is selected
            // explicitly.
            populateComboBox(settings.getFolderNames(), null, panel.folderBox);
            panel.folderBox.setSelectedItem(displayName);
        } catch (Exception e) {
            logger.error(ExceptionFormatter.format(e), e);
            JOptionPane.showMessageDialog(panel, ExceptionFormatter.format(e), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    static void ignoreChange(SyncSettingsPanel panel) {
    }
}
