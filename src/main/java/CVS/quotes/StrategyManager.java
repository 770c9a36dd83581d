/*
 * Finds, caches and annotates the strategies (leg-based contracts) known for an instrument, for a
 * single contract, or for an untyped leg pattern, asking the server on first use of each key.
 * Instrument and contract lookups feed each other: a contract lookup filters the instrument's
 * cached list when one exists, otherwise asks the server per contract and falls back to filtering
 * the instrument list. Server entries must pass a tradability check and may carry pricing
 * formulas, stored in two maps whose keys come from resolveKey and which the formula getters read.
 * Strategy and RFQ updates append only to lists already cached, a strategy update also posts a
 * task that later notifies listeners, and clearCaches and release drop all cached state.
 */
package CVS.quotes;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Cadence;
import CVS.contract.CadencedSeries;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ExchangesData;
import CVS.contract.FutureMonthCode;
import CVS.contract.Period;
import CVS.contract.ResolvedContract;
import CVS.contract.Security;
import CVS.contract.Strategies;
import CVS.contract.Strategy;
import CVS.contract.StrategyType;
import CVS.contract.YearCode;
import CVS.util.CalendarClock;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.ConsoleLogger;
import CVS.G.expression.Expression2;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 *  Strategy search
 */
public class StrategyManager extends LifecycleObject  {
	
	/**
	 * Maps strategies to canonical instances; resolveKey and normalize use it to build stable map
	 * keys.
	 */
	private StrategyMapper contractIndex;
	/**
	 * Keyed by a strategy with its type removed, so every typed variant of one leg pattern shares
	 * an entry; values are lists that may be empty.
	 */
	private Hashtable typedStrategyCache;
	/**
	 * Per-instrument strategy lists; only successful server fetches are stored, so a failed fetch
	 * is retried on the next call.
	 */
	private Hashtable symbolStrategies;
	/**
	 * Per-contract strategy lists, stored even when empty so the lookup is not repeated.
	 */
	private Hashtable contractStrategies;
	/**
	 * Shared zero-length list whose view is returned whenever no strategies are available.
	 */
	private ObjectList emptyStrategies;
	private DataSourceRouter context;
	private FormulaResolver formulaRegistry;
	/**
	 * maxTerm and minRank are the tradability thresholds, computed lazily on the first
	 * legsAreTradable call and then reused for the manager's lifetime.
	 */
	private FutureMonthCode maxTerm;
	private YearCode minRank;
	private ObjectList listeners;
	/**
	 * primaryFormulas and exerciseFormulas hold per-strategy expressions keyed by the resolveKey
	 * result; strategies without an entry fall back to the default formula for their type.
	 */
	private Hashtable primaryFormulas;
	private Hashtable exerciseFormulas;

	protected StrategyManager(DataSourceRouter context) {
		this.context = context;
		this.contractIndex = new StrategyMapper(context);
		this.typedStrategyCache = new Hashtable();
		this.symbolStrategies = new Hashtable();
		this.contractStrategies = new Hashtable();
		this.emptyStrategies = new ObjectList(0);
		this.primaryFormulas = new Hashtable();
		this.exerciseFormulas = new Hashtable();
		this.formulaRegistry = new FormulaResolver();
		this.listeners = new ObjectList(1);
	}

	@Override
	protected void release() {
		// Makes release idempotent: a second call returns before touching maps that were already
		// cleared or fields already nulled.
		if(isReleased2())
			return;
		// Caches are cleared first because clearCaches still reads contractIndex, which is
		// released a few lines later.
		clearCaches();
		listeners.release();
		formulaRegistry.release();
		contractIndex.release();
		context = null;
		symbolStrategies.clear();
		contractStrategies.clear();
		super.release();
	}

	/**
	 * Fetches the reduced-ticks configuration from the service and writes it under the working
	 * folder's settings directory, the same path loadWorkingConfig reads; when no configuration is
	 * returned nothing is written, and any write failure is reported and swallowed.
	 */
	protected void copyConfigToWorkspace() {
		final String configName = "config_reduced_ticks.xml";
		XmlNode config = ServiceLocator.getInstance().fetchConfig(configName, true);
		if(config != null) {
			try {
				XmlFile configFile = new XmlFile(CVSApplication.getWorkingFolder() + "settings" + XmlFile.SEPARATOR + configName);
				configFile.saveWithRetry(config, true);
			} catch(Throwable e) {
				ErrorReporter.report(e, this.getClass(), "transfer " + configName + " to working folder");
			}			
		}
	}
	
	/**
	 * Reads the file copyConfigToWorkspace writes; returns null, after reporting, when the file is
	 * missing or cannot be parsed.
	 */
	public XmlNode loadWorkingConfig() {
		final String configName = "config_reduced_ticks.xml";
		try {
			XmlFile configFile = new XmlFile(CVSApplication.getWorkingFolder() + "settings" + XmlFile.SEPARATOR + configName);
			return configFile.load();
		} catch(Throwable e) {
			ErrorReporter.report(e, this.getClass(), "load " + configName + " from working folder");
			return null;
		}
	}
	
	/**
	 * Each cached expression and list is released before its map is cleared, so the caller must
	 * not keep references obtained from getters across this call.
	 */
	protected void clearCaches() {
		Iterator primary = primaryFormulas.values().iterator();
		while(primary.hasNext())
			((ResolvedExpression)primary.next()).releaseExpression();
		primaryFormulas.clear();
		Iterator exercise = exerciseFormulas.values().iterator();
		while(exercise.hasNext())
			((ResolvedExpression)exercise.next()).releaseExpression();
		exerciseFormulas.clear();
		Iterator items = symbolStrategies.values().iterator();
		while(items.hasNext())
			((ObjectList)items.next()).release();
		symbolStrategies.clear();
		items = contractStrategies.values().iterator();
		while(items.hasNext())
			((ObjectList)items.next()).release();
		contractStrategies.clear();
		items = typedStrategyCache.values().iterator();
		while(items.hasNext())
			((ObjectList)items.next()).release();
		typedStrategyCache.clear();
		contractIndex.clear();
	}
	
	public Strategy normalize(Strategy session) {
		return contractIndex.mapStrategy(session);
	}

	public Hashtable indexStrategies(ObjectListView strategyList) {
		return contractIndex.mapStrategies(strategyList);
	}
	
	/**
	 * Lookup order is cache, then server, then local matching on the legs; an empty list is cached
	 * when both fail, so failures are not retried until clearCaches.
	 */
	public ObjectList getTypedStrategies(Strategy session) {
		try {
			// The cache key is the untyped strategy, so a typed and an untyped request for the
			// same legs hit one entry.
			if(session.getCategory() != null)
				session = Strategies.withType(session, null);
			ObjectList list = (ObjectList)typedStrategyCache.get(session);
			if(list == null) {
				list = fetchTypedStrategiesFromServer(session);
				if(list == null) {
					list = findTypedStrategies(session);
				}
				if(list == null)
					list = new ObjectList(0);
				typedStrategyCache.put(session, list);
			}
			if(list == null)
				return null;
			// Returns a fresh copy taken under the list's monitor, so callers may modify or
			// release the result without affecting the cached list that updates append to.
			synchronized(list) {
			   ObjectList copy = new ObjectList(list.size());
			   copy.addAll(list.getView());
			   return copy;
			}
		} catch(Throwable e) {
			ErrorReporter.report(e, getClass(), "Strategies - get typed strategies for: " + session);
		}
		return null;
	}
	
	/**
	 * Local fallback: returns the strategies whose legs equal the given legs position by position,
	 * or null when none match or matching fails.
	 */
	private ObjectList findTypedStrategies(Strategy session) {
		try {
			ObjectList list = findStrategiesWithLegs(session.getLegs());
			if(list != null)
				return list;
		} catch(Throwable e) {
			ErrorReporter.report(e, getClass(), "Strategies - fetch typed strategies for: " + session);
		}
		return null;
	}
	
	/**
	 * Sends a "strategy_types" request identified by the display name and parses each returned
	 * child's id; children without an id or with an id that fails to parse are skipped, while an
	 * unsuccessful reply or a missing payload yields null.
	 */
	private ObjectList fetchTypedStrategiesFromServer(Strategy session) {
		try {
			ServiceLocator service = ServiceLocator.getInstance();
			XmlNode request = new XmlNode("strategy_types");
			request.setAttribute("id", session.getDisplayName());
			XmlNode reply = service.sendMessage(service.wrapRequest(request));
			if(!service.isSuccess(reply))
				return null;
			XmlNode child = reply.getChild("strategy_types");
			if(child == null)
				return null;
			ObjectList list = new ObjectList(child.getChildCount());
			Vector children = child.getChildren();
			Iterator steps = children.iterator();
			while(steps.hasNext()) {
				XmlNode node = (XmlNode)steps.next();
				String code = node.getAttribute("id");
				if(code == null)
					continue;
				Strategy strategy = Strategies.parseServer(code);
				if(strategy == null)
					continue;
				list.add(strategy);
			}
			return list;
		} catch(Throwable e) {
			ErrorReporter.report(e, getClass(), "Strategies - fetch typed strategies for: " + session);
		}
		return null;
	}
	
	/**
	 * Returns a read-only view; a null instrument or a failed fetch gives the shared empty view,
	 * which is not cached.
	 */
	public ObjectListView getStrategiesForSymbol(Security instrument) {
		if(instrument == null)
			return emptyStrategies.getView();
		// a dirty instrument reuses the strategies of its product, converted to its explicit exchange
		if(instrument.isDirty()) {
			// The product is looked up by symbol; only when its name matches is the product's list
			// reused, otherwise the dirty instrument falls through to the normal cache path under
			// its own key.
			Security instance = ExchangesData.getInstance().getProductById(instrument.getSymbol());
			if(instance.getName().equals(instrument.getName())) {
				ObjectListView strategies = getStrategiesForSymbol(instance);
				if(strategies.size() == 0)
					return strategies;
				// The converted list is built on every call and never cached, since each strategy
				// must be rewritten with the explicit exchange.
				ObjectList list = new ObjectList(strategies.size());
				for(int i = 0; i < strategies.size(); ++i) {
					list.add(Strategies.toExplicitExchange((Strategy)strategies.get(i)));
				}
				return list.getView();
			}
		}
		// Double-checked lookup: the unsynchronized read serves the common hit, and the second
		// read inside the lock stops two threads from both fetching and storing a list for the
		// same instrument.
		ObjectList list = (ObjectList)symbolStrategies.get(instrument);
		if(list != null)
			return list.getView();
		synchronized(this) {
			list = (ObjectList)symbolStrategies.get(instrument);
			if(list != null)
				return list.getView();
			list = fetchSpreadsForSymbol(instrument);
			if(list == null) {
				return emptyStrategies.getView();
			}
			symbolStrategies.put(instrument, list);
		}
		return list.getView();
	}

	/**
	 * A strategy is kept only when all its legs, including legs of nested strategies, pass
	 * legsAreTradable and it has a category.
	 */
	private boolean isValidStrategy(Strategy strategy) {
		if(!legsAreTradable(strategy))
			return false;
		if(strategy.getCategory() == null)
			return false;
		return true;
	}
	
	private boolean legsAreTradable(Strategy strategy) {
		// Thresholds come from the server calendar after subtracting one from field 2; maxTerm is
		// that field plus one and minRank is field 1, and both are kept for later calls.
		if(maxTerm == null || minRank == null) {
			CalendarClock clock = CalendarClock.getServerCalendar();
			clock.addToField(2, -1);
			maxTerm = new FutureMonthCode(clock.getField(2) + 1);
			minRank = new YearCode(clock.getField(1));
			CalendarClock.setServerCalendar(clock);
		}
		ContractFactory arbiter = ContractFactory.getInstance();
		ObjectListView legs = strategy.getLegs();
		// Nested strategy legs are checked recursively; a plain leg fails when its year is
		// missing, earlier than minRank, or equal to minRank with a missing month or a month
		// number below maxTerm.
		for(int i = 0; i < legs.size(); ++i) {
			Contract contract = (Contract)legs.get(i);
			if(arbiter.isStrategy(contract)) {
				if(!legsAreTradable(arbiter.asStrategy(contract)))
					return false;
			} else {
				YearCode year = contract.getSettings();
				if(year == null)
					return false;
				if(year.getYear() < minRank.getYear())
					return false;
				FutureMonthCode month = contract.getPricing();
				if(year.getYear() == minRank.getYear() && (month == null || month.getMonthNumber() < maxTerm.getMonthNumber())) {
					return false;
				}
			}
		}
		StrategyType type = strategy.getCategory();
		// For calendar spreads every leg must refer to the identical instrument object as the
		// first leg; the check uses reference comparison, not equals.
		if(type != null && type == StrategyType.SPREAD_CALENDAR) {
			Security instrument = ((Contract)legs.first()).getInstrument();
			for(int i = 1; i < legs.size(); ++i) {
				if(instrument != ((Contract)legs.get(i)).getInstrument())
					return false;
			}
		}
		return true;
	}
		
	/**
	 * Returns a cached view when present; errors are reported and produce null rather than an
	 * empty view.
	 */
	public ObjectListView getStrategiesForContract(Contract contract) {
		try {
			ObjectList list = (ObjectList)contractStrategies.get(contract);
			if(list == null) {
				// When the instrument's list is already cached, filtering it is cheaper than a
				// server request for this contract.
				ObjectList symbol = (ObjectList)symbolStrategies.get(contract.getInstrument());
				if(symbol == null) {
					synchronized(this) {
						list = (ObjectList)contractStrategies.get(contract);
						if(list != null)
							return list.getView();
						// The server call is made inside the lock so only one thread fetches a
						// given contract; the fallback below runs outside it because
						// getStrategiesForSymbol takes the same lock itself.
						list = fetchSpreadsForContract(contract);
					}
					if(list == null) {
						// Fallback: the instrument's list (possibly fetched now) is filtered to
						// the strategies that contain the contract directly or through nested
						// strategies.
						ObjectListView strategies = getStrategiesForSymbol(contract.getInstrument());
						if(strategies == null)
							strategies = emptyStrategies.getView();
						list = new ObjectList(4);
						for(int i = 0; i < strategies.size(); ++i) {
							Strategy strategy = (Strategy)strategies.get(i);
							if(containsContract(strategy, contract))
								list.add(strategy);
						}
					}
				} else {
					list = new ObjectList(4);
					for(int i = 0; i < symbol.size(); ++i) {
						Strategy session = (Strategy)symbol.get(i);
						if(containsContract(session, contract))
							list.add(session);
					}
				}
				// The result is cached even when empty, so a contract with no strategies is not
				// requested again until clearCaches.
				contractStrategies.put(contract, list);
			}
			return list.getView();
		} catch(Throwable e) {
			ErrorReporter.report(e, getClass(), "get strategies for contract: " + contract);
		}
		return null;
	}
	
	/**
	 * Matches the contract against a series value, a resolved contract's first contract, or each
	 * leg, recursing into any of these that is itself a strategy; equality uses equals.
	 */
	private boolean containsContract(Strategy session, Contract contract) {
		ContractFactory arbiter = ContractFactory.getInstance();
		if(session instanceof CadencedSeries) {
			CadencedSeries std = (CadencedSeries) session;
			Contract contract2 = std.getSeriesValue();
			if(contract2.equals(contract))
				return true;
			if(arbiter.isStrategy(contract2)) {
				if(containsContract(arbiter.asStrategy(contract2), contract))
					return true;
			}
			return false;
		}
		if(session instanceof ResolvedContract) {
			ResolvedContract ic = (ResolvedContract) session;
			Contract contract2 = ic.getFirst();
			if(contract2.equals(contract))
				return true;
			if(arbiter.isStrategy(contract2)) {
				if(containsContract(arbiter.asStrategy(contract2), contract))
					return true;
			}
			return false;
		}
		ObjectListView legs = session.getLegs();
		for(int i = 0; i < legs.size(); ++i)
		{
			Contract contract2 = (Contract)legs.get(i);
			if(contract2.equals(contract))
				return true;
			if(arbiter.isStrategy(contract2)) {
				if(containsContract(arbiter.asStrategy(contract2), contract))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Flattens nested strategies into their plain contracts in leg order, for example legs [A, S]
	 * with S = [B, C] give [A, B, C]; intermediate lists are released and the caller owns and must
	 * release the result.
	 */
	private ObjectList expandToContracts(Strategy session) {
		ContractFactory arbiter = ContractFactory.getInstance();
		if(session instanceof CadencedSeries) {
			CadencedSeries std = (CadencedSeries) session;
			Contract contract = std.getSeriesValue();
			if(arbiter.isStrategy(contract))
				return expandToContracts(arbiter.asStrategy(contract));
			ObjectList list = new ObjectList(1);
			list.add(contract);
			return list;
		}
		if(session instanceof ResolvedContract) {
			ResolvedContract ic = (ResolvedContract) session;
			Contract contract = ic.getFirst();
			if(arbiter.isStrategy(contract))
				return expandToContracts(arbiter.asStrategy(contract));
			ObjectList list = new ObjectList(1);
			list.add(contract);
			return list;
		}
		ObjectListView legs = session.getLegs();
		ObjectList all = new ObjectList(legs.size());
		for(int i = 0; i < legs.size(); ++i) {
			Contract contract = (Contract)legs.get(i);
			if(arbiter.isStrategy(contract)) {
				ObjectList strategies = expandToContracts(arbiter.asStrategy(contract));
				all.addAll(strategies.getView());
				strategies.release();
			} else {
				all.add(contract);
			}
		}
		return all;		
	}

	/**
	 * Same parsing as fetchSpreadsForSymbol except the request names the contract, not the symbol.
	 */
	private ObjectList fetchSpreadsForContract(Contract contract) {
		try {
			XmlNode request = new XmlNode("spreads");
			request.setAttribute("contract", contract.getDisplayName());
			ServiceLocator service = ServiceLocator.getInstance();
			XmlNode reply = service.sendTo(service.getName(), service.wrapRequest(request));
			if(!service.isSuccess(reply))
				return null;
			XmlNode strategies = service.getPayload(reply);
			if(strategies == null)
				return null;			
			Vector children = strategies.getChildren();
			if(children == null)
				return null;			
			ObjectList list = new ObjectList(children.size());
			for(int i = 0; i < children.size(); ++i) {
				XmlNode node = (XmlNode)children.elementAt(i);
				String children2 = node.getAttribute("id");
				if(children2 == null)
					continue;
				Strategy session = Strategies.parseServer(children2);
				if(session == null)
					continue;
				if(!isValidStrategy(session)) {
					ConsoleLogger.println("Invalid strategy: " + session);
					continue;
				}
				// PF is preferred and F is its fallback; EF, if present, overrides the exercise
				// formula, which otherwise equals the primary.
				children2 = node.getAttribute("PF");
				if(children2 == null)
					children2 = node.getAttribute("F");
				ResolvedExpression optPrimary = children2 == null ? null : parseFormula(children2);
				children2 = node.getAttribute("EF");
				ResolvedExpression optExercise = children2 == null ? optPrimary: parseFormula(children2);
				if(optPrimary == null)
					optPrimary = optExercise;
				if(optPrimary != null || optExercise != null)
					setFormulas(session, optPrimary, optExercise);
				list.add(session);
			}
			return list;
		} catch(Throwable e) {
			ErrorReporter.report(e, getClass(), "Strategies - fetch them from server for this contract: " + contract);
		}
		return null;
	}

	/**
	 * Requests the instrument's spreads by symbol; each child whose id parses and passes
	 * isValidStrategy is kept, invalid ones are logged and dropped, and an unsuccessful reply,
	 * missing payload or exception gives null.
	 */
	private ObjectList fetchSpreadsForSymbol(Security instrument) {
		try {
			XmlNode request = new XmlNode("spreads");
			request.setAttribute("symbol", instrument.getSymbol());
			ServiceLocator service = ServiceLocator.getInstance();
			XmlNode reply = service.sendTo(service.getName(), service.wrapRequest(request));
			if(!service.isSuccess(reply))
				return null;
			XmlNode strategies = service.getPayload(reply);
			if(strategies == null)
				return null;			
			Vector children = strategies.getChildren();
			if(children == null)
				return null;			
			ObjectList list = new ObjectList(children.size());
			for(int i = 0; i < children.size(); ++i) {
				XmlNode node = (XmlNode)children.elementAt(i);
				String code = node.getAttribute("id");
				if(code == null)
					continue;
				Strategy session = Strategies.parseServer(code);
				if(session == null)
					continue;
				if(!isValidStrategy(session)) {
					ConsoleLogger.println("Invalid strategy: " + session);
					continue;
				}
				code = node.getAttribute("PF");
				if(code == null)
					code = node.getAttribute("F");
				// Formula rules traced: PF only gives primary = exercise = PF; EF only gives
				// primary = exercise = EF; PF and EF give each its own; neither leaves the maps
				// untouched.
				ResolvedExpression optPrimary = code == null ? null : parseFormula(code);
				code = node.getAttribute("EF");
				ResolvedExpression optExercise = code == null ? optPrimary : parseFormula(code);
				if(optPrimary == null)
					optPrimary = optExercise;
				if(optPrimary != null || optExercise != null)
					setFormulas(session, optPrimary, optExercise);
				list.add(session);
			}
			return list;
		} catch(Throwable e) {
			ErrorReporter.report(e, getClass(), "Strategies - fetch them from server for this symbol: " + instrument.getSymbol());
		}
		return null;
	}
	
	/**
	 * Returns null both for parse errors and for expressions that reference no names, releasing
	 * the parsed expression in the latter case, so a constant-only formula never replaces the type
	 * default.
	 */
	public ResolvedExpression parseFormula(String code) {
		try {
			Expression2 session = new Expression2(code);
			if(session.copyNames().size() > 0) {
				return new ResolvedExpression(this, session);
			}
			session.release();
		} catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "parse formula:" + code);
		}
		return null;
	}
	
	/**
	 * A null argument removes that formula, so passing null for both clears any per-strategy
	 * override; nothing is stored when the key resolves to null.
	 */
	public void setFormulas(Strategy session, ResolvedExpression primary, ResolvedExpression exercise) {
		session = resolveKey(session);
		if(session == null)
			return;
		if(primary == null) {
			primaryFormulas.remove(session);
		} else {
			primaryFormulas.put(session, primary);
		}
		if(exercise == null) {
			exerciseFormulas.remove(session);
		} else {
			exerciseFormulas.put(session, exercise);
		}
	}
	
	/**
	 * Falls back to the registry's formula for the strategy's category when no per-strategy
	 * primary formula exists.
	 */
	public ResolvedExpression getPrimaryFormula(Strategy session) {
		session = resolveKey(session);
		if(session == null)
			return null;
		ResolvedExpression item = (ResolvedExpression)primaryFormulas.get(session);
		if(item == null) {
			item = formulaRegistry.resolveFormula(session.getCategory());
		}
		return item;
	}

	public ResolvedExpression getDefaultFormula(StrategyType type) {
		return formulaRegistry.resolveFormula(type);
	}

	/**
	 * Priority is exercise formula, then primary formula, then the category default; e.g. a
	 * strategy with only PF set returns PF.
	 */
	public ResolvedExpression getEffectiveFormula(Strategy session) {
		session = resolveKey(session);
		if(session == null)
			return null;
		ResolvedExpression item = (ResolvedExpression)exerciseFormulas.get(session);
		if(item == null) {
			item = (ResolvedExpression)primaryFormulas.get(session);
		}
		if(item == null) {
			item = formulaRegistry.resolveFormula(session.getCategory());
		}
		return item;
	}

	/**
	 * Unlike the other getters there is no fallback: returns null unless an exercise formula was
	 * stored.
	 */
	public ResolvedExpression getExerciseFormula(Strategy session) {
		session = resolveKey(session);
		if(session == null)
			return null;
		ResolvedExpression item = (ResolvedExpression)exerciseFormulas.get(session);
		return item;
	}

	/**
	 * Typed strategies without adjustable parts are used as keys after dereferencing; the rest are
	 * mapped through contractIndex so equivalent forms share one formula entry.
	 */
	private Strategy resolveKey(Strategy session) {
		if(session != null)
			session = Strategies.dereference(session);
		if(session == null || (session.getCategory() != null && !Strategies.containsAdjustable(session)))
			return session;
		session = contractIndex.mapStrategy(session);
		return session;
	}
	
	/**
	 * Appends the new strategy only to lists already cached for its contracts, its first
	 * contract's instrument and its untyped form, so nothing new is fetched; it then stores any
	 * formulas and posts a listener notification.
	 */
	void onStrategyUpdate(XmlNode strategyNode) {
		try {
			String id = strategyNode.getAttribute("contract");
			if(id == null)
				return;
			Strategy session = Strategies.parseServer(id);
			if(session == null)
				return;
			ObjectList all = expandToContracts(session);
			for(int i = 0; i < all.size(); ++i) {
				Contract contract = (Contract)all.get(i);
				ObjectList list = (ObjectList)contractStrategies.get(contract);
				if(list != null)
					list.add(session);
			}
			// The instrument comes from the first flattened contract only; strategies whose later
			// legs belong to other instruments are not added to those instruments' lists.
			Security instrument = all.size() > 0 ? ((Contract)all.first()).getInstrument() : null;
			if(instrument != null) {
				ObjectList list = (ObjectList)symbolStrategies.get(instrument);
				if(list != null)
					list.add(session);
			}
			all.release();
			Strategy untyped = Strategies.withType(session, null);
			if(untyped != null) {
				ObjectList list = (ObjectList)typedStrategyCache.get(untyped);
				if(list != null)
					list.add(session);
			}
			id = strategyNode.getAttribute("PF");
			ResolvedExpression optPrimary = id == null ? null : parseFormula(id); 
			id = strategyNode.getAttribute("EF");
			ResolvedExpression optExercise = id == null ? optPrimary : parseFormula(id);
			if(optPrimary == null)
				optPrimary = optExercise;
			if(optPrimary != null || optExercise != null)
				setFormulas(session, optPrimary, optExercise);
			// Listeners are notified from a task posted to the default context rather than on this
			// thread.
			fireStrategyDefined(session);
		} catch(Throwable e) {
			ErrorReporter.report(e, getClass(), "STR - new update received");
		}
	}
	
	/**
	 * Returns at once when nothing is cached, since there is no list to extend.
	 */
	void onRfqUpdate(Rfq rfq) {
		try {
			if(typedStrategyCache.size() == 0 && symbolStrategies.size() == 0 && contractStrategies.size() == 0)
				return;
			Contract contract = rfq.getContract();
			ContractFactory arbiter = ContractFactory.getInstance();
			if(!arbiter.isStrategy(contract))
				return;
			// The RFQ contract is formatted to its server string and parsed back, so the added
			// strategy has the same form as those parsed from server replies.
			Strategy session = Strategies.parseServer(Strategies.toServerString(arbiter.asStrategy(contract)));
			Strategy type = Strategies.withType(session, null);
			ObjectList list = (ObjectList)typedStrategyCache.get(type);
			if(list != null)
				list.add(session);
			ObjectList all = expandToContracts(session);  
			for(int i = 0; i < all.size(); ++i) {
				Contract leg = (Contract)all.get(i);
				list = (ObjectList)contractStrategies.get(leg);
				if(list != null)
					list.add(session);
			}
			Security instrument = all.size() > 0 ? ((Contract)all.first()).getInstrument() : null;
			if(instrument != null) {
				list = (ObjectList)symbolStrategies.get(instrument);
				if(list != null)
					list.add(session);
			}
			all.release();
		} catch(Throwable e) {
			ErrorReporter.report(e, getClass(), "Strategies - rfq update received");
		}
	}
	
	/**
	 * Builds the consecutive contracts covered by a bundle, starting at the front leg's position
	 * in the instrument's trading months; returns null for non-bundles, an unknown front contract,
	 * or a period other than monthly or yearly.
	 */
	public ObjectList getLegsForStrategy(Strategy session) {
		if(!Strategies.isBundle(session))
			return null;
		try {
			Contract front = (Contract)session.getLegs().first();
			ObjectListView contracts = ServiceLocator.getInstance().getContractsHandler().getTradingMonths(front.getInstrument());
			if(contracts == null)
				return null;
			// For the "GE" symbol only contracts with pricing codes H, M, U or Z are kept before
			// positions are counted.
			if(front.getInstrument().getSymbol().equals("GE")) {
				ObjectList list = new ObjectList();
				for(int i = 0; i < contracts.size(); ++i) {
					Contract contract = (Contract)contracts.get(i);
					String menu = contract.getPricing().getCode();
					if(menu.equals("H") || menu.equals("M") || menu.equals("U") || menu.equals("Z"))
						list.add(contract);
				}
				contracts = list.getView();
			}
			int index = contracts.indexOfEqual(front);
			if(index < 0)
				return null;
			Cadence period = Strategies.getSession(session);
			int count = period.getCount();
			int length = 1;
			if(period.getPeriod() == Period.MONTHLY) {
				length = period.getCount();
			} else if(period.getPeriod() == Period.YEARLY) {
				FutureMonthCode term = front.getPricing();
				for(int i = index + 1; i < contracts.size(); ++i, ++length) {
					Contract contract = (Contract)contracts.get(i);
					if(contract.getPricing().equals(term))
						break;
				}
				length *= period.getCount();
			} else {
				return null;
			}
			ObjectList list = new ObjectList(length);
			// Reads contracts at index through index + length - 1; if fewer remain the access
			// fails and the catch below reports it and returns null.
			for(int i = 0; i < length; ++i) {
				Contract c2 = (Contract)contracts.get(i + index);
				list.add(c2);
			}
			return list;
		} catch(Throwable e) {
			ErrorReporter.report(e, getClass(), "obtain legs for strategy [" + session + "]");
		}
		return null;
	}

	/**
	 * Returns strategies of the first leg's instrument whose legs equal the given legs in the same
	 * order and number; returns null rather than an empty list when nothing matches.
	 */
	public ObjectList findStrategiesWithLegs(ObjectListView legs) {
		Contract base = (Contract)legs.first();
		if(base == null)
			return null;
		ObjectListView list = getStrategiesForSymbol(base.getInstrument());
		if(list == null)
			return null;
		ObjectList matched = null;
		for(int i = 0; i < list.size(); ++i) {
			Strategy reference = (Strategy)list.get(i);
			ObjectListView steps = reference.getLegs();
			if(steps == null || steps.size() != legs.size())
				continue;
			boolean existing = true;
			for(int j = 0; j < steps.size(); ++j) {
				Contract left = (Contract)steps.get(j);
				Contract right = (Contract)legs.get(j);
				if(!left.equals(right)) {
					existing = false;
					break;
				}
			}
			if(!existing)
				continue;
			if(matched == null)
				matched = new ObjectList(2);
			matched.add(reference);
		}
		return matched;
	}
	
	/**
	 * When strategy definitions change, caller should get notified.
	 * @param listener represents the caller to be notified on definitions changes
	 */
	public void addListener(ExpressionListener listener) {
		this.listeners.add(listener);
	}
	/**
	 * Caller should no more be notified on definitions changes
	 * @param listener caller not to be notified anymore
	 */
	public void removeListener(ExpressionListener listener) {
		this.listeners.removeIdentity(listener);
	}
	/**
	 *  Dispatch a strategy definition to the registered listeners
	 */
	final void notifyStrategyDefined(Strategy session) {
		// One loop guards all listeners, so an exception thrown by one listener stops dispatch to
		// the listeners after it.
		try {
			for(int i = 0; i < listeners.size(); ++i) {
				ExpressionListener listener = (ExpressionListener)listeners.get(i);
				if(listener != null)
					listener.onExpressionChanged(session);
			}
		} catch(Throwable e) {
			ErrorReporter.report(e, getClass(), "OPT - notify new strategy defined: " + session);
		}
	}
	
	/**
	 * Posting a NewStrategyNotifier defers notifyStrategyDefined to the default context; failures
	 * to post are reported and the notification is dropped.
	 */
	private void fireStrategyDefined(Strategy session) {
		try {
			NewStrategyNotifier r = new NewStrategyNotifier(this, session);
			ContextRegistry.getOrCreateInstance().getDefaultContext().post(r);
		} catch(Throwable e) {
			ErrorReporter.report(e, getClass(), "OPT - fire new strategy defined: " + session);
		}
	}
}
