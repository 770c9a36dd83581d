package CVS.ui.options;

import CVS.contract.Contract;
import CVS.contract.OptionType;

import java.util.Hashtable;

/** storage for greek values.
 *
 * <p>this greeks registry keeps a collection of greek series,
 * so the values can be used without the need to know how they are
 * calculated.
 */
public class GreeksRegistry {
    
    private static GreeksRegistry instance = null;
    
    /** maps key to greeks series
     */
    private Hashtable seriesByKey;
    
    /** greeks series for which there is no source
     */
    private GreeksSeries defaultSeries;
    
    private boolean loaded = false;
    
    /** singleton access point 
     */
    public static GreeksRegistry getInstance(){
        if(instance == null)
            instance = new GreeksRegistry();
        return instance;
    }
    
    /** singleton access point, make sure there is an instance
     * when this method is called.
     */
    public static GreeksRegistry getOrCreateInstance(){
        if(instance == null)
            instance = getInstance();
        return instance;
    }
    
    /** private constructor, singleton */
    private GreeksRegistry(){
        seriesByKey = new Hashtable();
        // The default series has no contract, key or model, and starts with an initial capacity of
        // 0.
        defaultSeries = new GreeksSeries(this,null,null,null,0);
    }
    
    /** returns the series that is by default returned when no
     * contract was defined
     */
    public GreeksSeries getDefaultSeries(){ return defaultSeries; }
    
    /** retreives the greek series for the given contract and
     * key/identifier. so a single contract may have different
     * series, for different greeks.
     */
    public GreeksSeries getSeries(Contract contract, String key,
        OptionType model){
        String ser_key;
        GreeksSeries series;
        
        // The key joins contract text, value key and model name, so one contract gets a separate
        // series for each key and model. For example "X" + "delta" + "BS" gives "XdeltaBS".
        ser_key = buildKey(contract,key,model == null ? null : model.toString());
        if(ser_key == null)
            return defaultSeries;
        series = (GreeksSeries) seriesByKey.get(ser_key);
        
        // create new series, if this does not exist yet
        if(series == null){
            // A series is created on its first request, kept in the map and handed out again on
            // later calls. The shown code never removes one.
            series =
                new GreeksSeries(
                    GreeksRegistry.this,
                    contract,
                    key,
                    model,
                    20
                );
            // Capacity 20 is only the initial size of the series' value table.
            seriesByKey.put(ser_key,series);
        }
        return series;
    }
    
    /** build series key for given contract, value key, and
     * calculation model. returns null when given values are null
     */
    private static String buildKey(Contract contract, String key,
        String model){
        if((contract == null) || (key == null) || (model == null))
            return null;
        return contract.toString() + key + model;
    }

}
