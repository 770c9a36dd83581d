/*
 * Holds a lazily created shared registry of four Contract slots, with index 0 as the primary and
 * every slot starting as null. getInstance builds it with double-checked locking on a volatile
 * field. clearInstance empties the current registry's list and drops it, so the next getInstance
 * returns a new registry with four null slots.
 */
package CVS.contingencies;

import CVS.contract.Contract;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages 4 Contract slots.
 * Primary[0], additional slots[1..3].
 */
public class OrderSlotRegistry {

    private static volatile OrderSlotRegistry instance = null;

    List slots = new ArrayList(4);
    
    
    public OrderSlotRegistry() {
        for (int i = 0; i < 4; i++) {
            slots.add(null);
        }
    }
    
    public static OrderSlotRegistry getInstance() {
        if (instance == null) {
            synchronized(OrderSlotRegistry.class) {
                if (instance == null) {
                    instance = new OrderSlotRegistry();
                }
            }
        }
        return instance;
    }
    
    public static void clearInstance() {
        if (instance != null) {
            synchronized(OrderSlotRegistry.class) {
                if (instance != null) {
                    instance.clearSlots();
                }
                instance = null;
            }
        }
    }
    
    private void clearSlots() {
        slots.clear();
    }
    
    /**
     * On a fresh registry the index must be 0 to 3; any other index makes set throw
     * IndexOutOfBoundsException.
     */
    public void setSlot(Contract contract, int index) {
        synchronized(OrderSlotRegistry.class) {
            slots.set(index, contract);
        }
    }
    
    public Contract getPrimary() {
        return (Contract) slots.get(0);
    }
    
    public Contract getSlot(int index) {
        return (Contract) slots.get(index);
    }
}
