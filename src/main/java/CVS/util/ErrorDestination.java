/*
 * Where ErrorReporter sends a report; SERVER also forwards it to the alert sender.
 */
package CVS.util;

public enum ErrorDestination {
    LOCAL, SERVER;
}
