/*
 * A check box bound to one LabeledItem. setItem copies the item's selection and label into the
 * box, and getItem writes the box's checked state back into the item before returning it.
 */
package CVS.M.treefilter.view;

import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

public class ItemCheckBox extends JCheckBox{

    private LabeledItem item;

    public ItemCheckBox() {
    }

    public void setItem(LabeledItem item) {
        this.item = item;
        // A null item clears the binding but leaves the box's current text and check mark as they
        // were.
        if (item != null) {
            setSelected(item.isSelected());
            setText(item.toString());
        }
    }

    public LabeledItem getItem() {
        if (item != null) {
            item.setSelected(isSelected());
        }
        return item;
    }
    
    @Override
    public void addItemListener(ItemListener l) {
        super.addItemListener(l);
    }
    
    @Override
    public void removeItemListener(ItemListener l) {
        super.removeItemListener(l);
    }
}
