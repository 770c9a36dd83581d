package CVS.quotes;

import CVS.ProductConfig;
import CVS.VersionType;
import CVS.collections.BiMap;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ExchangesData;
import CVS.contract.PriceCodec;
import CVS.contract.TimeBasis;
import CVS.schedule.SessionSchedule;
import CVS.util.CalendarClock;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.LogDestination;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/** Snapshot of cached quote fields for a given contract.
 * 
 * <p>Values are kept in maps keyed by short field codes, split into prices, timestamps,
 * sizes, dates and text entries. Listeners are notified when fields change. */
public class QuoteModel extends CVS.LifecycleObject {

		/** the contract this quote belongs to */
		private CVS.contract.Contract source;
		
		/** total number of level references */
		private int levelCount;
		
		/** field code to NumericCell */
		private Hashtable fields;
		
		/** field code to TimeValue */
		private Hashtable timestamps;
		
		/** field code to DoubleValue sizes */
		private Hashtable sizes;
		
		/** field code to ContractLabel dates */
		private Hashtable dates;
	
		/** field code to TextValue entries */
		private Hashtable entries;
		
		/** registered listeners */
		private CVS.collections.ObjectList listeners;
	
		/** price format of the underlying */
		private char formatChar;
		
		/** tick size of the underlying */
		private double formatScale;
	
		/** currency info of the underlying */
		private CVS.contract.Money sourceInfo;
		
		/** whether the session is currently trading */
		private boolean trading;
	
		/** whether updates are active for this quote */
		private boolean active;
		
		/** whether the contract kind is supported */
		private boolean valid;
		
		/** reloaded flag, copied from another quote */
		private boolean reloaded;
		
		/** the series for this quote */
		private OptionSeries series;
	
		/** rounding parity */
		private RoundMode parity = RoundMode.EVEN;
		
		/** current bid/ask level of this quote */
		private BidAskMode level = BidAskMode.NO_BID_ASK;
	
		/** trading status info */
		private TradingStatus tradeInfo;
		
		/** pool of change sets used for update cycles */
		private ObjectPool updater;
		
		/** current adjustment, if any */
		private Adjustment adjustment;
		
	/**
	 * Creates a quote for the given contract
	 */
	protected QuoteModel(CVS.contract.Contract source) {
		super();
		
		this.source = source;
		// The format comes from the contract. updateParams re-reads it later.
		this.formatChar = source.getPriceSymbol();
		this.formatScale = source.getTickSize();
		this.sourceInfo = source.getCurrency();
		
		// Capacities are only starting sizes, and subclasses may add more codes.
		this.fields = new Hashtable(14);
		initFields(fields);
		this.timestamps = new Hashtable(14);
		initTimestamps(timestamps);
		this.sizes = new Hashtable(6);
		initSizes(sizes);
		this.dates = new Hashtable(2);
		initDates(dates);
		
		// Empty by default, and filled only by subclasses through initEntries or addEntry.
		this.entries = new Hashtable(0);
		initEntries(entries);
		
		this.listeners = new CVS.collections.ObjectList(1);
		this.updater = new ObjectPool(this);
		
		this.series = new OptionSeries(this);
		
		this.adjustment = null;
		this.levelCount = 0;
		this.trading = false;
		
		
		try {
			// Perpetual contracts start inactive. If the check throws, the quote is active.
			this.active = !source.isPerpetual();
		} catch(Throwable t){
			this.active = true;
		}
		
		// Support is decided once, from the contract's instrument kind at construction.
		this.valid = isSupported(source);
	}
	
	@Override
	protected void release() {
		// Release runs only once. Pools and listeners are released before the maps are emptied.
		if (isReleased2()) return;
		beginRelease();
		
		//Objects
		updater.release();
		listeners.release();
		
		//Maps
		fields.clear();
		timestamps.clear();
		sizes.clear();
		dates.clear();
		entries.clear();
		
		// The lazy mappings are only present if something requested them.
		if (sizeMapping!=null) {
			sizeMapping.release();
			sizeMapping = null;
		}
		if (timestampKeys!=null) {
			timestampKeys.release();
			timestampKeys = null;
		}
		if (dateKeys!=null) {
			dateKeys.release();
			dateKeys = null;
		}
		if (sizeKeys!=null) {
			sizeKeys.release();
			sizeKeys = null;
		}
		
		super.release();
	}
	
	/**
	 * @return total number of level references
	 */
	protected int getLevelCount() {
		return levelCount;
	}
	
	/**
	 * @return contract this quote links to
	 */
	public CVS.contract.Contract getUnderlying() {
		return source;
	}
	
	/**
	 * @param code - field code
	 * @return flag of the given field, false if the field is unknown
	 */
	public boolean isFlagSet(String code) {
		NumericCell field = null;
		// A null code reads as an unknown field. Hashtable rejects null keys.
		if (code!=null) field = (NumericCell)fields.get(code);
		return field != null ? field.isFlagF() : false;
	}
	
	/**
	 * @param code - field code
	 * @return flag of the given field, false if the field is unknown
	 */
	public boolean isFlagEnabled(String code) {
		NumericCell field = null;
		if (code!=null) field = (NumericCell)fields.get(code);
		return field != null ? field.isFlagP() : false;
	}
	
	/** returns the field value, NaN if the field is unknown */
	public double getValueFor(String code) {
		NumericCell field = null;
		if (code!=null) field = (NumericCell)fields.get(code);
		return field != null ? field.getValue() : nan();
	}
	
	/** returns the field value as text, null if the field is unknown
	 */
	public String getText(String code) {
		NumericCell field = null;
		if (code!=null) field = (NumericCell)fields.get(code);
		return field != null ? field.getText() : null;
	}
	
	/**
	 * @return all field codes known by this quote
	 */
	protected Set fieldNames() {
		return fields.keySet();
	}
	
	/** allocates the price fields */
	protected void initFields(Hashtable values) {
		values.put("cl1", new NumericCell(this));
		values.put("cl2", new NumericCell(this));
		// The fallback cell reads cl1 and cl2 from the map, so those two must be put first. The
		// same applies to op below.
		values.put("cl", new FallbackQuote(this, (NumericCell)values.get("cl1"), (NumericCell)values.get("cl2")));
		values.put("op1", new NumericCell(this));
		values.put("op2", new NumericCell(this));
		values.put("op", new FallbackQuote(this, (NumericCell)values.get("op1"), (NumericCell)values.get("op2")));
		
		values.put("ak", new NumericCell(this));
		values.put("bd", new NumericCell(this));
		values.put("tdak", new NumericCell(this));
		values.put("tdbd", new NumericCell(this));
		
		values.put("hg", new NumericCell(this));
		values.put("lw", new NumericCell(this));
		values.put("ls", new NumericCell(this));
		values.put("st", new SuffixedNumericCell(this));
		values.put("ist", new NumericCell(this));
		values.put("ps", new NumericCell(this));
		
		values.put("nc", new NumericCell(this));
		
		values.put("dhlmin", new NumericCell(this));
		values.put("dhlmax", new NumericCell(this));
		values.put("best", new TypedQuote(this));
		values.put("ncbest", new NumericCell(this));
		values.put("iop", new NumericCell(this));
	}

	/** registers a new field for a custom code
	 */
	protected void addField(String code) {
		fields.put(code, new NumericCell(this));
	}
	
	/**
	 * @return always true
	 */
	protected boolean isFieldAllowed(String code) {
		return true;
	}
	
	/**
	 * @return always true
	 */
	protected boolean isTimestampAllowed(String code) {
		return true;
	}
	
	/** formats a price with the current format
	 * @param price - price to format
	 */
	protected String formatPrice(double price) {
		return PriceCodec.formatValue(getFormatChar(), price);
	}
	
	/** parses a price from text
	 * @param price - text to parse
	 */
	protected double parsePrice(String price) {
		return PriceCodec.parsePrice(price);
	}
	
	/** checks the given price text with the price codec
	 *  @param value - to check
	 */
	protected boolean isValidPrice(String value) {
		return PriceCodec.hasFractionMark(value);
	}
	
	/**
	 * @param field - field code
	 * @return field with the given code or null
	 */
	protected NumericCell getField(String field) {
		return field==null ? null : (NumericCell)fields.get(field);
	}
	
	/**
	 * @param name - name of field to check
	 * @return true if field with given name exists for this quote
	 */
	public boolean hasField(String name) {
		return name==null ? false : fields.get(name)!=null;
	}
	
	/** sets the price format from the given text, only if no format was set yet
	 * @param sample - price text
	 */
	protected void updateFormat(String sample) {
		// A blank format char means no format was set yet, so the first sample fixes the format
		// and later samples are ignored.
		if (getFormatChar()==' ') {
			char format = PriceCodec.readCode(sample);
			setFormat(format, PriceCodec.getUnit(format));
		}
	}
	
	/** sets the price format from the magnitude of the given value, only if no format was set yet
	 * @param sample - price value
	 */
	protected void updateFormatFor(double sample) {
		if (getFormatChar()==' ') {
			// Values of magnitude 1 or more get format '2', smaller ones get '4'. For example,
			// 12.5 gives '2' and 0.35 gives '4'. Double.compare orders NaN above 1.0, so NaN gives
			// '2'.
			int newFormat = (Double.compare(Math.abs(sample), 1.0)>=0 ? '2' : '4');
			setFormat((char)newFormat, PriceCodec.getUnit((char)newFormat));
		}
	}
	
	// SNAPSHOTS
	
	/**
	 * @param code
	 * @return time in millis, exchange time basis
	 */
	public long getTimestamp(String code) {
		return getTimestampIn(code, TimeBasis.EXCHANGE);
	}

	/**
	 * @param basis - time basis to use
	 */
	public long getTimestampIn(String code, TimeBasis basis) {
		TimeValue timestamp = null;
		if (code!=null) timestamp = (TimeValue)timestamps.get(code);
		if (timestamp!=null) return timestamp.getTimeIn(basis);
		return zeroLong();
	}
	
	/**
	 * @param code
	 * @return time as text, exchange time basis
	 */
	public String getFormattedTimestamp(String code) {
		return getFormattedTimestampIn(code, TimeBasis.EXCHANGE);
	}

	/**
	 * @param basis - time basis to use
	 */
	public String getFormattedTimestampIn(String code, TimeBasis basis) {
		TimeValue timestamp = null;
		if (code!=null) timestamp = (TimeValue)timestamps.get(code);
		if (timestamp!=null) return timestamp.getTextFor(basis);
		return null;
	}
	
	/**
	 * @return all timestamp codes known by this quote
	 */
	protected Set timestampNames() {
		return timestamps.keySet();
	}
	
	/** allocates the timestamp fields */
	protected void initTimestamps(Hashtable values) {

		values.put("cl1ts", new TimeValue(this));
		values.put("cl2ts", new TimeValue(this));
		// Built from cl1ts and cl2ts, which must already be in the map.
		values.put("clts", new FallbackValue(this, (TimeValue)values.get("cl1ts"), (TimeValue)values.get("cl2ts")));
		values.put("op1ts", new TimeValue(this));
		values.put("op2ts", new TimeValue(this));
		values.put("opts", new FallbackValue(this, (TimeValue)values.get("op1ts"), (TimeValue)values.get("op2ts")));
		
		values.put("akts", new TimeValue(this));
		values.put("bdts", new TimeValue(this));
		values.put("hgts", new TimeValue(this));
		values.put("lsts", new TimeValue(this));
		values.put("lwts", new TimeValue(this));
		values.put("istts", new TimeValue(this));
		values.put("psts", new TimeValue(this));
		values.put("stts", new TimeValue(this));
		values.put("ts", new TimeValue(this));
		values.put("opsts", new TimeValue(this));
		values.put("clsts", new TimeValue(this));
		values.put("iot", new TimeValue(this));
	}
	
	/** registers a new timestamp field
	 * @param code - key to use
	 */
	protected void addTimestamp(String code) {
		timestamps.put(code, new TimeValue(this));
	}
	
	/** returns the timestamp field for the given code
	 */
	protected TimeValue getTimestampField(String code) {
		return (TimeValue)timestamps.get(code);
	}

	/** returns whether the quote has a timestamp field for the given code
	 * @param code
	 */
	public boolean hasTimestamp(String code) {
		return timestamps.get(code)!=null;
	}
	
	// SIZES
	/** returns the size as int, 0 if missing
	 *  @param code
	 */
	public int getInt(String code) {
		// Narrowing to int keeps only the low 32 bits of values beyond the int range.
		return (int)getRoundedLong(code);
	}

	/** returns the rounded size, 0 if missing
	 *  @param code
	 */
	public long getRoundedLong(String code) {
		double dVal = getNumber(code);
		// NaN becomes 0. Math.round rounds half up, so 2.5 gives 3 and -2.5 gives -2.
		return Double.isNaN(dVal) ? 0 : Math.round(dVal);
	}
	
	/** returns the size value, 0.0 if the field is unknown
	 *  @param code
	 */
	public double getNumber(String code) {
		DoubleValue value = (DoubleValue)sizes.get(code);
		// Unknown sizes read as 0.0, while unknown prices read as NaN.
		return value!=null ? value.getValue() : 0.0;
	}
	
	/** size text for the given code, else empty string
	 * @param code
	 */
	public String getSizeText(String code) {
		DoubleValue size = code==null ? null : (DoubleValue)sizes.get(code);
		return size!=null ? size.getText() : "";
	}
	
	/**
	 * @return all size codes known by this quote
	 */
	protected Set sizeNames() {
		return sizes.keySet();
	}
	
	/** allocates the size fields */
	protected void initSizes(Hashtable values) {
		values.put("aksz", new WholeNumberCell(this));
		values.put("bdsz", new WholeNumberCell(this));
		values.put("imaksz", new WholeNumberCell(this));
		values.put("imbdsz", new WholeNumberCell(this));
		values.put("outaksz", new WholeNumberCell(this));
		values.put("outbdsz", new WholeNumberCell(this));
		values.put("tdaksz", new WholeNumberCell(this));
		values.put("tdbdsz", new WholeNumberCell(this));
		values.put("lssz", new WholeNumberCell(this));
		values.put("cts", new WholeNumberCell(this));
		values.put("vl", new WholeNumberCell(this));
		values.put("oi", new WholeNumberCell(this));
		values.put("td", new WholeNumberCell(this));
		values.put("pnc", new PercentCell(this));
		values.put("iov", new WholeNumberCell(this));
	}
	
	/** registers a new size field in whole number format
	 * @param code - key to use
	 */
	protected void addSize(String code) {
		sizes.put(code, new WholeNumberCell(this));
	}
	
	/** registers a new size field as a plain value
	 * @param code - key to use
	 */
	protected void addSizeValue(String code) {
		sizes.put(code, new DoubleValue(this));
	}
	
	/** returns the size field for the given code
	 * @param code
	 */
	protected DoubleValue getSize(String code) {
		return (DoubleValue)sizes.get(code);
	}
	
	/**
	 * @param name - name of field to check
	 * @return true if size with given name exists for this quote
	 */
	public boolean hasSize(String name) {
		return sizes.get(name)!=null;
	}
	
	// DATES
	
	/** returns the date for the given code, null if the field is unknown
	 * @param code
	 */
	public DateTime getDate(String code) {
		ContractLabel contractLabel = (ContractLabel)dates.get(code);
		return contractLabel!=null ? contractLabel.getContract() : null;
	}
	
	/**
	 * @return date text value for given code if any, else empty string
	 * @param code
	 */
	public String getDateText(String code) {
		ContractLabel date = code==null ? null : (ContractLabel)dates.get(code);
		return date!=null ? date.getLabel() : "";
	}
	
	/**
	 * @return all date codes known by this quote
	 */
	protected Set dateNames() {
		return dates.keySet();
	}
	
	/** allocates the date fields */
	protected void initDates(Hashtable values) {
		values.put("dtexp", new ContractLabel(this));
		values.put("dttd", new ContractLabel(this));
		values.put("dtact", new ContractLabel(this));
	}
	
	/** registers a new date field
	 * @param code - key to use
	 */
	protected void addDate(String code) {
		dates.put(code, new ContractLabel(this));
	}
	
	/** returns the date field for the given code
	 * @param code
	 */
	protected ContractLabel getDateField(String code) {
		return (ContractLabel)dates.get(code);
	}
	
	// ENTRIES
	
	/** entry value for the given code, else null
	 * @param code
	 */
	public String getEntryValue(String code) {
		TextValue value = (TextValue)entries.get(code);
		return value!=null ? value.getValue() : null;
	}
	
	/** entry text for the given code, else empty string
	 * @param code
	 */
	public String getEntryText(String code) {
		TextValue entry = code==null ? null : (TextValue)entries.get(code);
		return entry!=null ? entry.getValueOrEmpty() : "";
	}
	
	/**
	 * @return all entry codes known by this quote
	 */
	protected Set entryNames() {
		return entries.keySet();
	}
	
	/** allocates the entry fields, none by default */
	protected void initEntries(Hashtable values) {
	}
	
	/** registers a new entry field
	 * @param code - key to use
	 */
	protected void addEntry(String code) {
		entries.put(code, new TextValue(this));
	}
	
	/** returns the entry field for the given code
	 * @param code
	 */
	protected TextValue getEntry(String code) {
		return (TextValue)entries.get(code);
	}
	
	// FIELDS
	
	/** returns the current price format char
	 */
	public char getFormatChar() {
		return formatChar;
	}
	
	/** returns the current price scale
	 */
	public double getFormatScale() {
		return formatScale;
	}

	/** sets the price format and passes it on to the contract
	 * @param formatChar
	 */
	protected void setFormat(char formatChar, double formatScale) {
		this.formatChar = formatChar;
		this.formatScale = formatScale;
		// Unlike updateParams, this also pushes the format to the contract.
		source.setPriceValue(formatChar, formatScale);
	}
	
	/** recomputes net change and percent change against the prior settlement
	 * @param changedFields
	 */
	protected void updateChange(StringSet changedFields) {
		NumericCell changeField = (NumericCell)fields.get("nc");
		if (changeField==null) return;
		DoubleValue changePct = (DoubleValue)sizes.get("pnc");
		if (changePct==null) return;
		
		NumericCell priorField = (NumericCell)fields.get("ps");
		if (priorField==null) return;
		NumericCell closeField = (NumericCell)fields.get("ls");
		// Outside trading, a valid settlement replaces the last price as the close used for the
		// change.
		if (!trading) {
			NumericCell settlementField = (NumericCell)fields.get("st");
			if (settlementField.isValid()) closeField = settlementField;
		}
		
		if (isNumber(priorField.getValue()) && isNumber(closeField.getValue())) {
			changeField.setValue(closeField.getValue()-priorField.getValue());
			// A prior of 0 clears the percent instead of dividing by zero. Using abs keeps the
			// percent's sign equal to the net change's sign. For example, prior 50 and close 52
			// give nc 2 and pnc 4.0; prior -10 and close -8 give nc 2 and pnc 20.0.
			if (Double.compare(priorField.getValue(), 0.0)==0) changePct.clear();
			else changePct.setValue(100.0 * changeField.getValue()/Math.abs(priorField.getValue()));
		} else {
			changeField.refresh();
			changePct.clear();
		}
		
		// Both codes are reported on every call, whether or not the values changed.
		changedFields.addIfAbsent("nc");
		changedFields.addIfAbsent("pnc");
	}
	
	/** clears bid and/or ask prices, sizes and timestamps that are stale or crossed
	 * @param tradeFlag - whether a trade was updated
	 * @param bidFlag - whether the bid was updated
	 * @param askFlag - whether the ask was updated
	 * @param changedFields - receives the codes of cleared fields
	 */
	protected void updateSides(boolean tradeFlag, boolean bidFlag, boolean askFlag, StringSet changedFields) {
		if (!isValid()) return;
		
		double bidValue = getValueFor("bd");
		double askValue = getValueFor("ak");
		boolean clearBid = false;
		boolean clearAsk = false;
		
		// Outside trading hours both sides are cleared. Each is only touched if it still holds a
		// number.
		if (!trading) {
			clearBid = true;
			clearAsk = true;
		} else if (tradeFlag && isNumber(getValueFor("ls"))) {
			long askTS = getTimestamp("akts");
			long bidTS = getTimestamp("bdts");
			double lastPrice = getValueFor("ls");
			long lastTS = getTimestamp("lsts");
			if (!isNumber(lastPrice)) {
				lastPrice = getValueFor("st");
				lastTS = getTimestamp("stts");
			}
			
			// When both sides were updated with the trade, each side is cleared if its timestamp
			// is older than the last trade's. A timestamp of 0 means unset, so an unset side
			// counts as older.
			if ((bidFlag && askFlag)) {
				clearBid = bidTS < lastTS;
				clearAsk = askTS < lastTS;
			} else if (bidFlag) clearAsk = Double.compare(bidValue, askValue)>=0;
			else if (askFlag) clearBid = Double.compare(askValue, bidValue)<=0;
			else {
				// When neither side was updated, the trade price clears a side it went through.
				// For example, last 101 against ask 100 clears the ask.
				clearAsk = Double.compare(lastPrice, askValue)>0;
				clearBid = Double.compare(lastPrice, bidValue)<0;
			}
		} else if ((bidFlag && askFlag)) {
		} else {
			// Without a trade, an ask update, or no flag at all, clears the bid when ask <= bid.
			// Double.compare orders NaN above every number, so a NaN ask never clears a numeric
			// bid.
			if (bidFlag) clearAsk = Double.compare(bidValue, askValue)>=0;
			else clearBid = Double.compare(askValue, bidValue)<=0;
		}
		
		// The price, the three sizes and the timestamp of a side are cleared together. All their
		// codes are reported even when a size cell is absent.
		if (clearBid && isNumber(bidValue)) {
			NumericCell priceCell = (NumericCell)fields.get("bd");
			priceCell.refresh();
			changedFields.addIfAbsent("bd");
			DoubleValue sizeCell = (DoubleValue)sizes.get("bdsz");
			if (sizeCell!=null) sizeCell.clear();
			changedFields.addIfAbsent("bdsz");
			sizeCell = (DoubleValue)sizes.get("imbdsz");
			if (sizeCell!=null) sizeCell.clear();
			changedFields.addIfAbsent("imbdsz");
			sizeCell = (DoubleValue)sizes.get("outbdsz");
			if (sizeCell!=null) sizeCell.clear();
			changedFields.addIfAbsent("outbdsz");
			((TimeValue)timestamps.get("bdts")).reset();
			changedFields.addIfAbsent("bdts");
		}
		if (clearAsk && isNumber(askValue)) {
			NumericCell priceCell = (NumericCell)fields.get("ak");
			priceCell.refresh();
			changedFields.addIfAbsent("ak");
			DoubleValue sizeCell = (DoubleValue)sizes.get("aksz");
			if (sizeCell!=null) sizeCell.clear();
			changedFields.addIfAbsent("aksz");
			sizeCell = (DoubleValue)sizes.get("imaksz");
			if (sizeCell!=null) sizeCell.clear();
			changedFields.addIfAbsent("imaksz");
			sizeCell = (DoubleValue)sizes.get("outaksz");
			if (sizeCell!=null) sizeCell.clear();
			changedFields.addIfAbsent("outaksz");
			((TimeValue)timestamps.get("akts")).reset();
			changedFields.addIfAbsent("akts");
		}
	}
		
	// UPDATES

	/** copies the state of the given quote and notifies listeners
	 * @param toCopy
	 */
	protected void copyFrom(QuoteModel toCopy) {
		copyState(toCopy, true);
	}
	
	/** copies the state of the given quote
	 * @param toCopy - quote to copy from
	 * @param notify - whether listeners are notified of the changes
	 */
	protected void copyState(QuoteModel toCopy, boolean notify) {
		try {
			// The reloaded flag and level are copied outside the synchronized block.
			this.reloaded = toCopy.isReloaded();
			this.level = toCopy.getLevel();
			
			StringSet changes = updater.obtain();
			Iterator refsItr;
			// The lock order is this, then each map. Other code that locks a map and then this
			// could deadlock against it.
			synchronized(this) {
				changes.clear();
				// Sized to hold every code of the five maps plus "ss".
				changes.addInt(fields.size()+timestamps.size()+sizes.size()+dates.size()+entries.size()+1);
				
				synchronized (fields) {
					refsItr = fields.keySet().iterator();
					while (refsItr.hasNext()) {
						String code = (String)refsItr.next();
						if (code==null) continue;
						NumericCell destCell = (NumericCell)fields.get(code);
						// The destination is cleared first, so codes the source quote lacks end up
						// empty rather than keeping old values.
						destCell.refresh();
						
						NumericCell srcCell = (NumericCell)toCopy.fields.get(code);
						if (srcCell!=null) destCell.copyFrom(srcCell);
						// Every code is reported as changed, whether or not its value differs.
						changes.addIfAbsent(code);
					}
				}
				synchronized (timestamps) {
					refsItr = timestamps.keySet().iterator();
					while (refsItr.hasNext()) {
						String timeId = (String)refsItr.next();
						if (timeId==null) continue;
						TimeValue destTS = (TimeValue)timestamps.get(timeId);
						destTS.reset();
						
						TimeValue srcTS = (TimeValue)toCopy.timestamps.get(timeId);
						if (srcTS!=null) destTS.setTimestamp(srcTS.getTimestamp());
						changes.addIfAbsent(timeId);
					}
				}
				synchronized (sizes) {
					refsItr = sizes.keySet().iterator();
					while (refsItr.hasNext()) {
						String sizeId = (String)refsItr.next();
						if (sizeId==null) continue;
						DoubleValue destSize = (DoubleValue)sizes.get(sizeId);
						if (destSize!=null) destSize.clear();
						
						DoubleValue srcSize = (DoubleValue)toCopy.sizes.get(sizeId);
						if (srcSize!=null) destSize.setValue(srcSize.getValue());
						changes.addIfAbsent(sizeId);
					}
				}
				synchronized (dates) {
					refsItr = dates.keySet().iterator();
					while (refsItr.hasNext()) {
						String dateId = (String)refsItr.next();
						if (dateId==null) continue;
						ContractLabel destLabel = (ContractLabel)dates.get(dateId);
						if (destLabel!=null) destLabel.clearContract();
						
						ContractLabel srcLabel = (ContractLabel)toCopy.dates.get(dateId);
						if (srcLabel!=null) destLabel.setContract(srcLabel.getContract());
						changes.addIfAbsent(dateId);
					}
				}
				synchronized (entries) {
					refsItr = entries.keySet().iterator();
					while (refsItr.hasNext()) {
						String entryId = (String)refsItr.next();
						if (entryId==null) continue;
						TextValue destEntry = (TextValue)entries.get(entryId);
						if (destEntry!=null) destEntry.clear();
						
						TextValue srcEntry = (TextValue)toCopy.entries.get(entryId);
						if (srcEntry!=null) destEntry.setValue(srcEntry.getValue());
						changes.addIfAbsent(entryId);
					}
				}
				
				this.trading = toCopy.trading;
				// The format is assigned directly, not through setFormat, so the contract's price
				// value is not updated here.
				this.formatChar = toCopy.formatChar;
				this.formatScale = toCopy.formatScale;
				this.sourceInfo = toCopy.sourceInfo;
				this.tradeInfo = toCopy.tradeInfo;
				
				// "ss" is always reported, along with the trading state, format and trade info
				// copied above.
				changes.addIfAbsent("ss");
				
				// The adjustment is compared by identity. setAdjustment also reports this quote to
				// the update handler.
				if (getAdjustment()!=toCopy.getAdjustment()) {
					setAdjustment(toCopy.getAdjustment());
					changes.addIfAbsent("ca");
				}
				setBest(toCopy.getBest());
				setExpiry(toCopy.getExpiry());
			}
			
			// Listeners are called after the locks are released. The change set goes back to the
			// pool only after notification.
			if (notify) notifyUpdated(changes.toArray());
			updater.recycle(changes);
			
		} catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "reload quote:" + source);
		}
	}
	
	/** clears all fields, sizes, dates, entries and timestamps and notifies listeners
	 */
	protected void reset() {
		try {
			StringSet changes = updater.obtain();
			Iterator refsItr;
			synchronized (this) {
				changes.clear();
				
				synchronized (fields) {
					refsItr = fields.keySet().iterator();
					while (refsItr.hasNext()) {
						String code = (String)refsItr.next();
						if (code==null) continue;
						
						((NumericCell)fields.get(code)).refresh();
						changes.addIfAbsent(code);
					}
				}
				synchronized (timestamps) {
					refsItr = timestamps.keySet().iterator();
					while (refsItr.hasNext()) {
						String timeId = (String)refsItr.next();
						if (timeId==null) continue;
						
						((TimeValue)timestamps.get(timeId)).reset();
						changes.addIfAbsent(timeId);
					}
				}
				synchronized (sizes) {
					refsItr = sizes.keySet().iterator();
					while (refsItr.hasNext()) {
						String sizeId = (String)refsItr.next();
						if (sizeId==null) continue;
						DoubleValue destSize = (DoubleValue)sizes.get(sizeId);
						if (destSize!=null) destSize.clear();
						
						changes.addIfAbsent(sizeId);
					}
				}
				synchronized (dates) {
					refsItr = dates.keySet().iterator();
					while (refsItr.hasNext()) {
						String dateId = (String)refsItr.next();
						if (dateId==null) continue;
						ContractLabel destLabel = (ContractLabel)dates.get(dateId);
						if (destLabel!=null) destLabel.clearContract();
						
						changes.addIfAbsent(dateId);
					}
				}
				synchronized (entries) {
					refsItr = entries.keySet().iterator();
					while (refsItr.hasNext()) {
						String entryId = (String)refsItr.next();
						if (entryId==null) continue;
						TextValue entry = (TextValue)entries.get(entryId);
						if (entry!=null) entry.clear();
						
						changes.addIfAbsent(entryId);
					}
				}
				
				// Reset clears the trade info but keeps the trading flag, format and series.
				tradeInfo = null;
				
				changes.addIfAbsent("ss");
				
				if (getAdjustment()!=null) {
					setAdjustment(null);
					changes.addIfAbsent("ca");
				}
			}
			
			// Reset always notifies listeners, unlike copyState with notify false.
			notifyUpdated(changes.toArray());
			updater.recycle(changes);
			
		} catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "reset quote:" + source);
		}
	}

	/** creates a new quote for the same contract holding a copy of this state
	 * @return copy of this model
	 */
	protected QuoteModel copy() {
		QuoteModel dup = new QuoteModel(source);
		// The new quote has no listeners yet, so the notification in copyFrom reaches nobody.
		dup.copyFrom(this);
		return dup;
	}
	
	/** adds a listener for field updates
	 * @param listener - to add
	 */
	public void addListener(SyntheticQuoteListener listener) {
		listeners.add(listener);
	}

	/** removes a listener
	 * @param listener - to remove
	 */
	public void removeListener(SyntheticQuoteListener listener) {
		listeners.removeIdentity(listener);
	}
	
	/** notifies all listeners of updated fields
	 * @param fieldIds - codes of the updated fields
	 */
	protected final void notifyUpdated(ObjectListView fieldIds) {
		// Listeners are not called while isStarted() is true or after release.
		if (isStarted() || isReleased2()) return;
		
		for (int i=0; i<listeners.size(); i++) {
			SyntheticQuoteListener listener = (SyntheticQuoteListener)listeners.get(i);
			if (listener!=null) {
				// Each listener is timed on its own, including one that throws. A failing listener
				// does not stop the rest.
				long start = System.currentTimeMillis();
				try {
					listener.onUnderlyingUpdated(this, fieldIds);
					
				} catch(Throwable t) {
					StringBuffer names = new StringBuffer();
					for (int j=0; j<fieldIds.size(); j++) {
						String id = (String)fieldIds.get(j);
						if (id==null) continue;
						if (names.length()>0) names.append(", ");
						names.append(id);
					}
					
					ErrorReporter.report(t, getClass(), "cvsquote: " + source + " updated with " + names.toString());
				}
				
				//slow listeners are reported on development and console builds
				long duration = System.currentTimeMillis() - start;
				// Calls over 100 ms are logged only on development, test and console-only builds.
				if (duration>100 && (ProductConfig.isDevelOrTest() || ProductConfig.getVersionType()==VersionType.VERSION_TYPE_CONSOLE_ONLY)) {
					EventReporter.report("\tdebug: cvsquote - updated notif took " + duration + "ms for " + source + " in " + listener.getClass(), getClass(), LogDestination.LOCAL);
				}
			}
		}
	}
	
	/** notifies all listeners of a deleted tick
	 * @param id - field id
	 * @param value - of tick
	 * @param time - timestamp of tick
	 * @param index - offset of tick
	 */
	protected final void notifyDeleted(String id, double value, long time, int index) {
		if (isStarted() || isReleased2()) return;
		
		for (int i=0; i<listeners.size(); i++) {
			SyntheticQuoteListener listener = (SyntheticQuoteListener)listeners.get(i);
			if (listener!=null) {
				long start = System.currentTimeMillis();
				try {
					listener.onFieldDeleted(this, id, value, time, index);
					
				} catch(Throwable t) {
					ErrorReporter.report(t, getClass(), "cvsquote: " + source + " field " + id + " deleted");
				}
				
				long duration = System.currentTimeMillis() - start;
				if (duration>100 && (ProductConfig.isDevelOrTest() || ProductConfig.getVersionType()==VersionType.VERSION_TYPE_CONSOLE_ONLY)) {
					EventReporter.report("\tdebug: cvsquote - deleted notif took " + duration + "ms for " + source + " in " + listener.getClass(), getClass(), LogDestination.LOCAL);
				}
			}
		}
	}
	
	/** notifies all listeners of an inserted tick
	 * @param id - field id
	 * @param value - of tick
	 * @param time - timestamp of tick
	 * @param index - offset of tick
	 */
	protected final void notifyInserted(String id, double value, long time, int index) {
		if (isStarted() || isReleased2()) return;
		
		for (int i=0; i<listeners.size(); i++) {
			SyntheticQuoteListener listener = (SyntheticQuoteListener)listeners.get(i);
			if (listener!=null) {
				long start = System.currentTimeMillis();
				try {
					listener.onFieldInserted(this, id, value, time, index);
					
				} catch(Throwable t) {
					ErrorReporter.report(t, getClass(), "cvsquote: " + source + " field " + id + " inserted");
				}
				
				long duration = System.currentTimeMillis() - start;
				if (duration>100 && (ProductConfig.isDevelOrTest() || ProductConfig.getVersionType()==VersionType.VERSION_TYPE_CONSOLE_ONLY)) {
					EventReporter.report("\tdebug: cvsquote - inserted notif took " + duration + "ms for " + source + " in " + listener.getClass(), getClass(), LogDestination.LOCAL);
				}
			}
		}
	}
	
	/** notifies all listeners of a replaced tick
	 * @param id - field id
	 * @param oldValue - value being replaced
	 * @param newValue - new value
	 * @param time - timestamp of tick
	 * @param index - offset of tick
	 */
	protected final void notifyReplaced(String id, double oldValue, double newValue, long time, int index) {
		if (isStarted() || isReleased2()) return;
		
		for (int i=0; i<listeners.size(); i++) {
			SyntheticQuoteListener listener = (SyntheticQuoteListener)listeners.get(i);
			if (listener!=null) {
				long start = System.currentTimeMillis();
				try {
					listener.onFieldReplaced(this, id, oldValue, newValue, time, index);
					
				} catch(Throwable t) {
					ErrorReporter.report(t, getClass(), "cvsquote: " + source + " field " + id + " replaced");
				}
				
				long duration = System.currentTimeMillis() - start;
				if (duration>100 && (ProductConfig.isDevelOrTest() || ProductConfig.getVersionType()==VersionType.VERSION_TYPE_CONSOLE_ONLY)) {
					EventReporter.report("\tdebug: cvsquote - replaced notif took " + duration + "ms for " + source + " in " + listener.getClass(), getClass(), LogDestination.LOCAL);
				}
			}
		}
	}
	
	// LAZY VARS
	
	private BiMap timestampKeys = null;
	private ObjectList dateKeys = null;
	private ObjectList sizeKeys = null;
	
	/**
	 * @return the field code to timestamp code map
	 */
	protected BiMap getTimestampMap() {
		initKeyMappings();
		return timestampKeys;
	}
	
	/**
	 * @return view of the first code list filled by initMappings
	 */
	protected ObjectListView getDateValues() {
		initKeyMappings();
		return dateKeys.getView();
	}
	
	/**
	 * @return view of the second code list filled by initMappings
	 */
	protected ObjectListView getSizeValues() {
		initKeyMappings();
		return sizeKeys.getView();
	}
	
	/** lazily allocates the key mappings
	 */
	private void initKeyMappings() {
		// All three lazy collections are created together, so checking timestampKeys alone is
		// enough.
		if (timestampKeys!=null) return;
		
		timestampKeys = new BiMap();
		dateKeys = new ObjectList(2);
		sizeKeys = new ObjectList(3);
		
		initMappings(timestampKeys, dateKeys, sizeKeys);
	}

	/** fills the given key mappings
	 * @param timestamps - field code to timestamp code
	 * @param dates
	 * @param sizes
	 */
	protected void initMappings(BiMap timestamps, ObjectList dates, ObjectList sizes) {
		// Maps a price field code to the timestamp code stored in the timestamps map.
		timestamps.put("ls", "lsts");
		timestamps.put("st", "stts");
		timestamps.put("bd", "bdts");
		timestamps.put("ak", "akts");
		timestamps.put("hg", "hgts");
		timestamps.put("lw", "lwts");
		timestamps.put("ist", "istts");
		timestamps.put("ps", "psts");
		timestamps.put("op", "opts");
		timestamps.put("op1", "op1ts");
		timestamps.put("op2", "op2ts");
		timestamps.put("cl", "clts");
		timestamps.put("cl1", "cl1ts");
		timestamps.put("cl2", "cl2ts");
		timestamps.put("iop", "iot");
		
		// The list passed as dates receives price field codes from initFields, not codes from the
		// dates map.
		dates.add("dhlmin");
		dates.add("dhlmax");
		dates.add("best");
		dates.add("ncbest");
		
		dates.add("tdak");
		dates.add("tdbd");
	
		// The list passed as sizes receives timestamp codes from initTimestamps.
		sizes.add("clsts");
		sizes.add("opsts");
		sizes.add("ts");
	}
	
	/** returns the timestamp code for a field code
	 * @param id - field code
	 */
	public String getTimestampKey(String id) {
		initKeyMappings();
		return (String)timestampKeys.get(id);
	}

	/** missing timestamp value */
	protected final long zeroLong() {
		// 0 marks a missing timestamp. isPositive tells set values from it.
		return 0;
	}
	
	/** whether the given timestamp is set
	 */
	public final boolean isPositive(long number) {
		return number>0;
	}
	
	/** missing price value
	 */
	protected final double nan() {
		return Double.NaN;
	}
	
	/** whether given number is not NaN
	 */
	public final boolean isNumber(double number) {
		return !Double.isNaN(number);
	}
	
	// OTHERS
	
	private BiMap sizeMapping = null;
	
	/** lazily allocates the size mapping */
	private void initSizeMapping() {
		if (sizeMapping!=null) return;
		
		sizeMapping = new BiMap();
		mapSizeKeys(sizeMapping);
	}
	
	/** fills the given map of field code to size code
	 * @param sizeMap - map to fill
	 */
	protected void mapSizeKeys(BiMap sizeMap) {
		// Maps a price field code to its size code in the sizes map.
		sizeMap.put("ls", "lssz");
		sizeMap.put("bd", "bdsz");
		sizeMap.put("ak", "aksz");
		sizeMap.put("tdak", "tdaksz");
		sizeMap.put("tdbd", "tdbdsz");
		sizeMap.put("iop", "iov");
	}
	
	/** returns the size code for a field code
	 * @param id - field code
	 */
	public String getSizeKey(String id) {
		initSizeMapping();
		return (String)sizeMapping.get(id);
	}
	
	/**
	 * @return whether quote session is open for trading
	 */
	public boolean isTrading() {
		return trading;
	}
	
	protected void setTrading(boolean trading) {
		this.trading = trading;
	}
	
	public boolean isActive() {
		return active;
	}
	
	/**
	 * @param active - whether updates are active for this quote
	 */
	protected void setActive(boolean active) {
		this.active = active;
	}
	
		/**
		 * @return book, null by default
		 */
		public TimeWindow getBook() {
			return null;
		}
	
	/**
	 * @return an empty list by default
	 */
	public CVS.collections.ObjectList createList(long offset, long end) {
		return new CVS.collections.ObjectList(0);
	}
	
	/**
	 * @return the series of this quote
	 */
	public OptionSeries getSeries() {
		return series;
	}
	
	/**
	 * @return expiration date
	 */
	public DateTime getExpiry() {
		return getDate("dtexp");
	}
	
	/** whether the feed sends this quote in real time rather than delayed
	 */
	private boolean realtime;

	/** sets the real time flag the feed reports
	 * @param realtime true for a real time quote
	 */
	protected void setRealtime(boolean realtime) {
		this.realtime = realtime;
	}

	/** sets the expiration date here and on the contract
	 * @param expiry to set
	 */
	protected void setExpiry(DateTime expiry) {
		ContractLabel expiryField = getDateField("dtexp");
		if (expiryField==null) return;
		// The date is stored here first, then passed on to the contract when there is one.
		expiryField.setContract(expiry);
		
		if (source != null) {
			source.setTickTable(expiry);
		}
	}

	/**
	 * @return actual expiration date
	 */
	public DateTime getActualDate() {
		return getDate("dtact");
	}
	
	/** series day count from the given time, less weekend days and holidays up to expiry
	 * @param startElapsed - time to count from
	 * @return remaining days until expiration date
	 */
	public int countDays(long startElapsed) {
		DateTime expiryOne = getExpiry();
		// Without an expiry date the count is unbounded.
		if (expiryOne==null) return Integer.MAX_VALUE;
		SessionSchedule holidays = getHolidays();
		
		long timeNext = startElapsed;
		long step = 86400000L; // one day in millis
		CalendarClock date = CalendarClock.getServerCalendar();
		int filtered = 0;
		
		// Each day checked is the start time plus n whole days, stepping while the previous point
		// was not after expiry. For example, with a Friday start and a Monday expiry at the same
		// time of day, Saturday, Sunday, Monday and Tuesday are checked, giving filtered = 2.
		while (timeNext<=expiryOne.getMillis()) {
			timeNext+= step;
			date.setTimeInMillis(timeNext);
			int weekDay = date.getField(Calendar.DAY_OF_WEEK);
			if (weekDay==Calendar.SUNDAY || weekDay==Calendar.SATURDAY) filtered++;
			else if (holidays!=null && holidays.isHoliday(timeNext)) filtered++;
		}
		
		// The borrowed server calendar is handed back after use.
		CalendarClock.setServerCalendar(date);
		// The weekend and holiday days found above are subtracted from the series day count.
		return series.daysToExpiry(startElapsed) - filtered;
	}
	
	/** day count until close, from the contract time or the last close timestamp
	 * @return remaining days
	 */
	public int getDaysUntilClose() {
		// Special contracts have no day limit.
		if (source.isSpecial()) return Integer.MAX_VALUE;
		long elapsed = source.getElapsed();
		long closed = getTimestamp("clsts");
		// If the contract time is before the last close timestamp, one day is added. A close
		// timestamp of 0 means none, so the count starts from the contract time. Otherwise it
		// starts from the close.
		if (elapsed<closed) return countDays(elapsed)+1;
		else if (closed==0) return countDays(elapsed);
		return countDays(closed);
	}
	
	/**
	 * @return holiday schedule of the contract's instrument
	 */
	public SessionSchedule getHolidays() {
		return ExchangesData.getInstance().getIconFor(source.getInstrument());
	}
	
	@Override
	public String toString() {
		StringBuffer msgOut = new StringBuffer();
		msgOut.append((source==null ? "null" : source.toString())).append(':').append(' ');
		msgOut.append(trading ? "trading" : "settled").append(':').append(' ');
		
		//FIELDS
		Iterator it = fieldNames().iterator();
		while (it.hasNext()) {
			String id = (String)it.next();
			if (id==null) continue;
			String info = getText(id);
			
			msgOut.append(id);
			msgOut.append('=');
			msgOut.append(info);
			msgOut.append(',').append(' ');
		}
		
		//SIZES
		it = sizeNames().iterator();
		while (it.hasNext()) {
			String id = (String)it.next();
			if (id==null) continue;
			DoubleValue cell = getSize(id);
			
			msgOut.append(id);
			msgOut.append('=');
			msgOut.append(cell.getValue());
			msgOut.append(',').append(' ');
		}
		
		//DATES
		it = dateNames().iterator();
		while (it.hasNext()) {
			String id = (String)it.next();
			if (id==null) continue;
			ContractLabel cell = getDateField(id);
			
			msgOut.append(id);
			msgOut.append('=');
			msgOut.append(cell.getLabel());
			msgOut.append(',').append(' ');
		}
		
		//ENTRIES
		it = entryNames().iterator();
		while (it.hasNext()) {
			String id = (String)it.next();
			if (id==null) continue;
			TextValue cell = getEntry(id);
			
			msgOut.append(id);
			msgOut.append('=');
			msgOut.append(cell.getValueOrEmpty());
			msgOut.append(',').append(' ');
		}
		
		//TIMES
		
		it = timestampNames().iterator();
		
		while (it.hasNext()) {
			String id = (String)it.next();
			if (id==null) continue;
			String info = getFormattedTimestamp(id);
			
			msgOut.append(id);
			msgOut.append('=');
			msgOut.append(info);
			msgOut.append(',').append(' ');
		}
		
		String result = msgOut.toString();
		// Replaces the last ", " separator with ';'.
		int end = result.lastIndexOf(", ");
		if (end>0) result = result.substring(0, end) + ";";
		return result;
	}
	
	/**
	 * @return whether the contract kind is supported, see isSupported
	 */
	protected boolean isValid() {
		return valid;
	}

	/**
	 * isValid for callers outside the quote classes; subclasses keep overriding isValid.
	 */
	public boolean isQuoteValid() {
		return isValid();
	}
	
	/**
	 * @return false for instruments of kind 2, true otherwise or on error
	 */
	protected boolean isSupported(Contract underlying) {
		Contract toCheck = underlying;
		try {
			// Instrument kind 2 is unsupported. Any exception while reading the kind counts as
			// supported.
			return toCheck.getInstrument().getPrecision() != 2;
		} catch(Throwable t) {
		}
		return true;
	}
	
	/**
	 * @return always true
	 */
	public boolean isUpdatable() {
		return true;
	}
	
	/** borrows a change set from the pool
	 * @return change set for an update cycle
	 */
	protected final StringSet beginUpdate() {
		// Each obtained set must be returned with endUpdate so the pool can reuse it.
		return updater.obtain();
	}
	
	/** returns the change set to the pool
	 */
	protected final void endUpdate(StringSet field) {
		updater.recycle(field);
	}
	
	/**
	 * @return rounding parity
	 */
	public RoundMode getCellFormat() {
		return parity;
	}
	
	/**
	 * @param formatParity to set
	 */
	protected void setParity(RoundMode formatParity) {
		parity = formatParity;
	}
	
	/**
	 * One reference counter per BidAskMode, indexed by ordinal.
	 */
	private int[] levelRefs = new int[BidAskMode.values().length];
	
	/** adds a reference for given kind
	 * @param kind - level to reference
	 */
	protected void increaseLevelRef(BidAskMode kind) {
		try {
			// Math.max(1, ...) keeps the counter positive if the increment wraps past
			// Integer.MAX_VALUE. For example, 0 becomes 1, and Integer.MAX_VALUE becomes 1 instead
			// of a negative number.
			levelRefs[kind.ordinal()] = Math.max(1, levelRefs[kind.ordinal()] + 1);
			levelCount = Math.max(1, levelCount + 1);
		} catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "increase level reference for " + source + " - " + kind);
		}
	}
	
	/** removes a reference for given kind
	 * @param kind - level to clear reference in
	 */
	protected void decreaseLevelRef(BidAskMode kind) {
		try {
			// Both counters stop at 0, so an unmatched decrease never goes negative. The total is
			// lowered even when this kind's own counter is already 0, so the total can differ from
			// the sum of levelRefs.
			levelCount = Math.max(0, levelCount - 1);
			levelRefs[kind.ordinal()] = Math.max(0, levelRefs[kind.ordinal()] - 1);
		} catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "decrease level reference for " + source + " - " + kind);
		}
	}

	/** returns the reference count for given kind
	 * @param code - level to get references for
	 */
	protected int getLevelRef(BidAskMode code) {
		try {
			return levelRefs[code.ordinal()];
		} catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "return level reference for " + source + " - " + code);
			return 0;
		}
	}
	
	/** returns the highest kind that has references, else NO_BID_ASK
	 */
	protected BidAskMode getPreferredLevel() {
		try {
			int levelId = -1;
			// Scans from the highest ordinal downwards, so the last declared BidAskMode with any
			// reference wins. For example, refs {0, 2, 1} give ordinal 2.
			for (int i=levelRefs.length-1; i>=0; i--) {
				if (levelRefs[i]>0) {
					levelId = i;
					break;
				}
			}
			return levelId>=0 ? BidAskMode.values()[levelId] : BidAskMode.NO_BID_ASK;
		} catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "return prefered level for " + source);
			// On failure this returns null, not NO_BID_ASK, so callers must handle both.
			return null;
		}
	}
	
	/** sets the current level of this quote
	 * @param kind
	 */
	protected void setLevel(BidAskMode kind) {
		level = kind;
	}
	
	/** returns the current level of this quote
	 */
	public BidAskMode getLevel() {
		return level;
	}
	
	/** watcher session */
	private SyncSession watcher = null;
	
	/** creates a new watcher session, replacing the current one
	 * @return newly allocated session
	 */
	public SyncSession createWatcher() {
		// The field now refers to the new session. Any earlier session is left to its holder.
		watcher = new SyncSession(this);
		return watcher;
	}
	
	/** releases the given session if it is the current one
	 * @param toRemove - session to release
	 */
	public void removeWatcher(SyncSession toRemove) {
		// Only the current session is released. A stale session passed in is ignored.
		if (watcher!=toRemove) return;
		
		toRemove.release();
		watcher = null;
	}

	/**
	 * @return current watcher session, else null
	 */
	public SyncSession getWatcher() {
		return watcher;
	}
	
	/**
	 * @return type of the best field, null if there is none
	 */
	public QuoteType getBest() {
		TypedQuote typedField = (TypedQuote)getField("best");
		return typedField==null ? null : typedField.getType();
	}
	
	/** sets the type of the best field
	 * @param quote
	 */
	protected void setBest(QuoteType quote) {
		TypedQuote typedField = (TypedQuote)getField("best");
		if (typedField==null) return;
		typedField.setType(quote);
	}
	
	/**
	 * @return trading status info, may be null
	 */
	public TradingStatus getTradeInfo() {
		return tradeInfo;
	}
	
	/**
	 * @param info
	 */
	protected void setTradeInfo(TradingStatus info) {
		tradeInfo = info;
	}
	
	/**
	 * @return reloaded flag
	 */
	public boolean isReloaded() {
		return reloaded;
	}
	
	/**
	 * @return current adjustment, else null
	 */
	public Adjustment getAdjustment() {
		return adjustment;
	}
	
	/** sets the adjustment and reports the quote to the update handler when it changes
	 * @param source to set
	 */
	protected void setAdjustment(Adjustment source) {
		// The comparison is by identity. The handler is told only when the reference actually
		// changes.
		if (adjustment==source) return;
		adjustment = source;
		QuoteUpdateHandler.getInstance().onQuoteUpdated(this);
	}
	
	public boolean updateParams() {
		// Exact comparison. Returns true when either the format char or the tick size differs from
		// the contract's.
		if (formatChar==source.getPriceSymbol() && formatScale==source.getTickSize()) return false;
		formatChar = source.getPriceSymbol();
		formatScale = source.getTickSize();
		return true;
	}

	// Nothing in this build sets it.
	private boolean simulated;
	
	/**
	 * The time after which the quote's contract no longer trades: its expiration date (dtexp), as the
	 * staleness check reads it.
	 */
	public DateTime getSnapTime() {
		return getExpiry();
	}
	
	public boolean isSimulated() {
		return simulated;
	}
}
