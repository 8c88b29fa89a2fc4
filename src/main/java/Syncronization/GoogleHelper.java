package Syncronization;

import com.google.api.services.gmail.model.MessagePartHeader;

import java.util.Arrays;
import java.util.List;

public final class GoogleHelper {
    private GoogleHelper() {
    }

    /**
     * Gmail nests labels with "/"; the settings show the parts joined by " / ": "a/b" gives
     * "a / b", and "a / b" stays as it is.
     */
    public static String toFolderPath(String name) {
        if (name == null) {
            return null;
        }
        String[] parts = name.split("/", -1);
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return String.join(" / ", parts);
    }

    /**
     * Sorts "path|id" entries by path, ignoring case.
     */
    public static void sortFolders(String[] folders) {
        Arrays.sort(folders, (a, b) -> String.CASE_INSENSITIVE_ORDER.compare(FolderNames.displayName(a), FolderNames.displayName(b)));
    }

    /**
     * The value of the first header with the given name, ignoring case, or null.
     */
    public static <T> T getHeaderValue(List<MessagePartHeader> headers, String name, Class<T> type) {
        if (headers == null) {
            return null;
        }
        for (MessagePartHeader header : headers) {
            if (name.equalsIgnoreCase(header.getName())) {
                return type.cast(header.getValue());
            }
        }
        return null;
    }
}
