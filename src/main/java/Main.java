import Forms.SyncSettingsPanel;

import javax.swing.SwingUtilities;

/**
 * Starts the program: opens the settings window and exits when it closes.
 */
public class Main {
    public static void main(String[] args) {
        SyncSettingsPanel.configureLogging();
        SwingUtilities.invokeLater(() -> {
            SyncSettingsPanel panel = new SyncSettingsPanel(null);
            panel.pack();
            panel.setLocationRelativeTo(null);
            panel.setVisible(true);
            System.exit(0);
        });
    }
}
