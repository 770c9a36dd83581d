/*
 * Empty listener type for SessionApi; it declares no methods to call back.
 */
package CVS.r.api;

public interface SessionCallback {
	
}
