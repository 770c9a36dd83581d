package CVS.algo.table;

import CVS.util.ErrorReporter;
import CVS.G.filter.manager.ValueExtractor;

import java.util.Objects;

/**
 * 
 * Extract values from the row model using the columns model
 * 
 * 
 */
class FilterValueExtractor implements ValueExtractor
{
	//the filer
	final FilterModel filters;

	/**
	 * Create the extractor for the specified model
	 * 
	 * @param f The filter model
	 */
	FilterValueExtractor(FilterModel f)
	{
		Objects.requireNonNull(f);

		filters = f;

	}

	/**
	 * Extract value for the specified row and column
	 * 
	 * @param r The row
	 * @param column The column name
	 * @return The value from the specified cell. Null if not found
	 */
	@Override
	public Object extract(Object r, String column)
	{
		try
		{
			if (r == null)
				return null;

			// The column name arrives as header text and must be translated to the identifier that
			// getTestValue expects.
			String id = filters.findFilterValue(column);

			if (id == null)
				return null;

			// Rows must be TestDataSource. Any other type fails the cast, which is reported, and
			// null is returned.
			TestDataSource u = (TestDataSource) r;

			return u.getTestValue(id);

		} catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(),
					"Extract value for the specified row and column");
		}

		return null;
	}

}
