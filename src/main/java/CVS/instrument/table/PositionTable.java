/*
 * Defines the position table's column model. The constructor adds six named columns with localized
 * headers and preferred widths. updateModelIndices inserts three volatility columns at view
 * positions 2 to 4 and appends a fixed-width plotter column. removeVolatilityColumns removes those
 * four columns by name, and hasVolatilityColumns tests for the first of them. getColumnIndex
 * returns a column's current view position, or -1 when the column is not shown.
 */
package CVS.instrument.table;

import CVS.ComponentsV2.model.ManagedColumnModel;
import CVS.i18n.Messages;

public class PositionTable extends ManagedColumnModel
	{
	/**
	 * The header is loaded once per class and shared with other code through
	 * getPriceModifiedHeader.
	 */
	static final String priceModifiedHeader = Messages.getMessage("TableHeaders", "id_price_modified");
	
	public PositionTable()
		{
		addNamedColumn("Instrument", Messages.getMessage("TableHeaders", "id_instrument"));
		addNamedColumn("Net Position", Messages.getMessage("TableHeaders", "id_net_position"));
		addNamedColumn("Price Original", Messages.getMessage("TableHeaders", "id_price_original"));
		addNamedColumn("Price Modified", priceModifiedHeader);
		addNamedColumn("Price Change", Messages.getMessage("TableHeaders", "id_price_percent"));
		addNamedColumn("Price Deviations", Messages.getMessage("TableHeaders", "id_price_deviations"));
		
		// The Instrument column is 300 pixels wide and every other base column 150.
		getColumn(0).setPreferredWidth(300);
		for (int i = 1; i < getColumnCount(); i++)
			getColumn(i).setPreferredWidth(150);
		}
	
	@Override
	public void initialize()
		{
		// A second call skips the base initialisation.
		if (isInitialized()) return;
		super.initialize();
		}
	
	public void updateModelIndices()
		{
		// add the volatility columns at positions 2, 3 and 4, then the plotter column at the end
		addNamedColumn("Vol. Original", Messages.getMessage("TableHeaders", "id_volatility_original"));
		getColumn(getColumnCount()-1).setPreferredWidth(150);
		moveColumn(getColumnCount()-1, 2);
		addNamedColumn("Vol. Modified", Messages.getMessage("TableHeaders", "id_volatility_modified"));
		getColumn(getColumnCount()-1).setPreferredWidth(150);
		moveColumn(getColumnCount()-1, 3);
		addNamedColumn("Vol. Change", Messages.getMessage("TableHeaders", "id_volatility_precent"));
		getColumn(getColumnCount()-1).setPreferredWidth(150);
		moveColumn(getColumnCount()-1, 4);
		addNamedColumn("Opt. Plotter", "");
		// With minimum, maximum and preferred width all set to 25 and resizing off, the plotter
		// column keeps a fixed width.
		getColumn(getColumnCount()-1).setPreferredWidth(25);
		getColumn(getColumnCount()-1).setMinWidth(25);
		getColumn(getColumnCount()-1).setMaxWidth(25);
		getColumn(getColumnCount()-1).setResizable(false);
		}
	
	public void removeVolatilityColumns()
		{
		removeNamedColumn("Vol. Original");
		removeNamedColumn("Vol. Modified");
		removeNamedColumn("Vol. Change");
		removeNamedColumn("Opt. Plotter");
		}
	
	public boolean hasVolatilityColumns()
		{
		// Only the first of the four added columns is checked; it stands for the whole set.
		return findColumn("Vol. Original") != null;	
		}

	/**
	 * The volatility columns are shown for options only, so the model asks for columns that may
	 * not be there: a column not shown has no index (-1).
	 */
	@Override
	public int getColumnIndex(Object identifier)
		{
		// Linear scan in view order using equals on the identifiers; the first match wins.
		for (int i = 0; i < getColumnCount(); i++)
			if (getColumn(i).getIdentifier().equals(identifier)) return i;
		return -1;
		}

	public static String getPriceModifiedHeader()
		{ return priceModifiedHeader; }
	}
