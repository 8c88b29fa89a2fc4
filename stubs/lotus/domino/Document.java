// Stand-in for IBM Notes' lotus.domino.Document (Notes.jar), for running this project without IBM Notes.
package lotus.domino;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class Document {

    final Map<String, List<String>> items = new HashMap<String, List<String>>();

    /** The item's values; empty when the document has no such item. */
    public Vector getItemValue(String name) throws NotesException {
        for (Map.Entry<String, List<String>> item : items.entrySet()) {
            if (item.getKey().equalsIgnoreCase(name)) {
                return new Vector<String>(item.getValue());
            }
        }
        return new Vector<String>();
    }

    public String getItemValueString(String name) throws NotesException {
        Vector values = getItemValue(name);
        return values.isEmpty() ? "" : (String) values.get(0);
    }
}
