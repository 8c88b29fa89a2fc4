package Xml.Index;

import java.math.BigInteger;
import java.util.Date;

/**
 * One synced email in the index: the Notes document it came from and the Gmail message it became.
 * The index owns the entries and saves them when it changes one.
 */
public class IndexedEmail {
    String universalId;
    String noteId;
    String messageId;
    String[] references;
    String googleId;
    String threadId;
    String[] folders;
    Date modified;
    boolean unread;
    BigInteger historyId;

    IndexedEmail() {
    }

    public String getUniversalId() {
        return universalId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getGoogleId() {
        return googleId;
    }

    public String getThreadId() {
        return threadId;
    }

    public String[] getFolders() {
        return folders;
    }

    public boolean isUnread() {
        return unread;
    }
}
