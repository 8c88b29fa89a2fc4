// Stand-in for IBM Notes' lotus.domino.DocumentCollection (Notes.jar), for running this project without IBM Notes.
package lotus.domino;

import java.util.List;

public class DocumentCollection {

    private final List<Document> documents;

    DocumentCollection(List<Document> documents) {
        this.documents = documents;
    }

    public Document getFirstDocument() throws NotesException {
        return documents.isEmpty() ? null : documents.get(0);
    }

    /** The document after the given one, or null after the last. */
    public Document getNextDocument(Document document) throws NotesException {
        int next = documents.indexOf(document) + 1;
        return next <= 0 || next >= documents.size() ? null : documents.get(next);
    }

    public void recycle() throws NotesException {
    }
}
