package CVS.instrument.table;

import CVS.util.TextUtils;
import CVS.G.filter.manager.ValueExtractor;

/**
 * Maps a row to a value per column id: the instrument name, or 1 or 0 for whether a modified price
 * is set.
 */
class InstrumentValueProvider implements ValueExtractor
{	private PositionTable columns;


	public InstrumentValueProvider(PositionTable columns)
	{	this.columns = columns;
	}


	@Override
	public Object extract(Object x, String dimension)
	{	// The input could be null
		if (x == null) return null;

		// The row must support getValue
		if (x instanceof PositionRow)
		{	// Select what to return basing on the dimension
	      	PositionRow row = (PositionRow) x;
	      	
	      	if (columns.getHeaderByIdentifier("Instrument").equals(dimension)) return row.getInstrumentName();
	      	if (columns.getHeaderByIdentifier("Price Modified").equals(dimension)) return TextUtils.isNotEmpty(row.getValue(ParameterField.PRICE_MODIFIED)) ? 1 : 0;
		}

		// Non-row inputs and other dimensions yield null.
		return null;
	}
}
