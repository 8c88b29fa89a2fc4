/*
 * Base for sync handlers: the constructor keeps the task, account client, synchronizer, emails
 * index and settings for subclass code, and subclasses supply importing, header lookup, folder
 * listing, label changes and read-status updates. Callers learn through isReady whether setup
 * finished.
 */
package Syncronization.gmail;

import Syncronization.GmailAccount;
import Syncronization.Settings.Settings;
import Syncronization.Synchronizer;

import Xml.Index.EmailsIndex;
import Xml.Index.IndexedEmail;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.sql.SQLException;

public abstract class AbstractSyncHandler{
    /**
     * Starts false and only subclasses change it; GmailSynchronizer sets it after its connection
     * check returns.
     */
    boolean ready = false;
    Synchronizer.SyncTask task;
    final GmailAccount client;
    Synchronizer synchronizer;

    protected EmailsIndex index;
    protected Settings settings;

    public AbstractSyncHandler(Synchronizer.SyncTask task, GmailAccount client, Synchronizer synchronizer, EmailsIndex emailsIndex, Settings settings, String googleLabels) {
        this.task = task;
        this.client = client;
        this.synchronizer = synchronizer;
        this.index = emailsIndex;
        this.settings = settings;
    }

    public abstract void importFile(String path) throws Exception;
    public final boolean isReady() {
        return ready;
    }
    public abstract String[] getHeaderValues(IndexedEmail[] emails, String headerName) throws Exception;
    public abstract String[] getFolders() throws Exception;
    public abstract void updateLabels() throws Exception;
    public abstract void updateReadStatus() throws GeneralSecurityException, IOException, SQLException;
    public abstract String getFolderId(Settings settings, String parentPath, String childName) throws GeneralSecurityException, IOException;

    /**
     * Non-static inner class, so each instance belongs to a handler instance; GmailSynchronizer
     * throws it with the missing path as its message.
     */
    public final class FileNotFoundError extends FileNotFoundException {
        public FileNotFoundError(String message) {
            super(message);
        }
    }
}
