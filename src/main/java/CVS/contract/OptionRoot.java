package CVS.contract;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Holder for option contract settings.<br>
 * A contract setting is the root for all of the option parameters.
 */
public class OptionRoot implements Serializable {
    /**
     * The stored symbol is uppercased, but the registry key is the symbol as passed. So
     * getOrCreate("abc", ...) and find("ABC") use different keys.
     */
    private OptionRoot(String symbol, String name) {
        this.symbol = symbol.toUpperCase();
        this.name = name;
    }

    /**
     * Identity equality is enough because getOrCreate hands out a single instance per key.
     */
    @Override
    public boolean equals(Object other) {
        return (other == this);
    }

    @Override
    public int hashCode() {
        return symbol.hashCode();
    }

    @Override
    public String toString() {
        return symbol;
    }

    public String getName() {
        return name;
    }


    /**
     * Find the settings for a given (root) symbol.
     * If the symbol was not previously used to create settings,
     * the method returns 'null'.
     */
    public static OptionRoot find(String symbol) {
        OptionRoot result;

        synchronized (instances) {
            result = (OptionRoot) instances.get(symbol);
        }

        return result;
    }

    /**
     * Find (or create) settings for a given (root) symbol.
     * Note that the first setting created for a symbol is unique
     * (no matter the name) and that name is subsequently ignored.
     */
    public static OptionRoot getOrCreate(String symbol, String name) {
        OptionRoot instance;

        // The lookup and the insert share one lock, so concurrent callers for the same key always
        // get the same instance.
        synchronized (instances) {
            instance = (OptionRoot) instances.get(symbol);

            if (instance == null) {
                instance = new OptionRoot(symbol, name);
                instances.put(symbol, instance);
            }
        }

        return instance;
    }

    private String symbol;
    private String name;
    /**
     * Guarded by synchronizing on the map itself. This class never removes entries.
     */
    private static HashMap instances = new HashMap();

    // The days left to the expiry of the settlement. Nothing in this build sets it.
    private int daysToExpiry;

    public int getDaysToExpiry() {
        return daysToExpiry;
    }
}
