/*
 * Runs each step of the Gmail sync handler once against the Google service named by the google.url
 * property, printing what each step returns. The settings are built from that address, a
 * credential is obtained, and every step gets a fresh handler from SyncHandlerFactory over the
 * same Synchronizer, GmailAccount and EmailsIndex. importFile records each message's Gmail and
 * thread ids in the index, and later steps work from those index entries, so the steps must run in
 * this order. The program returns after the import step if no file was imported.
 */
import Syncronization.Changes;
import Syncronization.GmailAccount;
import Syncronization.Settings.Settings;
import Syncronization.SyncHandlerFactory;
import Syncronization.Synchronizer;
import Syncronization.gmail.AbstractSyncHandler;

import Utils.google.auth.GoogleAuthorizer;

import Xml.Index.EmailsIndex;
import Xml.Index.IndexedEmail;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.services.gmail.model.ModifyMessageRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The sync engine's part for the Gmail handler, run against the Google stand-in: lists the labels
 * (getFolders), imports the message files named on the command line, moves the first to folder
 * Projects and marks the last read (updateLabels), reads the read states back (updateReadStatus)
 * and the Subject headers (getHeaderValues), printing what comes back and the Synchronizer's counts.
 * <p>
 * java -Dbackend.settings.dir=DIR [-Dgoogle.url=http://127.0.0.1:8089] -cp target/classes:DEPS
 * examples/GmailExample.java FILE...
 */
public class GmailExample {
    public static void main(String[] args) throws Exception {
        URI google = URI.create(System.getProperty("google.url", "http://127.0.0.1:8089"));
        Settings settings = new Settings();
        settings.set("protocol", google.getScheme());
        settings.set("host", google.getAuthority());
        settings.set("authUri", google + "/o/oauth2/auth");
        settings.set("tokenUri", google + "/token");
        settings.set("addToInbox", "true");
        settings.set("unreadToNotes", "true");
        settings.set("deletionsToNotes", "true");

        // The stand-in signs in without a page, so fetching the sign-in address is the browser step.
        GoogleAuthorizer.setBrowser(url -> ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        // GmailAccount passes this credential to the Gmail client it builds.
        Credential credential = GoogleAuthorizer.authorize(settings, false, true, null);

        // This one Synchronizer is shared by every handler below, so printCounts, getReadStates
        // and getDeleted read what the handlers have reported to it.
        Synchronizer synchronizer = new Synchronizer(null, Synchronizer.SyncInitiator.Manual, null);
        GmailAccount account = new GmailAccount(synchronizer, settings, credential, null, "example");
        // Handlers record imported messages in this index file, and findByUniversalId reads them
        // back from it.
        EmailsIndex index = new EmailsIndex(new File(Settings.getSettingsDir(), "emails-index.xml"));

        // The target folder, which the settings window otherwise chooses.
        AbstractSyncHandler setup = SyncHandlerFactory.create(synchronizer, account, null, settings, index, true, "example");
        // A handler made without a task is enough for the folder queries.
        System.out.println("getFolders: " + Arrays.toString(setup.getFolders()));
        // The result is a "path|id" entry.
        String target = setup.getFolderId(settings, null, "Notes Mail");
        // Only the id after the last "|" is kept: "Notes Mail|Label_3" gives "Label_3". Without a
        // "|", lastIndexOf returns -1 and the whole string is kept.
        settings.setGoogleFolderId(target.substring(target.lastIndexOf('|') + 1));
        System.out.println("Target folder: " + target);

        // importFile: one task per message file, as the engine makes from each Notes document.
        List<IndexedEmail> imported = new ArrayList<>();
        // Each argument is the path of one message file.
        for (String path : args) {
            // A missing file yields no headers, so the task's ids are null.
            Map<String, String> headers = readHeaders(new File(path));
            String references = headers.get("references");
            // The References value is split on whitespace: "<a> <b>" gives ["<a>", "<b>"]. A
            // message without that header passes null. Every message is filed in ($Inbox).
            Synchronizer.SyncTask task = new Synchronizer.SyncTask(Synchronizer.Action.ExportEmailToGoogle,
                    headers.get("x-lotus-universalid"), new File(path).getName(), headers.get("message-id"),
                    references == null ? null : references.trim().split("\\s+"), new String[] {"($Inbox)"}, false);
            // Each file gets its own handler, built around its own task.
            AbstractSyncHandler handler = SyncHandlerFactory.create(synchronizer, account, task, settings, index, true, "example");
            try {
                handler.importFile(path);
            } catch (FileNotFoundException e) {
                // A file that cannot be found is reported and skipped, so it is not added to
                // imported.
                System.out.println("importFile " + path + ": " + e.getClass().getSimpleName() + ": " + e.getMessage());
                continue;
            }
            // The index entry that importFile wrote, looked up by the Notes universal id.
            IndexedEmail email = index.findByUniversalId(task.getUniversalId());
            imported.add(email);
            // Gmail's estimate of how many messages carry this Message-ID. A count above 1 means
            // the message is in Gmail more than once.
            int copies = account.getGmail().users().messages().list(GmailAccount.getUserId())
                    .setQ("rfc822msgid:" + task.getMessageId()).execute().getResultSizeEstimate().intValue();
            System.out.println("importFile " + path + ": Gmail id " + email.getGoogleId() + ", thread " + email.getThreadId()
                    + ", copies in Gmail " + copies);
        }
        // Counts are printed even when every file was skipped.
        printCounts("after importFile", synchronizer);
        // The later steps need at least one imported message.
        if (imported.isEmpty()) {
            return;
        }

        // updateLabels: changes found in Notes. The first message moved from the inbox to
        // Projects, the last one read.
        IndexedEmail first = imported.get(0);
        // With a single file, first and last are the same entry.
        IndexedEmail last = imported.get(imported.size() - 1);
        // The task carries no message of its own. Only its folder change map, filled below,
        // matters.
        Synchronizer.SyncTask changes = new Synchronizer.SyncTask(Synchronizer.Action.ExportEmailToGoogle, null, null, null, null, null, true);
        // A single message is visited once, so its one change carries both the move and the read
        // mark.
        for (IndexedEmail email : first == last ? List.of(first) : List.of(first, last)) {
            boolean move = email == first;
            // The first message moves from its current folders to Projects with its read state
            // unchanged (null). The last keeps its folders (null lists) and gets unread FALSE,
            // meaning read. With one message, both apply to the same entry.
            changes.getFolderChanges().put(email.getUniversalId(), new Changes.FolderChanges(move ? email.getFolders() : null,
                    move ? new String[] {"Projects"} : null, false, email == last ? Boolean.FALSE : null));
        }
        // updateLabels applies the queued changes to Gmail.
        SyncHandlerFactory.create(synchronizer, account, changes, settings, index, true, "example").updateLabels();
        // Shows the index's view after updateLabels next to the labels Gmail reports for the same
        // message.
        for (IndexedEmail email : imported) {
            System.out.println("updateLabels " + email.getUniversalId() + ": folders " + Arrays.toString(email.getFolders())
                    + ", " + (email.isUnread() ? "unread" : "read") + ", Gmail labels " + labels(account, email));
        }
        printCounts("after updateLabels", synchronizer);

        // The user reads the first message in Gmail; updateReadStatus reports it for Notes.
        account.getGmail().users().messages().modify(GmailAccount.getUserId(), first.getGoogleId(),
                new ModifyMessageRequest().setRemoveLabelIds(List.of("UNREAD"))).execute();
        // A second task with no message of its own; it carries only the read-state checks.
        Synchronizer.SyncTask checks = new Synchronizer.SyncTask(Synchronizer.Action.ExportEmailToGoogle, null, null, null, null, null, true);
        for (IndexedEmail email : imported) {
            // Every imported message is checked, keyed by its universal id.
            checks.getReadStatusChecks().put(email.getUniversalId(), email);
        }
        // The handler reports the read states it finds to the Synchronizer.
        SyncHandlerFactory.create(synchronizer, account, checks, settings, index, true, "example").updateReadStatus();
        for (Map.Entry<String, Boolean> state : synchronizer.getReadStates().entrySet()) {
            // True is printed as read.
            System.out.println("updateReadStatus " + state.getKey() + ": " + (state.getValue() ? "read" : "unread")
                    + " in Gmail (history " + synchronizer.getReadHistoryId(state.getKey()) + ")");
        }
        // Messages that updateReadStatus reported as deleted.
        System.out.println("updateReadStatus deleted: " + synchronizer.getDeleted());

        // getHeaderValues
        String[] subjects = SyncHandlerFactory.create(synchronizer, account, null, settings, index, true, "example")
                .getHeaderValues(imported.toArray(new IndexedEmail[0]), "Subject");
        // One value per message passed in.
        System.out.println("getHeaderValues Subject: " + Arrays.toString(subjects));
        printCounts("at the end", synchronizer);
    }

    /**
     * Prints the shared Synchronizer's running created, updated and unchanged counts.
     */
    private static void printCounts(String when, Synchronizer synchronizer) {
        System.out.println("Counts " + when + ": created " + synchronizer.getCreated() + ", updated " + synchronizer.getUpdated()
                + ", unchanged " + synchronizer.getUnchanged());
    }

    /**
     * The minimal format returns the message's label ids without its content.
     */
    private static String labels(GmailAccount account, IndexedEmail email) throws Exception {
        return account.getGmail().users().messages().get(GmailAccount.getUserId(), email.getGoogleId()).setFormat("minimal").execute().getLabelIds().toString();
    }

    /**
     * The top-level headers of a message file, names in lower case; none for a missing file.
     */
    private static Map<String, String> readHeaders(File file) throws IOException {
        // A LinkedHashMap keeps the headers in file order.
        Map<String, String> headers = new LinkedHashMap<>();
        if (!file.exists()) {
            return headers;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String name = null;
            // Reading stops at the first empty line, which ends the header block, so the body is
            // never read.
            for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine()) {
                // A folded line starting with a space or tab is joined to the previous header with
                // one space: "Subject: a" followed by "\tb" gives "a b". A folded line before any
                // header is dropped.
                if ((line.startsWith(" ") || line.startsWith("\t")) && name != null) {
                    headers.put(name, headers.get(name) + " " + line.trim());
                } else if (line.indexOf(':') > 0) {
                    // The name is cut at the first colon and lower-cased in the root locale. A
                    // line starting with ":" is skipped. A repeated header keeps only its last
                    // value: "Message-ID: <x@y>" stores "<x@y>" under "message-id".
                    name = line.substring(0, line.indexOf(':')).trim().toLowerCase(Locale.ROOT);
                    headers.put(name, line.substring(line.indexOf(':') + 1).trim());
                }
            }
        }
        // An empty map when the file starts with a blank line.
        return headers;
    }
}
