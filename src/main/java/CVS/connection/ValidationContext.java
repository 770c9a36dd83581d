/*
 * Empty marker type passed with a validated message to ValidationCallback.
 */
package CVS.connection;

public interface ValidationContext {

}
