/*
 * Keeps one contract's bid and ask fields, filled from FIX market-data messages, and passes
 * changed fields to registered DataSetListener objects. parseQuote scans the message's repeated
 * entries. Each MD entry type field decides whether the price and size after it go to "bd"/"bdsz"
 * or "ak"/"aksz". Prices are scaled by the symbol's futures or options conversion parameter. Every
 * parse, even one that threw, ends with notifyListeners, which gives the change set to each
 * listener and then clears it. The copy constructor and clone build a new instance field by field
 * from another state; listeners are not copied.
 */
package CVS.marketdata.cache;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.quotes.DataSetFields;
import CVS.quotes.DataSetListener;
import CVS.quotes.DataSource2;
import CVS.quotes.LabeledInt;
import CVS.quotes.NamedChar;
import CVS.quotes.NamedDouble;
import CVS.quotes.NamedDouble2;
import CVS.quotes.NamedFlag;
import CVS.quotes.NamedLong;
import CVS.quotes.NamedTimestamp;
import CVS.quotes.ObservableDataSet;
import CVS.quotes.QuoteBase;
import CVS.quotes.StringPair;
import CVS.fix.codes.FixResponse;
import CVS.fix.codes.FixTag;
import CVS.util.ErrorReporter;

import java.util.Iterator;

class BidAskState extends QuoteBase implements ObservableDataSet {
	/**
	 * Listeners are called in list order by notifyListeners and are released together with this
	 * state.
	 */
	private ObjectList listeners = new ObjectList(1);

	/**
	 * Constructs a BidAskState.
	 */
	public BidAskState(Contract contract) {
		super(contract, DataSource2.OPTIONS);
	}

	/**
	 * Constructs a BidAskState.
	 */
	public BidAskState(BidAskState other) {
		// Each field group of other goes through the matching setter; a null iterator means that
		// group is skipped.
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
		// Returns early once isReleased2 is true, so a second call does not release the listener
		// list again.
		if (this.isReleased2())
			return;

		this.listeners.release();

		super.release();
	}

	@Override
	public Object clone() {
		// The clone shares no listeners with this instance; only field values are carried over.
		return new BidAskState(this);
	}

	@Override
	public void addListener(DataSetListener listener) {
		this.listeners.add(listener);
	}

	@Override
	public void removeListener(DataSetListener listener) {
		this.listeners.removeIdentity(listener);
	}

	private void notifyListeners() {
		/* search for the fields that changed... */
		DataSetFields changedFields = this.getChange();

		// An empty change set sends nothing. Changes are cleared only after every listener has
		// run, so a listener that throws leaves them pending for the next notification.
		boolean hasSub = changedFields.getFieldCount() > 0;

		/* if no changes... */
		if (!hasSub) {
			return;
		}

		for(int i = 0; i < listeners.size(); i++) {
			DataSetListener listener = (DataSetListener) this.listeners.get(i);

			listener.onDataSetUpdated(this, changedFields);
		}

		this.clearChanges();
	}

	public void handleMessage(FixResponse fix, SecurityStatusManager statusManager) {
		this.parseQuote(fix, statusManager);
	}

	public void parseQuote(FixResponse snapshot, SecurityStatusManager statusManager) {
		try {
			int mdEntryType = 0;
			double mdEntryPx = 0.0;
			double lastPx = 0.0;

			String symbol = snapshot.getString(FixTag.TAG_SYMBOL);

			String securityType = snapshot.getString(FixTag.TAG_SECURITY_TYPE);

			// A null security type throws here; the error is reported, no field is set, and
			// listeners are still notified with whatever changes were pending.
			TtSymbolRecord scale = OrderEntryConfig.lookupTtSymbol(symbol, securityType.equals("FUT"));

			Contract contract = TTSecurityUtils.parseContract(snapshot);
			if (contract != null)
				setTimestamp("ts", contract.getElapsed());

			// The outer loop only finds the first MD entry type tag. The inner loop then reads
			// every later field up to the checksum tag, so all entries are handled in that one
			// inner pass.
			for(int n = 0; n < snapshot.size(); n++) {
				// Check to see if this a start position of the tags
				if(snapshot.getField(n).getTag().equals(FixTag.TAG_MD_ENTRY_TYPE)) {
					for (; n < snapshot.size()
					&& !snapshot.getField(n).getTag().equals(FixTag.TAG_CHECKSUM); n++) {
						// entry type: 0 = bid, 1 = ask
						if (snapshot.getField(n).getTag().equals(FixTag.TAG_MD_ENTRY_TYPE)) {
							try {
								// An entry type that will not parse becomes -1. That matches no
								// case below, so its price and size are skipped until the next
								// entry type arrives.
								mdEntryType = Integer.parseInt(snapshot.getField(n).getValueString());
							} catch (NumberFormatException e) {
								mdEntryType = -1;
							}
							double oldPx = 0.0;
						}
						// take note prices
						else if (snapshot.getField(n).getTag().equals(FixTag.TAG_MD_ENTRY_PX)) {
							// The raw price is passed to scalePrice with futuresConversionParam
							// when the security type is FUT, and with optionsConversionParam for
							// any other type.
							double px = TTSecurityUtils.scalePrice(
								Double.parseDouble(snapshot.getField(n).getValueString()), 
								securityType.equals("FUT") ? 
								scale.futuresConversionParam : scale.optionsConversionParam);

							switch(mdEntryType) {
							// Bid Case
							case 0:
								setPrice("bd", px);
								break;
							// Ask Case
							case 1:
								setPrice("ak", px);
								break;
							}
						}
						// take note of size
						else if (snapshot.getField(n).getTag().equals(FixTag.TAG_MD_ENTRY_SIZE)) {
							// A size that is not numeric or does not fit in an int throws. The
							// outer catch then ends the parse, but fields already set are kept.
							int size = Integer.parseInt(snapshot.getField(n).getValueString());

							switch(mdEntryType) {
							// Bid Case
							case 0:
								setLong("bdsz", size);
								break;
							// Ask Case
							case 1:
								setLong("aksz", size);
								break;
							}
						}
					} // end for loop
				} // end if
			} //end for loop
		}
		catch (Throwable e) {
			ErrorReporter.report(e, this.getClass());
		}

		// Runs after a caught failure too, so fields set before the error still reach listeners.
		this.notifyListeners();
	}


	@Override
	public boolean checkFormatChanged() {
		return false;
	}
}
