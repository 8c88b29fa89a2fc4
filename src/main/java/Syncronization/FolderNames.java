package Syncronization;

/**
 * Names of the "path|id" folder entries kept in the settings.
 */
public final class FolderNames {
    private FolderNames() {
    }

    /**
     * The path before the last "|": "Archive / Work|Label_7" gives "Archive / Work". A value
     * without "|" is returned whole.
     */
    public static String displayName(String entry) {
        int bar = entry.lastIndexOf('|');
        return bar < 0 ? entry : entry.substring(0, bar);
    }
}
