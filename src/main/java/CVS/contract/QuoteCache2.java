/*
 * Stores ScaledContract quotes by item name and, when an exchange is given, in two per-exchange
 * symbol tables. The primary table keeps the stored instance and serves get(itemName) once
 * resolveKey finds an exchange listing that name. The secondary table keeps a dirty-marked clone
 * and serves get(exchange, name) and listFor. Every put overwrites the by-name entry.
 */
package CVS.contract;

import java.util.Hashtable;
import java.util.Iterator;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

/** 
 ScaledContract cache.

 The Set/Get will work both with Exchanges and under same key as contract.
*/
class QuoteCache2 extends LifecycleObject
{
    private Hashtable quotesByName; // by item name, also used when the exchange is null
    private SymbolTable primaryIndex;
    private SymbolTable secondaryIndex;

    public QuoteCache2()
    {
        this.quotesByName = new Hashtable();
        this.secondaryIndex = new SymbolTable();
        this.primaryIndex = new SymbolTable();
    }

    public void clear()
    {
        this.primaryIndex.clearAll();
        this.secondaryIndex.clearAll();
        this.quotesByName.clear();
    }

    @Override
    public void release()
    {
        if (this.isReleased2()) return;

        // clear empties all three tables before the two symbol tables are released.
        this.clear();

        this.primaryIndex.release();
        this.secondaryIndex.release();

        super.release();
    }

    public void put(ElectronicExchange exchange, String itemName, ScaledContract quote)
    {
        // The by-name entry is written first, so a put with a null exchange still updates it.
        this.quotesByName.put(itemName, quote);

        if (exchange == null) return;
        this.primaryIndex.putSymbol(exchange, itemName, quote);

        // The primary table keeps the caller's instance, while the secondary table receives its
        // own clone marked dirty.
        quote = (ScaledContract)quote.clone(); // Clone for secondary storage (NOT original!)
        quote.markDirty();
        this.secondaryIndex.putSymbol(exchange, itemName, quote);
    }

    public ScaledContract get(String itemName)
    {
        ScaledContract rc;
        // If several exchanges list the name, the first one returned by findKeysWithSymbol is
        // used.
        ElectronicExchange exchange = this.resolveKey(itemName);

        if (exchange == null) // No exchange
            rc = (ScaledContract)quotesByName.get(itemName);
        else
            rc = (ScaledContract)this.primaryIndex.getSymbol(exchange, itemName);
            
        return rc;
    }

    public ScaledContract get(ElectronicExchange exchange, String itemName)
    {
        ScaledContract rc;

        if (exchange == null) // No exchange
            rc = (ScaledContract)quotesByName.get(itemName);
        else
            rc = (ScaledContract)this.secondaryIndex.getSymbol(exchange, itemName);
            
        return rc;
    }

    public ObjectList listFor(ElectronicExchange exchange)
    {
        ObjectList rc = this.secondaryIndex.getSymbols(exchange);

        if (rc != null)
        {
            for (int i = 0; i < rc.size(); i++) // Update with latest quotes where the state is unchanged
            {
                ScaledContract sc = (ScaledContract)rc.get(i);
                ScaledContract update = (ScaledContract)this.quotesByName.get(sc.getName());
                // A newer by-name quote replaces the entry in the returned list only when its
                // short code matches the stored one.
                if (update != null && update.getShortCode().equals(sc.getShortCode()))
                    rc.set(update, i);
            }
        }
        return rc;
    }
    
    /**
     * Iterates the names from every put, with or without an exchange.
     */
    public Iterator keys()
    {
        return this.quotesByName.keySet().iterator();
    }

    public ElectronicExchange resolveKey(String itemName)
    {
        ObjectList exchanges = this.primaryIndex.findKeysWithSymbol(itemName);
        // A null or empty result means no exchange lists the name in the primary table, so get
        // falls back to the by-name table.
        return (exchanges == null || exchanges.size() == 0) ? null : (ElectronicExchange)(Exchange)exchanges.first();
    }
}
