/*
 * Collects a name and an optional parent for a new Google folder. The constructor fills the parent
 * list with "" followed by the given options and lays out two labelled rows. OK checks the trimmed
 * name before setting confirmed and disposing. After the modal dialog returns, callers read
 * confirmed and then getFolderName and getParentName.
 */
package Forms.dialogs;

import Forms.base.BaseDialog;
import Syncronization.Settings.Settings;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks for the name of a new Google folder and its parent ("" for none). confirmed is true only
 * after OK with a non-empty name.
 */
public class NewFolderDialog extends BaseDialog {
    /**
     * Stays false after Cancel or the window's close box.
     */
    public boolean confirmed = false;

    private final JTextField nameField = new JTextField(20);
    /**
     * Its first item, "", stands for no parent.
     */
    private final JComboBox<String> parentBox = new JComboBox<String>();

    public NewFolderDialog(Window owner, Settings settings, String[] labelOptions) {
        super(owner, "Create folder");
        setModalityType(ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Added first, so the dialog opens with no parent selected.
        parentBox.addItem("");
        // A null option list leaves only the empty choice.
        if (labelOptions != null) {
            for (String option : labelOptions) {
                parentBox.addItem(option);
            }
        }

        JPanel fields = new JPanel(new GridBagLayout());
        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(4, 4, 4, 4);
        c.anchor = GridBagConstraints.WEST;
        // Labels go in column 0; the fields in column 1 stretch horizontally with the window.
        c.gridx = 0;
        c.gridy = 0;
        fields.add(new JLabel("Folder name:"), c);
        c.gridy = 1;
        fields.add(new JLabel("Parent folder:"), c);
        c.gridx = 1;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        fields.add(nameField, c);
        c.gridy = 1;
        fields.add(parentBox, c);

        JButton ok = new JButton("OK");
        ok.addActionListener(e -> {
            // A name of only spaces trims to empty. The warning is shown and the dialog stays open
            // with focus on the name field.
            if (getFolderName().isEmpty()) {
                JOptionPane.showMessageDialog(this, "Enter folder name.", "Warning", JOptionPane.WARNING_MESSAGE);
                nameField.requestFocus();
                return;
            }
            // Set only on this path, just before the dialog closes.
            confirmed = true;
            dispose();
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
    }

    public String getFolderName() {
        // Surrounding spaces are removed.
        return nameField.getText().trim();
    }

    /**
     * The chosen parent's display name, "" for none.
     */
    public String getParentName() {
        Object parent = parentBox.getSelectedItem();
        // Guards against no selection; the box normally starts on "".
        return parent == null ? "" : parent.toString();
    }
}
