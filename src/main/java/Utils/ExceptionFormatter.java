/*
 * Turns an error into its message plus its direct cause's message, and a date into GeneralUtils'
 * medium date format.
 */
package Utils;

import java.util.Date;

/**
 * Turns errors and dates into text for the user.
 */
public final class ExceptionFormatter {
    public static String format(Throwable e) {
        String message = GeneralUtils.getErrorMessage(e);
        Throwable cause = e.getCause();
        // Deeper causes are not shown, and a cause that is the error itself is skipped.
        return cause == null || cause == e ? message : message + "\n" + GeneralUtils.getErrorMessage(cause);
    }

    public static String formatDate(Date date) {
        return GeneralUtils.formatDate(date);
    }
}
