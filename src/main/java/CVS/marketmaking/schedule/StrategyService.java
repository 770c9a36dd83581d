/*
 * Singleton that owns the market-making strategies, their id reservations and the change
 * listeners. createStrategy, deleteStrategy and updateStrategy take effect at once and then post
 * notify and save tasks to the MM context, so listeners and persistence run later through that
 * context. Loading is also posted from the constructor, so the list stays empty until that task
 * has run. StrategyManagerSessionListener drives the lifecycle through resetInstance and
 * destroyInstance, and disposal unregisters that hook and releases every strategy.
 */
package CVS.marketmaking.schedule;

import CVS.ConnectionState;
import CVS.CVSApplication;
import CVS.SessionManager;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.IdGenerator2;

public class StrategyService {
    private static volatile StrategyService instance = null;


    public static StrategyService getInstance() {
        // double-checked locking
        if (instance == null) {
            synchronized (StrategyService.class) {
                if (instance == null)
                    instance = new StrategyService();
            }
        }
        return instance;
    }

    /**
     * Does nothing when no instance exists; otherwise the old instance is disposed and replaced
     * under the class lock.
     */
    static void resetInstance() {
        if (instance != null) {
            synchronized (StrategyService.class) {
                if (instance != null)
                    instance.dispose();
                // recreate
                instance = new StrategyService();
            }
        }
    }

    /**
     * Disposes the instance and clears it; the next getInstance call builds a new one, which loads
     * strategies again.
     */
    static void destroyInstance() {
        if (instance != null) {
            synchronized (StrategyService.class) {
                if (instance != null)
                    instance.dispose();
                // no recreation !
                instance = null;
            }
        }
    }


    private StrategyManagerSessionListener listenerHook;
    private ObjectList strategies;
    private ObjectList listeners;
    private IdGenerator2 strategyStore;
    private StrategyTypeManager strategyLogic;


    private StrategyService() {
        // register session listener
        listenerHook = new StrategyManagerSessionListener(this);
        SessionManager.getInstance().addListener(listenerHook);
        // The hook becomes an exit validator only when the session is already logged in at
        // construction.
        if (SessionManager.getInstance().getState() == ConnectionState.LOGGED_IN) {
                CVSApplication.getInstance().getWorkspacesFrame().addExitValidator(listenerHook);
        }

        // build internals
        strategies = new ObjectList();
        listeners = new ObjectList(1);
        strategyStore = new IdGenerator2("ST");
        strategyLogic = new StrategyTypeManager();

        // load data
        scheduleLoadTask();
    }

    /**
     * Releases the helpers first, then every strategy under the list's lock, the same lock
     * loadStrategies holds while it refills the list.
     */
    private void dispose() {
        strategyLogic.release();
        strategyStore.release();
        listeners.release();
        synchronized (strategies) {
            for (Strategy strategy : (Iterable<Strategy>) strategies)
                strategy.release();
            strategies.release();
        }
        // unregister session listener
        if (listenerHook != null) {
            ConnectionState state = SessionManager.getInstance().getState();
            // The exit validator is removed only in these four states, while the hook is always
            // removed from the session manager.
            if (state == ConnectionState.LOGGED_IN
                    || state == ConnectionState.RELOADED
                    || state == ConnectionState.LOGGING_OUT
                    || state == ConnectionState.CLOSING) {
                CVSApplication.getInstance().getWorkspacesFrame().removeExitValidator(listenerHook);
            }
            SessionManager.getInstance().removeListener(listenerHook);
            listenerHook = null;
        }
    }


    public IdGenerator2 getStrategyStore() {
        return strategyStore;
    }

    public StrategyTypeManager getStrategyLogic() {
        return strategyLogic;
    }


    /**
     * The symbol is reserved in the id store before the strategy is built; if that or the
     * constructor throws, the error is reported, null is returned and no tasks are posted.
     */
    public Strategy createStrategy(StrategyParams descriptor) {
        Strategy strategy = null;
        try {
            // create
            strategyStore.consume(descriptor.getSymbol());
            strategy = new Strategy(descriptor);
            // register
            strategies.add(strategy);

            // notify
            scheduleNotifyTask();
            // save
            scheduleSaveTask();
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, getClass(),
                    "MM - create strategy");
        }
        return strategy;
    }

    /**
     * The strategy is removed from the list, its symbol released and then the strategy itself
     * released; an error skips the remaining steps and posts no tasks.
     */
    public void deleteStrategy(Strategy strategy) {
        try {
            // unregister
            strategies.removeIdentity(strategy);
            // unbind
            strategyStore.unconsume(strategy.getDescriptor().getSymbol());
            // delete
            strategy.release();

            // notify
            scheduleNotifyTask();
            // save
            scheduleSaveTask();
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, getClass(),
                    "MM - delete strategy");
        }
    }

    public void updateStrategy(Strategy strategy, StrategyParams update) {
        try {
            // update
            strategy.onDescriptorChanged(update);

            // notify
            scheduleNotifyTask();
            // save
            scheduleSaveTask();
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, getClass(),
                    "MM - create strategy");
        }
    }

    public ObjectListView getStrategies() {
        return strategies.getView();    // read-only
    }


    // Loading strategies
    private void scheduleLoadTask() {
        ContextRegistry.getOrCreateInstance().getContext("MM").post(new LoadStrategiesTask(this));
    }

    private void scheduleSaveTask() {
        ContextRegistry.getOrCreateInstance().getContext("MM").post(new SaveStrategiesTask(this));
    }

    /**
     * Runs through LoadStrategiesTask. It clears the id reservations, releases and replaces the
     * current strategies with the stored ones, and reserves each loaded symbol again. Listeners
     * are called directly here, not through a posted task. The manager is released even after an
     * error, because the catch does not rethrow.
     */
    final void loadStrategies() {
        // log start
        StrategyLog.log("Strategies LOAD: started");

        StrategyManager manager = new StrategyManager();
        try {
            // reset key store
            strategyStore.reset();

            ObjectListView storedStrategies = manager.getStrategies();
            // register stored
            synchronized (strategies) {
                // remove old
                for (Strategy strategy : (Iterable<Strategy>) strategies)
                    strategy.release();
                strategies.clear();

                // add stored
                strategies.addAll(storedStrategies);

                // consume ids
                for (Strategy strategy : (Iterable<Strategy>) strategies) {
                    String strategyId = strategy.getDescriptor().getSymbol();
                    strategyStore.consume(strategyId);
                }
            }

            // notify listeners
            notifyListeners();
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, getClass(),
                    "MM - load strategies");
        }
        manager.release();
        // log stop
        StrategyLog.log("Strategies LOAD: stopped");
    }

    final void saveStrategies() {
        // log start
        StrategyLog.log("Strategies SAVE: started");

        StrategyStore store = new StrategyStore();

        try {
            // The store is given a view of the live list, so it sees the contents at the time of
            // saving.
            store.saveStrategies(strategies.getView());
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, getClass(),
                    "MM - save strategies");
        }
        store.release();
        // log stop
        StrategyLog.log("Strategies SAVE: stopped");
    }

    // Listeners
    public void addListener(StrategyListener listener) {
        listeners.add(listener);
    }

    public void removeListener(StrategyListener listener) {
        listeners.removeIdentity(listener);
    }

    private void scheduleNotifyTask() {
        ContextRegistry.getOrCreateInstance().getContext("MM").post(new NotifyListenersTask(this));
    }

    final void notifyListeners() {
        try {
            // Walks from the last listener to the first; a listener that throws ends the walk for
            // the rest, because the try encloses the whole loop.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                StrategyListener listener = (StrategyListener) listeners.get(i);
                if (listener != null) {
                    listener.onStrategiesChanged();
                }
            }
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, getClass(),
                    "MM - notify listeners");
        }
    }
}
