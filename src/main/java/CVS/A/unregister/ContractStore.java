package CVS.A.unregister;

import CVS.collections.ObjectListView;

import java.util.HashMap;

/**
 * Finds, stores and removes contracts, with every operation taking a contract list view.
 */
public interface ContractStore {

    HashMap findContracts(ObjectListView contractList);

    HashMap findContractMap(ObjectListView contractList);

    void storeContract(ObjectListView contractList);

    HashMap findAllContracts(ObjectListView contractList);

    HashMap findPendingContracts(ObjectListView contractList);

    void removeContract(ObjectListView contractList);
}
