/*
 * Stores one input leg of a scenario through the LegConfig interface. The accessors named for the
 * contract carry the Side, while getInstrument and setInstrument carry the Contract;
 * OrderTextFormatter reads the leg through that pairing.
 */
package CVS.multileg.tester;

import CVS.orderentry5.LegConfig;
import CVS.order.Side;
import CVS.contract.Contract;

class ScenarioLeg implements LegConfig
{
	private Side side;
	private int quantity;
	private Contract contract;
	private double price;

	public ScenarioLeg(Side side, int qty, Contract contract, double price)
	{
		this.side = side;
		quantity = qty;
		this.contract = contract;
		this.price = price;
	}

	@Override
	public Side getContract()
	{
		return side;
	}

	@Override
	public void setContract(Side side)
	{
		this.side = side;
	}

	@Override
	public int getQuantity()
	{
		return quantity;
	}

	@Override
	public void setQuantity(int quantity)
	{
		this.quantity = quantity;
	}

	@Override
	public double getPrice()
	{
		return price;
	}

	@Override
	public void setPrice(double price)
	{
		this.price = price;
	}

	@Override
	public Contract getInstrument()
	{
		return contract;
	}

	@Override
	public void setInstrument(Contract contract)
	{
		this.contract = contract;
	}

	/**
	 * No account is kept: getAccount returns null and setAccount discards its argument.
	 */
	@Override
	public String getAccount()
	{
		return null;
	}

	@Override
	public void setAccount(String account)
	{
		
	}
}
