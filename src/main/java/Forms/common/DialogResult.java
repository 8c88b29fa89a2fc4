package Forms.common;

/**
 * How a dialog was closed.
 */
public enum DialogResult {
    OK, Cancel
}
