package CVS.derivatives2;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.Exchange3;
import CVS.contract.ExchangeSegment;
import CVS.contract.SecurityRecord;

import java.util.Collection;
import java.util.Hashtable;

/**
 * Cache that associates {@link DerivativeDescriptor} entries with their
 * {@link DerivativeSymbol} instances.
 *
 * <p>Keys are organised by {@link Exchange3}, then {@link SecurityRecord}
 * underlying, then segment and descriptor.</p>
 *
 * <p>Lookup is used when building derivatives in {@link DerivativeSymbols}
 * to back a {@link Contract} with the exchange-side symbol.</p>
 */

public class DerivativeSymbolCache extends LifecycleObject {

	/// Instance data

	private ObjectList groups;    /// object list of cache groups

	/// Constructor
	
	/**
	 * Creates an empty cache.
	 */
	public DerivativeSymbolCache() {
		super();
		this.groups = new ObjectList();
	}
	
	/**
	 * Releases the cache.
	 */
	@Override
	public void release() {
		if (isReleased2()) return;
		// The per-underlying lists are released before the group list itself.
		clearGroups();
		groups.release();
		super.release();
	}
	
	/// Cache cleanup
	
	/**
	 * Clears all the groups.
	 */
	public void clearGroups() {
		synchronized(groups) {
			// Everything runs under the groups lock, the same lock taken by store and lookup.
			for (CacheGroup group : (Iterable<CacheGroup>) groups) {
				for (ObjectList list : (Collection<ObjectList>) group.byUnderlying.values()) {
					list.release();
				}
				group.byUnderlying.clear();
			}
			groups.clear();
		}
	}
	
	/// Symbol handling - cache filling
	
	/**
	 * Stores the given exchange, qualifier, parent instrument, descriptor and symbol.
	 *
	 * @param xcg exchange;
	 * @param sgm qualifier of the folder the given symbol is allocated to;
	 * @param parent parent symbol;
	 * @param desc derivative descriptor;
	 * @param cpx derivative symbol.
	 */
	public void store(Exchange3 xcg, ExchangeSegment sgm, SecurityRecord parent,
			DerivativeDescriptor desc, DerivativeSymbol cpx) {
		synchronized(groups) {
			
			/// Fetch the group
			
			CacheGroup grp = null;
			for (int c=0;c<groups.size();c++) {
				CacheGroup g = (CacheGroup) groups.get(c);
				// Exchanges are matched by identity, not by equals.
				if (g.key == xcg) { grp = g; break; }
			}
			
			/// Build new group if not found
			
			if (grp == null) {
				grp = new CacheGroup(this);
				grp.key = xcg;
				grp.byUnderlying = new Hashtable();
				groups.add(grp);
			}
			
			/// Fetch entries for underlying
			
			ObjectList lst = (ObjectList) grp.byUnderlying.get(parent);
			if (lst == null) {
				lst = new ObjectList(5);
				grp.byUnderlying.put(parent,lst);
			}
			
			/// Fetch the entry
			
			CacheEntry entry = null;
			for (int c=0;c<lst.size();c++) {
				CacheEntry e = (CacheEntry) lst.get(c);
				// The segment is matched by identity and the descriptor by its rendered string. A
				// null segment only matches plain entries.
				if ((e.qualifier == sgm) && (e.descriptor.equals(desc)))
					{ entry = e; break; }
			}
			
			/// Create entry if not found
			
			if (entry == null) {
				entry = new CacheEntry(this);
				entry.descriptor = desc;
				entry.qualifier = sgm;
				entry.symbol = cpx;
				lst.add(entry);
			} else {
				// Storing the same segment and descriptor again replaces the symbol in place.
				entry.symbol = cpx;
			}
			
		}
	}
	
	/// Symbol handling - detection
	
	/**
	 * Looks for the derivative described by the given parent and descriptor.
	 *
	 * @param xcg exchange;
	 * @param sgm qualifier of the folder or null for plain symbol;
	 * @param parent underlying symbol;
	 * @param desc derivative descriptor.
	 */
	public DerivativeSymbol lookup(Exchange3 xcg, ExchangeSegment sgm,
			SecurityRecord parent, DerivativeDescriptor desc) {
		DerivativeSymbol cpx = null;
		synchronized(groups) {

			/// Retrieve the group

			CacheGroup grp = null;
			for (int c=0;c<groups.size();c++) {
				CacheGroup g = (CacheGroup) groups.get(c);
				if (g.key == xcg) { grp = g; break; }
			}

			/// Try to retrieve the entry

			if (grp != null) {
				ObjectList lst = (ObjectList) grp.byUnderlying.get(parent);
				if (lst != null) {
					CacheEntry entry = null;
					for (int c=0;c<lst.size();c++) {
						CacheEntry e = (CacheEntry) lst.get(c);
						if ((e.qualifier == sgm) && (e.descriptor.equals(desc)))
							{ entry = e; break; }
					}
					if (entry != null) cpx = entry.symbol;
				}
			}

			/// Look using truncated issuer
			
			if (cpx == null) {
				// On a miss, an issuer of the form "code:issuer" is cut to the code and the lookup
				// is retried. This rewrites the caller's descriptor in place. The retry cannot
				// recurse again, because the cut issuer has no colon. An issuer starting with a
				// colon is not retried.
				String iss = desc.getAttribute("issuer");
				if (iss != null) {
					int p = iss.indexOf(':');
					if (p > 0) {
						desc.setAttribute("issuer",iss.substring(0,p));
						// Re-entering the same monitor is allowed in Java.
						cpx = lookup(xcg,sgm,parent,desc);
					}
				}
			}

		}
		return cpx;
	}

	/**
	 * Returns, for the given exchange and underlying, the list of plain
     * (i.e. stored without a qualifier) {@link DerivativeDescriptor} entries
     * stored in the cache.
     *
     * @param xcg exchange;
	 * @param parent underlying symbol.
	 * @return object list, or {@code null} if nothing is cached for the pair.
	 */
	public ObjectList listPlainEntries(Exchange3 xcg, SecurityRecord parent) {
		ObjectList lst = null;
		synchronized(groups) {
			
			/// Retrieve the group

			CacheGroup grp = null;
			for (int c=0;c<groups.size();c++) {
				CacheGroup g = (CacheGroup) groups.get(c);
				if (g.key == xcg) { grp = g; break; }
			}
			
			/// Retrieve entries

			if (grp != null) {
				ObjectList elst = (ObjectList) grp.byUnderlying.get(parent);
				if (elst != null) {
					// The result is a new list, so callers can change it without touching the
					// cache. It is empty, not null, when every entry for the pair has a segment.
					lst = new ObjectList(elst.size());
					for (int c=0;c<elst.size();c++) {
						CacheEntry entry = (CacheEntry) elst.get(c);
						if (entry.qualifier == null) lst.add(entry.descriptor);
					}
				}
			}
			
		}
		return lst;
	}

}
