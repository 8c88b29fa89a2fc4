/*
 * Shows an HTML message with an OK button. The constructor only keeps the message, and prepare
 * must be called before the dialog is shown, because prepare builds the content, makes the dialog
 * application-modal and sizes it with pack. Clicked links go to openLink, which hands them to the
 * desktop browser where the platform supports it and logs any failure.
 */
package Forms.dialogs;

import Forms.base.BaseDialog;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.Window;
import java.net.URI;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;

import org.apache.log4j.Logger;

/**
 * A modal message whose links open in the browser.
 */
public class InfoDialog extends BaseDialog {
    private static Logger logger = Logger.getLogger("mainlogger");

    private final String htmlMessage;

    public InfoDialog(Window owner, String htmlMessage, String title) {
        super(owner, title);
        // The text is kept as given and is only turned into HTML when prepare runs.
        this.htmlMessage = htmlMessage;
    }

    /**
     * Builds the content: the message (line breaks kept) and an OK button. Clicking a link opens
     * it in the browser, or does nothing where no browser can be opened.
     */
    public void prepare() {
        setModalityType(ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // "\r\n" is turned into "\n" first so no carriage return is left; then each "\n" becomes a
        // break: "a\r\nb" gives "<html>a<br>b</html>". Any markup in the message is rendered as
        // HTML.
        JEditorPane text = new JEditorPane("text/html", "<html>" + htmlMessage.replace("\r\n", "\n").replace("\n", "<br>") + "</html>");
        text.setEditable(false);
        text.setOpaque(false);
        text.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        text.addHyperlinkListener(e -> {
            // Only a click opens the link; hovering over it does nothing.
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                // The description is the link's href as written in the message.
                openLink(e.getDescription());
            }
        });
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(text, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        // pack sizes the dialog to the message and button.
        pack();
    }

    private static void openLink(String url) {
        try {
            // Where the platform cannot open a browser, the click is ignored.
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
            }
        } catch (Exception e) {
            // A malformed address or a failed browser launch is only logged.
            logger.warn("Can't open " + url, e);
        }
    }
}
