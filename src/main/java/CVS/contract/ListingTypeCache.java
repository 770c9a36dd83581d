package CVS.contract;

import CVS.util.ErrorReporter;
import java.util.HashSet;
import java.util.Hashtable;

/**
 * Cache that stores listing types for Flagged objects.
 */
public class ListingTypeCache {
  
  /**
   * volatile makes the double-checked creation in getInstance publish a fully built instance.
   */
  private static volatile ListingTypeCache instance = null;
  
  // Listing Types
  private Hashtable listingTypes = new Hashtable();
  // Keep track of Flagged objects that do not have ContractType2s associated with them.  
  // We should not have to repeatedly refetch this information.
  private HashSet unlistedKeys = new HashSet(); //guarded by this
  
  public static ListingTypeCache getInstance() {
    if(instance == null) {
      synchronized(ListingTypeCache.class) {
        if(instance == null) {
          instance = new ListingTypeCache();
        }
      }
    }
    return instance;
  }  
    
  private ListingTypeCache() {}  

  /**
   * Empty the cache.
   */
  public void clearCache() {
    synchronized(this) {
      listingTypes.clear();
      unlistedKeys.clear();
    }
  }

  /**
   * Return the ContractType2 for the specified object, fetching and caching it on first use.
   * Returns null for objects known to have none.
   */
  public ContractType2 getListingType(Flagged itm) {
    // Hashtable reads are synchronized per call, so this fast path needs no lock on this. Keys
    // rely on the equals and hashCode of Flagged.
    ContractType2 listingType = (ContractType2)listingTypes.get(itm);
    if(listingType == null) {
      synchronized(this) {
        // Inside the lock only unlistedKeys is re-checked, so two threads that miss at once both
        // fetch, and the later put replaces the earlier entry.
        if(!unlistedKeys.contains(itm)) {
          // Not in cache and not known to be unlisted. try looking up the ContractType2
          listingType = fetchListingType(itm);
          if(listingType != null) {
            listingTypes.put(itm, listingType);
          } else {
            unlistedKeys.add(itm);
          }
        }
      }
    }
    return listingType;
  }
    
  private ContractType2 fetchListingType(Flagged itm) {
    
    // This is the default for every product. Only LME products whose name mentions forward,
    // tomorrow or cash, in any case, become INDEX.
    ContractType2 type = ContractType2.TRADING_MONTHS;
    
    try {
      Security instr = (Security) itm; 
      if (instr.getShortCode().equals("LME")) {
        String itmName = instr.getNameDefault().toLowerCase();
        if(itmName.contains("forward") || itmName.contains("tomorrow") || itmName.contains("cash")) {
          type = ContractType2.INDEX;
        }
      }
    }
    catch (Throwable e) {
      // Any failure, including an itm that is not a Security, is reported, and the default is
      // returned and cached.
      ErrorReporter.report(e, getClass(), "COM - fetch listing type for: " + itm);
    }

    return type;
  }
  
}
