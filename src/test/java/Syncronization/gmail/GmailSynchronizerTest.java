/*
 * Exercises GmailSynchronizer against a local GoogleStubServer reached over HTTP: importing
 * exported mail files, changing labels, reading read and trash states, and matching index entries
 * to Gmail messages. setUp points the settings at the server's port and completes OAuth by
 * fetching the authorization URL itself. It builds one shared Synchronizer, GmailAccount,
 * EmailsIndex and Settings, and looks up the id of the "Notes Mail" label as the target folder.
 * Every handler(...) call makes a new synchronizer over these shared objects, so counters,
 * reported read states and deletions add up within a test. Results are checked both in the index
 * and in Gmail, through the account's Gmail client.
 */
package Syncronization.gmail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import Syncronization.Changes;
import Syncronization.GmailAccount;
import Syncronization.Settings.Settings;
import Syncronization.Synchronizer;
import Utils.RateLimitException;
import Utils.exceptions.OperationCancelledException;
import Utils.google.auth.GoogleAuthorizer;
import Xml.Index.EmailsIndex;
import Xml.Index.IndexedEmail;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.testing.http.MockHttpTransport;
import com.google.api.client.testing.http.MockLowLevelHttpResponse;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.model.ListMessagesResponse;
import com.google.api.services.gmail.model.Message;
import com.google.api.services.gmail.model.ModifyMessageRequest;

import googlestub.GoogleStubServer;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The Gmail handler's jobs and rules, through GmailSynchronizer against the Google stand-in, the
 * way the README's example drives it.
 */
public class GmailSynchronizerTest {
    private File dir;
    private GoogleStubServer stub;
    private Settings settings;
    private Synchronizer synchronizer;
    private GmailAccount account;
    private EmailsIndex index;
    private String target;

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("gmail").toFile();
        System.setProperty("backend.settings.dir", dir.getPath());
        File data = new File(dir, "google-stub.properties");
        // The data file gives the server its account and a single label, "Notes Mail", which
        // becomes the import target below.
        Files.writeString(data.toPath(), "account=ann@example.invalid\nlabels=Notes Mail\n");
        // Port 0 lets the server take a free port, read back with getPort for every URL in the
        // settings.
        stub = new GoogleStubServer(0, data);
        stub.start();
        String base = "http://127.0.0.1:" + stub.getPort();
        settings = new Settings();
        settings.set("protocol", "http");
        settings.set("host", "127.0.0.1:" + stub.getPort());
        settings.set("authUri", base + "/o/oauth2/auth");
        settings.set("tokenUri", base + "/token");
        // Instead of opening a browser, the authorizer issues a GET to the authorization URL, and
        // the server's answer completes the OAuth flow unattended.
        GoogleAuthorizer.setBrowser(url -> ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        synchronizer = new Synchronizer(null, Synchronizer.SyncInitiator.Manual, null);
        account = new GmailAccount(synchronizer, settings, GoogleAuthorizer.authorize(settings, false, true, null), null, "test");
        index = new EmailsIndex(new File(dir, "emails-index.xml"));
        // Fetching the folders comes first, so the settings hold the server's labels before
        // findFolderId is asked for "Notes Mail".
        handler(null).getFolders();
        String entry = settings.findFolderId("Notes Mail");
        // Folder entries end in |id, so the text after the last bar is the label id.
        target = entry.substring(entry.lastIndexOf('|') + 1);
        settings.setGoogleFolderId(target);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private GmailSynchronizer handler(Synchronizer.SyncTask task) {
        // The task may be null for calls such as getFolders and getHeaderValues that need no
        // queued changes.
        return new GmailSynchronizer(task, account, synchronizer, index, settings, null);
    }

    private static Synchronizer.SyncTask changes() {
        // This is an empty export task whose folder-change and read-check maps the tests fill in
        // before calling updateLabels or updateReadStatus.
        return new Synchronizer.SyncTask(Synchronizer.Action.ExportEmailToGoogle, null, null, null, null, null, true);
    }

    private File message(String name, String universalId, String messageId, String date, String references) throws IOException {
        File file = new File(dir, name);
        // Headers use CRLF and end with a blank line, as in a mail message. The subject "About "
        // plus the file name is what the header tests read back.
        Files.writeString(file.toPath(), "Message-ID: " + messageId + "\r\nDate: " + date + "\r\nSubject: About " + name + "\r\n"
                + (references == null ? "" : "References: " + references + "\r\n") + "X-Lotus-UniversalID: " + universalId + "\r\n\r\nText\r\n");
        return file;
    }

    /** Imports the file as the engine's export task does and returns its index entry. */
    private IndexedEmail importFile(File file, String universalId, String messageId, String references, boolean read, String... folders) throws Exception {
        // The references, when given, are passed as a one-element array. The returned entry is
        // null if the import did not index the universal id.
        Synchronizer.SyncTask task = new Synchronizer.SyncTask(Synchronizer.Action.ExportEmailToGoogle, universalId, file.getName(), messageId,
                references == null ? null : new String[] {references}, folders, read);
        handler(task).importFile(file.getPath());
        return index.findByUniversalId(universalId);
    }

    private IndexedEmail importMessage(String name, String universalId) throws Exception {
        String messageId = "<" + name + "@test.invalid>";
        return importFile(message(name, universalId, messageId, "Mon, 3 Jun 2024 09:00:00 +0000", null), universalId, messageId, null, false, "($Inbox)");
    }

    private Gmail gmail() throws Exception {
        return account.getGmail();
    }

    private List<String> labels(String googleId) throws Exception {
        // The minimal format is enough here because only label ids are compared.
        return gmail().users().messages().get("me", googleId).setFormat("minimal").execute().getLabelIds();
    }

    private String labelId(String path) {
        String entry = settings.findFolderId(path);
        return entry.substring(entry.lastIndexOf('|') + 1);
    }

    private void modify(String googleId, String add, String remove) throws Exception {
        // A null argument leaves that side of the request empty, so one call can add or remove a
        // single label.
        gmail().users().messages().modify("me", googleId, new ModifyMessageRequest()
                .setAddLabelIds(add == null ? null : List.of(add)).setRemoveLabelIds(remove == null ? null : List.of(remove))).execute();
    }

    @Test
    public void importFileThreadsAReplyAndReplacesTheEarlierCopy() throws Exception {
        IndexedEmail first = importMessage("first", "UNID-1");
        // The reply's References header names the first message's Message-ID, which is what places
        // both in one Gmail thread.
        File reply = message("reply", "UNID-2", "<reply@test.invalid>", "Mon, 3 Jun 2024 10:00:00 +0000", "<first@test.invalid>");
        IndexedEmail second = importFile(reply, "UNID-2", "<reply@test.invalid>", "<first@test.invalid>", false, "($Inbox)");
        assertEquals(first.getThreadId(), second.getThreadId());
        assertEquals(2, synchronizer.getCreated());

        String oldId = first.getGoogleId();
        // Importing the same universal id again counts as an update. Afterwards one copy remains
        // under a new Gmail id, so the earlier copy was replaced, not edited.
        first = importFile(new File(dir, "first"), "UNID-1", "<first@test.invalid>", null, false, "($Inbox)");
        assertEquals(1, synchronizer.getUpdated());
        ListMessagesResponse copies = gmail().users().messages().list("me").setQ("rfc822msgid:<first@test.invalid>").execute();
        assertEquals(1, copies.getMessages().size());
        assertEquals(first.getGoogleId(), copies.getMessages().get(0).getId());
        assertNotEquals(oldId, first.getGoogleId());

        try {
            // A missing file fails with its path as the message and leaves the created count at 2.
            importFile(new File(dir, "missing.eml"), "UNID-3", "<missing@test.invalid>", null, false, "($Inbox)");
            fail();
        } catch (AbstractSyncHandler.FileNotFoundError e) {
            assertEquals(new File(dir, "missing.eml").getPath(), e.getMessage());
        }
        assertEquals(2, synchronizer.getCreated());
    }

    @Test
    public void updateLabelsMovesMarksReadAndTrashesInOneBatch() throws Exception {
        IndexedEmail moved = importMessage("moved", "UNID-M");
        IndexedEmail trashed = importMessage("trashed", "UNID-T");
        settings.set("addToInbox", "false");
        Synchronizer.SyncTask task = changes();
        // Per the assertions, this change takes the mail out of ($Inbox), puts it in Projects and
        // leaves it read, while the next entry moves its mail to trash.
        task.getFolderChanges().put("UNID-M", new Changes.FolderChanges(new String[] {"($Inbox)"}, new String[] {"Projects"}, false, Boolean.FALSE));
        task.getFolderChanges().put("UNID-T", new Changes.FolderChanges(null, null, true, null));
        handler(task).updateLabels();

        // Dropping ($Inbox) also drops INBOX whatever the add-inbox setting says.
        assertEquals(List.of(labelId("Notes Mail / Projects")), labels(moved.getGoogleId()));
        assertTrue(labels(trashed.getGoogleId()).contains("TRASH"));
        // Both index updates show up: the folders become just Projects, and the trashed mail's
        // entry is removed.
        assertArrayEquals(new String[] {"Projects"}, moved.getFolders());
        assertFalse(moved.isUnread());
        assertNull(index.findByUniversalId("UNID-T"));
        assertEquals(2, synchronizer.getUpdated());
    }

    @Test
    public void updateReadStatusReportsReadStatesAndTrash() throws Exception {
        settings.set("unreadToNotes", "true");
        settings.set("deletionsToNotes", "true");
        IndexedEmail read = importMessage("read", "UNID-R");
        IndexedEmail unchanged = importMessage("unchanged", "UNID-U");
        IndexedEmail trashed = importMessage("trashed", "UNID-T");
        // Only the read mail loses UNREAD and only the trashed one gains TRASH, so the unchanged
        // mail must not be reported.
        modify(read.getGoogleId(), null, "UNREAD");
        modify(trashed.getGoogleId(), "TRASH", null);
        Synchronizer.SyncTask task = changes();
        for (IndexedEmail email : new IndexedEmail[] {read, unchanged, trashed}) {
            task.getReadStatusChecks().put(email.getUniversalId(), email);
        }
        handler(task).updateReadStatus();

        assertEquals(List.of("UNID-R"), List.copyOf(synchronizer.getReadStates().keySet()));
        assertTrue(synchronizer.getReadStates().get("UNID-R"));
        Message now = gmail().users().messages().get("me", read.getGoogleId()).setFormat("minimal").execute();
        // The history id stored for the read state is the message's current one, taken after the
        // label change.
        assertEquals(now.getHistoryId(), synchronizer.getReadHistoryId("UNID-R"));
        assertEquals(List.of("UNID-T"), synchronizer.getDeleted());
    }

    @Test
    public void getHeaderValuesReturnsTheHeaderOfEachMatchedMessage() throws Exception {
        IndexedEmail one = importMessage("one", "UNID-1");
        IndexedEmail two = importMessage("two", "UNID-2");
        // The values come back in the order of the entries passed in.
        String[] subjects = handler(null).getHeaderValues(new IndexedEmail[] {one, two}, "subject");
        assertEquals(Arrays.asList("About one", "About two"), Arrays.asList(subjects));
    }

    @Test
    public void labelIdsFollowInboxFolderAndAddInboxSetting() throws Exception {
        String messageId = "<labels@test.invalid>";
        File file = message("labels", "UNID-L", messageId, "Mon, 3 Jun 2024 09:00:00 +0000", null);
        settings.set("addToInbox", "false");
        // With add-to-inbox off and the mail read, ($Inbox) yields no label. "Work\Done" becomes
        // the nested label "Notes Mail / Work / Done" under the target.
        IndexedEmail email = importFile(file, "UNID-L", messageId, null, true, "($Inbox)", "Work\\Done");
        assertEquals(List.of(target, labelId("Notes Mail / Work / Done")), labels(email.getGoogleId()));

        settings.set("addToInbox", "true");
        // Re-importing unread with add-to-inbox on adds UNREAD and INBOX ahead of the folder
        // labels, and the list comparison also fixes that order.
        email = importFile(file, "UNID-L", messageId, null, false, "($Inbox)", "Work\\Done");
        assertEquals(List.of("UNREAD", "INBOX", target, labelId("Notes Mail / Work / Done")), labels(email.getGoogleId()));
    }

    @Test
    public void notFoundMarksDeletedOnlyWhenDeletionsAreRead() throws Exception {
        IndexedEmail email = importMessage("gone", "UNID-G");
        // The message is deleted for good, not trashed, so fetching it by its stored id fails.
        gmail().users().messages().delete("me", email.getGoogleId()).execute();
        Synchronizer.SyncTask task = changes();
        task.getFolderChanges().put("UNID-G", new Changes.FolderChanges(null, null, false, Boolean.FALSE));
        try {
            handler(task).updateLabels();
            fail();
        } catch (IOException e) {
            // Without deletionsToNotes, the failed fetch is an IOException naming the universal id
            // and the Gmail id.
            assertTrue(e.getMessage(), e.getMessage().startsWith("Failure to get Google doc: UNID-G / " + email.getGoogleId()));
        }
        settings.set("deletionsToNotes", "true");
        // With deletionsToNotes on, the same missing message is reported as deleted instead of
        // failing.
        handler(task).updateLabels();
        assertEquals(List.of("UNID-G"), synchronizer.getDeleted());
    }

    /**
     * The stand-in never answers 429, so Gmail's batch answer is given by a test transport here;
     * the connection check still goes to the stand-in.
     */
    @Test
    public void rateLimitedCheckRaisesRateLimitException() throws Exception {
        settings.set("deletionsToNotes", "true");
        // The entry is added to the index directly, so the check has Gmail ids to query without
        // any import.
        index.addEmail("UNID-Q", "note", "<q@test.invalid>", null, "18c0000000000099", "18c0000000000099", new String[] {"($Inbox)"}, null, true, null);
        String part = "HTTP/1.1 429 Too Many Requests\r\nContent-Type: application/json; charset=UTF-8\r\n\r\n"
                + "{\"error\":{\"code\":429,\"message\":\"Too many requests\",\"errors\":[{\"reason\":\"rateLimitExceeded\"}]}}";
        MockLowLevelHttpResponse answer = new MockLowLevelHttpResponse().setContentType("multipart/mixed; boundary=b")
                .setContent("--b\r\nContent-Type: application/http\r\nContent-ID: <response-1>\r\n\r\n" + part + "\r\n--b--\r\n");
        // Rebuilt without a credential on the mock transport, every Gmail request receives this
        // multipart batch answer.
        account = new GmailAccount(synchronizer, settings, null, new MockHttpTransport.Builder().setLowLevelHttpResponse(answer).build(), "test");
        Synchronizer.SyncTask task = changes();
        task.getReadStatusChecks().put("UNID-Q", index.findByUniversalId("UNID-Q"));
        try {
            handler(task).updateReadStatus();
            fail();
        } catch (RateLimitException e) {
            // The rate limit ends the run before any deletion is reported, even with
            // deletionsToNotes on.
            assertTrue(synchronizer.getDeleted().isEmpty());
        }
    }

    @Test
    public void matchingTakesTheNewestCopyWithTheSameUniversalId() throws Exception {
        String messageId = "<copies@test.invalid>";
        String older = insert(message("older", "UNID-C", messageId, "Mon, 3 Jun 2024 09:00:00 +0000", null));
        // This copy's universal id differs only in letter case and it is the newer one, so
        // matching must ignore case.
        String newer = insert(message("newer", "unid-c", messageId, "Tue, 4 Jun 2024 09:00:00 +0000", null));
        // The third copy is the newest of all but carries another universal id, so it must not be
        // chosen.
        insert(message("other", "UNID-X", messageId, "Wed, 5 Jun 2024 09:00:00 +0000", null));
        // The entry has no Gmail id, so getHeaderValues has to find the message by its Message-ID.
        index.addEmail("UNID-C", "note", messageId, null, null, null, new String[] {"($Inbox)"}, null, true, null);
        IndexedEmail email = index.findByUniversalId("UNID-C");

        String[] subjects = handler(null).getHeaderValues(new IndexedEmail[] {email}, "Subject");
        assertArrayEquals(new String[] {"About newer"}, subjects);
        // The lookup also stores the matched message's Gmail id on the index entry.
        assertEquals(newer, email.getGoogleId());
        assertNotEquals(older, email.getGoogleId());
    }

    @Test
    public void entriesNotInGmailOrNotIndexedAreSkipped() throws Exception {
        settings.set("deletionsToNotes", "true");
        index.addEmail("UNID-N", "note", "<nowhere@test.invalid>", null, null, null, new String[] {"($Inbox)"}, null, true, null);
        IndexedEmail nowhere = index.findByUniversalId("UNID-N");
        Synchronizer.SyncTask task = changes();
        task.getReadStatusChecks().put("UNID-N", nowhere);
        // This universal id has no index entry, and the other entry has no Gmail copy. Neither is
        // counted, reported or raises an error.
        task.getFolderChanges().put("UNID-UNKNOWN", new Changes.FolderChanges(null, null, false, Boolean.FALSE));
        handler(task).updateReadStatus();
        handler(task).updateLabels();
        // A message that cannot be found yields no header value at all, not a null slot.
        assertEquals(0, handler(null).getHeaderValues(new IndexedEmail[] {nowhere}, "Subject").length);
        assertTrue(synchronizer.getReadStates().isEmpty());
        assertTrue(synchronizer.getDeleted().isEmpty());
        assertEquals(0, synchronizer.getUpdated());
    }

    @Test
    public void cancelledRunStopsImportBeforeTheRemoteThreadLookup() throws Exception {
        // The cancellation is set before the import starts, so the import must throw before
        // anything reaches Gmail.
        synchronizer.cancel();
        try {
            importMessage("cancelled", "UNID-K");
            fail();
        } catch (OperationCancelledException e) {
            // A result estimate of 0 shows the mailbox stayed empty.
            assertEquals(0, gmail().users().messages().list("me").execute().getResultSizeEstimate().intValue());
        }
    }

    private String insert(File file) throws Exception {
        // dateHeader makes each copy's Gmail internal date follow its Date header, which gives the
        // copies in the matching test distinct ages.
        return gmail().users().messages().insert("me", new Message(), new ByteArrayContent("message/rfc822", Files.readAllBytes(file.toPath())))
                .setInternalDateSource("dateHeader").execute().getId();
    }
}
