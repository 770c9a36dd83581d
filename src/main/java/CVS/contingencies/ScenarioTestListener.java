/*
 * Callback that receives a recorded error outcome whose label matched the current selection.
 */
package CVS.contingencies;

interface ScenarioTestListener
{
  void onOutcome(IndexedOrder outcome);
}
