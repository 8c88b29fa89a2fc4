/*
 * Shows the given Notes folder names as one column of check boxes inside a scroll pane, with OK
 * and Cancel at the bottom. The constructor decides the initial ticks. onOk collects the ticked
 * names in list order and replaces the settings' selection. Cancel, Escape and the window's close
 * box all just dispose, so the settings are only written on OK. The dialog is application-modal,
 * so showing it blocks until it closes.
 */
package Forms.dialogs;

import Syncronization.Settings.Settings;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

/**
 * Modal list of the Notes folders with a box each. The boxes start ticked from
 * settings.selectedFolders, or from the synced folders while that is null; OK stores the ticked
 * ones into settings.selectedFolders, Cancel leaves it as it was.
 */
public class FolderListDialog extends JDialog {

    /**
     * One box per folder, in the order given. Each box's text is the folder name that onOk stores.
     */
    private final ArrayList<JCheckBox> boxes = new ArrayList<JCheckBox>();
    private final Settings settings;

    public FolderListDialog(ArrayList<String> folders, Settings settings) {
        // With no owner window, APPLICATION_MODAL still blocks input to every other window of the
        // program while the dialog is open.
        super((Window) null, "Select Folders", Dialog.ModalityType.APPLICATION_MODAL);
        this.settings = settings;
        // Only null falls back to the synced folders. An empty stored selection ticks nothing.
        ArrayList<String> selected = settings.selectedFolders != null ? settings.selectedFolders
                : settings.getSyncedFolders();

        JPanel list = new JPanel();
        list.setLayout(new BoxLayout(list, BoxLayout.Y_AXIS));
        list.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        for (String folder : folders) {
            // Matching is exact and case-sensitive. With no selection at all, every box starts
            // unticked.
            JCheckBox box = new JCheckBox(folder, selected != null && selected.contains(folder));
            boxes.add(box);
            list.add(box);
        }

        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                onOk();
            }
        });
        JButton cancelButton = new JButton("Cancel");
        ActionListener cancel = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                dispose();
            }
        };
        cancelButton.addActionListener(cancel);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);

        JPanel content = new JPanel(new BorderLayout());
        content.add(new JScrollPane(list), BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        // Escape cancels, as in the settings window.
        content.registerKeyboardAction(cancel, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        setContentPane(content);
        // Enter presses OK.
        getRootPane().setDefaultButton(okButton);
        // Closing the window stores nothing, the same as Cancel.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    private void onOk() {
        // Names are collected in list order, not in the order they were ticked.
        ArrayList<String> ticked = new ArrayList<String>();
        for (JCheckBox box : boxes) {
            if (box.isSelected()) {
                ticked.add(box.getText());
            }
        }
        // Ticking nothing stores an empty list. The next opening then starts with no boxes ticked
        // instead of the synced folders.
        settings.selectedFolders = ticked;
        dispose();
    }
}
