/*
 * Loads and tracks the quotes of one report type's futures contracts. setInstrument starts a
 * HistoryLoader. registerData, under the private lock, builds the quarterly and serial contract
 * lists, subscribes to their top bid/ask quotes, indexes them in a QuoteTracker, groups quarterly
 * quotes into QuoteAverages buckets, then loads no-bid-ask strategy quotes into a sorted
 * LogBuffer. unregisterData undoes those subscriptions. Each setState pushes the new LoadState to
 * registered ModelListeners, and quote updates reaching onUnderlyingUpdated refresh the tracker
 * before going to the same listeners, buckets included.
 */
package CVS.appearance.rows;

import CVS.LifecycleObject;
import CVS.ProductConfig;
import CVS.q.epx.ReportType;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.FutureMonthCode;
import CVS.contract.Security;
import CVS.contract.Strategy;
import CVS.contract.YearCode;
import CVS.quotes.BidAskMode;
import CVS.quotes.FormulaKeyList;
import CVS.quotes.FormulaTable;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.quotes.StrategyQuotesApi;
import CVS.quotes.SyntheticQuoteListener;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.LogDestination;
import CVS.util.Sorter;

public class EpxContractModel extends LifecycleObject implements SyntheticQuoteListener
{
	/**
	 * Report type whose label prefixes the contract names looked up by getContract, buildMonthGrid
	 * and loadNoBidAskQuotes; setInstrument compares new values against it.
	 */
	ReportType instrument;
	/**
	 * The four quarterly futures month codes; isQuarterlyMonth matches a contract month against
	 * their code strings.
	 */
	private static final FutureMonthCode[] QUARTERLY_CODES=
	              {new FutureMonthCode("H"),new FutureMonthCode("M"),
	               new FutureMonthCode("U"),new FutureMonthCode("Z")};

	/**
	 * Guards registerData and unregisterData; it is a separate monitor from the one that the
	 * synchronized release and setInstrument use, so the two groups do not block each other.
	 */
	private Object lock = new Object();

	/**
	 * Loader started by the latest setInstrument call that changed the instrument; release drops
	 * the reference.
	 */
	private HistoryLoader loader;
	/**
	 * Up to the first 20 quarterly contracts from buildQuarterlyMonths; farQuarterlyMonths holds
	 * the next up to 20.
	 */
	private ObjectListView nearQuarterlyMonths = null;
	private ObjectListView farQuarterlyMonths = null;
	/**
	 * First two non-quarterly contracts from buildSerialMonths; farSerialMonths holds the next
	 * two.
	 */
	private ObjectListView nearSerialMonths = null;
	private ObjectListView farSerialMonths = null;

	/**
	 * Strategies for the instrument's underlying, taken from the strategy cache and registered
	 * with NO_BID_ASK mode.
	 */
	private ObjectListView noBidAskSource=null;
	/**
	 * Top bid/ask quote views in the order of their contract lists: quarterlyQuotes for
	 * nearQuarterlyMonths, nearQuotes for farQuarterlyMonths, serialQuotes for nearSerialMonths,
	 * farSerialQuotes for farSerialMonths.
	 */
	private ObjectListView quarterlyQuotes = null;
	private ObjectListView nearQuotes = null;
	private ObjectListView serialQuotes = null;
	private ObjectListView farSerialQuotes = null;
	/**
	 * QuoteAverages buckets built by buildChain; each is also registered in listeners.
	 */
	private ObjectListView chainQuotes = null;
	private FormulaTable noBidAskQuotes=null;
	/**
	 * Maps quarterly contract names to a row and a column, four columns per row.
	 */
	private LabelProvider2 monthGrid;
	private QuoteTracker quoteIndex;
	private LogBuffer logBuffer=null;
	private LoadState state;
	/**
	 * Receives state and quote notifications; holds outside ModelListeners and the QuoteAverages
	 * buckets that buildChain registers.
	 */
	private ObjectList listeners = new ObjectList();
	
	public EpxContractModel()
	{
		this.state = LoadState.EMPTY;
	}

	/**
	 * Runs the base release, then passes null through setInstrument and drops the loader
	 * reference; setInstrument is synchronized on this too, so the nested call re-enters the same
	 * monitor.
	 */
	@Override
	public synchronized void release()
	{
		super.release();
		setInstrument((ReportType)null);
		loader = null;
	}

	/**
	 * Returns null once released or until the state rank reaches HISTORY_LOADED (4), one stage
	 * past the LOGS_LOADED that registerData sets.
	 */
	public LogBuffer getLogBuffer()
	{
		if ((isReleased())||(state.getRank()<LoadState.HISTORY_LOADED.getRank()))
			return(null);
		return(logBuffer);
	}

	/**
	 * This and the following view getters return null after release; before registerData or after
	 * unregisterData the field itself may be null.
	 */
	public ObjectListView getQuarterlyQuotes()
	{
		if(!isReleased())
			return(quarterlyQuotes);
		return(null);
	}

	public ObjectListView getNearQuotes()
	{
		if(!isReleased())
			return(nearQuotes);
		return(null);
	}

	public ObjectListView getSerialQuotes()
	{
		if(!isReleased())
			return(serialQuotes);
		return(null);
	}

	public ObjectListView getFarSerialQuotes()
	{
		if(!isReleased())
			return(farSerialQuotes);
		return(null);
	}


	public ObjectListView getChainQuotes()
	{
		if(!isReleased())
			return(chainQuotes);
		return(null);
	}

	public FormulaTable getNoBidAskQuotes()
	{
		if(!isReleased())
			return(this.noBidAskQuotes);
		return(null);
	}

	/**
	 * Unlike the quote getters, this getter and the two after it do not check for release.
	 */
	public  LabelProvider2 getMonthGrid()
	{
		return(this.monthGrid);
	}


	public LoadState getState()
	{
		return(state);
	}

	public QuoteTracker getQuoteIndex()
	{
		return quoteIndex;
	}

	/**
	 * HISTORY_LOADED has the highest rank, so when this is true every other loaded check is true
	 * as well.
	 */
	public boolean isHistoryLoaded()
	{
		return (this.state.getRank()>= LoadState.HISTORY_LOADED.getRank());
	}
	/**
	 * isQuotesLoaded and isQuotesReady apply the same test: rank at least QUOTES_LOADED (2).
	 */
	public boolean isQuotesLoaded()
	{
		return (this.state.getRank()>= LoadState.QUOTES_LOADED.getRank());
	}

	public boolean isQuotesReady()
	{
		return (this.state.getRank()>= LoadState.QUOTES_LOADED.getRank());
	}

	public boolean isLogsLoaded()
	{
		return (this.state.getRank()>= LoadState.LOGS_LOADED.getRank());
	}

	/**
	 * Null listeners are ignored; removeListener matches by identity, not equals.
	 */
	public void addListener(ModelListener listener)
	{
		if (listeners != null && listener != null)
		{
			listeners.add(listener);
		}
	}

	public void removeListener(ModelListener listener)
	{
		if (listeners != null && listener != null)
		{
			listeners.removeIdentity(listener);
		}
	}

	/**
	 * Calls each listener synchronously on the caller's thread with the current state.
	 */
	private void notifyStateChanged()
	{
		for (ModelListener listener : (Iterable<ModelListener>) listeners)
		{
			listener.onStateChanged(this.getState());
		}
	}

	/**
	 * Assigns before notifying, so listeners that call getState see the new stage.
	 */
	void setState(LoadState state)
	{
		this.state = state;
		notifyStateChanged();
	}

	private void notifyQuoteUpdated(QuoteModel quote,ObjectListView quotes)
	{


		for (ModelListener listener : (Iterable<ModelListener>) listeners)
		{
			listener.onQuotesUpdated(quote,quotes);
		}
	}

	/**
	 * Returns false for null; otherwise true only when the code string equals one of the four
	 * quarterly codes.
	 */
	public static boolean isQuarterlyMonth(FutureMonthCode monthName)
	{
		if(monthName==null)
			return(false);
		boolean res = false;
		if (monthName.getCode().equals(QUARTERLY_CODES[0].getCode()) ||
			monthName.getCode().equals(QUARTERLY_CODES[1].getCode()) ||
			monthName.getCode().equals(QUARTERLY_CODES[2].getCode()) ||
			monthName.getCode().equals(QUARTERLY_CODES[3].getCode()))
								res = true;
		return (res);
	}

	/**
	 * Picks the quarterly month after c by month number: below 3 gives H, 3 to 5 gives M, 6 to 8
	 * gives U and 9 to 11 gives Z in the same year, while 12 gives H of the next year, so a
	 * contract in month 3 moves on to M. The name comes from buildFuturesCode, the contract is
	 * normalized only if the factory can resolve it, and a null c or any lookup exception yields
	 * null without a report.
	 */
	public static Contract nextQuarter(Contract c)
	{
		if(c==null)
			return(null);
		ContractFactory factory=ContractFactory.getInstance();
		Security instr = c.getInstrument();
		FutureMonthCode monthCode = c.getPricing();
		YearCode yearCode = c.getSettings();
		FutureMonthCode quarterMonth;

		//select next quarter
		if (c.getPricing().getMonthNumber() < 3)
			quarterMonth = new FutureMonthCode("H");
		else if (c.getPricing().getMonthNumber() < 6)
			quarterMonth = new FutureMonthCode("M");
		else if (c.getPricing().getMonthNumber() < 9)
			quarterMonth = new FutureMonthCode("U");
		else if (c.getPricing().getMonthNumber() < 12)
			quarterMonth = new FutureMonthCode("Z");
		else
		{
			// in december we must switch both month and year counter
			quarterMonth = new FutureMonthCode("H");
			yearCode = new YearCode(c.getSettings().getYear() + 1);
		}
		//build future contract name and search for contract
		String contractName = factory.buildFuturesCode(
				instr.getSymbolName(),quarterMonth.getCode(), yearCode.getYear());

		Contract found;
		try
		{
			found=factory.findContract(contractName);
			if(factory.canResolve(found))
				found=factory.normalize(found);
		}
		catch(Exception ex)
		{
			found=null;
		}
		return (found);
	}

	/**
	 * Looks up the instrument label followed by the month number and a dash, so month 1 gives
	 * label + "1-". Months below 1 return null. Resolvable contracts are normalized and others are
	 * returned as found; an exception is reported and gives null.
	 */
	public Contract getContract(int month)
	{
		ContractFactory factory=ContractFactory.getInstance();
		if (month < 1)
			return(null);
		String name = this.instrument.getLabel()
				+ String.valueOf(month)+"-";
		Contract instr = factory.findContract(name);
		Contract found;
		try
		{
			if(factory.canResolve(instr))
				found=factory.normalize(instr);
			else
				found=instr;
		}
		catch(Exception ex)
		{
			ErrorReporter.report(ex, this.getClass(), "This problem must be solved !");
			found=null;
		}
		return (found);
	}

	/**
	 * Static variant for any code: a null code or a month below 1 returns null, the found contract
	 * is always passed to normalize, and any exception gives null without a report.
	 */
	public static Contract loadContract(String code, int month)
	{
		if (month < 1 || code==null)
				return (null);
		ContractFactory factory=ContractFactory.getInstance();
		Contract c = factory.findContract(code + String.valueOf(month)+"-");
		Contract found;
		try
		{
			found = factory.normalize(c);
		}
		catch(Exception ex)
		{
			found = null;
		}

		return (found);
	}

	/**
	 * Finds the contract one calendar month after s, rolling month 12 to F of the next year. The
	 * name is symbol + month code + short year, not buildFuturesCode as in nextQuarter. A missing
	 * name is logged to the console and still goes through the resolve check; null s or an
	 * exception gives null.
	 */
	public static Contract nextMonth(Contract s)
	{
		if(s==null)
			return(null);
		ContractFactory factory=ContractFactory.getInstance();
		Security instr = s.getInstrument();
		FutureMonthCode monthCode = s.getPricing();
		YearCode yearCode = s.getSettings();
		FutureMonthCode nbCode;

		//select next month
		if (monthCode.getMonthNumber() == 12)
		{
			yearCode = new YearCode(yearCode.getYear() + 1);
			nbCode = new FutureMonthCode("F");//January
		}
		else
		{
			nbCode = new FutureMonthCode(
					monthCode.getMonthNumber() + 1);
		}
		//build future contract name and search for contract
		String name = instr.getSymbolName() + nbCode.getCode() +
				yearCode.getShortYear();
		Contract c = factory.findContract(name);
		if (c == null)
		{
			ConsoleLogger.println("EPX warrning: Contract " + name + " not defined !");
		}
		try
		{
			if(factory.canResolve(c))
				c = factory.normalize(c);
		}
		catch(Exception ex)
		{
			c=null;
		}
		return (c);
	}

	/**
	 * Returns at once if the current instrument is set and equals instr; otherwise replaces loader
	 * with a newly started HistoryLoader for instr.
	 */
	public synchronized void setInstrument(ReportType instr)
	{
		if (this.instrument != null)
		{
			if (this.instrument.equals(instr))
				return;
		}
		this.loader = new HistoryLoader(this, instr);
		this.loader.start();
	}

	/**
	 * Undoes registerData under the lock. A group is unsubscribed only when both its contract list
	 * and its quote view are set: this model is removed as listener from each quote, then the
	 * contracts are unregistered with TOP_BID_ASK. An exception is reported and ends the walk, so
	 * the fields after the failing step keep their values. The state is not changed here.
	 */
	final void unregisterData()
	{
		synchronized (this.lock)
		{
			try
			{
				ServerAPI n = ServerAPI.getInstance();

				if (this.chainQuotes != null)
				{
					for (int i = 0; i < this.chainQuotes.size(); i++)
					{
						// Detaches each bucket from model notifications before clearing it, so
						// later updates from this model do not reach it.
						this.removeListener((ModelListener)chainQuotes.get(i));
						((QuoteAverages)chainQuotes.get(i)).clear();
					}
					this.chainQuotes = null;
				}

				if (this.nearQuarterlyMonths != null
						&& this.quarterlyQuotes != null)
				{
					for (int i = 0; i < this.quarterlyQuotes.size(); i++)
						((QuoteModel) this.quarterlyQuotes.get(i)).removeListener(this);
					n.getQuoteHandler().unregisterQuotes(this.nearQuarterlyMonths,
							BidAskMode.TOP_BID_ASK);
					this.nearQuarterlyMonths = null;
					this.quarterlyQuotes = null;
				}

				if (this.farQuarterlyMonths != null && this.nearQuotes != null)
				{
					for (int i = 0; i < this.nearQuotes.size(); i++)
						((QuoteModel) this.nearQuotes.get(i)).removeListener(this);
					n.getQuoteHandler().unregisterQuotes(this.farQuarterlyMonths,
							BidAskMode.TOP_BID_ASK);
					this.farQuarterlyMonths = null;
					this.nearQuotes = null;
				}

				if (this.nearSerialMonths != null && this.serialQuotes != null)
				{
					for (int i = 0; i < this.serialQuotes.size(); i++)
						((QuoteModel) this.serialQuotes.get(i)).removeListener(this);
					n.getQuoteHandler().unregisterQuotes(this.nearSerialMonths,
							BidAskMode.TOP_BID_ASK);
					this.nearSerialMonths = null;
					this.serialQuotes = null;
				}

				if (this.farSerialMonths != null &&
						this.farSerialQuotes != null)
				{
					for (int i = 0; i <  this.farSerialQuotes.size(); i++)
						((QuoteModel)  this.farSerialQuotes.get(i)).removeListener(this);
					n.getQuoteHandler().unregisterQuotes(this.farSerialMonths,
							BidAskMode.TOP_BID_ASK);
					this.farSerialMonths = null;
					this.farSerialQuotes = null;
				}

				if(this.noBidAskSource!=null)
				{
					// Strategies are unregistered with the NO_BID_ASK mode they were registered
					// under, and their FormulaTable is dropped with them.
					n.getQuoteHandler().getOptions().unregisterContracts(this.noBidAskSource,BidAskMode.NO_BID_ASK);
					this.noBidAskSource=null;


					if(this.noBidAskQuotes!=null)
						this.noBidAskQuotes=null;


				}

				if(this.logBuffer!=null)
				{
					logBuffer.clearAll();
					logBuffer=null;
				}

				// After this, getMonthGrid and getQuoteIndex return null.
				this.monthGrid=null;
				this.quoteIndex=null;

			}
			catch (Exception ex)
			{
				ErrorReporter.report(ex, this.getClass(), "EPX data model unregister !");
			}
		}
	}

	/**
	 * Fetches quotes for the contracts, then rebuilds the list in contract order by matching each
	 * quote's underlying; contracts [A, B] with fetched quotes [B, A] give [A, B]. Quotes matching
	 * no contract are dropped, and if several share an underlying all are kept.
	 */
	private static ObjectListView selectTopQuotes(ObjectListView contracts,
			BidAskMode bidAskType)
	{
		ObjectListView res = ServerAPI.getInstance().getQuoteHandler().
				fetchQuotes(contracts, bidAskType);
		ObjectList sorted=new ObjectList();
		for(Contract instr:(Iterable<Contract>)contracts)
		{
			for(QuoteModel quote:(Iterable<QuoteModel>)res)
				if(quote.getUnderlying().equals(instr))
					sorted.add(quote);
		}
		return(sorted.getView());
	}

	private static FormulaTable selectNoBidAsk(
		ObjectListView contracts, BidAskMode bidAskType)
	{
		return (ServerAPI.getInstance().getQuoteHandler().
							getOptions().registerQuotes(contracts,bidAskType));
	}

	/**
	 * Builds under the lock in a required order: the tracker first, since createEntry and every
	 * QuoteAverages use it; the contract lists before their quotes; the month grid before
	 * buildLogBuffer, whose ReportRows take it; and the chain only after all quote views exist.
	 */
	final void registerData()
	{
		synchronized (this.lock)
		{
			this.quoteIndex = new QuoteTracker();

			buildQuarterlyMonths();
			buildSerialMonths();

			this.buildMonthGrid();


			// Each quote gets this model as listener and a tracker entry, so onUnderlyingUpdated
			// can refresh it; a group whose contract list failed to build is skipped.
			if (this.nearQuarterlyMonths != null)
			{
				this.quarterlyQuotes = selectTopQuotes(
						this.nearQuarterlyMonths, BidAskMode.TOP_BID_ASK);
				for (int i = 0; i < this.quarterlyQuotes.size(); i++)
				{
					((QuoteModel)this.quarterlyQuotes.get(i)).addListener(this);
					this.quoteIndex.createEntry((QuoteModel) this.quarterlyQuotes.get(i));
				}
			}

			if (this.farQuarterlyMonths != null)
			{
				this.nearQuotes = selectTopQuotes(this.farQuarterlyMonths,
						BidAskMode.TOP_BID_ASK);
				for (int i = 0; i < this.nearQuotes.size(); i++)
				{
					((QuoteModel)this.nearQuotes.get(i)).addListener(this);
					this.quoteIndex.createEntry((QuoteModel) this.nearQuotes.get(i));
				}
			}

			if (this.nearSerialMonths != null)
			{
				this.serialQuotes = selectTopQuotes(this.nearSerialMonths,
						BidAskMode.TOP_BID_ASK);
				for (int i = 0; i < this.serialQuotes.size(); i++)
				{
					((QuoteModel)this.serialQuotes.get(i)).addListener(this);
					this.quoteIndex.createEntry((QuoteModel) this.serialQuotes.get(i));
				}
			}

			if (this.farSerialMonths != null)
			{
				this.farSerialQuotes = selectTopQuotes(this.farSerialMonths,
						BidAskMode.TOP_BID_ASK);
				for (int i = 0; i < this.farSerialQuotes.size(); i++)
				{
					((QuoteModel)this.farSerialQuotes.get(i)).addListener(this);
					this.quoteIndex.createEntry((QuoteModel) this.farSerialQuotes.get(i));
				}
			}

			this.buildChain();

			// Listeners see QUOTES_LOADED before the strategy quotes load; loadNoBidAskQuotes is
			// not caught, so an exception from it leaves registerData at this stage.
			this.setState(LoadState.QUOTES_LOADED);
			this.loadNoBidAskQuotes();

			// When no strategies were found, noBidAskQuotes stays null and buildLogBuffer leaves
			// an empty buffer.
			if(this.noBidAskSource!=null)
			{
				this.noBidAskQuotes=this.selectNoBidAsk(this.noBidAskSource, BidAskMode.NO_BID_ASK);

			}

			// LOGS_LOADED is announced before the buffer is built; getLogBuffer keeps returning
			// null until HISTORY_LOADED is set.
			this.setState(LoadState.LOGS_LOADED);
			this.buildLogBuffer();
		}
	}




	/**
	 * Walks forward quarter by quarter from the first contract, filling up to 40 slots: slots 0 to
	 * 19 go near and 20 to 39 go far, and the walk ends early after nextQuarter returns null. A
	 * quarterly first contract takes slot 0 itself, so near holds it plus the next 19 quarters;
	 * otherwise near starts with the following quarter. Exceptions are reported and leave both
	 * fields unchanged.
	 */
	private void buildQuarterlyMonths()
	{
		try
		{
			ObjectList nearList = new ObjectList();
			ObjectList farList = new ObjectList();
			Contract c = this.getContract(1);
			int count = 0;
			if (c != null && isQuarterlyMonth(c.getPricing()))
			{
				nearList.add(c);
				count++;
			}
			do
			{
				c = nextQuarter(c);

				if (count < 20)
				{
					nearList.add(c);

				}
				else
				{
					farList.add(c);
				}
			}
			while ((++count != 40) && (c != null));

			this.nearQuarterlyMonths = nearList.getView();
			this.farQuarterlyMonths = farList.getView();


		}
		catch (Exception ex)
		{
			ErrorReporter.report(ex, this.getClass(),
					"Problem with quarterly monthsbuilder. This problem must be solved");
		}
	}

	/**
	 * Walks month by month from the first contract, keeping only non-quarterly ones: the first two
	 * go near, the next two far. It stops at four such contracts, when nextMonth returns null, or
	 * when a contract's year lies more than one past the first one's. If the first two are serial
	 * and the third quarterly, the first two go near, the third is skipped, and the next two
	 * serial ones go far. A null first contract throws inside the try and is reported.
	 */
	private void buildSerialMonths()
	{
		try
		{
			Contract c = this.getContract(1);
			YearCode yearCode = c.getSettings();

			ObjectList nearList = new ObjectList(0);
			ObjectList farList = new ObjectList(0);

			int count = 0;
			do
			{

				if (c!= null &&(!isQuarterlyMonth(c.getPricing())))
				{
					if (count < 2)
						nearList.add(c);
					else
						farList.add(c);
					++count;
				}
				c=nextMonth(c);
			}
			while((count != 4) && (c != null) && ((c.getSettings().getYear() - yearCode.getYear()) <=
				1));

			this.nearSerialMonths = nearList.getView();
			this.farSerialMonths = farList.getView();
		}
		catch (Throwable th)
		{
			ErrorReporter.report(th, this.getClass(),
					"Problem with serial monthsgeneration. This problem must be resolved!");
		}
	}

	// Groups the quarterly quotes by four, then adds cumulative strips over the first groups.
	private void buildChain()
	{
		try
		{
			// Chain order: full four-quote groups of quarterlyQuotes, full groups of nearQuotes,
			// ten cumulative strips, then one bucket of all nearQuotes; with 20 quotes in each
			// view that is 5 + 5 + 10 + 1 = 21 buckets.
			ObjectList chain = new ObjectList();

			ObjectList returnQuotes = new ObjectList();
			// Every bucket is registered as a model listener when it is created, so it receives
			// quote updates.
			QuoteAverages zz = new QuoteAverages(quoteIndex);
			this.addListener(zz);
			if (this.quarterlyQuotes != null)

				for (int i = 0; i < this.quarterlyQuotes.size(); i++)

					if (((i + 1) % 4) == 0)
					{
						zz.addQuote((QuoteModel)this.quarterlyQuotes.get(i));
						chain.add(zz);
						zz = new QuoteAverages(quoteIndex);
						this.addListener(zz);
					}
					else

						zz.addQuote((QuoteModel)this.quarterlyQuotes.get(i));

			// The last, unfilled bucket is unregistered and discarded, so quotes past a multiple
			// of four join no group; with 19 quarterly quotes, 4 groups are built and 3 quotes are
			// left out.
			this.removeListener(zz);
			zz = new QuoteAverages(quoteIndex);
			this.addListener(zz);
			if (this.nearQuotes != null)

				for (int i = 0; i < this.nearQuotes.size(); i++)

					if (((i + 1) % 4) == 0)
					{
						zz.addQuote((QuoteModel)this.nearQuotes.get(i));
						chain.add(zz);
						zz = new QuoteAverages(quoteIndex);
						this.addListener(zz);
					}
					else

						zz.addQuote((QuoteModel)this.nearQuotes.get(i));

			this.removeListener(zz);
			// Strip i merges the quotes of groups 0 through i, so strip 0 copies group 0 and strip
			// 9 spans the first ten groups.
			for (int i = 0; i < 10; i++)
			{
				zz = new QuoteAverages(quoteIndex);
				this.addListener(zz);
				for (int y = 0; y <= i; y++)
				{
					QuoteAverages sub = (QuoteAverages)chain.get(y);
					if (sub != null)
					{
						for (int j = 0; j < sub.getQuotes().size(); j++)
							zz.addQuote((QuoteModel)sub.getQuotes().get(j));
					}
				}
				// Strips are collected apart and appended after the loop, so chain.get(y) above
				// only ever reads groups.
				returnQuotes.add(zz);
			}
			chain.addAll(returnQuotes.getView());

			// Final bucket holds every quote of nearQuotes, whatever the grouping.
			zz = new QuoteAverages(quoteIndex);
			this.addListener(zz);
			if (this.nearQuotes != null)
				for (int i = 0; i < this.nearQuotes.size(); i++)
				{
					zz.addQuote((QuoteModel)this.nearQuotes.get(i));
				}
			chain.add(zz);
			this.chainQuotes = chain.getView();
		}
		catch (Throwable th)
		{
			// A failure is reported and leaves chainQuotes unassigned, while buckets created so
			// far stay registered as listeners.
			ErrorReporter.report(th, this.getClass(),
								"This problem must be solved !");
		}
	}


	/**
	 * Takes the underlying security from the contract named by the bare instrument label and asks
	 * the strategy cache for its strategies. Nothing here is caught, so a null lookup result
	 * throws out of registerData.
	 */
	private void loadNoBidAskQuotes()
	{

			StrategyQuotesApi strategyQuotesApi =
					ServerAPI.getInstance().getQuoteHandler().getOptions();

			Security underlying = ContractFactory.getInstance().
					findContract(this.instrument.getLabel()).getInstrument();
			noBidAskSource=strategyQuotesApi.getCache().getStrategiesForSymbol(underlying);
	}

	/**
	 * Starts with an empty 500-row buffer so logBuffer is set even without strategy quotes. Rows
	 * are made only for non-null keys whose quote is trading and has a non-NaN "ls" value, then
	 * sorted with ReportRow's comparator; the rebuilt buffer appends them in that order, so rows
	 * after the first 500 are dropped.
	 */
	private void buildLogBuffer()
	{
		logBuffer = new LogBuffer(500);

		ObjectList tempList = new ObjectList();

		if(this.noBidAskQuotes==null)
			return;
		FormulaKeyList keys=noBidAskQuotes.getKeys();

		for (int i = 0; i < keys.size(); i++)
		{

			Strategy key=keys.getAt(i);

			if (key == null || this.noBidAskQuotes == null)
				continue;

			QuoteModel quote = this.noBidAskQuotes.get(key);
			if (quote != null)
			{
				if (quote.isTrading() && !Double.isNaN(quote.getValueFor("ls"))){
					tempList.add(new ReportRow(quote,monthGrid));}
			}
		}

		Sorter.sort(tempList, ReportRow.getComparator());
		logBuffer = new LogBuffer(500, tempList);
	}



	/**
	 * Lays the same quarterly walk as buildQuarterlyMonths on a four-column grid: slot n goes to
	 * row n / 4, column n % 4, so slot 5 lands at row 1, column 1. A quarterly first contract
	 * takes slot 0; a null contract is not placed and ends the walk. The first contract comes from
	 * loadContract, which always normalizes.
	 */
	private void buildMonthGrid()
	{
		this.monthGrid = new LabelProvider2();

		Contract c = loadContract(instrument.getLabel(), 1);
		int count = 0;

		if (c != null && isQuarterlyMonth(c.getPricing()))
		{
			this.monthGrid.putRange(c.getName(), count / 4, count % 4);
			count++;
		}

		do
		{
			c = nextQuarter(c);
			if (c != null)
				this.monthGrid.putRange(c.getName(), count / 4, count % 4);
		}
		while ((++count != 40) && (c != null));
	}

	/**
	 * The field-level callbacks are ignored; only onUnderlyingUpdated acts on quote changes.
	 */
	@Override
	public void onFieldDeleted(QuoteModel source, String fieldName,
			double oldVal, long time, int updateMode)
	{

	}

	@Override
	public void onFieldInserted(QuoteModel source, String fieldName,
			double newVal, long time, int updateMode)
	{
	}

	@Override
	public void onFieldReplaced(QuoteModel source, String fieldName,
			double oldVal, double newVal, long time, int updateMode)
	{

	}


	/**
	 * Updates the tracker before notifying listeners, so they see it already refreshed. Runs
	 * without the model lock; any Throwable is reported with the quote's underlying.
	 */
	@Override
	public void onUnderlyingUpdated(QuoteModel source,ObjectListView deps)
	{

		long ts=System.currentTimeMillis();
		try
		{
			quoteIndex.updateQuote(source, deps);
			notifyQuoteUpdated(source,deps);

			long iv=System.currentTimeMillis()-ts;
			// Only in development or test builds is a notification pass slower than 100 ms logged
			// locally.
			if(iv>100)
			if(ProductConfig.isDevelOrTest())
			EventReporter.report(
					"\tdebug: EPX - updated notif took "+iv+"ms for "+
					source.getUnderlying()+" in "+getClass(),
					getClass(),LogDestination.LOCAL);

		}
		catch (Throwable th)
		{
			ErrorReporter.report(th, this.getClass(), "quote update:"+source.getUnderlying().toString());
		}
	}

}
