/*
 * Callback that receives the Security of the table row PositionTable reports as selected.
 */
package CVS.q.k.f.table;

import CVS.contract.Security;

public interface RowSelectionListener {

  void onRowSelected(Security security);
}
