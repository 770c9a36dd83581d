/*
 * Callback that receives a list of strips. StripsPanel implements it to bind its trade date label
 * to the list's first contract.
 */
package CVS.contractview;

import CVS.collections.ObjectListView;

public interface StripsListener
{
    void onStrips(ObjectListView strips);
}
