package Syncronization;

import Xml.Index.IndexedEmail;

import java.awt.Window;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One sync run: holds the tasks' counters and collects what the handlers report back (deleted
 * items and changed read states) for the Notes side.
 */
public class Synchronizer {
    /**
     * Who started the run.
     */
    public enum SyncInitiator {
        Settings, Manual
    }

    /**
     * What a task does with its email.
     */
    public enum Action {
        ExportEmailToGoogle, RestoreEmailToGoogle
    }

    private int created;
    private int updated;
    private int unchanged;
    private volatile boolean cancelled;
    private final List<String> deleted = new ArrayList<>();
    private final Map<String, Boolean> readStates = new LinkedHashMap<>();
    private final Map<String, BigInteger> readHistoryIds = new LinkedHashMap<>();

    /**
     * The source, initiator and owner window name the run's caller; the handlers need none of them.
     */
    public Synchronizer(Object source, SyncInitiator initiator, Window owner) {
    }

    public synchronized void countCreated() {
        created++;
    }

    public synchronized void countUpdated() {
        updated++;
    }

    public synchronized void countUnchanged() {
        unchanged++;
    }

    public synchronized int getCreated() {
        return created;
    }

    public synchronized int getUpdated() {
        return updated;
    }

    public synchronized int getUnchanged() {
        return unchanged;
    }

    /**
     * Records an item that was deleted on the Google side.
     */
    public synchronized void markDeleted(String universalId) {
        if (!deleted.contains(universalId)) {
            deleted.add(universalId);
        }
    }

    public synchronized List<String> getDeleted() {
        return new ArrayList<>(deleted);
    }

    /**
     * Records a read state read from the Google side, with the history id it was read at. A later
     * report for the same item replaces the earlier one.
     */
    public synchronized void setReadStatus(String universalId, boolean read, BigInteger historyId) {
        readStates.put(universalId, read);
        readHistoryIds.put(universalId, historyId);
    }

    /**
     * Universal id to read (true) or unread (false), in the order reported.
     */
    public synchronized Map<String, Boolean> getReadStates() {
        return new LinkedHashMap<>(readStates);
    }

    public synchronized BigInteger getReadHistoryId(String universalId) {
        return readHistoryIds.get(universalId);
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * True once the run is cancelled; every task of the run stops then.
     */
    public boolean isCancelled(SyncTask task) {
        return cancelled;
    }

    /**
     * One email's work for a handler: the export or restore of one message file, and the folder,
     * read and delete changes and read-state checks of the items the run looks at.
     */
    public static class SyncTask {
        private final Action action;
        private final String universalId;
        private final String noteId;
        private final String messageId;
        private final String[] references;
        private final String[] folders;
        private final boolean read;
        private final Map<String, Changes.FolderChanges> folderChanges = new LinkedHashMap<>();
        private final Map<String, IndexedEmail> readStatusChecks = new LinkedHashMap<>();

        public SyncTask(Action action, String universalId, String noteId, String messageId, String[] references, String[] folders, boolean read) {
            this.action = action;
            this.universalId = universalId;
            this.noteId = noteId;
            this.messageId = messageId;
            this.references = references;
            this.folders = folders;
            this.read = read;
        }

        public Action getAction() {
            return action;
        }

        public String getUniversalId() {
            return universalId;
        }

        public String getNoteId() {
            return noteId;
        }

        public String getMessageId() {
            return messageId;
        }

        public String[] getReferences() {
            return references;
        }

        public String[] getFolders() {
            return folders;
        }

        public boolean isRead() {
            return read;
        }

        /**
         * Universal id to the changes to apply to that item; callers add to it.
         */
        public Map<String, Changes.FolderChanges> getFolderChanges() {
            return folderChanges;
        }

        /**
         * Universal id to the index entry whose read state is to be checked; callers add to it.
         */
        public Map<String, IndexedEmail> getReadStatusChecks() {
            return readStatusChecks;
        }
    }
}
