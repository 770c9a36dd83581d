package CVS.K.algo;

/**
 * A Singleton object holding the algorithm definition manager
 * and the algorithm manager.
 * */
public class AlgoEngine {
    /**
     * Singleton object manager
     * */
    private static AlgoEngineFactory factory = new AlgoEngineFactory();

    /**
     * Lookup shared by the managers.
     * */
    private NullProvider registry = new NullProvider();
    /**
     * Keep algorithm definitions
     * */
    private DefinitionManager connectionManager
       = new DefinitionManager(registry);
    /**
     * Manage algorithms.
     * */
    private AlgorithmManager dataFlow
       = new AlgorithmManager(registry,connectionManager);


    /**
     * Get the singleton object.
     * @return AlgoEngine object.
     * */
    public static AlgoEngine getInstance() {
    	// The factory's create supplies the instance, and disposing it calls shutdown.
    	return (AlgoEngine) factory.getOrCreate();
    }

    AlgoEngine() {	}

     /**
      * Free memory used by this object.
      * */
     final void shutdown() {
        // Shutdown runs in reverse order of construction. The algorithm manager uses the
        // definition manager, and both use the registry.
        dataFlow.dispose();
        connectionManager.dispose();
        registry.release();
    }

    public DefinitionManager getConnectionManager() {
        return connectionManager;
    }
}
