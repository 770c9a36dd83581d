/*
 * Where EventReporter sends an event; SERVER also forwards it to the alert sender.
 */
package CVS.util;

public enum LogDestination {

    LOCAL, SERVER;
}
