package CVS.uds.ui;

import CVS.ComponentsV2.dnd.ComponentStream;
import CVS.ComponentsV2.dnd.ContractDropHandler;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;

import java.awt.Point;
import java.util.Objects;

/**
 * A contract dropped on the legs pane, or its name dropped as text, is added as a new leg.
 */
class InstrumentDropTarget extends ContractDropHandler {

    final LegsPane owner;

    InstrumentDropTarget(LegsPane owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void dropText(String s, Point loc) {
        Contract contract = ContractFactory.getInstance().findContractByName(s);
        if (contract != null) {
            owner.notifyInstrument(contract);
        }
    }

    @Override
    public void dropContract(ComponentStream stream, Point loc) {
        Contract contract = stream.lookupEntry();
        if (contract != null) {
            owner.notifyInstrument(contract);
        }
    }
}
