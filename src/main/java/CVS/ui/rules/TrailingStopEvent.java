/*
 * Snapshot of one stop change on a source, queued so TrailingStopTask can handle it later in order
 * with price updates; the tracker argument is not stored.
 */
package CVS.ui.rules;

class TrailingStopEvent {
  TrailingStopSource source;
  ContractKey newStop;
  ContractKey oldStop;

  public TrailingStopEvent(TrailingStopTracker tracker, TrailingStopSource source, ContractKey newStop, ContractKey oldStop) {
    this.source = source;
    this.newStop = newStop;
    this.oldStop = oldStop;
  }
}
