package CVS.algo.table;

import CVS.util.ErrorReporter;
import CVS.G.condition.FilterManager;
import CVS.util.filter.manager.expression.ValueType;

/**
 * 
 * Handles the filers for {@link TestDataSource}
 * 
 * 
 */
public class FilterModel extends FilterManager
{
	private ColumnConfig columns;

	/**
	 * 
	 * Create the filter manager for the specified columns
	 * @param c The columns model
	 */
	public FilterModel(ColumnConfig c)
	{
		columns = c;

		// The evaluator is set before the filters are registered, so it is ready for any filter
		// that is added.
		this.setEvaluator(new FilterValueExtractor(this));

		updateFilters();
	}

	/**
	 * After reset, updateFilters does nothing and findFilterValue always returns null.
	 */
	@Override
	public void reset()
	{
		columns = null;
	}


	/**
	 * Update the available filters to match the characteristics in the columns
	 */
	public void updateFilters()
	{
		try
		{
			final ColumnConfig cm = columns;

			if (cm == null)
				return;

			for (int i = 0; i < cm.getColumnCount(); i++)
			{
				// Filters are registered under the localized header text and all use the STRING
				// type. findFilterValue maps the header back to the identifier.
				String name = cm.getColumn(i).getHeaderValue().toString();

				addAttributeType(name, ValueType.STRING);
			}

		} catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(),
					"AE - update filters manager from the columns model");
		}
	}

	/**
	 * Find the attribute id for the specified filter value
	 * 
	 * @param v
	 *            The value of the filter
	 * @return The attribute id of the parameter
	 */
	final String findFilterValue(String v)
	{
		return columns == null ? null : columns.getIdentifierByHeader(v);
	}

}
