/*
 * Names the four sides of a rectangle: left, right, top and bottom.
 */
package CVS.ComponentsV2.buttons;

public enum Side {

    Left, Right, Top, Bottom;
}
