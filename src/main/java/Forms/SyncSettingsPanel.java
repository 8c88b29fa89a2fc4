/*
 * A modal Swing dialog for editing synchronization settings. It copies a Settings object into form
 * controls, keeps those controls' enabled and visible states consistent while the user edits, and
 * writes the controls back into a Settings on OK. buildComponents creates every page as a tab in a
 * JTabbedPane whose tab headers are hidden. buildTree then makes SectionNode tree entries: each
 * entry's tabIndex picks the page to show, and its constructor writes the page's header title and
 * icon. pushFieldsToSettings is the one path from the controls back into a Settings, which is
 * either the dialog's own object, the result of settings.copy(), or a new Settings; it checks
 * input as it goes. saveAndClose persists the settings, while Notes checks go through LotusHelper
 * sessions and Google checks go through GoogleAuthorizer and runSync.
 */
package Forms;

import Syncronization.Settings.Settings;
import Syncronization.Settings.Settings.CurrentOS.System;
import Contacts.OsDetector;
import Forms.base.BaseDialog;
import Forms.common.DialogResult;
import Utils.ExceptionFormatter;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import Syncronization.Settings.Settings.AddrBookType;
import Syncronization.Settings.Settings.ContSyncMode;
import Syncronization.Settings.Settings.ContactsFirstTimeMode;
import Syncronization.Settings.Settings.ContactsGroupType;
import Utils.LotusHelper;
import java.awt.Graphics;
import java.io.File;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.plaf.basic.BasicTabbedPaneUI;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import lotus.domino.Name;
import lotus.domino.Session;
import org.apache.log4j.PropertyConfigurator;
import Syncronization.Synchronizer;
import Syncronization.GmailAccount;
import Syncronization.FolderListUpdater;
import Syncronization.SyncHandlerFactory;
import Syncronization.NotesFolderReader;
import Syncronization.gmail.AbstractSyncHandler;
import Utils.GeneralUtils;
import Utils.Licensing;
import Utils.google.auth.AuthCallbacks;
import Utils.google.auth.AuthorizationException;
import Utils.google.auth.GoogleAuthorizer;
import com.google.api.client.auth.oauth2.Credential;
import com.google.gdata.util.ServiceException;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import javax.swing.BoxLayout;
import lotus.domino.Database;
import lotus.domino.NotesException;
import Forms.dialogs.FolderListDialog;
import Forms.dialogs.InfoDialog;
import Forms.dialogs.NewFolderDialog;
import Forms.dialogs.ParentDialog;
import Forms.tasks.SettingsTask;
import Syncronization.FolderNames;
import Utils.AutoStartHelper;
import Utils.UpdateChecker;
import Utils.license.LicenseManager;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.text.JTextComponent;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Insets;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JList;
import javax.swing.JSeparator;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.border.Border;
import org.apache.log4j.Logger;

/**
 * Extends BaseDialog, and the dialog has a child-dialog slot: showSettingsDialog registers the
 * dialog it opens through setChildDialog and clears the slot in a finally block.
 */
public class SyncSettingsPanel extends BaseDialog {
    /**
     * Looked up by name, so this logger writes wherever the "mainlogger" category is configured,
     * for example by configureLogging.
     */
    private static Logger logger = Logger.getLogger("mainlogger");

    private JPanel mainPanel;
    private JButton okButton;
    private JButton cancelButton;
    private JTree folderTree;
    private JCheckBox contactSyncBox;
    /**
     * oneWayRadio and twoWayRadio are in the same ButtonGroup. getContSyncMode combines them with
     * the direction and conflict radios into one ContSyncMode, and loadSettings splits a stored
     * mode back into these radios.
     */
    private JRadioButton oneWayRadio;
    private JRadioButton latestWinsRadio;
    private JRadioButton googleOverwritesRadio;
    /**
     * Two-way conflict choice labelled "Notes overwrites Google". getContSyncMode turns it into
     * ContSyncMode.TwoWayLotusToGoogle.
     */
    private JRadioButton modeRadioD;
    /**
     * Panel holding the three two-way conflict radios. updateVisibility shows it only while
     * twoWayRadio is selected.
     */
    private JPanel accountPanel3;
    public JTabbedPane tabbedPane;
    /**
     * Shows the sentence that updateSyncDescription builds from the current ContSyncMode. The text
     * is empty while no mode is known.
     */
    private JLabel descriptionLabel;
    /**
     * Labelled "Syncronize removed contacts" on the form; saveSettings stores it through
     * setUpdateContactsOnSync.
     */
    private JCheckBox autoSyncCheckBox;
    /**
     * Labelled "Skip contacts with empty name" on the form, but stored through
     * setSyncContactGroups.
     */
    private JCheckBox groupSyncBox;
    /**
     * contactsRadio, activeRadio and mergeRadio are the first-run choices. saveSettings passes
     * them to setContactsFirstTimeMode in the order merge, contacts, active.
     */
    private JRadioButton contactsRadio;
    private JRadioButton activeRadio;
    private JRadioButton mergeRadio;
    /**
     * Labelled "Move IBM Notes contacts to My Contacts Google group"; stored through
     * setContactsAutoSync.
     */
    private JCheckBox autoSyncCheckBox2;
    /**
     * Labelled "Syncronize all contacts". While it is checked, syncDependentPanels disables every
     * other control on the filtering page.
     */
    private JCheckBox advancedCheckBox;
    /**
     * Labelled "Syncronize contacts without any category assigned"; stored through
     * setRemoveDuplicates.
     */
    private JCheckBox duplicatesBox;
    /**
     * Labelled as syncing contacts whose categories are not in the list; stored through
     * setSaveDebugContacts.
     */
    private JCheckBox debugCheckBox;
    /**
     * Labelled "Retrieve Categories"; its click runs loadCategories, which rebuilds the category
     * check boxes.
     */
    private JButton resetButton;
    /**
     * The three address book radios map one to one onto AddrBookType: LocalMainAddressBook,
     * MailDatabase and ManualDatabase.
     */
    private JRadioButton localAddressBookRadio;
    private JRadioButton defaultMailBookRadio;
    private JRadioButton manualBookRadio;
    /**
     * Labelled "Server" and paired in a ButtonGroup with bookLocalRadio ("Local Workstation"). It
     * is stored as the auto-detect-server flag, and it decides whether bookServerField is
     * editable.
     */
    private JRadioButton autoDetectRadio;
    private JRadioButton bookLocalRadio;
    private JTextField bookServerField;
    private JTextField bookDatabaseField;
    /**
     * Group mapping radios: Categories, Groups or Both, stored as ContactsGroupType.
     */
    private JRadioButton categoriesRadio;
    private JRadioButton groupsRadio;
    private JRadioButton bothGroupsRadio;
    /**
     * One-way direction radios: authRadioA is "Notes to Google" and authRadioB is "Google to
     * Notes".
     */
    private JRadioButton authRadioA;
    private JRadioButton authRadioB;
    /**
     * One-way conflict radios: alwaysOverwriteRadio overwrites unconditionally, while authRadioD
     * ("Overwrite with newer data") picks the IfOlder variants of ContSyncMode.
     */
    private JRadioButton alwaysOverwriteRadio;
    private JRadioButton authRadioD;
    /**
     * directionPanel and conflictPanel hold the one-way radios; updateVisibility hides both while
     * two-way is selected.
     */
    private JPanel directionPanel;
    private JPanel conflictPanel;
    private JPanel contactsOptionsPanel;
    private JRadioButton twoWayRadio;
    /**
     * The "Address Book path" panel. updateManualBookFields enables it only for a manually defined
     * address book.
     */
    private JPanel accountPanel;
    /**
     * The whole contacts filtering page (tab 15). Its controls are switched as a group by
     * syncDependentPanels.
     */
    private JPanel filterPanel;
    /**
     * Panel inside a scroll pane whose check boxes populateCategoryBoxes rebuilds. saveSettings
     * reads every box as a known category and the checked ones as selected.
     */
    private JPanel categoriesPanel;
    /**
     * Holds four fixed Google group check boxes. saveSettings stores the text of each checked box.
     */
    private JPanel contactGroupsPanel;
    /**
     * Labelled "Restore Removed Contacts"; shown only in one-way mode.
     */
    private JCheckBox deleteOrphansBox;
    /**
     * First-run choices. onContactSyncToggled enables them only while the settings report that the
     * first contact sync has not yet run.
     */
    private JPanel firstRunPanel;
    private JCheckBox autoSyncCheck;
    /**
     * Auto sync interval in minutes. It is editable only while autoSyncCheck is checked.
     */
    private JSpinner intervalSpinner;
    private JCheckBox autorunCheck;
    public JPasswordField passwordField;
    /**
     * The "Verify" button on the Notes ID page. It opens a Notes session with the typed password.
     */
    private JButton testButton;
    private JRadioButton localMailRadio;
    /**
     * Labelled "Server". Only while it is selected is mailServerField editable and required.
     */
    private JRadioButton notesIdFileRadio;
    private JTextField mailServerField;
    private JCheckBox allFoldersCheck;
    private JButton browseButton;
    /**
     * "Sync emails for N days". pushFieldsToSettings flags a resync when the value grows.
     */
    private JSpinner pollSpinner;
    private JCheckBox encryptedSyncCheck;
    private JCheckBox markReadCheck;
    private JTextField databasePathField;
    private JPanel proxyPanel;
    private JCheckBox useProxyCheck;
    /**
     * Holds the display names of the Google folders. The stored form of each folder is "name|id",
     * and pushFieldsToSettings maps the chosen name back to its id.
     */
    public JComboBox folderBox;
    /**
     * "Refresh" runs a credential check that also reloads the folder list into folderBox. It is
     * also the component handed to SettingsTask.
     */
    private JButton refreshButton;
    private JButton createFolderButton;
    private JCheckBox addToInboxCheck;
    private JPanel accountPanel2;
    private JCheckBox readReadStatusCheck;
    private JLabel forDaysLabel;
    /**
     * Days for which unread marks go to Google. It is shown, and stored, only while
     * unreadToGoogleCheck is checked.
     */
    private JSpinner intervalSpinner2;
    private JLabel intervalLabel;
    private JCheckBox readDeletionsCheck;
    private JButton verifyGoogleButton;
    private JTextField googleEmailField;
    private JButton checkUpdateButton;
    private JLabel lastCheckedLabel;
    private JCheckBox checkUpdateOnStartCheck;
    private JCheckBox checkUpdateDailyCheck;
    public JLabel activationDescriptionLabel;
    public JTextField productKeyField;
    private JButton activateButton;
    private JButton buyButton;
    /**
     * The "Notify for expiring product key" panel. updateExpiryVisibility shows it only for a key
     * that has a real expiry date.
     */
    private JPanel buttonPanel;
    private JCheckBox dailyCheck;
    /**
     * Labelled "days before expiring", but stored through setDailySyncHour.
     */
    private JSpinner dailySpinner;
    /**
     * Read-only field that shows the serial number as formatted by getSerialText.
     */
    private JTextField activationCodeField;
    private JButton aboutButton;
    private JCheckBox proxyAuthCheck;
    private JTextField proxyUserField;
    private JPasswordField proxyPasswordField;
    private JTextField proxyHostField;
    private JTextField proxyPortField;
    private JCheckBox httpsCheckBox;
    /**
     * "Use Operating System proxy settings". The constructor hides it and forces it off on systems
     * other than Windows.
     */
    private JCheckBox noProxyCheck;
    private JCheckBox mailSyncCheck;
    /**
     * Shows the Notes common user name after a successful password check, or the stored info text.
     */
    private JLabel infoLabel;
    private JCheckBox minimizeCheck;
    /**
     * "Use default": while checked, updateClientFields disables the client id and secret, and
     * pushFieldsToSettings does not require them.
     */
    private JCheckBox defaultClientCheck;
    /**
     * The button labelled "?". Its click exports the stored settings to a file through
     * exportSettings.
     */
    private JButton exportButton;
    private JLabel clientIdLabel;
    private JTextField clientIdField;
    private JLabel clientSecretLabel;
    private JTextField clientSecretField;
    private JCheckBox deletionsToGoogleCheck;
    private JCheckBox unreadToGoogleCheck;
    /**
     * The "From" and "To" day fields on the calendar page. The constructor attaches
     * DigitsOnlyFilter to both.
     */
    private JTextField portInputField;
    private JTextField limitField;

    /**
     * Header panels registered by SectionNode. setPanelEnabled does not descend into them, so page
     * headers keep their state when a page is disabled.
     */
    private ArrayList<JPanel> panels;
	/**
	 * Holds the Google account email as it was at load time; authorizeGoogle overwrites it with
	 * the account the user accepts in the browser.
	 */
	private SettingsSnapshot account;
	/**
	 * The last Notes password that passed verifyNotesPassword, or the stored one. When validating,
	 * pushFieldsToSettings refuses a password field that differs from it.
	 */
	private String notesPassword;
	/**
	 * Refresh interval read through LotusHelper.getInterval after a Notes login.
	 * pushFieldsToSettings writes it back unchanged.
	 */
	private int intervalMinutes;
	private Settings.ContSyncMode contactSyncMode;
	private static DialogResult dialogResult;

	/**
	 * Order matters in this constructor. buildComponents must create tabbedPane and folderTree,
	 * and the node lists and panels must exist, before buildTree runs, because each SectionNode
	 * reads a tab page and adds to panels.
	 */
	public SyncSettingsPanel(Window window) {
		// The title given here is replaced by setTitle inside the try below.
		super(window, "Settings");
		buildComponents();
		// buildTree fills these three lists, so they have to exist before that call.
		this.mailNodes = new ArrayList<DefaultMutableTreeNode>();
		this.calendarNodes = new ArrayList<DefaultMutableTreeNode>();
		this.contactNodes = new ArrayList<DefaultMutableTreeNode>();
		this.settings = null;
		this.mailNode = null;
		this.calendarNode = null;
		this.contactsNode = null;
		// Each SectionNode constructor called from buildTree adds a header panel to this list.
		this.panels = new ArrayList<JPanel>();
		this.notesPassword = "";
		this.intervalMinutes = 0;
		// An exception anywhere in this outer block is logged and shown, and the listener wiring
		// after the failing step is skipped. The listeners added after the block are registered in
		// every case.
		try {
			// loadIcons caches its images. It returns null when any icon fails to load, which
			// leaves the window icons as they were.
			this.setIconImages(loadIcons());
			this.buildTree();
			((AbstractDocument) this.limitField.getDocument()).setDocumentFilter(new DigitsOnlyFilter());
			((AbstractDocument) this.portInputField.getDocument()).setDocumentFilter(new DigitsOnlyFilter());
			// The dialog's own Settings. Every control below is filled from it, and saveAndClose
			// writes the form back into this same object.
			this.settings = new Settings();
			// A failure in this inner block is shown, and construction then goes on with
			// loadSettings, so a partly filled dialog still opens.
			try {
				setTitle("Brightleaf Settings");
				// The snapshot records the account email now, before any authorization, so
				// pushFieldsToSettings can tell later whether a different Google account was
				// accepted.
				account = new SettingsSnapshot(this, settings);
				// The box is checked when either auto sync or scheduled sync is on, but on save
				// only setAutoSync is written from it.
				autoSyncCheck.setSelected(settings.isAutoSyncEnabled() || settings.isScheduledSyncEnabled());
				intervalSpinner.setValue(settings.getAutoSyncInterval());
				// Runs after the value and the check box are set, so the spinner's enabled state
				// matches the loaded flag.
				updateSpinnerState();
				autorunCheck.setSelected(settings.isAutorun());
				minimizeCheck.setSelected(settings.isMinimizeOnStart());
				checkUpdateOnStartCheck.setSelected(settings.isCheckUpdateOnStart());
				checkUpdateDailyCheck.setSelected(settings.isCheckUpdateDaily());
				// A last check at or before minDate is shown as "never".
				lastCheckedLabel.setText(settings.getLastUpdateCheck().getTime() <= settings.minDate.getTime() ? "never"
						: SimpleDateFormat.getDateInstance(DateFormat.MEDIUM).format(settings.getLastUpdateCheck()));
				defaultClientCheck.setSelected(settings.isDefaultClient());
				updateClientFields();
				clientIdField.setText(settings.getClientId());
				clientSecretField.setText(settings.getClientSecret());
				googleEmailField.setText(settings.getAccountEmail());
				// No previous folder list is passed, so no renamed folder is followed, and a new
				// combo has no selection to carry over.
				populateComboBox(settings.getGoogleFolders(), null, folderBox);
				// For a non-editable JComboBox this selects the stored name only when it is in the
				// list; otherwise the selection stays empty.
				folderBox.setSelectedItem(settings.getGoogleFolder());
				passwordField.setText(settings.getNotesPassword());
				// Starting from the stored password means an unchanged password passes the check
				// in pushFieldsToSettings without pressing Verify again.
				notesPassword = settings.getNotesPassword();
				mailServerField.setText(settings.getMailServer());
				databasePathField.setText(settings.getNotesDatabasePath());
				localMailRadio.setSelected(settings.isLocalMail());
				notesIdFileRadio.setSelected(!settings.isLocalMail());
				allFoldersCheck.setSelected(settings.isAllFolders());
				// Seeds the working folder selection from the synced folders. pushFieldsToSettings
				// later compares the two lists to decide whether a resync is needed.
				settings.selectedFolders = settings.getSyncedFolders();
				updateRefreshButton();
				pollSpinner.setValue(settings.getSyncDays());
				addToInboxCheck.setSelected(settings.isAddToInbox());
				encryptedSyncCheck.setSelected(settings.isEncryptedSync());
				markReadCheck.setSelected(settings.isMarkRead());
				readReadStatusCheck.setSelected(settings.isReadReadStatus());
				unreadToGoogleCheck.setSelected(settings.isUnreadToGoogle());
				intervalSpinner2.setValue(settings.getUnreadToGoogleDays());
				// Runs after unreadToGoogleCheck is set, so the days spinner and its labels appear
				// only when the loaded flag is on.
				updateUnreadDaysVisibility();
				deletionsToGoogleCheck.setSelected(settings.isDeletionsToGoogle());
				readDeletionsCheck.setSelected(settings.isReadDeletions());
				updateMailFields();
				intervalMinutes = settings.getIntervalMinutes();
				// Hides markReadCheck and shows the unread-marks panel.
				showGoogleAuthPanel();
				mailSyncCheck.setSelected(settings.isMailSyncEnabled());
				// Fills the activation page: licence text, serial, product key, the Activate
				// button and the expiry notice panel.
				loadFields(settings);
				// Runs after mailSyncCheck is set, so the Mail subpages appear in the tree only
				// when mail sync is on.
				updateMailNodes();
			} catch (Exception ex) {
				logger.error(ExceptionFormatter.format(ex), ex);
				JOptionPane.showMessageDialog(this, ExceptionFormatter.format(ex), "Error", JOptionPane.ERROR_MESSAGE, null);
			}
			// Loads the contact options. It runs even when the block above failed, because it sits
			// outside that inner try.
			this.loadSettings();
			this.useProxyCheck.setSelected(settings.isProxyEnabled());
			// Called again at the end of the block, once noProxyCheck and proxyAuthCheck hold
			// their loaded values, since the host, port, user and password states depend on them.
			updateProxyFields();
			// On other systems the box is unchecked and hidden, so saveProxySettings stores "no
			// proxy" as false there.
			if (OsDetector.getCurrentSystem() == System.WINDOWS) {
				noProxyCheck.setSelected(settings.isNoProxy());
			} else {
				noProxyCheck.setSelected(false);
				noProxyCheck.setVisible(false);
			}
			// Compared without case; saveProxySettings writes back "https" or "http" from this
			// box.
			httpsCheckBox.setSelected(settings.getProtocol().equalsIgnoreCase("https"));
			proxyHostField.setText(settings.getProxyHost());
			proxyPortField.setText(Integer.toString(settings.getProxyPort()));
			proxyAuthCheck.setSelected(settings.isProxyAuth());
			proxyUserField.setText(settings.getProxyUser());
			// If the stored proxy password cannot be read, the failure is only logged and the
			// field keeps its current text.
			try {
				proxyPasswordField.setText(settings.getProxyPassword());
			} catch (Exception ex) {
				logger.warn("Can't set password: " + ExceptionFormatter.format(ex), ex);
			}
			updateProxyFields();
			this.updateVisibility();
			// This runs before the tree selection listener is added, so no tab switch happens
			// here. Row 0 is the General node, whose tab 0 is already the selected page.
			this.folderTree.setSelectionRow(0);
			this.setContentPane(this.mainPanel);
			this.setModal(true);
			// The OK button is the default button, so Enter anywhere in the dialog runs
			// saveAndClose.
			this.getRootPane().setDefaultButton(this.okButton);
			this.okButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent actionEvent) {
					SyncSettingsPanel.saveAndClose(SyncSettingsPanel.this);
				}
			});
			this.cancelButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent actionEvent) {
					SyncSettingsPanel.closeDialog(SyncSettingsPanel.this);
				}
			});
			// The window listener below sends the close button to onCancel, the same path as the
			// Cancel button and Escape.
			this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
			this.addWindowListener(new WindowAdapter() {
				public final void windowClosing(WindowEvent windowEvent) {
					SyncSettingsPanel.closeDialog(SyncSettingsPanel.this);
				}
			});
			// Escape cancels while focus is anywhere inside the main panel.
			this.mainPanel.registerKeyboardAction(new ActionListener() {
				public final void actionPerformed(ActionEvent actionEvent) {
					SyncSettingsPanel.closeDialog(SyncSettingsPanel.this);
				}
			}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			// Maps a tree selection to a page. The last node on the new lead path carries the tab
			// index. A cleared selection gives a null path, and then the current page stays.
			this.folderTree.addTreeSelectionListener(new TreeSelectionListener() {
				public final void valueChanged(TreeSelectionEvent treeSelectionEvent) {
					TreePath newLeadSelectionPath;
					if ((newLeadSelectionPath = treeSelectionEvent.getNewLeadSelectionPath()) != null) {
						SectionNode userObject = (SectionNode) ((DefaultMutableTreeNode) newLeadSelectionPath
								.getPathComponent(newLeadSelectionPath.getPathCount() - 1)).getUserObject();
						SyncSettingsPanel.this.tabbedPane.setSelectedIndex(userObject.tabIndex);
					}
				}
			});
			// ChangeListeners on buttons also fire on rollover and press, so updateVisibility can
			// run several times per click. It only sets states from the current radios, so
			// repeated runs give the same result.
			this.twoWayRadio.addChangeListener(new ChangeListener() {
				public final void stateChanged(ChangeEvent changeEvent) {
					SyncSettingsPanel.this.updateVisibility();
				}
			});
			this.oneWayRadio.addChangeListener(new ChangeListener() {
				public final void stateChanged(ChangeEvent changeEvent) {
					SyncSettingsPanel.this.updateVisibility();
				}
			});
			// Adds or removes the contact subpages in the tree and switches the contact options on
			// or off. Repeated ChangeEvents re-add nodes that are already children, which only
			// moves them to the end and leaves the same tree.
			this.contactSyncBox.addChangeListener(new ChangeListener() {
				public final void stateChanged(ChangeEvent changeEvent) {
					SyncSettingsPanel.this.onContactSyncToggled();
				}
			});
			this.authRadioA.addChangeListener(new ChangeListener() {
				public final void stateChanged(ChangeEvent changeEvent) {
					SyncSettingsPanel.this.updateVisibility();
				}
			});
			this.authRadioB.addChangeListener(new ChangeListener() {
				public final void stateChanged(ChangeEvent changeEvent) {
					SyncSettingsPanel.this.updateVisibility();
				}
			});
			// One listener object is shared by the one-way conflict radios; each change refreshes
			// visibility and the mode description.
			ChangeListener changeListener = new ChangeListener() {
				public final void stateChanged(ChangeEvent changeEvent) {
					SyncSettingsPanel.this.updateVisibility();
				}
			};
			this.alwaysOverwriteRadio.addChangeListener(changeListener);
			this.authRadioD.addChangeListener(changeListener);
			changeListener = new ChangeListener() {
				public final void stateChanged(ChangeEvent changeEvent) {
					SyncSettingsPanel.this.updateVisibility();
				}
			};
			this.latestWinsRadio.addChangeListener(changeListener);
			this.googleOverwritesRadio.addChangeListener(changeListener);
			this.modeRadioD.addChangeListener(changeListener);
			// Switching the address book type enables or disables the manual path fields.
			changeListener = new ChangeListener() {
				public final void stateChanged(ChangeEvent changeEvent) {
					SyncSettingsPanel.this.updateManualBookFields();
				}
			};
			this.localAddressBookRadio.addChangeListener(changeListener);
			this.defaultMailBookRadio.addChangeListener(changeListener);
			this.manualBookRadio.addChangeListener(changeListener);
			changeListener = new ChangeListener() {
				public final void stateChanged(ChangeEvent changeEvent) {
					SyncSettingsPanel.this.updateManualBookFields();
				}
			};
			// The Server and Local Workstation radios also decide whether bookServerField is
			// editable, so they share the same refresh.
			this.autoDetectRadio.addChangeListener(changeListener);
			this.bookLocalRadio.addChangeListener(changeListener);
			// The group mapping radios decide whether the Google group check boxes are enabled.
			changeListener = new ChangeListener() {
				public final void stateChanged(ChangeEvent changeEvent) {
					SyncSettingsPanel.this.updateGroupPanels();
				}
			};
			this.categoriesRadio.addChangeListener(changeListener);
			this.groupsRadio.addChangeListener(changeListener);
			this.bothGroupsRadio.addChangeListener(changeListener);
			// Toggling "Syncronize all contacts" disables or enables the rest of the filtering
			// page.
			this.advancedCheckBox.addChangeListener(new ChangeListener() {
				public final void stateChanged(ChangeEvent changeEvent) {
					SyncSettingsPanel.this.syncDependentPanels();
				}
			});
			this.resetButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent actionEvent) {
					SyncSettingsPanel.loadCategories(SyncSettingsPanel.this);
				}
			});
			this.deleteOrphansBox.addChangeListener(new ChangeListener() {
				public final void stateChanged(ChangeEvent changeEvent) {
				}
			});
			// An ActionListener fires once per user click, unlike the ChangeListeners above.
			this.autoSyncCheck.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent actionEvent) {
					SyncSettingsPanel.this.updateSpinnerState();
				}
			});
			this.useProxyCheck.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent actionEvent) {
					SyncSettingsPanel.this.updateProxyFields();
				}
			});
			this.checkUpdateButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent actionEvent) {
					// Passes the dialog's own settings; checkForUpdates works on a copy that
					// carries the proxy values currently in the form.
					SyncSettingsPanel.checkForUpdates(SyncSettingsPanel.this, actionEvent, SyncSettingsPanel.this.settings);
				}
			});
			this.verifyGoogleButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent actionEvent) {
					SyncSettingsPanel.verifyCredentialsWithMessage(SyncSettingsPanel.this);
				}
			});
			this.testButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent actionEvent) {
					// The typed password is passed, not the stored one. The second argument is the
					// event source, the Verify button, and that is what receives focus after a
					// failed check.
					SyncSettingsPanel.verifyNotesPassword(SyncSettingsPanel.this, new String(SyncSettingsPanel.this.passwordField.getPassword()),
							(Component) actionEvent.getSource());
				}
			});
			// Both mail location radios refresh the mail fields, so mailServerField is editable
			// only for Server.
			this.localMailRadio.addChangeListener(new ChangeListener() {
				public final void stateChanged(ChangeEvent changeEvent) {
					SyncSettingsPanel.this.updateMailFields();
				}
			});
			this.notesIdFileRadio.addChangeListener(new ChangeListener() {
				public final void stateChanged(ChangeEvent changeEvent) {
					SyncSettingsPanel.this.updateMailFields();
				}
			});
			// Checking "All Folders" disables the folder picker button.
			this.allFoldersCheck.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent actionEvent) {
					SyncSettingsPanel.this.updateRefreshButton();
				}
			});
			this.browseButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent actionEvent) {
					SyncSettingsPanel.showFolders(SyncSettingsPanel.this, actionEvent);
				}
			});
			this.markReadCheck.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent actionEvent) {
				}
			});
			// The check runs without a success message. A second click while a check is running
			// cancels that check instead of starting a new one.
			this.refreshButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent actionEvent) {
					SyncSettingsPanel.verifyCredentialsSilently(SyncSettingsPanel.this);
				}
			});
			// Passes the dialog's own settings, into which createFolder stores the id of the new
			// folder.
			this.createFolderButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent actionEvent) {
					SyncSettingsPanel.createFolder(SyncSettingsPanel.this, SyncSettingsPanel.this.settings);
				}
			});
			this.unreadToGoogleCheck.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent actionEvent) {
					SyncSettingsPanel.this.updateUnreadDaysVisibility();
				}
			});
			this.readDeletionsCheck.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent actionEvent) {
					SyncSettingsPanel.this.updateReadDeletionsFields();
				}
			});
			// The proxy values from the form are stored in the dialog settings before activation,
			// so the licence check runs with the proxy currently shown. saveProxySettings as shown
			// returns true.
			this.activateButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent actionEvent) {
					if (!SyncSettingsPanel.this.saveProxySettings(SyncSettingsPanel.this.settings)) {
						return;
					}
					// Only a successful activation refreshes the Activate button, the licence text
					// and the expiry notice panel.
					if (SyncSettingsPanel.activateLicense(SyncSettingsPanel.this.settings, SyncSettingsPanel.this,
							SyncSettingsPanel.this.productKeyField)) {
						SyncSettingsPanel.this.updateActivateButton();
						SyncSettingsPanel.updateLicenseStatus(SyncSettingsPanel.this.settings,
								SyncSettingsPanel.this.activationDescriptionLabel);
						SyncSettingsPanel.this.updateSyncOptions();
					}
				}
			});
			this.buyButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent actionEvent) {
					SyncSettingsPanel.openBuyPage();
				}
			});
			// Turning the expiry notice on or off enables or disables the controls in its panel,
			// except the box itself.
			this.dailyCheck.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent actionEvent) {
					SyncSettingsPanel.this.updateSyncOptions();
				}
			});
			// The "About..." button opens SettingsDialog with the dialog's own settings.
			this.aboutButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent actionEvent) {
					SyncSettingsPanel.showSettingsDialog(SyncSettingsPanel.this, SyncSettingsPanel.this.settings);
				}
			});
		} catch (Exception ex) {
			logger.error(ExceptionFormatter.format(ex), ex);
			JOptionPane.showMessageDialog(this, "Error: " + ExceptionFormatter.format(ex), "Error", JOptionPane.ERROR_MESSAGE, null);
		}
		// These listeners are outside the try, so they are registered even when setup above failed
		// part way.
		this.noProxyCheck.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent actionEvent) {
				SyncSettingsPanel.this.updateProxyFields();
			}
		});
		this.proxyAuthCheck.addChangeListener(new ChangeListener() {
			public final void stateChanged(ChangeEvent changeEvent) {
				SyncSettingsPanel.this.updateProxyFields();
			}
		});
		this.mailSyncCheck.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent actionEvent) {
				SyncSettingsPanel.this.updateMailNodes();
			}
		});
		// Each insert, removal or attribute change in the product key re-checks the key, so
		// Activate is enabled only while the text forms a valid key.
		this.productKeyField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public final void insertUpdate(DocumentEvent documentEvent) {
				SyncSettingsPanel.this.updateActivateButton();
			}

			@Override
			public final void removeUpdate(DocumentEvent documentEvent) {
				SyncSettingsPanel.this.updateActivateButton();
			}

			@Override
			public final void changedUpdate(DocumentEvent documentEvent) {
				SyncSettingsPanel.this.updateActivateButton();
			}
		});
		// Both arguments are null, so the user is asked for a file and a new Settings is exported.
		// That exports the stored settings, not unsaved edits in the form.
		this.exportButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent actionEvent) {
				SyncSettingsPanel.exportSettings(null, null, SyncSettingsPanel.this);
			}
		});
		this.defaultClientCheck.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent actionEvent) {
				SyncSettingsPanel.this.updateClientFields();
			}
		});
	}

	// Opens the order page in the browser, or shows its address if no browser can be launched.
	static void openBuyPage() {
		String url = "http://www.brightleaf.example/order";
		try {
			// Desktop.getDesktop throws UnsupportedOperationException where desktop actions are
			// not supported, and browse throws when no browser can be launched. Each case lands in
			// the catch.
			Desktop.getDesktop().browse(new URI(url));
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(null, "Please open the following URL to buy a key: \n\n" + url, "Buy Now",
					JOptionPane.INFORMATION_MESSAGE, null);
		}
	}

	/**
	 * Gives a component its container's background. The category lists use the text field
	 * background, so the check boxes match it. The component must already be added, because
	 * getParent is null before that.
	 */
	private static void setBackgroundFromParent(Component component) {
		component.setBackground(component.getParent().getBackground());
	}


	/**
	 * The dialog's own settings. It is null only until the constructor creates it.
	 */
	private Settings settings;

	/**
	 * mailNode and contactsNode are children of the tree root. calendarNode is built with its
	 * subpages but is not attached.
	 */
	private DefaultMutableTreeNode mailNode;
	private DefaultMutableTreeNode calendarNode;
	private DefaultMutableTreeNode contactsNode;

	/** Loads the log4j configuration from the working directory */
	public static void configureLogging() {
		// Written as java.lang.System because the imported name System in this file refers to
		// Settings.CurrentOS.System.
		File file = new File(java.lang.System.getProperty("user.dir"), "log4j.properties");
		PropertyConfigurator.configure(file.getAbsolutePath());
	}

	/**
	 * While "Syncronize all contacts" is checked, every control on the filtering page is disabled
	 * except advancedCheckBox itself, so the user can still uncheck it.
	 */
	private void syncDependentPanels() {
		setPanelEnabled(filterPanel, !advancedCheckBox.isSelected(), advancedCheckBox);
	}

	/**
	 * Two-way shows only the two-way conflict panel. One-way shows the direction panel, the
	 * one-way conflict panel and "Restore Removed Contacts". The mode sentence is refreshed after
	 * each change.
	 */
	private void updateVisibility() {
		accountPanel3.setVisible(twoWayRadio.isSelected());
		conflictPanel.setVisible(!twoWayRadio.isSelected());
		directionPanel.setVisible(!twoWayRadio.isSelected());
		deleteOrphansBox.setVisible(!twoWayRadio.isSelected());
		updateSyncDescription();
	}

	/**
	 * Order matters when enabling: contactsOptionsPanel is enabled first, which also enables the
	 * first-run radios nested in it. firstRunPanel is then disabled again if the first contact
	 * sync already ran.
	 */
	private void onContactSyncToggled() {
		if (contactSyncBox.isSelected()) {
			for (DefaultMutableTreeNode node : contactNodes) {
				contactsNode.add(node);
			}
			// contactSyncBox is excluded, so the user can always turn contact sync back off after
			// disabling it.
			setPanelEnabled(contactsOptionsPanel, true, contactSyncBox);
			setPanelEnabled(firstRunPanel, !settings.isContactsFirstSyncDone(), null);
		} else {
			for (DefaultMutableTreeNode node : contactNodes) {
				node.removeFromParent();
			}
			// Disabling reaches firstRunPanel too, since it is nested in contactsOptionsPanel and
			// is not a registered header panel.
			setPanelEnabled(contactsOptionsPanel, false, contactSyncBox);
		}
		// The tree model has to be reloaded for added or removed nodes to show.
		reloadTree();

	}

	/**
	 * Reloading collapses every row, so all rows are expanded again. Selection comes back by row
	 * number, not by node, so after pages above it are added or removed a different page may be
	 * selected, and the selection listener switches to that page.
	 */
	private void reloadTree() {
		// remember selection
		int selectionRow = folderTree.getLeadSelectionRow();
		((DefaultTreeModel) folderTree.getModel()).reload();
		// getRowCount grows as rows expand, so the loop also reaches the children that appear
		// during the loop.
		for (int i = 0; i < folderTree.getRowCount(); i++) {
			folderTree.expandRow(i);
		}
		// restore selection
		folderTree.setSelectionRow(selectionRow);
	}

	/**
	 * Enables or disables the controls inside a panel and its nested panels,
	 * except the given component; nested panels listed in panels are not
	 * descended into
	 */
	private void setPanelEnabled(Component panel, boolean isEnabled, JComponent checkBox) {
		// Only JPanel and JScrollPane are walked; any other component passed in is ignored.
		if (!(panel instanceof JPanel) && !(panel instanceof JScrollPane))
			return;

		// A JScrollPane is walked through its viewport, whose child is the scrolled view, such as
		// categoriesPanel.
		Component[] components = null;

		if (panel instanceof JScrollPane) {
			components = ((JScrollPane) panel).getViewport().getComponents();
		}

		if (panel instanceof JPanel) {
			components = ((JPanel) panel).getComponents();
		}

		// Example: setPanelEnabled(filterPanel, false, advancedCheckBox) disables duplicatesBox,
		// resetButton and debugCheckBox. Through the scroll pane it also disables each category
		// check box. The filtering header panel is skipped because SectionNode registered it in
		// panels.
		for (Component component : components) {
			// skip disabling if checkBox was passed and is the same as
			// "component"
			if (checkBox != component) {
				// States are changed only where they differ. JPanels themselves are never enabled
				// or disabled; only their descendants are.
				if (component.isEnabled() != isEnabled
					)
					if (!(component instanceof JPanel))
						component.setEnabled(isEnabled);
			}
			// Recursion passes the same excluded component down, so it is kept at any depth.
			// Registered header panels are not entered.
			if ((component instanceof JPanel) || (component instanceof JScrollPane)) {
				if (panels.indexOf(component) == -1)
					setPanelEnabled(component, isEnabled, checkBox);
			}
		}
	}


	private ArrayList<DefaultMutableTreeNode> mailNodes;

	private ArrayList<DefaultMutableTreeNode> calendarNodes;

	private ArrayList<DefaultMutableTreeNode> contactNodes;

	/**
	 * Builds the mode from the radios. One-way with Notes to Google and Always overwrite gives
	 * OneWayLotusToGoogle. Google to Notes with Overwrite with newer data gives
	 * OneWayGoogleToLotusIfOlder. Two-way with Latest wins gives TwoWaySelectNewer.
	 */
	private ContSyncMode getContSyncMode(){
		ContSyncMode tmpContSyncMode = null;

		// One-way
		if (oneWayRadio.isSelected()) {
			// In one-way mode, anything other than authRadioA counts as the Google direction,
			// including no direction radio selected.
			if (authRadioA.isSelected()) {
				// Lotus Notes is Authoritative
				if (alwaysOverwriteRadio.isSelected()) {
					tmpContSyncMode = ContSyncMode.OneWayLotusToGoogle;
				} else {
					tmpContSyncMode = ContSyncMode.OneWayLotusToGoogleIfOlder;
				}
			} else {
				// Google is Authoritative
				if (alwaysOverwriteRadio.isSelected()) {
					tmpContSyncMode = ContSyncMode.OneWayGoogleToLotus;
				} else {
					tmpContSyncMode = ContSyncMode.OneWayGoogleToLotusIfOlder;
				}
			}
		} else {
			// Two-way
			if (latestWinsRadio.isSelected()) {
				tmpContSyncMode = ContSyncMode.TwoWaySelectNewer;
			}
			if (modeRadioD.isSelected()) {
				tmpContSyncMode = ContSyncMode.TwoWayLotusToGoogle;
			}
			if (googleOverwritesRadio.isSelected()) {
				tmpContSyncMode = ContSyncMode.TwoWayGoogleToLotus;
			}
		}

		// Set current ContSyncMode only if it was just selected, otherwise
		// keep existing value
		return tmpContSyncMode != null
				? (contSyncMode = tmpContSyncMode)
				: contSyncMode;
	}

	/**
	 * The last mode getContSyncMode produced. It is returned when the two-way radios give no mode,
	 * and it is null until a mode has been produced once.
	 */
	private ContSyncMode contSyncMode;

	/**
	 * Maps each ContSyncMode to its sentence. A null mode gives an empty label, and a mode without
	 * a case here shows "No description".
	 */
	private void updateSyncDescription() {
		ContSyncMode mode = getContSyncMode();

		String descr = "";
		if (mode != null) {
			switch (mode) {
			case TwoWaySelectNewer:
				descr = "Two-way synchronization, update to newer data on conflict";
				break;
			case TwoWayGoogleToLotus:
				descr = "Two-way synchronization, update to Google data on conflict";
				break;
			case TwoWayLotusToGoogle:
				descr = "Two-way synchronization, update to Notes data on conflict";
				break;
			case OneWayGoogleToLotus:
				descr = "One-way synchronization, always update with Google data";
				break;
			case OneWayGoogleToLotusIfOlder:
				descr = "One-way synchronization, update with Google data if it's newer";
				break;
			case OneWayLotusToGoogle:
				descr = "One-way synchronization, always update with Notes data";
				break;
			case OneWayLotusToGoogleIfOlder:
				descr = "One-way synchronization, update with Notes data if it's newer";
				break;
			default:
				descr = "No description";
				break;
			}
		}
		descriptionLabel.setText(descr);
	}

	/**
	 * Copies the contact options from the controls into the given settings.
	 */
	private boolean saveSettings(Settings settings) {

		// Sync Contacts
		settings.setSyncContacts(contactSyncBox.isSelected());

		// Sync Contacts Direction
		settings.setContSyncMode(getContSyncMode());

		// Update on Synchronization contacts
		settings.setUpdateContactsOnSync(autoSyncCheckBox.isSelected());

		// address book options
		settings.setAddrBookType(localAddressBookRadio.isSelected()
				? AddrBookType.LocalMainAddressBook
				: defaultMailBookRadio.isSelected()
						? AddrBookType.MailDatabase
						: AddrBookType.ManualDatabase);

		// Without a server name, auto detection is switched off
		if (bookServerField.getText().isEmpty()) {
			// Must run before setAutoDetectServer below, so an empty server field is stored with
			// auto detection off, unless the mail database's server is read from Notes below.
			autoDetectRadio.setSelected(false);
			bookLocalRadio.setSelected(true);
		}
		
		settings.setAutoDetectServer(autoDetectRadio.isSelected());

		// For the default mail database, the server and path come from the Notes environment. If
		// opening the session or reading fails, the error is logged and the settings keep their
		// earlier server and path.
		if (defaultMailBookRadio.isSelected()) {
			Settings settings2 = settings;
			// detect and fill server name
			try {
				// Uses the password already in the settings. pushFieldsToSettings sets it from the
				// field before calling here, unless a failed check stopped it earlier.
				Session mailSession = LotusHelper.createSession(settings2.getNotesPassword(), settings2);
				String environmentString = mailSession.getEnvironmentString("MailServer", true);
				if (environmentString != null) {
					environmentString = environmentString.trim();
					Name name = null;
					// Off until the server name is read, then on.
					settings2.setAutoDetectServer(false);
					try {
						// getAbbreviated turns a canonical name such as CN=Mail1/O=Org into
						// Mail1/Org, and auto detection is switched back on only after that
						// succeeds.
						name = mailSession.createName(environmentString);
						settings2.setAddressBookServer(name.getAbbreviated());
						settings2.setAutoDetectServer(true);
					} finally {
						if (name != null)
							name.recycle();
					}
				}

				// detect mail file path
				String environmentString3 = mailSession.getEnvironmentString("MailFile", true);
				// With no MailFile entry the path is stored as an empty string rather than null.
				if (environmentString3 == null)
					environmentString3 = "";
				settings2.setAddressBookDatabase(environmentString3);
			} catch (Exception e) {
				logger.error(e);
			}
		} else {
			// fill from the fields
			settings.setAddressBookServer(bookServerField.getText());
			settings.setAddressBookDatabase(bookDatabaseField.getText());
		}

		// Group mapping type
		settings.setContactsGroupType(categoriesRadio.isSelected()
				? ContactsGroupType.Categories
				: groupsRadio.isSelected()
						? ContactsGroupType.Groups
						: ContactsGroupType.Both);

		// Contacts auto sync
		settings.setContactsAutoSync(autoSyncCheckBox2.isSelected());

		// Remove duplicated records
		settings.setRemoveDuplicates(duplicatesBox.isSelected());

		// Save debug contacts
		settings.setSaveDebugContacts(debugCheckBox.isSelected());

		// Advanced filtering
		settings.setAdvancedFiltering(advancedCheckBox.isSelected());

		// first sync mode radio
		settings.setContactsFirstTimeMode(mergeRadio.isSelected(), contactsRadio.isSelected(), activeRadio.isSelected());

		// Collects the text of each checked Google group box, for example "Friends" and "Family".
		final ArrayList<String> groups = new ArrayList<String>();
		for (final Component c : contactGroupsPanel.getComponents()) {
			if ((c instanceof JCheckBox) && ((JCheckBox) c).isSelected()) {
				groups.add(((JCheckBox) c).getText());
			}
		}

		settings.setContactGroups(groups);

		// delete orphans
		settings.setDeleteOrphans(deleteOrphansBox.isSelected());

		// group sync
		settings.setSyncContactGroups(groupSyncBox.isSelected());

		// Every category box is stored as a known category and each checked one as selected.
		// Example: boxes A checked and B unchecked give all [A, B] and selected [A], which
		// populateCategoryBoxes rebuilds into the same two boxes.
		final ArrayList<String> categories = new ArrayList<String>();
		final ArrayList<String> groupsGc = new ArrayList<String>();
		for (final Component c : categoriesPanel.getComponents()) {
			if ((c instanceof JCheckBox)) {
				categories.add(((JCheckBox) c).getText());
				if (((JCheckBox) c).isSelected()) {
					groupsGc.add(((JCheckBox) c).getText());
				}
			}
		}

		settings.setAllCategories(categories);
		settings.setSelectedCategories(groupsGc);

		// Returns true in every case; failures in the Notes lookup are only logged.
		return true;
	}

	/**
	 * Loads the contact options in an order where each step relies on the one before: the sync box
	 * and tree nodes first, then the mode radios, the description and visibility, then fields,
	 * then the lists whose enabled state depends on the filtering check.
	 */
	private void loadSettings() {
		try {
			// Sync Contacts
			contactSyncBox.setSelected(settings.isSyncContacts());
			// Called directly because setSelected fires no ChangeEvent when the box is already in
			// the loaded state, and the tree and panel states must still be set.
			onContactSyncToggled();

			// Sync Contacts Direction
			ContSyncMode mode = settings.getContSyncMode();

			// Two-way or one-way
			twoWayRadio.setSelected(mode == ContSyncMode.TwoWayGoogleToLotus
					|| mode == ContSyncMode.TwoWayLotusToGoogle
					|| mode == ContSyncMode.TwoWaySelectNewer);
			oneWayRadio.setSelected(!twoWayRadio.isSelected());

			// Delete orphans
			deleteOrphansBox.setSelected(settings.isDeleteOrphans());
			// Authoritative Side
			authRadioB.setSelected(mode == ContSyncMode.OneWayGoogleToLotus || mode == ContSyncMode.OneWayGoogleToLotusIfOlder);
			authRadioA.setSelected(mode == ContSyncMode.OneWayLotusToGoogle || mode == ContSyncMode.OneWayLotusToGoogleIfOlder);
			// Update conflict
			authRadioD.setSelected(mode == ContSyncMode.OneWayGoogleToLotusIfOlder || mode == ContSyncMode.OneWayLotusToGoogleIfOlder);
			alwaysOverwriteRadio.setSelected(!authRadioD.isSelected());

			// Two-way
			latestWinsRadio.setSelected(mode == ContSyncMode.TwoWaySelectNewer);
			modeRadioD.setSelected(mode == ContSyncMode.TwoWayLotusToGoogle);
			googleOverwritesRadio.setSelected(mode == ContSyncMode.TwoWayGoogleToLotus);

			// Whenever authRadioB is unselected, authRadioA is selected. That covers both a
			// Notes-to-Google mode and a stored two-way or null mode, so the direction group
			// always has a choice.
			if (!authRadioB.isSelected() && !authRadioB.isSelected())
				authRadioA.setSelected(true);
			// With no conflict radio set, "Overwrite with newer data" becomes the default.
			if (!alwaysOverwriteRadio.isSelected() && !authRadioD.isSelected())
				authRadioD.setSelected(true);
			// A stored one-way mode leaves all two-way radios clear, so "Latest wins" is preset.
			// Example: OneWayGoogleToLotus selects one-way, Google to Notes and Always overwrite,
			// with Latest wins ready for a switch to two-way.
			if (!latestWinsRadio.isSelected() && !modeRadioD.isSelected() && !googleOverwritesRadio.isSelected())
				latestWinsRadio.setSelected(true);

			// updateVisibility also refreshes the description; both depend on the radios set
			// above.
			updateSyncDescription();
			updateVisibility();

			// First run options
			mergeRadio.setSelected(settings.getContactsFirstTimeMode() == ContactsFirstTimeMode.Merge);
			contactsRadio.setSelected(settings.getContactsFirstTimeMode() == ContactsFirstTimeMode.LotusOverwrites);
			activeRadio.setSelected(settings.getContactsFirstTimeMode() == ContactsFirstTimeMode.GoogleOverwrites);

			// Update on Synchronization contacts
			autoSyncCheckBox.setSelected(settings.isUpdateContactsOnSync());

			// Sync contact categories
			groupSyncBox.setSelected(settings.isSyncContactGroups());

			// address book options
			localAddressBookRadio.setSelected(settings.getAddrBookType() == AddrBookType.LocalMainAddressBook);
			defaultMailBookRadio.setSelected(settings.getAddrBookType() == AddrBookType.MailDatabase);
			manualBookRadio.setSelected(settings.getAddrBookType() == AddrBookType.ManualDatabase);

			// Auto detect Domino address book server
			autoDetectRadio.setSelected(settings.isAutoDetectServer());
			// The pair is in one ButtonGroup, so only one of the two selections holds.
			bookLocalRadio.setSelected(!autoDetectRadio.isSelected());

			bookServerField.setText(settings.getAddressBookServer());
			bookDatabaseField.setText(settings.getAddressBookDatabase());

			// Runs after the radios and fields are set, so the path fields' enabled state matches
			// the loaded type.
			updateManualBookFields();

			// Group mapping type
			categoriesRadio.setSelected(settings.getContactsGroupType() == ContactsGroupType.Categories);
			groupsRadio.setSelected(settings.getContactsGroupType() == ContactsGroupType.Groups);
			bothGroupsRadio.setSelected(settings.getContactsGroupType() == ContactsGroupType.Both);

			// Advanced Filtering
			advancedCheckBox.setSelected(settings.isAdvancedFiltering());

			// Contacts auto sync
			autoSyncCheckBox2.setSelected(settings.isContactsAutoSync());

			// Remove duplicates
			duplicatesBox.setSelected(settings.isRemoveDuplicates());

			// Save debug contacts
			debugCheckBox.setSelected(settings.isSaveDebugContacts());

			// Contact groups list
			for (final Component c : contactGroupsPanel.getComponents()) {
				if (c instanceof JCheckBox) {
					setBackgroundFromParent((JCheckBox) c);
					if (settings.getContactGroups().contains(((JCheckBox) c).getText())) {
						((JCheckBox) c).setSelected(true);
					}
				}
			}

			// Rebuilds the category boxes from the stored known and selected lists.
			populateCategoryBoxes(settings.getAllCategories(), settings.getSelectedCategories());

			// Runs after the category boxes are rebuilt, so freshly created boxes are disabled too
			// when "Syncronize all contacts" is checked.
			syncDependentPanels();

		} catch (final Exception e) {
			logger.error(ExceptionFormatter.format(e),e);
			JOptionPane.showMessageDialog(this,
					ExceptionFormatter.format(e), "Error", JOptionPane.ERROR_MESSAGE);
		}

	}

	/**
	 * Each SectionNode's number is the index of the tab it shows: General 0 to Activation 5, Mail
	 * 6 to 8, Calendar 9 to 12, and Contacts 13 to 15. The tab pane must already hold those
	 * sixteen tabs, since each constructor reads its page.
	 */
	private void buildTree() {

		// The root has an empty title, so its constructor fills no page header, and it gets no
		// icon.
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(
				new SectionNode("", 0, ""));

		final DefaultMutableTreeNode node1 = new DefaultMutableTreeNode(
				new SectionNode(
						"General", 0, "res/05.GeneralOptions-Var2-24x24.png"));

		node1.add(new DefaultMutableTreeNode(new SectionNode("Network", 1, "res/network_24x24.png"
		)));
		node1.add(new DefaultMutableTreeNode(new SectionNode("IBM Notes ID", 2,
				"res/06.LotusNotesOptions-Var2-24x24.png"
		)));
		node1.add(new DefaultMutableTreeNode(new SectionNode("Google Account", 3,
				"res/07.GoogleOptions-Var2-24x24.png"
		)));
		node1.add(new DefaultMutableTreeNode(new SectionNode("Updates", 4, "res/Update.png")));
		node1.add(new DefaultMutableTreeNode(new SectionNode("Activation", 5, "res/activation_icona.png")));

		// General and its five subpages are always in the tree. The Mail and Contacts subpages are
		// added and removed later by updateMailNodes and onContactSyncToggled.
		root.add(node1);

		// MAIL TREE:
		mailNode = new DefaultMutableTreeNode(
				new SectionNode(
						"Mail", 6,
						"res/letter_24x24.png"
				)
		);

		final DefaultMutableTreeNode syncNode = new DefaultMutableTreeNode(
				new SectionNode(
						"IBM Notes", 7, "res/06.LotusNotesOptions-Var2-24x24.png"
				)
		);
		final DefaultMutableTreeNode googleMailNode = new DefaultMutableTreeNode(
				new SectionNode(
						"Google", 8, "res/07.GoogleOptions-Var2-24x24.png"
				)
		);

		mailNode.add(syncNode);
		mailNode.add(googleMailNode);
		root.add(mailNode);
		// These lists keep the Mail subnodes so that updateMailNodes can detach and re-add them.
		mailNodes.add(syncNode);
		mailNodes.add(googleMailNode);

		// CALENDAR TREE (its node is not attached to the root):
		calendarNode = new DefaultMutableTreeNode(
				new SectionNode(
						"Calendar", 9,
						"res/calendar.png"
				)
		);
		final DefaultMutableTreeNode node12 = new DefaultMutableTreeNode(
				new SectionNode(
						"IBM Notes", 10, "res/06.LotusNotesOptions-Var2-24x24.png"
				)
		);
		final DefaultMutableTreeNode node1234 = new DefaultMutableTreeNode(
				new SectionNode(
						"Google", 11, "res/07.GoogleOptions-Var2-24x24.png"
				)
		);
		final DefaultMutableTreeNode node1s = new DefaultMutableTreeNode(
				new SectionNode(
						"Privacy", 12,
						"res/privacy.png"
				)
		);
		calendarNode.add(node12);
		calendarNode.add(node1234);
		calendarNode.add(node1s);
		// Building these nodes still fills the header text and icon of the calendar pages through
		// the SectionNode constructor.
		calendarNodes.add(node12);
		calendarNodes.add(node1234);
		calendarNodes.add(node1s);

		// CONTACTS FILTERING TREE:
		contactsNode = new DefaultMutableTreeNode(
				new SectionNode(
						"Contacts", 13
						, "res/Contacts.png"
				)
		);
		final DefaultMutableTreeNode syncNode3 = new DefaultMutableTreeNode(
				new SectionNode(
						"IBM Notes", 14, "res/06.LotusNotesOptions-Var2-24x24.png"
				)
		);
		final DefaultMutableTreeNode filteringNode = new DefaultMutableTreeNode(
				new SectionNode(
						"Filtering", 15, "res/Contacts.png"
				)
		);

		contactsNode.add(syncNode3);
		contactsNode.add(filteringNode);
		root.add(contactsNode);
		// onContactSyncToggled detaches and re-adds these two nodes as contact sync is switched.
		contactNodes.add(syncNode3);
		contactNodes.add(filteringNode);

		folderTree.setModel(new DefaultTreeModel(root));
		// Expands every row, including rows that appear while expanding, so the whole tree shows
		// at once.
		for (int i = 0; i < folderTree.getRowCount(); i++)
			folderTree.expandRow(i);
		// With the root hidden, the first visible row is General.
		folderTree.setRootVisible(false);
		
		// Hide tab headers
		tabbedPane.setUI(new BasicTabbedPaneUI() {
			@Override
			protected int calculateTabHeight(int tabPlacement, int tabIndex, int fontHeight) {
				return 0;
			}

			@Override
			protected void paintTabArea(Graphics g, int tabPlacement, int selectedIndex) {
			}

			@Override
			protected void paintContentBorder(Graphics g, int tabPlacement, int selectedIndex) {
			}
		});

		// Show icons in the tree
		final class NodeCellRenderer extends DefaultTreeCellRenderer {
			/**
			 * The superclass sets the row text from the node's toString, which is the title. The
			 * icon is then replaced with the node's own, which is null when its resource was
			 * missing.
			 */
			public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
                    boolean expanded, boolean leaf, int row, boolean hasFocus)
            {

				super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

				Object o = ((DefaultMutableTreeNode) value).getUserObject();
				setIcon(((SectionNode) o).icon);

				return this;
			}
		}

		// assign the new renderer to the tree
		folderTree.setCellRenderer(new NodeCellRenderer());

		// let each row take the height of its renderer
		folderTree.setRowHeight(0);
	}


  /**
   * With a manual address book, the path panel is enabled and the server field is editable only
   * when "Server" is selected. Any other type disables the whole panel, including its location
   * radios.
   */
  private void updateManualBookFields() {
    if (manualBookRadio.isSelected()) {
      setPanelEnabled(accountPanel, true, null);
      bookServerField.setEnabled(autoDetectRadio.isSelected());
    } else {
      setPanelEnabled(accountPanel, false, null);
    }
  }

  /**
   * Rebuilds the category checkboxes from scratch. A null selected list leaves all of them
   * unchecked.
   */
  private void populateCategoryBoxes(ArrayList<String> folders,
      ArrayList<String> selected) {
    // Swaps the panel's GridBagLayout for a vertical BoxLayout, so the boxes stack top to bottom.
    categoriesPanel.removeAll();
    categoriesPanel.setLayout(new BoxLayout(categoriesPanel, BoxLayout.Y_AXIS));

    // Each name gets its own box, so a name that appears twice in the list gives two boxes.
    for (String folder : folders) {
      JCheckBox checkbox = new JCheckBox(folder);
      checkbox.setAlignmentX(Component.LEFT_ALIGNMENT);

      if (selected != null && selected.contains(folder))
        checkbox.setSelected(true);

      categoriesPanel.add(checkbox);
      // Capping the maximum size at the preferred size stops BoxLayout from stretching the boxes
      // across the panel.
      checkbox.setMaximumSize(checkbox.getPreferredSize());
      setBackgroundFromParent(checkbox);
    }
    // The panel may already be on screen, so it has to be laid out and painted again after
    // removeAll and add.
    categoriesPanel.revalidate();
    categoriesPanel.repaint();
  }

  /**
   * Copies the form into targetSettings. With showValidation, the first failed check shows a
   * warning, focuses the control and stops the copy. With commitAccount, a changed Google account
   * also stops it. The result is true only when every step ran. Contact and proxy options are
   * written even on false.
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
        targetSettings.setMailSync(mailSyncCheck.isSelected());
        targetSettings.setAutoSync(autoSyncCheck.isSelected());
        targetSettings.setAutoSyncInterval(String.valueOf(intervalSpinner.getValue()));
        targetSettings.setAutorun(autorunCheck.isSelected());
        targetSettings.setMinimizeOnStart(minimizeCheck.isSelected());

        targetSettings.setCheckUpdateOnStart(checkUpdateOnStartCheck.isSelected());
        targetSettings.setCheckUpdateDaily(checkUpdateDailyCheck.isSelected());

        targetSettings.setProxyEnabled(useProxyCheck.isSelected());

        // An empty folder list means the Google folders were never loaded, so the user is sent to
        // Refresh.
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
        // Changing the target folder, compared without case, flags a resync.
        if (selectedFolder != null && !selectedFolder.equalsIgnoreCase(targetSettings.getGoogleFolder()))
          targetSettings.setResyncNeeded(true);

        // Folder entries are stored as "name|id"; without a match the name itself is used.
        String texts =  selectedFolder;
        // Example: with "Work" selected and an entry "Work|abc", the stored id becomes "abc". If
        // no entry starts with "Work|", the name itself is stored as the id.
        for (final String encodedFolder : targetSettings.getGoogleFolders()) {
          if (encodedFolder.startsWith(selectedFolder + "|")) {
            texts = encodedFolder.substring(selectedFolder.length() + 1);
            break;
          }
        }
        targetSettings.setGoogleFolderId(texts);
        String getpass = new String(passwordField.getPassword());

        // The password must be the one last verified, or the one loaded. A typed but unverified
        // password stops the save here.
        if (showValidation && !notesPassword.equals(getpass)) {
          JOptionPane.showMessageDialog(this, "Please verify entered IBM Notes password.",
              "Warning", JOptionPane.WARNING_MESSAGE);
          passwordField.requestFocus();
          break push;
        }

        targetSettings.setNotesPassword(getpass);
        targetSettings.setLocalDatabase(localMailRadio.isSelected());
        targetSettings.setNotesServer(mailServerField.getText());
        targetSettings.setNotesDatabasePath(databasePathField.getText());

        // A server name is required only when the mail database is on a server.
        if (notesIdFileRadio.isSelected() && showValidation && !validateRequired(mailServerField,
            mailServerField.getText(), "Enter IBM Notes server."))
          break push;

        if (showValidation && !validateRequired(databasePathField, databasePathField.getText(),
            "Enter IBM Notes database path."))
          break push;

        targetSettings.setAllFolders(allFoldersCheck.isSelected());

        // A resync is flagged when the new selection holds any folder the old list lacked.
        // Example: old [Inbox], new [Inbox, Sent] needs a resync, while removing Sent later does
        // not.
        if (targetSettings.selectedFolders != null) {
          if (targetSettings.getSyncedFolders() != null
              && !targetSettings.getSyncedFolders().containsAll(targetSettings.selectedFolders)) {
            targetSettings.setResyncNeeded(true);
          }
          // Stores a new list, so later edits to selectedFolders do not change the synced folders.
          targetSettings.setSyncedFolders(new ArrayList<String>(targetSettings.selectedFolders));
        } else {
          targetSettings.setSyncedFolders(null);
        }

        final boolean defaultClient = defaultClientCheck.isSelected();

        targetSettings.setDefaultClient(defaultClient);

        // The client id and secret are required only when the default client is not used.
        if (showValidation && !defaultClient && !validateRequired(
            clientIdField,
            clientIdField.getText(), "Enter Google client ID."))
          break push;
        targetSettings.setClientId(clientIdField.getText());

        if (showValidation && !defaultClient && !validateRequired(
            clientSecretField,
            clientSecretField.getText(), "Enter Google client secret."))
          break push;
        targetSettings.setClientSecret(clientSecretField.getText());

        if (showValidation && !validateRequired(googleEmailField,
            googleEmailField.getText(), "Enter Google email."))
          break push;

        targetSettings.setGoogleEmail(googleEmailField.getText());

        // The snapshot compares the account accepted in the browser with the account email of the
        // dialog's own settings, not of targetSettings. After authorizing another account, the
        // user must press Verify before saving.
        if (commitAccount && !account.isUnchanged()) {
          JOptionPane.showMessageDialog(this, "Verify Google credentials.",
              "Warning", JOptionPane.WARNING_MESSAGE);
          verifyGoogleButton.requestFocus();
          break push;
        }
        final int previousInterval = targetSettings.getSyncDays();
        final int pollInterval = (Integer) pollSpinner.getValue();

        // Only a longer period flags a resync. Example: 30 days raised to 60 needs one, while 60
        // lowered to 30 does not.
        if (pollInterval > previousInterval)
          targetSettings.setResyncNeeded(true);

        targetSettings.setSyncDays(String.valueOf(pollSpinner.getValue()));
        targetSettings.setAddToInbox(addToInboxCheck.isSelected());
        targetSettings.setSyncEncrypted(encryptedSyncCheck.isSelected());
        targetSettings.setMarkRead(markReadCheck.isSelected());

        targetSettings.setUnreadToGoogle(unreadToGoogleCheck.isSelected());
        // When unchecked, the stored day count is left as it was.
        if (unreadToGoogleCheck.isSelected())
          targetSettings.setUnreadToGoogleDays((Integer) intervalSpinner2.getValue());

        targetSettings.setReadReadStatus(readReadStatusCheck.isSelected());
        targetSettings.setDeletionsToGoogle(deletionsToGoogleCheck.isSelected());
        targetSettings.setReadDeletions(readDeletionsCheck.isSelected());

        targetSettings.setIntervalMinutes(intervalMinutes);
        targetSettings.setDailySync(dailyCheck.isSelected());
        // The "days before expiring" value is stored through setDailySyncHour.
        targetSettings.setDailySyncHour((Integer) dailySpinner.getValue());

        result = true;
      }
    } catch (final GeneralSecurityException securityError) {
      logger.warn("Can't push fields: " + GeneralUtils.getErrorMessage(securityError),
          securityError);
    }

    // These run after the labelled block whatever its outcome, so the contact and proxy options
    // reach targetSettings even when a check failed.
    saveSettings(targetSettings);
    saveProxySettings(targetSettings);

    return result;
  }

  private void updateSpinnerState() {
    intervalSpinner.setEnabled(autoSyncCheck.isSelected());
  }

  private void updateProxyFields() {
    // With the proxy unchecked the whole panel is disabled and the proxy fields keep their states.
    setPanelEnabled(proxyPanel, useProxyCheck.isSelected(), null);
    // The early return keeps the host, port, user and password states as they were while the proxy
    // is off.
    if (!useProxyCheck.isSelected())
      return;

    // With the operating system's proxy in use, the host and port fields are disabled. The user
    // and password fields follow only proxyAuthCheck.
    final boolean proxyAvailable = !noProxyCheck.isSelected();

    proxyHostField.setEnabled(proxyAvailable);
    proxyPortField.setEnabled(proxyAvailable);

    final boolean auth = proxyAuthCheck.isSelected();
    proxyUserField.setEnabled(auth);
    proxyPasswordField.setEnabled(auth);
  }

  /**
   * Returns the given settings, or a new Settings when it is null. If creating one fails, the
   * error is shown and null is returned, so each caller must check for null.
   */
  private static Settings ensureSettings(Settings settings, Component component) {
    if (settings == null)
      try {
        settings = new Settings();
      } catch (Throwable e) {
        logger.error(GeneralUtils.getErrorMessage(e), e);
        JOptionPane.showMessageDialog(component,
            GeneralUtils.getErrorMessage(e), "Error", JOptionPane.ERROR_MESSAGE);
        return null;
      }
    return settings;
  }

  /**
   * Opens a Notes session for the given ID and returns it, with an optional success message. On
   * failure it shows the error and returns null. The caller owns a returned session.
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
      // A NotesException whose message contains "41728" after its first character shows a restart
      // notice and then ends the whole process through System.exit.
      if (e instanceof NotesException && GeneralUtils.getErrorMessage(e).indexOf("41728") > 0) {
        JOptionPane.showMessageDialog(owner,
            "Can't open IBM Notes session, please click OK and restart this application.",
            "Warning", JOptionPane.WARNING_MESSAGE);
        java.lang.System.exit(0);
      }

      // session is non-null here only when the failure came after openSession returned; the user
      // name is then logged for diagnosis.
      if (session != null) {
        try {
          logger.debug("Common Username: " + session.getCommonUserName());
        } catch (NotesException e1) {
        }
      }
      String error = GeneralUtils.getErrorMessage(e);
      // A message containing this text is shown as a wrong-password message instead.
      if (error.contains("CS_WRITE_DISABLE_IMPLICIT_SCHEDULING"))
        error = "IBM Notes ID password you entered is incorrect.";

      JOptionPane.showMessageDialog(owner, error, "Verifying",
          JOptionPane.ERROR_MESSAGE);
    }

    return null;
  }

  /**
   * Hides "Mark synchronized email as read" and shows the panel with the unread-marks option.
   */
  private void showGoogleAuthPanel() {
    markReadCheck.setVisible(false);
    accountPanel2.setVisible(true);
  }

  /**
   * Everything on the mail path page stays enabled. Only the server field follows the Server
   * radio, and the folder picker is enabled only while "All Folders" is unchecked.
   */
  private void updateMailFields() {

    localMailRadio.setEnabled(true);
    notesIdFileRadio.setEnabled(true);
    mailServerField.setEnabled(notesIdFileRadio.isSelected());
    databasePathField.setEnabled(true);
    allFoldersCheck.setEnabled(true);
    browseButton.setEnabled(!allFoldersCheck.isSelected());

  }

  /**
   * Refreshes the activation page from settings, ending with the expiry notice panel. An empty
   * info text keeps the label's current text.
   */
  private void loadFields(final Settings settings) {
    if (!settings.getInfoText().isEmpty()) {
      infoLabel.setText(settings.getInfoText());
    }

    if (settings.getProductKey().length() <= 0)
      settings.setProductKey("");
    if (settings.getActivationCode().length() <= 0)
      settings.setActivationCode("");

    updateLicenseStatus(settings, activationDescriptionLabel);
    activationCodeField.setText(getSerialText(settings));
    productKeyField.setText(settings.getProductKey().trim());
    // Also covers the case where setText above changes nothing and so fires no document event.
    updateActivateButton();

    dailyCheck.setSelected(settings.isDailySync());
    dailySpinner.setValue(settings.getDailySyncHour());

    updateSyncOptions();
  }

  /**
   * Returns the serial number formatted for display, or an empty string when there is no serial or
   * when formatting throws NoSuchAlgorithmException.
   */
  static String getSerialText(Settings settings) {
    try {
      return GeneralUtils.isEmpty(settings.getSerialNumber()) ? ""
          : Licensing.ProductKey.format(settings.getSerialNumber(), true);
    } catch (NoSuchAlgorithmException error) {
      logger.error(GeneralUtils.getErrorMessage(error), error);
    }
    return "";
  }

  /**
   * Builds the licence line. A trial reads as expired or as the days left. A paid key with an
   * expiry date before maxDate reads as expired or as activated until that date. A key with no
   * date, or one at or past maxDate, reads as activated.
   */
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

      // maxDate marks a key without a real expiry date, so only dates before it are shown.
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
   * Activate is enabled only when the trimmed text is a valid key. If the check throws, the button
   * keeps its previous state.
   */
  private void updateActivateButton() {
    try {
      final boolean bookIdEntered = Licensing.ProductKey
          .isValid(productKeyField.getText().trim());
      activateButton.setEnabled(bookIdEntered);

    } catch (final Exception e) {
    }
  }

  private void updateSyncOptions() {
    final boolean isSelected = dailyCheck.isSelected();
    // dailyCheck is excluded, so it stays usable while the rest of its panel is disabled.
    setPanelEnabled(buttonPanel, isSelected, dailyCheck);
    updateExpiryVisibility();
  }

  /**
   * Shows the expiry notice panel only when minDate < expiry < maxDate, and hides it for no date
   * or either sentinel date.
   */
  private void updateExpiryVisibility() {
    Date expiryDate = settings.getExpiryDate();
    final boolean shouldShow = expiryDate != null && expiryDate
        .getTime() > settings.minDate.getTime()
        && expiryDate.getTime() < settings.maxDate.getTime();
    // Leaves the panel untouched when its visibility already matches.
    if (buttonPanel.isVisible() == shouldShow)
      return;

    buttonPanel.setVisible(shouldShow);
  }

  /**
   * Runs Google authorization for settings. forceInteractive is passed straight to
   * GoogleAuthorizer. The callback rejects an accepted account that differs from the expected one,
   * and otherwise records the accepted email in account.
   */
  public static Credential authorizeGoogle(
      final Window owner,
      final Settings settings,
      final SettingsSnapshot account, final boolean forceInteractive)
      throws ServiceException, GeneralSecurityException,
      AuthorizationException, IOException {
    return GoogleAuthorizer.authorize(settings,
        forceInteractive, true, new AuthCallbacks.AccountCallback() {

          @Override
          public boolean verifyAccount(String expectedAccountEmail,
              String authorizedAccountEmail) {

            // Brings the owner window back to the front after the browser step.
            try {
              // Switching always-on-top on and straight off brings the owner window back to the
              // front after the browser step.
              owner.setAlwaysOnTop(true);
              owner.setAlwaysOnTop(false);

            } catch (Throwable error) {
            }

            // An empty expected email accepts any account. Otherwise emails are compared without
            // case, and a mismatch is refused with a warning.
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

            // Stores the accepted account, which pushFieldsToSettings compares through
            // isUnchanged.
            if (account != null)
              account.accountEmail = authorizedAccountEmail;

            return true;
          }
        });
  }

  /**
   * Refreshes the Google folder list in settings from the handler, passing save on to
   * FolderListUpdater. The combo is rebuilt with the previous list, so a renamed folder stays
   * selected.
   */
  public static void syncFolders(AbstractSyncHandler syncHandler,
      Settings settings, JComboBox combo, boolean save) throws Exception {
    String[] previousFolders = settings.getGoogleFolders();
    FolderListUpdater.update(syncHandler, settings, syncHandler.getFolders(), save);

    if (combo != null)
      populateComboBox(settings.getGoogleFolders(), previousFolders, combo);
  }

  /**
   * Turns the first web address in message into a link and shows it in an InfoDialog titled with
   * the address. It returns false when there is no address, so the caller can show a plain
   * message.
   */
  private static boolean showLinkifiedMessage(String message, Window owner) {
    String cleanUrl;
    int markerIndex = message.indexOf("http://");
    if (markerIndex < 0)
      markerIndex = message.indexOf("https://");

    if (markerIndex < 0) {
      return false;
    }

    cleanUrl = message.substring(markerIndex);
    String[] markers = { " ", "\r", "\n", "\t", "\"", "'" };

    // Each marker cuts the remaining text, so the address ends at the earliest space, line break,
    // tab or quote that follows it.
    for (String marker : markers) {
      final int index = cleanUrl.indexOf(marker);
      if (index > 0)
        cleanUrl = cleanUrl.substring(0, index);

    }
    // Example: the text "see <address> now" becomes "see <a href="<address>"><address></a> now".
    message = message.substring(0, markerIndex) + "<a href=\"" + cleanUrl + "\">" + cleanUrl
    + "</a>" + message.substring(markerIndex + cleanUrl.length());
    showInfoDialog(message, cleanUrl, owner);
    return true;
  }

  /**
   * Authorizes Google for settings and returns a sync handler built on that account. Exceptions
   * from authorization or construction go to the caller.
   */
  static AbstractSyncHandler runSync(Window owner,
      Settings settings, SettingsSnapshot account) throws Exception {

    Synchronizer syncer = new Synchronizer(null, Synchronizer.SyncInitiator.Settings, owner);
    final boolean[] forceInteractiveAll = { false, true };

    // The loop body returns on its first pass, so authorization runs with forceInteractive false
    // and its handler is returned at once.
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
   * A value is accepted when it has a character other than whitespace. Example: "  " fails, shows
   * message and focuses component.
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
   * Reads the Notes folder names using the typed password and the mail path fields. Any failure is
   * shown and null is returned, which showFolders treats as nothing to show.
   */
  private ArrayList<String> loadNotesFolders() {
    ArrayList<String> folders = null;

    // Closes any open shared session first, so the folders are read in a session opened with the
    // current password.
    LotusHelper.closeSession(false);
    String password = new String(passwordField.getPassword());

    Database database = null;
    Session session = null;

    try {
      session = LotusHelper.createSession(password, settings);
      // For a local database the server is passed as an empty string.
      database = LotusHelper.openDatabase(session, localMailRadio.isSelected() ? "" :
          mailServerField.getText(), databasePathField.getText());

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
        if (database != null)
          database.recycle();

        LotusHelper.closeSession(false);
      } catch (final NotesException e) {
      }
    }

    return folders;
  }

    /**
     * Static, so a running check is shared by every instance of this dialog.
     */
    private static SettingsTask activeValidation;

    /**
     * Starts a Google credential check, or cancels the running one when it is called again. Each
     * ending path sets activeValidation back to null, so the next call starts a fresh check.
     * finalVerify adds a success message.
     */
    private void verifyCredentials(final boolean finalVerify) {
        // A second call while a validation is running cancels it.
        if (activeValidation != null) {
            activeValidation.cancel();
            activeValidation = null;
            return;
        }

        activeValidation = new SettingsTask(refreshButton) {
            @Override
            public final Settings prepareSettings() throws IOException, ParseException {
                // The check works on the result of settings.copy(), so failed validation leaves
                // the dialog's settings as they were.
                Settings settings = SyncSettingsPanel.this.settings.copy();
                // A run that stops here is over, so the next click starts a new one.
                if (!pushFieldsToSettings(settings, true, false)) {
                    activeValidation = null;
                    return null;
                }
                boolean googleSyncEnabled = settings.isGoogleSyncEnabled();
                boolean ibmSyncEnabled = settings.isNotesSyncEnabled();
                if (!googleSyncEnabled && !ibmSyncEnabled) {
                    JOptionPane.showMessageDialog(SyncSettingsPanel.this, "Please select at least one synchronization service.", "Warning", JOptionPane.WARNING_MESSAGE);
                    activeValidation = null;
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
            protected final AbstractSyncHandler runInBackground(Settings settings) throws Exception {
                // Authorizes the account and builds a sync handler from the copied settings.
                return runSync(SyncSettingsPanel.this, settings, SyncSettingsPanel.this.account);
            }

            @Override
            protected final void onSuccess(AbstractSyncHandler handler) {
                try {
                    // The folder list goes into the dialog's own settings without saving, and the
                    // combo is rebuilt with the selection kept.
                    syncFolders(handler, SyncSettingsPanel.this.settings, folderBox, false);
                    activeValidation = null;
                    if (finalVerify) {
                        JOptionPane.showConfirmDialog(SyncSettingsPanel.this, "Entered Google credentials are valid.", "Verifying", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
                    }
                } catch (Exception e) {
                    activeValidation = null;
                    // An error message that holds a web address is shown with that address as a
                    // link; any other message goes in a plain error box.
                    if (!showLinkifiedMessage(e.getMessage(), SyncSettingsPanel.this)) {
                        JOptionPane.showMessageDialog(SyncSettingsPanel.this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        };
        activeValidation.start();
    }

    /**
     * Rebuilds box from uniqueNames ("name|id" entries) and keeps the selection. Example: "Old"
     * selected, previous list holding "Old|42", new list holding "New|42" gives the selection
     * "New". Without a previous list, or without a match, the selected name is kept as is.
     */
    public static void populateComboBox(String[] uniqueNames, String[] idEmailPairs, JComboBox box) {
        String currentFolder = (String) box.getSelectedItem();
        if (idEmailPairs != null) {
            for (String folderNamePlusHash : idEmailPairs) {
                if (folderNamePlusHash.startsWith(currentFolder + "|")) {
                    // The id is the text after the last "|", so names containing "|" still give
                    // the right id.
                    String folderName = folderNamePlusHash.substring(folderNamePlusHash.lastIndexOf("|") + 1);
                    for (String uniqueName : uniqueNames) {
                        if (uniqueName.endsWith("|" + folderName)) {
                            currentFolder = uniqueName.substring(0, uniqueName.lastIndexOf("|"));
                            break;
                        }
                    }
                    break;
                }
            }
        }
        box.removeAllItems();
        for (String name : uniqueNames) {
            box.addItem(FolderNames.displayName(name));
        }
        // On a non-editable combo, a name not found among the new items leaves nothing selected.
        if (currentFolder != null) {
            box.setSelectedItem(currentFolder);
        }
    }

    private void updateUnreadDaysVisibility() {
        boolean isVisible = unreadToGoogleCheck.isSelected();
        forDaysLabel.setVisible(isVisible);
        intervalSpinner2.setVisible(isVisible);
        intervalLabel.setVisible(isVisible);
    }

    /**
     * Activates the product key typed in licenseField and returns true on success. Each licence
     * error gets its own warning. The key is written into settings before validation, so it stays
     * there even when validation fails.
     */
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
            settings.setProductKey(key);
            final Date lic = settings.validateLicense(true);
            // The message names an end date only when the licence date is before perpetualDate.
            JOptionPane.showMessageDialog(parent, "Congratulations! You have successfully activated AweSync.Mail license" + ((lic.getTime() < settings.perpetualDate.getTime()) ? " until " + ExceptionFormatter.formatDate(lic) : "") + "!", "Congratulation", JOptionPane.INFORMATION_MESSAGE);
            return true;
        } catch (LicenseManager.WrongKeyException e) {
            JOptionPane.showMessageDialog(parent, "Wrong product key!", "Warning", JOptionPane.WARNING_MESSAGE);
        } catch (LicenseManager.RevokedKeyException e) {
            JOptionPane.showMessageDialog(parent, "This product key is revoked!", "Warning", JOptionPane.WARNING_MESSAGE);
        } catch (LicenseManager.ForeignKeyException e) {
            JOptionPane.showMessageDialog(parent, "This product key belongs to another user!", "Warning", JOptionPane.WARNING_MESSAGE);
        } catch (LicenseManager.ExpiredKeyException e) {
            // The expiry date is shown only when the exception carries a non-empty message.
            JOptionPane.showMessageDialog(parent, "This product key expired" + ((e.getMessage() != null && e.getMessage().length() > 0) ? " on " + e.getMessage() : "") + "!", "Warning", JOptionPane.WARNING_MESSAGE);
        } catch (Exception e) {
            logger.error(ExceptionFormatter.format(e), e);
            JOptionPane.showMessageDialog(parent, ExceptionFormatter.format(e), "Error", JOptionPane.ERROR_MESSAGE);
        }

        return false;
    }

    /**
     * Opens SettingsDialog for the given settings, or for newly loaded ones when null. The dialog
     * is registered as the parent's child dialog while shown, and the finally clears that even
     * when showing fails.
     */
    public static void showSettingsDialog(SyncSettingsPanel parent, Settings settings) {
        settings = ensureSettings(settings, parent);
        if (settings == null) return;
        try {
            SettingsDialog dialog = new SettingsDialog(parent, settings, false);
            parent.setChildDialog(dialog);
            dialog.setLocationRelativeTo(parent);
            dialog.pack();
            dialog.setVisible(true);
        } finally {
            parent.setChildDialog(null);
        }
    }

    private static ArrayList<Image> appIcons = null;

    /**
     * <p>Loads and returns synchronizer icons</p>
     *
     * @return Image instances with synchronizer icons
     */
    public static ArrayList<Image> loadIcons() {
        // The list is cached only after all seven icons load. A failure logs the error and returns
        // null, and the next call tries again.
        if (appIcons == null) {
            try {
                ArrayList<Image> images = new ArrayList<Image>();

                // getResource returns null for a missing icon, and ImageIO.read then throws
                // IllegalArgumentException, which the catch below handles.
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

    private void updateMailNodes() {
        // Detached nodes stay in mailNodes so they can be added back. Adding a node that
        // already has a parent moves it to the end.
        if (mailSyncCheck.isSelected()) {
            for (DefaultMutableTreeNode node : mailNodes) {
                mailNode.add(node);
            }
        } else {
            for (DefaultMutableTreeNode node : mailNodes) {
                node.removeFromParent();
            }
        }
        reloadTree();
    }

    /**
     * Shows message in an InfoDialog with title. parent must be a ParentDialog, since it is cast
     * to register and clear the child dialog; the finally clears it even when showing fails.
     */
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

    private void updateClientFields() {
        // Client id and secret can be edited only while defaultClientCheck is unchecked.
        boolean enabled = !defaultClientCheck.isSelected();
        clientIdLabel.setEnabled(enabled);
        clientIdField.setEnabled(enabled);
        clientSecretLabel.setEnabled(enabled);
        clientSecretField.setEnabled(enabled);
    }

    /**
     * Loads an icon from the root of the classpath, for example "res/Update.png" as
     * "/res/Update.png". A missing file is logged and gives null, so that tree entry shows no
     * icon.
     */
    static ImageIcon createImageIcon(SyncSettingsPanel panel, String path) {
        URL resource = panel.getClass().getResource("/" + path);
        if (resource != null) {
            return new ImageIcon(resource);
        }
        logger.error("Couldn't find file: " + path);
        return null;
    }

    /**
     * OK handler. Validates with the account check, applies the autorun choice, saves, and closes
     * only if all of that succeeds. A failed check or an exception keeps the dialog open.
     */
    static void saveAndClose(SyncSettingsPanel panel) {
        try {
            // A false result means a warning was already shown. The dialog's settings may still
            // have been changed in memory by the fields copied before the failed check.
            if (!panel.pushFieldsToSettings(panel.settings, true, true)) {
                return;
            }
            AutoStartHelper.apply(panel.settings.isAutorun());
            panel.settings.save();
        } catch (Exception e) {
            logger.error("Error: " + ExceptionFormatter.format(e), e);
            JOptionPane.showMessageDialog(panel, "Error: " + ExceptionFormatter.format(e), "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        panel.dispose();
    }

    /**
     * Closes without writing the form; changes already made to the dialog's settings in memory are
     * not saved by this path.
     */
    static void closeDialog(SyncSettingsPanel panel) {
        panel.dispose();
    }

    static void ignoreAction(SyncSettingsPanel panel) {
    }

    /**
     * Folders are read with a fresh Settings object so the panel's settings stay unchanged. The
     * categories ticked in the panel, pushed into that object, stay ticked.
     */
    static void loadCategories(SyncSettingsPanel panel) {
        try {
            // The wait cursor is reset in the finally block, including after a failed check.
            panel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            Settings current = new Settings();
            if (!panel.pushFieldsToSettings(current, true, true)) {
                return;
            }
            panel.populateCategoryBoxes(current.getAvailableFolders(), current.getSelectedCategories());
        } catch (Throwable e) {
            logger.error(ExceptionFormatter.format(e), e);
            JOptionPane.showMessageDialog(panel, ExceptionFormatter.format(e), "Error", JOptionPane.ERROR_MESSAGE);
        } finally {
            panel.setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Checks for updates through a copy of settings that carries the proxy values in the form.
     * Only when UpdateChecker reports true does "Last checked on" change to today's date.
     */
    static void checkForUpdates(SyncSettingsPanel panel, ActionEvent event, Settings settings) {
        try {
            Settings updated = settings.copy();
            panel.saveProxySettings(updated);
            DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);
            if (UpdateChecker.check(panel, true, updated, settings)) {
                panel.lastCheckedLabel.setText(dateFormat.format(new Date()));
            }
        } catch (Exception e) {
            logger.error("Error: " + ExceptionFormatter.format(e), e);
            JOptionPane.showMessageDialog(panel, "Error: " + ExceptionFormatter.format(e), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Verify button on the Google page: the same check as Refresh, followed by a success message.
     */
    static void verifyCredentialsWithMessage(SyncSettingsPanel panel) {
        panel.verifyCredentials(true);
    }

    /**
     * Checks a Notes password by opening a session. It fills mail details from Notes only when the
     * database path field is empty, so values the user typed are kept.
     */
    static void verifyNotesPassword(SyncSettingsPanel panel, String password, Component passwordField) {
        Session session = null;
        String commonUserName;
        try {
            // The cancel flag is cleared before opening and again after login, so an earlier
            // cancel does not stop this session.
            LotusHelper.setCancelled(false);
            session = LotusHelper.createSession(password, panel.settings);
            commonUserName = session.getCommonUserName();
            if (panel.databasePathField.getText().trim().length() <= 0) {
                LotusHelper.MailInfo mailInfo = LotusHelper.getMailInfo(session);
                panel.notesIdFileRadio.setSelected(mailInfo.isRemote());
                panel.localMailRadio.setSelected(!panel.notesIdFileRadio.isSelected());
                panel.mailServerField.setText(mailInfo.getMailServer());
                panel.databasePathField.setText(mailInfo.getMailFile());
            }
            // Records the password that just worked, which pushFieldsToSettings later requires the
            // field to match.
            panel.notesPassword = password;
            panel.intervalMinutes = LotusHelper.getInterval();
            panel.onNotesLogin();
            LotusHelper.setCancelled(false);
            panel.refreshNotesState();
        } catch (Throwable e) {
            // Clearing the verified password makes pushFieldsToSettings reject any non-empty
            // password until a check succeeds.
            panel.notesPassword = "";
            String message = ExceptionFormatter.format(e);
            if (message.contains("CS_WRITE_DISABLE_IMPLICIT_SCHEDULING")) {
                message = "IBM Notes ID password you entered is incorrect.";
            }
            JOptionPane.showMessageDialog(panel, "Error: " + message, "Error", JOptionPane.ERROR_MESSAGE);
            passwordField.requestFocus();
            return;
        } finally {
            // The session is recycled whether the check succeeds or not.
            if (session != null) {
                try {
                    session.recycle();
                } catch (NotesException e) {
                }
            }
        }
        // Refreshes the activation page, now that a verified password is in the settings.
        panel.loadFields(panel.settings);
        panel.infoLabel.setText(commonUserName);
        panel.settings.setInfoText(commonUserName);
        JOptionPane.showMessageDialog(panel, "Entered IBM Notes password is correct, IBM Notes user name is " + commonUserName + ".", "Verifying", JOptionPane.INFORMATION_MESSAGE);
    }

    static void showFolders(SyncSettingsPanel panel, ActionEvent event) {
        // Renames the calling thread, which for a button click is the event dispatch thread.
        Thread.currentThread().setName("showFolders");
        ArrayList<String> folders;
        try {
            panel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            folders = panel.loadNotesFolders();
            // null means loadNotesFolders already showed an error, so no picker opens; the finally
            // still resets the cursor.
            if (folders == null) {
                return;
            }
        } finally {
            panel.setCursor(Cursor.getDefaultCursor());
        }
        try {
            FolderListDialog dialog = new FolderListDialog(folders, panel.settings);
            // The picker is at most 80% of the screen height. Example: on a 1080-pixel-high screen
            // a taller dialog is cut to 864 pixels.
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

    /**
     * Refresh button: the Google credential check without a success message.
     */
    static void verifyCredentialsSilently(SyncSettingsPanel panel) {
        panel.verifyCredentials(false);
    }

    /**
     * Asks for a new Google folder, creates it through a sync handler built from validated copied
     * settings, and then selects it. settings is the dialog's own object, into which the new
     * folder id is stored.
     */
    static void createFolder(SyncSettingsPanel panel, Settings settings) {
        try {
            NewFolderDialog dialog = new NewFolderDialog(panel, settings, Settings.getLabelOptions());
            dialog.setLocationRelativeTo(panel);
            dialog.pack();
            // The dialog is made at least 350 pixels wide.
            if (dialog.getWidth() < 350) {
                dialog.setSize(350, dialog.getHeight());
            }
            dialog.setVisible(true);
            // A cancelled dialog changes nothing.
            if (!dialog.confirmed) {
                return;
            }
            Settings current = panel.settings.copy();
            if (!panel.pushFieldsToSettings(current, true, false)) {
                return;
            }
            AbstractSyncHandler client = runSync(panel, current, panel.account);
            if (client == null) {
                return;
            }
            // The created folder comes back as "name|id"
            String folder = client.getFolderId(settings, dialog.getParentName(), dialog.getFolderName());
            String displayName = FolderNames.displayName(folder);
            // Example: "Parent/New|77" splits into "Parent/New" and "77", and "77" becomes the
            // Google folder id.
            String[] parts = folder.split("\\|");
            settings.setGoogleFolderId(parts[parts.length - 1]);
            populateComboBox(settings.getGoogleFolders(), null, panel.folderBox);
            panel.folderBox.setSelectedItem(displayName);
        } catch (Exception e) {
            logger.error(ExceptionFormatter.format(e), e);
            JOptionPane.showMessageDialog(panel, ExceptionFormatter.format(e), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    static void ignoreChange(SyncSettingsPanel panel) {
    }

    // The Google groups list applies only while groups are synchronized (Groups or Both).
    private void updateGroupPanels() {
        // With Categories selected, the Google group boxes are disabled.
        setPanelEnabled(contactGroupsPanel, !categoriesRadio.isSelected(), null);
    }

    // The deletions box has no dependent fields on the form.
    private void updateReadDeletionsFields() {
    }

    // Keeps the verified password in the settings, so activation can use it before OK.
    private void onNotesLogin() throws GeneralSecurityException {
        settings.setNotesPassword(notesPassword);
    }

    /**
     * Re-applies the mail path fields' enabled states after verifyNotesPassword may have switched
     * the location radios.
     */
    private void refreshNotesState() {
        updateMailFields();
    }

    /**
     * Writes the settings to a file; a null file is asked for, null settings are read anew.
     */
    static void exportSettings(File file, Settings settings, Component parent) {
        // Null settings are replaced by newly loaded ones, so an export from the "?" button writes
        // the stored values, not unsaved form edits.
        settings = ensureSettings(settings, parent);
        if (settings == null) return;
        if (file == null) {
            JFileChooser chooser = new JFileChooser();
            chooser.setSelectedFile(new File("settings.properties"));
            // Closing or cancelling the file chooser ends the export without writing anything.
            if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) return;
            file = chooser.getSelectedFile();
        }
        try {
            settings.save(file);
            JOptionPane.showMessageDialog(parent, "Settings are exported to " + file.getAbsolutePath() + ".", "Export", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            logger.error(ExceptionFormatter.format(e), e);
            JOptionPane.showMessageDialog(parent, ExceptionFormatter.format(e), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    // Creates and lays out all components of the settings form.
    private void buildComponents() {

        final JPanel panel = new JPanel();
        mainPanel = panel;
        // Two rows: row 0 holds the tree on the left and the pages on the right, and row 1 holds
        // the buttons.
        panel.setLayout(new GridLayoutManager(2, 2, new Insets(10, 10, 10, 10), 5, 0, false, false));
        panel.setOpaque(true);

        final JPanel container = new JPanel();
        container.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        // GridConstraints arguments are row, column, row span, column span, anchor, fill,
        // horizontal and vertical size policy, then minimum, preferred and maximum size.
        panel.add(container, new GridConstraints(0, 0, 1, 1, 0, 3, 0, 3, null, null, null));

        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.setOpaque(false);
        container.add(panel1, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));

        final JScrollPane pane = new JScrollPane();
        panel1.add(pane, new GridConstraints(0, 0, 1, 1, 0, 3, 7, 7, null, null, null));

        final JTree tree = new JTree();
        folderTree = tree;
        tree.setFocusable(true);
        tree.putClientProperty("JTree.lineStyle", "");
        pane.setViewportView(tree);

        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel.add(panel2, new GridConstraints(0, 1, 1, 1, 0, 3, 3, 3, null, null, null));
        panel2.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), null, 0, 0, null, null));

        // The tab index, set by the order of addTab calls, is what SectionNode.tabIndex selects.
        // The tab names play no part in that.
        final JTabbedPane pane1 = new JTabbedPane();
        tabbedPane = pane1;
        pane1.setName("tab1");
        panel2.add(pane1, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        pane1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), null, 0, 0, null, null));

        final JPanel panel3 = new JPanel();
        panel3.setLayout(new GridLayoutManager(3, 1, new Insets(5, 5, 5, 5), -1, -1, false, false));
        panel3.setEnabled(true);
        panel3.setName("tab0");
        // Tab 0: General.
        pane1.addTab("0", null, panel3, null);

        // Page header: a BorderLayout panel with a "Placeholder" label in the east and an icon
        // label in the west. SectionNode finds a header by that east text, so it must stay
        // "Placeholder".
        final JPanel panel4 = new JPanel();
        panel4.setLayout(new BorderLayout(-1, 10));
        panel3.add(panel4, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 0, null, null, null));
        panel4.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0), "", 0, 0, null, new Color(-16777216)));

        final JLabel label = new JLabel();
        final Font font = label.getFont();
        // Style 1 is Font.BOLD, so the header title is bold at 14 points.
        if (font != null) label.setFont(new Font(font.getName(), 1, 14));
        label.setHorizontalAlignment(11);
        label.setHorizontalTextPosition(11);
        label.setText("Placeholder");
        panel4.add(label, "East");

        final JSeparator separator = new JSeparator();
        separator.setOrientation(0);
        panel4.add(separator, "South");

        panel4.add(new Spacer(), "Center");

        final JLabel label1 = new JLabel();
        // This resource must be on the classpath, because new ImageIcon with a null URL throws.
        // SectionNode later replaces the icon.
        label1.setIcon(new ImageIcon(getClass().getResource("/res/Contacts.png")));
        label1.setText("General");
        panel4.add(label1, "West");

        final JPanel container1 = new JPanel();
        container1.setLayout(new GridLayoutManager(3, 4, new Insets(5, 0, 0, 0), -1, 5, false, false));
        panel3.add(container1, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null));

        final JCheckBox box = new JCheckBox();
        autoSyncCheck = box;
        box.setText("Auto sync every");
        box.setMnemonic('A');
        box.setDisplayedMnemonicIndex(0);
        container1.add(box, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        container1.add(new Spacer(), new GridConstraints(0, 3, 1, 1, 0, 1, 6, 1, null, null, null));

        final JLabel label2 = new JLabel();
        label2.setText("minute(s)");
        container1.add(label2, new GridConstraints(0, 2, 1, 1, 8, 0, 0, 0, null, null, null));

        final JSpinner spinner = new JSpinner();
        intervalSpinner = spinner;
        container1.add(spinner, new GridConstraints(0, 1, 1, 1, 8, 1, 1, 0, new Dimension(40, -1), new Dimension(50, -1), new Dimension(50, -1)));

        final JCheckBox box1 = new JCheckBox();
        autorunCheck = box1;
        // The checked default is overwritten with the stored value in the constructor.
        box1.setSelected(true);
        box1.setText("Autorun on computer startup");
        box1.setMnemonic('N');
        box1.setDisplayedMnemonicIndex(6);
        container1.add(box1, new GridConstraints(1, 0, 1, 4, 8, 0, 3, 0, null, null, null));

        final JCheckBox box2 = new JCheckBox();
        minimizeCheck = box2;
        box2.setText("Miminize when started");
        container1.add(box2, new GridConstraints(2, 0, 1, 4, 8, 0, 3, 0, null, null, null));

        panel3.add(new Spacer(), new GridConstraints(2, 0, 1, 1, 0, 2, 1, 6, null, null, null));

        final JPanel container2 = new JPanel();
        container2.setLayout(new GridLayoutManager(4, 1, new Insets(5, 5, 5, 5), -1, -1, false, false));
        // Tab 1: Network. proxyPanel rows are SSL (0), system proxy (1), host and port (2),
        // authentication (3), user (4) and password (5).
        pane1.addTab("1", null, container2, null);

        final JPanel panel5 = new JPanel();
        panel5.setLayout(new BorderLayout(-1, 10));
        container2.add(panel5, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        panel5.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0), "", 0, 0, null, new Color(-16777216)));

        final JLabel label3 = new JLabel();
        final Font font1 = label3.getFont();
        if (font1 != null) label3.setFont(new Font(font1.getName(), 1, 14));
        label3.setHorizontalAlignment(11);
        label3.setHorizontalTextPosition(11);
        label3.setText("Placeholder");
        panel5.add(label3, "East");

        final JSeparator separator1 = new JSeparator();
        separator1.setOrientation(0);
        panel5.add(separator1, "South");

        panel5.add(new Spacer(), "Center");

        final JLabel label4 = new JLabel();
        label4.setIcon(new ImageIcon(getClass().getResource("/res/Contacts.png")));
        label4.setText("Network");
        panel5.add(label4, "West");

        final JPanel panel6 = new JPanel();
        proxyPanel = panel6;
        panel6.setLayout(new GridLayoutManager(6, 4, new Insets(5, 0, 0, 0), -1, 5, false, false));
        container2.add(panel6, new GridConstraints(2, 0, 1, 1, 0, 3, 3, 3, null, null, null));

        final JCheckBox box3 = new JCheckBox();
        noProxyCheck = box3;
        box3.setSelected(true);
        box3.setText("Use Operating System proxy settings");
        box3.setMnemonic('O');
        box3.setDisplayedMnemonicIndex(4);
        panel6.add(box3, new GridConstraints(1, 0, 1, 4, 8, 0, 3, 0, null, null, null));

        final JLabel label5 = new JLabel();
        label5.setText("Proxy server:");
        label5.setDisplayedMnemonic('X');
        label5.setDisplayedMnemonicIndex(3);
        label5.setVisible(true);
        panel6.add(label5, new GridConstraints(2, 0, 1, 1, 8, 0, 0, 0, null, null, null));

        final JTextField field = new JTextField();
        proxyHostField = field;
        panel6.add(field, new GridConstraints(2, 1, 1, 1, 8, 1, 6, 0, null, new Dimension(112, 20), null));

        final JTextField field1 = new JTextField();
        proxyPortField = field1;
        // This port default is replaced by the stored port in the constructor.
        field1.setText("8080");
        panel6.add(field1, new GridConstraints(2, 3, 1, 1, 8, 1, 0, 0, null, new Dimension(50, -1), new Dimension(50, -1)));

        final JLabel label6 = new JLabel();
        label6.setHorizontalTextPosition(0);
        label6.setText(":");
        panel6.add(label6, new GridConstraints(2, 2, 1, 1, 0, 0, 1, 0, null, new Dimension(2, -1), null));

        final JLabel label7 = new JLabel();
        label7.setText("Proxy authentication:");
        label7.setVisible(true);
        panel6.add(label7, new GridConstraints(3, 0, 1, 1, 8, 0, 0, 0, null, null, null));

        final JCheckBox box4 = new JCheckBox();
        proxyAuthCheck = box4;
        box4.setText("Use proxy authentication");
        box4.setMnemonic('A');
        box4.setDisplayedMnemonicIndex(10);
        box4.setVisible(true);
        panel6.add(box4, new GridConstraints(3, 1, 1, 1, 8, 0, 3, 0, null, new Dimension(112, 22), null));

        final JLabel label8 = new JLabel();
        label8.setText("Proxy user:");
        label8.setDisplayedMnemonic('U');
        label8.setDisplayedMnemonicIndex(6);
        label8.setVisible(true);
        panel6.add(label8, new GridConstraints(4, 0, 1, 1, 8, 0, 0, 0, null, null, null));

        final JTextField field2 = new JTextField();
        proxyUserField = field2;
        field2.setVisible(true);
        panel6.add(field2, new GridConstraints(4, 1, 1, 1, 8, 1, 6, 0, null, new Dimension(112, 20), null));

        final JLabel label9 = new JLabel();
        label9.setText("Proxy password:");
        label9.setDisplayedMnemonic('P');
        label9.setDisplayedMnemonicIndex(6);
        label9.setVisible(true);
        panel6.add(label9, new GridConstraints(5, 0, 1, 1, 8, 0, 0, 0, null, null, null));

        final JPasswordField field3 = new JPasswordField();
        proxyPasswordField = field3;
        field3.setVisible(true);
        panel6.add(field3, new GridConstraints(5, 1, 1, 1, 8, 1, 6, 0, null, new Dimension(112, 22), null));

        final JCheckBox box5 = new JCheckBox();
        httpsCheckBox = box5;
        box5.setText("Use secure connection (SSL) to NoteBridge web service");
        box5.setMnemonic('S');
        box5.setDisplayedMnemonicIndex(4);
        box5.setVisible(true);
        panel6.add(box5, new GridConstraints(0, 0, 1, 4, 8, 0, 3, 0, null, null, null));

        container2.add(new Spacer(), new GridConstraints(3, 0, 1, 1, 0, 2, 1, 6, null, null, null));

        final JPanel container3 = new JPanel();
        container3.setLayout(new GridLayoutManager(1, 1, new Insets(5, 0, 0, 0), -1, 5, false, false));
        // container3 sits in row 1 and proxyPanel in row 2, so "Use proxy" shows above the proxy
        // fields even though it is built after them. Grid row, not add order, decides placement.
        container2.add(container3, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null));

        final JCheckBox box6 = new JCheckBox();
        useProxyCheck = box6;
        box6.setText("Use proxy");
        box6.setMnemonic('X');
        box6.setDisplayedMnemonicIndex(7);
        container3.add(box6, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JPanel panel7 = new JPanel();
        panel7.setLayout(new GridLayoutManager(3, 1, new Insets(5, 5, 5, 5), -1, -1, false, false));
        panel7.setName("tab2");
        // Tab 2: the IBM Notes ID page, with the password, its Verify button and the user name
        // label.
        pane1.addTab("2", null, panel7, null);

        final JPanel panel8 = new JPanel();
        panel8.setLayout(new BorderLayout(-1, 10));
        panel7.add(panel8, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 0, null, null, null));
        panel8.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0), "", 0, 0, null, new Color(-16777216)));

        final JLabel label10 = new JLabel();
        final Font font2 = label10.getFont();
        if (font2 != null) label10.setFont(new Font(font2.getName(), 1, 14));
        label10.setHorizontalAlignment(11);
        label10.setHorizontalTextPosition(11);
        label10.setText("Placeholder");
        panel8.add(label10, "East");

        final JSeparator separator2 = new JSeparator();
        separator2.setOrientation(0);
        panel8.add(separator2, "South");

        panel8.add(new Spacer(), "Center");

        final JLabel label11 = new JLabel();
        label11.setIcon(new ImageIcon(getClass().getResource("/res/Contacts.png")));
        label11.setText("IBM Notes id");
        panel8.add(label11, "West");

        panel7.add(new Spacer(), new GridConstraints(2, 0, 1, 1, 0, 2, 1, 6, null, null, null));

        final JPanel container4 = new JPanel();
        container4.setLayout(new GridLayoutManager(3, 3, new Insets(5, 0, 0, 0), -1, 5, false, false));
        panel7.add(container4, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 7, null, null, null));

        final JLabel label12 = new JLabel();
        label12.setText("Username:");
        container4.add(label12, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));

        final JButton button = new JButton();
        testButton = button;
        button.setText("Verify");
        button.setMnemonic('V');
        button.setDisplayedMnemonicIndex(0);
        container4.add(button, new GridConstraints(1, 2, 1, 1, 4, 0, 3, 0, null, null, null));

        final JPasswordField field4 = new JPasswordField();
        passwordField = field4;
        container4.add(field4, new GridConstraints(1, 1, 1, 1, 8, 1, 7, 0, null, null, null));

        final JLabel label13 = new JLabel();
        label13.setText("Password:");
        label13.setDisplayedMnemonic('W');
        label13.setDisplayedMnemonicIndex(4);
        container4.add(label13, new GridConstraints(1, 0, 1, 1, 8, 0, 0, 0, null, null, null));

        container4.add(new Spacer(), new GridConstraints(2, 1, 1, 1, 0, 2, 1, 6, null, null, null));

        final JLabel label14 = new JLabel();
        infoLabel = label14;
        // Placeholder text, replaced by the Notes user name after a successful check or by the
        // stored info text.
        label14.setText("Please define and verify password first");
        container4.add(label14, new GridConstraints(0, 1, 1, 2, 8, 0, 0, 0, null, null, null));

        final JPanel panel9 = new JPanel();
        panel9.setLayout(new GridLayoutManager(4, 1, new Insets(5, 5, 5, 5), -1, -1, false, false));
        panel9.setName("tab3");
        // Tab 3: Google Account, with the OAuth client panel and the credentials panel.
        pane1.addTab("3", null, panel9, null);

        final JPanel panel10 = new JPanel();
        panel10.setLayout(new BorderLayout(-1, 10));
        panel9.add(panel10, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        panel10.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0), "", 0, 0, null, new Color(-16777216)));

        final JLabel label15 = new JLabel();
        final Font font3 = label15.getFont();
        if (font3 != null) label15.setFont(new Font(font3.getName(), 1, 14));
        label15.setHorizontalAlignment(11);
        label15.setHorizontalTextPosition(11);
        label15.setText("Placeholder");
        panel10.add(label15, "East");

        final JSeparator separator3 = new JSeparator();
        separator3.setOrientation(0);
        panel10.add(separator3, "South");

        panel10.add(new Spacer(), "Center");

        final JLabel label16 = new JLabel();
        label16.setIcon(new ImageIcon(getClass().getResource("/res/Contacts.png")));
        label16.setText("Google Account");
        panel10.add(label16, "West");

        panel9.add(new Spacer(), new GridConstraints(3, 0, 1, 1, 0, 2, 1, 6, null, null, null));

        final JPanel panel11 = new JPanel();
        panel11.setLayout(new GridLayoutManager(4, 2, new Insets(0, 0, 0, 0), -1, 10, false, false));
        panel11.setToolTipText("");
        panel9.add(panel11, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        panel11.setBorder(BorderFactory.createTitledBorder(null, "OAuth Settings", 0, 0, null, null));

        final JPanel container5 = new JPanel();
        container5.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel11.add(container5, new GridConstraints(0, 0, 1, 2, 0, 3, 3, 3, null, null, null));

        final JCheckBox box7 = new JCheckBox();
        defaultClientCheck = box7;
        box7.setText("Use default");
        box7.setMnemonic('U');
        box7.setDisplayedMnemonicIndex(0);
        container5.add(box7, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        container5.add(new Spacer(), new GridConstraints(0, 1, 1, 1, 0, 1, 6, 1, null, null, null));

        final JButton button1 = new JButton();
        exportButton = button1;
        // Labelled "?", but its click exports the settings.
        button1.setText("?");
        button1.setMnemonic('?');
        button1.setDisplayedMnemonicIndex(0);
        container5.add(button1, new GridConstraints(0, 2, 1, 1, 0, 1, 3, 0, null, null, null));

        final JLabel label17 = new JLabel();
        clientIdLabel = label17;
        label17.setText("Client ID:");
        label17.setDisplayedMnemonic('C');
        label17.setDisplayedMnemonicIndex(0);
        panel11.add(label17, new GridConstraints(1, 0, 1, 1, 8, 0, 0, 0, null, null, null));

        final JTextField field5 = new JTextField();
        clientIdField = field5;
        panel11.add(field5, new GridConstraints(1, 1, 1, 1, 8, 1, 6, 0, null, new Dimension(150, -1), null));

        final JLabel label18 = new JLabel();
        clientSecretLabel = label18;
        label18.setText("Client secret:");
        label18.setDisplayedMnemonic('S');
        label18.setDisplayedMnemonicIndex(7);
        panel11.add(label18, new GridConstraints(2, 0, 1, 1, 8, 0, 0, 0, null, null, null));

        final JTextField field6 = new JTextField();
        clientSecretField = field6;
        panel11.add(field6, new GridConstraints(2, 1, 1, 1, 8, 1, 6, 0, null, new Dimension(150, -1), null));

        final JPanel panel12 = new JPanel();
        panel12.setLayout(new GridLayoutManager(5, 2, new Insets(5, 0, 0, 0), -1, 5, false, false));
        panel9.add(panel12, new GridConstraints(2, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        panel12.setBorder(BorderFactory.createTitledBorder(null, "Credentials", 0, 0, null, null));

        final JLabel label19 = new JLabel();
        label19.setText("Google email:");
        label19.setDisplayedMnemonic('G');
        label19.setDisplayedMnemonicIndex(0);
        panel12.add(label19, new GridConstraints(1, 0, 1, 1, 8, 0, 0, 0, null, null, null));

        final JLabel label20 = new JLabel();
        label20.setText("Password:");
        label20.setDisplayedMnemonic('P');
        label20.setDisplayedMnemonicIndex(0);
        // The Google password label and field in this row are hidden and are not kept in any
        // field.
        label20.setVisible(false);
        panel12.add(label20, new GridConstraints(2, 0, 1, 1, 8, 0, 0, 0, null, null, null));

        final JTextField field7 = new JTextField();
        googleEmailField = field7;
        panel12.add(field7, new GridConstraints(1, 1, 1, 1, 8, 1, 6, 0, null, null, null));

        final JPanel container6 = new JPanel();
        container6.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel12.add(container6, new GridConstraints(3, 1, 1, 1, 0, 3, 3, 3, null, null, null));

        container6.add(new Spacer(), new GridConstraints(0, 0, 1, 1, 0, 1, 6, 1, null, null, null));

        final JButton button2 = new JButton();
        verifyGoogleButton = button2;
        button2.setText("Verify");
        button2.setMnemonic('I');
        button2.setDisplayedMnemonicIndex(3);
        container6.add(button2, new GridConstraints(0, 1, 1, 1, 0, 0, 3, 0, null, null, null));

        final JPasswordField field8 = new JPasswordField();
        field8.setVisible(false);
        panel12.add(field8, new GridConstraints(2, 1, 1, 1, 8, 1, 6, 0, null, null, null));

        panel12.add(new Spacer(), new GridConstraints(0, 1, 1, 1, 0, 2, 1, 6, new Dimension(-1, 10), null, null));

        final JPanel panel13 = new JPanel();
        panel13.setLayout(new GridLayoutManager(3, 1, new Insets(5, 5, 5, 5), -1, -1, false, false));
        panel13.setName("tab4");
        // Tab 4: Updates.
        pane1.addTab("4", null, panel13, null);

        final JPanel panel14 = new JPanel();
        panel14.setLayout(new BorderLayout(-1, 10));
        panel13.add(panel14, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        panel14.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0), "", 0, 0, null, new Color(-16777216)));

        final JLabel label21 = new JLabel();
        final Font font4 = label21.getFont();
        if (font4 != null) label21.setFont(new Font(font4.getName(), 1, 14));
        label21.setHorizontalAlignment(11);
        label21.setHorizontalTextPosition(11);
        label21.setText("Placeholder");
        panel14.add(label21, "East");

        final JSeparator separator4 = new JSeparator();
        separator4.setOrientation(0);
        panel14.add(separator4, "South");

        panel14.add(new Spacer(), "Center");

        final JLabel label22 = new JLabel();
        label22.setIcon(new ImageIcon(getClass().getResource("/res/Contacts.png")));
        label22.setText("Updates");
        panel14.add(label22, "West");

        final JPanel container7 = new JPanel();
        container7.setLayout(new GridLayoutManager(6, 2, new Insets(5, 0, 0, 0), -1, 5, false, false));
        panel13.add(container7, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null));

        final JLabel label23 = new JLabel();
        label23.setHorizontalAlignment(11);
        label23.setText("Last checked on:");
        container7.add(label23, new GridConstraints(3, 0, 1, 1, 4, 0, 3, 3, null, null, null));

        final JCheckBox box8 = new JCheckBox();
        checkUpdateOnStartCheck = box8;
        box8.setText("Check for Update when started");
        box8.setMnemonic('C');
        box8.setDisplayedMnemonicIndex(0);
        container7.add(box8, new GridConstraints(0, 0, 1, 2, 8, 0, 3, 0, null, null, null));

        final JCheckBox box9 = new JCheckBox();
        checkUpdateDailyCheck = box9;
        box9.setText("Check for Update Daily");
        box9.setMnemonic('H');
        box9.setDisplayedMnemonicIndex(1);
        container7.add(box9, new GridConstraints(1, 0, 1, 2, 8, 0, 3, 0, null, null, null));

        final JButton button3 = new JButton();
        checkUpdateButton = button3;
        button3.setHideActionText(false);
        button3.setHorizontalTextPosition(0);
        button3.setText("Check for Update Now");
        button3.setMnemonic('E');
        button3.setDisplayedMnemonicIndex(2);
        container7.add(button3, new GridConstraints(5, 0, 1, 2, 0, 0, 3, 0, null, null, null));

        final JLabel label24 = new JLabel();
        lastCheckedLabel = label24;
        // Replaced in the constructor by the last check date, or by "never".
        label24.setText("not yet");
        container7.add(label24, new GridConstraints(3, 1, 1, 1, 8, 0, 4, 0, null, null, null));

        panel13.add(new Spacer(), new GridConstraints(2, 0, 1, 1, 0, 2, 1, 6, null, null, null));

        final JPanel panel15 = new JPanel();
        panel15.setLayout(new GridLayoutManager(4, 1, new Insets(5, 5, 5, 5), -1, -1, false, false));
        panel15.setName("tab5");
        // Tab 5: Activation, with the licence text, serial, product key, Activate and Buy Now
        // buttons, and the expiry notice panel.
        pane1.addTab("5", null, panel15, null);

        final JPanel panel16 = new JPanel();
        panel16.setLayout(new BorderLayout(-1, 10));
        panel15.add(panel16, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        panel16.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0), "", 0, 0, null, new Color(-16777216)));

        final JLabel label25 = new JLabel();
        final Font font5 = label25.getFont();
        if (font5 != null) label25.setFont(new Font(font5.getName(), 1, 14));
        label25.setHorizontalAlignment(11);
        label25.setHorizontalTextPosition(11);
        label25.setText("Placeholder");
        panel16.add(label25, "East");

        final JSeparator separator5 = new JSeparator();
        separator5.setOrientation(0);
        panel16.add(separator5, "South");

        panel16.add(new Spacer(), "Center");

        final JLabel label26 = new JLabel();
        label26.setIcon(new ImageIcon(getClass().getResource("/res/Contacts.png")));
        label26.setText("Activation");
        panel16.add(label26, "West");

        final JPanel container8 = new JPanel();
        container8.setLayout(new GridLayoutManager(6, 2, new Insets(5, 0, 0, 0), -1, 5, false, false));
        panel15.add(container8, new GridConstraints(1, 0, 2, 1, 0, 3, 3, 3, null, null, null));

        final JLabel label27 = new JLabel();
        label27.setText("Activation code:");
        container8.add(label27, new GridConstraints(1, 0, 1, 1, 8, 0, 0, 0, null, null, null));

        final JLabel label28 = new JLabel();
        label28.setText("Product key:");
        label28.setDisplayedMnemonic('D');
        label28.setDisplayedMnemonicIndex(3);
        container8.add(label28, new GridConstraints(2, 0, 1, 1, 8, 0, 0, 0, null, null, null));

        final JPanel container9 = new JPanel();
        container9.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        container8.add(container9, new GridConstraints(3, 0, 1, 2, 0, 3, 3, 3, null, null, null));

        final JButton button4 = new JButton();
        activateButton = button4;
        button4.setText("Activate");
        button4.setMnemonic('T');
        button4.setDisplayedMnemonicIndex(2);
        container9.add(button4, new GridConstraints(0, 0, 1, 1, 0, 0, 3, 0, null, null, null));

        container9.add(new Spacer(), new GridConstraints(0, 2, 1, 1, 0, 1, 6, 1, null, null, null));

        final JButton button5 = new JButton();
        buyButton = button5;
        button5.setEnabled(true);
        button5.setText("Buy Now");
        button5.setMnemonic('N');
        button5.setDisplayedMnemonicIndex(4);
        container9.add(button5, new GridConstraints(0, 1, 1, 1, 0, 1, 3, 0, null, null, null));

        final JLabel label29 = new JLabel();
        activationDescriptionLabel = label29;
        label29.setEnabled(true);
        label29.setText("Activation Description");
        container8.add(label29, new GridConstraints(0, 0, 1, 2, 8, 0, 3, 3, null, null, null));

        final JPanel panel17 = new JPanel();
        buttonPanel = panel17;
        panel17.setLayout(new GridLayoutManager(1, 5, new Insets(0, 0, 0, 0), -1, -1, false, false));
        container8.add(panel17, new GridConstraints(4, 0, 2, 2, 0, 3, 3, 3, null, null, null));
        panel17.setBorder(BorderFactory.createTitledBorder(null, "Notify for expiring product key", 0, 0, null, new Color(-16777216)));

        final JCheckBox box10 = new JCheckBox();
        dailyCheck = box10;
        box10.setText("Yes");
        box10.setMnemonic('Y');
        box10.setDisplayedMnemonicIndex(0);
        panel17.add(box10, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JLabel label30 = new JLabel();
        label30.setText("for");
        panel17.add(label30, new GridConstraints(0, 1, 1, 1, 8, 0, 0, 0, null, null, null));

        final JSpinner spinner1 = new JSpinner();
        dailySpinner = spinner1;
        panel17.add(spinner1, new GridConstraints(0, 2, 1, 1, 8, 0, 1, 0, new Dimension(40, -1), new Dimension(50, -1), new Dimension(50, -1)));

        final JLabel label31 = new JLabel();
        label31.setText("days before expiring");
        panel17.add(label31, new GridConstraints(0, 3, 1, 1, 8, 0, 0, 0, null, null, null));

        panel17.add(new Spacer(), new GridConstraints(0, 4, 1, 1, 0, 1, 6, 1, null, null, null));

        final JTextField field9 = new JTextField();
        activationCodeField = field9;
        // Read-only: the serial is shown for copying, not for editing.
        field9.setEditable(false);
        container8.add(field9, new GridConstraints(1, 1, 1, 1, 8, 1, 6, 0, null, null, null));

        final JTextField field10 = new JTextField();
        productKeyField = field10;
        field10.setEnabled(true);
        container8.add(field10, new GridConstraints(2, 1, 1, 1, 8, 1, 6, 0, null, null, null));

        panel15.add(new Spacer(), new GridConstraints(3, 0, 1, 1, 0, 2, 1, 6, null, null, null));

        final JPanel panel18 = new JPanel();
        panel18.setLayout(new GridLayoutManager(3, 1, new Insets(5, 5, 5, 5), -1, -1, false, false));
        panel18.setName("tab9");
        // Tab 6: Mail, holding only the switch that shows or hides the Mail subpages in the tree.
        pane1.addTab("6", null, panel18, null);

        final JPanel panel19 = new JPanel();
        panel19.setLayout(new BorderLayout(-1, 10));
        panel18.add(panel19, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 0, null, null, null));
        panel19.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0), "", 0, 0, null, new Color(-16777216)));

        final JLabel label32 = new JLabel();
        final Font font6 = label32.getFont();
        if (font6 != null) label32.setFont(new Font(font6.getName(), 1, 14));
        label32.setHorizontalAlignment(11);
        label32.setHorizontalTextPosition(11);
        label32.setText("Placeholder");
        panel19.add(label32, "East");

        final JSeparator separator6 = new JSeparator();
        separator6.setOrientation(0);
        panel19.add(separator6, "South");

        panel19.add(new Spacer(), "Center");

        final JLabel label33 = new JLabel();
        label33.setIcon(new ImageIcon(getClass().getResource("/res/Contacts.png")));
        label33.setText("Mail");
        panel19.add(label33, "West");

        final JPanel container10 = new JPanel();
        container10.setLayout(new GridLayoutManager(1, 1, new Insets(5, 0, 0, 0), -1, 5, false, false));
        panel18.add(container10, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null));

        final JCheckBox box11 = new JCheckBox();
        mailSyncCheck = box11;
        box11.setHorizontalAlignment(10);
        box11.setName("");
        box11.setOpaque(false);
        box11.setText("Enable email synchronization");
        box11.setMnemonic('E');
        box11.setDisplayedMnemonicIndex(0);
        container10.add(box11, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        panel18.add(new Spacer(), new GridConstraints(2, 0, 1, 1, 0, 2, 1, 6, null, null, null));

        final JPanel panel20 = new JPanel();
        panel20.setLayout(new GridLayoutManager(3, 2, new Insets(5, 5, 5, 5), -1, -1, false, false));
        panel20.setName("tab10");
        // Tab 7: mail database location and mail options.
        pane1.addTab("7", null, panel20, null);

        final JPanel panel21 = new JPanel();
        panel21.setLayout(new BorderLayout(-1, 10));
        panel20.add(panel21, new GridConstraints(0, 0, 1, 2, 0, 3, 3, 3, null, null, null));
        panel21.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0), "", 0, 0, null, new Color(-16777216)));

        final JLabel label34 = new JLabel();
        final Font font7 = label34.getFont();
        if (font7 != null) label34.setFont(new Font(font7.getName(), 1, 14));
        label34.setHorizontalAlignment(11);
        label34.setHorizontalTextPosition(11);
        label34.setText("Placeholder");
        panel21.add(label34, "East");

        final JSeparator separator7 = new JSeparator();
        separator7.setOrientation(0);
        panel21.add(separator7, "South");

        panel21.add(new Spacer(), "Center");

        final JLabel label35 = new JLabel();
        label35.setIcon(new ImageIcon(getClass().getResource("/res/Contacts.png")));
        label35.setText("Mail IBM Notes");
        panel21.add(label35, "West");

        panel20.add(new Spacer(), new GridConstraints(2, 0, 1, 1, 0, 2, 1, 6, null, null, null));

        final JPanel container11 = new JPanel();
        container11.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel20.add(container11, new GridConstraints(1, 0, 1, 2, 0, 3, 3, 3, null, null, null));

        final JPanel panel22 = new JPanel();
        panel22.setLayout(new GridLayoutManager(3, 2, new Insets(5, 5, 5, 5), -1, 5, false, false));
        container11.add(panel22, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        panel22.setBorder(BorderFactory.createTitledBorder(null, "Mail path", 0, 0, null, null));

        final JLabel label36 = new JLabel();
        label36.setText("Database location:");
        panel22.add(label36, new GridConstraints(0, 0, 1, 1, 9, 0, 0, 0, null, null, null));

        final JPanel container12 = new JPanel();
        container12.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel22.add(container12, new GridConstraints(0, 1, 1, 1, 0, 3, 3, 3, null, null, null));

        final JRadioButton button6 = new JRadioButton();
        notesIdFileRadio = button6;
        // The radio stored as notesIdFileRadio is the one labelled "Server".
        button6.setText("Server");
        button6.setMnemonic('S');
        button6.setDisplayedMnemonicIndex(0);
        container12.add(button6, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JRadioButton button7 = new JRadioButton();
        localMailRadio = button7;
        button7.setText("Local Workstation");
        button7.setMnemonic('L');
        button7.setDisplayedMnemonicIndex(0);
        container12.add(button7, new GridConstraints(0, 1, 1, 1, 8, 0, 3, 0, null, null, null));

        final JLabel label37 = new JLabel();
        label37.setText("Server:");
        label37.setDisplayedMnemonic('V');
        label37.setDisplayedMnemonicIndex(3);
        panel22.add(label37, new GridConstraints(1, 0, 1, 1, 8, 0, 0, 0, null, null, null));

        final JTextField field11 = new JTextField();
        mailServerField = field11;
        panel22.add(field11, new GridConstraints(1, 1, 1, 1, 8, 1, 6, 0, null, new Dimension(150, -1), null));

        final JLabel label38 = new JLabel();
        label38.setText("Database path:");
        label38.setDisplayedMnemonic('B');
        label38.setDisplayedMnemonicIndex(4);
        panel22.add(label38, new GridConstraints(2, 0, 1, 1, 8, 0, 0, 0, null, null, null));

        final JTextField field12 = new JTextField();
        databasePathField = field12;
        panel22.add(field12, new GridConstraints(2, 1, 1, 1, 8, 1, 6, 0, null, new Dimension(150, -1), null));

        final JPanel panel23 = new JPanel();
        panel23.setLayout(new GridLayoutManager(6, 2, new Insets(5, 5, 5, 5), -1, 5, false, false));
        container11.add(panel23, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        panel23.setBorder(BorderFactory.createTitledBorder(null, "Mail options", 0, 0, null, null));

        final JLabel label39 = new JLabel();
        label39.setText("Folders to sync:");
        panel23.add(label39, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));

        final JPanel container13 = new JPanel();
        container13.setLayout(new GridLayoutManager(1, 4, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel23.add(container13, new GridConstraints(0, 1, 1, 1, 0, 3, 3, 3, null, null, null));

        final JCheckBox box12 = new JCheckBox();
        allFoldersCheck = box12;
        box12.setText("All Folders");
        box12.setMnemonic('A');
        box12.setDisplayedMnemonicIndex(0);
        container13.add(box12, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        container13.add(new Spacer(), new GridConstraints(0, 1, 1, 1, 8, 0, 1, 1, new Dimension(10, -1), null, null));

        final JButton button8 = new JButton();
        browseButton = button8;
        button8.setText("Select Folders");
        button8.setMnemonic('T');
        button8.setDisplayedMnemonicIndex(5);
        container13.add(button8, new GridConstraints(0, 2, 1, 1, 0, 1, 3, 0, null, null, null));

        container13.add(new Spacer(), new GridConstraints(0, 3, 1, 1, 0, 1, 6, 1, null, null, null));

        final JLabel label40 = new JLabel();
        label40.setText("Sync emails for:");
        label40.setDisplayedMnemonic('E');
        label40.setDisplayedMnemonicIndex(5);
        panel23.add(label40, new GridConstraints(1, 0, 1, 1, 8, 0, 0, 0, null, null, null));

        final JPanel container14 = new JPanel();
        container14.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel23.add(container14, new GridConstraints(1, 1, 1, 1, 0, 3, 3, 3, null, null, null));

        final JSpinner spinner2 = new JSpinner();
        pollSpinner = spinner2;
        container14.add(spinner2, new GridConstraints(0, 0, 1, 1, 8, 0, 1, 0, new Dimension(40, -1), new Dimension(50, -1), new Dimension(50, -1)));

        final JLabel label41 = new JLabel();
        label41.setText("days");
        container14.add(label41, new GridConstraints(0, 1, 1, 1, 8, 0, 0, 0, null, null, null));

        container14.add(new Spacer(), new GridConstraints(0, 2, 1, 1, 0, 1, 6, 1, null, null, null));

        final JCheckBox box13 = new JCheckBox();
        encryptedSyncCheck = box13;
        box13.setLabel("Synchronize encrypted emails to Google");
        box13.setText("Synchronize encrypted emails to Google");
        box13.setMnemonic('Z');
        box13.setDisplayedMnemonicIndex(9);
        panel23.add(box13, new GridConstraints(2, 0, 1, 2, 8, 0, 3, 0, null, null, null));

        final JCheckBox box14 = new JCheckBox();
        markReadCheck = box14;
        box14.setText("Mark synchronized email as read");
        box14.setMnemonic('M');
        box14.setDisplayedMnemonicIndex(0);
        panel23.add(box14, new GridConstraints(3, 0, 1, 2, 8, 0, 3, 0, null, null, null));

        // One row combines the unread-marks box with its "for N days" spinner, whose visibility
        // follows the box.
        final JPanel container15 = new JPanel();
        container15.setLayout(new GridLayoutManager(1, 7, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel23.add(container15, new GridConstraints(4, 0, 1, 2, 0, 3, 3, 3, null, null, null));

        final JLabel label42 = new JLabel();
        forDaysLabel = label42;
        label42.setText("for");
        label42.setVisible(true);
        container15.add(label42, new GridConstraints(0, 3, 1, 1, 8, 0, 0, 0, null, null, null));

        container15.add(new Spacer(), new GridConstraints(0, 6, 1, 1, 0, 1, 6, 1, null, null, null));

        final JSpinner spinner3 = new JSpinner();
        intervalSpinner2 = spinner3;
        spinner3.setVisible(true);
        container15.add(spinner3, new GridConstraints(0, 4, 1, 1, 8, 0, 1, 0, new Dimension(40, -1), new Dimension(50, -1), new Dimension(50, -1)));

        final JLabel label43 = new JLabel();
        intervalLabel = label43;
        label43.setText("days");
        label43.setVisible(true);
        container15.add(label43, new GridConstraints(0, 5, 1, 1, 8, 0, 0, 0, null, null, null));

        final JCheckBox box15 = new JCheckBox();
        unreadToGoogleCheck = box15;
        box15.setText("Syncronize unread marks to Google");
        box15.setMnemonic('U');
        box15.setDisplayedMnemonicIndex(11);
        container15.add(box15, new GridConstraints(0, 0, 1, 3, 8, 0, 3, 0, null, null, null));

        final JCheckBox box16 = new JCheckBox();
        deletionsToGoogleCheck = box16;
        box16.setText("Synchronize deletions to Google");
        box16.setMnemonic('Y');
        box16.setDisplayedMnemonicIndex(1);
        panel23.add(box16, new GridConstraints(5, 0, 1, 2, 8, 0, 3, 0, null, null, null));

        final JPanel panel24 = new JPanel();
        panel24.setLayout(new GridLayoutManager(3, 1, new Insets(5, 5, 5, 5), -1, -1, false, false));
        panel24.setName("tab11");
        // Tab 8: the Google mail target folder, folder actions, and the options for sending
        // changes back to Notes.
        pane1.addTab("8", null, panel24, null);

        final JPanel panel25 = new JPanel();
        panel25.setLayout(new BorderLayout(-1, 10));
        panel24.add(panel25, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        panel25.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0), "", 0, 0, null, new Color(-16777216)));

        final JLabel label44 = new JLabel();
        final Font font8 = label44.getFont();
        if (font8 != null) label44.setFont(new Font(font8.getName(), 1, 14));
        label44.setHorizontalAlignment(11);
        label44.setHorizontalTextPosition(11);
        label44.setText("Placeholder");
        panel25.add(label44, "East");

        final JSeparator separator8 = new JSeparator();
        separator8.setOrientation(0);
        panel25.add(separator8, "South");

        panel25.add(new Spacer(), "Center");

        final JLabel label45 = new JLabel();
        label45.setIcon(new ImageIcon(getClass().getResource("/res/Contacts.png")));
        label45.setText("Mail google");
        panel25.add(label45, "West");

        final JPanel container16 = new JPanel();
        container16.setLayout(new GridLayoutManager(1, 1, new Insets(5, 0, 0, 0), -1, 5, false, false));
        panel24.add(container16, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null));

        final JPanel container17 = new JPanel();
        container17.setLayout(new GridLayoutManager(5, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        container16.add(container17, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));

        final JCheckBox box17 = new JCheckBox();
        addToInboxCheck = box17;
        box17.setText("Add emails to Inbox folder in Google");
        box17.setMnemonic('A');
        box17.setDisplayedMnemonicIndex(0);
        container17.add(box17, new GridConstraints(2, 0, 1, 2, 8, 0, 3, 0, null, null, null));

        final JPanel container18 = new JPanel();
        container18.setLayout(new GridLayoutManager(2, 4, new Insets(0, 0, 0, 0), -1, -1, false, false));
        container17.add(container18, new GridConstraints(0, 0, 2, 2, 0, 3, 3, 3, null, null, null));

        final JComboBox box18 = new JComboBox<>();
        folderBox = box18;
        // A non-editable combo with an empty model, filled later by populateComboBox.
        box18.setModel(new DefaultComboBoxModel<>());
        container18.add(box18, new GridConstraints(0, 1, 1, 2, 8, 1, 2, 0, null, null, null));

        container18.add(new Spacer(), new GridConstraints(0, 3, 1, 1, 0, 1, 6, 1, null, null, null));

        final JButton button9 = new JButton();
        refreshButton = button9;
        button9.setHorizontalTextPosition(0);
        button9.setText("Refresh");
        button9.setMnemonic('R');
        button9.setDisplayedMnemonicIndex(0);
        button9.setVerticalAlignment(0);
        button9.setVerticalTextPosition(0);
        container18.add(button9, new GridConstraints(1, 1, 1, 1, 0, 0, 1, 0, null, null, null));

        final JButton button10 = new JButton();
        createFolderButton = button10;
        button10.setText("Create folder");
        button10.setMnemonic('A');
        button10.setDisplayedMnemonicIndex(3);
        container18.add(button10, new GridConstraints(1, 2, 1, 1, 0, 1, 3, 0, null, null, null));

        container18.add(new Spacer(), new GridConstraints(1, 0, 1, 1, 0, 1, 6, 1, null, null, null));

        final JLabel label46 = new JLabel();
        label46.setText("Target folder to sync: ");
        label46.setDisplayedMnemonic('F');
        label46.setDisplayedMnemonicIndex(7);
        container18.add(label46, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));

        final JPanel panel26 = new JPanel();
        accountPanel2 = panel26;
        panel26.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        container17.add(panel26, new GridConstraints(3, 0, 1, 2, 0, 3, 3, 3, null, null, null));

        final JCheckBox box19 = new JCheckBox();
        readReadStatusCheck = box19;
        box19.setText("Syncronize unread marks to IBM Notes");
        box19.setMnemonic('S');
        box19.setDisplayedMnemonicIndex(0);
        panel26.add(box19, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        panel26.add(new Spacer(), new GridConstraints(0, 1, 1, 1, 8, 0, 1, 1, new Dimension(10, -1), new Dimension(10, -1), new Dimension(10, -1)));

        panel26.add(new Spacer(), new GridConstraints(0, 2, 1, 1, 0, 1, 6, 1, null, null, null));

        final JPanel container19 = new JPanel();
        container19.setLayout(new GridLayoutManager(1, 6, new Insets(0, 0, 0, 0), -1, -1, false, false));
        container17.add(container19, new GridConstraints(4, 0, 1, 2, 0, 3, 3, 3, null, null, null));

        final JCheckBox box20 = new JCheckBox();
        readDeletionsCheck = box20;
        box20.setText("Synchronize deletions to IBM Notes");
        box20.setMnemonic('Y');
        box20.setDisplayedMnemonicIndex(1);
        container19.add(box20, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        container19.add(new Spacer(), new GridConstraints(0, 1, 1, 1, 8, 0, 1, 1, new Dimension(10, -1), new Dimension(10, -1), new Dimension(10, -1)));

        final JLabel label47 = new JLabel();
        label47.setText("for");
        label47.setVisible(false);
        container19.add(label47, new GridConstraints(0, 2, 1, 1, 8, 0, 0, 0, null, null, null));

        container19.add(new Spacer(), new GridConstraints(0, 5, 1, 1, 0, 1, 6, 1, null, null, null));

        final JSpinner spinner4 = new JSpinner();
        // The "for N days" controls after the deletions box are created hidden and are not kept in
        // fields.
        spinner4.setVisible(false);
        container19.add(spinner4, new GridConstraints(0, 3, 1, 1, 8, 0, 1, 0, new Dimension(40, -1), new Dimension(50, -1), new Dimension(50, -1)));

        final JLabel label48 = new JLabel();
        label48.setText("days");
        label48.setVisible(false);
        container19.add(label48, new GridConstraints(0, 4, 1, 1, 8, 0, 0, 0, null, null, null));

        panel24.add(new Spacer(), new GridConstraints(2, 0, 1, 1, 0, 2, 1, 6, null, null, null));

        final JPanel container20 = new JPanel();
        container20.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, true, false));
        // Tab 9: calendar sync options. Its From and To day fields are kept as portInputField and
        // limitField.
        pane1.addTab("9", null, container20, null);

        final JPanel panel27 = new JPanel();
        panel27.setLayout(new GridLayoutManager(9, 2, new Insets(5, 5, 5, 5), -1, -1, true, false));
        panel27.setName("tab6");
        container20.add(panel27, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));

        final JPanel panel28 = new JPanel();
        panel28.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, true, false));
        panel27.add(panel28, new GridConstraints(2, 0, 1, 2, 0, 3, 3, 3, null, null, null));
        panel28.setBorder(BorderFactory.createTitledBorder(null, "Syncronization mode", 0, 0, null, null));

        final JRadioButton button11 = new JRadioButton();
        button11.setSelected(false);
        button11.setText("Two-way");
        button11.setMnemonic('T');
        button11.setDisplayedMnemonicIndex(0);
        panel28.add(button11, new GridConstraints(0, 1, 1, 1, 8, 0, 3, 0, null, null, null));

        final JRadioButton button12 = new JRadioButton();
        button12.setSelected(false);
        button12.setText("One-way");
        button12.setMnemonic('O');
        button12.setDisplayedMnemonicIndex(0);
        panel28.add(button12, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JPanel panel29 = new JPanel();
        panel29.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel27.add(panel29, new GridConstraints(5, 0, 1, 2, 0, 3, 3, 3, null, null, null));
        panel29.setBorder(BorderFactory.createTitledBorder(null, "Conflict handling", 0, 0, null, null));

        final JRadioButton button13 = new JRadioButton();
        button13.setSelected(false);
        button13.setText("Latest wins");
        button13.setMnemonic('W');
        button13.setDisplayedMnemonicIndex(7);
        panel29.add(button13, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        panel29.add(new Spacer(), new GridConstraints(0, 1, 1, 1, 0, 1, 6, 1, null, null, null));

        final JRadioButton button14 = new JRadioButton();
        button14.setText("Google overwrites Notes");
        button14.setMnemonic('I');
        button14.setDisplayedMnemonicIndex(13);
        panel29.add(button14, new GridConstraints(2, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JRadioButton button15 = new JRadioButton();
        button15.setText("Notes overwrites Google");
        button15.setMnemonic('S');
        button15.setDisplayedMnemonicIndex(4);
        panel29.add(button15, new GridConstraints(1, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JPanel panel30 = new JPanel();
        panel30.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel27.add(panel30, new GridConstraints(3, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        panel30.setBorder(BorderFactory.createTitledBorder(null, "Direction", 0, 0, null, null));

        final JRadioButton button16 = new JRadioButton();
        button16.setText("Notes to Google");
        button16.setMnemonic('N');
        button16.setDisplayedMnemonicIndex(0);
        panel30.add(button16, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JRadioButton button17 = new JRadioButton();
        button17.setText("Google to Notes");
        button17.setMnemonic('G');
        button17.setDisplayedMnemonicIndex(0);
        panel30.add(button17, new GridConstraints(1, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JPanel panel31 = new JPanel();
        panel31.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel27.add(panel31, new GridConstraints(3, 1, 1, 1, 0, 3, 3, 3, null, null, null));
        panel31.setBorder(BorderFactory.createTitledBorder(null, "Conflict handling", 0, 0, null, null));

        final JRadioButton button18 = new JRadioButton();
        button18.setText("Always overwrite");
        button18.setMnemonic('A');
        button18.setDisplayedMnemonicIndex(0);
        panel31.add(button18, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JRadioButton button19 = new JRadioButton();
        button19.setText("Overwrite with newer data");
        button19.setMnemonic('V');
        button19.setDisplayedMnemonicIndex(1);
        panel31.add(button19, new GridConstraints(1, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JPanel container21 = new JPanel();
        container21.setLayout(new GridLayoutManager(1, 1, new Insets(0, 6, 0, 0), -1, -1, false, false));
        panel27.add(container21, new GridConstraints(1, 0, 1, 2, 0, 3, 3, 3, null, null, null));

        final JCheckBox box21 = new JCheckBox();
        box21.setHorizontalAlignment(10);
        box21.setName("enableSync");
        box21.setOpaque(false);
        box21.setText("Enable contacts synchronization");
        box21.setMnemonic('E');
        box21.setDisplayedMnemonicIndex(0);
        container21.add(box21, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JPanel container22 = new JPanel();
        container22.setLayout(new GridLayoutManager(1, 1, new Insets(5, 5, 5, 0), -1, -1, false, false));
        panel27.add(container22, new GridConstraints(6, 0, 1, 2, 0, 3, 3, 3, null, null, null));

        final JLabel label49 = new JLabel();
        label49.setText("Sync Mode Placeholder");
        container22.add(label49, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));

        final JPanel container23 = new JPanel();
        container23.setLayout(new GridLayoutManager(1, 1, new Insets(0, 6, 0, 0), -1, -1, false, false));
        panel27.add(container23, new GridConstraints(7, 0, 1, 2, 0, 3, 3, 3, null, null, null));

        final JCheckBox box22 = new JCheckBox();
        box22.setText("Syncronize removed events");
        box22.setMnemonic('M');
        box22.setDisplayedMnemonicIndex(13);
        container23.add(box22, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JPanel container24 = new JPanel();
        container24.setLayout(new GridLayoutManager(1, 1, new Insets(0, 6, 0, 0), -1, -1, false, false));
        panel27.add(container24, new GridConstraints(4, 0, 1, 1, 0, 3, 3, 3, null, null, null));

        final JCheckBox box23 = new JCheckBox();
        box23.setText("Restore removed events");
        box23.setMnemonic('R');
        box23.setDisplayedMnemonicIndex(0);
        container24.add(box23, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JPanel panel32 = new JPanel();
        panel32.setLayout(new BorderLayout(-1, 10));
        panel27.add(panel32, new GridConstraints(0, 0, 1, 2, 0, 3, 3, 3, null, null, null));
        panel32.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0), "", 0, 0, null, new Color(-16777216)));

        final JLabel label50 = new JLabel();
        final Font font9 = label50.getFont();
        if (font9 != null) label50.setFont(new Font(font9.getName(), 1, 14));
        label50.setHorizontalAlignment(11);
        label50.setHorizontalTextPosition(11);
        label50.setText("Placeholder");
        panel32.add(label50, "East");

        final JSeparator separator9 = new JSeparator();
        separator9.setOrientation(0);
        panel32.add(separator9, "South");

        panel32.add(new Spacer(), "Center");

        final JLabel label51 = new JLabel();
        label51.setIcon(new ImageIcon(getClass().getResource("/res/Contacts.png")));
        label51.setText("Calendar");
        panel32.add(label51, "West");

        final JPanel panel33 = new JPanel();
        panel33.setLayout(new GridLayoutManager(3, 4, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel33.setName("asd");
        panel33.setToolTipText("");
        panel27.add(panel33, new GridConstraints(8, 0, 1, 2, 0, 3, 3, 3, null, null, null));
        panel33.setBorder(BorderFactory.createTitledBorder(null, "Synchronization timeframe", 0, 0, null, null));

        panel33.add(new Spacer(), new GridConstraints(0, 3, 1, 1, 0, 1, 6, 1, null, null, null));

        final JLabel label52 = new JLabel();
        label52.setText("From");
        panel33.add(label52, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));

        final JLabel label53 = new JLabel();
        label53.setText("To");
        panel33.add(label53, new GridConstraints(1, 0, 1, 1, 8, 0, 0, 0, null, null, null));

        final JTextField field13 = new JTextField();
        portInputField = field13;
        field13.setHorizontalAlignment(4);
        panel33.add(field13, new GridConstraints(0, 1, 1, 1, 8, 0, 2, 0, null, new Dimension(50, -1), new Dimension(50, -1)));

        final JTextField field14 = new JTextField();
        limitField = field14;
        field14.setHorizontalAlignment(4);
        panel33.add(field14, new GridConstraints(1, 1, 1, 1, 8, 0, 2, 0, null, new Dimension(50, -1), new Dimension(50, -1)));

        final JLabel label54 = new JLabel();
        // States what a zero in either day field means.
        label54.setText("0 = Unlimited");
        panel33.add(label54, new GridConstraints(2, 1, 1, 3, 8, 0, 0, 0, null, null, null));

        final JLabel label55 = new JLabel();
        label55.setText("Number of days sync from");
        panel33.add(label55, new GridConstraints(0, 2, 1, 1, 8, 0, 0, 0, null, null, null));

        final JLabel label56 = new JLabel();
        label56.setText("Number of days sync to");
        panel33.add(label56, new GridConstraints(1, 2, 1, 1, 8, 0, 0, 0, null, null, null));

        container20.add(new Spacer(), new GridConstraints(1, 0, 1, 1, 0, 2, 1, 6, null, null, null));

        final JPanel container25 = new JPanel();
        container25.setLayout(new GridLayoutManager(6, 1, new Insets(5, 5, 5, 5), -1, -1, false, false));
        // Tab 10: calendar location and options on the Notes side.
        pane1.addTab("10", null, container25, null);

        final JPanel panel34 = new JPanel();
        panel34.setLayout(new BorderLayout(-1, 10));
        container25.add(panel34, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        panel34.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0), "", 0, 0, null, new Color(-16777216)));

        final JLabel label57 = new JLabel();
        final Font font10 = label57.getFont();
        if (font10 != null) label57.setFont(new Font(font10.getName(), 1, 14));
        label57.setHorizontalAlignment(11);
        label57.setHorizontalTextPosition(11);
        label57.setText("Placeholder");
        panel34.add(label57, "East");

        final JSeparator separator10 = new JSeparator();
        separator10.setOrientation(0);
        panel34.add(separator10, "South");

        panel34.add(new Spacer(), "Center");

        final JLabel label58 = new JLabel();
        label58.setIcon(new ImageIcon(getClass().getResource("/res/Contacts.png")));
        label58.setText("Calendar IBM Notes");
        panel34.add(label58, "West");

        container25.add(new Spacer(), new GridConstraints(5, 0, 1, 1, 0, 2, 1, 6, null, null, null));

        final JCheckBox box24 = new JCheckBox();
        box24.setLabel("Store Google Calendar name in \"Category\" field");
        box24.setText("Store Google Calendar name in \"Category\" field");
        box24.setMnemonic('C');
        box24.setDisplayedMnemonicIndex(13);
        container25.add(box24, new GridConstraints(3, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JCheckBox box25 = new JCheckBox();
        box25.setText("Exclude events created by \"Add iCalendar feed\" in Eclipse-based client");
        box25.setMnemonic('E');
        box25.setDisplayedMnemonicIndex(0);
        container25.add(box25, new GridConstraints(4, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JPanel panel35 = new JPanel();
        panel35.setLayout(new GridLayoutManager(2, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        // The two extra arguments are the indent and the flag telling the child to use its
        // parent's layout grid.
        container25.add(panel35, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null, 0, true));
        panel35.setBorder(BorderFactory.createTitledBorder(null, "Calendar location", 0, 0, null, null));

        final JRadioButton button20 = new JRadioButton();
        button20.setText("Defined Manually");
        button20.setMnemonic('E');
        button20.setDisplayedMnemonicIndex(1);
        panel35.add(button20, new GridConstraints(1, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JRadioButton button21 = new JRadioButton();
        button21.setText("Default Mail Database");
        button21.setMnemonic('D');
        button21.setDisplayedMnemonicIndex(0);
        panel35.add(button21, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        panel35.add(new Spacer(), new GridConstraints(0, 1, 1, 1, 0, 1, 6, 1, null, null, null));

        final JPanel panel36 = new JPanel();
        panel36.setLayout(new GridLayoutManager(3, 2, new Insets(5, 5, 5, 5), -1, 5, false, false));
        container25.add(panel36, new GridConstraints(2, 0, 1, 1, 0, 3, 3, 3, null, null, null, 0, true));
        panel36.setBorder(BorderFactory.createTitledBorder(null, "Calendar path", 0, 0, null, null));

        final JLabel label59 = new JLabel();
        label59.setText("Database location:");
        panel36.add(label59, new GridConstraints(0, 0, 1, 1, 9, 0, 0, 0, null, null, null));

        final JPanel container26 = new JPanel();
        container26.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel36.add(container26, new GridConstraints(0, 1, 1, 1, 0, 3, 3, 3, null, null, null));

        final JRadioButton button22 = new JRadioButton();
        button22.setText("Server");
        button22.setMnemonic('S');
        button22.setDisplayedMnemonicIndex(0);
        container26.add(button22, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JRadioButton button23 = new JRadioButton();
        button23.setText("Local Workstation");
        button23.setMnemonic('L');
        button23.setDisplayedMnemonicIndex(0);
        container26.add(button23, new GridConstraints(0, 1, 1, 1, 8, 0, 3, 0, null, null, null));

        final JLabel label60 = new JLabel();
        label60.setText("Server:");
        label60.setDisplayedMnemonic('V');
        label60.setDisplayedMnemonicIndex(3);
        panel36.add(label60, new GridConstraints(1, 0, 1, 1, 8, 0, 0, 0, null, null, null));

        panel36.add(new JTextField(), new GridConstraints(1, 1, 1, 1, 8, 1, 6, 0, null, new Dimension(150, -1), null));

        final JLabel label61 = new JLabel();
        label61.setText("Database path:");
        label61.setDisplayedMnemonic('B');
        label61.setDisplayedMnemonicIndex(4);
        panel36.add(label61, new GridConstraints(2, 0, 1, 1, 8, 0, 0, 0, null, null, null));

        panel36.add(new JTextField(), new GridConstraints(2, 1, 1, 1, 8, 1, 6, 0, null, new Dimension(150, -1), null));

        final JPanel container27 = new JPanel();
        container27.setLayout(new GridLayoutManager(4, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        // Tab 11: Google calendar list and related options.
        pane1.addTab("11", null, container27, null);

        final JPanel panel37 = new JPanel();
        panel37.setLayout(new BorderLayout(-1, 10));
        container27.add(panel37, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        panel37.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0), "", 0, 0, null, new Color(-16777216)));

        final JLabel label62 = new JLabel();
        final Font font11 = label62.getFont();
        if (font11 != null) label62.setFont(new Font(font11.getName(), 1, 14));
        label62.setHorizontalAlignment(11);
        label62.setHorizontalTextPosition(11);
        label62.setText("Placeholder");
        panel37.add(label62, "East");

        final JSeparator separator11 = new JSeparator();
        separator11.setOrientation(0);
        panel37.add(separator11, "South");

        panel37.add(new Spacer(), "Center");

        final JLabel label63 = new JLabel();
        label63.setIcon(new ImageIcon(getClass().getResource("/res/Contacts.png")));
        label63.setText("Calendar Google");
        panel37.add(label63, "West");

        final JPanel container28 = new JPanel();
        container28.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        container27.add(container28, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null));

        final JPanel panel38 = new JPanel();
        panel38.setLayout(new GridLayoutManager(2, 2, new Insets(5, 5, 5, 5), -1, 5, false, false));
        container28.add(panel38, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        panel38.setBorder(BorderFactory.createTitledBorder(null, "List of Google calendars", 0, 0, null, null));

        final JButton button24 = new JButton();
        button24.setText("Button");
        panel38.add(button24, new GridConstraints(0, 1, 1, 1, 0, 1, 3, 0, null, null, null));

        panel38.add(new Spacer(), new GridConstraints(0, 0, 1, 1, 0, 1, 6, 1, null, null, null));

        panel38.add(new JList(), new GridConstraints(1, 0, 1, 2, 0, 3, 2, 6, null, new Dimension(150, 100), null));

        final JPanel container29 = new JPanel();
        container29.setLayout(new GridLayoutManager(1, 2, new Insets(5, 5, 5, 5), -1, -1, false, false));
        container28.add(container29, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null));

        final JLabel label64 = new JLabel();
        label64.setText("Default calendar:");
        container29.add(label64, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));

        container29.add(new JComboBox(), new GridConstraints(0, 1, 1, 1, 8, 1, 2, 0, null, null, null));

        final JPanel panel39 = new JPanel();
        panel39.setLayout(new GridLayoutManager(4, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        container28.add(panel39, new GridConstraints(2, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        panel39.setBorder(BorderFactory.createTitledBorder(null, "If synchronized calendar is removed", 0, 0, null, null));

        final JRadioButton button25 = new JRadioButton();
        button25.setText("Do nothing");
        panel39.add(button25, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JRadioButton button26 = new JRadioButton();
        button26.setText("Resync calendar with another calendar:");
        panel39.add(button26, new GridConstraints(1, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JPanel container30 = new JPanel();
        container30.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel39.add(container30, new GridConstraints(2, 0, 1, 1, 0, 3, 3, 3, null, null, null));

        container30.add(new JComboBox(), new GridConstraints(0, 1, 1, 1, 8, 1, 2, 0, null, null, null));

        container30.add(new Spacer(), new GridConstraints(0, 0, 1, 1, 0, 1, 6, 1, null, null, null));

        final JRadioButton button27 = new JRadioButton();
        button27.setText("Remove its events from IBM Notes");
        panel39.add(button27, new GridConstraints(3, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        container27.add(new Spacer(), new GridConstraints(3, 0, 1, 1, 0, 2, 1, 6, null, null, null));

        final JPanel panel40 = new JPanel();
        panel40.setLayout(new GridLayoutManager(1, 1, new Insets(5, 5, 5, 5), -1, 5, false, false));
        container27.add(panel40, new GridConstraints(2, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        panel40.setBorder(BorderFactory.createTitledBorder(null, "Other options", 0, 0, null, null));

        final JCheckBox box26 = new JCheckBox();
        box26.setText("Make data compatible with Sony device");
        panel40.add(box26, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JPanel container31 = new JPanel();
        container31.setLayout(new GridLayoutManager(7, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        // Tab 12: calendar privacy field choices.
        pane1.addTab("12", null, container31, null);

        final JPanel panel41 = new JPanel();
        panel41.setLayout(new BorderLayout(-1, 10));
        container31.add(panel41, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        panel41.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0), "", 0, 0, null, new Color(-16777216)));

        final JLabel label65 = new JLabel();
        final Font font12 = label65.getFont();
        if (font12 != null) label65.setFont(new Font(font12.getName(), 1, 14));
        label65.setHorizontalAlignment(11);
        label65.setHorizontalTextPosition(11);
        label65.setText("Placeholder");
        panel41.add(label65, "East");

        final JSeparator separator12 = new JSeparator();
        separator12.setOrientation(0);
        panel41.add(separator12, "South");

        panel41.add(new Spacer(), "Center");

        final JLabel label66 = new JLabel();
        label66.setIcon(new ImageIcon(getClass().getResource("/res/Contacts.png")));
        label66.setText("Calendar Privacy");
        panel41.add(label66, "West");

        final JPanel container32 = new JPanel();
        container32.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        container31.add(container32, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null));

        final JPanel container33 = new JPanel();
        container33.setLayout(new GridLayoutManager(1, 1, new Insets(5, 5, 5, 5), -1, 5, false, false));
        container32.add(container33, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));

        final JTextPane pane2 = new JTextPane();
        pane2.setEditable(false);
        pane2.setEnabled(false);
        pane2.setText("To disable synchronization of certain fields in the specific direction please disable corresponding check-boxes below.");
        container33.add(pane2, new GridConstraints(0, 0, 1, 1, 1, 1, 6, 6, null, new Dimension(150, 20), null));

        container31.add(new Spacer(), new GridConstraints(6, 0, 1, 1, 0, 2, 1, 6, null, null, null));

        final JPanel panel42 = new JPanel();
        panel42.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1, true, false));
        container31.add(panel42, new GridConstraints(2, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        panel42.setBorder(BorderFactory.createTitledBorder(null, "Send these Lotus Notes fields to Google Calendar", 0, 0, null, null));

        final JCheckBox box27 = new JCheckBox();
        box27.setText("What (Subject)");
        panel42.add(box27, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JCheckBox box28 = new JCheckBox();
        box28.setText("Location");
        panel42.add(box28, new GridConstraints(0, 1, 1, 1, 8, 0, 3, 0, null, null, null));

        final JCheckBox box29 = new JCheckBox();
        box29.setText("Description");
        panel42.add(box29, new GridConstraints(1, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JCheckBox box30 = new JCheckBox();
        box30.setText("Invitees");
        panel42.add(box30, new GridConstraints(2, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JCheckBox box31 = new JCheckBox();
        box31.setText("Rooms");
        panel42.add(box31, new GridConstraints(1, 1, 1, 1, 8, 0, 3, 0, null, null, null));

        final JCheckBox box32 = new JCheckBox();
        box32.setText("Resources");
        panel42.add(box32, new GridConstraints(2, 1, 1, 1, 8, 0, 3, 0, null, null, null));

        final JPanel panel43 = new JPanel();
        panel43.setLayout(new GridLayoutManager(2, 2, new Insets(0, 0, 0, 0), -1, -1, true, false));
        container31.add(panel43, new GridConstraints(3, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        panel43.setBorder(BorderFactory.createTitledBorder(null, "Send these Google Calendar fields to Lotus Notes", 0, 0, null, null));

        final JCheckBox box33 = new JCheckBox();
        box33.setText("What (Subject)");
        panel43.add(box33, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JCheckBox box34 = new JCheckBox();
        box34.setText("Guests (Invitees)");
        panel43.add(box34, new GridConstraints(0, 1, 1, 1, 8, 0, 3, 0, null, null, null));

        final JCheckBox box35 = new JCheckBox();
        box35.setText("Description");
        panel43.add(box35, new GridConstraints(1, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JCheckBox box36 = new JCheckBox();
        box36.setText("Where (Location)");
        panel43.add(box36, new GridConstraints(1, 1, 1, 1, 8, 0, 3, 0, null, null, null));

        final JPanel panel44 = new JPanel();
        panel44.setLayout(new GridLayoutManager(7, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        container31.add(panel44, new GridConstraints(4, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        panel44.setBorder(BorderFactory.createTitledBorder(null, "Default options for events in Google Calendar", 0, 0, null, null));

        final JCheckBox box37 = new JCheckBox();
        box37.setText("Event is marked Private");
        panel44.add(box37, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JCheckBox box38 = new JCheckBox();
        box38.setText("Allow SMS notification");
        panel44.add(box38, new GridConstraints(6, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JCheckBox box39 = new JCheckBox();
        box39.setText("Synchronize reminder");
        panel44.add(box39, new GridConstraints(5, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JCheckBox box40 = new JCheckBox();
        box40.setText("Guest can see guests list");
        panel44.add(box40, new GridConstraints(4, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JCheckBox box41 = new JCheckBox();
        box41.setText("Guest can invite others");
        panel44.add(box41, new GridConstraints(3, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JCheckBox box42 = new JCheckBox();
        box42.setText("Guest can edit event");
        panel44.add(box42, new GridConstraints(2, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JCheckBox box43 = new JCheckBox();
        box43.setText("Use Google default privacy");
        panel44.add(box43, new GridConstraints(1, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JPanel panel45 = new JPanel();
        panel45.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        container31.add(panel45, new GridConstraints(5, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        panel45.setBorder(BorderFactory.createTitledBorder(null, "Default privacy options for events in Lotus Calendar", 0, 0, null, null));

        final JRadioButton button28 = new JRadioButton();
        button28.setText("Private");
        panel45.add(button28, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JRadioButton button29 = new JRadioButton();
        button29.setText("Public");
        panel45.add(button29, new GridConstraints(0, 1, 1, 1, 8, 0, 3, 0, null, null, null));

        final JRadioButton button30 = new JRadioButton();
        button30.setText("Google default");
        panel45.add(button30, new GridConstraints(0, 2, 1, 1, 8, 0, 3, 0, null, null, null));

        final JPanel panel46 = new JPanel();
        contactsOptionsPanel = panel46;
        // Tab 13: the contact options page. All of it is contactsOptionsPanel, so
        // onContactSyncToggled switches the page as a whole. Rows: header 0, enable 1, mode 2,
        // direction and conflict 3, restore 4, two-way conflict 5, description 6, removed 7, skip
        // empty 8, first run 9.
        panel46.setLayout(new GridLayoutManager(11, 2, new Insets(5, 5, 5, 5), -1, -1, true, false));
        panel46.setName("tab6");
        pane1.addTab("13", null, panel46, null);

        final JPanel panel47 = new JPanel();
        panel47.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, true, false));
        panel46.add(panel47, new GridConstraints(2, 0, 1, 2, 0, 3, 3, 3, null, null, null));
        panel47.setBorder(BorderFactory.createTitledBorder(null, "Syncronization mode", 0, 0, null, null));

        final JRadioButton button31 = new JRadioButton();
        twoWayRadio = button31;
        button31.setSelected(false);
        button31.setText("Two-way");
        button31.setMnemonic('T');
        button31.setDisplayedMnemonicIndex(0);
        panel47.add(button31, new GridConstraints(0, 1, 1, 1, 8, 0, 3, 0, null, null, null));

        final JRadioButton button32 = new JRadioButton();
        oneWayRadio = button32;
        button32.setSelected(false);
        button32.setText("One-way");
        button32.setMnemonic('O');
        button32.setDisplayedMnemonicIndex(0);
        panel47.add(button32, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JPanel panel48 = new JPanel();
        accountPanel3 = panel48;
        panel48.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel46.add(panel48, new GridConstraints(5, 0, 1, 2, 0, 3, 3, 3, null, null, null));
        panel48.setBorder(BorderFactory.createTitledBorder(null, "Conflict handling", 0, 0, null, null));

        final JRadioButton button33 = new JRadioButton();
        latestWinsRadio = button33;
        button33.setSelected(false);
        button33.setText("Latest wins");
        button33.setMnemonic('W');
        button33.setDisplayedMnemonicIndex(7);
        panel48.add(button33, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        panel48.add(new Spacer(), new GridConstraints(0, 1, 1, 1, 0, 1, 6, 1, null, null, null));

        final JRadioButton button34 = new JRadioButton();
        googleOverwritesRadio = button34;
        button34.setText("Google overwrites Notes");
        button34.setMnemonic('I');
        button34.setDisplayedMnemonicIndex(13);
        panel48.add(button34, new GridConstraints(2, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JRadioButton button35 = new JRadioButton();
        modeRadioD = button35;
        button35.setText("Notes overwrites Google");
        button35.setMnemonic('S');
        button35.setDisplayedMnemonicIndex(4);
        panel48.add(button35, new GridConstraints(1, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JPanel panel49 = new JPanel();
        firstRunPanel = panel49;
        panel49.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel46.add(panel49, new GridConstraints(9, 0, 1, 2, 0, 3, 3, 3, null, null, null));
        panel49.setBorder(BorderFactory.createTitledBorder(null, "Process contacts on the first run", 0, 0, null, null));

        final JRadioButton button36 = new JRadioButton();
        contactsRadio = button36;
        button36.setLabel("<html>Remove all Google contacts and overwrite with contacts from <br>IBM Notes</html>");
        button36.setText("<html>Remove all Google contacts and overwrite with contacts from <br>IBM Notes</html>");
        panel49.add(button36, new GridConstraints(1, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JRadioButton button37 = new JRadioButton();
        mergeRadio = button37;
        button37.setLabel("<html>Merge IBM Notes and Google contacts. Note, if you have <br>the same contacts on both sides, they will be duplicated, and you'll <br>need to clean them up manually</html>");
        button37.setText("<html>Merge IBM Notes and Google contacts. Note, if you have <br>the same contacts on both sides, they will be duplicated, and you'll <br>need to clean them up manually</html>");
        panel49.add(button37, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JRadioButton button38 = new JRadioButton();
        activeRadio = button38;
        button38.setInheritsPopupMenu(true);
        button38.setLabel("<html>Remove all IBM Notes contacts and overwrite with contacts <br>from Google</html>");
        button38.setText("<html>Remove all IBM Notes contacts and overwrite with contacts <br>from Google</html>");
        panel49.add(button38, new GridConstraints(2, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JPanel panel50 = new JPanel();
        directionPanel = panel50;
        panel50.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel46.add(panel50, new GridConstraints(3, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        panel50.setBorder(BorderFactory.createTitledBorder(null, "Direction", 0, 0, null, null));

        final JRadioButton button39 = new JRadioButton();
        authRadioA = button39;
        button39.setText("Notes to Google");
        button39.setMnemonic('N');
        button39.setDisplayedMnemonicIndex(0);
        panel50.add(button39, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JRadioButton button40 = new JRadioButton();
        authRadioB = button40;
        button40.setText("Google to Notes");
        button40.setMnemonic('G');
        button40.setDisplayedMnemonicIndex(0);
        panel50.add(button40, new GridConstraints(1, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JPanel panel51 = new JPanel();
        conflictPanel = panel51;
        panel51.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel46.add(panel51, new GridConstraints(3, 1, 1, 1, 0, 3, 3, 3, null, null, null));
        panel51.setBorder(BorderFactory.createTitledBorder(null, "Conflict handling", 0, 0, null, null));

        final JRadioButton button41 = new JRadioButton();
        alwaysOverwriteRadio = button41;
        button41.setText("Always overwrite");
        button41.setMnemonic('A');
        button41.setDisplayedMnemonicIndex(0);
        panel51.add(button41, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JRadioButton button42 = new JRadioButton();
        authRadioD = button42;
        button42.setText("Overwrite with newer data");
        button42.setMnemonic('V');
        button42.setDisplayedMnemonicIndex(1);
        panel51.add(button42, new GridConstraints(1, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JPanel container34 = new JPanel();
        container34.setLayout(new GridLayoutManager(1, 1, new Insets(0, 6, 0, 0), -1, -1, false, false));
        panel46.add(container34, new GridConstraints(1, 0, 1, 2, 0, 3, 3, 3, null, null, null));

        final JCheckBox box44 = new JCheckBox();
        contactSyncBox = box44;
        box44.setHorizontalAlignment(10);
        box44.setName("enableSync");
        box44.setOpaque(false);
        box44.setText("Enable contacts synchronization");
        box44.setMnemonic('E');
        box44.setDisplayedMnemonicIndex(0);
        container34.add(box44, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JPanel container35 = new JPanel();
        container35.setLayout(new GridLayoutManager(1, 1, new Insets(5, 5, 5, 0), -1, -1, false, false));
        panel46.add(container35, new GridConstraints(6, 0, 1, 2, 0, 3, 3, 3, null, null, null));

        final JLabel label67 = new JLabel();
        descriptionLabel = label67;
        label67.setText("Sync Mode Placeholder");
        container35.add(label67, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));

        final JPanel container36 = new JPanel();
        container36.setLayout(new GridLayoutManager(1, 1, new Insets(0, 6, 0, 0), -1, -1, false, false));
        panel46.add(container36, new GridConstraints(7, 0, 1, 2, 0, 3, 3, 3, null, null, null));

        final JCheckBox box45 = new JCheckBox();
        autoSyncCheckBox = box45;
        box45.setText("Syncronize removed contacts");
        box45.setMnemonic('M');
        box45.setDisplayedMnemonicIndex(13);
        container36.add(box45, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JPanel container37 = new JPanel();
        container37.setLayout(new GridLayoutManager(1, 1, new Insets(0, 6, 0, 0), -1, -1, false, false));
        panel46.add(container37, new GridConstraints(8, 0, 1, 2, 0, 3, 3, 3, null, null, null));

        final JCheckBox box46 = new JCheckBox();
        groupSyncBox = box46;
        box46.setText("Skip contacts with empty name");
        box46.setMnemonic('K');
        box46.setDisplayedMnemonicIndex(1);
        container37.add(box46, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JPanel container38 = new JPanel();
        container38.setLayout(new GridLayoutManager(1, 1, new Insets(0, 6, 0, 0), -1, -1, false, false));
        panel46.add(container38, new GridConstraints(4, 0, 1, 1, 0, 3, 3, 3, null, null, null));

        final JCheckBox box47 = new JCheckBox();
        deleteOrphansBox = box47;
        box47.setText("Restore Removed Contacts");
        box47.setMnemonic('R');
        box47.setDisplayedMnemonicIndex(0);
        container38.add(box47, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JPanel panel52 = new JPanel();
        panel52.setLayout(new BorderLayout(-1, 10));
        panel46.add(panel52, new GridConstraints(0, 0, 1, 2, 0, 3, 3, 3, null, null, null));
        panel52.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0), "", 0, 0, null, new Color(-16777216)));

        final JLabel label68 = new JLabel();
        final Font font13 = label68.getFont();
        if (font13 != null) label68.setFont(new Font(font13.getName(), 1, 14));
        label68.setHorizontalAlignment(11);
        label68.setHorizontalTextPosition(11);
        label68.setText("Placeholder");
        panel52.add(label68, "East");

        final JSeparator separator13 = new JSeparator();
        separator13.setOrientation(0);
        panel52.add(separator13, "South");

        panel52.add(new Spacer(), "Center");

        final JLabel label69 = new JLabel();
        label69.setIcon(new ImageIcon(getClass().getResource("/res/Contacts.png")));
        label69.setText("Contacts");
        panel52.add(label69, "West");

        panel46.add(new Spacer(), new GridConstraints(10, 0, 1, 1, 0, 2, 1, 6, null, null, null));

        final JPanel panel53 = new JPanel();
        panel53.setLayout(new GridLayoutManager(6, 1, new Insets(5, 5, 5, 5), -1, -1, false, false));
        panel53.setName("tab7");
        // Tab 14: address book type and path, group mapping, and the My Contacts option.
        pane1.addTab("14", null, panel53, null);

        panel53.add(new Spacer(), new GridConstraints(5, 0, 1, 1, 0, 2, 1, 6, null, null, null));

        final JPanel panel54 = new JPanel();
        panel54.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel53.add(panel54, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        panel54.setBorder(BorderFactory.createTitledBorder(null, "Address Book type", 0, 0, null, null));

        final JRadioButton button43 = new JRadioButton();
        localAddressBookRadio = button43;
        button43.setText("Main Personal Address Book");
        button43.setMnemonic('M');
        button43.setDisplayedMnemonicIndex(0);
        panel54.add(button43, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JRadioButton button44 = new JRadioButton();
        defaultMailBookRadio = button44;
        button44.setText("Default Mail Database");
        button44.setMnemonic('D');
        button44.setDisplayedMnemonicIndex(0);
        panel54.add(button44, new GridConstraints(1, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JRadioButton button45 = new JRadioButton();
        manualBookRadio = button45;
        button45.setText("Defined Manually");
        button45.setMnemonic('E');
        button45.setDisplayedMnemonicIndex(1);
        panel54.add(button45, new GridConstraints(2, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JPanel panel55 = new JPanel();
        accountPanel = panel55;
        panel55.setLayout(new GridLayoutManager(1, 1, new Insets(0, 5, 5, 5), -1, -1, false, false));
        panel53.add(panel55, new GridConstraints(2, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        panel55.setBorder(BorderFactory.createTitledBorder(null, "Address Book path", 0, 0, null, null));

        final JPanel container39 = new JPanel();
        container39.setLayout(new GridLayoutManager(4, 2, new Insets(0, 0, 0, 0), -1, 5, false, false));
        panel55.add(container39, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null, 0, true));

        final JLabel label70 = new JLabel();
        label70.setText("Database Location:");
        container39.add(label70, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));

        final JLabel label71 = new JLabel();
        label71.setText("Sever:");
        label71.setDisplayedMnemonic('V');
        label71.setDisplayedMnemonicIndex(2);
        container39.add(label71, new GridConstraints(2, 0, 1, 1, 8, 0, 0, 0, null, null, null));

        final JTextField field15 = new JTextField();
        bookServerField = field15;
        container39.add(field15, new GridConstraints(2, 1, 1, 1, 8, 1, 6, 0, null, new Dimension(150, -1), null));

        final JTextField field16 = new JTextField();
        bookDatabaseField = field16;
        container39.add(field16, new GridConstraints(3, 1, 1, 1, 8, 1, 6, 0, null, new Dimension(150, -1), null));

        final JLabel label72 = new JLabel();
        label72.setText("Database:");
        label72.setDisplayedMnemonic('T');
        label72.setDisplayedMnemonicIndex(2);
        container39.add(label72, new GridConstraints(3, 0, 1, 1, 8, 0, 0, 0, null, null, null));

        final JPanel container40 = new JPanel();
        container40.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, 0, false, false));
        container39.add(container40, new GridConstraints(0, 1, 2, 1, 0, 3, 3, 3, null, null, null));

        final JRadioButton button46 = new JRadioButton();
        autoDetectRadio = button46;
        button46.setText("Server");
        button46.setMnemonic('S');
        button46.setDisplayedMnemonicIndex(0);
        container40.add(button46, new GridConstraints(0, 0, 1, 2, 8, 0, 3, 0, null, null, null));

        final JRadioButton button47 = new JRadioButton();
        bookLocalRadio = button47;
        button47.setText("Local Workstation");
        button47.setMnemonic('L');
        button47.setDisplayedMnemonicIndex(0);
        container40.add(button47, new GridConstraints(0, 2, 1, 1, 8, 0, 3, 0, null, null, null));

        container39.add(new Spacer(), new GridConstraints(1, 0, 1, 1, 0, 2, 1, 6, null, null, null));

        final JPanel panel56 = new JPanel();
        panel56.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel53.add(panel56, new GridConstraints(3, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        panel56.setBorder(BorderFactory.createTitledBorder(null, "Synchronize Google groups with IBM Notes ", 0, 0, null, null));

        final JRadioButton button48 = new JRadioButton();
        categoriesRadio = button48;
        button48.setText("Categories");
        button48.setMnemonic('C');
        button48.setDisplayedMnemonicIndex(0);
        panel56.add(button48, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JRadioButton button49 = new JRadioButton();
        groupsRadio = button49;
        button49.setText("Groups");
        button49.setMnemonic('G');
        button49.setDisplayedMnemonicIndex(0);
        panel56.add(button49, new GridConstraints(1, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JRadioButton button50 = new JRadioButton();
        bothGroupsRadio = button50;
        button50.setText("Both");
        button50.setMnemonic('B');
        button50.setDisplayedMnemonicIndex(0);
        panel56.add(button50, new GridConstraints(2, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JPanel container41 = new JPanel();
        container41.setLayout(new GridLayoutManager(1, 1, new Insets(0, 6, 0, 0), -1, -1, false, false));
        panel53.add(container41, new GridConstraints(4, 0, 1, 1, 0, 3, 3, 3, null, null, null));

        final JCheckBox box48 = new JCheckBox();
        autoSyncCheckBox2 = box48;
        box48.setText("Move IBM Notes contacts to My Contacts Google group");
        box48.setMnemonic('O');
        box48.setDisplayedMnemonicIndex(1);
        container41.add(box48, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JPanel panel57 = new JPanel();
        panel57.setLayout(new BorderLayout(-1, 10));
        panel53.add(panel57, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        panel57.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0), "", 0, 0, null, new Color(-16777216)));

        final JLabel label73 = new JLabel();
        final Font font14 = label73.getFont();
        if (font14 != null) label73.setFont(new Font(font14.getName(), 1, 14));
        label73.setHorizontalAlignment(11);
        label73.setHorizontalTextPosition(11);
        label73.setText("Placeholder");
        panel57.add(label73, "East");

        final JSeparator separator14 = new JSeparator();
        separator14.setOrientation(0);
        panel57.add(separator14, "South");

        panel57.add(new Spacer(), "Center");

        final JLabel label74 = new JLabel();
        label74.setIcon(new ImageIcon(getClass().getResource("/res/Contacts.png")));
        label74.setText("Contacts IBM Notes");
        panel57.add(label74, "West");

        final JPanel panel58 = new JPanel();
        filterPanel = panel58;
        panel58.setLayout(new GridLayoutManager(8, 1, new Insets(5, 5, 5, 5), -1, -1, false, false));
        panel58.setName("tab8");
        // Tab 15: contacts filtering, the page handled by syncDependentPanels.
        pane1.addTab("15", null, panel58, null);

        panel58.add(new Spacer(), new GridConstraints(7, 0, 1, 1, 0, 2, 1, 6, null, null, null));

        final JPanel panel59 = new JPanel();
        panel59.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel59.setBackground(UIManager.getColor("Panel.background"));
        panel58.add(panel59, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        panel59.setBorder(BorderFactory.createTitledBorder(null, "Filter by categories", 0, 0, null, null));

        final JCheckBox box49 = new JCheckBox();
        advancedCheckBox = box49;
        box49.setText("Syncronize all contacts");
        box49.setMnemonic('A');
        box49.setDisplayedMnemonicIndex(11);
        panel59.add(box49, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JCheckBox box50 = new JCheckBox();
        duplicatesBox = box50;
        box50.setText("Syncronize contacts without any category assigned");
        box50.setMnemonic('C');
        box50.setDisplayedMnemonicIndex(11);
        panel59.add(box50, new GridConstraints(1, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JPanel panel60 = new JPanel();
        panel60.setLayout(new GridLayoutManager(1, 2, new Insets(5, 0, 5, 0), -1, -1, false, false));
        panel58.add(panel60, new GridConstraints(4, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        panel60.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), null, 0, 0, null, null));

        final JButton button51 = new JButton();
        resetButton = button51;
        button51.setText("Retrieve Categories");
        button51.setMnemonic('R');
        button51.setDisplayedMnemonicIndex(0);
        panel60.add(button51, new GridConstraints(0, 1, 1, 1, 0, 1, 3, 0, null, null, null));

        panel60.add(new Spacer(), new GridConstraints(0, 0, 1, 1, 0, 1, 6, 1, null, null, null));

        panel58.add(new Spacer(), new GridConstraints(3, 0, 1, 1, 0, 2, 1, 0, new Dimension(-1, 5), new Dimension(-1, 5), new Dimension(-1, 5)));

        final JPanel panel61 = new JPanel();
        panel61.setLayout(new GridLayoutManager(1, 1, new Insets(0, 2, 0, 0), -1, -1, false, false));
        panel58.add(panel61, new GridConstraints(6, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        panel61.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), null, 0, 0, null, null));

        final JCheckBox box51 = new JCheckBox();
        debugCheckBox = box51;
        box51.setSelected(false);
        box51.setText("<html>Synchronize contacts with categories not present <br>in this list (ex. created after this list is built)</html>");
        box51.setMnemonic('S');
        box51.setDisplayedMnemonicIndex(6);
        panel61.add(box51, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JPanel panel62 = new JPanel();
        contactGroupsPanel = panel62;
        panel62.setLayout(new GridLayoutManager(4, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        // The group list uses the text field background, which setBackgroundFromParent copies onto
        // its check boxes in loadSettings.
        panel62.setBackground(UIManager.getColor("TextField.background"));
        panel58.add(panel62, new GridConstraints(2, 0, 1, 1, 0, 3, 3, 3, null, null, null));

        final Border border = BorderFactory.createEmptyBorder();
        final Font font15 = panel62.getFont();
        panel62.setBorder(BorderFactory.createTitledBorder(border, null, 0, 0, new Font(font15.getName(), font15.getStyle(), font15.getSize()), new Color(-16777216)));

        final JCheckBox box52 = new JCheckBox();
        box52.setText("My Contacts");
        panel62.add(box52, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JCheckBox box53 = new JCheckBox();
        box53.setText("Friends");
        panel62.add(box53, new GridConstraints(1, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JCheckBox box54 = new JCheckBox();
        box54.setText("Family");
        panel62.add(box54, new GridConstraints(2, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JCheckBox box55 = new JCheckBox();
        box55.setText("Coworkers");
        panel62.add(box55, new GridConstraints(3, 0, 1, 1, 8, 0, 3, 0, null, null, null));

        final JScrollPane pane3 = new JScrollPane();
        // The category list scrolls and has a fixed minimum and preferred height of 100 pixels.
        panel58.add(pane3, new GridConstraints(5, 0, 1, 1, 0, 3, 7, 7, new Dimension(-1, 100), new Dimension(-1, 100), null));

        final Border border1 = BorderFactory.createEmptyBorder();
        final Font font16 = pane3.getFont();
        pane3.setBorder(BorderFactory.createTitledBorder(border1, null, 0, 0, new Font(font16.getName(), font16.getStyle(), font16.getSize()), null));

        final JPanel panel63 = new JPanel();
        categoriesPanel = panel63;
        // Starts with GridBagLayout; populateCategoryBoxes replaces it with a vertical BoxLayout.
        panel63.setLayout(new GridBagLayout());
        panel63.setBackground(UIManager.getColor("TextField.background"));
        pane3.setViewportView(panel63);

        final JPanel panel64 = new JPanel();
        panel64.setLayout(new BorderLayout(-1, 10));
        panel58.add(panel64, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        panel64.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0), "", 0, 0, null, new Color(-16777216)));

        final JLabel label75 = new JLabel();
        final Font font17 = label75.getFont();
        if (font17 != null) label75.setFont(new Font(font17.getName(), 1, 14));
        label75.setHorizontalAlignment(11);
        label75.setHorizontalTextPosition(11);
        label75.setText("Placeholder");
        panel64.add(label75, "East");

        final JSeparator separator15 = new JSeparator();
        separator15.setOrientation(0);
        panel64.add(separator15, "South");

        panel64.add(new Spacer(), "Center");

        final JLabel label76 = new JLabel();
        label76.setIcon(new ImageIcon(getClass().getResource("/res/Contacts.png")));
        label76.setText("Contacts Filtering");
        panel64.add(label76, "West");

        final JPanel container42 = new JPanel();
        container42.setLayout(new GridLayoutManager(1, 4, new Insets(10, 0, 0, 0), -1, -1, false, false));
        // Bottom row: About on the left, a spacer, then OK and Cancel.
        panel.add(container42, new GridConstraints(1, 0, 1, 2, 0, 3, 3, 1, null, null, null));

        final JButton button52 = new JButton();
        okButton = button52;
        button52.setText("OK");
        container42.add(button52, new GridConstraints(0, 2, 1, 1, 0, 1, 3, 0, null, new Dimension(70, -1), null));

        final JButton button53 = new JButton();
        cancelButton = button53;
        button53.setText("Cancel");
        container42.add(button53, new GridConstraints(0, 3, 1, 1, 0, 1, 3, 0, null, new Dimension(70, -1), null));

        final JButton button54 = new JButton();
        aboutButton = button54;
        button54.setText("About...");
        button54.setMnemonic('U');
        button54.setDisplayedMnemonicIndex(3);
        container42.add(button54, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, new Dimension(70, -1), null));

        container42.add(new Spacer(), new GridConstraints(0, 1, 1, 1, 0, 1, 6, 1, null, null, null));

        // A label mnemonic moves focus to its labelFor component. Only these four labels have one,
        // so the other labels' displayed mnemonics only underline a letter. label28 ("Product
        // key:") points at field10, which is stored as productKeyField.
        label17.setLabelFor(field5);
        label18.setLabelFor(field6);
        label28.setLabelFor(field10);
        label42.setLabelFor(spinner3);

        // Each ButtonGroup makes its radios exclusive. In order they cover: contact sync mode,
        // two-way conflict, first run, address book type, book location, group mapping, direction,
        // one-way conflict, mail location, and then the calendar pages.
        final ButtonGroup group = new ButtonGroup();
        group.add(button32);
        group.add(button31);

        final ButtonGroup group1 = new ButtonGroup();
        group1.add(button33);
        group1.add(button35);
        group1.add(button34);

        final ButtonGroup group2 = new ButtonGroup();
        group2.add(button36);
        group2.add(button37);
        group2.add(button38);

        final ButtonGroup group3 = new ButtonGroup();
        group3.add(button43);
        group3.add(button44);
        group3.add(button45);

        final ButtonGroup group4 = new ButtonGroup();
        group4.add(button46);
        group4.add(button47);

        final ButtonGroup group5 = new ButtonGroup();
        group5.add(button48);
        group5.add(button49);
        group5.add(button50);

        final ButtonGroup group6 = new ButtonGroup();
        group6.add(button39);
        group6.add(button40);

        final ButtonGroup group7 = new ButtonGroup();
        group7.add(button41);
        group7.add(button42);

        new ButtonGroup();

        final ButtonGroup group8 = new ButtonGroup();
        group8.add(button7);
        group8.add(button6);

        final ButtonGroup group9 = new ButtonGroup();
        group9.add(button12);
        group9.add(button12);
        group9.add(button11);

        final ButtonGroup group10 = new ButtonGroup();
        group10.add(button17);
        group10.add(button17);
        group10.add(button16);

        final ButtonGroup group11 = new ButtonGroup();
        group11.add(button18);
        group11.add(button18);
        group11.add(button19);

        new ButtonGroup();

        final ButtonGroup group12 = new ButtonGroup();
        group12.add(button13);
        group12.add(button13);
        group12.add(button14);
        group12.add(button15);

        final ButtonGroup group13 = new ButtonGroup();
        group13.add(button21);
        group13.add(button21);
        group13.add(button20);

        final ButtonGroup group14 = new ButtonGroup();
        group14.add(button22);
        group14.add(button22);
        group14.add(button23);

        final ButtonGroup group15 = new ButtonGroup();
        group15.add(button25);
        group15.add(button25);
        group15.add(button26);
        group15.add(button27);

        final ButtonGroup group16 = new ButtonGroup();
        group16.add(button28);
        group16.add(button28);
        group16.add(button29);
        group16.add(button30);
    }

    // Strips every non-digit character from text entered into the document.
    final class DigitsOnlyFilter extends DocumentFilter {

        @Override
        public final void insertString(DocumentFilter.FilterBypass fb, int offset, String string,
                AttributeSet attr) throws BadLocationException {
            fb.insertString(offset, string.replaceAll("\\D++", ""), attr);
        }

        @Override
        public final void replace(DocumentFilter.FilterBypass fb, int offset, int length, String text,
                AttributeSet attrs) throws BadLocationException {
            // A null replacement is passed through unchanged, which keeps plain deletions working.
            fb.replace(offset, length, text == null ? null : text.replaceAll("\\D++", ""), attrs);
        }
    }

    /**
     * Holds the Google account email seen when the dialog opened, next to the dialog's settings,
     * so a later browser authorization of another account can be detected.
     */
    public final class SettingsSnapshot {

        private Settings settings;
        public String accountEmail;

        SettingsSnapshot(Window parent, Settings settings) {
            this.settings = settings;
            // The email starts equal to the settings value, so isUnchanged is true until
            // authorizeGoogle stores a different accepted account.
            accountEmail = this.settings.getAccountEmail();
        }

        final boolean isUnchanged() {
            // Compares without case, for example "User@Mail" and "user@mail" count as the same
            // account.
            return accountEmail.equalsIgnoreCase(settings.getAccountEmail());
        }
    }

    // Tree entry for a settings tab; fills the tab's "Placeholder" header with its title and icon.
    final class SectionNode {

        private String title;
        int tabIndex;
        ImageIcon icon;

        @Override
        public final String toString() {
            return title;
        }

        public SectionNode(String title, int iconId, String imageLocation) {
            this.title = title;
            // The second argument is stored as the tab index that the tree selection listener
            // opens.
            this.tabIndex = iconId;
            this.icon = imageLocation.isEmpty() ? null : createImageIcon(SyncSettingsPanel.this, imageLocation);

            // An empty title, used only by the root, skips the header lookup.
            if (!this.title.isEmpty()) {
                // Throws if tabbedPane has no tab at this index, so the tabs must exist before any
                // SectionNode is built.
                final JPanel content = (JPanel) tabbedPane.getComponentAt(iconId);
                for (Component c : content.getComponents()) {
                    JPanel panel = null;
                    BorderLayout _bl = null;
                    // Only direct children of the page are checked. The first JPanel with a
                    // BorderLayout whose east label reads "Placeholder", compared without case, is
                    // taken; other children are skipped.
                    if (!((c instanceof JPanel) && ((panel = (JPanel) c).getLayout() instanceof BorderLayout
                            && ((_bl = (BorderLayout) panel.getLayout()) != null
                            && _bl.getLayoutComponent(BorderLayout.EAST) != null
                            && ((JLabel) _bl.getLayoutComponent(BorderLayout.EAST)).getText()
                                    .equalsIgnoreCase("Placeholder"))))) {
                        continue;
                    }

                    // Registering the header keeps setPanelEnabled from disabling it with the rest
                    // of the page.
                    panels.add(panel);

                    JLabel jl = (JLabel) _bl.getLayoutComponent(BorderLayout.EAST);
                    jl.setText(this.title);

                    // The west label loses its text and shows this node's icon, or no icon when
                    // the resource was missing.
                    jl = (JLabel) _bl.getLayoutComponent(BorderLayout.WEST);
                    jl.setIcon(this.icon);
                    jl.setText("");

                    jl = (JLabel) _bl.getLayoutComponent(BorderLayout.EAST);
                    jl.setText(this.title);
                    // Stops after the first matching header, so a page with more than one such
                    // panel has only its first one filled.
                    break;
                }
            }
        }
    }
}
