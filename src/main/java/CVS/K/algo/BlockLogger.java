/*
 * Writes one line per block runtime event to AlgoLogger, each starting with a header that names
 * the block. Every log method borrows a StringBuilder from StringBuilderPool, builds the header
 * and message inside a try that catches and reports any Throwable, and recycles the builder after
 * the try, so it goes back to the pool even when building fails. Port values that are QuoteData
 * get a multi-line quote and price-history dump appended.
 */
package CVS.K.algo;

import CVS.LifecycleObject;
import CVS.K.a.data.QuoteData;
import CVS.K.a.data.SampleSeries;
import CVS.contract.PriceCodec;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

public class BlockLogger extends LifecycleObject
{
	/**
	 * Set to null by release; appendHeader reads it once into a local and writes empty brackets
	 * when it is null.
	 */
	private AlgoBlock block;
	
	public BlockLogger(AlgoBlock block)
	{
		this.block = block;
	}
	
	@Override
	public void release()
	{
		if (this.isReleased2())
			return;
		this.block = null;
		super.release();
	}
	
	/**
	 * Builds "[name].[label - id] - ": name N, label L and id X give "[N].[L - X] - ", a null id
	 * gives "[N].[L] - ", and a released logger gives "[].[] - ". A failure is reported here and
	 * the caller still logs its message after whatever header was built.
	 */
	private void appendHeader(StringBuilder sb)
	{
		try
		{
			AlgoBlock block = this.block;
			sb.append('[');
			if (block != null)
				sb.append(block.getName());
			sb.append("].[");
			if (block != null)
			{
				sb.append(block.getLabel());
				String title = block.getBlockId();
				if (title != null)
				{
					sb.append(" - ");
					sb.append(title);
				}
			}
			sb.append("] - ");
		} catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "ALGO - log block header");
		}
	}

	public void logInfo(String info)
	{
		StringBuilder sb = StringBuilderPool.borrow();
		try
		{
			this.appendHeader(sb);
			sb.append(info);
			AlgoLogger.log((Object)sb.toString());
		} catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), 
				"ALGO - log block runtime message: " + info);
		}
		StringBuilderPool.recycle(sb);
	}
	
	public void logError(String error)
	{
		StringBuilder sb = StringBuilderPool.borrow();
		try
		{
			this.appendHeader(sb);
			sb.append("ERROR: ");
			sb.append(error);
			AlgoLogger.log((Object)sb.toString());
		} catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), 
				"ALGO - log block runtime message: " + error);
		}
		StringBuilderPool.recycle(sb);
	}
	
	/**
	 * A null message is written as "EXCEPTION: null"; the full throwable then goes to
	 * AlgoLogger.logError.
	 */
	public void logException(Throwable t)
	{
		this.logInfo("EXCEPTION: " + t.getMessage());
		AlgoLogger.logError(t);
	}
	
	/**
	 * For port "in" and a value printing as 5 the line ends "DATA: data (in) = 5"; the value is
	 * appended through String.valueOf.
	 */
	public void logData(String portName, Value2 value)
	{
		StringBuilder sb = StringBuilderPool.borrow();
		try
		{
			this.appendHeader(sb);
			sb.append("DATA: ");
			sb.append("data (");
			sb.append(portName);
			sb.append(") = ");
			sb.append(value);
			//check instrument
			if (value instanceof QuoteData)
				this.appendQuote((QuoteData)value, sb);
			AlgoLogger.log((Object)sb.toString());
		} catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), 
				"ALGO - log block runtime data: " + portName);
		}
		StringBuilderPool.recycle(sb);
	}

	public void logWrite(String portName, Value2 value)
	{
		StringBuilder sb = StringBuilderPool.borrow();
		try
		{
			this.appendHeader(sb);
			sb.append("WRITE: port (");
			sb.append(portName);
			sb.append(") = ");
			sb.append(value);
			//check instrument
			if (value instanceof QuoteData)
				this.appendQuote((QuoteData)value, sb);
			AlgoLogger.log((Object)sb.toString());
		} catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), 
				"ALGO - log block runtime to port: " + portName);
		}
		StringBuilderPool.recycle(sb);
	}

	/**
	 * Has no try of its own, so a failure here drops the whole line in the caller's catch. Seven
	 * price fields are formatted with the quote's code, followed by the LAST, BID and ASK
	 * histories.
	 */
	private void appendQuote(QuoteData quote, StringBuilder sb)
	{
		sb.append("\nQUOTE: ");
		sb.append(quote.getInstrument());
		// isReady chooses TRADING, otherwise SETTLED.
		if (quote.isReady())
			sb.append(", TRADING");
		else
			sb.append(", SETTLED");
		sb.append(", PS=");
		sb.append(PriceCodec.formatValue(quote.getCode(), quote.getPrice(PriceField.PREVIOUS)));
		sb.append(", LS=");
		sb.append(PriceCodec.formatValue(quote.getCode(), quote.getPrice(PriceField.LAST)));
		sb.append(", BD=");
		sb.append(PriceCodec.formatValue(quote.getCode(), quote.getPrice(PriceField.BID)));
		sb.append(", AK=");
		sb.append(PriceCodec.formatValue(quote.getCode(), quote.getPrice(PriceField.ASK)));
		sb.append(", HG=");
		sb.append(PriceCodec.formatValue(quote.getCode(), quote.getPrice(PriceField.HIGH)));
		sb.append(", LW=");
		sb.append(PriceCodec.formatValue(quote.getCode(), quote.getPrice(PriceField.LOW)));
		sb.append(", ST=");
		sb.append(PriceCodec.formatValue(quote.getCode(), quote.getPrice(PriceField.SETTLEMENT)));
		
		sb.append("\nHIST (LAST): ");
		SampleSeries series = quote.getSeries(PriceField.LAST);
		// Samples are joined with ", ": a series of three values prints "a, b, c", and an empty
		// series leaves only the heading.
		for (int i = 0; i < series.getCount(); i++)
		{
			double price = series.getValue(i);
			if (i > 0)
				sb.append(", ");
			sb.append(PriceCodec.formatValue(quote.getCode(), price));
		}
		sb.append("\nHIST (BID): ");
		series = quote.getSeries(PriceField.BID);
		for (int i = 0; i < series.getCount(); i++)
		{
			double price = series.getValue(i);
			if (i > 0)
				sb.append(", ");
			sb.append(PriceCodec.formatValue(quote.getCode(), price));
		}
		sb.append("\nHIST (ASK): ");
		series = quote.getSeries(PriceField.ASK);
		for (int i = 0; i < series.getCount(); i++)
		{
			double price = series.getValue(i);
			if (i > 0)
				sb.append(", ");
			sb.append(PriceCodec.formatValue(quote.getCode(), price));
		}
	}

	public void logRead(String portName, Value2 value)
	{
		StringBuilder sb = StringBuilderPool.borrow();
		try
		{
			this.appendHeader(sb);
			sb.append("READ: port (");
			sb.append(portName);
			sb.append(") = ");
			sb.append(value);
			//check instrument
			if (value instanceof QuoteData)
				this.appendQuote((QuoteData)value, sb);
			AlgoLogger.log((Object)sb.toString());
		} catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), 
				"ALGO - log block runtime from port: " + portName);
		}
		StringBuilderPool.recycle(sb);
	}
	
	/**
	 * Unlike the port methods, parameter values get no quote dump even when they are QuoteData.
	 */
	public void logParam(String paramName, Value2 value)
	{
		StringBuilder sb = StringBuilderPool.borrow();
		try
		{
			this.appendHeader(sb);
			sb.append("READ: param (");
			sb.append(paramName);
			sb.append(") = ");
			sb.append(value);
			AlgoLogger.log((Object)sb.toString());
		} catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), 
				"ALGO - log block runtime from param: " + paramName);
		}
		StringBuilderPool.recycle(sb);
	}
	
	public void logDataNotAvailable()
	{
		StringBuilder sb = StringBuilderPool.borrow();
		try
		{
			this.appendHeader(sb);
			sb.append("ERROR: data not available");
			AlgoLogger.log((Object)sb.toString());
		} catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), 
				"ALGO - log block runtime data not found");
		}
		StringBuilderPool.recycle(sb);
	}
	
	/**
	 * Reports a missing port as "ERROR: port (name) not found"; logParamNotFound does the same for
	 * parameters.
	 */
	public void logPortNotFound(String portName)
	{
		StringBuilder sb = StringBuilderPool.borrow();
		try
		{
			this.appendHeader(sb);
			sb.append("ERROR: port (");
			sb.append(portName);
			sb.append(") not found");
			AlgoLogger.log((Object)sb.toString());
		} catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), 
				"ALGO - log block runtime port not found: " + portName);
		}
		StringBuilderPool.recycle(sb);
	}
	
	public void logParamNotFound(String paramName)
	{
		StringBuilder sb = StringBuilderPool.borrow();
		try
		{
			this.appendHeader(sb);
			sb.append("ERROR: param (");
			sb.append(paramName);
			sb.append(") not found");
			AlgoLogger.log((Object)sb.toString());
		} catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), 
				"ALGO - log block runtime param not found: " + paramName);
		}
		StringBuilderPool.recycle(sb);
	}
	
	/**
	 * Writes "STATUS: old -> new", each state through its toString.
	 */
	public void logStatus(ExecutionState oldStatus, ExecutionState newStatus)
	{
		StringBuilder sb = StringBuilderPool.borrow();
		try
		{
			this.appendHeader(sb);
			sb.append("STATUS: ");
			sb.append(oldStatus);
			sb.append(" -> ");
			sb.append(newStatus);
			AlgoLogger.log((Object)sb.toString());
		} catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "ALGO - log block runtime status changed to: "
				+ newStatus);
		}
		StringBuilderPool.recycle(sb);
	}
	
	/**
	 * logSignalReceived and logSignalFired differ only in the words "received from" and "fired to"
	 * around the port name.
	 */
	public void logSignalReceived(String portName)
	{
		StringBuilder sb = StringBuilderPool.borrow();
		try
		{
			this.appendHeader(sb);
			sb.append("SIGNAL: ");
			sb.append("received from (");
			sb.append(portName);
			sb.append(")");
			AlgoLogger.log((Object)sb.toString());
		} catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), 
				"ALGO - log block runtime signal received: " + portName);
		}
		StringBuilderPool.recycle(sb);
	}
	
	public void logSignalFired(String portName)
	{
		StringBuilder sb = StringBuilderPool.borrow();
		try
		{
			this.appendHeader(sb);
			sb.append("SIGNAL: ");
			sb.append("fired to (");
			sb.append(portName);
			sb.append(")");
			AlgoLogger.log((Object)sb.toString());
		} catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), 
				"ALGO - log block runtime signal fired: " + portName);
		}
		StringBuilderPool.recycle(sb);
	}
}
