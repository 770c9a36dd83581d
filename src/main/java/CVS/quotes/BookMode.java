/*
 * Three book modes; DomProvider passes COMBINED to every register and unregister call.
 */
package CVS.quotes;

public enum BookMode {

		IMPLIED, OUTRIGHT, COMBINED;

}
