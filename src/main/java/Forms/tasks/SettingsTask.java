package Forms.tasks;

import Syncronization.Settings.Settings;
import Syncronization.gmail.AbstractSyncHandler;

import java.io.IOException;
import java.text.ParseException;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.SwingWorker;

/**
 * A settings check that runs off the event thread: prepareSettings on the caller's (event)
 * thread, runInBackground on a worker, then onSuccess or onFailure back on the event thread.
 * While it runs, the button reads "Cancel" (the window cancels a running check when it is pressed
 * again); a cancelled task reports nothing.
 */
public abstract class SettingsTask {
    private final JButton button;
    private String buttonText;
    private SwingWorker<AbstractSyncHandler, Void> worker;
    private volatile boolean cancelled;

    public SettingsTask(JButton button) {
        this.button = button;
    }

    /**
     * The settings to check, or null to stop without running.
     */
    public abstract Settings prepareSettings() throws IOException, ParseException;

    protected abstract AbstractSyncHandler runInBackground(Settings settings) throws Exception;

    protected abstract void onSuccess(AbstractSyncHandler handler);

    protected abstract void onFailure(Throwable error);

    public void start() {
        final Settings settings;
        try {
            settings = prepareSettings();
        } catch (IOException | ParseException e) {
            onFailure(e);
            return;
        }
        if (settings == null) {
            return;
        }
        setRunning(true);
        worker = new SwingWorker<AbstractSyncHandler, Void>() {
            @Override
            protected AbstractSyncHandler doInBackground() throws Exception {
                return runInBackground(settings);
            }

            @Override
            protected void done() {
                setRunning(false);
                if (cancelled) {
                    return;
                }
                try {
                    onSuccess(get());
                } catch (ExecutionException e) {
                    onFailure(e.getCause());
                } catch (InterruptedException e) {
                    onFailure(e);
                }
            }
        };
        worker.execute();
    }

    public void cancel() {
        cancelled = true;
        if (worker != null) {
            worker.cancel(true);
        }
        setRunning(false);
    }

    private void setRunning(boolean running) {
        if (button == null) {
            return;
        }
        if (running) {
            buttonText = button.getText();
            button.setText("Cancel");
        } else if (buttonText != null) {
            button.setText(buttonText);
            buttonText = null;
        }
    }
}
