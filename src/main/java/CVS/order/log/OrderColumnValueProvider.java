/*
 * Supplies the filter engine with the value of one named column for a log entry. The attribute
 * name is matched against the localized header strings.
 */
package CVS.order.log;

import CVS.util.ErrorReporter;
import CVS.pricing.ValueConverter;
import CVS.G.filter.manager.ValueExtractor;

public class OrderColumnValueProvider implements ValueExtractor
{
	
	@Override
	public Object extract(Object object, String attributeName)
	{
		try
		{
			// The headers are reloaded on every call, so the comparisons use the same strings the
			// filter model registered.
			OrderTableColumns.loadHeaders();
			LogEntry message = (LogEntry)object;
			
			if (attributeName.equals(OrderTableColumns.ACCOUNT_HEADER))
			{
				return message.getSource();
			}
			else if (attributeName.equals (OrderTableColumns.DATE_TIME_HEADER))
			{
				// The timestamp is converted to a date-time value, which matches the DATE_TIME
				// type registered for this column on the filter model.
				return ValueConverter.toDateTime(message.getTimestamp());
			}
			else if (attributeName.equals(OrderTableColumns.ORDER_HEADER))
			{
				// An empty or null order category, and likewise empty entered-by text, comes back
				// as a single space rather than an empty string.
				if (message.getCategory()!=null&&!message.getCategory().equals(""))
				{
					return message.getCategory();
				}
	
				else
				{
					return " ";
				}
			}
			else if (attributeName.equals (OrderTableColumns.MESSAGE_ID_HEADER))
			{
				return ValueConverter.toText(message.getTitle());
			}
			else if (attributeName.equals (OrderTableColumns.ENTERED_BY_HEADER))
			{
				if (message.getText()==null||message.getText().equals(""))
				{
					return " ";
				}
	
				else
				{
					return message.getText();
				}
			}

			// An unknown attribute gives an empty string; any exception, such as a non-LogEntry
			// object, is reported and yields null.
			return "";
		}
		catch (Exception e)
		{
			ErrorReporter.report(e, OrderColumnValueProvider.class);

			return null;
		}
	}
}
