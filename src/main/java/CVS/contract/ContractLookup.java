package CVS.contract;

import java.util.Hashtable;

import CVS.util.DateTime;

/** 
 Provides fast access to settlement day for a given
 contract. Also looks up the default contract.
*/
class ContractLookup
{
    /**
     * Volatile, for the double-checked locking in getInstance.
     */
    private static volatile ContractLookup instance = null;

    /**
     * A Hashtable keyed by contract, so lookups rely on the contract's equals and hashCode.
     * Hashtable rejects null keys, so get(null) throws.
     */
    private Hashtable cache;

    public static ContractLookup getInstance()
    {
        if(instance == null)
        {
            synchronized(ContractLookup.class)
            {
                if(instance == null)
                    instance = new ContractLookup();
            }
        }

        return instance;
    }

    private ContractLookup()
    {
        this.cache = new Hashtable();
    }

    /**
     Get settlement day for contract
     @param a The contract to lookup. Its default contract will be considered too.
     @return the settlement day for the contract (or null if unknown)
    */
    public DateTime get(Contract a)
    {
        // Look for exact contract
        DateTime rc = (DateTime)this.cache.get(a);
        // Falls back to the default contract only on a miss. The b != a test skips repeating the
        // same lookup.
        if(rc == null)
        {
            ContractFactory cf = ContractFactory.getInstance();

            // And also for default contract
            Contract b = cf.normalize(a);
            if(b != null && b != a)
                rc = (DateTime)this.cache.get(b);
        }

        return rc;
    }

    /**
     Add to lookup table
     @param contract The contract to add
     @param settle Its corresponding settlement date
    */
    public void put(Contract contract, DateTime settle)
    {
        // Null arguments are dropped, since Hashtable throws on null keys or values.
        if(contract == null || settle == null) return;

        this.cache.put(contract, settle);
    }


}
