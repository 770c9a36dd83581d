/*
 * Two-way lookup of conversion pairs shared by all ContractConverter calls, held in a lazily
 * created singleton. register fills both tables at once, so each pair can be found from either
 * side.
 */
package CVS.quotes;

import CVS.contract.Contract;

import java.util.Hashtable;

class ConversionCache {
    /**
     * Keyed by the GUI contract, so lookups rely on Contract equals and hashCode. Hashtable
     * rejects null keys and values.
     */
    private Hashtable convertedByOriginal = new Hashtable();
    private Hashtable originalByConverted = new Hashtable();

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built instance.
     */
    private static volatile ConversionCache instance = null;

    public static ConversionCache getInstance() {
        if (instance == null) {
            synchronized (ConversionCache.class) {
                if (instance == null) {
                    instance = new ConversionCache();
                }
            }
        }
        return instance;
    }

    private ConversionCache() {
    }

    public Contract getOriginal(Contract converted) {
        return (converted == null) ? null : (Contract) originalByConverted.get(converted);
    }

    public Contract getConverted(Contract original) {
        return (original == null) ? null : (Contract) convertedByOriginal.get(original);
    }

    public void register(Contract original, Contract converted) {
        originalByConverted.put(converted, original);
        convertedByOriginal.put(original, converted);
    }
}
