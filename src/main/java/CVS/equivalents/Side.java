/*
 * Direction derived from a color role and mapped to RenderMode by EqvPanel.
 */
package CVS.equivalents;

public enum Side {
    FORE, BACK
};
