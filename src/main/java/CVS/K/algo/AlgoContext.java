package CVS.K.algo;

import CVS.LifecycleObject;

/**
 * Holds the algorithm definition manager and the algorithm manager
 * built on one lookup.
 * */
public class AlgoContext extends LifecycleObject {
    /**
     * Lookup passed to the managers
     * */
    private XmlLookup parent;
    /**
     * Keep algorithm definitions
     * */
    private DefinitionManager connectionManager;
    /**
     * Manage algorithms
     * */
    private AlgorithmManager dataFlow;
    /**
     * Construct object on the given lookup.
     * @param lookup information provider
     * */
    public AlgoContext(XmlLookup lookup) {
        this.parent = lookup;
        connectionManager = new DefinitionManager(lookup);
        // The algorithm manager takes the definition manager, so it is built after it and disposed
        // before it.
        dataFlow = new AlgorithmManager(lookup, connectionManager);
    }

    /**
     * Free memory.
     * */
    @Override
    public void release() {
        if(isReleased2())return;
        dataFlow.dispose();
        connectionManager.dispose();
        // The lookup is not released here; only the reference is dropped.
        parent = null;
        super.release();
    }

    /**
     * Get <code>DefinitionManager</code> object.
     * @return <code>DefinitionManager</code> object
     * */
    public DefinitionManager getConnectionManager() {
        return connectionManager;
    }

    public AlgorithmManager getDataFlow() {
        return dataFlow;
    }

    /**
     * Reload definitions and algorithms.
     * */
    public void resetState() {
        // Definitions are loaded before the algorithms, whose manager was given the definition
        // manager.
        connectionManager.loadDefinitions();
        dataFlow.loadAlgorithms();
    }
}
