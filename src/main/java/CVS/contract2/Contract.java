/*
 * Adds a root string to the base contract; getSource reads the data source by casting the
 * instrument to ContractInstrument.
 */
package CVS.contract2;

public class Contract extends CVS.contract.Contract {
	private String root;
	
	public Contract(ContractInstrument instrument, String root)
	{
		super(instrument);
		
		this.root = root;
	}
	public String getRoot()
	{
		return root;
	}

	public DataSource2 getSource()
	{
		return ((ContractInstrument)getInstrument()).getDataSource();
	}
}
