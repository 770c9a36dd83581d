/*
 * Callback through which a pad item reports that the user selected it.
 */
package CVS.history.dropdown;

public interface DropdownItemListener {

    void itemSelected(DropdownPadItem item);
}
