/*
 * Two layer constants, FORE and BACK.
 */
package CVS.q.q.depthofmarket;

public enum DrawLayer {

    FORE,
    BACK
}
