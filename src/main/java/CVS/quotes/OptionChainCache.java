package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.collections.SortedList;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.KeyedSemaphore;
import CVS.contract.AssetClass;
import CVS.contract.BookedContract;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.ContractService;
import CVS.contract.ExchangesData;
import CVS.contract.Maturity;
import CVS.contract.OptionContract;
import CVS.contract.OptionRoot;
import CVS.contract.Security;
import CVS.order.entry3.ContractUtil;
import CVS.xml.XmlNode;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Caches option chain types, default chains, strike lists and strike-to-underlying links per
 * contract or security. Server requests fill these caches on first use.
 */
public class OptionChainCache extends LifecycleObject
{
    // chain entries and chain type lists per security
    private OrderCodeCache chainStore;

	/**
	 * strikesCache is filled by getStrikeOptions and strikeSets by getOptionSet. Both are keyed by
	 * contract.
	 */
	private Hashtable strikesCache;
	private Hashtable strikeSets;

    /**
     * Maps each strike to its underlying contract, filled when strikes are fetched or added.
     */
    private UnderlyingResolver underlyingIndex;
    /**
     * Sentinels stored in chainStore once a lookup has run but found no default chain or no chain
     * types. A stored sentinel means "already asked, nothing found", while null means "never
     * asked". getDefaultChain and getChainTypes turn the sentinels back into null for callers.
     */
    private OrderCodeEntry emptyChain = new OrderCodeEntry(this, null, null, null);
    private ObjectList emptyChains = new ObjectList(0);
	private GreeksParameterCache defaultParams;
    private volatile RoiCalculator helper;
	private KeyedSemaphore strikeLock;
    
	private ObjectList listeners;
		
	public OptionChainCache()
    {
    	super();

		this.strikesCache = new Hashtable();
		this.underlyingIndex = new UnderlyingResolver();
        this.chainStore = new OrderCodeCache(this);
		this.strikeSets = new Hashtable();
		this.defaultParams = new GreeksParameterCache();
		this.strikeLock = new KeyedSemaphore();
        this.listeners = new ObjectList(1);
    }

	@Override
	public void release()
    {
		// Releasing twice is a no-op.
		if (isReleased2()) return;

        this.listeners.release();
		this.strikeLock.release();
		this.defaultParams.release();
		this.strikeSets.clear();
        this.chainStore.release();
        this.underlyingIndex.release();
		this.strikesCache.clear();

		if (this.helper != null) {
			this.helper.dispose();
			this.helper = null;
		}

        super.release();
    }

	/**
	 * @purpose Free internal state
	 */
	public void clearCaches()
	{
		// Unlike release, listeners and the strike lock are kept, so the cache stays usable after
		// this.
		this.chainStore.clearAll();
		this.underlyingIndex.clear();
		this.strikesCache.clear();
		this.strikeSets.clear();
		this.defaultParams.clear();

		synchronized (RoiCalculator.class) {
			if (this.helper != null) {
				this.helper.dispose();
				this.helper = null;
			}
		}
	}
	
	/**
	 * @purpose Define the default set of options for the security primary code
     *          Extend the complex (chain rooted) contract list to include the specific chain.
	 */
	public ObjectListView getOptionSet(Contract c)
	{
        ContractFactory factory = ContractFactory.getInstance();

        // excluded security spec check
        if (c == null || factory.isExcluded(c)) {
			return (new ObjectList(0)).getView();
		}

        // equity option set obtain for the equities section
        if (factory.isEquity(c)) {
            ObjectListView os = ServiceLocator.getInstance().getQuoteHandler().getFutures().getBidAsks(factory.asEquity(c));
            if (os == null) {
                return (new ObjectList(0)).getView();
            }
            return os;
        }

        // resolve to a deterministic instrument if possible
        if (factory.canResolve(c))
        {
            // Normalizing before the cache lookup means strikeSets is keyed by the normalized
            // contract, so equivalent inputs share one entry.
            Contract tmpC = factory.normalize(c);
            if (tmpC != null) c = tmpC;
        }

		// attempt on retrieving from cache
        SortedList strikes = (SortedList)strikeSets.get(c);
		if (strikes != null) {
			return strikes.getView();
		}
		
		try 
		{      
            // attempt of resolving the select chain
			if (c instanceof ContractDetails && ((ContractDetails)c).getSettlement() != null)
			{
                ContractDetails inst = (ContractDetails)c;

                // resolve the chain option
                Contract rc = resolveChainOption(c);
                // resolveChainOption returns its argument unchanged when it cannot refine it.
                // Recursing with that same settlement-bound contract would come straight back to
                // this branch and never end, so that case yields an empty set.
                if (rc == null || rc == c) {
                    return (new ObjectList(0)).getView();
                }

                // obtain the strikes of this chain option
                ObjectListView opts = getOptionSet(rc);
                if (opts == null || opts.size() == 0) {
                    return (new ObjectList(0)).getView();
                }

                // construct the new set of options for this chain
				Contract c2 = inst.getContract2();
                strikes = new SortedList(opts.size());
	
				for (int i=0; i<opts.size(); i++)
				{
					ContractDetails strikeInst = (ContractDetails)opts.get(i);
                    Contract strikeC = (Contract)strikeInst;

					// rebuild the chain contract when pricing or settings differ
					if (c2.getPricing().getMonthNumber() != strikeC.getPricing().getMonthNumber() ||
						c2.getSettings().getYear() != strikeC.getSettings().getYear())
					{
						c2 = new BookedContract(c2.getInstrument(), strikeC.getPricing(), strikeC.getSettings());
					}

					// create the option from this underlying security
					Maturity m = ContractUtil.getSeries(strikeInst);
					ContractDetails tpv = CVS.contract.UnderlyingResolver.createPosition(c2, inst.getSettlement(), m, strikeInst.getOptionType(), strikeInst.getTimestamp());

					strikes.add(tpv);
				}

                // add complex-> option entry
				strikeSets.put(c, strikes);
                return strikes.getView();
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "obtain the set of strikes starting with chain option " + c);
            return (new ObjectList(0)).getView();
        }
        
        // solve the main contract from the referenced one
        Contract m = c;
        if (m instanceof ContractDetails) {
            m = ((ContractDetails)m).getContract2();
        }

		strikes = (SortedList)strikeSets.get(m);
		if (strikes == null)
		{
            strikes = fetchStrikes(m);

            if (strikes == null) {
                // An empty list is cached on failure, so this contract is not fetched again until
                // clearCaches.
                strikes = new SortedList(0);
            }

			strikeSets.put(m, strikes);
		}

        ObjectListView chainView = strikes.getView();
        if (chainView == null) {
            chainView = (new ObjectList(0)).getView();
        }

		return chainView;
	}

    /**
     * @purpose Fetch the strikes directly from server when the server returns
     *          the root underlying along with the option list.
     */
    private SortedList fetchStrikes(Contract m)
    {
        SortedList strikes = null;

        try
        {
            XmlNode inst1 = requestOptions(m);
            if (inst1 != null)
            {
                Vector v = inst1.getChildren();

                // constructed according to one message only
                strikes = new SortedList(v.size());

                ContractFactory factory = ContractFactory.getInstance();
                ContractService cs = factory.getDefaultProvider();
                for (int i=0; i<v.size(); i++)
                {
                    XmlNode node = (XmlNode)v.elementAt(i);
                    // Children without an "s" code are skipped. A child whose code maps to a
                    // non-detail contract is reported and skipped, and the rest are still read.
                    if (node.getAttribute("s") == null) continue;

                    String s = node.getAttribute("s").replaceAll(" ", "");

                    try
                    {
                        // get the contract representation on this site
                        ContractDetails cd = (ContractDetails)cs.findByCode(s);
                        if (cd != null) {
                            strikes.add(cd);
                        }
                    }
                    catch (ClassCastException e)
                    {
                        ErrorReporter.report(e, getClass(), "Cast exceptions on contract " + s);
                    }
                }

                // remember these strikes
                strikeSets.put(m, strikes);

                // populate cache quickly
                String uName = inst1.getAttribute("u");
                // Strikes are mapped to the underlying named in the "u" attribute, or to m itself
                // when the attribute is absent.
                Contract u = (uName != null) ? factory.findContractByName(uName) : m;

                for (int i=0; i<strikes.size(); i++)
                {
                    ContractDetails qs = (ContractDetails)strikes.get(i);
                    underlyingIndex.putUnderlying(qs, u);
                }
            }
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(), "Options API - fetch options from server when the root is not the underlying contract");
        }

       // Null when the request failed or threw before the list was created. A partial list when
       // the failure came after some strikes were added.
       return strikes;
    }

    /**
     * @purpose Request the set of strikes on this underlying position.
     */
    private XmlNode requestOptions(Contract m)
    {
        XmlNode req = new XmlNode("options");
        req.setAttribute("id", m.getDisplayName());

        ServiceLocator sl = ServiceLocator.getInstance();
        XmlNode resp = sl.send(sl.getName(), sl.buildRequest(req));

        // Null on an unsuccessful response. Callers then treat the contract as having no server
        // strikes.
        if (!sl.isSuccess(resp)) return null;

        return resp.getChild("options");
    }

    /**
     * @purpose Obtain the full chain option for this simple contract
     */
    public Contract resolveChainOption(Contract c)
	{
        try {
			// Non-options and options without a settlement come back unchanged. getOptionSet and
			// buildStrikes rely on getting the same reference back in that case.
			if (!(c instanceof OptionContract))
				return c;

			OptionContract inst = (OptionContract)c;
			if (inst.getSettlement() == null)
                return inst; // there is no chance to make it more precise

			OrderCodeEntry ce = getDefaultChain(inst.getInstrument());
			if (ce == null)
                return inst;

			// the settlement is the one of the default chain
			if (ce.getDetails() == inst.getSettlement()) {

				// return the same period chain option
                BookedContract fc = null;
				// When the instrument already is the chain's secondary code, the existing
				// contract2 is reused. Otherwise a contract on the secondary code keeps the
				// original pricing and settings.
				if (inst.getInstrument() == ce.secondaryCode) {
					fc = (BookedContract)inst.getContract2();
				} else {
                    fc = new BookedContract(ce.getSecondaryCode(), inst.getPricing(), inst.getSettings());
                }

                return new OptionContract(fc, inst.getOptionType(), inst.getTimestamp());
            }

			// search the option list for this simple underlying
			ObjectListView chainTypes = getChainTypes(inst.getInstrument());
			if (chainTypes == null) return inst;

			// find the current chain type
			for (int i=0; i<chainTypes.size(); i++)
			{
				OrderCodeEntry _ce2 = (OrderCodeEntry)chainTypes.get(i);
				// Chain types are matched to the settlement by identity.
				if (_ce2.getDetails() == inst.getSettlement()) {
                    BookedContract fc = new BookedContract(_ce2.getSecondaryCode(), inst.getPricing(), inst.getSettings());
                    return new OptionContract(fc, inst.getOptionType(), inst.getTimestamp());
                }
            }

            return c; // don't make it more precise, leave it as it is
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "resolve chain option " + c);
        }

	    return c;
	}

    /**
     * @purpose Resolve to the correct chain (settlement) contract
     */
    public Contract resolveToChainOption(Contract c)
    {
		try
        {
            // security type breakdown
            ContractFactory factory = ContractFactory.getInstance();
            if (!factory.isOption(c)) {
                return c;
            }

            // option type of spec - already correctly defined
            ContractDetails inst = (ContractDetails)c;
            // Options already bound to a settlement are returned unchanged.
            if (inst.getSettlement() != null) return c;

            // identify the option chain corresponding to this security
            OrderCodeEntry ce = findChain(c.getInstrument());
            if (ce == null) {
                ce = getDefaultChain(c.getInstrument()); // attempt on using this default one
            }
            if (ce == null) {
                return c;
            }

            Contract fullC = inst.getContract2();
			// Only when the chain's primary code differs is a new contract built, keeping the
			// caller's pricing and settings.
			if (ce.getPrimaryCode() != c.getInstrument()) { // a different pricing
                fullC = new BookedContract(ce.getPrimaryCode(), c.getPricing(), c.getSettings());
            }

            Maturity m = ContractUtil.getSeries(inst);
            Contract res = (Contract)CVS.contract.UnderlyingResolver.createPosition(fullC, ce.getDetails(), m, inst.getOptionType(), inst.getTimestamp());

            // this is well defined with all parameters correctly constructed
            return res == null ? c : res;
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "resolve to chain option " + c);
        }

	    return c;
    }

     /**
     * @purpose Resolve a booked contract to an option position of its chain.
     */
    public ContractDetails resolveToContract(BookedContract c)
    {
        try
        {
            // the default chain of the instrument takes precedence
            OrderCodeEntry ce = getDefaultChain(c.getInstrument());
            if (ce != null) {
                return CVS.contract.UnderlyingResolver.createPosition(c, ce.getDetails(), null, null, 0L);
            }

            ce = findChain(c.getInstrument());
            if (ce == null) {
                return null;
            }

            BookedContract fullC = c;
            if (ce.getPrimaryCode() != c.getInstrument()) {
                fullC = new BookedContract(ce.getPrimaryCode(), c.getPricing(), c.getSettings());
            }

            return CVS.contract.UnderlyingResolver.createPosition(fullC, ce.getDetails(), null, null, 0L);
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "resolve to chain option " + c);
        }

	    return null;
    }

    /**
     * @purpose Build the set of strikes for this contract.
     **/
    private SortedList buildStrikes(Contract c) 
    {
       	// Every early return below hands back this list, so the result is never null.
       	SortedList strikes = new SortedList();

        // resolve to a deterministic instrument if possible
        ContractFactory fc = ContractFactory.getInstance();
        if (fc.canResolve(c))
        {
            // find a suitable representation
            Contract tmpC = fc.normalize(c);
            if (tmpC != null) {
                c = tmpC;
            }
        }

        try
        {
            if (c instanceof ContractDetails && ((ContractDetails)c).getSettlement() != null)
            {
                // take the option from the real chain
                ContractDetails inst = (ContractDetails)c;

                // resolve the chain option
                Contract rc = resolveChainOption(c);
                if (rc == null || rc == c) {
                    return strikes;
                }

                // obtain the strikes of this chain option
                ObjectListView opts = getStrikeOptions(rc);
                if (opts == null || opts.size() == 0) {
                    return strikes;
                }

				Contract c2 = inst.getContract2();
	
				for (int i=0; i<opts.size(); i++)
				{
					ContractDetails strikeInst = (ContractDetails)opts.get(i);
                    Contract strikeC = (Contract)strikeInst;

					// rebuild the chain contract when pricing or settings differ
					if (c2.getPricing() == null || c2.getSettings() == null || 
                        c2.getPricing().getMonthNumber() != strikeC.getPricing().getMonthNumber() ||
				    	c2.getSettings().getYear() != strikeC.getSettings().getYear())
					{
						c2 = new BookedContract(c2.getInstrument(), strikeC.getPricing(), strikeC.getSettings());
					}

					// create the option from this underlying security
					Maturity m = ContractUtil.getSeries(strikeInst);
					ContractDetails tpv = CVS.contract.UnderlyingResolver.createPosition(c2, inst.getSettlement(), m, strikeInst.getOptionType(), strikeInst.getTimestamp());
					strikes.add(tpv);
				}

                return strikes;
            }
        }
        catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "obtain the set of strikes for a chain option " + c);
            return strikes;
        }

        try
        {
            if (fc.isRolling(c)) {

                // rolling maturity contracts - use the strikes of the nearest expiry
                Contract nsc = fc.toNearestExpiry(c);
                // Same guard as for chain options: if no distinct nearest expiry exists, recursing
                // through getStrikeOptions could come back to this contract.
                if (nsc == null || nsc == c) {
                    return strikes;
                }

                // obtain the strikes of this maturity
                ObjectListView opts = getStrikeOptions(nsc);
                if (opts == null || opts.size() == 0) {
                    return strikes;
                }

                strikes = new SortedList(opts.size());

                // translate to this rolling maturity the corresponding chain option (same strike) directly
                for (int i=0; i<opts.size(); i++)
                {
                    ContractDetails rollingInst = (ContractDetails)opts.get(i);
                    Contract opt = (Contract)rollingInst;
                    ContractDetails tc = (ContractDetails)fc.toStandard(opt);

                    strikes.add(tc);
                }

                return strikes;
            }
       }
       catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "obtain the set of strikes for a chain option " + c);
            return strikes;
       }

        // full resolution not available - use the served server entry
        // extract the underlying directly
    	Contract m = c;
        
        // request the strikes from the server
        try 
        {
           ContractService cs = fc.getDefaultProvider();

           XmlNode req = new XmlNode("strikes");
           req.setAttribute("id", c.getDisplayName());

           ServiceLocator sl = ServiceLocator.getInstance();
           XmlNode resp = sl.send(sl.getName(), sl.buildRequest(req));

		   if (!sl.isSuccess(resp)) {
               return strikes;
           }

           // The underlying is detected at most once. Detection stops when the server names a
           // known underlying or at the first textual match.
           boolean detectTextual = true;

           // underlying reported by the server
           XmlNode inst1 = resp.getChild("underlying");
           if (inst1 != null)
           {
                String strM =  inst1.getAttribute("id");
                m = (strM == null) ? null : fc.findContract(strM);

                if (m != null)
                {
                    // fully correct - is it the same?
                    detectTextual = false;
                    // A reported underlying on the same instrument is replaced by c itself.
                    if (m.getInstrument() == c.getInstrument()) {
                        m = c;
                    }
                    // load the chain types of the reported underlying
                    else if (inst1.getAttribute("type") != null)
                    {
                        // Called only to fill the chain-type cache for the reported underlying;
                        // the result is not needed.
                        getChainTypes(m.getInstrument());
                    }
                }
                else {
                    m = c;
                }
           }

           Vector v = resp.getChildren();
           String s = "";

           for (int i=0; i<v.size(); i++)
           {
                XmlNode node = (XmlNode)v.elementAt(i);

                if (node.getAttribute("s") == null) continue;
                s = node.getAttribute("s");

                // strip out any spaces
			    s = s.replaceAll(" ", "");

                // underlying detection by local code representation text comparison
                if (detectTextual && node.getAttribute("type") != null)
                {
                    Contract s1 = fc.findContract(s);
                    if (s1 != null)
                    {
                        detectTextual = false;
                        // A second "options" request is made only when the matched code is not yet
                        // known as a chain's secondary code.
                        if (findChain(s1.getInstrument()) == null)
                        {
                            // compute the real underlying using the already instantiated chain
                            BookedContract cc = new BookedContract(s1.getInstrument(), s1.getPricing(), s1.getSettings());
                            XmlNode tmpNode = requestOptions(cc);

                            String _s = null;
                            if (tmpNode != null && (_s = tmpNode.getAttribute("u")) != null) {
                                m = fc.findContract(_s);
                            }

                            // Any failed lookup of the "u" underlying falls back to c.
                            if (m == null) {
                                m = c;
                            } else {
                                // load the chain types of the underlying
                                getChainTypesFor(m);
                            }
                        }
                    }
                }

                try {
                    ContractDetails contract = (ContractDetails)cs.findByCode(s);
                    if (contract != null) {
                        strikes.add(contract);
                    }
                }
                catch (ClassCastException e) {
                    ErrorReporter.report(e, getClass(), "Cast exceptions on contract " + s);
                }
           }
          
           // An underlying without a settlement is reduced to its contract2 before strikes are
           // mapped to it.
           if (m instanceof ContractDetails && ((ContractDetails)m).getSettlement() == null) {
                m = ((ContractDetails)m).getContract2();
           }

           // populate cache quickly
           for (int i=0; i<strikes.size(); i++) {
               ContractDetails qs = (ContractDetails)strikes.get(i);
               underlyingIndex.putUnderlying(qs, m);
           }
	    }
        catch (Throwable t) {
		   ErrorReporter.report(t, getClass(), "Options API - fetch options for " + c);
        }

	    return strikes;
    }

	/**
	 * @purpose Obtain the set of strikes for this contract, cached per contract.
	 */
	public ObjectListView getStrikeOptions(Contract c)
	{
        // in case of an exception the default view is an empty list
        ObjectListView strikesView = null;
        
        try
        {
            ContractFactory factory = ContractFactory.getInstance();

            // excluded security spec check - no options available
            if (c == null || factory.isExcluded(c)) {
                strikesView = (new ObjectList(0)).getView();
            }

            // equity option set obtain for the equities section
            else if (factory.isEquity(c))
            {
                ObjectListView os = ServiceLocator.getInstance().getQuoteHandler().getFutures().getBidAsks(factory.asEquity(c));
                // A null here is replaced by an empty view below, so callers never get null.
                strikesView = os; // can be null if the load exception is triggered
            }
            else
            {
                // case: option contract spec
                if (factory.isOption(c))
                {
                    ContractDetails optInst = factory.asOption(c);
                    // A plain option with neither type nor settlement is looked up under its
                    // underlying contract, which also becomes the cache key.
                    if (optInst.getOptionType() == null && optInst.getSettlement() == null)
			        {
                        // plain option without type and settlement - use its underlying contract
                        c = optInst.getContract2();
                    }
                }

                // cached strikes for this contract
			    SortedList strikes = (SortedList)strikesCache.get(c);
			    if (strikes == null)
			    {
                    // Contracts whose instrument has a detail are rebuilt on every call, without
                    // the lock and without being cached.
                    if (c.getInstrument().getDetail() != null)
                    {
                        // build the strikes without locking and caching
                        strikes = buildStrikes(c);
                    }
                    else
                    {
                        // Per-contract lock with a second cache read inside it, so concurrent
                        // callers for the same contract build the strikes once. Callers for other
                        // contracts are not blocked.
                        strikeLock.acquire(c);

                        try {
				            strikes = (SortedList)strikesCache.get(c);
            			    if (strikes == null)
            			    {
                                // obtain the set of options for this security id
                                strikes = buildStrikes(c);

                                // buildStrikes never returns null, so empty lists from failed
                                // requests are cached too. They stay until clearCaches runs.
                                strikesCache.put(c, strikes);
            			    }
                        } catch (Throwable ee) {
                            // Throwable is caught here so that releaseKey below is always reached.
                            // Otherwise a failed build would leave the key locked.
                            ErrorReporter.report(ee, getClass(), "Options API - fetch options for: " + c);
                        }

                        strikeLock.releaseKey(c);
                    }
			    }

                if (strikes != null) {
                    strikesView = strikes.getView();
                }
            }
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Options API - get options for: " + c);
		}

        // attempt on returning an empty list
        if (strikesView == null) {
            strikesView = (new ObjectList(0)).getView();
        }

		return strikesView;
	}

    /**
     * @purpose Obtain the underlying contract of this option.
     */
	public Contract getUnderlying(ContractDetails c)
	{
		if (c == null) 
			return null;

        Contract c2 = (Contract)c;

        ContractFactory fc = ContractFactory.getInstance();
        // Rolling contracts take the underlying of their nearest expiry, converted back with
        // toStandard. Settlement-bound options are first resolved to their chain option so the
        // index lookup uses the same key as when strikes were stored.
        if (fc.isRolling(c2)) {
            c2 = fc.toNearestExpiry(c2);
            if (c2 == null || fc.isRolling(c2)) {
                return null;
            }
            return fc.toStandard(getUnderlying((ContractDetails)c2));
        }
        else if (c.getSettlement() != null) {
            c = (ContractDetails)resolveChainOption(c2);
        }

        return (c == null) ? null : underlyingIndex.getUnderlying(c);
    }

     /**
     * @purpose Put the underlying of this option into the cache.
     */
	void recordUnderlying(ContractDetails spc, Contract underlying)
	{
        // Null options or underlyings are ignored, so the index never gets null keys or values
        // from here.
        if (spc == null || underlying == null)
            return;

        underlyingIndex.putUnderlying(spc, underlying);
	}

     /**
     * @purpose Handle option updates of type new
     * @return  true if this was a new option update
     **/
    boolean handleNewUpdate(XmlNode nt)
    {
		try {
            // catch only new quote messages
			if (!nt.getCode().equalsIgnoreCase("new")) {
                return false;
            }

            ContractFactory fc = ContractFactory.getInstance();

			// contract attribute as local code representing a contract
			String id = nt.getAttribute("contract");
            if (id == null) {
                return false;
            } 

            Contract c = fc.findContractByName(id);
            if (c == null || !fc.isOption(c)) {
                return false;
            }

            // retrieve the cached underlying asset publicly available for an option object
            Contract underlying = null;
			String un = nt.getAttribute("underlying");

            if (un != null) {
                // The "underlying" attribute is preferred. fc.resolve is used only when it is
                // absent or unknown.
                underlying = fc.findContract(un);
            }

            // try resolve it correctly
            if (underlying == null) {
                underlying = fc.resolve(c);
            }

            ContractDetails optionItem = fc.asOption(c);
            if (underlying != null && optionItem != null)
            {
                // find the strikes list for the specified underlying asset
                SortedList strikesList = (SortedList)strikesCache.get(underlying);
                if (strikesList != null)
                {
                    // add to collection only if it is comming from a strike detection request
                    strikesList.add(optionItem);
                    underlyingIndex.putUnderlying(optionItem, underlying);
                    // Only the dispatcher event is fired here; registered listeners are reached
                    // only through notifyStrikeAdded.
                    fireStrikeDefined(underlying, optionItem);
                }
            }

		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "OPT - new update received");
			return false;
		}

		return true;
	}

    /**
     * @purpose Populate the chain types knowing the chain symbol.
     */
    private void populateChainTypes(Security chain)
	{
		try
		{
            ExchangesData db = ExchangesData.getInstance();

             // this is an option chain indeed for the select underlying asset
            if (db.isDerivativeValid(chain))
            {
                Security chainRoot = db.getUnderlyingProduct(chain);
                if (chainRoot == null || chainRoot == chain) {
                    return;
                }

                // attempt to bind the best chain entry to the parent or another site
                populateChainTypes(chainRoot);

                OrderCodeEntry chainEntry = chainStore.getEntryBySecondaryCode(chainRoot);
                if (chainEntry == null) {
                    return;
                }

                // create a similar entry for this site
			    OrderCodeEntry ce = remapChain(chainEntry);
                if (ce == null) {
                    return;
                }

                // The remapped secondary entry is used only for its primary code, which becomes
                // the key for the remapped default entry and chain list.
                Security codePrimary = ce.getPrimaryCode();

                // create similar options for the security primary
                OrderCodeEntry ce2 = chainStore.getEntry(chainRoot);
                if (ce2 != null) {
                    ce2 = remapChain(ce2);
                    chainStore.putEntry(codePrimary, ce2);
                }

                // remap the whole chain list to the new site
                ObjectList cleList = chainStore.getCodeList(chainRoot);
                if (cleList != null)
                {
                    ObjectList newList = new ObjectList(cleList.size());
                    for (int i=0; i<cleList.size(); i++)
                    {
                        OrderCodeEntry _ce = (OrderCodeEntry)cleList.get(i);
                        _ce = remapChain(_ce);
                        newList.add(_ce);
                    }

                    // remap total chain types list to the new site
                    chainStore.putCodeList(codePrimary, newList);
               }

               return; // data remapping from the parent security
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "populate chains type knowing chain symbol " + chain);
			return;
		}

		XmlNode nt = null;

		try
		{
            // synchronous request
			XmlNode req = new XmlNode("optionsymbol");
			req.setAttribute("id", chain.getCode());

            ServiceLocator sl = ServiceLocator.getInstance();
			// A failed or empty response returns before anything is stored. findChain then marks
			// the code as requested.
			nt = sl.sendRequest(sl.buildRequest(req));

			if (!sl.isSuccess(nt)) {
				return;
			}

			// isolate the payload of this transaction
			nt = sl.getPayload(nt);
			if (nt == null) {
				return;
			}

			// search the option type definitions
			String underN = nt.getAttribute("underlying");
			if (underN == null) {
				return;
			}

			// primary underlying security for this new options
            ExchangesData db = ExchangesData.getInstance();
			Security underlying = db.getProductById(underN);
			if (underlying == null) {
				return;
			}

  			Vector children = nt.getChildren();
        	if (children == null || children.size() <= 0) {
				return;
			}

			ObjectList cl = emptyChains;
			OrderCodeEntry ce = emptyChain;

			ObjectList chList = new ObjectList(children.size());
			for (int i=0; i<children.size(); i++)
			{
				XmlNode n = (XmlNode)children.elementAt(i);
				if (!n.getCode().equals("optiontype")) { // look only for 'optiontype'
					continue;
				}

				// retrieve the contract root id
				String id = n.getAttribute("id");
				if (id == null) continue;

				// Option roots are found or registered globally by id, so the same id always maps
				// to one root.
				OptionRoot root = OptionRoot.find(id);
				if (root == null)
				{
					// register a new option root
					String desc = n.getAttribute("description");
					root = OptionRoot.getOrCreate(id, desc);
				}

				String c = n.getAttribute("symbol");
				Security a = (c == null) ? null : db.getProductById(c);

				if (a == null) continue;

				OrderCodeEntry entry = new OrderCodeEntry(this, underlying, a, root);
				// The default entry is chosen before the duplicate check below. It can therefore
				// be an entry that the list does not keep, when an earlier entry had the same
				// secondary code.
				if (a == underlying) {
					ce = entry;
				}

				// setup a new entry for this set
				boolean insert = true;
				// Duplicates are matched by secondary code identity, and the first entry wins.
				for (int j=0; j<chList.size(); j++) {
					if (((OrderCodeEntry)chList.get(j)).secondaryCode == entry.secondaryCode) {
						insert = false;
						break;
					}
				}

				// insert if possible (not redundant)
				if (insert) {
                    chList.add(entry);
				}
			}

			// the generic option list
            if (chList.size() > 0) {
                cl = chList;
            }

            ce = validateDefaultChain(underlying, ce, cl.getView());

			// save the option types chain using previously constructed objects
			chainStore.putEntry(underlying, ce);
			chainStore.putCodeList(underlying, cl);
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "populate chains type knowing chain symbol: " + chain);
			return;
		}
	}

    private OrderCodeEntry remapChain(OrderCodeEntry ce)
    {
        // remap the entries to this site
        ExchangesData db = ExchangesData.getInstance();

        // secondary security matching
        ce = new OrderCodeEntry(this, 
            baseOf(db, ce.getPrimaryCode()), 
            baseOf(db, ce.getSecondaryCode()), 
            ce.getDetails());

		return ce;
	}

    /**
     * The product that the exchange data registers under the security's id, or the security
     * itself when none is registered.
     */
    private static Security baseOf(ExchangesData db, Security code)
    {
        Security base = code == null ? null : db.getProductById(code.getId());
        return base != null ? base : code;
    }

    /**
     * @purpose Define the regular standard for the multi-asset chain.
     */
    private void populateChainTypesOf(Security underlying)
	{
		try
		{
            ExchangesData db = ExchangesData.getInstance();

            // this is an option chain indeed for the select underlying asset
            if (db.isDerivativeValid(underlying))
            {
                Security chainRoot = db.getUnderlyingProduct(underlying);
                if (chainRoot == null || chainRoot == underlying) return;

                // attempt to bind the best chain entry to the parent or another site
                populateChainTypesOf(chainRoot);

                // create a similar entry for this site
                OrderCodeEntry chainEntry = chainStore.getEntry(chainRoot);
                // If the root has no entry, nothing is stored for this underlying. A later
                // getDefaultChain call will then run the population again.
                if (chainEntry != null)
                {
                    OrderCodeEntry ce = remapChain(chainEntry);
                    chainStore.putEntry(underlying, ce);
                }

                // remap the whole chain using the new site adapter 
                ObjectList cleList = chainStore.getCodeList(chainRoot);
                if (cleList != null)
                {
                    ObjectList newList = new ObjectList(cleList.size());
                    for (int i=0; i<cleList.size(); i++)
                    {
                        OrderCodeEntry _ce = (OrderCodeEntry)cleList.get(i);
                        newList.add(remapChain(_ce)); // remapped entry
                    }

                    // remap total chain types list to the new site
                    chainStore.putCodeList(underlying, newList);
                }

                return; // data remapping from the parent security
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "populate chains type for " + underlying);
            // Nothing is stored when the derivative branch fails, so the next getDefaultChain or
            // getChainTypes call tries again.
            return;
        }

        // populate the default chain type for the security id
        OrderCodeEntry cte = emptyChain;
        ObjectList cle = emptyChains;

        try
		{
			XmlNode req = new XmlNode("optiontypes");
			req.setAttribute("id", underlying.getCode());

            ExchangesData db = ExchangesData.getInstance();

            ServiceLocator sl = ServiceLocator.getInstance();
			XmlNode nt = sl.sendRequest(sl.buildRequest(req));

            // populate chain types entries only in case of success
			if (sl.isSuccess(nt))
			{
				Vector children = nt.getChildren();
				if (children != null && children.size() > 0)
				{
					ObjectList chList = new ObjectList(children.size());
					for (int i=0; i<children.size(); i++)
					{
						XmlNode n = (XmlNode)children.elementAt(i);

						if (!n.getCode().equals("optiontype")) {
							continue;
						}

						String id = n.getAttribute("id");
						if (id == null) { 
                            continue;
						} else {
							OrderCodeEntry ce = null;

							OptionRoot root = OptionRoot.find(id);
							if (root == null)
							{
								String desc = n.getAttribute("description");
								root = OptionRoot.getOrCreate(id, desc);
							}

							String c = n.getAttribute("symbol");
							Security a = (c == null) ? null : db.getProductById(c);

							if (a == null) {
								continue;
							} else {
								ce = new OrderCodeEntry(this, underlying, a, root);
							}

							// setup a new entry for this set
							boolean insert = true;
							for (int j=0; j<chList.size(); j++) {
								if (((OrderCodeEntry)chList.get(j)).secondaryCode == ce.secondaryCode) {
									insert = false;
									break;
								}
							}

							// insert if possible (not redundant)
							if (insert) {
                                chList.add(ce);
							}	

							// this is a temporary chain type for this underlying security
							if (a == underlying) {
								cte = ce;
							}
						}
					}

					// the generic option list
                    if (chList.size() > 0) {
                        cle = chList;
                    }
				}
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "fetch chains type for " + underlying.getCode());
		}

		// assume a reasonable default primary chain maturity
		if (cte == emptyChain && cle != emptyChains && cle.size() > 0) {
            cte = (OrderCodeEntry)cle.getView().first();
		}

        // ensure chain consistency
        cte = validateDefaultChain(underlying, cte, cle.getView());

		// save the option types chain using previously constructed objects
		chainStore.putEntry(underlying, cte);
		chainStore.putCodeList(underlying, cle);
    }

    private boolean isCurrencyRoot(Security underlying)
    {
        String e = (underlying == null) ? null : (underlying.getExchangeCode());
        if (e != null && e.equals("Currencies")) return true;

        return false;
    }

    private OrderCodeEntry validateDefaultChain(Security underlying, OrderCodeEntry cte, ObjectListView opList)
    {
        try {
            // find an optimal chain option - currency case
            if (cte == null) cte = emptyChain;
            // For currency roots, the chain type named "European 2 pm Fix" replaces any default
            // passed in. The first match in the list is used.
            if (isCurrencyRoot(underlying))
            {
                // choose the default chain 2pm fix for this currency root
                for (int i=0; i<opList.size(); i++)
                {
                    OrderCodeEntry _cte = (OrderCodeEntry)opList.get(i);
                 
                    OptionRoot dtl = _cte.getDetails();
                    if (dtl.getName().equals("European 2 pm Fix")) {
                        cte = _cte;
                        break;
                    }
                }
            }

            // main chain details
            if (cte == emptyChain && opList.size() > 0) {
                cte = (OrderCodeEntry)opList.first();
            }

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Options API - validate the default chain type for " + underlying);
        }

        // On an exception the default is returned as it was at that point, possibly still the
        // sentinel.
        return cte;
    }


    /**
     * @purpose Determine the default chain of this security.
     */
	public OrderCodeEntry getDefaultChain(Security p)
	{
        // Any miss triggers a population attempt. The sentinel is turned into null for callers.
        OrderCodeEntry ce = chainStore.getEntry(p);
        if (ce == null)
        {
            populateChainTypesOf(p);
            ce = chainStore.getEntry(p);
        }

        if (ce == emptyChain) {
            ce = null;
        }

		return ce;
	}

    /**
     * @purpose Determine the standard options values for all the period components
     */
	public ObjectListView getChainTypes(Security p)
	{
        ObjectList cl = chainStore.getCodeList(p);
        if (cl == null)
        {
            // try to fetch it from the server
            populateChainTypesOf(p);
            cl = chainStore.getCodeList(p);
        }

        // check if this is available and return a view to it
		return (cl != null && cl != emptyChains) ? cl.getView() : null;
	}

     /**
     * @purpose Determine the default chain using a generic one
     **/
    public OrderCodeEntry getChainOf(Contract c)
    {
        // only simple underlying instruments
        ContractFactory fc = ContractFactory.getInstance();
        // Only simple contracts have a default chain here; others get null.
        if (c == null || !fc.isSimpleContract(c)) return null;

        return getDefaultChain(c.getInstrument());
    }

     /**
     * @purpose Determine the chain types using a generic referenced contract
     **/
    public ObjectListView getChainTypesFor(Contract c)
    {
        // only simple underlying instruments
        ContractFactory fc = ContractFactory.getInstance();
        if (!fc.isSimpleContract(c)) return null;

        return getChainTypes(c.getInstrument());
    }

    public OrderCodeEntry findChain(Security codeSecondary)
    {
        OrderCodeEntry chain = chainStore.getEntryBySecondaryCode(codeSecondary);
        // markRequested records codes that produced no chain, so each such code causes at most one
        // server request until the store is cleared.
        if (chain == null && !chainStore.isRequested(codeSecondary))
        {
            // try to populate it from the server
            populateChainTypes(codeSecondary);

            if ((chain = chainStore.getEntryBySecondaryCode(codeSecondary)) == null) {
                chainStore.markRequested(codeSecondary);
            }
        }

        return chain;
    }

   /**
	 * @purpose Obtain the right public-visible secondary entry symbol
	 *          for a batch-type root used for trading options
	 */
	public Security resolveRootSymbol(Security codePrimary, OptionRoot root)
	{
		ObjectListView opList = getChainTypes(codePrimary);

		// find the default root chain type
		if (opList != null)
		{
			for (int i=0; i<opList.size(); i++)
			{
				OrderCodeEntry ce = (OrderCodeEntry)opList.get(i);
				// Roots are matched by identity. Without a match, the primary code is returned
				// unchanged.
				if (ce.getDetails() == root) {
                    return ce.getSecondaryCode();
				}
			}
		}

		return codePrimary; // assume a standard default(first chain) security option root
	}

    /**
     * @purpose Get the Greeks formula specific parameters for this underlying id.
     */
	public PricingModelSource getParams(Security id, OptionRoot root)
	{
		// With no root given, the default chain's root is used. If there is no default chain, the
		// root stays null.
		if (root == null)
		{
            try
            {
                OrderCodeEntry ce = getDefaultChain(id);
                if (ce != null)
                {
                    root = ce.getDetails();
                }
            }
            catch (Throwable t)
            {
                ErrorReporter.report(t, getClass(), "get default params for " + id + "{" + root + "}");
            }
		}

		return defaultParams.findParameters(id, root);
	}
	
	/**
     * @purpose Obtain the Greeks specific parameters for this underlying id.
     */
	public PricingModelSource getParamsFor(Contract position, OptionRoot root)
	{
		if (root == null)
		{
            try
            {
                OrderCodeEntry ce = getChainOf(position);
                if (ce != null)
                {
                    root = ce.getDetails();
                }
            }
            catch (Throwable t)
            {
                ErrorReporter.report(t, getClass(), "get default params for " + position + "{" + root + "}");
            }
		}

		return defaultParams.getParameters(position, root);
	}

    /**
     * @purpose Obtain the Greeks specific parameters for this underlying instrument.
     */
	public PricingModelSource getParamsOf(ContractDetails position)
	{
        // attempt to create a default deterministic option at this point
		if (position.getSettlement() == null)
		{
            try
            {
                ContractFactory fc1 = ContractFactory.getInstance();
                OrderCodeEntry ce = getChainOf((Contract)position);
                if (ce != null)
                {
                    position = (ContractDetails)(Contract)CVS.contract.UnderlyingResolver.createPosition((Contract)position, ce.getDetails(),
                        null, position.getOptionType(), position.getTimestamp());
                }
            }
            catch (Throwable t)
            {
                ErrorReporter.report(t, getClass(), "get default params for " + position);
            }
		}

		return defaultParams.getParameters(position);
	}

    /**
     * @purpose Obtain an instance of the helper class (singular)
     */
    public RoiCalculator getHelper()
    {
        // Created lazily under a lock on the RoiCalculator class, which all instances share.
        // clearCaches and release dispose it and reset the field, so the next call creates a new
        // one.
        RoiCalculator h = helper;
        if (h == null)
		{
			synchronized (RoiCalculator.class) {
				h = helper;
				if (h == null) {
					h = new RoiCalculator();
					helper = h;
				}
			}
		}

        return h;
    }

    void notifyStrikeAdded(Contract underlying, ContractDetails strike)
    {
        try
        {
            // Null listeners are skipped. An exception from one listener ends the loop, so later
            // listeners are not called for that strike.
            for (int i=0; i<listeners.size(); i++)
            {
                ContractUpdateListener listener = (ContractUpdateListener)listeners.get(i);
                if (listener != null) {
                    listener.onUpdate(underlying, strike);
                }
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "OPT - notify new strike defined: " + strike);
        }
    }

    private void fireStrikeDefined(Contract underlying, ContractDetails strike)
    {
        try
        {
            // The strike event goes through the context dispatcher. Failures are reported, never
            // passed to the caller.
            StrikeDefinedEvent eventScope = new StrikeDefinedEvent(this, underlying, strike);
            ContextRegistry.getOrCreateInstance().getDefaultContext().enqueue(eventScope);
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "OPT - fire new strike defined: " + strike);
        }
    }
    
    /**
     * Resolves an option without a settlement to the option of its chain (see
     * resolveToChainOption).
     */
    public Contract resolve(Contract c)
    {
        return resolveToChainOption(c);
    }

    /**
     * The settlement-bound form of an option, as resolve.
     */
    public Contract resolveDetails(Contract c)
    {
        return resolveToChainOption(c);
    }

    /**
     * The plain chain option of a settlement-bound option (see resolveChainOption).
     */
    public Contract getDetails(Contract c)
    {
        return resolveChainOption(c);
    }

    /**
     * The settlement-bound option of a booked contract's chain (see resolveToContract).
     */
    public ContractDetails resolveDetails(BookedContract c)
    {
        return resolveToContract(c);
    }

    public ObjectListView getOptionsFor(Contract c)
    {
        return getOptionSet(c);
    }

    public ObjectListView getOptionList(Contract c)
    {
        return getOptionSet(c);
    }

    /**
     * The interest rates by currency and date, which the chains price with.
     */
    public RoiCalculator getRateSource()
    {
        return getHelper();
    }

    /**
     * The options listed for the contract, as getOptionSet.
     */
    public ObjectListView getOptions(Contract c)
    {
        return getOptionSet(c);
    }

    /**
     * The options of the chain that the contract names, as getOptionSet.
     */
    public ObjectListView getDetailsFor(Contract c)
    {
        return getOptionSet(c);
    }

    /**
     * The default chain entry of the contract's instrument, or null.
     */
    public OrderCodeEntry findCodeFor(Contract c)
    {
        return c == null ? null : getDefaultChain(c.getInstrument());
    }

    public boolean isCommodity(Contract c)
    {
    	// A null contract is not a commodity.
    	AssetClass asset = c == null ? null : c.getExchange();
		if (asset == AssetClass.COM) {
			return true;
		}
		
		return false;
    }

    /**
     * The contracts related to the given one (the synthetics of its underlying). No code in this
     * build fills such a relation: nothing in this build sets it, so the list is empty.
     */
    public ObjectListView getRelatedContracts(Contract c)
    {
        return (new ObjectList(0)).getView();
    }
}
