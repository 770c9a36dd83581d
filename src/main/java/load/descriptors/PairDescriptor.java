package load.descriptors;

import CVS.contract.Contract;
import CVS.positions.monitor.MonitorType;

/**
 * Hold the specific information to load Group type items.
 * This consists of a contract and a monitor type.
 */
public class PairDescriptor
extends Descriptor
{
	/** Contract. */
	private Contract contract;
	
	/** Extra information. */
	private MonitorType extra;
	

	/**
	 * Constructor.
	 * @param contract   contract
	 * @param extra      monitor type
	 */
	public PairDescriptor(Contract contract, MonitorType extra)
	{
		this.contract = contract;
		this.extra = extra;
	}
	
	
	/**
	 * Returns the Contract ID.
	 * 
	 * @return Contract ID.
	 */
	public String getContractId()
	{
		// With no contract there is no id, so this returns null.
		if(this.contract == null)
			return null;
		
		return this.contract.getName();
	}
	
	
	/**
	 * Returns the monitor type.
	 * 
	 * @return Monitor type.
	 */
	public MonitorType getExtra()
	{
		return this.extra;
	}
	

	@Override
	public boolean equals(Object o)
	{
		if(o instanceof PairDescriptor)
		{
			PairDescriptor obj2 = (PairDescriptor)o;
			
			// Values are compared only when both the contract and the monitor type are set.
			// Monitor types are compared by identity. Otherwise equality falls back to identity.
			if(this.contract != null && extra != null)
			{
				boolean c = this.contract.equals(obj2.contract);
				boolean e = this.extra == obj2.extra;
				
				return c && e;
			}
		}
		
		return super.equals(o);
	}


	@Override
    public int hashCode() 
    {
        final int prime = 31;
        int result = 1;
        // The result is 31 * (31 + contractHash) + extraHash. A null part counts as 0.
        result = prime * result + ((contract == null) ? 0 : contract.hashCode());
        result = prime * result + ((extra == null) ? 0 : extra.hashCode());
        return result;
    }
}
