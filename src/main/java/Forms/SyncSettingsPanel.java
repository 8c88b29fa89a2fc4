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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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

public class SyncSettingsPanel extends BaseDialog {
	private JPanel mainPanel;
	private JButton okButton;
	private JButton cancelButton;
	private JTree folderTree;
	private JCheckBox contactSyncBox;
	private JRadioButton oneWayRadio;
	private JRadioButton mergeRadio;
	private JRadioButton activeRadio;
	private JRadioButton modeRadioD;
	private JPanel sectionsPanel;
	public JTabbedPane tabbedPane;
	private JLabel descriptionLabel;
	private JCheckBox groupSyncBox;
	private JCheckBox duplicatesBox;
	private JRadioButton latestWinsRadio;
	private JRadioButton sourceWinsRadio;
	private JRadioButton targetWinsRadio;
	private JCheckBox backupCheckBox;
	private JCheckBox advancedCheckBox;
	private JCheckBox debugCheckBox;
	private JCheckBox logCheckBox;
	private JButton resetButton;
	private JRadioButton localAddressBookRadio;
	private JRadioButton defaultMailBookRadio;
	private JRadioButton manualBookRadio;
	private JRadioButton autoDetectRadio;
	private JRadioButton encryptionRadioB;
	private JTextField bookServerField;
	private JTextField bookDatabaseField;
	private JRadioButton categoriesRadio;
	private JRadioButton groupsRadio;
	private JRadioButton bothGroupsRadio;
	private JRadioButton authRadioA;
	private JRadioButton authRadioB;
	private JRadioButton contactsRadio;
	private JRadioButton googleOverwritesRadio;
	private JPanel directionPanel;
	private JPanel contactsPanel;
	private JPanel contactsOptionsPanel;
	private JRadioButton twoWayRadio;
	private JPanel accountPanel;
	private JPanel filterPanel;
	private JPanel categoriesPanel;
	private JPanel contactGroupsPanel;
	private JCheckBox deleteOrphansBox;
	private JPanel autoSyncPanel;
	private JCheckBox autoSyncCheck;
	private JSpinner intervalSpinner;
	private JCheckBox autorunCheck;
	public JPasswordField passwordField;
	private JButton testButton;
	private JRadioButton localMailRadio;
	private JRadioButton notesIdFileRadio;
	private JTextField mailServerField;
	private JCheckBox allFoldersCheck;
	private JButton browseButton2;
	private JSpinner pollSpinner;
	private JCheckBox encryptedSyncCheck;
	private JCheckBox markReadCheck;
	private JTextField emailField;
	private JPanel notesPanel;
	private JCheckBox googleCheck;
	public JComboBox folderBox;
	private JButton addButton;
	private JButton removeButton;
	private JCheckBox addToInboxCheck;
	private JPanel mailOptionsPanel;
	private JCheckBox dryRunCheckBox;
	private JLabel intervalLabel;
	private JSpinner intervalSpinner2;
	private JLabel forwardLabel;
	private JCheckBox forwardCheck;
	private JButton browseButton;
	private JTextField accountEmailField;
	private JButton checkUpdateButton;
	private JLabel lastCheckedLabel;
	private JCheckBox checkUpdateOnStartCheck;
	private JCheckBox checkUpdateDailyCheck;
	public JLabel activationDescriptionLabel;
	public JTextField activationCodeField;
	private JButton activateButton;
	private JButton buyButton;
	private JPanel licensePanel;
	private JCheckBox dailyCheck;
	private JSpinner dailySpinner;
	private JTextField dailyTimeField;
	private JButton aboutButton;
	private JCheckBox proxyAuthCheck;
	private JTextField proxyUserField;
	private JPasswordField proxyPasswordField;
	private JTextField proxyHostField;
	private JTextField proxyPortField;
	private JCheckBox httpsCheckBox;
	private JCheckBox noProxyCheck;
	private JCheckBox dateCheck;
	private JLabel proxyInfoLabel;
	private JCheckBox autoUpdateCheckBox;
	private JCheckBox customClientCheck;
	private JButton exportButton;
	private JLabel clientIdLabel;
	private JTextField clientIdField;
	private JLabel clientSecretLabel;
	private JTextField clientSecretField;
	private JCheckBox filterCheckBox;
	private JCheckBox customCheckBox;
	private JTextField limitField;
	private JTextField portInputField;
	private ArrayList<DefaultMutableTreeNode> contactNodes;
	private ArrayList<DefaultMutableTreeNode> calendarNodes;
	private ArrayList<DefaultMutableTreeNode> contactNodes2;
	private Settings settings;
	private DefaultMutableTreeNode contactsNode;
	private DefaultMutableTreeNode calendarNode;
	private DefaultMutableTreeNode contactsNode2;
	private ArrayList<JPanel> panels;
	private SettingsSnapshot account;
	private String notesPassword;
	private int intervalMinutes;
	private Settings.ContSyncMode contactSyncMode;
	/**
	 * Static, so one result is shared by every instance of this dialog.
	 */
	private static DialogResult dialogResult;
	private static ArrayList<Image> iconImages = null;

	// Removes every non-digit character from text typed or pasted into the field.
	final class DigitsOnlyFilter extends DocumentFilter {
		@Override
		public final void insertString(DocumentFilter.FilterBypass bypass, int offset, String text, AttributeSet attributes)
				throws BadLocationException {
			// The possessive run removes each block of non-digits in one match; pasting "8 0-8"
			// inserts "808", and text with no digits inserts nothing.
			bypass.insertString(offset, text.replaceAll("\\D++", ""), attributes);
		}

		@Override
		public final void replace(DocumentFilter.FilterBypass bypass, int offset, int length, String text,
				AttributeSet attributes) throws BadLocationException {
			bypass.replace(offset, length, text.replaceAll("\\D++", ""), attributes);
		}
	}

	// Remembers the account e-mail as it was when the dialog opened.
	public class SettingsSnapshot {
		private Settings settings;
		public String accountEmail;

		SettingsSnapshot(Window window, Settings settings) {
			this.settings = settings;
			this.accountEmail = this.settings.getAccountEmail();
		}

		final boolean isUnchanged() {
			return accountEmail.equalsIgnoreCase(settings.getAccountEmail());
		}
	}

	public SyncSettingsPanel(Window window) {
		super(window, "Settings");
		// Every component field is dereferenced below, so this call has to stay first.
		$$$setupUI$$$();
		this.contactNodes = new ArrayList<DefaultMutableTreeNode>();
		this.calendarNodes = new ArrayList<DefaultMutableTreeNode>();
		this.contactNodes2 = new ArrayList<DefaultMutableTreeNode>();
		this.settings = null;
		this.contactsNode = null;
		this.calendarNode = null;
		this.contactsNode2 = null;
		this.panels = new ArrayList<JPanel>();
		this.notesPassword = "";
		this.intervalMinutes = 0;
		// Any exception in here is logged and shown, and construction still completes; controls
		// whose setup was not reached stay as they were built.
		try {
			this.setIconImages(loadIcons());
			this.buildTree();
			SyncSettingsPanel panel = this;
			((AbstractDocument) this.limitField.getDocument()).setDocumentFilter(panel.new DigitsOnlyFilter());
			((AbstractDocument) panel.portInputField.getDocument()).setDocumentFilter(panel.new DigitsOnlyFilter());
			this.settings = new Settings();
			Settings settings = this.settings;
			SyncSettingsPanel panel2 = this;
			// This inner catch lets loadSettings and the proxy setup below run even when loading
			// these fields fails partway.
			try {
				panel2.setTitle("Brightleaf Settings");
				// The snapshot must be taken before anything writes the account e-mail, because
				// isUnchanged compares against the value read here.
				panel2.account = panel2.new SettingsSnapshot(panel2, settings);
				// One box stands for both modes: it is checked if either automatic or scheduled
				// sync is on.
				panel2.autoSyncCheck.setSelected(settings.isAutoSyncEnabled() || settings.isScheduledSyncEnabled());
				panel2.intervalSpinner.setValue(settings.getAutoSyncInterval());
				panel2.updateSpinnerState();
				panel2.autorunCheck.setSelected(settings.isAutorun());
				panel2.autoUpdateCheckBox.setSelected(settings.isAutoUpdate());
				panel2.checkUpdateOnStartCheck.setSelected(settings.isCheckUpdateOnStart());
				panel2.checkUpdateDailyCheck.setSelected(settings.isCheckUpdateDaily());
				// A last check at or before minDate is shown as "never"; style 2 is
				// DateFormat.MEDIUM.
				panel2.lastCheckedLabel.setText(settings.getLastUpdateCheck().getTime() <= settings.minDate.getTime() ? "never"
						: SimpleDateFormat.getDateInstance(2).format(settings.getLastUpdateCheck()));
				panel2.customClientCheck.setSelected(settings.isCustomClient());
				panel2.updateFieldsEnabled();
				panel2.clientIdField.setText(settings.getClientId());
				panel2.clientSecretField.setText(settings.getClientSecret());
				panel2.accountEmailField.setText(settings.getAccountEmail());
				populateComboBox(settings.getFolders(), null, panel2.folderBox);
				// The combo must be filled first; a non-editable JComboBox ignores setSelectedItem
				// for an item not in its list.
				panel2.folderBox.setSelectedItem(settings.getSelectedFolder());
				panel2.passwordField.setText(settings.getPassword());
				// The loaded password is also kept apart from the field text.
				panel2.notesPassword = settings.getPassword();
				panel2.mailServerField.setText(settings.getMailServer());
				panel2.emailField.setText(settings.getEmail());
				// The two radios get opposite values, so exactly one of them ends up selected.
				panel2.localMailRadio.setSelected(settings.isLocalMail());
				panel2.notesIdFileRadio.setSelected(!settings.isLocalMail());
				panel2.allFoldersCheck.setSelected(settings.isAllFolders());
				settings.folderSelection = settings.getFolderSelection();
				panel2.updateFolderControls();
				panel2.pollSpinner.setValue(settings.getPollInterval());
				panel2.addToInboxCheck.setSelected(settings.isAddToInbox());
				panel2.encryptedSyncCheck.setSelected(settings.isEncryptedSync());
				panel2.markReadCheck.setSelected(settings.isMarkRead());
				panel2.dryRunCheckBox.setSelected(settings.isDryRun());
				panel2.customCheckBox.setSelected(settings.isCustomEnabled());
				panel2.intervalSpinner2.setValue(settings.getCustomInterval());
				panel2.updateScheduleVisibility();
				panel2.filterCheckBox.setSelected(settings.isFilterEnabled());
				panel2.forwardCheck.setSelected(settings.isForward());
				panel2.updateGoogleFields();
				panel2.intervalMinutes = settings.getIntervalMinutes();
				panel2.showGoogleAuthPanel();
				panel2.dateCheck.setSelected(settings.isDateEnabled());
				panel2.loadFields(settings);
				panel2.applyFolderSelection();
			} catch (Exception ex) {
				Logger2.error(ExceptionFormatter.format(ex), ex);
				// Message type 0 is ERROR_MESSAGE.
				JOptionPane.showMessageDialog(panel2, ExceptionFormatter.format(ex), "Error", 0, null);
			}
			this.loadSettings();
			SyncSettingsPanel panel3 = this;
			this.googleCheck.setSelected(panel3.settings.isGoogleEnabled());
			panel3.updateProxyPanels();
			// The no-proxy option is offered only on Windows; elsewhere it is forced off and
			// hidden so it cannot stay set.
			if (OsDetector.getCurrentSystem() == System.WINDOWS) {
				panel3.noProxyCheck.setSelected(panel3.settings.isNoProxy());
			} else {
				panel3.noProxyCheck.setSelected(false);
				panel3.noProxyCheck.setVisible(false);
			}
			// Any scheme other than "https", in any letter case, leaves the box unchecked.
			panel3.httpsCheckBox.setSelected(panel3.settings.getProxyScheme().equalsIgnoreCase("https"));
			panel3.proxyHostField.setText(panel3.settings.getProxyHost());
			panel3.proxyPortField.setText(Integer.toString(panel3.settings.getProxyPort()));
			panel3.proxyAuthCheck.setSelected(panel3.settings.isProxyAuth());
			panel3.proxyUserField.setText(panel3.settings.getProxyUser());
			// A failure reading the proxy password only logs a warning and leaves the field as it
			// was, so the rest of the proxy section still loads.
			try {
				panel3.proxyPasswordField.setText(panel3.settings.getProxyPassword());
			} catch (Exception ex) {
				Logger2.warn("Can't set password: " + ExceptionFormatter.format(ex), ex);
			}
			// Called again now that host, port and credentials are filled in; the earlier call ran
			// before they were set.
			panel3.updateProxyPanels();
			this.updateVisibility();
			// Row 0 is selected before the tree listener is attached below, so this first
			// selection does not switch the tabbed pane, which keeps the tab it already shows.
			this.folderTree.setSelectionRow(0);
			this.setContentPane(this.mainPanel);
			this.setModal(true);
			this.getRootPane().setDefaultButton(this.okButton);
			this.okButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent actionEvent) {
					SyncSettingsPanel.this.onOK();
				}
			});
			this.cancelButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent actionEvent) {
					SyncSettingsPanel.this.onCancel();
				}
			});
			// Zero is DO_NOTHING_ON_CLOSE; the window listener below sends the close button to
			// onCancel, the same path as the Cancel button and Escape.
			this.setDefaultCloseOperation(0);
			this.addWindowListener(new WindowAdapter() {
				public final void windowClosing(WindowEvent windowEvent) {
					SyncSettingsPanel.this.onCancel();
				}
			});
			// Key code 27 is Escape and condition 1 is WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so
			// Escape cancels while focus is anywhere inside the main panel.
			this.mainPanel.registerKeyboardAction(new ActionListener() {
				public final void actionPerformed(ActionEvent actionEvent) {
					SyncSettingsPanel.this.onCancel();
				}
			}, KeyStroke.getKeyStroke(27, 0), 1);
			this.folderTree.addTreeSelectionListener(new TreeSelectionListener() {
				public final void valueChanged(TreeSelectionEvent treeSelectionEvent) {
					TreePath newLeadSelectionPath;
					// The new lead path is null when the selection is cleared; every node is
					// expected to carry a SectionNode whose tabIndex is a valid tab of the pane,
					// or the cast or setSelectedIndex throws.
					if ((newLeadSelectionPath = treeSelectionEvent.getNewLeadSelectionPath()) != null) {
						SectionNode userObject = (SectionNode) ((DefaultMutableTreeNode) newLeadSelectionPath
								.getPathComponent(newLeadSelectionPath.getPathCount() - 1)).getUserObject();
						SyncSettingsPanel.this.tabbedPane.setSelectedIndex(userObject.tabIndex);
					}
				}
			});
			// A ChangeListener on a button fires on rollover, arm and press as well as on
			// selection, so updateVisibility runs several times per click and must give the same
			// result each time.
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
			ChangeListener changeListener = new ChangeListener() {
				public final void stateChanged(ChangeEvent changeEvent) {
					SyncSettingsPanel.this.updateVisibility();
				}
			};
			this.contactsRadio.addChangeListener(changeListener);
			this.googleOverwritesRadio.addChangeListener(changeListener);
			changeListener = new ChangeListener() {
				public final void stateChanged(ChangeEvent changeEvent) {
					SyncSettingsPanel.this.updateVisibility();
				}
			};
			this.mergeRadio.addChangeListener(changeListener);
			this.activeRadio.addChangeListener(changeListener);
			this.modeRadioD.addChangeListener(changeListener);
			changeListener = new ChangeListener() {
				public final void stateChanged(ChangeEvent changeEvent) {
					SyncSettingsPanel.this.updateTrialState();
				}
			};
			this.localAddressBookRadio.addChangeListener(changeListener);
			this.defaultMailBookRadio.addChangeListener(changeListener);
			this.manualBookRadio.addChangeListener(changeListener);
			changeListener = new ChangeListener() {
				public final void stateChanged(ChangeEvent changeEvent) {
					SyncSettingsPanel.this.updateTrialState();
				}
			};
			this.autoDetectRadio.addChangeListener(changeListener);
			this.encryptionRadioB.addChangeListener(changeListener);
			changeListener = new ChangeListener() {
				public final void stateChanged(ChangeEvent changeEvent) {
					SyncSettingsPanel.this.updateGroupPanels();
				}
			};
			this.categoriesRadio.addChangeListener(changeListener);
			this.groupsRadio.addChangeListener(changeListener);
			this.bothGroupsRadio.addChangeListener(changeListener);
			this.advancedCheckBox.addChangeListener(new ChangeListener() {
				public final void stateChanged(ChangeEvent changeEvent) {
					SyncSettingsPanel.this.syncDependentPanels();
				}
			});
			this.resetButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent actionEvent) {
					SyncSettingsPanel.this.onReset();
				}
			});
			this.deleteOrphansBox.addChangeListener(new ChangeListener() {
				public final void stateChanged(ChangeEvent changeEvent) {
				}
			});
			// ActionListeners fire on user clicks, not on setSelected, which is why the loading
			// code above calls updateSpinnerState and the other update methods itself after
			// setting each box.
			this.autoSyncCheck.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent actionEvent) {
					SyncSettingsPanel.this.updateSpinnerState();
				}
			});
			this.googleCheck.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent actionEvent) {
					SyncSettingsPanel.this.updateProxyPanels();
				}
			});
			this.checkUpdateButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent actionEvent) {
					SyncSettingsPanel.this.onCheckForUpdates(actionEvent, SyncSettingsPanel.this.settings);
				}
			});
			this.browseButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent actionEvent) {
					SyncSettingsPanel.this.browseForNotesIdFileOS();
				}
			});
			this.testButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent actionEvent) {
					// The password is read from the field at click time, not taken from the value
					// loaded when the dialog opened.
					SyncSettingsPanel.this.onTestConnection(new String(SyncSettingsPanel.this.passwordField.getPassword()),
							(Component) actionEvent.getSource());
				}
			});
			this.localMailRadio.addChangeListener(new ChangeListener() {
				public final void stateChanged(ChangeEvent changeEvent) {
					SyncSettingsPanel.this.updateGoogleFields();
				}
			});
			this.notesIdFileRadio.addChangeListener(new ChangeListener() {
				public final void stateChanged(ChangeEvent changeEvent) {
					SyncSettingsPanel.this.updateGoogleFields();
				}
			});
			this.allFoldersCheck.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent actionEvent) {
					SyncSettingsPanel.this.updateFolderControls();
				}
			});
			this.browseButton2.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent actionEvent) {
					SyncSettingsPanel.this.onBrowseIdFile(actionEvent);
				}
			});
			this.markReadCheck.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent actionEvent) {
				}
			});
			this.addButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent actionEvent) {
					SyncSettingsPanel.this.onAddGroupRule();
				}
			});
			this.removeButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent actionEvent) {
					SyncSettingsPanel.this.onRemoveGroupRule(SyncSettingsPanel.this.settings);
				}
			});
			this.customCheckBox.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent actionEvent) {
					SyncSettingsPanel.this.updateScheduleVisibility();
				}
			});
			this.forwardCheck.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent actionEvent) {
					SyncSettingsPanel.this.updateForwardFields();
				}
			});
			this.activateButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent actionEvent) {
					// Proxy settings are saved first so activation uses them; a failed save
					// cancels the activation.
					if (!SyncSettingsPanel.this.saveProxySettings(SyncSettingsPanel.this.settings)) {
						return;
					}
					// The button, status label and sync options are refreshed only after a
					// successful activation.
					if (SyncSettingsPanel.activateLicense(SyncSettingsPanel.this.settings, SyncSettingsPanel.this,
							SyncSettingsPanel.this.activationCodeField)) {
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
			this.dailyCheck.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent actionEvent) {
					SyncSettingsPanel.this.updateRefreshButton();
				}
			});
			this.aboutButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent actionEvent) {
					SyncSettingsPanel.showSettingsDialog(SyncSettingsPanel.this, SyncSettingsPanel.this.settings);
				}
			});
		} catch (Exception ex) {
			Logger2.error(ExceptionFormatter.format(ex), ex);
			JOptionPane.showMessageDialog(this, "Error: " + ExceptionFormatter.format(ex), "Error", 0, null);
		}
		// These listeners are attached outside the try, so they are registered even if setup above
		// failed and settings may still be null.
		this.noProxyCheck.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent actionEvent) {
				SyncSettingsPanel.this.updateProxyPanels();
			}
		});
		this.proxyAuthCheck.addChangeListener(new ChangeListener() {
			public final void stateChanged(ChangeEvent changeEvent) {
				SyncSettingsPanel.this.updateProxyPanels();
			}
		});
		this.dateCheck.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent actionEvent) {
				SyncSettingsPanel.this.applyFolderSelection();
			}
		});
		// Every edit to the activation code, including clearing it, re-evaluates the activate
		// button.
		this.activationCodeField.getDocument().addDocumentListener(new DocumentListener() {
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
		this.exportButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent actionEvent) {
				SyncSettingsPanel.exportSettings(null, null, SyncSettingsPanel.this);
			}
		});
		this.customClientCheck.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent actionEvent) {
				SyncSettingsPanel.this.updateFieldsEnabled();
			}
		});
	}

	// Opens the order page in the browser, or shows its address if no browser can be launched.
	static void openBuyPage() {
		String url = "http://www.brightleaf.example/order";
		try {
			// getDesktop or browse throws where desktop browsing is unsupported; that case falls
			// into the catch and the address is shown instead.
			Desktop.getDesktop().browse(new URI(url));
		} catch (Exception ex) {
			// Message type 1 is INFORMATION_MESSAGE.
			JOptionPane.showMessageDialog(null, "Please open the following URL to buy a key: \n\n" + url, "Buy Now", 1,
					null);
		}
	}

	private static void setBackgroundFromParent(Component component) {
		// The component must already have a parent; the parent's current background is copied once
		// and later changes to it are not followed.
		component.setBackground(component.getParent().getBackground());
	}

}
