/*
 * A mutable flag that a dialog task sets on the UI thread and the waiting caller reads afterwards.
 */
package CVS.quotes;

class MdpConfirmationResult {

	volatile boolean confirmed = false;

}
