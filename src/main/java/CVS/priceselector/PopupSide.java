/*
 * Side of the component on which the controller places the selector popup.
 */
package CVS.priceselector;

public enum PopupSide {
    LEFT,
    RIGHT
}
