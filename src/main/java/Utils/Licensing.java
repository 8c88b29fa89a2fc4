package Utils;

import Syncronization.Settings.Settings;

import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Product key form and trial period. Whether a key is licensed is decided by the licence server
 * alone (Utils.license.LicenseManager); nothing here accepts a key.
 */
public final class Licensing {

    private Licensing() {
    }

    public static final class ProductKey {
        /** Two or more groups of 4 to 8 letters or digits joined by dashes, e.g. ABCD-1234-EF56. */
        private static final Pattern FORM = Pattern.compile("[A-Za-z0-9]{4,8}(-[A-Za-z0-9]{4,8})+");
        private static final int GROUP = 4;

        private ProductKey() {
        }

        /**
         * The serial as shown in the "Activation code" field: its letters and digits in upper case,
         * in groups of four joined by dashes when grouped is set.
         */
        public static String format(String serial, boolean grouped) throws NoSuchAlgorithmException {
            String plain = serial.replaceAll("[^A-Za-z0-9]", "").toUpperCase();
            if (!grouped) {
                return plain;
            }
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < plain.length(); i += GROUP) {
                if (i > 0) {
                    text.append('-');
                }
                text.append(plain, i, Math.min(i + GROUP, plain.length()));
            }
            return text.toString();
        }

        /** True when key has the form of a product key; says nothing about whether it is licensed. */
        public static boolean isValid(String key) {
            return key != null && FORM.matcher(key).matches();
        }
    }

    public static final class Trial {
        private static final long DAY = 24L * 60 * 60 * 1000;

        private Trial() {
        }

        /** Whole days left of the Settings.TRIAL_DAYS from the trial start, never below 0; a start after now has none. */
        public static int daysLeft(Settings settings) {
            Date start = settings.getTrialStart();
            long now = System.currentTimeMillis();
            if (start != null && start.getTime() > now) {
                return 0;
            }
            long used = start == null ? 0 : (now - start.getTime()) / DAY;
            return (int) Math.max(0, Settings.TRIAL_DAYS - used);
        }
    }
}
