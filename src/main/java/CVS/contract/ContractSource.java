package CVS.contract;

import CVS.collections.ObjectListView;

/** 
 Abstracts out a contract list for a component.
*/
public interface ContractSource
{
    /**
     * Returns a view of the contracts rather than the list itself.
     */
    ObjectListView getContracts();
}
