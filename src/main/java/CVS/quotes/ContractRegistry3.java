/*
 * Keeps, per contract, a list of pending XML nodes on top of the thread-tag registry: addPending
 * queues a node, creating the list on first use, and takePending removes and returns the whole
 * list. While disabled, nodes are dropped and null is returned; disable and release also empty the
 * queue.
 */
package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.xml.XmlNode;

import java.util.HashMap;

public class ContractRegistry3 extends ThreadTagRegistry
{	
	private HashMap pendingByContract = new HashMap();
	
	
	public ContractRegistry3()
	{
		super();
	}
	
	public synchronized void release()
	{
		if (this.isReleased2())
			return;
		
		synchronized(this.pendingByContract)
		{
			this.pendingByContract.clear();
		}
		
		super.release();
	}
	
	public synchronized void disable()
	{
		super.disable();
		
		synchronized(this.pendingByContract)
		{
			this.pendingByContract.clear();
		}
	}
	
	public void addPending(Contract contract, XmlNode node)
	{
		synchronized(this.pendingByContract)
		{
			if (!this.isEnabled())
				return;

			ObjectList pendingList = (ObjectList)this.pendingByContract.get(contract);
			
			if (pendingList == null)
			{
				pendingList = new ObjectList(1);
				
				this.pendingByContract.put(contract, pendingList); 
			}
			
			pendingList.add(node);
		}
	}
	
	public ObjectList takePending(Contract contract)
	{
		synchronized(this.pendingByContract)
		{
			if (!this.isEnabled())
				return null;
			
			// A second call returns null until new nodes arrive for that contract.
			return (ObjectList)this.pendingByContract.remove(contract);
		}
	}
}
