/*
 * Holds one selected list item. ItemListView compares it to tell whether a press or release
 * changes the selection.
 */
package CVS.ComponentsV2.shortcuts;

interface SelectionHolder {

    void setSelected(ListItem selected);
    ListItem getSelected();

}
