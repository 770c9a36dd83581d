package CVS.chart;

import CVS.xml.XmlNode;

import java.util.Objects;

/**
 * Records indicator settings and how many registered
 * indicators use them.
 */
class IndicatorSettingsHolder{
    /**
     * Usage count.
     */
    int refCount;

    /**
     * Saved settings of the indicator.
     */
    XmlNode settings;

    /**
     * Constructs initialized indicator settings holder owned by the cache.
     */
    IndicatorSettingsHolder(IndicatorSettingsCache cache){
        Objects.requireNonNull(cache);
        // register increments this right after creating the holder. settings stay null until the
        // cache sets them.
        refCount = 0;
        settings = null;
    }
}
