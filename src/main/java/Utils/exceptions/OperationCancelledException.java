package Utils.exceptions;

/**
 * The sync run was cancelled while a task was in progress.
 */
public class OperationCancelledException extends Exception {
    public OperationCancelledException() {
        super("Operation cancelled");
    }
}
