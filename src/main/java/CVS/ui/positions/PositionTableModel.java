/*
 * Table model for position rows, in which each RowKey maps to a Position2. The getters turn a
 * column key into a display object, or into a millisecond, double or string value. Display values
 * for profit/loss and monetary are ValuePrice and ValueCurrency objects, matching the keys under
 * which RendererRegistry stores PriceRenderer and CurrencyRenderer. Rows sort by the entry's start
 * time. removeRow and indexOf locate rows by comparing each RowKey's key with a HistoryKey.
 */
package CVS.ui.positions;

import CVS.orderentry2.AccountDescription;
import CVS.bots.table.model.RowKey;
import CVS.bots.table.model.TableDataModel;
import CVS.algo.InstrumentAdapter;
import CVS.H.chart.history.HistoryEntry;
import CVS.H.chart.history.HistoryKey;

import qst.trading.params.ValueCurrency;

public class PositionTableModel extends TableDataModel {

	public PositionTableModel() {
	}

	@Override
	public Object getValue(String key, int rowIndex) {
		// A null key, or a key with no stored row, yields null rather than an exception.
		RowKey tableKey = (RowKey) rows.get(rowIndex);
		if (tableKey == null)
			return null;

		Position2 row = (Position2) values.get(tableKey);
		if (row == null)
			return null;

		switch (key) {
		case "name":return row.getName();
		case "chart": return row.getPosition().getDescriptor().getResolution().getName();
		case "account":
			return row.getAccount();
		case "profit/loss":
			return row.getProfitLossValue();
		case "instrument":
			return row.getInstrument();
		case "id_to":
			return row.getToId();
		case "id_from":
			return row.getFromId();
		case "monetary":
			return row.getMonetaryValue();
		default:
			return null;
		}
	}

	public HistoryEntry getPositionAt(int row) {
		Position2 psnRow;
		// The key and the row are read under the model's lock, the same lock removeRow takes, so a
		// concurrent removal cannot split the two lookups. The entry itself is read after the lock
		// is released.
		synchronized (this) {
			RowKey tableKey = (RowKey) rows.get(row);
			if (tableKey == null)
				return null;

			psnRow = (Position2) values.get(tableKey);
			if (psnRow == null)
				return null;
		}

		return psnRow.getPosition();
	}

	@Override
	public long getLongValue(RowKey key, String headerKey) {
		// Only the two date columns have a long form; any other header, or a key with no row,
		// yields -1.
		if (!headerKey.equals("id_from") && !headerKey.equals("id_to"))
			return -1;

		Position2 row = (Position2) values.get(key);
		if (row == null)
			return -1;

		if (headerKey.equals("id_from"))
			return row.getFromId().getMillis();

		return row.getToId().getMillis();
	}

	@Override
	public double getDoubleValue(RowKey key, String headerKey) {
		Position2 row = (Position2) values.get(key);
		if (row == null)
			return Double.NaN;

		// NaN is the answer for any other header, for a missing row, and for profit/loss before
		// the first worker update.
		double res = Double.NaN;
		if ("profit/loss".equals(headerKey)) {
			res = row.getProfitLoss();
		} else if ("monetary".equals(headerKey)) {
			ValueCurrency cur = row.getMonetaryValue();
			if (cur != null)
				res = cur.value();
		}

		return res;
	}

	@Override
	public String getStringValue(RowKey key, String headerKey) {
		// Headers outside these four go to the base model, and for them the row is never looked
		// up.
		if (!headerKey.equals("instrument") && !headerKey.equals("chart") && !headerKey.equals("account") && !headerKey.equals("name"))
			return super.getStringValue(key, headerKey);

		Position2 row = (Position2) values.get(key);
		if (row == null)
			return null;

		if(headerKey.equals("name")) {
			return row.getName();
		}
		
		if (headerKey.equals("instrument")) {
			InstrumentAdapter desc = row.getInstrument();
			return desc == null ? null : desc.toString();
		} 
		if (headerKey.equals("chart")) { 
			return row.getPosition().getDescriptor().getResolution().getName(); 
		} 
			
		
		// Only the account header remains at this point.
		AccountDescription desc = row.getAccount();
		return desc == null ? null : desc.toString();
	}

	public void removeRow(HistoryKey position) {
		RowKey keyInstance = null;
		// removeRow scans keys, while indexOf scans rows. The first RowKey whose key equals the
		// HistoryKey wins, and an unknown position leaves the model unchanged.
		for (int i = 0; i < keys.size(); i++) {
			RowKey tableKey = (RowKey) keys.get(i);
			if (tableKey.getKey().equals(position)) {
				keyInstance = tableKey;
				break;
			}
		}

		if (keyInstance != null) {
			// The search runs outside the lock; only the two removals are done together under it,
			// so keys and values change as a pair.
			synchronized (this) {
				keys.removeIdentity(keyInstance);
				values.remove(keyInstance);
			}
		}
	}

	public int indexOf(HistoryKey position) {
		// Returns -1 when no row's key equals the position.
		for (int i = 0; i < rows.size(); i++) {
			RowKey table = (RowKey) rows.get(i);
			if (table.getKey().equals(position))
				return i;
		}

		return -1;
	}

	@Override
	protected long getSortKey(RowKey key) {
		Position2 row = (Position2) values.get(key);
		if (row == null)
			return -1;

		// Rows sort by the run's start time; -1 means no row for the key.
		return row.getPosition().getDescriptor().getStartTime();
	}

}
