/*
 * Callbacks a strategy reports to. They cover failures and successes as result objects; per price
 * side, the place, replace and cancel decisions and the results those actions triggered; and order
 * triggers tagged with a TriggerSource.
 */
package CVS.marketmaker.orders;

import CVS.r.order.MultiLegOrder;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.marketmaking.schedule.ActionResult;
import CVS.marketmaking.schedule.FailureResult;
import CVS.marketmaking.schedule.PriceSide;
import CVS.marketmaking.schedule.SuccessResult;

public interface StrategyEventListener {

	public void onException(FailureResult error);
	public void onFailure(FailureResult error);
	public void onEvent(SuccessResult message);
	public void onPlaceDecision(PriceSide side, MultiLegOrder order);
	public void onReplaceDecision(PriceSide side, CVSOrder existing, MultiLegOrder replacement);
	public void onCancelDecision(PriceSide side, CVSOrder existing);
	public void onPriceTrigger(PriceSide side, CVSOrder order, ActionResult trigger);
	public void onReplaceTrigger(PriceSide side, CVSOrder order, CVSOrder replacement, ActionResult trigger);
	public void onCancelTrigger(PriceSide side, CVSOrder order, ActionResult trigger);
	/**
	 * onUpdateTriggered adds the FilledOrder change, matching the data OrderChangeTask carries,
	 * while onTriggered matches what OrderNotifyTask carries.
	 */
	public void onTriggered(PriceSide side, CVSOrder order, TriggerSource source);
	public void onUpdateTriggered(PriceSide side, CVSOrder order, FilledOrder change, TriggerSource source);
}
