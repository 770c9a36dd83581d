/*
 * Holds the exchanges picked for one perpetuals reload and lets a listener test whether a contract
 * belongs to one of them.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.AssetClass;
import CVS.contract.Contract;
import CVS.contract.Exchange;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

class PerpetualsSnapshot extends LifecycleObject
{
	private ObjectList perpetuals = new ObjectList();
	
	public PerpetualsSnapshot()
    {
		
    }
	
	public void release()
	{
		if (this.isReleased2())
			return;
		
		this.perpetuals.release();
		
		super.release();
	}
	
	public void addPerpetual(Exchange perpetual)
	{
		this.perpetuals.add(perpetual);
	}
	
	public ObjectListView getPerpetuals()
	{
		return this.perpetuals.getView();
	}
	
	/**
	 * True only for a contract on AssetClass.COM, compared by reference, whose instrument short
	 * code equals the name of a held exchange; a null contract, another exchange value or a null
	 * short code gives false, and the first match ends the scan.
	 */
	public boolean containsSymbol(Contract contract)
	{
		if (contract == null || contract.getExchange() != AssetClass.COM)
			return false;
	
		String code = contract.getInstrument().getShortCode();
		
		if (code == null)
			return false;
		
		boolean c = false;
		
		synchronized(this.perpetuals)
		{
			for (int i = 0; i < this.perpetuals.size(); i++)
			{
				if (((Exchange)this.perpetuals.get(i)).getName().equals(code))
				{
					c = true;
					
					break;
				}
			}
		}
		
		return c;
	}
	
	/**
	 * Joins the exchange names with commas after a fixed prefix, so exchanges named A and B give
	 * "perpetuals for: A, B"; an empty snapshot gives just the prefix.
	 */
	public String toString()
	{
		StringBuilder buffer = StringBuilderPool.borrow();
		
		try
		{
			buffer
			.append("perpetuals for: ");

			synchronized(this.perpetuals)
			{
				for (int i = 0; i < this.perpetuals.size(); i++)
				{
					Exchange p = (Exchange)this.perpetuals.get(i);
					
					if (i > 0)
						buffer.append(", ");

					buffer.append(p.getName());
				}
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, this.getClass(), "Perpetuals - represent constrains"); 
		}
		
		String toStringValue = buffer.toString();
		
		StringBuilderPool.recycle(buffer);
		
		return toStringValue;
	}
}
