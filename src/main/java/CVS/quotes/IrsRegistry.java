/*
 * Keeps a table of ErisContract instances keyed by symbol. It is fetched from the server with a
 * fetchIRS quote request and patched by newIRS and deleteIRS messages. reload swaps in a fresh
 * table only when the fetch yields one. clearTable drops the table; the field starts null, so
 * iterator and getIrs return null until a successful reload.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.contract.ErisContract;
import CVS.contract.Money;
import CVS.contract.CurrencyCode;
import CVS.contract.PriceCodec;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class IrsRegistry extends LifecycleObject
{

	private Hashtable irsMap;

	protected IrsRegistry()
	{
	}

	@Override
	protected void release()
	{
		if (isReleased2())
			return;
		super.release();
	}

	// reload the IRS from the server
	void reload()
	{
		// The new table is fetched first. If the fetch fails, the old table is kept.
		Hashtable fresh = fetchIrsTable();
		if (fresh != null)
			irsMap = fresh;
	}

	void clearTable()
	{
		if (irsMap != null)
			irsMap.clear();
		irsMap = null;
	}

	void init()
	{
	}

	private Hashtable fetchIrsTable()
	{
		Hashtable<String, ErisContract> map = null;
		try
		{
			XmlNode answer, req = new XmlNode("fetchIRS");
			ServerAPI sapi = ServerAPI.getInstance();
			answer = sapi.requestQuote(sapi.getName(), sapi.parseQuote(req));
			// Null is returned when the answer is invalid, has no definedIRS child or no children,
			// or when an error is reported; children that fail to parse are skipped.
			if (sapi.isQuoteValid(answer))
			{
				answer = answer.getChild("definedIRS");
				if (answer != null)
				{
					Vector v = answer.getChildren();
					if (v != null)
					{
						map = new Hashtable<>(v.size());
						ErisContract irs;
						for (int i = 0; i < v.size(); i++)
						{
							irs = parseIrs((XmlNode) v.elementAt(i));
							if (irs != null)
								map.put(irs.getSymbol(), irs);
						}
					}
				}
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "fetch the ERIS symbols");
		}
		return map;
	}

	ErisContract parseIrs(XmlNode xml)
	{
		try
		{
			String in, pf;
			in = xml.getAttribute("I");
			if ((in == null) || (in.length() == 0))
				return null;

			in = in.toUpperCase();

			String cash;
			cash = xml.getAttribute("C");

			pf = xml.getAttribute("PFI");
			// A missing or empty PFI defaults to '2'; otherwise only its first character is used,
			// so '4X' gives '4'.
			char pfi = pf == null || pf.length() == 0 ? '2' : pf.charAt(0);
			double unit;
			unit = PriceCodec.getUnit(pfi);

			String m = "1";
			// Every parsed contract is built with a Money of 1 USD.
			Money mini = new Money(CurrencyCode.USD, Double.parseDouble(m));

			return new ErisContract(in, cash, pfi, unit, mini);
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "create IRS from XML");
			return null;
		}
	}

	boolean isIrsMessage(XmlNode xml)
	{
		String code = xml.getCode();
		return code.equals("newIRS") || code.equals("deleteIRS");
	}

	void applyUpdate(XmlNode xml)
	{
		// Works on a local copy of the reference so a concurrent reload cannot swap the table
		// mid-update; updates are ignored while there is no table.
		Hashtable map = irsMap;
		if (map == null)
			return;
		synchronized (map)
		{
			String code = xml.getCode();
			if (code.equals("newIRS"))
			{
				ErisContract irs = parseIrs(xml);
				if (irs != null)
					map.put(irs.getSymbol(), irs);
			}
			else if (code.equals("deleteIRS"))
			{
				String in;
				try
				{
					in = xml.getAttribute("I");
					// The symbol is upper-cased here, as parseIrs does before building the
					// contract.
					if (in != null)
						map.remove(in.toUpperCase());
				}
				catch (Throwable t)
				{
					ErrorReporter.report(t, getClass(),
							"delete IRS from map");
				}
			}
		}
	}

	public Iterator iterator()
	{
		// Returns null, not an empty iterator, when there is no table.
		return irsMap == null ? null : irsMap.values().iterator();
	}

	public ErisContract getIrs(String n)
	{
		return irsMap == null ? null : (ErisContract) irsMap.get(n);
	}
}
