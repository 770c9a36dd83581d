package load.descriptors;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.util.ErrorReporter;

/**
 * Hold the specific information to load contract type items.
 */
public class ContractLoadDescriptor
extends Descriptor
{
	/** Contract descriptor. */
	private Contract contract;
	
	/** Contract ID */
	private String contractId;


	/**
	 * Constructor.
	 * 
	 * @param contract  contract descriptor.
	 */
	public ContractLoadDescriptor(Contract contract)
	{
		this.contract = contract;
	}
	
	
	/**
	 * Constructor.
	 * 
	 * @param contractId  contract id.
	 */
	public ContractLoadDescriptor(String contractId)
	{
		this.contractId = contractId;
	}
	
	
	/**
	 * Contract descriptor.
	 * 
	 * @return Contract descriptor.
	 */
	public Contract getContract()
	{
		// A contract built from an id is looked up once and kept. If the lookup yields null, the
		// next call looks it up again.
		if(contract != null)
		{
			return this.contract;
		}
		
		if(contractId != null)
		{
			contract = ContractFactory.getInstance().findContract(contractId);
			return contract;
		}
		
		return null;
	}
	
	
	/**
	 * Text version of contract descriptor.
	 * 
	 * @return Contract ID.
	 */
	public String getContractId()
	{
		// The contract's name is cached as the id.
		if(contractId != null)
		{
			return this.contractId;
		}
		
		if(contract != null)
		{
			contractId = this.contract.getName();
			return contractId;
		}
		
		return null;
	}


	@Override
	public boolean equals(Object o)
	{
		if(o instanceof ContractLoadDescriptor)
		{
			try
			{
				ContractLoadDescriptor obj2 = (ContractLoadDescriptor)o;
				
				Contract a = getContract();
				Contract b = obj2.getContract();
				
				// Unequal contracts that share an instrument are normalized, where the factory can
				// resolve them, and then compared again.
				if(a != null && b != null)
				{
					boolean eq = a.equals(b);
					
					if(!eq)
					{
						// The contract field is non-null here, because getContract either returned
						// it or stored the lookup result in it.
						if(contract.getInstrument().equals(b.getInstrument()))
						{
							ContractFactory reference = ContractFactory.getInstance();
							
							if(reference.canResolve(a))
								a = reference.normalize(a);
							
							if(reference.canResolve(b))
								b = reference.normalize(b);
							
							if(a != null && b != null)
								eq = a.equals(b);
						}
					}
					
					return eq;
				}
			}
			catch(Exception e)
			{
				ErrorReporter.report(e, getClass(), "ContractLoadDescriptor - Equals");
			}
		}
		
		return super.equals(o);
	}
	
	
	@Override
    public int hashCode() 
    {
        final int prime = 31;
        int result = 1;
        // The result is 31 plus the hash of the contract's instrument, or 31 when no contract or
        // instrument is found. The instrument is used because equals may treat contracts that share
        // an instrument as equal.
        Contract c = getContract();
        result = prime * result + ((c == null || c.getInstrument() == null) ? 0 : c.getInstrument().hashCode());
        return result;
    }
}
