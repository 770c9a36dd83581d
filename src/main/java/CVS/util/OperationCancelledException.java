/*
 * Checked signal that a LargeOperation phase throws to stop the job quietly, without an error
 * report.
 */
package CVS.util;

public class OperationCancelledException extends Exception {
    public OperationCancelledException() {
        super("stop operation");
    }

    public OperationCancelledException(String reason) {
        super("stop operation because: " + reason);
    }
}
