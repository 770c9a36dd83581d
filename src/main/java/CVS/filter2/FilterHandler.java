/*
 * Receives the display type, sort key and filter text chosen in the filter panel.
 */
package CVS.filter2;

public interface FilterHandler {

    void onTypeSelected(String actionCommand);

    void onSortSelected(String selectedKey);

    void onFilterTextChanged(String text);
}
