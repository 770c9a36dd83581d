package CVS.chart;

import CVS.chart.options.ChartOptions;
import CVS.LifecycleObject;
import CVS.Provisioning;
import CVS.ProductConfig;
import CVS.quotes.ServerAPI;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.indicator.builder.IndicatorBuilderManager;
import CVS.xml.XmlNode;

import java.util.Iterator;
import java.util.Vector;

/**
 * Aggregates the indicators available for charts.
 *
 * Loads and caches:
 *
 *   - A list of all built-in indicators.
 *       Loaded from the metadata in the {@link IndicatorRegistry}
 *   - Which indicators are enabled, taken from {@link Provisioning}
 *       or, if that is not loaded, from the cached indicators.xml
 *       of the {@link ServerAPI}.
 *   - The chart modes each indicator is listed for.
 *
 * The registry listens for changes to custom indicators and
 * replaces its custom entries when they change.
 */
class IndicatorRegistry2 extends LifecycleObject{
    /**
     * The list of all indicators.
     */
    private ObjectList indicators;
    /**
     * Small registry adapter for custom indicator changes.
     */
    private RegistryListener listener;

    /**
     * Constructs an empty registry.
     */
    public IndicatorRegistry2(){
        indicators = new ObjectList();
        listener = new RegistryListener(this);
        // The manager keeps this listener until release() removes it, so each registry must be
        // released.
        IndicatorBuilderManager.getInstance().addListener(listener);
    }

    /**
     * Detaches listeners.
     */
    @Override
    public void release(){
        // Returns early on a second call, so the listener is removed only once.
        if(isReleased2())
            return;
        IndicatorBuilderManager.getInstance().removeListener(listener);
        super.release();
    }

    /**
     * Reloads the indicators.
     *
     * 1. All indicators from the metadata
     * 2. Enabled flags from the provisioning or the cached indicators.xml
     * 3. Indicators always enabled for product types 17 and 21
     * 4. Per-mode lists from the chart options
     */
    public void reloadIndicators(){
        // Starts from an empty list, so entries from an earlier load are dropped; the custom ones
        // are added again after the built-ins.
        indicators.clear();
        loadDefinitions();

        // Holds the names to enable. It comes from the provisioning keys, or else from the name
        // attributes of the cached indicators.xml children. Nodes with no name are skipped.
        ObjectList enabledNames = new ObjectList();
        Provisioning p = Provisioning.getInstance();
        if(p.isLoaded()){
            Iterator keys  = p.getIndicatorKeys();
            while(keys.hasNext())
                enabledNames.add((String) keys.next());
        }else{
            // Fall back to ServerAPI cache.
            var response = ServerAPI.getInstance().getCachedSetting("indicators.xml");
            if(response != null){
                Vector children = response.getChildren();
                for(int i=0; i !=children.size(); i++){
                    String nm = ((XmlNode) children.elementAt(i)).getAttribute("name");
                    if(nm != null)
                        enabledNames.add(nm);
                }
            }
        }

        // In devel/test and console/servlet builds the flags are left alone, so every entry stays
        // enabled as the constructor set it.
        if(!ProductConfig.isDevelOrTest() && !ProductConfig.isConsoleOrServlet())
            updateEnabledFlags(enabledNames);

        // Runs after updateEnabledFlags, so these product types keep these indicators enabled
        // whatever the enabled list holds.
        if(ProductConfig.getProductType() == 17){
            findIndicator("FLTMACD").setEnabled(true);
            findIndicator("FLTSTO").setEnabled(true);
        }

        if(ProductConfig.getProductType() == 21){
            findIndicator("ITIEMASGN").setEnabled(true);
            findIndicator("ITIEMATRK").setEnabled(true);
            findIndicator("ITIEMATRD").setEnabled(true);
            findIndicator("ITIMIDBND").setEnabled(true);
            findIndicator("ITIBND").setEnabled(true);
            findIndicator("ITIMACD").setEnabled(true);
            findIndicator("ITISTO").setEnabled(true);
            findIndicator("ITIRSI").setEnabled(true);
        }

        refreshCustomIndicators();

        // Modes 0, 1 and 2 are filled in from ChartOptions. This runs after all entries exist, so
        // every listed name can be found.
        setEnabledForMode((byte) 0);
        setEnabledForMode((byte) 1);
        setEnabledForMode((byte) 2);
    }

    /**
     * Names that match no entry are skipped. The entries are new on each reload, so a mode is
     * added at most once per list entry.
     */
    private void setEnabledForMode(byte mode) {
        ObjectList names = ChartOptions.getIndicatorList(mode);
        String name;

        for (int i = 0; i < names.size(); i++) {
            name = (String) names.get(i);
            IndicatorEntry indicator = findIndicator(name);

            if (indicator != null)
                indicator.addSetting(mode);
        }
    }

    private void loadDefinitions(){
        IndicatorRegistry registry = IndicatorRegistry.getInstance();
        ObjectListView allIndicators = registry.getAllNames();
        String name;
        String title;

        for (int i = 0; i < allIndicators.size(); i++) {
            name = (String) allIndicators.get(i);
            title = registry.getCategory(name);
            // The registry category becomes the entry title.
            addIndicator(name, registry.getIndicatorType(name), title);
        }
    }

    private void addIndicator(String name, IndicatorGroup type, String category) {
        IndicatorEntry indicator = new IndicatorEntry(this, name, type, category);

        // Entries are equal by name, so a duplicate name is dropped and the first entry stays.
        if (indicators.indexOfEqual(indicator) < 0)
            indicators.add(indicator);
    }

    /**
     * An entry is enabled only if its exact name is in the list. An empty list disables every
     * entry.
     */
    private void updateEnabledFlags(ObjectList enabledNames){
        for (int i = 0; i < indicators.size(); i++) {
            IndicatorEntry indicator = (IndicatorEntry) indicators.get(i);
            indicator.setEnabled(enabledNames.indexOfEqual(indicator.getName()) >= 0);
        }
    }

    public int getCount(){
        return indicators.size();
    }

    /**
     * Linear, case-sensitive search by name. Returns null when no entry matches.
     */
    public IndicatorEntry findIndicator(String text){
        IndicatorEntry indicator;

        for (int i = 0; i < indicators.size(); i++) {
            indicator = (IndicatorEntry) indicators.get(i);

            if (indicator.getName().equals(text))
                return indicator;
        }
        return null;
    }

    public IndicatorEntry getIndicator(int index){
        return (IndicatorEntry) indicators.get(index);
    }

    /**
     * Unknown names count as disabled.
     */
    public boolean isEnabled(String text){
        IndicatorEntry indicator = findIndicator(text);
        return indicator == null ? false : indicator.isEnabled();
    }

    /**
     * Replaces the custom indicators with the current list of the builder manager.
     */
    final void refreshCustomIndicators(){
        // Remove all the custom indicators
        for (int i = indicators.size() - 1; i >= 0; i--) {
            IndicatorEntry indicator = (IndicatorEntry) indicators.get(i);
            // Only entries with both the CUSTOM type and the "Custom" title are removed, which
            // matches how they are added below.
            if (indicator.getType() == IndicatorGroup.CUSTOM && "Custom".equals(indicator.getTitle()))
                indicators.removeRange(i, 1);
        }

        IndicatorBuilderManager manager = IndicatorBuilderManager.getInstance();
        // Custom names equal to an existing entry are skipped by addIndicator, so the built-in
        // entry wins.
        for(String name : (Iterable<String>) manager.getIndicatorNames())
            addIndicator(name, IndicatorGroup.CUSTOM, "Custom");
    }
}
