/*
 * Keeps one XML settings snapshot per indicator type name, shared by every registered indicator of
 * that type, and writes the snapshots to indicators_settings.xml. The singleton loads the file at
 * construction. register either seeds a snapshot from the first indicator of a type or applies the
 * stored one to it, and attaches a SettingsChangeListener to the indicator's properties. Each
 * property change calls refreshSettings, which replaces the snapshot and sets dirty. A repeating
 * timer calls saveIfDirty once a second, which starts a SettingsSaveTask thread to write the file.
 */
package CVS.chart;

import CVS.ManagedComponent;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyListener;
import CVS.quotes.ServerAPI;
import CVS.util.DoubleStrings;
import CVS.util.TimerRegistry;
import CVS.xml.XmlNode;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Stores cached settings on indicators.
 */
class IndicatorSettingsCache extends ManagedComponent{
    /**
     * volatile lets the unlocked first check in getInstance see a fully constructed instance
     * published by another thread.
     */
    private static volatile IndicatorSettingsCache instance = null;

    /**
     * The indicator entries, keyed by indicator type name.
     */
    Hashtable entries;

    /**
     * The indicator listeners.
     */
    private Hashtable listeners;

    /**
     * Should the settings be written back to disk.
     */
    private boolean dirty;
    private SaveTimerTask saveTimer;

    /**
     * Gets the singleton instance.
     */
    public static IndicatorSettingsCache getInstance(){
        if(instance == null){
            // The second check inside the lock stops two threads that both passed the first check
            // from building two caches.
            synchronized(IndicatorSettingsCache.class){
                if(instance == null)
                    instance = new IndicatorSettingsCache();
            }
        }
        return instance;
    }

    /**
     * Clears the singleton instance and drops it.
     */
    private static void destroyInstance(){
        if(instance != null){
            synchronized(IndicatorSettingsCache.class){
                // clearAll also cancels the save timer, so no further saves are started after the
                // singleton is dropped.
                if(instance != null)
                    instance.clearAll();
                instance = null;
            }
        }
    }

    /**
     * Constructor.
     */
    private IndicatorSettingsCache(){
        entries = new Hashtable();
        listeners = new Hashtable();
        dirty = false;

        // Save pending changes every second
        saveTimer = new SaveTimerTask(this);
        // Initial delay 0 and a 1000 ms period; each run only writes when dirty is set.
        TimerRegistry.getInstance().getDefaultGroup().attachRepeating(saveTimer, 0L, 1000L);

        // Entries read from disk do not set dirty, so nothing is written until a registration or
        // property change does.
        loadSettings();
    }

    /**
     * Drops the singleton on release.
     */
    @Override protected void release(){
        if(isReleased2())
            return;
        destroyInstance();
        super.release();
    }

    private void clearAll(){
        entries.clear();
        listeners.clear();
        saveTimer.cancel();
    }

    /**
     * Registers an indicator of the managed cache.
     */
    public void register(AbstractIndicator g){
        if(g == null)
            return;
        // Keyed by type name: a second instance of the same type is overwritten with the stored
        // snapshot instead of seeding a new one.
        IndicatorSettingsHolder h = (IndicatorSettingsHolder) entries.get(g.getTypeName());
        if(h == null){
            h = new IndicatorSettingsHolder(this);
            h.settings = g.toXml();
            entries.put(g.getTypeName(), h);
            markDirty();
        }else
            g.fromXml(h.settings);

        // Counts registrations; unregister decrements it but leaves the entry in place, so the
        // snapshot is still saved.
        h.refCount++;

        // One listener per indicator, stored in listeners so unregister detaches the same object
        // from the same containers.
        SettingsChangeListener u = new SettingsChangeListener(this, g);
        attachListeners(u, g.getProperties());

        // Walks renderer attributes and computed component data as well as top-level properties,
        // so changes in any of them refresh the snapshot.
        int count = g.getComponentCount();
        for(int i = 0; i < count; i++){
            PlotItem n = g.getComponentRendererAt(i);
            if(n != null)
                attachListeners(u, n.getAttributes());

            String k = g.getComponentNameAt(i);
            if(g.isComputedComponent(k))
                attachListeners(u, g.getComputedComponentData(k));
        }

        listeners.put(g, u);
    }

    /**
     * Unregisters an indicator entry.
     */
    public void unregister(AbstractIndicator g){
        if(g == null)
            return;
        // Only an indicator that was registered has a listener to detach; for one that was not,
        // only the refCount step below can apply.
        SettingsChangeListener u = (SettingsChangeListener) listeners.remove(g);
        if(u != null){
            detachListeners(u, g.getProperties());

            int count = g.getComponentCount();
            for(int i = 0; i < count; i++){
                PlotItem n = g.getComponentRendererAt(i);
                if(n != null)
                    detachListeners(u, n.getAttributes());

                String k = g.getComponentNameAt(i);
                if(g.isComputedComponent(k))
                    detachListeners(u, g.getComputedComponentData(k));
            }
        }

        IndicatorSettingsHolder h = (IndicatorSettingsHolder) entries.get(g.getTypeName());
        if(h != null)
            h.refCount--;
    }

    /**
     * Attaches listeners to all properties.
     */
    private void attachListeners(PropertyListener l, PropertyContainer ph){
        Enumeration keys = ph.propertyNames();
        while(keys.hasMoreElements()){
            String k = (String) keys.nextElement();
            ph.getProperty(k).addChangeListener(l);
        }
    }

    /**
     * Detaches the listener from all properties.
     */
    private void detachListeners(PropertyListener s, PropertyContainer ph){
        Enumeration keys = ph.propertyNames();
        while(keys.hasMoreElements()){
            String k = (String) keys.nextElement();
            ph.getProperty(k).removeChangeListener(s);
        }
    }

    /**
     * Updates local settings for this indicator.
     */
    final void refreshSettings(AbstractIndicator g){
        IndicatorSettingsHolder h = (IndicatorSettingsHolder) entries.get(g.getTypeName());
        if(h != null){
            // The snapshot comes from whichever instance changed last, so for a shared type the
            // last edit wins.
            h.settings = g.toXml();
            markDirty();
        }
    }

    /**
     * Loads cached settings from disk.
     */
    private void loadSettings(){
        // Any Throwable, such as a null root or a node without children, ends the loading
        // silently; entries put before the failure stay.
        try{
            XmlNode root = ServerAPI.getInstance().getCachedSetting("indicators_settings.xml");
            Vector v = root.getChildren();

            for(int i = 0; i < v.size(); i++){
                XmlNode node = (XmlNode) v.elementAt(i);
                String name = node.getAttribute("id");
                // Reverses the escapePseudoAscii applied to the id when SettingsSaveTask writes
                // the file.
                name = DoubleStrings.unescapePseudoAscii(name);
                IndicatorSettingsHolder h = new IndicatorSettingsHolder(this);
                h.settings = (XmlNode) node.getChildren().firstElement();
                entries.put(name, h);
            }
        }catch(Throwable error){
        }
    }

    /**
     * Saves the cache to disk when dirty.
     * Called periodically by the save timer.
     */
    final void saveIfDirty(){
        if(!dirty)
            return;
        // dirty is cleared before the writer thread starts, so a change made during the write sets
        // it again and triggers another save on the next tick.
        dirty = false;
        new SettingsSaveTask(this, "Charts - save settings to file").start();
    }

    private void markDirty(){
        dirty = true;
    }
}
