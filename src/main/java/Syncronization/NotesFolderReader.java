package Syncronization;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lotus.domino.Database;
import lotus.domino.NotesException;
import lotus.domino.View;

/**
 * Lists the folders of a Notes mail database that can be synced.
 */
public final class NotesFolderReader {

    private final Database database;

    /**
     * The second argument is not used by this reader; the window passes null.
     */
    public NotesFolderReader(Database database, List<String> excluded) {
        this.database = database;
    }

    /**
     * ($Inbox) and ($Sent) first, then the user's folders sorted ignoring case. Other hidden
     * folders, whose names start with "(", and views that are not folders are left out.
     */
    public ArrayList<String> readFolders() throws NotesException {
        ArrayList<String> system = new ArrayList<String>();
        ArrayList<String> folders = new ArrayList<String>();
        for (Object item : database.getViews()) {
            View view = (View) item;
            String name = view.getName();
            if (name.equalsIgnoreCase("($Inbox)") || name.equalsIgnoreCase("($Sent)")) {
                system.add(name);
            } else if (view.isFolder() && !name.startsWith("(")) {
                folders.add(name);
            }
            view.recycle();
        }
        Collections.sort(system, String.CASE_INSENSITIVE_ORDER);
        Collections.sort(folders, String.CASE_INSENSITIVE_ORDER);
        system.addAll(folders);
        return system;
    }
}
