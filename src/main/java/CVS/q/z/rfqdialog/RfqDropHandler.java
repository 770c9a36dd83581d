package CVS.q.z.rfqdialog;

import CVS.ComponentsV2.dnd.ComponentStream;
import CVS.ComponentsV2.dnd.ContractDropHandler;

import java.awt.Point;
import java.util.Objects;

/**
 * Takes a contract dropped on the RFQ entry panel as the contract of the request.
 */
class RfqDropHandler extends ContractDropHandler {

    final RfqEntryPanel panel;

    RfqDropHandler(RfqEntryPanel panel) {
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public void dropContract(ComponentStream data, Point loc) {
        panel.setContract(data.lookupEntry());
    }

    @Override
    public void dropText(String text, Point loc) {
        // only whole contracts are taken
    }
}
