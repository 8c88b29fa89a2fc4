package Utils.google.auth;

/**
 * The Google sign-in was refused, e.g. another account than the expected one was signed in.
 */
public class AuthorizationException extends Exception {
    public AuthorizationException(String message) {
        super(message);
    }
}
