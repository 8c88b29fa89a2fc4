// Stand-in for IBM Notes' lotus.domino.View (Notes.jar), for running this project without IBM Notes.
package lotus.domino;

public class View {

    private final String name;
    private final boolean folder;

    View(String name, boolean folder) {
        this.name = name;
        this.folder = folder;
    }

    public String getName() throws NotesException {
        return name;
    }

    public boolean isFolder() throws NotesException {
        return folder;
    }

    public void recycle() throws NotesException {
    }
}
