/*
 * Combines a stop loss exit and a profitable exit into one OCO order that also keeps its own side
 * and quantity. Contract changes and template copies fan out to both components. The generic field
 * calls go to the component whose order type matches, and otherwise to the own side and quantity
 * or to the base order.
 */
package CVS.order.algo;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderType;
import CVS.order.Side;

/**
 * An OCO order composed of 2 bracket order:
 * <ul>
 * <li>stop loss order
 * <li>profitable order
 * </ul>
 */
public class OcoStopLossOrProfitableExit extends AbstractOrder {
	private StopLossExitDescriptor stopLoss = new StopLossExitDescriptor();
	private ProfitableExit profitable = new ProfitableExit();
	
	/**
	 * Side and quantity of the OCO itself, set only through setField with a non-component
	 * sub-order type; they are not forwarded to the components.
	 */
	private Side buySell;
	private int quantity;
	
	public OcoStopLossOrProfitableExit() {		
		super(OrderType.OCO_STOP_LOSS_OR_PROFITABLE_EXIT);
	}

	/**
	 * Lets a subclass reuse this composition under its own order type.
	 */
	public OcoStopLossOrProfitableExit(OrderType type) {		
		super(type);
	}

	/**
	 * Sets the stop loss order.
	 * @param stopLoss the stop loss order
	 */
	public void setStopLoss(final StopLossExitDescriptor stopLoss) { this.stopLoss = stopLoss; }
	
	/**
	 * @return the stop loss order
	 */
	public StopLossExitDescriptor getStopLoss() { return stopLoss; }
	
	/**
	 * Sets the profitable order.
	 * @param profitable the profitable order
	 */
	public void setProfitable(final ProfitableExit profitable) { this.profitable = profitable; }
	
	/**
	 * @return the profitable order
	 */
	public ProfitableExit getProfitable() { return profitable; }

	@Override
	public void setContract(Contract contract) {
		super.setContract(contract);
		
		// Update components
		stopLoss.setContract(contract);		
		profitable.setContract(contract);
	}

	@Override
	public void copyFrom(AbstractOrder other) {
		super.copyFrom(other);
		// Components are filled in place from the template's components; side and quantity are
		// copied directly.
		OcoStopLossOrProfitableExit template = (OcoStopLossOrProfitableExit)other;
		
		// Copy components parameters
		stopLoss.copyFrom(template.stopLoss);		
		profitable.copyFrom(template.profitable);

		// Copy order parameters
		buySell = template.buySell;
		quantity = template.quantity;
	}

	@Override
	public void attach(OrderType orderType, AbstractOrder order) {
		// Each check is independent; an unknown type changes nothing.
		if(orderType == OrderType.STOP_LOSS_EXIT){
			stopLoss.copyFrom(order);
		}
		if(orderType == OrderType.PROFITABLE_EXIT){
			profitable.copyFrom(order);
		}
	}
	
	@Override
	public void setField(OrderType subOrderType, OrderParameter field, Object value) {
		// Component routing is tested first, so BUY_SELL or QUANTITY sent with a component's type
		// change that component, not the fields here.
		if(subOrderType == stopLoss.orderType){
			stopLoss.setField(subOrderType, field, value);
		} else if(subOrderType == profitable.orderType){
			profitable.setField(subOrderType, field, value);
		} else if(field == OrderParameter.BUY_SELL) {
			buySell = (Side)value;
		} else if(field == OrderParameter.QUANTITY) {
			quantity = (int)value;
		} else {
			super.setField(subOrderType, field, value);
		}
	}
	
	@Override
	public Object getField(OrderType subOrderType, OrderParameter field) {
		if(subOrderType == stopLoss.orderType){
			return stopLoss.getField(subOrderType, field);
		} else if(subOrderType == profitable.orderType){
			return profitable.getField(subOrderType, field);
		} else if(field == OrderParameter.BUY_SELL) {
			return buySell; 
		} else if(field == OrderParameter.QUANTITY) {
			return quantity;
		} else {
			return super.getField(subOrderType, field);
		}
	}
	
	@Override
	public ObjectListView getFields(OrderType subOrderType) {
		if(subOrderType == stopLoss.getOrderType()){
			return stopLoss.getFields();
		} else if(subOrderType == profitable.getOrderType()){
			return profitable.getFields();
		}
		return null;
	}
	
	@Override
	public ObjectListView getOrderTypes() {		
		// A new list on each call: stop loss first, then profitable.
		ObjectList orderTypes = new ObjectList();
		orderTypes.add(OrderType.STOP_LOSS_EXIT);
		orderTypes.add(OrderType.PROFITABLE_EXIT);
		
		return orderTypes.getView();
	}
}
