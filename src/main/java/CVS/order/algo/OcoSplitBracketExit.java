/*
 * Pairs a stop loss exit with a split profitable exit as one order. The contract and template
 * copies are pushed into both components. The generic field, field-list and attach calls are
 * routed to whichever component's order type matches, falling back to the base order otherwise.
 */
package CVS.order.algo;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderType;

/**
 * An OCO split bracket order.
 */
public class OcoSplitBracketExit extends AbstractOrder {
	/**
	 * Created eagerly so the routing methods can read their order types from construction onward.
	 */
	private StopLossExitDescriptor stopLoss = new StopLossExitDescriptor();
	private SplitProfitableExitDescriptor splitProfitable = new SplitProfitableExitDescriptor();
	
	public OcoSplitBracketExit() {		
		super(OrderType.OCO_SPLIT_BRACKET_EXIT);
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
	 * Sets the split profitable descriptor.
	 * @param splitProfitable the split profitable descriptor
	 */
	public void setSplitProfitable(final SplitProfitableExitDescriptor splitProfitable) { this.splitProfitable = splitProfitable; }
	
	/**
	 * @return the split profitable order
	 */
	public SplitProfitableExitDescriptor getSplitProfitable() { return splitProfitable; }

	@Override
	public void setContract(Contract contract) {
		// The base order is updated first, then both components receive the same contract object.
		super.setContract(contract);
		
		// Update components
		stopLoss.setContract(contract);		
		splitProfitable.setContract(contract);
	}

	@Override
	public void copyFrom(AbstractOrder other) {
		super.copyFrom(other);
		// A template of another class makes this cast throw ClassCastException; components are
		// filled in place from the template's components instead of adopting its references.
		OcoSplitBracketExit template = (OcoSplitBracketExit)other;
		
		// Copy components parameters
		stopLoss.copyFrom(template.stopLoss);		
		splitProfitable.copyFrom(template.splitProfitable);
	}

	@Override
	public void attach(OrderType orderType, AbstractOrder order) {
		// Two independent checks; an order type matching neither component changes nothing.
		if(orderType == OrderType.STOP_LOSS_EXIT){
			stopLoss.copyFrom(order);
		}
		if(orderType == OrderType.SPLIT_PROFITABLE_EXIT){
			splitProfitable.copyFrom(order);
		}
	}
	
	@Override
	public void setField(OrderType subOrderType, OrderParameter field, Object value) {
		// Routes by comparing the sub-order type with each component's own type; any other type
		// reaches the base order.
		if(subOrderType == stopLoss.orderType){
			stopLoss.setField(subOrderType, field, value);
		} else if(subOrderType == splitProfitable.orderType){
			splitProfitable.setField(subOrderType, field, value);
		} else {
			super.setField(subOrderType, field, value);
		}
	}
	
	@Override
	public Object getField(OrderType subOrderType, OrderParameter field) {
		if(subOrderType == stopLoss.orderType){
			return stopLoss.getField(subOrderType, field);
		} else if(subOrderType == splitProfitable.orderType){
			return splitProfitable.getField(subOrderType, field);
		} else {
			return super.getField(subOrderType, field);
		}
	}
	
	@Override
	public ObjectListView getFields(OrderType subOrderType) {
		if(subOrderType == stopLoss.getOrderType()){
			return stopLoss.getFields();
		} else if(subOrderType == splitProfitable.getOrderType()){
			return splitProfitable.getFields();
		}
		// Any sub-order type other than the two components yields null, so callers must check.
		return null;
	}
	
	@Override
	public ObjectListView getOrderTypes() {		
		// A fresh list is built on every call, with the stop loss first and the split profitable
		// second.
		ObjectList orderTypes = new ObjectList();
		orderTypes.add(OrderType.STOP_LOSS_EXIT);
		orderTypes.add(OrderType.SPLIT_PROFITABLE_EXIT);
		
		return orderTypes.getView();
	}
}
