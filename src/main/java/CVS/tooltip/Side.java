/*
 * Names the two quote sides that are estimated.
 */
package CVS.tooltip;

public enum Side {

    BID, ASK;

}
