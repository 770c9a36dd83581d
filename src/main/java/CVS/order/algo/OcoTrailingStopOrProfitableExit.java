/*
 * Combines a trailing stop exit and a profitable exit into one OCO order. setContract and copyFrom
 * fan out to both components. The generic field, field-list and attach calls are routed by
 * sub-order type to the matching component, and otherwise to the base order.
 */
package CVS.order.algo;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderType;

/**
 * An OCO order composed of 2 bracket order:
 * <ul>
 * <li>trailing stop exit order
 * <li>profitable order
 * </ul>
 */
public class OcoTrailingStopOrProfitableExit extends AbstractOrder {
	/**
	 * Both components are created eagerly so the routing methods can read their order types right
	 * away.
	 */
	private TrailingStopExitOrder trailingStop = new TrailingStopExitOrder();
	private ProfitableExit profitable = new ProfitableExit();
	
	public OcoTrailingStopOrProfitableExit() {		
		super(OrderType.OCO_TRAILING_STOP_OR_PROFITABLE_EXIT);
	}

	/**
	 * Sets the trailing stop order.
	 * @param trailingStop the trailing stop order
	 */
	public void setTrailingStop(final TrailingStopExitOrder trailingStop) { this.trailingStop = trailingStop; }
	
	/**
	 * @return the trailing stop order
	 */
	public TrailingStopExitOrder getTrailingStop() { return trailingStop; }
	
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
		// The base order takes the contract first, then each component receives the same contract.
		super.setContract(contract);
		
		// Update components
		trailingStop.setContract(contract);		
		profitable.setContract(contract);
	}

	@Override
	public void copyFrom(AbstractOrder other) {
		super.copyFrom(other);
		// Throws ClassCastException when given another order class; components are filled in place
		// from the template's components rather than adopting its references.
		OcoTrailingStopOrProfitableExit template = (OcoTrailingStopOrProfitableExit)other;
		
		// Copy components parameters
		trailingStop.copyFrom(template.trailingStop);		
		profitable.copyFrom(template.profitable);
	}

	@Override
	public void attach(OrderType orderType, AbstractOrder order) {
		// Independent checks; a type matching neither component is ignored.
		if(orderType == OrderType.TRAILING_STOP_EXIT){
			trailingStop.copyFrom(order);
		}
		if(orderType == OrderType.PROFITABLE_EXIT){
			profitable.copyFrom(order);
		}
	}
	
	@Override
	public void setField(OrderType subOrderType, OrderParameter field, Object value) {
		// A component's type always wins; any other sub-order type falls through to the base
		// order.
		if(subOrderType == trailingStop.orderType){
			trailingStop.setField(subOrderType, field, value);
		} else if(subOrderType == profitable.orderType){
			profitable.setField(subOrderType, field, value);
		} else {
			super.setField(subOrderType, field, value);
		}
	}
	
	@Override
	public Object getField(OrderType subOrderType, OrderParameter field) {
		if(subOrderType == trailingStop.orderType){
			return trailingStop.getField(subOrderType, field);
		} else if(subOrderType == profitable.orderType){
			return profitable.getField(subOrderType, field);
		} else {
			return super.getField(subOrderType, field);
		}
	}
	
	@Override
	public ObjectListView getFields(OrderType subOrderType) {
		if(subOrderType == trailingStop.getOrderType()){
			return trailingStop.getFields();
		} else if(subOrderType == profitable.getOrderType()){
			return profitable.getFields();
		}
		// Null for any other sub-order type.
		return null;
	}
	
	@Override
	public ObjectListView getOrderTypes() {		
		// A new list on each call, trailing stop first.
		ObjectList orderTypes = new ObjectList();
		orderTypes.add(OrderType.TRAILING_STOP_EXIT);
		orderTypes.add(OrderType.PROFITABLE_EXIT);
		
		return orderTypes.getView();
	}
}
