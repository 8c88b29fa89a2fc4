/*
 * Pushes mail files from sync tasks into a Gmail account and reads label and read-state changes
 * back, keeping a local EmailsIndex of Gmail message, thread and history ids in step. importFile
 * deletes earlier copies found through the index or an rfc822msgid search checked against the
 * X-Lotus-UniversalID header, then inserts the file into a thread found from its Message-ID and
 * references. Folder names become label ids through a "path|id" list cached in Settings; missing
 * labels, parents first, are created under a lock on the shared client. updateLabels,
 * updateReadStatus and getHeaderValues first match messages through matchMessageByUniversalId,
 * which fills in missing Google ids, then send their Gmail requests in one batch each, reporting
 * counts and deletions to the Synchronizer.
 */
package Syncronization.gmail;

import Syncronization.Changes;
import Syncronization.GmailAccount;
import Syncronization.GoogleHelper;
import Syncronization.Settings.Settings;
import Syncronization.Synchronizer;

import Utils.ConnectionChecker;
import Utils.RateLimitException;
import Utils.StringUtil;
import Utils.exceptions.OperationCancelledException;

import Xml.Index.EmailsIndex;
import Xml.Index.IndexedEmail;

import com.google.api.client.googleapis.batch.BatchRequest;
import com.google.api.client.googleapis.batch.json.JsonBatchCallback;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpHeaders;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.model.Label;
import com.google.api.services.gmail.model.ListLabelsResponse;
import com.google.api.services.gmail.model.ListMessagesResponse;
import com.google.api.services.gmail.model.Message;
import com.google.api.services.gmail.model.MessagePartHeader;
import com.google.api.services.gmail.model.ModifyMessageRequest;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.apache.log4j.Logger;

public final class GmailSynchronizer extends AbstractSyncHandler{
    private static Logger logger = Logger.getLogger("mainlogger");

    public GmailSynchronizer(Synchronizer.SyncTask task, GmailAccount client, Synchronizer synchronizer, EmailsIndex emailsIndex, Settings settings, String googleLabels) {
        super(task, client, synchronizer, emailsIndex, settings, googleLabels);
        // The check runs before ready is set, so if it throws, no handler is built; the URL is the
        // settings protocol, "://" and host.
        ConnectionChecker.check(settings, settings.getProtocol() + "://" + settings.getHost());
        ready = true;
    }

    /**
     * Uploads the file as the task's message, replacing earlier copies. Labels come from the task
     * folders, with UNREAD when the task is unread, and the thread id is looked up from the
     * message and its references. A missing file raises FileNotFoundError; otherwise the index may
     * be updated and the synchronizer counts a create or an update.
     */
    @Override
    public final void importFile(String path) throws Exception {
        File file = new File(path);
        if (file.exists()) {
            // Restores skip both the index lookup and the index write, so a restored message
            // always counts as created.
            boolean restore = task.getAction() == Synchronizer.Action.RestoreEmailToGoogle;
            String universalId = task.getUniversalId();
            IndexedEmail indexed = !restore && index != null ? index.findByUniversalId(universalId) : null;
            boolean isNew = indexed == null;
            Message[] existing = new Message[0];
            // Only a message unknown to the index is searched for in Gmail; for a known one,
            // deleteMessages finds the Google id through the index entry.
            if (isNew) {
                existing = findMessagesByUniversalId(task.getMessageId(), universalId);
            }
            // Deleting before inserting keeps a re-import from leaving duplicates; a new message
            // with no search hits skips deletion entirely.
            if (!isNew || existing.length > 0) {
                deleteMessages(existing);
            }
            Message googleMessage = new Message();
            // Passing false means INBOX is added only when the add-to-inbox setting is on and the
            // folders include ($Inbox).
            googleMessage.setLabelIds(buildLabelIds(task.getFolders(), !task.isRead(), false));
            String rfcMessageId = task.getMessageId();
            String[] references = task.getReferences();
            String knownThreadId = null;
            String found;

            // The message and the messages it refers to may already belong to a Gmail thread
            List<String> ids = new ArrayList<>();
            ids.add(rfcMessageId);
            if (references != null && references.length > 0) {
                Collections.addAll(ids, references);
            }
            String[] allIds = ids.toArray(new String[ids.size()]);
            // Lookup order: a thread id stored for any of the ids, then a linked thread id, then a
            // match that queries Gmail. Only this last, network-bound step is guarded by the
            // cancellation check, so cancellation is noticed only when both index lookups come up
            // empty.
            if (!StringUtil.isEmpty(found = index.findThreadId(allIds))) {
                knownThreadId = found;
            } else {
                if (!StringUtil.isEmpty(found = index.findLinkedThreadId(allIds))) {
                    knownThreadId = found;
                } else if (!synchronizer.isCancelled(task)) {
                    found = findMatchedThreadId(allIds);
                    if (!StringUtil.isEmpty(found)) {
                        knownThreadId = found;
                    }
                } else {
                    throw new OperationCancelledException();
                }
            }
            googleMessage.setThreadId(knownThreadId);
            FileContent content;
            try {
                // Any failure building the upload content is logged and reported as
                // FileNotFoundError for the path.
                content = new FileContent("message/rfc822", file);
            } catch (Exception e) {
                logger.warn("File " + path + " is not found by Google API.");
                throw new FileNotFoundError(path);
            }
            Gmail.Users.Messages.Insert insert = client.getGmail().users().messages().insert(GmailAccount.getUserId(), googleMessage, content);
            // "dateHeader" makes Gmail take the message's internal date from its Date header
            // instead of the time of insertion.
            googleMessage = insert.setInternalDateSource("dateHeader").execute();
            String messageId = googleMessage.getId();
            String threadId = googleMessage.getThreadId();
            // Fetched again in full to read the stored Message-ID header and the history id that
            // the index entry records.
            Message message = getMessage(googleMessage.getId());
            String headerMessageId = GoogleHelper.getHeaderValue(message.getPayload().getHeaders(), "Message-ID", String.class);
            // Written only when the task has a note id, an index exists and this is not a restore;
            // the entry ties the universal id to the new Google message and thread ids.
            if (!(task.getNoteId() == null || index == null) && !restore) {
                index.addEmail(universalId, task.getNoteId(), headerMessageId, task.getReferences(), messageId, threadId, task.getFolders(), null, !task.isRead(), message.getHistoryId());
            }
            if (isNew) {
                synchronizer.countCreated();
            } else {
                synchronizer.countUpdated();
            }
        } else {
            logger.warn("File " + path + " is not found.");
            throw new FileNotFoundError(path);
        }
    }

    /**
     * Finds Gmail messages whose RFC Message-ID is messageId (double quotes are stripped so the
     * query stays one quoted term) and whose X-Lotus-UniversalID header equals universalId,
     * ignoring case. Each hit costs one metadata get. The returned objects are the list entries,
     * which carry ids, and only the first page of list results is read.
     */
    private Message[] findMessagesByUniversalId(String messageId, String universalId) throws GeneralSecurityException, IOException {
        String query = "rfc822msgid:\"" + messageId.replace("\"", "") + "\"";
        Gmail.Users.Messages messagesApi = client.getGmail().users().messages();
        ListMessagesResponse response = messagesApi.list(GmailAccount.getUserId()).setQ(query).execute();
        List<Message> messages = new ArrayList<>();
        if (response.getResultSizeEstimate() > 0) {
            for (Message message : response.getMessages()) {
                Message metadata = messagesApi.get(GmailAccount.getUserId(), message.getId()).setFormat("metadata").execute();
                if (metadata.getPayload() != null && metadata.getPayload().getHeaders() != null) {
                    for (MessagePartHeader messagePartHeader : metadata.getPayload().getHeaders()) {
                        if ("X-Lotus-UniversalID".equalsIgnoreCase(messagePartHeader.getName()) && universalId.equalsIgnoreCase(messagePartHeader.getValue())) {
                            messages.add(message);
                            break;
                        }
                    }
                }
            }
        }
        return messages.toArray(new Message[messages.size()]);
    }

    /**
     * Returns the thread id of the first id whose index entry is matched in Gmail and holds one.
     * Returns null for null or empty input. Matching can call Gmail and write ids to the index.
     */
    private String findMatchedThreadId(String[] ids) throws SQLException, ParseException, GeneralSecurityException, IOException {
        if (ids == null || ids.length <= 0) {
            return null;
        }
        for (String id : ids) {
            IndexedEmail email = index.findByMessageId(id);
            if (email != null) {
                // An entry that matches but holds an empty thread id is passed over, and the next
                // id is tried.
                if (matchMessageByUniversalId(email)) {
                    if (!StringUtil.isEmpty(email.getThreadId())) {
                        return email.getThreadId();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Uses the API's default format, which returns the full message with payload headers and
     * history id.
     */
    private Message getMessage(String messageId) throws IOException, GeneralSecurityException {
        return client.getGmail().users().messages().get(GmailAccount.getUserId(), messageId).execute();
    }

    /**
     * Null in, null out. UNREAD is never added here; addInbox becomes the third argument of
     * buildLabelIds, which can add INBOX.
     */
    private List<String> toLabelIds(List<String> list, boolean addInbox) throws GeneralSecurityException, IOException {
        return list == null ? null : buildLabelIds(list.toArray(new String[list.size()]), false, addInbox);
    }

    /**
     * Maps folder names to Gmail label ids, creating missing labels through getFolderId. Order is
     * UNREAD (when unread), then INBOX (when addInbox or the add-inbox setting is on and ($Inbox)
     * is listed), then one id per folder in input order.
     */
    private List<String> buildLabelIds(String[] folders, boolean unread, boolean addInbox) throws GeneralSecurityException, IOException {
        List<String> labelIds = new ArrayList<>();
        if (unread) {
            labelIds.add("UNREAD");
        }
        // INBOX goes ahead of the folder labels, and ($Inbox) also adds the configured inbox label
        // in the loop, so both can appear. Example: unread, add-to-inbox on, folders [($Inbox),
        // Work] gives [UNREAD, INBOX, inbox label, id for Work].
        if ((addInbox || settings.isAddToInbox()) && StringUtil.contains("($Inbox)", Arrays.asList(folders), false)) {
            labelIds.add("INBOX");
        }
        for (String folder : folders) {
            String labelId;
            // ($Inbox) maps straight to the configured inbox label, with no lookup or label
            // creation.
            if (folder.equalsIgnoreCase("($Inbox)")) {
                labelId = settings.getInboxLabel();
            } else {
                // ($Sent) is filed as "Sent" below the root folder; other names have backslashes
                // turned into slashes before the root folder is prefixed and the path converted.
                if (folder.equalsIgnoreCase("($Sent)")) {
                    folder = "Sent";
                } else {
                    folder = folder.replace("\\", "/");
                }
                folder = GoogleHelper.toFolderPath(settings.getRootFolder() + "/" + folder);
                labelId = getFolderId(settings, null, folder);
                // getFolderId returns a "path|id" entry, so the id is the trimmed text after the
                // last "|"; an entry without "|" is kept whole. Example: "Root / Work|Label_7"
                // gives "Label_7".
                labelId = labelId.substring(labelId.lastIndexOf("|") + 1).trim();
            }
            labelIds.add(labelId);
        }
        return labelIds;
    }

    /**
     * Collects the ids to delete: the indexed message's Google id when it matches in Gmail, then
     * each given message, skipping repeats. messages.delete removes permanently rather than moving
     * to trash. A 404 on a delete is ignored, so messages that are already gone do not stop the
     * import.
     */
    private void deleteMessages(Message[] messages) throws SQLException, ParseException, GeneralSecurityException, IOException {
        IndexedEmail indexed = index.findByUniversalId(task.getUniversalId());
        List<String> toRemove = new ArrayList<>();
        try {
            if (indexed != null && matchMessageByUniversalId(indexed)) {
                toRemove.add(indexed.getGoogleId());
            }
        } catch (GoogleJsonResponseException e) {
            // A 404 while matching leaves the indexed id out, but the given messages are still
            // deleted.
            if (e.getStatusCode() != 404) {
                throw e;
            }
        }
        for (Message message : messages) {
            if (!toRemove.contains(message.getId())) {
                toRemove.add(message.getId());
            }
        }
        for (String id : toRemove) {
            try {
                client.getGmail().users().messages().delete(GmailAccount.getUserId(), id).execute();
            } catch (GoogleJsonResponseException e) {
                if (e.getStatusCode() != 404) {
                    throw e;
                }
            }
        }
    }

    /**
     * Returns true when the email's Gmail message is known: at once if it already has a Google id,
     * otherwise by searching for its Message-ID and checking X-Lotus-UniversalID on the hits. A
     * match writes its Google id, thread id and history id to the index. Failed batch fetches are
     * dropped silently and so count as non-matches.
     */
    private boolean matchMessageByUniversalId(IndexedEmail email) throws GeneralSecurityException, IOException, SQLException {
        if (!StringUtil.isEmpty(email.getGoogleId())) {
            return true;
        }
        String query = "rfc822msgid:\"" + email.getMessageId().replace("\"", "") + "\"";
        Gmail gmail = client.getGmail();
        ListMessagesResponse response = gmail.users().messages().list(GmailAccount.getUserId()).setQ(query).execute();
        BatchRequest batch = gmail.batch();
        List<Message> fetched = new ArrayList<>();
        JsonBatchCallback<Message> batchCallback = new JsonBatchCallback<Message>() {
            @Override
            public final void onFailure(GoogleJsonError error, HttpHeaders responseHeaders) throws IOException {
            }

            @Override
            public final void onSuccess(Message result, HttpHeaders responseHeaders) throws IOException {
                fetched.add(result);
            }
        };
        if (response.getResultSizeEstimate() > 0) {
            for (Message message : response.getMessages()) {
                gmail.users().messages().get(GmailAccount.getUserId(), message.getId()).setFormat("metadata").queue(batch, batchCallback);
            }
            batch.execute();
        }
        if (fetched.size() > 0) {
            // Newest messages first
            Collections.sort(fetched, new Comparator<Message>() {
                @Override
                public final int compare(Message message, Message other) {
                    if (message.getInternalDate() < other.getInternalDate()) {
                        return 1;
                    }
                    if (message.getInternalDate() > other.getInternalDate()) {
                        return -1;
                    }
                    return 0;
                }
            });
            // When several hits carry the same universal id, the newest by internal date is the
            // one recorded.
            for (Message candidate : fetched) {
                if (candidate.getPayload() != null && candidate.getPayload().getHeaders() != null) {
                    for (MessagePartHeader messagePartHeader : candidate.getPayload().getHeaders()) {
                        if ("X-Lotus-UniversalID".equalsIgnoreCase(messagePartHeader.getName()) && email.getUniversalId().equalsIgnoreCase(messagePartHeader.getValue())) {
                            index.setGoogleIds(email, candidate.getId(), candidate.getThreadId(), candidate.getHistoryId());
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Collects the first header named headerName, in any case, from each matched email.
     * Unmatched emails, failed fetches and messages without the header add nothing, so the result
     * can be shorter than emails and positions need not line up.
     */
    @Override
    public final String[] getHeaderValues(IndexedEmail[] emails, final String headerName) throws Exception {
        if (emails == null || emails.length <= 0) {
            return new String[0];
        } else {

            Gmail.Users.Messages messagesApi = client.getGmail().users().messages();
            BatchRequest batch = client.getGmail().batch();
            final List<String> values = new ArrayList<String>();
            JsonBatchCallback<Message> callback = new JsonBatchCallback<Message>() {
                public final void onFailure(GoogleJsonError error, HttpHeaders responseHeaders) throws IOException {
                }

                public final void onSuccess(Message result, HttpHeaders responseHeaders) throws IOException {
                    Message message = result;
                    // A result without a payload is fetched again synchronously in metadata
                    // format, unless the first collected value is non-empty, in which case it is
                    // skipped. A GeneralSecurityException on that fetch drops the message; an
                    // IOException escapes the callback.
                    if(message.getPayload() == null) {
                        if (values.size() > 0) {
                            if(!StringUtil.isEmpty(values.get(0))) {
                                return;
                            } else {
                                try {
                                    message = client.getGmail().users().messages().get(GmailAccount.getUserId(), result.getId()).setFormat("metadata").execute();
                                } catch (GeneralSecurityException e) {
                                    return;
                                }
                            }
                        } else {
                            try {
                                message = client.getGmail().users().messages().get(GmailAccount.getUserId(), result.getId()).setFormat("metadata").execute();
                            } catch (GeneralSecurityException e) {
                                return;
                            }
                        }
                    }

                    // Only the first matching header of each message is taken.
                    for (MessagePartHeader messageHeader : message.getPayload().getHeaders()) {
                        if (headerName.equalsIgnoreCase(messageHeader.getName())) {
                            values.add(messageHeader.getValue());
                            return;
                        }
                    }
                }
            };

            // For emails without a Google id, matching can run a Gmail search and write to the
            // index before anything is queued.
            for (IndexedEmail email : emails) {
                if (matchMessageByUniversalId(email)) {
                    messagesApi.get(GmailAccount.getUserId(), email.getGoogleId()).setFormat("metadata").queue(batch, callback);
                }
            }

            // The batch is run only when something was queued; unmatched emails queue nothing.
            if (batch.size() > 0) {
                batch.execute();
            }
            return values.toArray(new String[values.size()]);
        }
    }

    /**
     * Lists the account's labels and returns the user-created ones as sorted "path|id" entries,
     * leaving system labels out. The same array is cached in settings, and label lookups and
     * creation use that cache. With no user labels, the result is a single entry whose path and id
     * are both the default folder name, which also becomes the default folder.
     */
    @Override
    public final String[] getFolders() throws Exception {
        ListLabelsResponse response = null;
        // Up to three attempts, retrying only on SSLHandshakeException; the third failure is
        // rethrown, and other exceptions propagate at once.
        for (int i = 0; i < 3; ++i) {
            try {
                response = client.getGmail().users().labels().list(GmailAccount.getUserId()).execute();
                break;
            } catch (SSLHandshakeException e) {
                if (i >= 2) {
                    throw e;
                } else {
                    logger.warn("Can't get Google folders.", e);
                }
            }
        }
        List<String> folders = new ArrayList<>();
        List<Label> allLabels = null;
        if (response != null) {
            allLabels = response.getLabels();
        }
        if (allLabels != null) {
            for (Label label : allLabels) {
                if ("user".equalsIgnoreCase(label.getType())) {
                    folders.add(GoogleHelper.toFolderPath(label.getName()) + "|" + label.getId());
                }
            }
        }
        if (folders.size() <= 0) {
            folders.add(Settings.getDefaultFolderName() + "|" + Settings.getDefaultFolderName());
            settings.setDefaultFolder(Settings.getDefaultFolderName());
        }
        String[] folderArray = folders.toArray(new String[folders.size()]);
        GoogleHelper.sortFolders(folderArray);
        settings.setGoogleFolders(folderArray);
        return folderArray;
    }

    /**
     * Returns the "path|id" entry for name under parentPath, creating the Gmail label and any
     * missing parents when the cached list has no entry.
     */
    @Override
    public final String getFolderId(Settings settings, String parentPath, String name) throws GeneralSecurityException, IOException {
        return getOrCreateFolder(settings, parentPath, name, true);
    }

    private String getOrCreateFolder(Settings settings, String parentPath, String name, boolean syncFirst) throws GeneralSecurityException, IOException {
        // A null or blank parent makes the path just name; otherwise the parent's resolved path
        // and " / " come first, so a parent resolving to "Root" with name "Work" gives "Root /
        // Work".
        String fullPath = (parentPath != null && parentPath.trim().length() > 0 ? settings.getFolderPath(parentPath) + " / " : "") + name;
        String folderId = settings.findFolderId(fullPath);
        if (!StringUtil.isEmpty(folderId)) {
            return folderId;
        }

        if (syncFirst) {
            // The lookup is repeated while holding the shared client's lock, so two callers
            // missing the same path do not both create it; the second finds the entry the first
            // added to settings.
            synchronized (client) {
                folderId = settings.findFolderId(fullPath);
                if (!StringUtil.isEmpty(folderId)) {
                    return folderId;
                } else {
                    return createLabelPath(fullPath, " / ", settings);
                }
            }
        } else {
            // Parent creation from createLabelPath takes this branch, skipping the lock and the
            // second lookup.
            return createLabelPath(fullPath, " / ", settings);
        }
    }

    private String createLabelPath(final String labelPath, final String separator, Settings settings) throws GeneralSecurityException, IOException {
        // For a nested path, the parent (everything before the last separator) is created first
        // through getOrCreateFolder, unless some cached folder converted by toFolderPath is a
        // prefix of the path followed by the separator and another separator occurs after that
        // prefix. The recursion walks upward until that holds or the path has no separator.
        if (labelPath.contains(separator)) {
            boolean exists = false;
            for (String googleFolder : settings.getGoogleFolders()) {
                googleFolder = GoogleHelper.toFolderPath(googleFolder);
                if (labelPath.startsWith(googleFolder + separator) && labelPath.indexOf(separator, googleFolder.length() + separator.length()) > 0) {
                    exists = true;
                    break;
                }
            }
            // Create the parent label first
            if (!exists) {
                getOrCreateFolder(settings, null, labelPath.substring(0, labelPath.lastIndexOf(separator)), false);
            }
        }

        // Gmail names nest with "/", so " / " is replaced: "Root / Work" is created as "Root/Work"
        // and is shown both in the label list and on messages.
        Label label = new Label().setName(labelPath.replace(separator, "/"))
                .setLabelListVisibility("labelShow").setMessageListVisibility("show");
        Label result = client.getGmail().users().labels().create(GmailAccount.getUserId(), label).execute();

        // The new entry is added to the cached list in settings, which is kept sorted, so later
        // lookups of this path find it without another create. It has the same "path|id" form as
        // getFolders entries.
        String entry = GoogleHelper.toFolderPath(result.getName()) + "|" + result.getId();
        List<String> folders = new ArrayList<>(Arrays.asList(settings.getGoogleFolders()));
        if (!folders.contains(entry)) {
            folders.add(entry);
            String[] updated = folders.toArray(new String[folders.size()]);
            GoogleHelper.sortFolders(updated);
            settings.setGoogleFolders(updated);
        }

        return entry;
    }

    /**
     * Turns each pending change in the task into one modify request for an indexed message that
     * matches in Gmail, sends all of them in a single batch, and handles each result in a
     * FolderChangeCallback.
     */
    @Override
    public final void updateLabels() throws Exception {
        BatchRequest batch = client.getGmail().batch();
        List<String> addLabelIds;
        List<String> removeLabelIds;
        for (Map.Entry<String, Changes.FolderChanges> entry : task.getFolderChanges().entrySet()) {
            Changes.FolderChanges changes = entry.getValue();
            IndexedEmail indexed = index.findByUniversalId(entry.getKey());
            addLabelIds = new ArrayList<String>();
            removeLabelIds = new ArrayList<String>();
            // addLabelIds ends up holding labels to add (in getNewFolders, not in getOldFolders);
            // removeLabelIds holds labels to remove (the reverse).
            if (changes.isFoldersChanged()) {
                // Example: old [A, B] and new [B, C] give [C] to add and [A] to remove. Both lists
                // then become label ids, which creates missing labels even for folders being
                // removed.
                List<String> oldFolders = Arrays.asList(changes.getOldFolders());
                List<String> newFolders = Arrays.asList(changes.getNewFolders());
                for (String newFolder : newFolders) {
                    if (!StringUtil.contains(newFolder, oldFolders, false)) {
                        addLabelIds.add(newFolder);
                    }
                }
                for (String oldFolder : oldFolders) {
                    if (!StringUtil.contains(oldFolder, newFolders, false)) {
                        removeLabelIds.add(oldFolder);
                    }
                }

                addLabelIds = new ArrayList<String>(toLabelIds(addLabelIds, false));
                // Removal passes true, so dropping ($Inbox) also removes INBOX whatever the
                // add-to-inbox setting; adding INBOX still depends on that setting.
                removeLabelIds = new ArrayList<String>(toLabelIds(removeLabelIds, true));
            }

            // Deletion is sent as adding the TRASH label, not as a delete call.
            if (changes.isDeleted()) {
                addLabelIds.add("TRASH");
            }
            // Read changes only toggle UNREAD; when folders did not change, the lists start empty
            // and can hold just these system labels.
            if (changes.isReadChanged()) {
                if (changes.isUnread()) {
                    addLabelIds.add("UNREAD");
                } else {
                    removeLabelIds.add("UNREAD");
                }
            }

            ModifyMessageRequest modifyRequest = new ModifyMessageRequest().setAddLabelIds(addLabelIds).setRemoveLabelIds(removeLabelIds);
            // Changes for messages missing from the index or not found in Gmail get no request and
            // no count.
            if (indexed != null && matchMessageByUniversalId(indexed)) {
                client.getGmail().users().messages().modify(GmailAccount.getUserId(), indexed.getGoogleId(), modifyRequest).queue(batch, new FolderChangeCallback(indexed, entry));
            }
        }
        if (batch.size() > 0) {
            batch.execute();
        }
    }

    /**
     * Keeps the index entry and its change entry for one queued modify, so that the outcome can be
     * written to the index and counted.
     */
    final class FolderChangeCallback extends JsonBatchCallback<Message> {
        private IndexedEmail item;
        private Map.Entry<String, Changes.FolderChanges> entry;

        FolderChangeCallback(IndexedEmail item, Map.Entry<String, Changes.FolderChanges> entry) {
            this.item = item;
            this.entry = entry;
        }

        @Override
        public final void onFailure(GoogleJsonError error, HttpHeaders responseHeaders) throws IOException {
            // With deletion reading on, a 404 marks the message deleted instead of failing. A 429
            // becomes RateLimitException, and any other error becomes an IOException naming both
            // ids.
            if (settings.isReadDeletions()) {
                Object errCode = error.get("code");
                if (errCode instanceof Integer && (Integer) errCode == 404) {
                    synchronizer.markDeleted(item.getUniversalId());
                    return;
                }
            }
            if (error.getCode() == 429) {
                throw new RateLimitException();
            }
            throw new IOException("Failure to get Google doc: " + item.getUniversalId() + " / " + item.getGoogleId() + " " + error.getMessage());
        }

        @Override
        public final void onSuccess(Message result, HttpHeaders headers) throws IOException {
            try {
                // Fetched again for its history id, which applyFolderChanges receives; its boolean
                // result chooses the updated or unchanged counter. Errors are logged, not
                // rethrown, so one failure does not stop the rest of the batch.
                Message message = getMessage(result.getId());
                if (index.applyFolderChanges(item.getUniversalId(), entry.getValue(), message.getHistoryId())) {
                    synchronizer.countUpdated();
                } else {
                    synchronizer.countUnchanged();
                }
            } catch (Exception error) {
                logger.error("Can't process folders change", error);
            }
        }
    }

    /**
     * Reads label ids in minimal format for each check, all in one batch. Checks not matched in
     * Gmail are skipped; each request uses the Google id the match leaves in the entry.
     */
    @Override
    public final void updateReadStatus() throws GeneralSecurityException, IOException, SQLException {
        BatchRequest batch = client.getGmail().batch();
        for (final Map.Entry<String, IndexedEmail> entry : task.getReadStatusChecks().entrySet()) {
            final IndexedEmail email = entry.getValue();
            if (!matchMessageByUniversalId(email)) {
                continue;
            }

            client.getGmail().users().messages().get(GmailAccount.getUserId(), email.getGoogleId())
                    .setFormat("minimal")
                    .queue(batch, new JsonBatchCallback<Message>() {
                        // Same failure handling as FolderChangeCallback: a 404 marks the message
                        // deleted when deletion reading is on, and a 429 raises
                        // RateLimitException.
                        public final void onFailure(GoogleJsonError error, HttpHeaders responseHeaders) throws IOException {
                            if (settings.isReadDeletions()) {
                                Object errCode = error.get("code");
                                if (errCode instanceof Integer && (Integer) errCode == 404) {
                                    synchronizer.markDeleted(email.getUniversalId());
                                    return;
                                }
                            }
                            if (error.getCode() == 429) {
                                throw new RateLimitException();
                            }
                            throw new IOException("Failure to get Google doc: " + email.getUniversalId() + " / " + email.getGoogleId() + " " + error.getMessage());
                        }

                        public final void onSuccess(Message result, HttpHeaders headers) throws IOException {
                            // Does nothing unless read-status reading is on and label ids came
                            // back. With deletion reading on, a TRASH label marks the message
                            // deleted; otherwise a mismatch between UNREAD and the index is passed
                            // on as read = !isUnread. Example: the index says unread and Gmail
                            // shows no UNREAD, so setReadStatus gets true and the message's
                            // history id.
                            if (settings.isReadReadStatus()) {
                                List<String> labels = result.getLabelIds();
                                if (labels != null) {
                                    if (!settings.isReadDeletions() || !labels.contains("TRASH")) {
                                        boolean isUnread = labels.contains("UNREAD");
                                        if (isUnread != email.isUnread()) {
                                            synchronizer.setReadStatus(email.getUniversalId(), !isUnread, result.getHistoryId());
                                        }
                                    } else {
                                        synchronizer.markDeleted(email.getUniversalId());
                                    }
                                }
                            }
                        }
                    });
        }
        if (batch.size() > 0) {
            batch.execute();
        }
    }
}
