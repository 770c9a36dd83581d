package CVS.chainpanel.model;

import CVS.LifecycleObject;

/**
 * An item in a dropdown list.
 * <p>
 * Dropdown items must be disposed to release the
 * reference to their owner.
 */
public class DropdownItem2 extends LifecycleObject
{
    private Object value;
    private String label;
    private boolean selected;

    // notified when the selection changes
    private ItemOwner owner;

    // ctors & disposal
    //------------------

    public DropdownItem2(Object value, String label, boolean selected)
    {
        this.value = value;
        this.label = label;
        this.selected = selected;
    }

    @Override
    public void release()
    {
        if (this.isReleased2()) {
            return;
        }
        // free owner ref
        this.owner = null;

        // base class
        super.release();
    }

    // instance properties
    //---------------------

    public Object getValue()
    {
        return this.value;
    }

    public String getLabel()
    {
        return this.label;
    }

    public boolean isSelected()
    {
        return this.selected;
    }

    public void setSelected(boolean selected)
    {
        // Setting the same value does nothing, so the owner hears only about real changes.
        if (this.selected == selected) {
            return;
        }
        this.selected = selected;
        notifyOwner();
    }

    // instance methods
    //------------------

    public void setOwner(ItemOwner owner)
    {
        this.owner = owner;
    }

    /**
     * Detaches only if the given owner is the current one, so an old owner cannot clear a newer
     * one.
     */
    public void clearOwner(ItemOwner owner)
    {
        if (this.owner == owner) {
            this.owner = null;
        }
    }

    private void notifyOwner()
    {
        // After release() the owner is null and changes are no longer reported.
        ItemOwner owner = this.owner;  // atomic load
        if (owner != null) {
            owner.onItemSelected(this);
        }
    }

}
