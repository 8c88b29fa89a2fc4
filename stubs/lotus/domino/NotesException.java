// Stand-in for IBM Notes' lotus.domino.NotesException (Notes.jar), for running this project without IBM Notes.
package lotus.domino;

public class NotesException extends Exception {

    public String text;

    public NotesException(int id, String text) {
        super(text);
        this.text = text;
    }
}
