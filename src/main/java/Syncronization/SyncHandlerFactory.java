package Syncronization;

import Syncronization.Settings.Settings;
import Syncronization.gmail.AbstractSyncHandler;
import Syncronization.gmail.GmailSynchronizer;

import Xml.Index.EmailsIndex;

/**
 * Builds the sync handler for an account.
 */
public final class SyncHandlerFactory {
    private SyncHandlerFactory() {
    }

    /**
     * With mail true, a GmailSynchronizer for the task and index (either may be null when only
     * folders are needed); it checks the connection first. Mail is the only kind of handler, so
     * false gives null. The sync context goes to the handler's last argument.
     */
    public static AbstractSyncHandler create(Synchronizer synchronizer, GmailAccount account, Synchronizer.SyncTask task, Settings settings, EmailsIndex index, boolean mail, String syncContext) {
        if (!mail) {
            return null;
        }
        return new GmailSynchronizer(task, account, synchronizer, index, settings, syncContext);
    }
}
