/*
 * Keeps per-period ContinuationSettings overrides and answers lookups; for any of the five period
 * names without an override, it falls back to settings parsed by ContinuationUtils.
 */
package CVS.chart;

import java.util.HashMap;

public class ContinuationRegistry {
    private HashMap periods;
    
    public ContinuationRegistry() {
        periods = new HashMap();
    }    
    
    public void register(String period, ContinuationSettings settings) {
        
        // Null arguments and unknown period names are dropped silently.
        if (period == null || settings == null) { return; };        
        if (!ContinuationRegistry.isPeriod(period)) { return; };
        periods.put(period, settings);        
    }
    
    public ContinuationSettings lookup(String period) {
        
        // check if we have period defined in local map
        if (periods.containsKey(period) && periods.get(period) != null) {
            
            return (ContinuationSettings) periods.get(period);
        }
        
        // Map keys are case-sensitive but isPeriod is not, so "Day" stored by register is missed
        // by lookup("day"), which then parses.
        if (ContinuationRegistry.isPeriod(period)) {
            return ContinuationUtils.parsePeriod(period);
        }
        
        // not a supported period
        return null;
    }
    
    public static boolean isPeriod(String period) {
        
        if (period.equalsIgnoreCase("day") ||
        period.equalsIgnoreCase("week") ||
        period.equalsIgnoreCase("month") ||
        period.equalsIgnoreCase("quarterly") ||
        period.equalsIgnoreCase("yearly")) {
            
            return true;
        }
        return false;
    }
    
}
