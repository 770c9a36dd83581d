/*
 * Holds one test scenario: a name, the input legs, and the expected strategy, side, quantity and
 * price that validating those legs should produce. MultiLegScenarioBuilder fills it, the tester
 * lists and saves it, and ValidationTask and OrderTextFormatter read it.
 */
package CVS.multileg.tester;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.Strategy;
import CVS.order.Side;

class MultiLegScenario extends LifecycleObject
{
	private String name;
	/**
	 * Filled by the builder with ScenarioLeg entries; OrderTextFormatter iterates it as LegConfig.
	 */
	private ObjectList legs;
	private Strategy contract;
	private Side side;
	private int quantity;
	private double price;

	public MultiLegScenario(String name, ObjectList legs, Strategy contract, Side side, int quantity, double price)
	{
		super();
		this.name = name;
		this.legs = legs;
		this.contract = contract;
		this.side = side;
		this.quantity = quantity;
		this.price = price;
	}

	/**
	 * Fields keep Java defaults: null name, legs, contract and side, quantity 0 and price 0.0.
	 */
	public MultiLegScenario()
	{
		super();
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	ObjectList getLegs()
	{
		return legs;
	}

	public void setLegs(ObjectList legs)
	{
		this.legs = legs;
	}

	public void setContract(Strategy contract)
	{
		this.contract = contract;
	}

	public Strategy getContract()
	{
		return contract;
	}

	public Side getSide()
	{
		return side;
	}

	public void setSide(Side side)
	{
		this.side = side;
	}

	public int getQuantity()
	{
		return quantity;
	}

	public void setQuantity(int quantity)
	{
		this.quantity = quantity;
	}

	public double getPrice()
	{
		return price;
	}

	public void setPrice(double price)
	{
		this.price = price;
	}
}
