/*
 * Entry shown in the overlay menu lists, identified by its label and carrying a separate value
 * string.
 */
package CVS.ui.overlay.menu;

public interface ListItem {
    String getLabel();

    String getValue();
}
