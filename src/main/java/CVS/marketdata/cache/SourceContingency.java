package CVS.marketdata.cache;

import CVS.contract.Contract;
import CVS.dom.DomBook2;
import CVS.dom.DomQuoteMode;
import CVS.fix.codes.FixResponse;
import CVS.fix.codes.FixTag;
import CVS.quotes.DataSource2;
import CVS.util.ErrorReporter;

/**
 * The depth-of-market book of one contract, kept from the TT session's market data: a snapshot
 * fills it, incremental refreshes insert, change and delete its levels. As in DomBook2, the ask
 * side holds the bids (MD entry type 0) and the bid side the offers (type 1).
 */
class SourceContingency extends DomBook2 {

	SourceContingency(DomQuoteMode mode, Contract contract) {
		super(mode, contract, DataSource2.OPTIONS);
	}

	SourceContingency(SourceContingency other) {
		super(other.mode(), other.getContract(), other.getSource());
		copyFrom(other);
		resetLogs();
		setMode(other.depth());
		setSize(other.getCount());
	}

	/**
	 * Replaces both sides with the snapshot's entries, in their order: the n-th bid is level n-1.
	 */
	void handleSnapshot(FixResponse fix, SecurityStatusManager statusManager) {
		try {
			clearSides();
			int bids = 0;
			int offers = 0;
			for (MdEntry e = MdEntry.first(fix); e != null; e = e.next(fix)) {
				if (e.type == 0) {
					logAsk(bids++, e.price, e.size);
				} else if (e.type == 1) {
					logBid(offers++, e.price, e.size);
				}
			}
			setStatus(fix, statusManager);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "TT DoM snapshot");
		}
		notifyListeners();
	}

	/**
	 * Applies each entry at its position (1-based): action 0 inserts, 1 changes, 2 deletes.
	 */
	void handleIncremental(FixResponse fix, SecurityStatusManager statusManager) {
		try {
			for (MdEntry e = MdEntry.first(fix); e != null; e = e.next(fix)) {
				if (e.position < 1 || (e.type != 0 && e.type != 1)) {
					continue;
				}
				int level = e.position - 1;
				boolean bid = e.type == 0;
				switch (e.action) {
				case 0:
					if (bid) insertAsk(level, e.price, e.size); else insertBid(level, e.price, e.size);
					break;
				case 1:
					if (bid) logAsk(level, e.price, e.size); else logBid(level, e.price, e.size);
					break;
				case 2:
					if (bid) removeAsk(level); else removeBid(level);
					break;
				}
			}
			setStatus(fix, statusManager);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "TT DoM update");
		}
		notifyListeners();
	}

	private void setStatus(FixResponse fix, SecurityStatusManager statusManager) {
		Contract contract = TTSecurityUtils.parseContract(fix);
		if (contract != null && statusManager != null) {
			setString("session_status", statusManager.hasValidStatus(contract) ? "T" : "S");
		}
	}

	/**
	 * One MD entry of a message: it begins at an update action (incremental) or at an entry type
	 * when the entry read so far already has one (snapshot). Prices are scaled as the symbol's TT
	 * record says.
	 */
	private static final class MdEntry {
		int action = -1;
		int type = -1;
		int position = -1;
		double price = Double.NaN;
		long size;
		/** Index of the next field to read. */
		private int index;
		private String conversion = "1";

		static MdEntry first(FixResponse fix) {
			MdEntry e = new MdEntry();
			String securityType = fix.getString(FixTag.TAG_SECURITY_TYPE);
			boolean futures = "FUT".equals(securityType);
			TtSymbolRecord scale = OrderEntryConfig.lookupTtSymbol(fix.getString(FixTag.TAG_SYMBOL), futures);
			if (scale != null) {
				e.conversion = futures ? scale.futuresConversionParam : scale.optionsConversionParam;
			}
			while (e.index < fix.size() && !isStart(fix, e.index)) {
				e.index++;
			}
			return e.read(fix);
		}

		MdEntry next(FixResponse fix) {
			MdEntry e = new MdEntry();
			e.index = index;
			e.conversion = conversion;
			return e.read(fix);
		}

		private static boolean isStart(FixResponse fix, int n) {
			FixTag tag = fix.getField(n).getTag();
			return tag.equals(FixTag.TAG_MD_UPDATE_ACTION) || tag.equals(FixTag.TAG_MD_ENTRY_TYPE);
		}

		/** Reads this entry's fields from index on; null when no entry is left. */
		private MdEntry read(FixResponse fix) {
			boolean any = false;
			for (; index < fix.size(); index++) {
				FixTag tag = fix.getField(index).getTag();
				if (tag.equals(FixTag.TAG_CHECKSUM)) {
					break;
				}
				String value = fix.getField(index).getValueString();
				if (tag.equals(FixTag.TAG_MD_UPDATE_ACTION)) {
					if (any) break;
					action = Integer.parseInt(value);
				} else if (tag.equals(FixTag.TAG_MD_ENTRY_TYPE)) {
					if (type != -1) break;
					type = Integer.parseInt(value);
				} else if (tag.equals(FixTag.TAG_MD_ENTRY_PX)) {
					price = TTSecurityUtils.scalePrice(Double.parseDouble(value), conversion);
				} else if (tag.equals(FixTag.TAG_MD_ENTRY_SIZE)) {
					size = (long) Double.parseDouble(value);
				} else if (tag.equals(FixTag.TAG_MD_ENTRY_POSITION_NO)) {
					position = Integer.parseInt(value);
				} else {
					continue;
				}
				any = true;
			}
			return any ? this : null;
		}
	}
}
