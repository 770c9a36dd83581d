/*
 * Realtime variant of the run dialog. Its content is an editable AlgoEntryPanel built from the
 * algo's parameter set and current values, plus a new AlgoState. That state copies the session
 * setup's resolution, instrument, descriptor and setup values. Disposing the content disposes that
 * panel through startPanel.
 */
package CVS.H.algo.dialogs;

import CVS.ComponentsV2.ComponentPanel;
import CVS.algo.AlgoState;
import CVS.algo.SessionContext;

import qst.trading.params.ParamsSet;
import qst.trading.params.ValuesSet;

class RealtimeRunDialog extends AlgoRunDialog {

  final AlgoRunner runner;

  public RealtimeRunDialog(AlgoRunner runner, String title, SessionContext object) {
    super(runner, title, object);
    this.runner = runner;
  }

  protected AlgoEntryPanel createPanel(SessionContext object) {
    AlgoEntryPanel panel = null;

    AlgoState params = new AlgoState();
    params.setResolution(object.getSetup().getResolution());
    params.setInstrument(object.getSetup().getInstrument());
    params.setDescriptor(object.getSetup().getDescriptor());
    params.updateValues(object.getSetupParams().getValues().values()); // TAG - algo defined parameters

    ParamsSet paramsSet = object.getRuntime().getAlgo().params();

    ValuesSet values = object.getAlgoValues();
    panel = new AlgoEntryPanel(paramsSet, values, params, true);

    panel.setEditable(true);

    return panel;
  }

  protected void startPanel(AlgoEntryPanel panel) {
    panel.dispose();
  }

  @Override
  protected void disposeContent(ComponentPanel content) {
    // The cast requires content made by createContent.
    startPanel((AlgoEntryPanel) content);
  }

  @Override
  protected ComponentPanel createContent(Object data) {
    return createPanel((SessionContext) data);
  }

}
