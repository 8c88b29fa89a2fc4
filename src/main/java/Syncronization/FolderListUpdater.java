package Syncronization;

import Syncronization.Settings.Settings;
import Syncronization.gmail.AbstractSyncHandler;

import java.io.IOException;

/**
 * Stores a freshly read Google folder list in the settings.
 */
public final class FolderListUpdater {
    private FolderListUpdater() {
    }

    /**
     * Keeps the folders ("path|id" entries) in the settings; with save the settings file is
     * written too. The window passes false so nothing is saved before OK.
     */
    public static void update(AbstractSyncHandler handler, Settings settings, String[] folders, boolean save) throws IOException {
        settings.setGoogleFolders(folders);
        if (save) {
            settings.save();
        }
    }
}
