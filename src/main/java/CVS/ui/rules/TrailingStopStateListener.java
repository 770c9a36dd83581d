/*
 * Forwards stop changes into the tracker's queue instead of acting on them, so TrailingStopTask
 * handles them in arrival order with price updates. The second parameter is the new stop and the
 * third the previous one.
 */
package CVS.ui.rules;

class TrailingStopStateListener implements TrailingStopEventListener {
  final TrailingStopTracker tracker;

  TrailingStopStateListener(TrailingStopTracker tracker) {
    this.tracker = tracker;
  }

  @Override
  public void onStopChanged(TrailingStopSource source, ContractKey source2, ContractKey trigger) {
    tracker.eventQueue.push(new TrailingStopEvent(tracker, source, source2, trigger));
  }
}
