/*
 * Callback for a source whose stop value changes, given the new and previous stop.
 */
package CVS.ui.rules;

public interface TrailingStopEventListener {
  public void onStopChanged(TrailingStopSource source, ContractKey value, ContractKey previousValue);
}
