/*
 * Named reference to an entry of an OptionColumn, holding the column, a display name and a
 * changeable index. Equality and the hash code use only the name, so two refs with the same name
 * but different columns or indexes are equal. InstanceMonitor counts each instance when it is
 * created and again when it is finalized.
 */
package CVS.ui.options;

import CVS.test.InstanceMonitor;

import java.util.Objects;

public class ItemRef {
    private OptionColumn parent;
    private String name;
    private int index;

    /**
     * Takes its name from the column's localized name, so parent must not be null here.
     */
    public ItemRef(OptionColumn parent, int index) {
        this(parent.getLocalizedName(), parent, index);
    }

    public ItemRef(String name, OptionColumn parent, int index) {
        InstanceMonitor.getInstance().onInstanceCreated(getClass());
        this.parent = parent;
        this.name = name;
        this.index = index;
    }

    @Override
    protected void finalize() throws Throwable {
        InstanceMonitor.getInstance().onInstanceReleased(getClass());
        super.finalize();
    }

    public String getName() {
        return name;
    }

    public OptionColumn getParent() {
        return parent;
    }

    public String getParentName() {
        if (parent != null) {
            return parent.getShortName();
        }
        return null;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        try {
            if (!(o instanceof ItemRef ir) || !name.equals(ir.name)) {
                return false;
            }
        } catch (ClassCastException cce) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The result is 31 plus the name's hash code, or 31 alone for a null name.
        result = prime * result + Objects.hashCode(this.name);
        return result;
    }

    @Override
    public Object clone() {
        // The clone is built through the constructor, so InstanceMonitor counts it as a new
        // instance.
        return new ItemRef(name, parent, index);
    }

}
