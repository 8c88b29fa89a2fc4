package Utils;

import java.io.IOException;

/**
 * Google answered 429: too many requests for now.
 */
public class RateLimitException extends IOException {
    public RateLimitException() {
        super("Google rate limit exceeded");
    }
}
