/*
 * Callback that SymbolGroupPanel calls when a group is chosen.
 */
package CVS.contract.lookup;

public interface SymbolGroupListener
{
  void onGroupSelected();
}
