package Utils;

import Syncronization.Settings.Settings;

import java.util.ArrayList;
import java.util.TreeSet;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.DocumentCollection;
import lotus.domino.Name;
import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.Session;

import org.apache.log4j.Logger;

/**
 * Opens IBM Notes sessions and databases. The last session created is the current one: it is
 * the one closeSession recycles, openSession can reuse and getInterval reads.
 */
public final class LotusHelper {
    private static Logger logger = Logger.getLogger("mainlogger");

    private static Session session;
    private static volatile boolean cancelled;

    /**
     * The mail database of the Notes user, from the notes.ini values MailServer and MailFile.
     */
    public static final class MailInfo {
        private final String mailServer;
        private final String mailFile;

        MailInfo(String mailServer, String mailFile) {
            this.mailServer = mailServer;
            this.mailFile = mailFile;
        }

        /** True when the mail database is on a server rather than on this workstation. */
        public boolean isRemote() {
            return mailServer.length() > 0;
        }

        /** The abbreviated server name, empty for local mail. */
        public String getMailServer() {
            return mailServer;
        }

        /** The path of the mail database. */
        public String getMailFile() {
            return mailFile;
        }
    }

    /**
     * Opens a new session with the ID password and makes it the current one. Refused while
     * cancelled is set.
     */
    public static Session createSession(String password, Settings settings) throws NotesException {
        if (cancelled) {
            throw new NotesException(0, "Opening the IBM Notes session was cancelled.");
        }
        session = NotesFactory.createSession((String) null, (String) null, password);
        return session;
    }

    /**
     * Returns the current session when reuse is set and one is open, otherwise a new one.
     */
    public static Session openSession(String password, Settings settings, boolean reuse) throws NotesException {
        if (reuse && session != null) {
            try {
                session.getCommonUserName();
                return session;
            } catch (NotesException e) {
                // recycled by its user: open a new one
            }
        }
        return createSession(password, settings);
    }

    /**
     * Recycles the current session; with cancel, later sessions are refused until
     * setCancelled(false).
     */
    public static void closeSession(boolean cancel) {
        if (cancel) {
            cancelled = true;
        }
        if (session != null) {
            try {
                session.recycle();
            } catch (NotesException e) {
                logger.warn("Can't close IBM Notes session: " + e.text);
            }
            session = null;
        }
    }

    public static void setCancelled(boolean value) {
        cancelled = value;
    }

    /**
     * Opens server!!path; an empty server means this workstation.
     */
    public static Database openDatabase(Session session, String server, String path) throws NotesException {
        Database database = session.getDatabase(server, path);
        if (!database.isOpen()) {
            database.open();
        }
        return database;
    }

    public static MailInfo getMailInfo(Session session) throws NotesException {
        String server = session.getEnvironmentString("MailServer", true);
        String file = session.getEnvironmentString("MailFile", true);
        String abbreviated = "";
        if (server != null && server.trim().length() > 0) {
            Name name = session.createName(server.trim());
            try {
                abbreviated = name.getAbbreviated();
            } finally {
                name.recycle();
            }
        }
        return new MailInfo(abbreviated, file == null ? "" : file.trim());
    }

    /**
     * The new-mail poll interval of the current session's notes.ini (MinNewMailPoll), in
     * minutes; 0 when there is no session or no such value.
     */
    public static int getInterval() {
        if (session == null) {
            return 0;
        }
        try {
            String value = session.getEnvironmentString("MinNewMailPoll", true);
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NotesException | NumberFormatException e) {
            logger.warn("Can't read the IBM Notes mail poll interval: " + GeneralUtils.getErrorMessage(e));
            return 0;
        }
    }

    /**
     * The distinct contact categories, sorted ignoring case, of the address book the settings
     * name: the local names.nsf, the mail database, or the database entered by hand (on the
     * server given when auto detection is set, else on this workstation).
     */
    public static ArrayList<String> getCategories(Settings settings) throws NotesException {
        Session session = createSession(settings.getNotesPassword(), settings);
        String server;
        String path;
        switch (settings.getAddrBookType()) {
            case LocalMainAddressBook:
                server = "";
                path = "names.nsf";
                break;
            case MailDatabase:
                server = settings.isLocalMail() ? "" : settings.getMailServer();
                path = settings.getNotesDatabasePath();
                if (StringUtil.isEmpty(path)) {
                    MailInfo mailInfo = getMailInfo(session);
                    server = mailInfo.getMailServer();
                    path = mailInfo.getMailFile();
                }
                break;
            default:
                server = settings.isAutoDetectServer() ? settings.getAddressBookServer() : "";
                path = settings.getAddressBookDatabase();
                break;
        }
        Database database = null;
        try {
            database = openDatabase(session, server, path);
            TreeSet<String> categories = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
            DocumentCollection documents = database.getAllDocuments();
            for (Document document = documents.getFirstDocument(); document != null;
                    document = documents.getNextDocument(document)) {
                if ("Person".equalsIgnoreCase(document.getItemValueString("Form"))) {
                    for (Object category : document.getItemValue("Categories")) {
                        if (category.toString().trim().length() > 0) {
                            categories.add(category.toString().trim());
                        }
                    }
                }
            }
            documents.recycle();
            return new ArrayList<String>(categories);
        } finally {
            if (database != null) {
                database.recycle();
            }
            closeSession(false);
        }
    }
}
