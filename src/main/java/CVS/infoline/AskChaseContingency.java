package CVS.infoline;

/**
 * Play controller of the portfolio panel. The panel's play loop is empty (Previous, Play, Stop
 * and Next do nothing), so no playback is ever started and stop() has nothing to end.
 */
class AskChaseContingency {

  void stop() {
    // nothing was started: the portfolio is never played
  }

}
