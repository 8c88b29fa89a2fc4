package Utils;

import java.util.List;

public final class StringUtil {
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Whether the list holds the value; without caseSensitive the letter case is ignored.
     */
    public static boolean contains(String value, List<String> list, boolean caseSensitive) {
        for (String item : list) {
            if (caseSensitive ? item.equals(value) : item.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }
}
