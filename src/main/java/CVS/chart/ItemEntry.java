/*
 * Holds one NamedItem for an ItemList. The list passed to the constructor is only checked for null
 * and is not kept. release clears the item on the first call and does nothing after.
 */
package CVS.chart;

import CVS.LifecycleObject;

import java.util.Objects;

// A single entry of an ItemList.
class ItemEntry extends LifecycleObject {

    private NamedItem value;


    public ItemEntry(ItemList params) {
        super();

        Objects.requireNonNull(params);
    }


    /** {@inheritDoc} */
    @Override
    public void release() {
        if (this.isReleased2()) {
            return;
        }

        this.value = null;

        super.release();
    }


    public NamedItem getValue() {
        return this.value;
    }


    public void setValue(NamedItem value) {
        this.value = value;
    }
}
