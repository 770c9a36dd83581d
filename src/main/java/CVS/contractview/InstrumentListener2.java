package CVS.contractview;

import CVS.contract.Contract;

/**
 * Listener interface which is used as callback interface for
 * instrument change events
 *
 */
public interface InstrumentListener2 {

    /**
     *
     * @param instrument new instrument item
     */
    public void onInstrumentChanged(Contract instrument);
}
