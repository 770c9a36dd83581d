/*
 * Singleton that finds the tick size for a contract at a given price. An Instrument2 with a
 * tick-table key is sized through the ExchangeDirectory's PriceAdjuster. Any other contract falls
 * back to its own getTickSize. Keys are cached by contract name, with sentinel strings stored for
 * names that could not be resolved, so later lookups can skip normalization.
 */
package CVS.contract;

import CVS.util.ErrorReporter;

import java.util.Hashtable;

public class TickSizeResolver  {

	private Hashtable keyCache;
	private static volatile TickSizeResolver instance = null;
	
	 /**
	 * @return singleton instance of the TickSizeResolver instance
	 */
	public static TickSizeResolver getInstance() {
		// Double-checked creation; the volatile field makes the published instance visible to
		// other threads.
		if(instance == null){
			synchronized (TickSizeResolver.class) {
				if(instance == null){
					instance = new TickSizeResolver();
				}
			}
		}
		return instance;
	}

  private TickSizeResolver() {
    super();
    keyCache = new Hashtable();
  }
  
  public double getTickSize(Contract c, double value) {
    return getTickSizeForDirection(c, value, TickDirection.AT_PRICE);
  }
  
  //TickDirection is used to resolve the ambiguity of the tick size when a value falls
  //exactly on a breakpoint of the tick size table.
  //direction could be null; it is then treated as AT_PRICE.
  public double getTickSizeForDirection(Contract c, double value, TickDirection direction) {
    // The default is the contract's own tick size, or NaN for a null contract. It is returned
    // whenever no table key is found.
    double result = Double.NaN;
    if(c != null){
    	result = c.getTickSize();
    }
    if (!isSupported(c))
        return result;
    String tick_table_key = resolveKey(c);
    if(tick_table_key == null)
    	return result;
    PriceAdjuster tickTable = getTickTable(c);
    if (tickTable != null) {
      if (direction == null)
        direction = TickDirection.AT_PRICE;
      result = tickTable.adjust(tick_table_key, value, direction.getMapped());
    }
    return result;
  }

  public void cacheKey(Contract contract, String key) {
    keyCache.put(contract.getName(), key);
  }

  public boolean hasTickKey(Contract c) {
    
    String key = c == null ? null : resolveKey(c);
    
    return key !=  null;
  }
  
   private String resolveKey(Contract c) {
    String key = null;
    try {
        if (!isSupported(c))
            return key;
        key = (String) keyCache.get(c.getName());
        // Sentinels are compared by reference, which matches the literals this class itself
        // stores. "unresolved" means an earlier attempt found no key, so this branch retries
        // through the normalized contract's cached key and caches nothing.
        if (key == "unresolved") {
            ContractFactory factory = ContractFactory.getInstance();
            Contract resolvedContract = factory.normalize(c);
            if (resolvedContract != null && !resolvedContract.equals(c)) {
                String tmp = (String) keyCache.get(resolvedContract.getName());
                if (tmp != null) {
                    key = tmp;
                }
            }
        } else {
            if (key == null) {
                ContractFactory factory = ContractFactory.getInstance();
                Contract resolvedContract = factory.normalize(c);
                if (resolvedContract != null && !resolvedContract.equals(c)) {
                    key = (String) keyCache.get(resolvedContract.getName());
                    // The normalized contract has no key either, so both names are marked
                    // "unresolved" and the next lookup takes the branch above.
                    if(key == null){
                    	keyCache.put(resolvedContract.getName(), "unresolved"); //$NON-NLS-1$
                    	key = "unresolved"; //$NON-NLS-1$
                    }
                }
            }
            // When there is no distinct normalized contract, "null" is cached for this name, so
            // later lookups return null without normalizing again.
            if(key != null)
            	keyCache.put(c.getName(), key);
            else
            	keyCache.put(c.getName(), "null"); //$NON-NLS-1$
        }
        // Sentinels are turned into null here, so callers only ever see a real key or null.
        if ((key == "null") || (key == "unresolved")) //$NON-NLS-1$ //$NON-NLS-2$
            key = null;
    } catch(Throwable t) {
      ErrorReporter.report(t, getClass(), "VTTS - key for: " + c); //$NON-NLS-1$
    }
    return key;
  }

  private boolean isSupported(Contract c) {
      return c instanceof Instrument2;
  }

  private PriceAdjuster getTickTable(Contract c) {
    if (c == null)
        return null;
    if (c instanceof Instrument2) {
        ExchangeDirectory cd = ExchangeDirectory.getInstance();
        // Every Instrument2 shares the directory's event sink as its tick table.
        return cd.getEventSink();
    } else
        return null;
  }
  
}
