/*
 * Keeps one contract's trade summary fields, filled from FIX market-data messages, and passes
 * changed fields to DepthListener objects through onStarted. parseTrade maps entry types 2, 4, 5,
 * 6, 7 and 8 to the last, open, close, settlement, high and low price fields. Only type 2 also
 * stores a size. Settlement goes to "ps" when the status manager reports a valid status for the
 * contract and to "st" otherwise. The same test sets "session_status" to T or S. Every parse, even
 * one that failed, ends with a notification that clears the change set.
 */
package CVS.marketdata.cache;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.quotes.DataSetFields;
import CVS.quotes.DataSource2;
import CVS.quotes.LabeledInt;
import CVS.quotes.MarketDepthFeed;
import CVS.quotes.DepthListener;
import CVS.quotes.NamedChar;
import CVS.quotes.NamedDouble;
import CVS.quotes.NamedDouble2;
import CVS.quotes.NamedFlag;
import CVS.quotes.NamedLong;
import CVS.quotes.NamedTimestamp;
import CVS.quotes.QuoteBase;
import CVS.quotes.StringPair;
import CVS.quotes.TimeWindow;
import CVS.fix.codes.FixResponse;
import CVS.fix.codes.FixTag;
import CVS.util.ErrorReporter;

import java.util.Iterator;

class TradeSummaryState extends QuoteBase implements MarketDepthFeed {
	/**
	 * Listeners are called in list order and are released together with this state.
	 */
	private ObjectList listeners = new ObjectList(1);
	
	/**
	 * Constructs a TradeSummaryState.
	 */
	public TradeSummaryState(Contract contract) {
		super(contract, DataSource2.OPTIONS);
	}

	/**
	 * Constructs a TradeSummaryState.
	 */
	public TradeSummaryState(TradeSummaryState other) {
		// Each field group of other goes through the matching setter; a null iterator skips that
		// group. Listeners are not copied.
		this(other.getContract());

		DataSetFields fields = other.getFields();

		Iterator itr = fields.booleanFieldIterator();
		if (itr != null) {
			while(itr.hasNext()) {
				NamedDouble2 next = (NamedDouble2) itr.next();

				this.setPrice(next.getName(), next.getWeight());
			}
		}
		itr = fields.timeFieldIterator();
		if (itr != null) {
			while(itr.hasNext()) {
				NamedTimestamp next = (NamedTimestamp) itr.next();

				this.setTimestamp(next.getName(), next.getTimestamp());
			}
		}
		itr = fields.doubleFieldIterator();
		if (itr != null) {
			while(itr.hasNext()) {
				NamedDouble next = (NamedDouble) itr.next();

				this.setDouble(next.getName(), next.getValue());
			}
		}
		itr = fields.longFieldIterator();
		if (itr != null) {
			while(itr.hasNext()) {
				NamedLong next = (NamedLong) itr.next();

				this.setLong(next.getName(), next.getValue());
			}
		}
		itr = fields.intFieldIterator();
		if (itr != null) {
			while(itr.hasNext()) {
				LabeledInt next = (LabeledInt) itr.next();

				this.setInt(next.getName(), next.getSize());
			}
		}
		itr = fields.charFieldIterator();
		if (itr != null) {
			while(itr.hasNext()) {
				NamedChar next = (NamedChar) itr.next();

				this.setChar(next.getName(), next.getCode());
			}
		}
		itr = fields.stringFieldIterator();
		if (itr != null) {
			while(itr.hasNext()) {
				StringPair next = (StringPair) itr.next();

				this.setString(next.getFirst(), next.getSecond());
			}
		}
		itr = fields.objectFieldIterator();
		if (itr != null) {
			while(itr.hasNext()) {
				NamedFlag next = (NamedFlag) itr.next();

				this.setBoolean(next.getName(), next.isActive());
			}
		}
	}

	@Override
	public void release() {
		// Returns early once isReleased2 is true, so the listener list is not released twice.
		if (this.isReleased2())
			return;

		this.listeners.release();

		super.release();
	}

	@Override
	public Object clone() {
		return new TradeSummaryState(this);
	}

	@Override
	public void addListener(DepthListener listener) {
		this.listeners.add(listener);
	}

	@Override
	public void removeListener(DepthListener listener) {
		this.listeners.removeIdentity(listener);
	}

	private void notifyListeners() {
		/* search for the fields that changed... */
		DataSetFields changedFields = this.getChange();

		// An empty change set sends nothing. Changes are cleared only after all listeners ran, so
		// a throwing listener leaves them pending.
		boolean hasSub = changedFields.getFieldCount() > 0;

		/* if no changes... */
		if (!hasSub) {
			return;
		}

		for(int i = 0; i < listeners.size(); i++) {
			DepthListener listener = (DepthListener) this.listeners.get(i);

			listener.onStarted(this, changedFields);
		}

		this.clearChanges();
	}

	public void handleMessage(FixResponse fix, SecurityStatusManager statusManager) {
		this.parseTrade(fix, statusManager);
	}

	public void parseTrade(FixResponse fix, SecurityStatusManager statusManager) {
		try {
			String tradeType = "-";
			String tradeCond = "";
			int mdEntryType = 0;
			double mdEntryPx = 0.0;
			double oldPx = 0.0;
			int newSize = 0;
		
			String symbol = fix.getString(FixTag.TAG_SYMBOL);

			String securityType = fix.getString(FixTag.TAG_SECURITY_TYPE);

			// A null security type throws here, so the whole parse is reported and skipped,
			// "session_status" included.
			TtSymbolRecord scale = OrderEntryConfig.lookupTtSymbol(symbol, securityType.equals("FUT"));

			Contract contract = TTSecurityUtils.parseContract(fix);
			if (contract != null)
				setTimestamp("ts", contract.getElapsed());

			// False when no contract can be parsed, so such a message stores settlement as "st"
			// and session status as "S".
			boolean onLine = contract != null && statusManager.hasValidStatus(contract);

			// The outer loop only finds the first MD entry type tag; the inner loop then reads
			// every field up to the checksum tag.
			for(int n = 0; n < fix.size(); n++) {
				// Check to see if this a start position of the tags
				if(fix.getField(n).getTag().equals(FixTag.TAG_MD_ENTRY_TYPE)) {
					for (; n < fix.size()
					&& !fix.getField(n).getTag().equals(FixTag.TAG_CHECKSUM); n++) {
						// read the entry type of the following price and size
						if (fix.getField(n).getTag().equals(FixTag.TAG_MD_ENTRY_TYPE)) {
							try {
								// An entry type that will not parse becomes -1, so the price and
								// size after it match no case and are skipped.
								mdEntryType = Integer.parseInt(fix.getField(n).getValueString());
							} catch (NumberFormatException e) {
								mdEntryType = -1;
							}
							double entryPx = 0.0;
							int entrySize = 0;
						}
						// take note prices
						else if (fix.getField(n).getTag().equals(FixTag.TAG_MD_ENTRY_PX)) {
							// The conversion parameter is chosen by security type:
							// futuresConversionParam for FUT, optionsConversionParam for any other
							// type.
							double px = TTSecurityUtils.scalePrice( Double.parseDouble(fix.getField(n).getValueString()), 
								securityType.equals("FUT") ? scale.futuresConversionParam : scale.optionsConversionParam);

							switch(mdEntryType) {
							// Last Case
							case 2:
								setPrice("ls", px);
								break;
							// Open Case
							case 4:
								setPrice("op", px);
								break;
							// Close Case
							case 5:
								setPrice("cl", px);
								break;
							// Settlement Price Case
							case 6:
								// The same settlement price lands in a different field depending
								// on whether the contract currently has a valid status.
								if (onLine) {
									setPrice("ps", px);
								} else {
									setPrice("st", px);
								}
								break;
							// High Case
							case 7:    
								setPrice("hg", px);
								break;  
							// Low Case
							case 8:
								setPrice("lw", px);
								break;
							}
						}
						// take note of size
						else if (fix.getField(n).getTag().equals(FixTag.TAG_MD_ENTRY_SIZE)) {
							// Every size is parsed, so a malformed size ends the parse even for
							// entry types that do not store one. Only type 2 keeps its size.
							int size = Integer.parseInt(fix.getField(n).getValueString());

							switch(mdEntryType) {
							// Last Case
							case 2:
								setInt("lssz", size);
								break;
							}
						}
					} // end for loop
				} // end if
			} //end for loop

			// Set only when the entry loop finishes; an exception earlier skips this update.
			this.setString("session_status", onLine ? "T" : "S");
		}
		catch (Throwable e) {
			ErrorReporter.report(e, this.getClass());
		}

		// Runs even after a caught failure, so fields set before the error are still sent.
		this.notifyListeners();
	}

	@Override
	public TimeWindow getThread() {
		// Returns null: no TimeWindow is tied to this state.
		return null;
	}

	@Override
	public void halt() {
	}

	@Override
	public boolean checkFormatChanged() {
		return false;
	}
}
