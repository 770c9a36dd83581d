/*
 * Checked exception carrying a message, used for suspected and cleared deadlock reports.
 */
package CVS.util;

public class DeadlockException extends Exception {

    public DeadlockException(String message) {
        super(message);
    }

}
