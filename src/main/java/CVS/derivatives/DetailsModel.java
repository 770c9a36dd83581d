/*
 * Builds the label and value pairs shown in a contract's details panel and tooltip. The
 * constructor has the subclass fill the ordered label list, adds localized default captions, then
 * registers an ErisSource on the "ContractDetails" context. loadDefaultInfo later resolves the
 * contract, fetches quotes for it and any strategy legs, and fills values for exchange, instrument
 * value, ticks, the DHL range, session times, margins and expiry. A label whose value comes out
 * null or empty is removed from the list, so the label list and the values table together decide
 * what is displayed. The static create method picks the concrete subclass from the contract's
 * runtime type.
 */
package CVS.derivatives;

import CVS.quotes.QuoteModel;
import CVS.quotes.BidAskMode;
import CVS.quotes.PriceConverter;
import CVS.quotes.ServerAPI;
import CVS.quotes.ContractConverter;
import CVS.ProductConfig;
import CVS.util.CalendarClock;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.ContextRegistry;
import CVS.util.StringBuilderPool;
import CVS.util.TextUtils;
import CVS.Language;
import CVS.GeneralSettings;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntryAPI;
import CVS.r.order.CashAmount;
import CVS.order.MinimumType;
import CVS.order.text.OrderEntryUtilities;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ExchangesData;
import CVS.contract.Exchange;
import CVS.contract.SecurityQuote;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;
import CVS.contract.PriceCodec;
import CVS.contract.StockInstrument;
import CVS.contract.FutureMonthCode;
import CVS.contract.TimeOffsets;
import CVS.contract.TimeBasis;
import CVS.contract.YearCode;
import CVS.contract.Strategy;
import CVS.contract.Security;
import CVS.contract.AssetClass;
import CVS.contract.Instrument2;
import CVS.contract.ContractDetails;
import CVS.contractdetails.dialog.Refreshable;
import CVS.derivatives2.CbbDerivative;
import CVS.derivatives2.CwDerivative;
import CVS.derivatives2.DlDerivative;
import CVS.derivatives2.DwDerivative;
import CVS.derivatives2.IwDerivative;
import CVS.derivatives2.SwDerivative;
import CVS.derivatives2.TypedDerivative;
import CVS.schedule.SessionHours;
import CVS.schedule.SessionSchedule;
import CVS.schedule.SpanType;
import CVS.schedule.SuspensionPeriod;
import CVS.schedule.TimeOfDay;
import CVS.schedule.TimeSpan;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * <b>Title: </b>Abstract DetailsModel</b>
 * <b>Description: </b>This is the abstract model class for sub models which have
 * to set all details which are shown in the contract details and the tooltip
 */
public abstract class DetailsModel extends LifecycleObject 
{
	/**
	 * Shared localized placeholder; updateMargins compares results to it with equals to decide
	 * whether to try the order-entry fallback.
	 */
	public static final String notAvailable = Messages.getMessage("General", "N/A");

	/**
	 * Ordered display labels, created by the subclass in initLabels; setDetail removes entries and
	 * updateTradingTime inserts numbered rows after "Trading time".
	 */
	protected ObjectList					labels;
	/**
	 * Label to computed value, written only through putValue; it is nulled by release, after which
	 * getValue throws on any non-null label.
	 */
	private Hashtable<String, String>		values;
	/**
	 * Label to caption text; updateMargins and updateTradingTime rewrite entries after
	 * construction, so captions can change with each load.
	 */
	protected Hashtable<String, String>		defaults;
	/**
	 * Replaced during loadQuotes, first by the factory-resolved contract and then by the resolved
	 * underlying of each non-null quote.
	 */
	private Contract						instrument;
	/**
	 * Last non-null quote from the fetch in addQuotes; stays null until loadDefaultInfo runs, or
	 * if every fetched entry is null.
	 */
	protected QuoteModel					quote;
	protected Hashtable<String, String>		extras;

	Refreshable			provider;

	/**
	 * Set by updateSessionTimes and read by formatTime, so times formatted before
	 * updateSessionTimes runs never carry seconds.
	 */
	private boolean							showSeconds;

	public DetailsModel(Contract instrument)
	{
		this.instrument = instrument;
		// The maps must exist before the hooks below, because populateDefaults writes into
		// defaults.
		values = new Hashtable<>();
		defaults = new Hashtable<>();
		extras   = new Hashtable<>();

		// These hooks run from the superclass constructor, before any subclass constructor body,
		// so subclass fields are still unset while they execute.
		initLabels();
		populateDefaults();
		
		// Registering last hands the ErisSource a model whose labels and defaults are already in
		// place.
		registerListener();
	}

	@Override
	public void release() 
	{
		// A second call returns here, so labels is not released twice.
		if (isReleased2())
			return;
		
		// After this, the maps are null: putValue, putExtra and getExtra tolerate that, while
		// getValue and getDefault do not.
		labels.release();
		
		values = null;
		defaults = null;
		extras = null;
		instrument = null;
		quote = null;
		provider = null;
		
		showSeconds = false;
		
		super.release();
	}

	/**
	 * This method is called when the field Labels is created and filled with the wanted values
	 */
	protected abstract void initLabels();

	/**
	 * This method is called after the defaults were added
	 */
	protected abstract void addSpecificDefaults();

	/**
	 * Called by updateDefaultInfo after the shared values are put, so the instrument is already
	 * resolved; the quote passed in may be null.
	 */
	protected abstract void loadQuote(QuoteModel quote);
	

	/**
	 * @return the instrument
	 */
	public Contract getInstrument() {
		return instrument;
	}

	/**
	 * @param instrument the instrument to set
	 */
	private void setInstrument(Contract instrument) {
		this.instrument = instrument;
	}

	/**
	 * Registers a listener for this model in the "ContractDetails" context.
	 */
	private void registerListener()
	{
		// The context is fetched or created by name through the registry, and a new ErisSource
		// wrapping this model is added to it.
		ContextRegistry.getOrCreateInstance().getContext("ContractDetails").add(new ErisSource(this));
	}
	
	/**
	 * Null values are dropped, and so is every write after release, when values is null.
	 */
	protected void putValue(String label, String value)
	{
		if (values != null && value != null)
		{
			values.put(label, value);
		}
	}
	
	/**
	 * Returns null for a null label, the stored value when one exists, and "Loading..." for any
	 * label not yet filled, which is what a row shows before loadDefaultInfo has reached it.
	 */
	public String getValue(String label)
	{
		if (label == null) 
			return null;
		
		if (values.containsKey(label) || values.get(label) != null)
		{
			return values.get(label);
		}
		else
			return "Loading...";
	}

	/**
	 * Same rules as putValue: null values and writes after release are ignored.
	 */
	public void putExtra(String key, String value)
	{
		if (extras != null && value != null)
		{
			extras.put(key, value);
		}
	}
	
	/**
	 * Null after release or for a key never stored.
	 */
	public String getExtra(String key)
	{
		return extras == null ? null : extras.get(key);
	}
	
	public void setProvider(Refreshable provider)
	{
		this.provider = provider;
	}
	
	public QuoteModel getQuote() {
		return quote;
	}

	public ObjectList getLabels() 
	{
		return labels;
	}

	/**
	 * Null for any label never put into defaults.
	 */
	public String getDefault(String label)
	{
		return defaults.get(label);
	}

	/**
	 * Each key is both the label id and the message key looked up in the "General" bundle.
	 * addSpecificDefaults runs last, and because Hashtable.put replaces existing entries, a
	 * subclass can override any caption set here.
	 */
	private void populateDefaults() 
	{
		defaults.put("Exchange:", Messages.getMessage("General", "Exchange:"));
		defaults.put("Instrument value:", Messages.getMessage("General", "Instrument value:"));
		
		defaults.put("Minimum tick:", Messages.getMessage("General", "Minimum tick:"));
		defaults.put("Minimum tick value:", Messages.getMessage("General", "Minimum tick value:"));
		
		defaults.put("id_CD_DHL", Messages.getMessage("General", "id_CD_DHL"));
		
		defaults.put("Initial margin", Messages.getMessage("General", "Initial margin"));
		defaults.put("Maintenance margin", Messages.getMessage("General", "Maintenance margin"));
		
		defaults.put("Expiration date:", Messages.getMessage("General", "Expiration date:"));
		defaults.put("Trading time", Messages.getMessage("General", "Trading time"));
		defaults.put("Settlement time:", Messages.getMessage("General", "Settlement time:"));
		
		defaults.put("Weekend open time", Messages.getMessage("General", "Weekend open time"));
		defaults.put("Weekend close time", Messages.getMessage("General", "Weekend close time"));
		
		addSpecificDefaults();
	}

	/**
	 * Loads the values; run by the ErisSource task on the "ContractDetails" context.
	 */
	public final void loadDefaultInfo()
	{
		updateDefaultInfo();
	}

	/**
	 * loadQuotes runs first because every later step reads the resolved instrument and quote. Any
	 * Throwable is reported and the remaining steps are skipped, so their labels keep showing
	 * "Loading...".
	 */
	private void updateDefaultInfo()
	{
		try
		{
			loadQuotes();
			
			putValue("Exchange:", getExchangeName());
			putValue("Instrument value:", getInstrumentValue(quote));
			putValue("Minimum tick:", getMinimumTick());
			putValue("Minimum tick value:", getMinimumTickValue());
			putValue("id_CD_DHL", getDhlRange());
			// Subclass values come after the shared ones, so the hook sees the resolved instrument
			// and the final quote.
			loadQuote(quote);
			// Session times are computed before margins and expiry; the order among these three
			// has no data dependency in this class.
			updateSessionTimes();
			updateMargins();
			putValue("Expiration date:", getExpirationDate());
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, getClass(), "ADetailsModel - Update default information");
		}
	}

    /**
     * Resolves the contract through the factory, fetches quotes without bid/ask for it plus each
     * distinct strategy leg, and lets addQuotes choose the final quote and instrument.
     */
    private void loadQuotes()
    {
        ContractFactory factory = ContractFactory.getInstance();

        setInstrument(factory.resolveWithDefaults(getInstrument()));

        ObjectListView instruments = collectInstruments();

        addQuotes(factory, ServerAPI.getInstance().getQuoteHandler().fetchQuotes(instruments, BidAskMode.NO_BID_ASK));
    }

    /**
     * Each non-null entry overwrites both instrument and quote, so the last non-null entry of the
     * returned list wins; a result of [q1, null, q3] leaves quote q3 and the instrument resolved
     * from q3's underlying.
     */
    private void addQuotes(ContractFactory contracts, ObjectListView quotes)
    {
        for (int i = 0; i < quotes.size(); i++)
        {
            QuoteModel quoteModel = (QuoteModel) quotes.get(i);
            if (quoteModel == null)
                continue;

            setInstrument(contracts.resolveWithDefaults(quoteModel.getUnderlying()));

            quote = quoteModel;
        }
    }

    /**
     * The resolved contract is always first; strategy legs follow in leg order, and a leg equal to
     * one already listed is skipped, so a leg that appears twice is fetched once.
     */
    private ObjectListView collectInstruments()
    {
        ObjectList instruments = new ObjectList();

        instruments.add(getInstrument());

        if (getInstrument() instanceof CVS.contract.Strategy)
        {
            CVS.contract.Strategy strategy = (CVS.contract.Strategy)getInstrument();
            ObjectListView legs = strategy.getLegs();

            for (int i = 0; i < legs.size(); i++)
            {
                Contract leg = (Contract) legs.get(i);
                if (instruments.indexOfEqual(leg) < 0)
                    instruments.add(leg);
            }
        }

        return instruments.getView();
    }

	/**
	 * Tries the contracts handler's margin quote first, then order-entry estimates when either
	 * result is still the N/A text. A null from a formatter is not N/A, so it skips the fallback
	 * and setDetail then removes that row.
	 */
	private void updateMargins()
	{
		Contract instrument = this.instrument;
		if (instrument == null)
			return;
		
		String initMarg = notAvailable;
		String maintMarg = notAvailable;
		
		// Look for a margin quote first
		SecurityQuote marginQuote = lookupMargin(instrument);
		if (marginQuote != null)
		{
			initMarg = formatInitialMargin(marginQuote);
			maintMarg = formatMaintenanceMargin(marginQuote);
		}

		// If that fails, try OE margin estimates
		if (notAvailable.equals(initMarg) || notAvailable.equals(maintMarg))
		{
			CashAmount oeMargins = getOeMargins(instrument);
			if (hasMargin(oeMargins))
			{
				// Both estimates are scaled by the same quantity factor; an amount of 500 and a
				// rate of 400 with factor 10 become 5000 and 4000 in the estimate's currency.
				int factor = OrderEntryUtilities.getMarginQuantityFactor(instrument);
				CurrencyCode code = CurrencyCode.findByCode(oeMargins.getCurrency().getCurrencyCode());
				initMarg = new Money(code, oeMargins.getAmount() * factor).toString();
				maintMarg = new Money(code, oeMargins.getRate() * factor).toString();
				
				// Any kind other than FCM_SPECIFIC relabels both rows as exchange minimums; the
				// new captions stay in defaults for later reads and later loads.
				boolean isRealTime = oeMargins.getKind() == MinimumType.FCM_SPECIFIC;
				if (!isRealTime)
				{
					defaults.put("Initial margin", Messages.getMessage("General", "Exchange minimum initial margin:"));
					defaults.put("Maintenance margin", Messages.getMessage("General", "Exchange minimum maintenance margin:"));
				}
			}
		}
		
		setDetail("Initial margin", initMarg);
		setDetail("Maintenance margin", maintMarg);
	}

	/**
	 * Needs a non-null estimate with both amount and rate numeric; a NaN in either rejects the
	 * estimate as a whole.
	 */
	private boolean hasMargin(CashAmount oeMargins)
	{
		return oeMargins != null && 
			   !Double.isNaN(oeMargins.getAmount()) && 
			   !Double.isNaN(oeMargins.getRate());
	}

	/**
	 * Prefers the exchange description when it is longer than one character; otherwise, including
	 * when no exchange is found, the security's short code is returned.
	 */
	private String getExchangeName()
	{
		Contract instrument = this.instrument;
		if (instrument == null)
			return notAvailable;
		
		Security security = instrument.getInstrument();
		ExchangesData data = ExchangesData.getInstance();
		Exchange exchange = data.determineExchange(security);
		if (exchange != null)
		{
			String descr = exchange.getDescription();
			if (descr != null && descr.length() > 1)
				return descr;
		}
		
		return security.getShortCode();
	}

	/**
	 * Calculation of the specific contract value
	 * @param quote The QuoteModel
	 * @return The formatted value
	 */
	public String getInstrumentValue(QuoteModel quote)
	{
		Contract instrument = this.instrument;
		if (instrument == null)
			return notAvailable;
		
		if (quote == null)
			return notAvailable;

		Money currency = instrument.getCurrency();
		int quantityFactor = OrderEntryUtilities.getMarginQuantityFactor(instrument);
		
		double price;
		if (quote.isTrading())
		{
			price = quote.getValueFor("ls");
			if (Double.isNaN(price))
				price = quote.getValueFor("ps");
		}
		else
		{
			price = quote.getValueFor("st");
		}

		return currency.format(currency.getAmount() * price * quantityFactor);
	}

	private String getMinimumTick()
	{
		Contract instrument = this.instrument;
		return instrument == null ? 
									notAvailable : 
									PriceConverter.formatPrice(instrument, instrument.getTickSize());
	}

	/**
	 * Formats getTickValue in the contract's currency; a subclass may override either method.
	 */
	protected String getMinimumTickValue() 
	{
		Contract instrument = this.instrument;
		return instrument == null ? notAvailable : instrument.getCurrency().format(getTickValue());
	}

	/**
	 * Tick size times currency amount times quantity factor; tick 0.25, amount 50 and factor 1
	 * give 12.5. Returns 0 without an instrument.
	 */
	protected double getTickValue()
	{
		Contract instrument = this.instrument;
		if (instrument == null)
			return 0.;

		double tickSize = instrument.getTickSize();
		int quantityFactor = OrderEntryUtilities.getMarginQuantityFactor(instrument);
		return instrument.getCurrency().getAmount() * tickSize * quantityFactor;
	}

	/**
	 * Formats the quote's "dhlmin" and "dhlmax" prices through PriceConverter as "min - max", or
	 * N/A without a quote.
	 */
	private String getDhlRange()
	{
		return quote == null ? 
							   notAvailable :
				               PriceConverter.formatQuotePrice("dhlmin", quote) + " - " +
				               PriceConverter.formatQuotePrice("dhlmax", quote);
	}

	private SecurityQuote lookupMargin(Contract instrument) 
	{
		return ServerAPI.getInstance().getContractsHandler().getMarginFor(instrument);
	}

	/**
	 * A delayed margin quote is formatted by PriceCodec with code '2' and a " %" suffix, any other
	 * as money through its own Money; null when the quote has no price.
	 */
	private String formatInitialMargin(SecurityQuote marginQuote)
	{
		Money marginVal = marginQuote.getPrice();
		boolean isDelayed = marginQuote.isDelayed();

		if (marginVal != null)
		{
			if (isDelayed)
				return PriceCodec.formatValue('2', marginVal.getAmount()) + " %";
			else
				return marginVal.format(marginVal.getAmount());
		}
		else
			return null;
	}
	
	/**
	 * Same rules as formatInitialMargin, but applied to the quote's cap value.
	 */
	private String formatMaintenanceMargin(SecurityQuote marginQuote)
	{
		Money marginVal = marginQuote.getCap();
		boolean isDelayed = marginQuote.isDelayed();

		if (marginVal != null)
		{
			if (isDelayed)
				return PriceCodec.formatValue('2', marginVal.getAmount()) + " %";
			else
				return marginVal.format(marginVal.getAmount());
		}
		else
			return null;
	}
	
	/**
	 * Asks order entry for margins under the current account state and trading mode; any failure
	 * is reported and yields null, which hasMargin rejects.
	 */
	private CashAmount getOeMargins(Contract instrument) 
	{
		try 
		{
			OrderEntryAPI oeapi = OrderEntryAPI.getInstance();
			OrderEntryController controller = OrderEntryController.getInstance();

			return oeapi.getContractMargins(controller.getCurrentAccountState(), controller.getTradingMode(), instrument);
		} 
		catch (Throwable e) 
		{
			ErrorReporter.report(e, getClass(), "ADetailsModel - get OE API margins");
			return null;
		}
	}

	/**
	 * Takes the schedule for the contract's elapsed value plus the secondary schedule, and sets
	 * showSeconds before any formatting because formatTime reads it.
	 */
	private void updateSessionTimes()
	{
		Contract instrument = this.instrument;
		if (instrument == null)
			return;
		
		ExchangesData exData = ExchangesData.getInstance();
		SessionSchedule sessionIcon = exData.getIconFor(instrument.getInstrument());
		
		SessionHours hours = sessionIcon == null ? null : sessionIcon.scheduleFor(instrument.getElapsed());
		SessionHours secondaryHours = sessionIcon == null ? null : sessionIcon.getSecondary();
		String exchangeCode = instrument.getInstrument().getShortCode();
		AssetClass exchange = instrument.getExchange();
		TimeBasis timebasis = GeneralSettings.getInstance().getTimestampMode();
		long age = instrument.getAge();
		
		showSeconds = (hours != null && hours.hasSeconds()) || (secondaryHours != null && secondaryHours.hasSeconds());
		
		updateTimes(hours, secondaryHours, exchangeCode, exchange, timebasis, age);
	}
	
	/**
	 * Updates the trading, settlement and weekend time details; subclasses may override it.
	 * @param hours
	 * @param secondaryHours
	 * @param exchangeCode
	 * @param exchange
	 * @param timebasis
	 * @param age
	 */
	protected void updateTimes(SessionHours hours, SessionHours secondaryHours,
							   String exchangeCode, AssetClass exchange,
							   TimeBasis timebasis, long age)
	{
		updateTradingTime(hours, timebasis, exchangeCode, exchange, age);
		setDetail("Settlement time:", formatSettlementTime(hours, timebasis, exchangeCode, exchange, age));
		
		if (sameOpenTime(hours, secondaryHours))
			setDetail("Weekend open time", null);
		else
			setDetail("Weekend open time", formatWeekendOpen(secondaryHours, timebasis, exchangeCode, exchange, age));

		if (sameCloseTime(hours, secondaryHours))
			setDetail("Weekend close time", null);
		else
			setDetail("Weekend close time", formatWeekendClose(secondaryHours, timebasis, exchangeCode, exchange, age));
	}
	
	/**
	 * True only when both schedules exist and their open times compare equal; a null on either
	 * side counts as different.
	 */
	private boolean sameOpenTime(SessionHours hours, SessionHours secondaryHours)
	{
		return hours != null && 
			   secondaryHours != null &&
			   hours.getOpen().compareTo(secondaryHours.getOpen()) == 0;
	}

	private boolean sameCloseTime(SessionHours hours, SessionHours secondaryHours)
	{
		return hours != null && 
				   secondaryHours != null &&
				   hours.getClose().compareTo(secondaryHours.getClose()) == 0;
	}

	/**
	 * Without hours the row is removed. With no usable breaks one row shows "open - close". With N
	 * breaks it writes N+1 rows: "Trading time" is open to first suspend, "Trading time1" to
	 * "Trading timeN-1" run from resume i-1 to suspend i, and "Trading timeN" runs from the last
	 * resume to close, so 2 breaks give three rows.
	 */
	private void updateTradingTime(SessionHours hours,
							       TimeBasis timebasis,
							       String exchangeCode, AssetClass exchange, long age)
	{
		if (hours == null)
		{
			setDetail("Trading time", null);
			return;
		}
		
		String start = formatTradingStart(hours, timebasis, exchangeCode, exchange, age);
		String end = formatTradingEnd(hours, timebasis, exchangeCode, exchange, age);
		ObjectList startPeriods = new ObjectList();
		ObjectList endPeriods = new ObjectList();
		
		int breakCount = hours.breakCount();
		for (int i = 0; i < breakCount; i++)
		{
			String startBreak = formatPeriodStart(hours, timebasis, exchangeCode, exchange, age, i);
			String endBreak = formatPeriodEnd(hours, timebasis, exchangeCode, exchange, age, i);
			// A break is kept only when both its suspend and resume format to non-null, which
			// keeps the two lists the same length for the pairing below.
			if (startBreak != null && endBreak != null)
			{
				startPeriods.add(startBreak);
				endPeriods.add(endBreak);
			}
		}
		
		
		if (startPeriods.size() == 0)
		{
			setDetail("Trading time", start + " - " + end);
		}
		else
		{
			// Numbered rows are inserted directly after "Trading time" in order; index advances
			// even when a label already exists, so a reload keeps the rows in place without
			// inserting duplicates.
			int index = labels.indexOf("Trading time") + 1;

			int size = startPeriods.size();
			for (int i = 0; i <= size; i++)
			{
				if (i == 0)
					setDetail("Trading time", start + " - " + (String) startPeriods.get(i));
				else
				{
					String name = "Trading time" + i; 
					if (i < size)
					{
						if (labels.indexOfEqual(name) < 0)
							labels.insert(name, index);
						setDetail(name, (String) endPeriods.get(i - 1) + " - " + (String) startPeriods.get(i));
						// Numbered rows get an empty caption, so only their time range shows.
						defaults.put(name, "");
					}
					else
					{
						if (labels.indexOfEqual(name) < 0)
							labels.insert(name, index);
						setDetail(name, (String) endPeriods.get(i - 1) + " - " + end);
						defaults.put(name, "");
					}
					index++;
				}
			}
		}
	}

	/**
	 * A null or empty value removes the row itself rather than storing a value. Removal is by
	 * identity, which matches labels built from the same string literals, since Java interns
	 * literals.
	 */
	private void setDetail(String label, String value)
	{
		if (value == null || value.isEmpty())
			labels.removeIdentity(label);
		else
			putValue(label, value);
	}
	
	/**
	 * Converts to the GUI strategy, lists each distinct leg security's short name once in leg
	 * order, adds the category description in brackets, then strips "(Electronic)". Legs on
	 * securities A, A and B give "A, B [desc]". On any failure it reports and falls back to the
	 * strategy name.
	 */
	private String buildStrategyName(Strategy strategy)
	{
		String resolved = null;
		try
		{
			// Convert to GUI contract first
			strategy = ContractConverter.convertStrategyToGui(strategy);
			ObjectListView legs = strategy.getLegs();

			Set<Security> securities = new LinkedHashSet<>();
			legs.forEach(l -> securities.add(((Contract) l).getInstrument()));
			
			StringBuilder sb = StringBuilderPool.borrow();
			for(Iterator<Security> iter = securities.iterator(); iter.hasNext();) 
			{
				Security instrument = iter.next();
				sb.append(instrument.getNameShort());
				
				if (iter.hasNext())
					sb.append(",");
				
				sb.append(" ");
			}

			if (strategy.getCategory() != null)
			{
				sb.append("[");
				sb.append(strategy.getCategory().getDescription());
				sb.append("]");
			}
			
			String text = sb.toString();
			StringBuilderPool.recycle(sb);
			resolved = TextUtils.removeText(text, "(Electronic)");
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, getClass(), "Details - strategy name for: " + strategy);
		}
		
		if (resolved == null)
			resolved = strategy.getName();
		
		return resolved;
	}
	
	/**
	 * @return the display name of the instrument
	 */
	public String getDisplayName()
	{
		Contract instrument = this.instrument;
		if (instrument == null)
			return notAvailable;
		
    	Security security = instrument.getInstrument();
    	YearCode yearCode = instrument.getSettings();

    	StringBuilder sb = StringBuilderPool.borrow();
    	
    	if (instrument instanceof Strategy)
    	{
    		Strategy strategy = (Strategy)instrument;
    		String resolved = buildStrategyName(strategy);
    		
    		if (resolved.length() > 100)
    			resolved = resolved.substring(0, 97) + "...";
    		
    		sb.append(resolved);
    	}
    	else if (instrument instanceof StockInstrument)
    	{
    		String description = ContractFactory.describe(instrument);
    		if (description == null)
    			description = getProductName(security);

    		sb.append(description);
    	}
    	else
    	{
	    	FutureMonthCode monthCode = instrument.getPricing();
	    	
	    	sb.append(getProductName(security));
	    	
	    	if (monthCode != null && !monthCode.getCode().equals("Y"))
	    	{
	    		sb.append(' ');
	    		sb.append(monthCode.getMonthName());
	    	}
	
	    	if (yearCode != null)
	    	{
	    		sb.append(' ');
	    		sb.append(yearCode.getYear());
	    	}
    	}

    	String resolved = sb.toString();
    	StringBuilderPool.recycle(sb);
    	
    	return resolved;
	}

	/**
	 * Removes the localized "(Electronic)" text, whereas buildStrategyName removes the fixed
	 * English phrase; a null name is returned as null.
	 */
	private String getProductName(Security security) 
	{
		String productName = security.getNameShort();
		
		String keyWord = "Electronic";
		String defValue = Messages.getMessage("General", keyWord);
		if (productName != null && productName.contains("(" + defValue + ")"))
		{
			String valueToRemove = "(" + defValue + ")";
			productName = productName.replace(valueToRemove, "");	
		}
		
		return productName;
	}

	/**
	 * @param hours The SessionHours for the product
	 * @param timebasis The timebasis option
	 * @param exchangeCode The exchange code used in the timezone
	 * @param exchange The exchange
	 * @return The formatted periode start value
	 */
	private String formatTradingStart(SessionHours hours,
									  TimeBasis timebasis,
									  String exchangeCode, AssetClass exchange, long age)
	{
		if (hours != null)
		{
			// The open time has no zone; a session date, when present, is formatted the same way
			// and prefixed in parentheses.
			String openTime = formatTime(hours.getOpen(), timebasis, exchangeCode, exchange, age, false);
			
			TimeOfDay sessionDate = hours.getDate();
			if (sessionDate != null)
			{
				String datePart = formatTime(sessionDate, timebasis, exchangeCode, exchange, age, false);
				openTime = "(" + datePart + ") " + openTime;
			}
			
			return openTime;
		}
		
		return quote == null ? null : quote.getFormattedTimestampIn("opsts", timebasis);
	}

	/**
	 * Returns the suspend time of the given break with its zone; getBreak is reached only when
	 * breakCount is positive, and updateTradingTime keeps period below breakCount.
	 */
	private String formatPeriodStart(SessionHours hours,
									 TimeBasis timebasis,
									 String exchangeCode, AssetClass exchange, long age,
									 int period)
	{
		if (hours != null && hours.breakCount() > 0) 
		{
			SuspensionPeriod brake = hours.getBreak(period);
			return formatTime(brake.getSuspend(), timebasis, exchangeCode, exchange, age, true);
		}
		return null;
	}
	
	/**
	 * @param hours The SessionHours for the product
	 * @param timebasis The timebasis option
	 * @param exchangeCode The exchange code used in the timezone
	 * @param exchange The exchange
	 * @return The formatted periode start value
	 */
	private String formatPeriodEnd(SessionHours hours,
								   TimeBasis timebasis,
								   String exchangeCode, AssetClass exchange, long age,
								   int period)
	{
		if (hours != null && hours.breakCount() > 0) 
		{
			SuspensionPeriod sp = hours.getBreak(period);
			// The resume time has no zone; a preopen time, when present, is prefixed in
			// parentheses.
			String resume = formatTime(sp.getResume(), timebasis, exchangeCode, exchange, age, false);
			
			TimeOfDay preopen = sp.getPreopen();
			if (preopen != null)
			{
				String openTime = formatTime(preopen, timebasis, exchangeCode, exchange, age, false);
				resume = "(" + openTime + ") " + resume;
			}
			
			return resume;
		}
		return null;
	}

	/**
	 * @param hours The SessionHours for the product
	 * @param timebasis The timebasis option
	 * @param exchangeCode The exchange code used in the timezone
	 * @param exchange The exchange
	 * @return The formatted periode end value
	 */
	private String formatTradingEnd(SessionHours hours,
								    TimeBasis timebasis,
								    String exchangeCode, AssetClass exchange, long age)
	{
		if (hours != null)
			return formatTime(hours.getClose(), timebasis, exchangeCode, exchange, age, true);
		else
			return quote == null ? null : quote.getFormattedTimestampIn("clsts", timebasis);
	}

	/**
	 * A MOMENT span shows its start with zone; any other kind shows "first - end", with the zone
	 * only on the end, and yields null if either side is null, which removes the row.
	 */
	private String formatSettlementTime(SessionHours hours, TimeBasis timebasis, 
										String exchangeCode, AssetClass exchange, long age)
	{
		if (hours == null)
			return null;

		String settlementTime = null;
	
		TimeSpan span = hours.getSettlement();
		if (span != null)
		{
			if (span.getKind() == SpanType.MOMENT)
				settlementTime = formatTime(span.getStart(), timebasis, exchangeCode, exchange, age, true);
			else
			{
				String start = formatTime(span.getFirst(), timebasis, exchangeCode, exchange, age, false);
				String end = formatTime(span.getEnd(), timebasis, exchangeCode, exchange, age, true);
				if (start != null && end != null)
					settlementTime = start + " - " + end;
			}
		}
		return settlementTime;
	}

	private String formatWeekendOpen(SessionHours hours, TimeBasis timebasis, 
									String exchangeCode, AssetClass exchange, long age)
	{
		if (hours == null)
			return null;

		return formatTime(hours.getOpen(), timebasis, exchangeCode, exchange, age, true);
	}

	private String formatWeekendClose(SessionHours hours, TimeBasis timebasis, 
									String exchangeCode, AssetClass exchange, long age)
	{
		if (hours == null)
			return null;

		return formatTime(hours.getClose(), timebasis, exchangeCode, exchange, age, true);
	}

	/**
	 * This method will format the pattern so we can add the value.
	 * @param time The time value time
	 * @param timebasis The timebasis local or exchange
	 * @param exchangeCode The code of the exchange
	 * @param exchange The exchange
	 * @return The formatted string value
	 */
	protected String formatTime(TimeOfDay time, TimeBasis timebasis, 
							    String exchangeCode, AssetClass exchange, long age,
							    boolean includeTimeZone)
	{
		if (time == null)
			return null;

		int hour = time.getHour();
		int minutes = time.getMinute();
		int seconds = time.getSecond();
		String timeZone = null;

		// if the consumer requested local time, adjust the hour:minute to match client's time zone
		if (timebasis == TimeBasis.LOCAL)
		{
			CalendarClock clock = CalendarClock.getServerCalendar();
			clock.setField(Calendar.HOUR_OF_DAY, hour);
			clock.setField(Calendar.MINUTE, minutes);
			clock.setField(Calendar.SECOND, seconds);
			// age is added in milliseconds, so 3600000 moves the time one hour forward and can
			// roll it past midnight.
			clock.setTimeInMillis(clock.getTimeInMillis() + age);

			hour = clock.getField(Calendar.HOUR_OF_DAY);
			minutes = clock.getField(Calendar.MINUTE);
			seconds = clock.getField(Calendar.SECOND);
			timeZone = TimeOffsets.defaultZoneName();

			// The adjusted calendar is handed back to CalendarClock after its fields have been
			// read.
			CalendarClock.setServerCalendar(clock);
		}
		else // exchange/instrument
			timeZone = ExchangesData.getInstance().getTimeZoneId(exchangeCode, exchange);

		StringBuilder sb = new StringBuilder();

		// The Asian edition shows hours 0 and 12 as 0, others as 12; 12:30 becomes "0:30 PM" there
		// and "12:30 PM" elsewhere.
		int imidNight = ProductConfig.isAsianEdition() ? 0 : 12;
		int iHour = hour == 0 || hour == 12 ? imidNight : (hour < 12 ? hour : hour - 12); // hours 0 and 12 are shown as imidNight
		
		sb.append(iHour).append(':');
		if (minutes < 10)
			sb.append('0');
		sb.append(minutes);

		if (showSeconds)
		{
			sb.append(':');
			if (seconds < 10)
				sb.append('0');
			sb.append(seconds);
		}
    
		sb.append(' ');
		sb.append(hour < 12 ? "AM": "PM");

		// The zone is appended only when requested, so start times of a range omit it and only the
		// end carries it.
		if (timeZone != null && includeTimeZone)
		{
			sb.append(' ');
			sb.append(timeZone);
		}

		return sb.toString();
	}

	/**
	 * Uses the quote's expiry, not the contract's, so it is N/A until a quote with an expiry is
	 * loaded.
	 */
	private String getExpirationDate()
	{
		DateTime expiry = quote == null ? null : quote.getExpiry();
    	return expiry == null ? notAvailable : expiry.getDateString();
	}

	/**
	 * This method returns a (possibly localized) version of this instruments 
	 * expiration date, based on the current global setting.
	 * @return the instrument's formatted expiration date.
	 */
	protected String getLocalizedExpiration()
	{
		DateTime expiry = quote == null ? null : quote.getExpiry();
    	if (expiry == null)
    		return notAvailable;

		if (ProductConfig.getLanguage() != Language.LANGUAGE_EN)
			return formatLocalizedDate(expiry);

		return expiry.getDateString();
	}
	
	/**
	 * Builds the date from the expiry's millis; returns null for English, a case
	 * getLocalizedExpiration handles before calling.
	 */
	private String formatLocalizedDate(DateTime expiry)
	{
		if (expiry == null)
			return notAvailable;
		
		if (ProductConfig.getLanguage() != Language.LANGUAGE_EN)
		{
			Locale locale = ProductConfig.getLanguage().getLocale();
			DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.FULL, locale);
			return dateFormat.format(new Date(expiry.getMillis()));
		}

		return null;
	}
	
    /**
     * The first matching check wins, so order matters: ContractDetails is tested before Strategy
     * and StockInstrument, and TypedDerivative before IwDerivative and SwDerivative, so a contract
     * matching more than one type gets the earlier model. The others fall to the factory's rate,
     * custom and formula checks, then ExpiringContractModel. Null input gives null.
     */
    public static DetailsModel create(Contract contract)
    {
    	if (contract == null)
    		return null;
    		
    	DetailsModel result = null;

		if(contract instanceof CVS.contract.ContractDetails)
		{
			result = new OptionsModel(contract);
		}
		else if (contract instanceof Strategy)
		{
			result = new TooltipController((Strategy)contract);
		}
		else if (contract instanceof StockInstrument)
		{
			result = new BasicFutureModel((StockInstrument)contract);
		}		
    	else if (contract instanceof CVS.derivatives2.Contract)
    	{
    		result = new EquityDetailsModel((Instrument2)contract);
    	}
    	else if (contract instanceof CbbDerivative)
    	{
    		CbbDerivative instr = (CbbDerivative)contract;
			result = new CbbDerivativeModel(instr);
    	}

    	else if (contract instanceof CwDerivative)
    	{
			result = new CwDerivativeModel((CwDerivative)contract);
    	}
    	else if (contract instanceof DlDerivative)
    	{
    		result = new DlDerivativeModel((DlDerivative)contract);
    	}
    	else if (contract instanceof DwDerivative)
    	{
			result = new DwDerivativeModel((DwDerivative)contract);
    	}
    	else if (contract instanceof TypedDerivative)
    	{
    		result = new WrappedDetailsModel((TypedDerivative)contract);
    	}
    	else if (contract instanceof IwDerivative)
    	{
			result = new IwDerivativeModel((IwDerivative)contract);
    	}
    	else if (contract instanceof SwDerivative)
    	{
			result = new SwDerivativeModel((SwDerivative)contract);
    	}
		else if (ContractFactory.getInstance().isRate(contract))
		{
			result = new BasicContractModel(contract);
		}
		else if (ContractFactory.getInstance().isCustom(contract))
		{
			result = new SessionDetailsModel(contract);
		}
		else if (ContractFactory.getInstance().isFormula(contract))
		{
			result = new MinimalContractModel(contract);
		}
		else
		{
			result = new ExpiringContractModel(contract);
		}
		
		return result;
    }
	/**
	 * Keeps every key but sets values and captions to empty strings, so getValue then returns ""
	 * instead of "Loading...". Replacing existing keys while iterating keySet is allowed, since it
	 * does not change the map's structure.
	 */
	public void clearValues() 
	{
		// Clear values
		for(String key : values.keySet())
		{
			values.put(key, "");
		}
		
		for(String key : defaults.keySet())
		{
			defaults.put(key, "");
		}
	}
}
