package CVS.order.entry4;

import CVS.contingency.OrderContingency;
import CVS.events.NoOpParkCareListener;

import java.util.Objects;

/** 
 * Forwards contingency updates of the owner's order to the owning panel.
 */
class ContractChangeListener extends NoOpParkCareListener {

    /** The order entry panel being tapped. */
    final ContingencyEntryPanel owner;
    
    ContractChangeListener(ContingencyEntryPanel s) {
        Objects.requireNonNull(s);
        this.owner = s;
    }

    @Override
    public void fireContingencyUpdated(
        OrderContingency modelPanel,
        boolean initial) {

        // Checks reference identity: updates for any other contingency are ignored, even if it is
        // equal to the owner's order.
        if (owner.order != modelPanel) {
            return;
        }
        
        owner.onOrderUpdate(modelPanel);
    }
}
