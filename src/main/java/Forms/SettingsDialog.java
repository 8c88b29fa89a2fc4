/*
 * Builds the about window once, in its constructor. A vertical column of labels shows the program
 * name, the version from UpdateChecker, the absolute settings folder and a licence line. Below it,
 * a right-aligned Close button is also the Enter key's default. Callers show the dialog
 * themselves, and with modeless false that call blocks until Close disposes it.
 */
package Forms;

import Forms.base.BaseDialog;
import Syncronization.Settings.Settings;
import Utils.UpdateChecker;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The about dialog "About..." opens: program name and version, the settings folder and the
 * licence state.
 */
public class SettingsDialog extends BaseDialog {

    public static final String PROGRAM_NAME = "Notes to Gmail sync";

    /** modeless: false blocks the caller until the dialog is closed. */
    public SettingsDialog(SyncSettingsPanel parent, Settings settings, boolean modeless) {
        // The settings panel is the owner, so the dialog stays tied to that window.
        super(parent, "About");
        // The flag is inverted: modeless true leaves the dialog non-modal.
        setModal(!modeless);

        JPanel info = new JPanel();
        info.setLayout(new BoxLayout(info, BoxLayout.Y_AXIS));
        info.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        info.add(new JLabel(PROGRAM_NAME));
        info.add(new JLabel("Version " + UpdateChecker.VERSION));
        // The settings folder is shown as an absolute path even when it is configured relative.
        info.add(new JLabel("Settings folder: " + Settings.getSettingsDir().getAbsolutePath()));
        JLabel licence = new JLabel();
        // SyncSettingsPanel fills in the licence label's text from these settings.
        SyncSettingsPanel.updateLicenseStatus(settings, licence);
        info.add(licence);

        JButton close = new JButton("Close");
        close.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent actionEvent) {
                // Disposing releases the dialog. A modal caller's show call returns here.
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(close);

        getContentPane().add(info, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Enter presses Close.
        getRootPane().setDefaultButton(close);
        setResizable(false);
    }
}
