// Stand-in for IBM Notes' lotus.domino.Session (Notes.jar), for running this project without IBM Notes.
package lotus.domino;

import java.util.Properties;

public class Session {

    private final Properties data;
    private boolean recycled;

    Session(Properties data) {
        this.data = data;
    }

    /** The CN part of the ID's hierarchical user name. */
    public String getCommonUserName() throws NotesException {
        check();
        return new Name(data.getProperty("user.name", "")).getCommon();
    }

    /** A notes.ini value; non-system names carry a "$" prefix there. Null when missing. */
    public String getEnvironmentString(String name, boolean system) throws NotesException {
        check();
        return data.getProperty("env." + (system ? name : "$" + name));
    }

    public Name createName(String name) throws NotesException {
        check();
        return new Name(name);
    }

    /** The database server!!path; it is open only when the data file lists it. */
    public Database getDatabase(String server, String path) throws NotesException {
        check();
        String wanted = key(server, path);
        for (String property : data.stringPropertyNames()) {
            if (property.startsWith("db.") && property.endsWith(".path")) {
                String prefix = property.substring(0, property.length() - "path".length());
                if (key(data.getProperty(prefix + "server", ""), data.getProperty(property)).equals(wanted)) {
                    return new Database(data, prefix, server, path);
                }
            }
        }
        return new Database(data, null, server, path);
    }

    public void recycle() throws NotesException {
        recycled = true;
    }

    private void check() throws NotesException {
        if (recycled) {
            throw new NotesException(4376, "Object has been removed or recycled");
        }
    }

    // Servers compare by their abbreviated names, paths with either separator, both ignoring case.
    private static String key(String server, String path) {
        String abbreviated = new Name(server == null ? "" : server.trim()).getAbbreviated();
        return (abbreviated + "!!" + (path == null ? "" : path.trim().replace('\\', '/'))).toLowerCase();
    }
}
