/*
 * Polls every window every 50 ms on a Swing Timer, which fires on the event dispatch thread, so it
 * can dismiss a modal dialog while the code that opened it is blocked. A showing dialog that holds
 * a JOptionPane has its message recorded and is answered; any other showing window whose exact
 * class was passed in is disposed after its label text is recorded. Polling runs from construction
 * until close.
 */
package Forms;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.Timer;

/**
 * Test helper: answers every message box that opens (with its first option) and records its text;
 * dialogs of the classes given are closed too, recording the text of their labels.
 */
public final class DialogCloser implements AutoCloseable {
    /**
     * Written from the timer on the event thread and read by tests on their own threads, so the
     * timer and all() lock on this list.
     */
    public final List<String> messages = new ArrayList<String>();
    private final Timer timer;

    public DialogCloser(Class<?>... others) {
        timer = new Timer(50, e -> {
            for (Window window : Window.getWindows()) {
                JOptionPane pane = window instanceof JDialog && window.isShowing() ? find((JDialog) window) : null;
                // The class must match exactly, so subclasses are not closed; a dialog with an
                // option pane is always handled by the branch below instead.
                if (pane == null && window.isShowing() && Arrays.asList(others).contains(window.getClass())) {
                    synchronized (messages) {
                        messages.add(labels((Container) window));
                    }
                    window.dispose();
                } else if (pane != null) {
                    synchronized (messages) {
                        messages.add(String.valueOf(pane.getMessage()));
                    }
                    // Setting the value is what lets the blocked show call return: OK_OPTION for a
                    // standard pane, otherwise its first custom option.
                    pane.setValue(pane.getOptions() == null ? JOptionPane.OK_OPTION : pane.getOptions()[0]);
                    window.dispose();
                }
            }
        });
        timer.start();
    }

    /**
     * Depth-first search that returns the first option pane found, or null.
     */
    private static JOptionPane find(Container container) {
        for (Component c : container.getComponents()) {
            if (c instanceof JOptionPane) {
                return (JOptionPane) c;
            }
            if (c instanceof Container) {
                JOptionPane pane = find((Container) c);
                if (pane != null) {
                    return pane;
                }
            }
        }
        return null;
    }

    /**
     * Each label's text is followed by a newline, in component order, nested containers included.
     */
    private static String labels(Container container) {
        StringBuilder text = new StringBuilder();
        for (Component c : container.getComponents()) {
            if (c instanceof JLabel) {
                text.append(((JLabel) c).getText()).append('\n');
            } else if (c instanceof Container) {
                text.append(labels((Container) c));
            }
        }
        return text.toString();
    }

    /**
     * Messages are joined with newlines; an empty list gives an empty string.
     */
    public String all() {
        synchronized (messages) {
            return String.join("\n", messages);
        }
    }

    @Override
    public void close() {
        timer.stop();
    }
}
