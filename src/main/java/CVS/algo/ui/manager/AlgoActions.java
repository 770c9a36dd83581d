/*
 * Callbacks that AlgoListPanel calls from its buttons and its selection; a true result from
 * onRemove makes the panel drop the entry.
 */
package CVS.algo.ui.manager;

import CVS.K.algo.NamedAlgoBlock;

public interface AlgoActions {
  public void onNew();
  public void onEdit(NamedAlgoBlock algo);
  public boolean onRemove(NamedAlgoBlock algo);

  public boolean isValidAlgo(NamedAlgoBlock algo);
}
