/*
 * One callback type for the legs editor: leg notices, the add and recall buttons, and
 * addInstrument, which LegsPane.notifyInstrument calls with a contract.
 */
package CVS.uds.ui;

import CVS.contract.Contract;

public interface UdsPaneHandler extends LegListener, LegActionListener {

    public void addInstrument(Contract instr);
}
