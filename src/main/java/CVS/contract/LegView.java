/*
 * Presents FormulaInstrument's list of LegSlots as a list of their contracts, unwrapping each slot
 * in get.
 */
package CVS.contract;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.util.Objects;

class LegView extends ObjectListView {
    final FormulaInstrument owner;

    public LegView(FormulaInstrument formulaInstrument, ObjectList legs) {
        super(legs);
        Objects.requireNonNull(formulaInstrument);
        this.owner = formulaInstrument;
    }

    @Override
    public void release() {
        super.release();
    }

    /**
     * first and last go through get, so they also return contracts.
     */
    @Override
    public Object first() {
        return get(0);
    }

    @Override
    public Object last() {
        return get(size() - 1);
    }

    @Override
    public Object get(int index) {
        LegSlot slot = (LegSlot) super.get(index);
        if (slot == null) {
            return null;
        }
        return slot.getSecurity();
    }

    /**
     * Matches by identity against the unwrapped contracts; a null argument gives -1.
     */
    @Override
    public int indexOf(Object object) {
        if (object == null) {
            return -1;
        }
        for (int i = 0; i < size(); i++) {
            if (get(i) == object) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Compares with equals; a null slot ends the search with -1 even if a later slot would match.
     */
    @Override
    public int indexOfEqual(Object object) {
        if (object == null) {
            return -1;
        }
        for (int i = 0; i < size(); i++) {
            Object obj = get(i);
            if (obj == null) {
                return -1;
            }
            if (obj.equals(object)) {
                return i;
            }
        }
        return -1;
    }
}
