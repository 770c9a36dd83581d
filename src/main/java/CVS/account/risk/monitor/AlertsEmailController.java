/*
 * Routes alert events and builds the emails for them. With email disabled, queueNotification
 * delivers each event on the caller's thread; with email enabled, the event is added to the
 * package-visible pendingQueue, next to an AlertSummaryTask that receives this controller and runs
 * on a repeating timer. buildEmail turns an event into a subject plus HTML and plain-text bodies,
 * optionally adding extra columns whose values come from the column model, the value extractor or
 * formula columns evaluated recursively. Parsed formulas are cached per column identifier in
 * valueCache. release cancels the task and drops the queue.
 */
package CVS.account.risk.monitor;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Vector;

class AlertsEmailController extends CVS.LifecycleObject {

	private AlertsSettings settings;
	private AccountColumnModel context;
	Queue pendingQueue;
	private AlertSummaryTask mailer;
	private ArmValueAccessor valueResolver;
	private CVS.collections.NullSafeHashtable valueCache;
	
	
	AlertsEmailController(AlertsSettings settings, AccountColumnModel context)
	{
		this.settings = settings;
		this.context = context;
		this.valueResolver = new AccountDataExtractor();
		this.valueCache = new CVS.collections.NullSafeHashtable();
		
		// A PriorityQueue without a comparator orders events by their natural ordering, so queued
		// events must be mutually comparable.
		this.pendingQueue = new PriorityQueue();
		this.mailer = new AlertSummaryTask(this);
		
		String name = "ARM - Mail Notification - " + CVS.util.RandomSource2.getInstance().nextInt(1001);
		CVS.util.TimerRegistry timers = CVS.util.TimerRegistry.getInstance();
		timers.getGroup(name).attachRepeating(this.mailer, 0L, 10L);
	}

	
	public void release()
	{
		if(isReleased2()) return;
		
		// Checking isReleased2 first in queueNotification matters because pendingQueue is set to
		// null further down.
		super.release();
		
		this.settings = null;
		this.context = null;
		
		if(this.mailer != null)
		{
			this.mailer.cancelSafely();
			this.mailer = null;
		}
		
		if(pendingQueue != null)
		{
			pendingQueue.clear();
			pendingQueue = null;
		}
		
		if(this.valueResolver != null)
		{
			this.valueResolver = null;
		}
		
		if(this.valueCache != null)
			this.valueCache.clear();
	}
	
	
	void queueNotification(AlertEvent o)
	{
		if(this.isReleased2()) return;
		
		// Events without a value are dropped.
		if(o == null || o.getValue() == null)
		{
			return;
		} else
		{
			sendOrQueue(o);
		}
	}
	
	
	private void sendOrQueue(AlertEvent o)
	{
		// With email off, the alert is handed on on the caller's thread and nothing is queued.
		if(!settings.isEmail())
		{
			o.deliver();
			return;
		}
		
		this.pendingQueue.add(o);
	}

	
	EmailMessage buildEmail(AlertEvent o)
	{
		// Pooled builders, one for HTML and one for plain text; their contents are copied with
		// toString before both are recycled at the end.
		final StringBuilder body = CVS.util.StringBuilderPool.borrow();
		final StringBuilder text = CVS.util.StringBuilderPool.borrow();
		
		body.append("<html><body>"); //$NON-NLS-1$
		
		CVS.orderentry2.AccountDescription account = o.getAccount();
		if(account != null)
		{
			boolean censor = this.settings.isCensorAccountName();
			String name = account.toString();
			if(censor)
				name = maskAddress(name);
			
			body.append(name).append("<br/>"); //$NON-NLS-1$
			text.append(name).append("\n");
		}
		
		if(o.getTimestamp() != 0)
		{
			CVS.util.DateTime time = new CVS.util.DateTime(o.getTimestamp());
			String timeStr = time.getDateString() + " " + time.getTimeString();
			body.append(timeStr).append("<br/>");
			text.append(timeStr).append("\n");
		}
		
		String label = null;
		if(o.getColumn() != null)
		{
			String description = o.getKey();
			body.append(description).append("<br/>"); //$NON-NLS-1$
			text.append(description).append("\n");
			
			// The label stays null when the event has no column, and the default subject then
			// reads "ARM - null = " followed by the value.
			label = context.getHeaderByIdentifier(o.getColumn().getKey());
			body.append(label).append(" = "); //$NON-NLS-1$
			text.append(label).append(" = ");
		}
		
		String value = o.getValue().toString();
		text.append(value).append("\n");
		body.append(value).append("<br/>");
		
		// Extra columns are appended only when the settings turn off the default body and supply a
		// column list.
		if(!this.settings.isDefaultEmailBody() && this.settings.getEmailBodyColumns() != null)
		{
			appendCustomizedBody(this.settings.getEmailBodyColumns(), o, text, body);
		}
		
		body.append("</body></html>"); //$NON-NLS-1$
		
		
		String subject = this.settings.getCustomSubjectLine();
		if(CVS.util.TextUtils.isEmpty(subject))
			subject = "ARM - " + label + " = " + o.getValue();
		
		String emailBody = body.toString();
		String text_str = text.toString();
		
		CVS.util.StringBuilderPool.recycle(body);
		CVS.util.StringBuilderPool.recycle(text);
		
		return new EmailMessage(subject, emailBody, text_str);
	}
	
	
	// Masks all but the last five characters, keeping '-', '@' and spaces visible.
	static String maskAddress(String address)
	{
		if(address == null) return null;
		
		int length = address.length();
		// Example: "AB-12 3456789" has length 13, so the first 8 characters become "XX-XX XX" and
		// the result is "XX-XX XX56789"; strings of 5 or fewer characters come back unchanged.
		int sliceLength = Math.min(length, 5);
		
		String mask = address.substring(0, length - sliceLength);
		String tail = address.substring(length - sliceLength);
		
		// The pattern replaces every character except '-', '@' and space with X.
		return mask.replaceAll("[^-@ ]", "X") + tail;
	}
	
	
	private void appendCustomizedBody(Vector columns, AlertEvent o, StringBuilder text, StringBuilder body)
	{
		final StringBuilder str = CVS.util.StringBuilderPool.borrow();
		final StringBuilder body_customized = CVS.util.StringBuilderPool.borrow();
		
		try
		{ 
			AccountRiskData data = o.getRiskData();
			CVS.contract.CurrencyCode targetCurrency = o.getCurrency();
			String targetColumn = null;
			if(o.getColumn() != null)
				targetColumn = o.getColumn().getKey();
			
			Object obj = null;
			
			if(data != null)
			{
				String columnlabel, formattedValue;
				String key, column;
				EmailBodyColumn listener;
				
				for(Iterator it = columns.iterator(); it.hasNext(); )
				{
				
					try
					{
						listener = (EmailBodyColumn) it.next();
						key = listener.getColumnId();
						
						// Skips entries without an id and the alert's own column, which the main
						// body already shows.
						if(key == null || (targetColumn != null && targetColumn.equals(key)))
							continue;
	
						column = this.context.findColumnIdentifier(key);
						
						// Formula columns are evaluated here, monetary columns come from the
						// extractor, and all others use its generic getValue.
						if(this.context.hasColumn(column))
						{
							obj = getCustomColumnValue(data, column);
							
							// Monetary values are converted to the event's currency so they match
							// the alert value.
							if(obj instanceof MonetaryValue)
								obj = convertCurrency((MonetaryValue)obj, targetCurrency);
						} else if(this.context.isMonetaryColumn(column))
						{
							obj = convertCurrency(this.valueResolver.getMonetaryValue(data, column), targetCurrency);
						} else
							obj = this.valueResolver.getValue(data, column, this.context);
					
						// A dash is shown when the value is null, a single space or blank after
						// trimming.
						formattedValue = "-"; //$NON-NLS-1$
						if(obj != null && !obj.equals(" "))
						{
							if(obj instanceof MonetaryValue) {
								formattedValue = ((MonetaryValue)obj).toString();
							} else if(obj instanceof Percentage)
							{
								formattedValue = ((Percentage)obj).toString();
							} else if(obj instanceof IntegerValue)
							{
								formattedValue = ((IntegerValue)obj).toString();
							} else
								formattedValue = obj.toString();
						}
						
						if(formattedValue.trim().equals("")) //$NON-NLS-1$
							formattedValue = "-"; //$NON-NLS-1$
						
						columnlabel = context.getHeaderByIdentifier(listener.getColumnId());
						
						str.append(columnlabel);
						body_customized.append(columnlabel);
						
						str.append(" = "); //$NON-NLS-1$
						body_customized.append(" = ");
	
						str.append(formattedValue);
						body_customized.append(formattedValue);
						
						str.append("\n");
						body_customized.append("<br/>");			
					} catch(Throwable e)
					{
						CVS.util.ErrorReporter.report(e, getClass(), "AlertsEmailController - buildCustomizedBody()");
					}
				}
				
				// The extra lines are appended only after the loop, so an error earlier in the
				// method leaves both bodies without them.
				text.append(str.toString());
				body.append(body_customized.toString());
			}
		} catch(Throwable t)
		{
			CVS.util.ErrorReporter.report(t, getClass(), "AlertsEmailController - buildCustomizedBody()");
		}
		
		CVS.util.StringBuilderPool.recycle(str);
		CVS.util.StringBuilderPool.recycle(body_customized);
	}
	
	
	private MonetaryValue convertCurrency(MonetaryValue value, CVS.contract.CurrencyCode targetCcy)
	{
		MonetaryValue result = new MonetaryValue();
		
		// Converts only when both arguments are present and the currencies differ; otherwise the
		// input is returned unchanged, including null.
		if(value != null && targetCcy != null && value.getCurrency() != targetCcy)
		{
			result.set(targetCcy, CVS.contract.Currencies.convertAmount(value.getCurrency(), value.getAmount(), targetCcy));
		} else
			result = value;
		
		return result;
	}
	
	
	// Evaluates a formula column, resolving each variable from other columns of the account.
	private Object getCustomColumnValue(AccountRiskData data, String caption)
	{
		// Variables that are themselves formula columns are resolved through a recursive call.
		if(!this.context.hasColumn(caption))
			return null;
		
		CustomColumn column = this.context.getColumnSetting(caption);
		if(column == null)
			return null;
		
		ColumnType type = column.getType();
		if(type == null)
			return null;
		
		CVS.G.expression.Expression2 formula = column.getFormula();
		if(formula != null)
		{
			// The parsed expression is cached by caption and reused across accounts; each call
			// sets its variable values again before evaluating.
			CVS.G.expression.Expression2 expr = (CVS.G.expression.Expression2)this.valueCache.get(caption);
			if(expr == null)
			{
				expr = new CVS.G.expression.Expression2(formula.toString());
				this.valueCache.put(caption, expr);
			}
			
			String key, variableCcy;
			
			Enumeration names = expr.getNames();
			Object obj;
			// Defaults to USD and takes the currency of the last monetary variable read from the
			// extractor; values from nested formula columns do not change it.
			CVS.contract.CurrencyCode currency = CVS.contract.CurrencyCode.USD;
			
			while(names.hasMoreElements())
			{
				key = (String)names.nextElement();
				variableCcy = this.context.findColumnIdentifier(key);
				
				if(this.context.hasColumn(variableCcy))
				{
					obj = getCustomColumnValue(data, variableCcy);
					
					// A variable that cannot be resolved makes the whole formula null, which is
					// shown as a dash.
					if(obj == null)
						return null;
					else if(obj instanceof MonetaryValue)
					{
						MonetaryValue mv = (MonetaryValue)obj;
						expr.setVariableValue(key, mv.getAmount());
					} else if(obj instanceof Percentage)
					{
						Percentage p = (Percentage)obj;
						expr.setVariableValue(key, p.getValue());
					} else if(obj instanceof IntegerValue)
					{
						IntegerValue iv = (IntegerValue)obj;
						expr.setVariableValue(key, iv.getValue());
					}
				} else
				{
					if(this.context.isMonetaryColumn(variableCcy))
					{
						MonetaryValue mv = this.valueResolver.getMonetaryValue(data, variableCcy);
						if(mv != null)
						{
							expr.setVariableValue(key, mv.getAmount());
							currency = mv.getCurrency();
						} else
							return null;
					} else if(this.context.isPercentageColumn(variableCcy))
					{
						Percentage p = this.valueResolver.getPercentageValue(data, variableCcy);
						if(p != null)
							expr.setVariableValue(key, p.getValue());
						else
							return null;
					} else if(this.context.isNumericalColumn(variableCcy))
					{
						IntegerValue iv = this.valueResolver.getNumericalValue(data, variableCcy);
						if(iv != null)
							expr.setVariableValue(key, iv.getValue());
						else
							return null;
					}
				}
				
			}
			
			double value = expr.evaluate();
			// A NaN result counts as no value.
			if(Double.isNaN(value))
				return null;
			
			if(type == ColumnType.MONETARY)
			{
				MonetaryValue mv = new MonetaryValue();
				mv.set(currency, value);
				return mv;
			} else if(type == ColumnType.PERCENTAGE)
			{
				return new Percentage(value);
			} else if(type == ColumnType.NUMERICAL)
			{
				// Math.round rounds halves upward: 2.5 gives 3 and -2.5 gives -2.
				return new IntegerValue((int)Math.round(value));
			}
		}
		
		// Reached when the column has no formula or its type matches none of the three cases.
		return null;
	}
}
