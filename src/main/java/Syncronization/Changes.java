package Syncronization;

import java.util.Arrays;

/**
 * Changes found on the Notes side that a handler applies to the Google side.
 */
public final class Changes {
    private Changes() {
    }

    /**
     * One item's change: its folders before and after, a deletion, and a read state change.
     * Null folder lists mean the folders are not changed; a null unread means the read state is
     * not changed.
     */
    public static final class FolderChanges {
        private final String[] oldFolders;
        private final String[] newFolders;
        private final boolean deleted;
        private final Boolean unread;

        public FolderChanges(String[] oldFolders, String[] newFolders, boolean deleted, Boolean unread) {
            this.oldFolders = oldFolders;
            this.newFolders = newFolders;
            this.deleted = deleted;
            this.unread = unread;
        }

        /**
         * True when both lists are given and differ as sets of names, ignoring case.
         */
        public boolean isFoldersChanged() {
            if (oldFolders == null || newFolders == null) {
                return false;
            }
            return !sorted(oldFolders).equals(sorted(newFolders));
        }

        private static String sorted(String[] folders) {
            return Arrays.stream(folders).map(String::toLowerCase).distinct().sorted().toList().toString();
        }

        public String[] getOldFolders() {
            return oldFolders;
        }

        public String[] getNewFolders() {
            return newFolders;
        }

        public boolean isDeleted() {
            return deleted;
        }

        public boolean isReadChanged() {
            return unread != null;
        }

        public boolean isUnread() {
            return unread != null && unread;
        }
    }
}
