// Stand-in for IBM Notes' lotus.domino.Database (Notes.jar), for running this project without IBM Notes.
// Its views, folders and documents come from the data file's "db.N." entries.
package lotus.domino;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

public class Database {

    private final Properties data;
    private final String prefix;
    private final String server;
    private final String path;

    Database(Properties data, String prefix, String server, String path) {
        this.data = data;
        this.prefix = prefix;
        this.server = server;
        this.path = path;
    }

    public boolean isOpen() {
        return prefix != null;
    }

    public boolean open() throws NotesException {
        if (prefix == null) {
            throw new NotesException(4005, "File does not exist (" + server + "!!" + path + ")");
        }
        return true;
    }

    /** The folders ("db.N.folders") and the other views ("db.N.views"), lists separated by ";". */
    public Vector getViews() throws NotesException {
        open();
        Vector<View> views = new Vector<View>();
        for (String name : list(data.getProperty(prefix + "folders", ""))) {
            views.add(new View(name, true));
        }
        for (String name : list(data.getProperty(prefix + "views", ""))) {
            views.add(new View(name, false));
        }
        return views;
    }

    /** Every "db.N.doc.M.Item=value" entry, grouped by M in ascending order. */
    public DocumentCollection getAllDocuments() throws NotesException {
        open();
        TreeMap<Integer, Document> documents = new TreeMap<Integer, Document>();
        String docPrefix = prefix + "doc.";
        for (String property : data.stringPropertyNames()) {
            if (property.startsWith(docPrefix)) {
                String[] parts = property.substring(docPrefix.length()).split("\\.", 2);
                Integer number = Integer.valueOf(parts[0]);
                if (!documents.containsKey(number)) {
                    documents.put(number, new Document());
                }
                documents.get(number).items.put(parts[1], list(data.getProperty(property)));
            }
        }
        return new DocumentCollection(new ArrayList<Document>(documents.values()));
    }

    /**
     * Empty in this stub, so the database stays usable afterwards; in Notes, recycle frees the
     * back-end object, and later calls on it throw a NotesException.
     */
    public void recycle() throws NotesException {
    }

    static List<String> list(String value) {
        List<String> result = new ArrayList<String>();
        for (String part : value.split(";")) {
            if (part.trim().length() > 0) {
                result.add(part.trim());
            }
        }
        return result;
    }
}
