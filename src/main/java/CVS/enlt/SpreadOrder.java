/*
 * A single row standing for a spread built from several leg orders. The constructor keeps the legs
 * in its own list, derives a formula expression from them to look up the spread's instrument, and
 * sums their quantities. Most other getters answer from the first leg and give null or an empty
 * string when there are no legs. Releasing the spread also releases its instrument and every leg.
 */
package CVS.enlt;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.FormulaInstrument;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.orderentry2.Timestamp2;
import CVS.dom.connection.SpreadInfo;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

class SpreadOrder extends EnltOrder
{
	private SpreadInfo orderSpec;
	private ObjectList legs;
	private FormulaInstrument instrument;
	private int quantity;

	public SpreadOrder(SpreadInfo account, ObjectListView orders)
	{
		super(null);
		
		orderSpec = account;
		// legs is sized to the given orders and filled with them; the view passed in is not kept.
		legs = new ObjectList(orders.size());
		legs.addAll(orders);

		String literal = buildSpreadName(orders);
		instrument = ContractFactory.getInstance().findFormula(literal);
		
		// The quantity is summed once here, so later reads of a leg's quantity do not change it.
		quantity = 0;
		for(int idx = 0; idx < orders.size(); ++idx)
			quantity += ((EnltOrder)orders.get(idx)).getQuantity();
	}
	
	@Override
	public void release()
	{
		if (isReleased2()) return;
		
		// The spread owns its instrument and legs, so they must not be used elsewhere after this.
		instrument.release();
		
		for(EnltOrder order : (Iterable<EnltOrder>)legs)
			order.release();
		legs.release();
			
		super.release();
	}
	
	private String buildSpreadName(ObjectListView orders)
	{
		// The pooled builder is recycled below once its text is taken, and it must not be used
		// after that.
		StringBuilder spread = StringBuilderPool.borrow();

		try
		{
			// The primary leg's side decides the sign of each leg.
			boolean isPrimarySell = ((EnltOrder)orders.first()).getSide() == Side.SELL;

			for(int idx = 0; idx < orders.size(); ++idx)
			{
				EnltOrder order = (EnltOrder)orders.get(idx);
				Contract market = order.getMarket();
				int qty = order.getQuantity();
				Side side = order.getSide();

				// Flipping turns a selling first leg into a buy, so the expression is written from
				// the buyer's side. Example: legs SELL 2 of X and BUY 1 of Y give "2 * X - 1 * Y";
				// without the flip they would give "-2 * X + 1 * Y".
				if(isPrimarySell)
				{
					// Flip the side of every leg when the primary leg sells.
					if(side == Side.BUY)
						side = Side.SELL;
					else
						side = Side.BUY;
				}


				if(side == Side.BUY)
				{
					if(idx > 0)
						spread.append(" + ");
				}
				else
				{
					if(idx > 0)
						spread.append(" - ");
					else
						spread.append("-");
				}
				spread.append(qty);
				spread.append(" * ");
				spread.append(market);
			}
		}
		catch (Throwable ex)
		{
			// On failure the partial expression is still returned and used for the formula lookup.
			ErrorReporter.report(ex, getClass(), "ENLT - generate spread expression");
		}

		String ret = spread.toString();
		StringBuilderPool.recycle(spread);

		return ret;
	}
	
	@Override
	public SpreadInfo getAccountInfo()
	{
		return orderSpec;
	}
	
	public ObjectListView getLegs()
	{
		return legs.getView();
	}
	
	@Override
	public String getSymbol()
	{
		return orderSpec.getSpreadId();
	}
	
	@Override
	public String getDescription()
	{
		return orderSpec.getSpreadId();
	}
	
	@Override
	public Contract getMarket()
	{
		return instrument;
	}
	
	@Override
	public Timestamp2 getPosition()
	{
		// Leg-based fields come from the first leg, and an empty leg list gives null here.
		EnltOrder order = (EnltOrder)legs.first();
		return order == null ? null : order.getPosition();
	}

	@Override
	public double getPrice()
	{
		// A spread has no single price; NaN makes the table leave the Price cell blank for spreads
		// that are not queued.
		return Double.NaN;
	}

	@Override
	public int getQuantity()
	{
		return quantity;
	}

	@Override
	public Side getSide()
	{
		EnltOrder order = (EnltOrder)legs.first();
		return order == null ? null : order.getSide();
	}

	@Override
	public OrderType getOrderType()
	{
		EnltOrder order = (EnltOrder)legs.first();
		return order == null ? null : order.getOrderType();
	}
		
	@Override
	public String getClearingFirmName()
	{
		EnltOrder order = (EnltOrder)legs.first();
		// The clearing firm and the order id fall back to an empty string rather than null when
		// there are no legs.
		return order == null ? "" :order.getClearingFirmName();
	}
	
	@Override
	public String getClearingFirmId()
	{
		EnltOrder order = (EnltOrder)legs.first();
		return order == null ? "" : order.getClearingFirmId();
	}
	
	@Override
	public String getAccountCode()
	{
		EnltOrder order = (EnltOrder)legs.first();
		return order == null ? null : order.getAccountCode();
	}
	
	@Override
	public String getDestinationCode()
	{
		EnltOrder order = (EnltOrder)legs.first();
		return order == null ? null : order.getDestinationCode();
	}

	@Override
	public String getOrderId()
	{
		EnltOrder order = (EnltOrder)legs.first();
		return order == null ? "" : order.getOrderId();
	}
	
	@Override
	public CVS.order.OrderStatus getOrderState()
	{
		EnltOrder order = (EnltOrder)legs.first();
		return order == null ? null : order.getOrderState();
	}

	@Override
	public boolean isDetached()
	{
		return true;
	}

	@Override
	public boolean isOrphan()
	{
		return true;
	}
}
