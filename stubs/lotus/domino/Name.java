// Stand-in for IBM Notes' lotus.domino.Name (Notes.jar), for running this project without IBM Notes.
package lotus.domino;

public class Name {

    private final String canonical;

    Name(String canonical) {
        this.canonical = canonical;
    }

    /** "CN=Mail01/O=Acme" gives "Mail01/Acme". */
    public String getAbbreviated() {
        StringBuilder result = new StringBuilder();
        for (String part : canonical.split("/")) {
            int equals = part.indexOf('=');
            if (result.length() > 0) {
                result.append('/');
            }
            result.append(equals >= 0 ? part.substring(equals + 1) : part);
        }
        return result.toString();
    }

    String getCommon() {
        return getAbbreviated().split("/")[0];
    }

    public void recycle() throws NotesException {
    }
}
