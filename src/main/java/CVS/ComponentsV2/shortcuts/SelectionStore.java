package CVS.ComponentsV2.shortcuts;

/**
 * Keeps the selected item of a category: selecting an item marks it and unmarks the one selected
 * before.
 */
class SelectionStore implements SelectionHolder {
    private ListItem selected;

    @Override
    public void setSelected(ListItem item) {
        if (selected == item) {
            return;
        }
        if (selected != null) {
            selected.setSelected(false);
        }
        selected = item;
        if (item != null) {
            item.setSelected(true);
        }
    }

    @Override
    public ListItem getSelected() {
        return selected;
    }
}
