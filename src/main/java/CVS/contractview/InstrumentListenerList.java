package CVS.contractview;

import CVS.LifecycleObject;
import CVS.ProductConfig;
import CVS.collections.ObjectList;
import CVS.contract.Contract;

/**
 * Holds one current contract for linked containers and tells every registered InstrumentListener2
 * when it changes.
 */
class InstrumentListenerList extends LifecycleObject {

    private ObjectList listeners;

    private Contract instrument;

    public InstrumentListenerList() {
        super();
        listeners = new ObjectList(1);
    }

    @Override
    public void release() {
        if (isReleased2()) return;

        listeners.release();

        instrument = null;

        super.release();
    }

    /**
     * Change contract for all containers commonly connected between each other
     */
    public void setInstrument(Contract instrument) {
        // For product type 19 the call is ignored: the contract is neither stored nor sent.
        if (ProductConfig.getProductType() == 19) {
            // selection is not broadcast for this product type
            return;
        }
        this.instrument = instrument;
        // Listeners are notified on every call, even for the same or a null contract.
        notifyListeners();
    }

    public Contract getInstrument() {
        return instrument;
    }

    /**
     * Add listener which will be notified about contract change
     *
     * @param l listener object
     */
    public void addListener(InstrumentListener2 l) {
        // No duplicate check here, so a listener added twice is notified twice.
        listeners.add(l);
    }

    /**
     * Remove listener which will be notified about contract change
     *
     * @param l listener object
     */
    public void removeListener(InstrumentListener2 l) {
        // Removal is by identity, so pass the same instance that was added.
        listeners.removeIdentity(l);
    }

    /**
     * notification for all listeners
     */
    private void notifyListeners() {
        for (int i = 0;i < listeners.size();i++) {
            ((InstrumentListener2)listeners.get(i)).onInstrumentChanged(instrument);
        }
    }
}
