package CVS.ui.options;

import CVS.ComponentsV2.listener.SimpleListener;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.cache.ContractCode;
import CVS.util.ErrorReporter;
import CVS.G.greeks.OptionGreeks;

import java.util.Hashtable;

/**
 * cache to quickly retrieve the greeks - either current price, or
 * settlement price - without the need to regenerate the series of
 * objects and registering notification.

 * <p>options are registered implicitly by requesting the greeks
 * from this cache.

 * <p>for both the current and the settlement greeks a hashtable is
 * used. elements are only removed when the cache is cleared.

 * <p>the properties of new greeks, such as the calculation model,
 * are taken from the given table properties.
 */
public class GreeksCache extends LifecycleObject{    

    /**
     * Separate tables, so the current and settlement greeks for one contract are distinct objects.
     */
    private Hashtable currentGreeks;    
    private Hashtable settlementGreeks;
    /**
     * Holds every greek from both tables; clear and the snapshot work on it.
     */
    private ObjectList greeksList;

    /** reference to property-instance, of the maintaining tab. this
     * object is used to retrieve properties from, like the greeks
     * model, etc.
     */
    private TableProperties source;

    /** name, used to create the greeks.
     */
    private String name;

    /** indicates wheter the cache should work out the settlement
     * greeks.
     */
    private boolean settlementMode;

    /** list, having registered SimpleListener instances
     */
    private ObjectList updateListeners;

    /** listener, used to receive greeks changes
     */
    private GreeksCacheListener internalListener;

    public GreeksCache(TableProperties source, String debug_name){
        this.currentGreeks = new Hashtable();
        this.settlementGreeks = new Hashtable();
        this.greeksList = new ObjectList();
        this.settlementMode = false;
        this.updateListeners = new ObjectList(1);
        this.internalListener = new GreeksCacheListener(this);

        this.source = source;
        this.name = debug_name;
    }

    /**
     * Repeated calls do nothing. Greeks are detached and disposed before the lists are released.
     */
    public void release(){
        if(isReleased2()) return;

        clear();

        greeksList.release();
        updateListeners.release();

        // Greeks created after this point would register a null listener.
        internalListener = null;

        super.release();
    }

    /** clear all cached greeks, without notification.
     */
    public synchronized void clear(){
        try{
            OptionGreeks g;

            // Errors inside clear are reported, not thrown.
            currentGreeks.clear();
            settlementGreeks.clear();

            // Also locks the list itself, because getSnapshot hands out views of it without
            // holding the cache lock.
            synchronized(greeksList){
                for(int i = 0; i < greeksList.size(); i++){
                    g = (OptionGreeks) greeksList.get(i);
                    // Detached before dispose, so a disposed greek no longer reaches this cache's
                    // update listeners.
                    g.removeListener(internalListener);
                    g.dispose();
                }
                greeksList.clear();
            }
        }catch(Throwable exception){
            ErrorReporter.report(
                exception, getClass(),
                "Greeks Cache - clear"
            );
        }
    }

    /** returns the greeks object for the given contractcode.
     *<p>there can be different greeks types: current & settlement.
     * this state is passed by the second parameter.
     */
    public synchronized OptionGreeks getGreeks(ContractCode key,
        boolean settlement){
        OptionGreeks g;
        Hashtable currentCache;

        // A null key returns null and creates nothing.
        if(key == null) return null;

        currentCache = currentGreeks;
        if(settlement)
            currentCache = settlementGreeks;

        g = (OptionGreeks) currentCache.get(key);
        if(g == null){
            // Model, volatility, format and decimals are read from the table properties only at
            // creation, so later property changes do not reach cached greeks.
            g = new OptionGreeks(name);
            g.setModel(source.getGreeksModel());
            g.setUseCustomVolatility(
                source.getBoolean("Custom_Greeks")
            );
            g.setPlainFormat( 
                source.getBoolean("Fair_Value_Format_Greeks")
            );
            g.setDecimals(
                source.getInt("Volatility_Precision_Greeks")
            );
            // Activation follows the cache's settlementMode; the settlement argument only picks
            // the table.
            if(settlementMode)
                g.activate();
            else
                g.deactivate();
            // Every change of any greek fires fireUpdated, which reaches all update listeners.
            g.addListener(internalListener);
            currentCache.put(key,g);
            greeksList.add(g);
        }

        return g;
    }

    /** returns a snapshot of the greek items.
     */ 
    public ObjectListView getSnapshot(){
        return greeksList.getView();
    }

    // // update listener

    public void addUpdateListener(SimpleListener listener){
        if(listener != null)
            updateListeners.add(listener);
    }

    public void removeUpdateListener(SimpleListener listener){
        if(listener != null)
            updateListeners.removeIdentity(listener);
    }

    /** when this method is called, or simply fired, all registered
     * simple-listeners will be notified.
     */
    final void fireUpdated(){
        SimpleListener listener;
        for(int i = 0; i < updateListeners.size(); i++){
            listener = (SimpleListener) updateListeners.get(i);

            // Each listener's exception is reported, so the remaining listeners are still
            // notified.
            try{
                listener.onEvent();
            }catch(Exception x){
                ErrorReporter.report(
                    x, getClass(),
                    "Modules/Options/GreeksCache - updated"
                );
            }
        }
    }

    /** sets the greeks type. all currently available greeks are
     * switched to the type indicated by 'settlementMode'; this mode
     * is also used as soon as a new greek is requested.
     */
    public void setSettlementMode(boolean settlementMode){
        // Nothing happens when the mode is unchanged. The flag is set before the lock, so greeks
        // created meanwhile already get the new mode.
        if(this.settlementMode == settlementMode) return;
        this.settlementMode = settlementMode;

        synchronized (this) {
            // // set current rows to the greeks type
            ObjectListView m;

            m = getSnapshot();
            if(settlementMode)
                for(OptionGreeks h : (Iterable<OptionGreeks>) m)
                    h.activate();
            else
                for(OptionGreeks h : (Iterable<OptionGreeks>) m)
                    h.deactivate();
        }
    }

}
