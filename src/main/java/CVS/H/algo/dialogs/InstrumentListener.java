package CVS.H.algo.dialogs;

import CVS.contract.Contract;

/**
 * Обратная связь при выборе инструмента.
 */
public interface InstrumentListener {

  /**
   * AlgoSetupPanel calls this on the Swing event thread after showing the new contract.
   */
  void onInstrumentChanged(Contract c);

}
