package CVS.ui.options;

import java.util.Objects;

import CVS.cache.ContractCode;
import CVS.G.greeks.OptionGreeks;

/* Listener to custom days to expiration changes. */
class RowUpdateListener implements ValueChangeListener
	{
	/** Side of the table the listener works on. */
	private boolean isCustom;
	
	/** Table model. */
	final StrikesTableModel model;
	
	/** Create row update listener.
	 * @param model Table model. */
	public RowUpdateListener(StrikesTableModel model, boolean isCustom)
		{
		Objects.requireNonNull(model);
		this.model = model;
		this.isCustom = isCustom;
		}

	//---------------------------------------------------------------------------------------------
	// ValueChangeListener Implementation

	/** {@inheritDoc} */
	@Override
	public void valueChanged(GreeksValue value, Object source)
		{
		// Look for row and option
		int row = -1;
		int col = -1;
		ContractCode strike = null;
		// Linear scan that matches the strike label to the value's key. The first match wins; with
		// no match the strike stays null and nothing changes.
		for (int r = 0; r < model.getRowCount(); r++)
			{
			strike = model.getStrikeAt(r);
			if (strike.getLabel().equals(value.getKey()))
				{
				row = r; break;
				}
			else strike = null;
			}
		if (strike == null) return;
		
		// Set new number of days
		OptionGreeks og = model.volatilities.getGreeks(strike, this.isCustom);
		if (og != null)
			{
			// Only the custom days-to-expiration cell of that row is notified.
			og.setCustomDays(value.getValue(), value.getText());
			col = model.indexOfColumnInSide(OptionColumn.NR_OF_DAYS_TO_EXPIRATION_CUSTOM_COLUMN, this.isCustom);
	
			// Notify table model
			model.fireTableCellUpdated(row, col);
			}
		}
	}
