// Stand-in for IBM Notes' lotus.domino.NotesFactory (Notes.jar), for running this project without IBM Notes.
// It reads its data from the properties file named by the system property "notes.stub.data"
// (default stubs/notes-data.properties) each time a session is created.
package lotus.domino;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class NotesFactory {

    static final int ERR_WRONG_PASSWORD = 4241;
    static final int ERR_NO_DATA = 4000;

    /**
     * Opens a session for the ID in the data file; host and user are ignored, as for a local
     * session. A password different from the ID's raises the wrong-password error.
     */
    public static Session createSession(String host, String user, String password) throws NotesException {
        Properties data = new Properties();
        String path = System.getProperty("notes.stub.data", "stubs/notes-data.properties");
        try (InputStream in = new FileInputStream(path)) {
            data.load(in);
        } catch (IOException e) {
            throw new NotesException(ERR_NO_DATA, "Could not open the ID file (" + path + ")");
        }
        if (password == null || !password.equals(data.getProperty("user.password", ""))) {
            throw new NotesException(ERR_WRONG_PASSWORD, "Wrong Password. (CS_WRITE_DISABLE_IMPLICIT_SCHEDULING)");
        }
        return new Session(data);
    }
}
