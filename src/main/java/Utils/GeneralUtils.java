package Utils;

import java.text.DateFormat;
import java.util.Date;

public final class GeneralUtils {
    /**
     * The message of the error, or its class name when it has none.
     */
    public static String getErrorMessage(Throwable e) {
        String message = e.getMessage();
        return isEmpty(message) ? e.getClass().getSimpleName() : message;
    }

    public static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static Date getCurrentDate() {
        return new Date();
    }

    public static String formatDate(Date date) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    /**
     * Names the sync run that the current thread belongs to, for the logs.
     */
    public static String getSyncContext() {
        return Thread.currentThread().getName();
    }
}
