package Forms;

import Forms.base.BaseDialog;
import Syncronization.Settings.Settings;
import Syncronization.Settings.Settings.AddrBookType;
import Syncronization.Settings.Settings.ContSyncMode;
import Syncronization.Settings.Settings.ContactsFirstTimeMode;
import Syncronization.Settings.Settings.ContactsGroupType;

import Utils.LotusHelper;
import Utils.ExceptionFormatter;

import java.awt.Component;
import java.awt.Graphics;
import java.io.File;
import java.util.ArrayList;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.plaf.basic.BasicTabbedPaneUI;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import lotus.domino.Name;
import lotus.domino.Session;

import org.apache.log4j.PropertyConfigurator;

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
	private JPanel twoWayPanel;
	public JTabbedPane tabbedPane;
	private JLabel descriptionLabel;
	private JCheckBox autoSyncCheckBox;
	private JCheckBox groupSyncBox;
	private JRadioButton contactsRadio;
	private JRadioButton activeRadio;
	private JRadioButton mergeRadio;
	private JCheckBox autoSyncCheckBox2;
	private JCheckBox advancedCheckBox;
	private JCheckBox duplicatesBox;
	private JCheckBox debugCheckBox;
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
	private JRadioButton alwaysOverwriteRadio;
	private JRadioButton authRadioD;
	private JPanel directionPanel;
	private JPanel oneWayPanel;
	private JPanel contactsOptionsPanel;
	private JRadioButton twoWayRadio;
	private JPanel filterPanel;
	private JPanel categoriesPanel;
	private JPanel contactGroupsPanel;
	private JCheckBox deleteOrphansBox;
	private JPanel firstRunPanel;
	private JButton addButton;
	private JButton removeButton;
	private JCheckBox addToInboxCheck;
	private JPanel accountPanel2;
	private JCheckBox dryRunCheckBox;
	private JLabel forDaysLabel;
	private JSpinner intervalSpinner2;
	private JLabel intervalLabel;
	private JCheckBox forwardCheck;
	private JButton browseButton2;
	private JTextField googleEmailField;
	private JButton checkUpdateButton;
	private JLabel lastCheckedLabel;
	private JCheckBox checkUpdateOnStartCheck;
	private JCheckBox checkUpdateDailyCheck;
	public JTextField addressBookField;
	private JButton activateButton;
	private JButton buyButton;
	private JPanel buttonPanel;

	/**
	 * Accepts only digits in a text field
	 */
	final class DigitsOnlyFilter extends DocumentFilter {
		public final void insertString(FilterBypass fb, int offset, String string, AttributeSet attr)
            throws BadLocationException
        {
			// Non-digits are stripped rather than the whole insert being rejected, so pasting
			// "12ab3" puts "123" into the field.
			fb.insertString(offset, string.replaceAll("\\D++", ""), attr); // remove
																			// non-digits
		}

		public final void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
            throws BadLocationException
        {
			// Same stripping as insertString; a replacement made only of non-digits still removes
			// the selected range and inserts nothing.
			fb.replace(offset, length,
					text.replaceAll("\\D++", ""), // remove non-digits
					attrs);
		}
	}

	private Settings settings;

	private DefaultMutableTreeNode mailNode;
	private DefaultMutableTreeNode calendarNode;
	private DefaultMutableTreeNode contactsNode;

	/** Loads the log4j configuration from the working directory */
	public static void configureLogging() {
		File file = new File(System.getProperty("user.dir"), "log4j.properties");
		PropertyConfigurator.configure(file.getAbsolutePath());
	}

	private void syncDependentPanels() {
		// The filter panel is disabled while advanced filtering is on; the checkbox itself is
		// excluded so it can still be switched back.
		setPanelEnabled(filterPanel, !advancedCheckBox.isSelected(), advancedCheckBox);
	}

	private void updateVisibility() {
		// Two-way and one-way controls are mutually visible. The description is refreshed
		// afterwards because it is derived from the same radios.
		twoWayPanel.setVisible(twoWayRadio.isSelected());
		oneWayPanel.setVisible(!twoWayRadio.isSelected());
		directionPanel.setVisible(!twoWayRadio.isSelected());
		deleteOrphansBox.setVisible(!twoWayRadio.isSelected());
		updateSyncDescription();
	}

	/**
	 * Contact child nodes are detached or reattached instead of hidden, and reloadTree is needed
	 * because node changes do not notify the model. Re-adding a node already under contactsNode
	 * moves it rather than duplicating it. The first-run panel is enabled only while the first
	 * contacts sync has not been done.
	 */
	private void onContactSyncToggled() {
		if (contactSyncBox.isSelected()) {
			for (DefaultMutableTreeNode node : contactNodes) {
				contactsNode.add(node);
			}
			setPanelEnabled(contactsOptionsPanel, true, contactSyncBox);
			setPanelEnabled(firstRunPanel, !settings.isContactsFirstSyncDone(), null);
		} else {
			for (DefaultMutableTreeNode node : contactNodes) {
				node.removeFromParent();
			}
			setPanelEnabled(contactsOptionsPanel, false, contactSyncBox);
		}
		reloadTree();

	}

	/**
	 * DefaultTreeModel.reload collapses the tree, so every row is expanded again. getRowCount
	 * grows as rows open, so the loop also reaches newly shown children.
	 */
	private void reloadTree() {
		// remember selection
		int selectionRow = folderTree.getLeadSelectionRow();
		((DefaultTreeModel) folderTree.getModel()).reload();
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
		if (!(panel instanceof JPanel) && !(panel instanceof JScrollPane))
			return;

		Component[] components = null;

		if (panel instanceof JScrollPane) {
			components = ((JScrollPane) panel).getViewport().getComponents();
		}

		if (panel instanceof JPanel) {
			components = ((JPanel) panel).getComponents();
		}

		for (Component component : components) {
			// skip disabling if checkBox was passed and is the same as
			// "component"
			if (checkBox != component) {
				if (component.isEnabled() != isEnabled
					)
					if (!(component instanceof JPanel))
						component.setEnabled(isEnabled);
			}
			if ((component instanceof JPanel) || (component instanceof JScrollPane)) {
				if (panels.indexOf(component) == -1)
					setPanelEnabled(component, isEnabled, checkBox);
			}
		}
	}

	private ArrayList<JPanel> panels;

	private ArrayList<DefaultMutableTreeNode> mailNodes;

	private ArrayList<DefaultMutableTreeNode> calendarNodes;

	private ArrayList<DefaultMutableTreeNode> contactNodes;

	/**
	 * Maps the radio selections to a mode and caches it in contSyncMode as a side effect. In
	 * two-way mode the checks are not exclusive, so if several radios were selected the last match
	 * wins. If none match, the previous mode is returned, which is null before the first match.
	 */
	private ContSyncMode getContSyncMode(){
		ContSyncMode tmpContSyncMode = null;

		// One-way
		if (oneWayRadio.isSelected()) {
			// Any one-way state without authRadioA selected is treated as Google-authoritative,
			// including neither radio being selected.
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

	private ContSyncMode contSyncMode;

	private void updateSyncDescription() {
		ContSyncMode mode = getContSyncMode();

		String descr = "";
		// With no mode resolved, the label is cleared rather than showing "No description".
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
			// Must run before setAutoDetectServer below, so an empty server field is always stored
			// with auto detection off.
			autoDetectRadio.setSelected(false);
			encryptionRadioB.setSelected(true);
		}
		
		settings.setAutoDetectServer(autoDetectRadio.isSelected());

		// For the mail database, server and database come from the Notes environment, and the two
		// text fields are ignored.
		if (defaultMailBookRadio.isSelected()) {
			Settings settings2 = settings;
			// detect and fill server name
			try {
				Session mailSession = LotusHelper.createSession(settings2.getNotesPassword(), settings2);
				String environmentString = mailSession.getEnvironmentString("MailServer", true);
				if (environmentString != null) {
					environmentString = environmentString.trim();
					Name name = null;
					try {
						name = mailSession.createName(environmentString);
						settings2.setAddressBookServer(name.getAbbreviated());
						settings2.setAutoDetectServer(true);
					} finally {
						// recycle releases the Domino back-end object; doing it in finally frees
						// it even if getAbbreviated throws.
						if (name != null)
							name.recycle();
					}
					settings2.setAutoDetectServer(false);
				}

				// detect mail file path
				String environmentString3 = mailSession.getEnvironmentString("MailFile", true);
				// A missing MailFile entry is stored as an empty database path, not null.
				if (environmentString3 == null)
					environmentString3 = "";
				settings2.setAddressBookDatabase(environmentString3);
			} catch (Exception e) {
				// On failure the error is only logged, and the stored server and database keep
				// whatever they held before.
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

		final ArrayList<String> groups = new ArrayList<String>();
		// Only ticked group boxes are stored; unticked ones are not recorded.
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

		final ArrayList<String> categories = new ArrayList<String>();
		final ArrayList<String> groupsGc = new ArrayList<String>();
		// Every category box name goes into the full list, and the ticked ones also go into the
		// selected list.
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

		return true;
	}

	private void loadSettings() {
		try {
			// Sync Contacts
			contactSyncBox.setSelected(settings.isSyncContacts());
			// Runs early so the contact tree nodes and option panels match the loaded flag before
			// the remaining controls are filled.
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

			if (!authRadioB.isSelected() && !authRadioB.isSelected())
				authRadioA.setSelected(true);
			if (!alwaysOverwriteRadio.isSelected() && !authRadioD.isSelected())
				authRadioD.setSelected(true);
			// One-way or unset modes still leave a two-way choice selected, so switching to
			// two-way starts on newer-wins.
			if (!latestWinsRadio.isSelected() && !modeRadioD.isSelected() && !googleOverwritesRadio.isSelected())
				latestWinsRadio.setSelected(true);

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
			encryptionRadioB.setSelected(!autoDetectRadio.isSelected());

			bookServerField.setText(settings.getAddressBookServer());
			bookDatabaseField.setText(settings.getAddressBookDatabase());

			// Called after both fields are filled, so it sees the loaded server and database
			// values.
			updateAddressBookFields();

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
				// Saved groups only tick boxes; a box that is already ticked stays ticked even if
				// it is not in the saved list.
				if (c instanceof JCheckBox) {
					setBackgroundFromParent((JCheckBox) c);
					if (settings.getContactGroups().contains(((JCheckBox) c).getText())) {
						((JCheckBox) c).setSelected(true);
					}
				}
			}

			populateCategories(settings.getAllCategories(), settings.getSelectedCategories());

			// Kept last so the filter panel's enabled state follows the advanced flag loaded
			// above.
			syncDependentPanels();

		} catch (final Exception e) {
			// Any failure stops loading at that point, so later controls keep their current state
			// while the error is shown.
			logger.error(ExceptionFormatter.format(e),e);
			JOptionPane.showMessageDialog(this,
					ExceptionFormatter.format(e), "Error", JOptionPane.ERROR_MESSAGE);
		}

	}

	/**
	 * Requires mailNodes, calendarNodes and contactNodes to be created beforehand. Each
	 * SectionNode gets a distinct number from 0 to 15.
	 */
	private void buildTree() {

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
		// onContactSyncToggled uses this list to detach and reattach these nodes.
		contactNodes.add(syncNode3);
		contactNodes.add(filteringNode);

		folderTree.setModel(new DefaultTreeModel(root));
		// Rows are expanded before the root is hidden, so every section shows up open.
		for (int i = 0; i < folderTree.getRowCount(); i++)
			folderTree.expandRow(i);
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
			 * Every node in the tree must carry a SectionNode user object; any other object makes
			 * the cast fail while painting.
			 */
			public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
                    boolean expanded, boolean leaf, int row, boolean hasFocus)
            {

				super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

				Object o = ((DefaultMutableTreeNode) value).getUserObject();

				o = ((DefaultMutableTreeNode) value).getUserObject();
				setIcon(((SectionNode) o).icon);

				return this;
			}
		}

		// assign the new renderer to the tree
		folderTree.setCellRenderer(new NodeCellRenderer());

		// let each row take the height of its renderer
		folderTree.setRowHeight(0);
	}

}
