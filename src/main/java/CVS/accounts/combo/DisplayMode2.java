/*
 * Lists the ways an order component can be displayed.
 */
package CVS.accounts.combo;

public enum DisplayMode2 {
    LABEL,

    BORDER,

    DISABLED
}
