package CVS.H.algo.dialogs;

import CVS.ComponentsV2.listener.StartStopListener;

/**
 * Enter in the run setup's instrument field hands the typed contract to the panel.
 * Escape changes nothing.
 */
class SetupChangeListener implements StartStopListener {

  final AlgoSetupPanel owner;

  SetupChangeListener(AlgoSetupPanel owner) {
    this.owner = owner;
  }

  @Override
  public void onStart() {
    owner.onInstrumentEvent(owner.instrumentSelector.getContractName());
  }

  @Override
  public void onStop() {
    // empty
  }
}
