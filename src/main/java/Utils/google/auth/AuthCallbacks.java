package Utils.google.auth;

/**
 * Callbacks of the Google sign-in.
 */
public interface AuthCallbacks {
    /**
     * Decides whether the account signed in through the browser may be used.
     */
    interface AccountCallback {
        boolean verifyAccount(String expectedAccountEmail, String authorizedAccountEmail);
    }
}
