package CVS.order.algo;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderType;

/**
 * An OCO timed bracket order.
 */
public class OcoTimedBracketExit extends AbstractOrder {
	private StopLossExitDescriptor stopLoss = new StopLossExitDescriptor();
	private ProfitableExit profitable = new ProfitableExit();
	private TimedExitOrder timed = new TimedExitOrder();
	
	/**
	 * All components start enabled. The flags live here, not in the components, and do not change
	 * what getOrderTypes or getFields report.
	 */
	private boolean stopLossEnabled = true;
	private boolean profitableEnabled = true;
	private boolean timedEnabled = true;
	
	public OcoTimedBracketExit() {		
		super(OrderType.OCO_TIMED_BRACKET_EXIT);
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
	 * Enables/disables stop loss order.
	 * @param stopLossEnabled the stop loss order enable set to <code>true</code> 
	 * to enable the stop loss order in the OCO
	 */
	public void setStopLossEnabled(boolean stopLossEnabled) { this.stopLossEnabled = stopLossEnabled; }
	
	/**
	 * @return the enable/disable parameter of the stop loss order
	 */
	public boolean getStopLossEnabled() { return stopLossEnabled; }
	
	/**
	 * Sets the profitable order.
	 * @param profitable the profitable order
	 */
	public void setProfitable(final ProfitableExit profitable) { this.profitable = profitable; }
	
	/**
	 * @return the profitable order
	 */
	public ProfitableExit getProfitable() { return profitable; }
	
	/**
	 * Enables/disables profitable order.
	 * @param profitableEnabled the profitable order enable set to <code>true</code> 
	 * to enable the profitable order in the OCO
	 */
	public void setProfitableEnabled(boolean profitableEnabled) { this.profitableEnabled = profitableEnabled; }
	
	/**
	 * @return the enable/disable parameter of the profitable order
	 */
	public boolean getProfitableEnabled() { return profitableEnabled; }
	
	/**
	 * Sets the timed order.
	 * @param timed the timed order
	 */
	public void setTimed(final TimedExitOrder timed) { this.timed = timed; }
	
	/**
	 * @return the timed order
	 */
	public TimedExitOrder getTimed() { return timed; }
	
	/**
	 * Enables/disables the timed order.
	 * @param timedEnabled the timed order enable set to <code>true</code> 
	 * to enable the timed order in the OCO
	 */
	public void setTimedEnabled(boolean timedEnabled) { this.timedEnabled = timedEnabled; }
	
	/**
	 * @return the enable/disable parameter of the timed order
	 */
	public boolean getTimedEnabled() { return timedEnabled; }
	
	@Override
	public void setContract(Contract contract) {
		// The contract is set on the composite first, then on all three components.
		super.setContract(contract);
		
		// Update components
		stopLoss.setContract(contract);		
		profitable.setContract(contract);
		timed.setContract(contract);
	}

	@Override
	public void copyFrom(AbstractOrder other) {
		super.copyFrom(other);
		// Throws ClassCastException if other is another order class. Values are copied into the
		// existing components, so this order keeps its own component instances.
		OcoTimedBracketExit template = (OcoTimedBracketExit)other;
		
		// Copy components parameters
		stopLoss.copyFrom(template.stopLoss);		
		profitable.copyFrom(template.profitable);
		timed.copyFrom(template.timed);

		// Copy components enable flags
		stopLossEnabled = template.stopLossEnabled;
		profitableEnabled = template.profitableEnabled;
		timedEnabled = template.timedEnabled;
	}

	@Override
	public void attach(OrderType orderType, AbstractOrder order) {
		// Only the component whose type matches is overwritten; any other order type is ignored.
		if(orderType == OrderType.STOP_LOSS_EXIT){
			stopLoss.copyFrom(order);
		}
		if(orderType == OrderType.PROFITABLE_EXIT){
			profitable.copyFrom(order);
		}
		if(orderType == OrderType.TIMED_EXIT){
			timed.copyFrom(order);
		}
	}
	
	@Override
	public void setField(OrderType subOrderType, OrderParameter field, Object value) {
		// ENABLE_COMPONENT is intercepted here for each component, so the component itself never
		// receives that field.
		if(subOrderType == stopLoss.orderType){
			if(field == OrderParameter.ENABLE_COMPONENT)
				stopLossEnabled = (boolean)value;
			else
				stopLoss.setField(subOrderType, field, value);
		} else if(subOrderType == profitable.orderType){
			if(field == OrderParameter.ENABLE_COMPONENT)
				profitableEnabled = (boolean)value;
			else
				profitable.setField(subOrderType, field, value);
		} else if(subOrderType == timed.orderType){
			if(field == OrderParameter.ENABLE_COMPONENT)
				timedEnabled = (boolean)value;
			else
				timed.setField(subOrderType, field, value);
		} else {
			// An account set on the composite is pushed to every component and then stored by the
			// composite as well. Components set to null through a setter are skipped.
			if(field == OrderParameter.ACCOUNT){
				if(stopLoss != null){
					stopLoss.setField(field, value);
				}
				if(profitable != null){
					profitable.setField(field, value);
				}
				if(timed != null){
					timed.setField(field, value);
				}
			}

			// Reached for every composite-level field, including ACCOUNT after it has been pushed
			// to the components.
			super.setField(subOrderType, field, value);
		}
	}
	
	@Override
	public Object getField(OrderType subOrderType, OrderParameter field) {
		if(subOrderType == stopLoss.orderType){
			// Reads the composite's flag rather than the component, mirroring setField.
			if(field == OrderParameter.ENABLE_COMPONENT)
				return stopLossEnabled; 
			else 
				return stopLoss.getField(subOrderType, field);
		} else if(subOrderType == profitable.orderType){
			if(field == OrderParameter.ENABLE_COMPONENT)
				return profitableEnabled;
			else 
				return profitable.getField(subOrderType, field);
		} else if(subOrderType == timed.orderType){
			if(field == OrderParameter.ENABLE_COMPONENT)
				return timedEnabled;
			else 
				return timed.getField(subOrderType, field);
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
		} else if(subOrderType == timed.getOrderType()){
			return timed.getFields();
		}
		// Returns null for the composite's own type and for any unknown sub order type.
		return null;
	}
	
	@Override
	public ObjectListView getOrderTypes() {		
		// All three types are listed whatever the enable flags hold.
		ObjectList orderTypes = new ObjectList();
		orderTypes.add(OrderType.STOP_LOSS_EXIT);
		orderTypes.add(OrderType.PROFITABLE_EXIT);
		orderTypes.add(OrderType.TIMED_EXIT);
		
		return orderTypes.getView();
	}
}
