package Forms;

import Syncronization.Settings.Settings;
import Syncronization.Synchronizer;
import Syncronization.GmailAccount;
import Syncronization.FolderListUpdater;
import Syncronization.SyncHandlerFactory;
import Syncronization.NotesFolderReader;
import Syncronization.gmail.AbstractSyncHandler;

import Utils.LotusHelper;
import Utils.GeneralUtils;
import Utils.Licensing;
import Utils.google.auth.AuthCallbacks;
import Utils.google.auth.AuthorizationException;
import Utils.google.auth.GoogleAuthorizer;

import Forms.base.BaseDialog;

import com.google.api.client.auth.oauth2.Credential;
import com.google.gdata.util.ServiceException;
import java.awt.Component;
import java.awt.Window;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import lotus.domino.Database;
import lotus.domino.NotesException;
import lotus.domino.Session;

public class SyncSettingsPanel extends BaseDialog {
  private JPanel mainPanel;
  private JButton okButton;
  private JButton cancelButton;
  private JTree folderTree;
  private JCheckBox contactSyncBox;
  private JRadioButton oneWayRadio;
  private JRadioButton latestWinsRadio;
  private JRadioButton googleOverwritesRadio;
  private JRadioButton modeRadioD;
  private JPanel accountPanel3;
  public JTabbedPane tabbedPane;
  private JLabel descriptionLabel;
  private JCheckBox autoSyncCheckBox;
  private JCheckBox groupSyncBox;
  private JRadioButton contactsRadio;
  private JRadioButton activeRadio;
  private JCheckBox duplicatesBox;
  private JRadioButton manualBookRadio;
  private JRadioButton autoDetectRadio;
  private JTextField bookServerField;
  private JTextField bookDatabaseField;
  private JPanel accountPanel;
  private JPanel categoriesPanel;
  private JCheckBox autoSyncCheck;
  private JSpinner intervalSpinner;
  private JCheckBox autorunCheck;
  public JPasswordField passwordField;
  private JRadioButton localMailRadio;
  private JRadioButton notesIdFileRadio;
  private JTextField mailServerField;
  private JCheckBox allFoldersCheck;
  private JButton browseButton;
  private JSpinner pollSpinner;
  private JCheckBox encryptedSyncCheck;
  private JCheckBox markReadCheck;
  private JTextField emailField;
  private JPanel notesPanel;
  private JCheckBox googleCheck;
  public JComboBox folderBox;
  private JCheckBox addToInboxCheck;
  private JPanel accountPanel2;
  private JCheckBox dryRunCheckBox;
  private JSpinner intervalSpinner2;
  private JCheckBox forwardCheck;
  private JButton browseButton2;
  private JTextField googleEmailField;
  private JCheckBox checkUpdateOnStartCheck;
  private JCheckBox checkUpdateDailyCheck;
  public JLabel activationDescriptionLabel;
  public JTextField addressBookField;
  private JButton activateButton;
  private JPanel buttonPanel;
  private JCheckBox dailyCheck;
  private JSpinner dailySpinner;
  private JTextField activationCodeField;
  private JCheckBox proxyAuthCheck;
  private JTextField proxyUserField;
  private JPasswordField proxyPasswordField;
  private JTextField proxyHostField;
  private JTextField proxyPortField;
  private JCheckBox noProxyCheck;
  private JCheckBox dateCheck;
  private JLabel infoLabel;
  private JCheckBox backupCheckBox;
  private JCheckBox autoUpdateCheckBox;
  private JTextField clientIdField;
  private JTextField clientSecretField;
  private JCheckBox filterCheckBox;
  private JCheckBox customCheckBox;

  private Settings settings;
  private SettingsSnapshot account;
  private String notesPassword;
  private int intervalMinutes;

  private void updateManualBookFields() {
    // The account panel is enabled only with manual address book entry selected.
    if (manualBookRadio.isSelected()) {
      setPanelEnabled(accountPanel, true, null);
      bookServerField.setEnabled(autoDetectRadio.isSelected());
    } else {
      setPanelEnabled(accountPanel, false, null);
    }
  }

  /**
   * Rebuilds the folder checkboxes from scratch. A null selected list leaves all of them
   * unchecked.
   */
  private void populateFolderBoxes(ArrayList<String> folders,
      ArrayList<String> selected) {
    categoriesPanel.removeAll();
    categoriesPanel.setLayout(new BoxLayout(categoriesPanel, BoxLayout.Y_AXIS));

    for (String folder : folders) {
      JCheckBox checkbox = new JCheckBox(folder);
      checkbox.setAlignmentX(Component.LEFT_ALIGNMENT);

      if (selected != null && selected.contains(folder))
        checkbox.setSelected(true);

      categoriesPanel.add(checkbox);
      // Caps each box at its preferred size so the vertical BoxLayout doesn't stretch it across
      // the panel.
      checkbox.setMaximumSize(checkbox.getPreferredSize());
      setBackgroundFromParent(checkbox);
    }
    categoriesPanel.revalidate();
  }

  final class DigitsOnlyFilter extends DocumentFilter {
    @Override
    public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr)
        throws BadLocationException {
      // The possessive pattern strips every non-digit, so typing or pasting "12a-3" inserts "123".
      String newString = string.replaceAll("\\D++", "");
      fb.insertString(offset, newString, attr);
    }

    @Override
    public void replace(FilterBypass fb, int offset, int length, String string, AttributeSet attr)
        throws BadLocationException {
      String newString = string.replaceAll("\\D++", "");
      fb.replace(offset, length, newString, attr);
    }
  }

  /**
   * Holds the account email seen when the dialog opened. authorizeGoogle may overwrite it with the
   * email accepted in the browser.
   */
  public final class SettingsSnapshot {
    private Settings settings;
    public String accountEmail;

    SettingsSnapshot(Window owner, Settings settings) {
      this.settings = settings;
      this.accountEmail = settings.getAccountEmail();
    }

    /**
     * Case-insensitive, so a change only in letter case still counts as unchanged.
     */
    final boolean isUnchanged() {
      return accountEmail.equalsIgnoreCase(settings.getAccountEmail());
    }
  }

  /**
   * Copies the dialog fields into targetSettings and returns true only when every enabled check
   * passes. Values written before a failed check stay written; values after it keep their previous
   * contents. Checks run only when showValidation is true.
   */
  private boolean pushFieldsToSettings(
      final Settings targetSettings,
      final boolean showValidation,
      final boolean commitAccount) {
    boolean result = false;

    try {
      // A failed check leaves this block; the settings are saved either way.
      push:
      {
        targetSettings.setDateFilter(dateCheck.isSelected());
        targetSettings.setAutoSync(autoSyncCheck.isSelected());
        targetSettings.setAutoSyncInterval(String.valueOf(intervalSpinner.getValue()));
        targetSettings.setAutorun(autorunCheck.isSelected());
        targetSettings.setBackup(backupCheckBox.isSelected());

        targetSettings.setCheckUpdateOnStart(checkUpdateOnStartCheck.isSelected());
        targetSettings.setCheckUpdateDaily(checkUpdateDailyCheck.isSelected());

        targetSettings.setProxyEnabled(googleCheck.isSelected());

        if (showValidation && folderBox.getItemCount() <= 0) {
          JOptionPane.showMessageDialog(this, "Refresh list of Google folders.",
              "Warning", JOptionPane.WARNING_MESSAGE);
          folderBox.requestFocus();
          break push;
        }

        final String selectedFolder = (String) folderBox.getSelectedItem();

        if (showValidation && !validateRequired(folderBox, selectedFolder,
            "Select Google folder to sync IBM Notes emails."))
          break push;
        // Picking a different Google folder, ignoring case, marks the mailbox for resync.
        if (!selectedFolder.equalsIgnoreCase(targetSettings.getGoogleFolder()))
          targetSettings.setResyncNeeded(true);

        // Folder entries are stored as "name|id"; without a match the name itself is used.
        String texts =  selectedFolder;
        // The trailing "|" stops "Work" from matching "Workshop|7". For selected "Work" and entry
        // "Work|Label_12", the id becomes "Label_12".
        for (final String encodedFolder : targetSettings.getGoogleFolders()) {
          if (encodedFolder.startsWith(selectedFolder + "|")) {
            texts = encodedFolder.substring(selectedFolder.length() + 1);
            break;
          }
        }
        targetSettings.setGoogleFolderId(texts);
        String getpass = new String(passwordField.getPassword());

        // The typed password must equal notesPassword exactly, case included, before it is stored.
        if (showValidation && !notesPassword.equals(getpass)) {
          JOptionPane.showMessageDialog(this, "Please verify entered IBM Notes password.",
              "Warning", JOptionPane.WARNING_MESSAGE);
          passwordField.requestFocus();
          break push;
        }

        targetSettings.setNotesPassword(getpass);
        targetSettings.setLocalDatabase(localMailRadio.isSelected());
        targetSettings.setNotesServer(mailServerField.getText());
        targetSettings.setNotesDatabasePath(emailField.getText());

        if (notesIdFileRadio.isSelected() && showValidation && !validateRequired(mailServerField,
            mailServerField.getText(), "Enter IBM Notes server."))
          break push;

        if (showValidation && !validateRequired(emailField, emailField.getText(),
            "Enter IBM Notes database path."))
          break push;

        targetSettings.setAllFolders(allFoldersCheck.isSelected());

        // Resync is flagged only when a newly selected folder was not synced before; removing
        // folders alone does not flag it. A copy is stored so later edits to selectedFolders don't
        // change the saved list.
        if (targetSettings.selectedFolders != null) {
          if (targetSettings.getSyncedFolders() != null
              && !targetSettings.getSyncedFolders().containsAll(targetSettings.selectedFolders)) {
            targetSettings.setResyncNeeded(true);
          }
          targetSettings.setSyncedFolders(new ArrayList<String>(targetSettings.selectedFolders));
        } else {
          targetSettings.setSyncedFolders((ArrayList<String>) null);
        }

        final boolean defaultClient = autoUpdateCheckBox.isSelected();

        targetSettings.setDefaultClient(defaultClient);

        if (showValidation && !defaultClient && !validateRequired(
            (JComponent) clientIdField,
            (String) clientIdField.getText(), "Enter Google client ID."))
          break push;
        targetSettings.setClientId(clientIdField.getText());

        if (showValidation && !defaultClient && !validateRequired(
            (JComponent) clientSecretField,
            (String) clientSecretField.getText(), "Enter Google client secret."))
          break push;
        targetSettings.setClientSecret(clientSecretField.getText());

        if (showValidation && !validateRequired((JComponent) googleEmailField,
            (String) googleEmailField.getText(), "Enter Google email."))
          break push;

        targetSettings.setGoogleEmail(googleEmailField.getText());

        // With commitAccount, an account email that differs from the snapshot taken at open means
        // the credentials must be verified again before saving.
        if (commitAccount && !account.isUnchanged()) {
          JOptionPane.showMessageDialog(this, "Verify Google credentials.",
              "Warning", JOptionPane.WARNING_MESSAGE);
          browseButton2.requestFocus();
          break push;
        }
        final int previousInterval = targetSettings.getSyncDays();
        final int pollInterval = (Integer) pollSpinner.getValue();

        // Widening the day window, for example 30 to 60, needs older mail fetched and flags a
        // resync; narrowing it, 60 to 30, does not.
        if (pollInterval > previousInterval)
          targetSettings.setResyncNeeded(true);

        targetSettings.setSyncDays(String.valueOf(pollSpinner.getValue()));
        targetSettings.setAddToInbox(addToInboxCheck.isSelected());
        targetSettings.setSyncEncrypted(encryptedSyncCheck.isSelected());
        targetSettings.setMarkRead(markReadCheck.isSelected());

        targetSettings.setCustomInterval(customCheckBox.isSelected());
        // With the box cleared, the stored custom interval keeps its old value.
        if (customCheckBox.isSelected())
          targetSettings.setCustomIntervalValue((Integer) intervalSpinner2.getValue());

        targetSettings.setDryRun(dryRunCheckBox.isSelected());
        targetSettings.setFilter(filterCheckBox.isSelected());
        targetSettings.setForward(forwardCheck.isSelected());

        targetSettings.setIntervalMinutes(intervalMinutes);
        targetSettings.setDailySync(dailyCheck.isSelected());
        targetSettings.setDailySyncHour((Integer) dailySpinner.getValue());

        result = true;
      }
    } catch (final GeneralSecurityException securityError) {
      logger.warn("Can't push fields: " + GeneralUtils.getErrorMessage(securityError),
          (Throwable) securityError);
    }

    saveSettings(targetSettings);
    saveProxySettings(targetSettings);

    return result;
  }

  private void updateSpinnerState() {
    intervalSpinner.setEnabled(autoSyncCheck.isSelected());
  }

  private void updateGoogleSection() {
    // With Google unchecked the whole panel is disabled and the proxy fields keep their states.
    setPanelEnabled(notesPanel, googleCheck.isSelected(), null);
    if (!googleCheck.isSelected())
      return;

    // Host and port depend only on the no-proxy box; user and password depend only on the auth
    // box.
    final boolean proxyAvailable = !noProxyCheck.isSelected();

    proxyHostField.setEnabled(proxyAvailable);
    proxyPortField.setEnabled(proxyAvailable);

    final boolean auth = proxyAuthCheck.isSelected();
    proxyUserField.setEnabled(auth);
    proxyPasswordField.setEnabled(auth);
  }

  /**
   * Returns the given settings, or a new instance when null. If construction fails the error is
   * logged and shown, and null is returned, so callers must check for it.
   */
  private static Settings ensureSettings(Settings settings, Component component) {
    if (settings == null)
      try {
        settings = new Settings();
      } catch (Throwable e) {
        logger.error(GeneralUtils.getErrorMessage(e), (Throwable) e);
        JOptionPane.showMessageDialog(component,
            GeneralUtils.getErrorMessage(e), "Error", JOptionPane.ERROR_MESSAGE);
        return null;
      }
    return settings;
  }

  /**
   * Returns the opened session, or null after showing the error. showSuccess only adds a
   * confirmation dialog.
   */
  public static Session connectToNotes(
      Component owner, Settings settings, String notesId, boolean showSuccess) {

    Session session = null;

    try {
      session = LotusHelper.openSession(notesId, settings, true);
      if (showSuccess) {
        JOptionPane.showMessageDialog(owner,  "Successfully connected to your IBM Notes.",
            "Verifying", JOptionPane.INFORMATION_MESSAGE);
      }

      return session;

    } catch (final Throwable e) {
      // A NotesException whose message contains this code after its first character ends the whole
      // process once the user dismisses the warning.
      if (e instanceof NotesException && GeneralUtils.getErrorMessage(e).indexOf("41728") > 0) {
        JOptionPane.showMessageDialog(owner,
            "Can't open IBM Notes session, please click OK and restart this application.",
            "Warning", JOptionPane.WARNING_MESSAGE);
        System.exit(0);
      }

      if (session != null) {
        try {
          logger.debug("Common Username: " + session.getCommonUserName());
        } catch (NotesException e1) {
        }
      }
      String error = GeneralUtils.getErrorMessage(e);
      // This error text is shown to the user as a wrong-password message.
      if (error.contains("CS_WRITE_DISABLE_IMPLICIT_SCHEDULING"))
        error = "IBM Notes ID password you entered is incorrect.";

      JOptionPane.showMessageDialog(owner, error, "Verifying",
          JOptionPane.ERROR_MESSAGE);
    }

    return null;
  }

  private void showGoogleAuthPanel() {
    markReadCheck.setVisible(false);
    accountPanel2.setVisible(true);
  }

  private void updateGoogleFields() {

    localMailRadio.setEnabled(true);
    notesIdFileRadio.setEnabled(true);
    mailServerField.setEnabled(notesIdFileRadio.isSelected());
    emailField.setEnabled(true);
    allFoldersCheck.setEnabled(true);
    // Browsing folders is disabled while all folders are synced.
    browseButton.setEnabled(!allFoldersCheck.isSelected());

  }

  private void loadFields(final Settings settings) {
    // The info label keeps its current text when the stored text is empty.
    if (!settings.getInfoText().isEmpty()) {
      infoLabel.setText(settings.getInfoText());
    }

    if (settings.getProductKey().length() <= 0)
      settings.setProductKey("");
    if (settings.getActivationCode().length() <= 0)
      settings.setActivationCode("");

    updateLicenseStatus(settings, activationDescriptionLabel);
    activationCodeField.setText(getSerialText(settings));
    addressBookField.setText(settings.getProductKey().trim());
    updateActivateButton();

    dailyCheck.setSelected(settings.isDailySync());
    dailySpinner.setValue(settings.getDailySyncHour());

    // Must follow setting dailyCheck, because updateSyncOptions reads it.
    updateSyncOptions();
  }

  static String getSerialText(Settings settings) {
    try {
      return GeneralUtils.isEmpty(settings.getSerialNumber()) ? ""
          : Licensing.ProductKey.format(settings.getSerialNumber(), true);
    } catch (NoSuchAlgorithmException error) {
      logger.error(GeneralUtils.getErrorMessage(error), (Throwable) error);
    }
    return "";
  }

  static void updateLicenseStatus(Settings settings,
      JLabel activationDescriptionLabel) {
    String activationLabel = "";

    if (settings.isTrial()) {
      if (settings.isTrialExpired()) {
        activationLabel = "Trial period expired...";
      } else {
        activationLabel = "Trial period will expire in "
            + Licensing.Trial.daysLeft(settings) + " days.";
      }
    } else {
      Date expiryDate = settings.getExpiryDate();
      Date today = GeneralUtils.getCurrentDate();

      // A missing expiry, or one at or after maxDate, counts as unlimited activation. Only dates
      // before maxDate get an end date or an "expired" message.
      if (expiryDate != null && expiryDate.getTime() < settings.maxDate.getTime()) {
        if (expiryDate.getTime() < today.getTime()) {
          activationLabel = "Product key expired.";
        } else {
          activationLabel = "Software is activated until " + GeneralUtils.formatDate(expiryDate)
          + ".";
        }
      } else {
        activationLabel = "Software is already activated.";
      }
    }

    activationDescriptionLabel.setText(activationLabel);
  }

  /**
   * Activation is enabled only for a valid product key. If the check throws, the button keeps its
   * previous state.
   */
  private void updateActivateButton() {
    try {
      final boolean bookIdEntered = Licensing.ProductKey
          .isValid(addressBookField.getText().trim());
      activateButton.setEnabled(bookIdEntered);

    } catch (final Exception e) {
    }
  }

  private void updateSyncOptions() {
    final boolean isSelected = dailyCheck.isSelected();
    setPanelEnabled(buttonPanel, isSelected, dailyCheck);
    updateExpiryVisibility();
  }

  private void updateExpiryVisibility() {
    Date expiryDate = settings.getExpiryDate();
    // The panel shows only when the expiry lies strictly between minDate and maxDate. Dates equal
    // to either bound hide it.
    final boolean shouldShow = expiryDate != null && expiryDate
        .getTime() > settings.minDate.getTime()
        && expiryDate.getTime() < settings.maxDate.getTime();
    if (buttonPanel.isVisible() == shouldShow)
      return;

    buttonPanel.setVisible(shouldShow);
  }

  public static Credential authorizeGoogle(
      final Window owner,
      final Settings settings,
      final SettingsSnapshot account, final boolean forceInteractive)
      throws ServiceException, GeneralSecurityException,
      AuthorizationException, IOException {
    // The callback rejects the browser account when a non-empty expected email differs from it,
    // ignoring case. Otherwise it records the accepted email into account, so a later isUnchanged
    // check sees the new address.
    return GoogleAuthorizer.authorize(settings,
        forceInteractive, true, new AuthCallbacks.AccountCallback() {

          @Override
          public boolean verifyAccount(String expectedAccountEmail,
              String authorizedAccountEmail) {

            // Brings the owner window back to the front after the browser step.
            try {
              owner.setAlwaysOnTop(true);
              owner.setAlwaysOnTop(false);

            } catch (Throwable error) {
            }

            // An empty expected email accepts any account.
            if (!GeneralUtils.isEmpty(expectedAccountEmail)
                && !expectedAccountEmail.equalsIgnoreCase(authorizedAccountEmail)) {

              JOptionPane.showMessageDialog(owner,

                  String.format(
                      "You are trying to synchronize Google account %s,\n"
                          + "but the account accepted in the browser is %s."
                          + "\nPlease try again: log out from the current browser account,"
                          + "\nlog in with account %s and allow ExampleApp to synchronize.",
                      expectedAccountEmail,
                      authorizedAccountEmail,
                      expectedAccountEmail),
                  "Warning", JOptionPane.WARNING_MESSAGE);

              return false;
            }

            if (account != null)
              account.accountEmail = authorizedAccountEmail;

            return true;
          }
        });
  }

  public static void syncFolders(AbstractSyncHandler syncHandler,
      Settings settings, JComboBox combo, boolean textFile) throws Exception {
    // The old list is read before the update so the combo can be filled by comparing old and new
    // folders.
    String[] previousFolders = settings.getGoogleFolders();
    FolderListUpdater.update(syncHandler, settings, syncHandler.getFolders(), textFile);

    // With a null combo, only the stored folder list is refreshed.
    if (combo != null)
      populateComboBox(settings.getGoogleFolders(), previousFolders, combo);
  }

  private static boolean showLinkifiedMessage(String message, Window owner) {
    String cleanUrl;
    int markerIndex = message.indexOf("http://");
    if (markerIndex <= 0)
      markerIndex = message.indexOf("https://");

    if (markerIndex <= 0) {
      return false;
    }

    cleanUrl = message.substring(markerIndex);
    String[] markers = { " ", "\r", "\n", "\t", "\"", "'" };

    // The link ends at the first space, line break, tab or quote that follows. Each marker found
    // shortens it further.
    for (String marker : markers) {
      final int index = cleanUrl.indexOf(marker);
      if (index > 0)
        cleanUrl = cleanUrl.substring(0, index);

    }
    // Rebuilds the message with the link wrapped in an anchor and the text on both sides kept.
    message = message.substring(0, markerIndex) + "<a href=\"" + cleanUrl + "\">" + cleanUrl
    + "</a>" + message.substring(markerIndex + cleanUrl.length());
    showInfoDialog(message, cleanUrl, owner);
    return true;
  }

  /**
   * Authorizes Google, then builds a sync handler tied to a Synchronizer started from settings.
   * Authorization and handler errors reach the caller.
   */
  static AbstractSyncHandler runSync(Window owner,
      Settings settings, SettingsSnapshot account) throws Exception {

    Synchronizer syncer = new Synchronizer(null, Synchronizer.SyncInitiator.Settings, owner);
    final boolean[] forceInteractiveAll = { false, true };

    // The handler is returned from the first pass, where forceInteractive is false.
    for (final boolean forceInteractive : forceInteractiveAll) {
      final Credential credential = authorizeGoogle(
          owner,
          settings,
          account, forceInteractive);

      GmailAccount gmailAccount = new GmailAccount(syncer, settings,
          credential, null, GeneralUtils.getSyncContext());

      return SyncHandlerFactory.create(syncer, gmailAccount, null, settings, null, true,
          GeneralUtils.getSyncContext());
    }
    return null;
  }

  /**
   * Null, empty or whitespace-only values fail. The user is warned, focus moves to the component,
   * and false is returned.
   */
  private boolean validateRequired(JComponent component,
      String value, String message) {
    if (value != null && value.trim().length() > 0)
      return true;

    JOptionPane.showMessageDialog(this, message, "Warning",
        JOptionPane.WARNING_MESSAGE);
    component.requestFocus();
    return false;
  }

  private void updateRefreshButton() {
    browseButton.setEnabled(!allFoldersCheck.isSelected());
  }

  /**
   * Returns the folder names of the configured database, or null after showing the error.
   */
  private ArrayList<String> loadNotesFolders() {
    ArrayList<String> folders = null;

    // Any open session is closed first so the new one uses the password typed now. It is closed
    // again in the finally block.
    LotusHelper.closeSession(false);
    String password = new String(passwordField.getPassword());

    Database database = null;
    Session session = null;

    try {
      session = LotusHelper.createSession(password, settings);
      // With local mail selected the server field is ignored.
      database = LotusHelper.openDatabase(session, localMailRadio.isSelected() ? "" :
          mailServerField.getText(), emailField.getText());

      NotesFolderReader folder = new NotesFolderReader(database, null);
      folders = folder.readFolders();

    } catch (final NotesException e) {
      JOptionPane.showMessageDialog(this, "Error: " + e.text,
          "Error", JOptionPane.ERROR_MESSAGE);

    } catch (final Throwable e) {
      JOptionPane.showMessageDialog(this, "Error: " + GeneralUtils.getErrorMessage(e),
          "Error", JOptionPane.ERROR_MESSAGE);

    } finally {
      try {
        // The database is recycled before the session closes. Errors during cleanup are ignored.
        if (database != null)
          database.recycle();

        LotusHelper.closeSession(false);
      } catch (final NotesException e) {
      }
    }

    return folders;
  }
}
