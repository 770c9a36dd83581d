/*
 * Pairs an IdNamePair with a display label, passing the pair's id and name through as item index
 * and item name.
 */
package CVS;

class LabeledItem {
    private IdNamePair item;
    private String label;
    
    public LabeledItem(IdNamePair item, String label) {
        this.item = item;
        this.label = label;
    }

    public String getItemName() {
        return item.getName();
    }

    public int getItemIndex() {
        return item.getId();
    }

    public String getLabel() {
        return label;
    }
}
