/*
 * Backtest variant of the run dialog. Its content is an editable ParamsPanel built from the algo's
 * parameter set and current values, plus new BacktestParams. Those params copy the session setup's
 * resolution, instrument, descriptor and setup values. Disposing the content disposes that panel
 * through startPanel.
 */
package CVS.H.algo.dialogs;

import CVS.ComponentsV2.ComponentPanel;
import CVS.algo.BacktestParams;
import CVS.algo.SessionContext;

import qst.trading.params.ParamsSet;
import qst.trading.params.ValuesSet;

class BacktestRunDialog extends AlgoRunDialog {

  final AlgoRunner runner;

  public BacktestRunDialog(AlgoRunner runner, String title, SessionContext object) {
    super(runner, title, object);
    this.runner = runner;
  }

  protected ParamsPanel createPanel(SessionContext object) {
    ParamsPanel panel = null;

    BacktestParams params = new BacktestParams();
    params.setResolution(object.getSetup().getResolution());
    params.setInstrument(object.getSetup().getInstrument());
    params.setDescriptor(object.getSetup().getDescriptor());
    params.updateValues(object.getSetupParams().getValues().values()); // TAG - algo defined parameters

    ParamsSet paramsSet = object.getRuntime().getAlgo().params();

    ValuesSet values = object.getAlgoValues();
    panel = new ParamsPanel(paramsSet, values, params);

    panel.setEditable(true);

    return panel;
  }

  protected void startPanel(ParamsPanel panel) {
    panel.dispose();
  }

  @Override
  protected void disposeContent(ComponentPanel content) {
    // The cast requires content made by createContent.
    startPanel((ParamsPanel) content);
  }

  @Override
  protected ComponentPanel createContent(Object data) {
    return createPanel((SessionContext) data);
  }

}
