package CVS.r.order;

import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.MessageHtmlFormatter;
import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.SwingUtils2;

import java.util.Calendar;
import java.util.Objects;

/**
 * 
 * The CVSMessage is the object model for all messages that need to be displayed
 * in the messages panel
 * 
 */
public class OrderMessage extends ExecutionReport
{
	//
	// --------------------- object -------------------------
	//
	
	/**
	 * @return true if message and order id match
	 */
	@Override
	public boolean equals(Object other)
	{
		// Equal only when the superclass state matches and both messages refer to the same order.
		// Two messages with no order can still be equal if the inherited fields match.
		if(other instanceof OrderMessage && super.equals(other))
		{
			OrderMessage otherMessage = (OrderMessage)other;
			return SwingUtils2.equalsNullSafe(otherMessage.getOrder(), getOrder());
		}
		return false;
	}
	
	/**
	 * @return a hashcode based on the order id.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
	    // Only the order feeds the hash, so messages that are equal always share a hash.
	    // Objects.hashCode gives 0 for a null order, which makes the result 31.
	    result = prime * result + (Objects.hashCode(getOrder()));
	    return result;
	}
	
	/**
	 * <message summary>, <message details>
	 */
	@Override
	public String toString()
	{
		// The pooled builder goes back to the pool only after toString has copied its contents.
		// Nothing may touch buffer once it is recycled.
		StringBuilder buffer = StringBuilderPool.borrow();
		buffer.append('[');
		// A message without an order prints "null" in the description slot.
		buffer.append(order != null ? order.getDescription() : null);
		buffer.append(", ");
		buffer.append(getLabel());
		buffer.append("] ");
		buffer.append(getMessage());
		String result = buffer.toString();
		StringBuilderPool.recycle(buffer);
		return result;			   
	}
	
		
	//
	// ---------------------- CVSMessage ---------------------
	//
	
	/**
	 * after initializing the order reference we see if the source of the message
	 * has not been set.  this happens for order entry messages for example.  in this
	 * case we query the order entry for match on account reference and us the result
	 * to set the message source.
	 * <i>this oftens happens when the order entry fails to get the order information
	 *    but it sometimes happens with successful order entry requests as well.</i>
	 * @param order the order that when acted on produced this message
	 */
	public void setOrder(Security order)
	{
		// the order reference for this message
		this.order = order;
		
		// check if we need to set the message source
		//
		// really need to think about how better to do this
		if(order != null && getSource() == null)
		{
			// The source is looked up only when it is still unset, so a source set earlier is
			// never replaced. If there is no order entry instance or no account matches the order,
			// the source stays null.
			OrderEntryAPI oe = OrderEntryAPI.getInstance();
			if(oe != null)
			{
				AccountDescription match = oe.getAccountForRef(order);
				if(match != null)
					setSource(match.getSettings());
			}
		}
	}

	/**
	 * @return the order to which this message applies
	 */
	public Security getOrder()
	{
		return order;
	}
	
	
	
	//
	// ---------------------- text ---------------------------
	//
	   
	/**
	 * @return the formatted message text, computed once and cached
	 */
	public String getText()
	{
		// check if already computed
		if(text != null)
			return text;
		
		// catch any exceptions
		try
		{
			// compute
			text = MessageHtmlFormatter.format(this);
		}
		catch(Throwable t)
		{
			// Falls back to the raw message text. When that is non-null it is cached, so the
			// formatter is not retried on later calls.
			ErrorReporter.report(t, getClass(), "CVSMessage - exception formating message text");
			text = getMessage();
		}
		return text;
	}
	
	/**
	 * the worker string - set when getText() called
	 */
	private String text = null;

	
	/**
	 * get the time for message formatted for timestamp display.
	 * this will be in the format:
	 *
	 *    <html>14:32:19<br/>05/21/06</html>
	 */
	public String getTimestampHtml()
	{
		// check if already setup
		if(timestampHtml != null)
			return timestampHtml;
		
		//
		// WORK: maybe we can build lists of preformatted messages with 
		//		now since messages won't change their timestamps
		//
		CalendarClock calendar = CalendarClock.getServerCalendar();
		// The server calendar is shared. It is handed back in the finally block on every path,
		// including failures.
		StringBuilder buffer = StringBuilderPool.borrow();
		try
		{
			calendar.setTimeInMillis(getTimestamp());
			buffer.append("<html>");
			int hour = calendar.getField(Calendar.HOUR_OF_DAY);
			int min = calendar.getField(Calendar.MINUTE);
			int sec = calendar.getField(Calendar.SECOND);
			// Each field is padded to two digits, so 9:05:07 becomes "09:05:07".
			if(hour < 10)
				buffer.append('0');
			buffer.append(hour).append(':');
			if(min < 10)
				buffer.append('0');
			buffer.append(min).append(':');
			if(sec < 10)
				buffer.append('0');
			buffer.append(sec);
			buffer.append("<br/>");
			int month = calendar.getField(Calendar.MONTH);
			// Calendar numbers months from 0, and the increment turns that into 1 to 12.
			if(calendar.getActualMinimum(Calendar.MONTH) == 0)  // jan == 0
				month++;
			int day = calendar.getField(Calendar.DAY_OF_MONTH);
			int year = calendar.getField(Calendar.YEAR);
			if(month < 10)
				buffer.append('0');
			buffer.append(month).append('/');
			if(day < 10)
				buffer.append('0');
			buffer.append(day).append('/');
			// Years of four or more digits keep only their remainder modulo 100.
			if(year >= 1000)
				buffer.append(year % 100);
			else
				buffer.append(year);
			buffer.append("</html>");
			timestampHtml = buffer.toString();
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, getClass(), "exception formating time for message timestamp=" + getTimestamp() + " and message text: " + getMessage());
			// An empty string is cached after a failure, so the error is reported once and later
			// calls return "" straight away.
			timestampHtml = "";
		}
		finally
		{
			StringBuilderPool.recycle(buffer);
			CalendarClock.setServerCalendar(calendar);
		}
		return timestampHtml;
	}

	/**
	 * the worker variable - set in the getTimestampHtml() method
	 */
	private String timestampHtml = null;
	
	
	//
	// ---------------------- storage ------------------------
	//

	/**
	 * the order to which this message refers. note that this 
	 * may be null for some messages.
	 */
	private Security order;
}
