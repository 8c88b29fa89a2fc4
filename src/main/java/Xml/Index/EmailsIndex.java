/*
 * Records, for each Notes document copied to Google, its note, message, thread and history ids,
 * its folders, its modified time and its unread flag. The constructor loads the whole file into an
 * insertion-ordered map. The public methods all synchronize on the instance, and each call that
 * changes an entry rewrites the full file through save before returning. Lookups by universal id
 * go straight to the map, while Message-ID and References lookups scan every entry. Entries handed
 * out are the live objects, which setGoogleIds changes in place.
 */
package Xml.Index;

import Syncronization.Changes;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * The index of synced emails, kept in one XML file: an email element per entry, keyed by the
 * Notes universal id (ignoring case). The file is read once and written again after each change.
 */
public class EmailsIndex {
    /**
     * May not exist yet; save creates it, with its parent folders, on the first write.
     */
    private final File file;
    /**
     * Keys are upper-cased universal ids. Insertion order fixes the order in which entries are
     * written and scanned, and replacing a key keeps its old position.
     */
    private final Map<String, IndexedEmail> emails = new LinkedHashMap<>();

    public EmailsIndex(File file) throws IOException {
        this.file = file;
        // A missing file starts an empty index; an existing file that can't be parsed makes the
        // constructor throw.
        if (file.exists()) {
            load();
        }
    }

    public synchronized IndexedEmail findByUniversalId(String universalId) {
        return universalId == null ? null : emails.get(key(universalId));
    }

    public synchronized IndexedEmail findByMessageId(String messageId) {
        for (IndexedEmail email : emails.values()) {
            // Exact, case-sensitive match; a null messageId matches nothing, not even entries
            // without a Message-ID.
            if (messageId != null && messageId.equals(email.messageId)) {
                return email;
            }
        }
        return null;
    }

    /**
     * The thread id of the first entry, in the order of messageIds, whose Message-ID is listed.
     */
    public synchronized String findThreadId(String[] messageIds) {
        // Earlier ids win: with {"<a>", "<b>"} both indexed in threads, the thread of "<a>" is
        // returned. An id whose entry has no thread falls through to the next id.
        for (String messageId : messageIds) {
            IndexedEmail email = findByMessageId(messageId);
            if (email != null && email.threadId != null) {
                return email.threadId;
            }
        }
        return null;
    }

    /**
     * The thread id of an entry whose References name one of messageIds, such as an indexed reply
     * to the message being imported.
     */
    public synchronized String findLinkedThreadId(String[] messageIds) {
        List<String> ids = Arrays.asList(messageIds);
        // The first entry in map order with any listed reference wins, compared with equals, so
        // case must match.
        for (IndexedEmail email : emails.values()) {
            if (email.threadId != null && email.references != null) {
                for (String reference : email.references) {
                    if (ids.contains(reference)) {
                        return email.threadId;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Adds the entry, or replaces the one with the same universal id.
     */
    public synchronized void addEmail(String universalId, String noteId, String messageId, String[] references, String googleId, String threadId, String[] folders, Date modified, boolean unread, BigInteger historyId) throws IOException {
        // A new object replaces the old one, so an IndexedEmail a caller still holds for this id
        // is no longer part of the index.
        IndexedEmail email = new IndexedEmail();
        email.universalId = universalId;
        email.noteId = noteId;
        email.messageId = messageId;
        email.references = references;
        email.googleId = googleId;
        email.threadId = threadId;
        email.folders = folders;
        email.modified = modified;
        email.unread = unread;
        email.historyId = historyId;
        // Ids that differ only in case replace each other.
        emails.put(key(universalId), email);
        // If save fails, the map already holds the entry, so memory and file differ until a later
        // save succeeds.
        save();
    }

    /**
     * Changes the given object in place; the changes reach the file only while that object is
     * still in the map.
     */
    public synchronized void setGoogleIds(IndexedEmail email, String googleId, String threadId, BigInteger historyId) throws IOException {
        email.googleId = googleId;
        email.threadId = threadId;
        email.historyId = historyId;
        save();
    }

    /**
     * Records a change the handler applied on Gmail: new folders, read state, or a deletion
     * (the entry is removed). Returns true when the entry changed.
     */
    public synchronized boolean applyFolderChanges(String universalId, Changes.FolderChanges changes, BigInteger historyId) throws IOException {
        IndexedEmail email = findByUniversalId(universalId);
        if (email == null) {
            return false;
        }
        boolean changed = false;
        // A deletion overrides any folder or read change in the same Changes.
        if (changes.isDeleted()) {
            emails.remove(key(universalId));
            changed = true;
        } else {
            // Arrays.equals compares element by element, so folders {"Inbox"} against new folders
            // {"Inbox"} is no change, and the history id stays.
            if (changes.isFoldersChanged() && !Arrays.equals(email.folders, changes.getNewFolders())) {
                email.folders = changes.getNewFolders();
                changed = true;
            }
            if (changes.isReadChanged() && email.unread != changes.isUnread()) {
                email.unread = changes.isUnread();
                changed = true;
            }
            // The history id moves only with a real change.
            if (changed) {
                email.historyId = historyId;
            }
        }
        if (changed) {
            save();
        }
        return changed;
    }

    private static String key(String universalId) {
        // Locale.ROOT keeps the key independent of the default locale, whose rules can upper-case
        // some letters differently.
        return universalId.toUpperCase(Locale.ROOT);
    }

    private void load() throws IOException {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
            // Finds email elements at any depth, in document order, so the map follows file order;
            // a later entry with the same key overwrites an earlier one.
            NodeList nodes = document.getDocumentElement().getElementsByTagName("email");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element element = (Element) nodes.item(i);
                IndexedEmail email = new IndexedEmail();
                email.universalId = attribute(element, "universalId");
                email.noteId = attribute(element, "noteId");
                email.messageId = attribute(element, "messageId");
                email.googleId = attribute(element, "googleId");
                email.threadId = attribute(element, "threadId");
                String value = attribute(element, "modified");
                // Times are stored as epoch milliseconds; non-numeric text throws
                // NumberFormatException, which is wrapped below.
                email.modified = value == null ? null : new Date(Long.parseLong(value));
                // A missing attribute, or any text other than "true" in any case, reads as false.
                email.unread = Boolean.parseBoolean(attribute(element, "unread"));
                value = attribute(element, "historyId");
                email.historyId = value == null ? null : new BigInteger(value);
                email.references = children(element, "reference");
                email.folders = children(element, "folder");
                // An element without universalId fails in key(), and that also ends the load as an
                // IOException.
                emails.put(key(email.universalId), email);
            }
        } catch (IOException e) {
            // IOExceptions pass through unchanged; parser, number and other errors are wrapped
            // with the file name.
            throw e;
        } catch (Exception e) {
            throw new IOException("Can't read the emails index " + file, e);
        }
    }

    private void save() throws IOException {
        try {
            // The document is rebuilt from the whole map on every save.
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = document.createElement("emails");
            document.appendChild(root);
            for (IndexedEmail email : emails.values()) {
                Element element = document.createElement("email");
                setAttribute(element, "universalId", email.universalId);
                setAttribute(element, "noteId", email.noteId);
                setAttribute(element, "messageId", email.messageId);
                setAttribute(element, "googleId", email.googleId);
                setAttribute(element, "threadId", email.threadId);
                // Null fields write no attribute and so load back as null; unread is always
                // written.
                setAttribute(element, "modified", email.modified == null ? null : String.valueOf(email.modified.getTime()));
                setAttribute(element, "unread", String.valueOf(email.unread));
                setAttribute(element, "historyId", email.historyId == null ? null : email.historyId.toString());
                // Child elements keep array order; a null array writes none and loads back as an
                // empty array, not null.
                addChildren(document, element, "reference", email.references);
                addChildren(document, element, "folder", email.folders);
                root.appendChild(element);
            }
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(document), new StreamResult(file));
        } catch (Exception e) {
            throw new IOException("Can't write the emails index " + file, e);
        }
    }

    private static String attribute(Element element, String name) {
        // Tells an absent attribute, read as null, from an empty one, read as "".
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    private static void setAttribute(Element element, String name, String value) {
        if (value != null) {
            element.setAttribute(name, value);
        }
    }

    private static String[] children(Element element, String name) {
        List<String> values = new ArrayList<>();
        NodeList nodes = element.getElementsByTagName(name);
        for (int i = 0; i < nodes.getLength(); i++) {
            // getElementsByTagName searches all descendants and returns the texts in document
            // order.
            values.add(nodes.item(i).getTextContent());
        }
        return values.toArray(new String[0]);
    }

    private static void addChildren(Document document, Element element, String name, String[] values) {
        if (values == null) {
            return;
        }
        for (String value : values) {
            Element child = document.createElement(name);
            child.setTextContent(value);
            element.appendChild(child);
        }
    }
}
