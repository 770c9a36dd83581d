/*
 * Mirrors another PriceQuoteModel. The constructor takes the source's key mappings and secondary
 * data, copies its underlying's price symbol and tick size into the passed contract, subscribes to
 * it and copies its contents. Each change callback forwards to the view in a watcher's settings
 * when a watcher exists. Otherwise, unless this view is released or the quote is not the source,
 * it copies from the source and renotifies. While a source is held, level, cell format, validity,
 * book and reload state come from it.
 */
package CVS.quotes;

import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.SessionContract;

public class LinkedQuoteView extends PriceQuoteModel {
	
	/**
	 * The mirrored model. It is null after release, which makes the delegating getters fall back
	 * to the superclass and makes copy return null.
	 */
	private PriceQuoteModel source3;
	
	/**
	 *
	 * @precond: source != null
	 */	
	LinkedQuoteView(SessionContract contract, PriceQuoteModel source) {
		super(contract, source.initKeyMappings(), source.getSecondaryData());
		this.source3 = source;

		Contract underlying = source.getUnderlying();
		contract.setPriceValue(underlying.getPriceSymbol(), underlying.getTickSize());
		
		source.addListener((SyntheticQuoteListener) this);
		
		copyFrom(source);
	}
	
	@Override
	protected synchronized void release() {
		if (isReleased2()) {
			return;
		}
		if (source3 != null) {
			source3.removeListener((SyntheticQuoteListener) this);
		}

		source3 = null;

		super.release();
	}
	
	@Override
	public QuoteModel copy() {
		if (source3 == null) {
			return null;
		}
		// Copies the source first and links a new view to that copy, then overlays this view's own
		// state onto it with copyFrom.
		PriceQuoteModel copyFrom = (PriceQuoteModel) source3.copy();
		LinkedQuoteView result = new LinkedQuoteView((SessionContract) getUnderlying(), copyFrom);
		result.copyFrom(this);
		return result;
	}
	
	@Override
	public boolean isReloaded() {
		return (source3 == null) ? super.isReloaded() : source3.isReloaded();
	}
	
	public PriceQuoteModel getSource() {
		return source3;
	}
	
	/**
	 * @precond: quote != null
	 */
	@Override
	public void onUnderlyingUpdated(QuoteModel quote, ObjectListView keys) {
		SyncSession watcher = getWatcher();
		if (watcher != null) {
			((LinkedQuoteView) watcher.getSettings()).onUnderlyingUpdated(getSource(), keys);
			return;
		}
		
		if (isReleased2()) {
			return;
		}
		
		// Only updates from the mirrored source are applied; calls for any other quote are
		// dropped.
		if (quote != source3) {
			return;
		}

        NumericCell cell;
        TimeValue timeValue;
        DoubleValue doubleValue;
        ContractLabel contractLabel;
        TextValue textValue;

		// Each key is matched against field kinds in a fixed order: numeric cell, timestamp, size,
		// date, entry. The first kind holding the key takes the source's value. Keys of no kind
		// are checked against "ss" and "ca", and null keys are skipped.
		for (int i = 0; i < keys.size(); ++i) {
			String key = (String) keys.get(i);
			if (key == null) {
				continue;
			}
			cell = getField(key);
			if (cell != null) {
				cell.copyFrom(quote.getField(key));
				continue;
			}
			
			timeValue = getTimestampField(key);
			if (timeValue != null) {
				timeValue.setTimestamp(quote.getTimestamp(key));
				continue;
			}
			
			doubleValue = getSize(key);
			if (doubleValue != null) {
				doubleValue.setValue(quote.getNumber(key));
				continue;
			}
			
			contractLabel = getDateField(key);
			if (contractLabel != null) {
				contractLabel.setContract(quote.getDate(key));
				continue;
			}
			
			textValue = getEntry(key);
			if (textValue != null) {
				textValue.setValue(quote.getEntryValue(key));
				continue;
			}
			
			if (key.equals("ss")) {
				setTradeInfo(quote.getTradeInfo());
			} else if (key.equals("ca")) {
				setAdjustment(quote.getAdjustment());
			}
		}
		
		// After the per-key copy, the trading, active and format settings are refreshed whatever
		// the keys were. Listeners then get the same key list.
		setTrading(quote.isTrading());
		setActive(quote.isActive());
		setFormat(quote.getFormatChar(), quote.getFormatScale());
		notifyUpdated(keys);
	}
	
	@Override
	public void onFieldDeleted(QuoteModel quote, String field, double value, long timeStamp, int lastValue) {
		SyncSession watcher = getWatcher();
		if (watcher != null) {
			((LinkedQuoteView) watcher.getSettings()).onFieldDeleted(getSource(), field, value, timeStamp, lastValue);
			return;
		}
		
		if (isReleased2()) {
			return;
		}
		
		if (quote != source3) {
			return;
		}

		copyState(source3, false);
	
		notifyDeleted(field, value, timeStamp, lastValue);
	}
	
	@Override
	public void onFieldInserted(QuoteModel quote, String field, double value, long timeStamp, int lastValue) {
		SyncSession watcher = getWatcher();
		if (watcher != null) {
			((LinkedQuoteView) watcher.getSettings()).onFieldInserted(getSource(), field, value, timeStamp, lastValue);
			return;
		}
		
		if (isReleased2()) {
			return;
		}
		
		if (quote != source3) {
			return;
		}
		
		copyState(source3, false);
			
		notifyInserted(field, value, timeStamp, lastValue);
			
	}
	
	@Override
	public void onFieldReplaced(QuoteModel quote, String field, double oldValue, double value, long timeStamp, int lastValue) {
		SyncSession watcher = getWatcher();
		if (watcher != null) {
			((LinkedQuoteView) watcher.getSettings()).onFieldReplaced(getSource(), field, oldValue, value, timeStamp, lastValue);
			return;
		}
		
		if (isReleased2()) {
			return;
		}
		
		if (quote != source3) {
			return;
		}

		copyState(source3, false);

		notifyReplaced(field, oldValue, value, timeStamp, lastValue);
			
	}
	
	@Override
	public BidAskMode getLevel() {
	    return (source3 == null) ? super.getLevel() : source3.getLevel();
	}

	@Override
	public RoundMode getCellFormat() {
	    return (source3 == null) ? super.getCellFormat() : source3.getCellFormat();
	}

	@Override
	protected boolean isValid() {
	    return (source3 == null) ? super.isValid() : source3.isValid();
	}

	@Override
	public TimeWindow getBook() {
	    return (source3 == null) ? super.getBook() : source3.getBook();
	}


}
