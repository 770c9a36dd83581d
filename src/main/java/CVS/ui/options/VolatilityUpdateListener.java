package CVS.ui.options;

import java.util.Objects;

import CVS.cache.ContractCode;
import CVS.G.greeks.OptionGreeks;

/** Listener to volatility changes. */
class VolatilityUpdateListener implements PricePointVisitor
	{
	/** Side of the table the listener works on. */
	private boolean isCustom;
	
	/** Table model. */
	final StrikesTableModel model;
	
	/** Create volatility update listener.
	 * @param model Table model. */
	public VolatilityUpdateListener(StrikesTableModel model, boolean isCustom)
		{
		Objects.requireNonNull(model);
		this.model = model;
		this.isCustom = isCustom;
		}

	//---------------------------------------------------------------------------------------------
	// Implementation

	/** {@inheritDoc} */
	@Override
	public void visit(PricePoint point, Object source)
		{
		// Look for row and option
		int row = -1;
		int col = -1;
		ContractCode strike = null;
		// Linear scan that matches the strike label to the point's strike. The first match wins;
		// with no match the method returns without changes.
		for (int r = 0; r < model.getRowCount(); r++)
			{
			strike = model.getStrikeAt(r);
			if (strike.getLabel().equals(point.getStrike()))
				{
				row = r; break;
				}
			else strike = null;
			}
		if (strike == null) return;
		
		// Set new volatility
		OptionGreeks og = model.volatilities.getGreeks(strike, this.isCustom);
		if (og != null)
			{
			// Set new volatility
			og.setCustomVolatility(point.getValue(), point.getValText());
			// The refresh runs before the notifications, so the cells fired below read the updated
			// state.
			og.refresh();
	
			// Notify change to volatility column
			col = model.indexOfColumnInSide(OptionColumn.VOLATILITY_CUSTOM_COLUMN, this.isCustom);
			// Three cells in the row change together: custom volatility, variance and custom fair
			// value.
			model.fireTableCellUpdated(row, col);
	
			// Notify change to variance column
			col = model.indexOfColumnInSide(OptionColumn.VARIANCE_COLUMN, this.isCustom);
			model.fireTableCellUpdated(row, col);
	
			// Notify change to fair value column
			col = model.indexOfColumnInSide(OptionColumn.FAIR_VALUE_CUSTOM_COLUMN, this.isCustom);
			model.fireTableCellUpdated(row, col);
			}
		}
	}
