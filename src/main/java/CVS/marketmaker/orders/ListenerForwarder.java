/*
 * Passes order and strategy events on to a StrategyEventListener until this object is released.
 * Each forward method calls exactly one delegate method, and release sets the delegate to null, so
 * later events are dropped instead of failing. The forward names do not match the delegate methods
 * they reach: forwardOrderFilled calls onUpdateTriggered, and forwardCancelFailure calls onEvent.
 * Check each pair before changing either side.
 */
package CVS.marketmaker.orders;

import CVS.LifecycleObject;
import CVS.r.order.MultiLegOrder;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.marketmaking.schedule.ActionResult;
import CVS.marketmaking.schedule.FailureResult;
import CVS.marketmaking.schedule.PriceSide;
import CVS.marketmaking.schedule.SuccessResult;

class ListenerForwarder extends LifecycleObject {
  private StrategyEventListener delegate;
  
  public ListenerForwarder(StrategyEventListener delegate) {
    this.delegate = delegate;
  }

  @Override
  public void release() {
    // A repeated release returns here, so the delegate is cleared and super.release runs only
    // once.
    if (isReleased2())
      return;
    delegate = null;
    super.release();
  }

  public void forwardEvent(FailureResult event) {
    // The field is read once into a local. A release on another thread between the null check and
    // the call therefore cannot cause a NullPointerException. Every forward method below uses the
    // same pattern.
    StrategyEventListener delegate = this.delegate;
    if (delegate == null)
      return;
    delegate.onException(event);
  }

  public void forwardFailure(FailureResult event) {
    StrategyEventListener delegate = this.delegate;
    if (delegate == null)
      return;
    delegate.onFailure(event);
  }

  public void forwardCancelFailure(SuccessResult event) {
    StrategyEventListener delegate = this.delegate;
    if (delegate == null)
      return;
    delegate.onEvent(event);
  }

  public void forwardEntry(PriceSide side, MultiLegOrder order) {
    StrategyEventListener delegate = this.delegate;
    if (delegate == null)
      return;
    delegate.onPlaceDecision(side, order);
  }

  public void forwardOrderPlaced(PriceSide side, CVSOrder existing, MultiLegOrder order) {
    StrategyEventListener delegate = this.delegate;
    if (delegate == null)
      return;
    delegate.onReplaceDecision(side, existing, order);
  }

  public void forwardOrderUpdate(PriceSide side, CVSOrder existing) {
    StrategyEventListener delegate = this.delegate;
    if (delegate == null)
      return;
    delegate.onCancelDecision(side, existing);
  }

  public void forwardOrderRejected(PriceSide side, CVSOrder order, ActionResult event) {
    StrategyEventListener delegate = this.delegate;
    if (delegate == null)
      return;
    delegate.onPriceTrigger(side, order, event);
  }

  public void forwardOrderReplaced(PriceSide side, CVSOrder existing, CVSOrder order, ActionResult event) {
    StrategyEventListener delegate = this.delegate;
    if (delegate == null)
      return;
    delegate.onReplaceTrigger(side, existing, order, event);
  }

  public void forwardOrderFailure(PriceSide side, CVSOrder existing, ActionResult event) {
    StrategyEventListener delegate = this.delegate;
    if (delegate == null)
      return;
    delegate.onCancelTrigger(side, existing, event);
  }

  public void forwardOrderUpdated(PriceSide side, CVSOrder order, TriggerSource cause) {
    StrategyEventListener delegate = this.delegate;
    if (delegate == null)
      return;
    delegate.onTriggered(side, order, cause);
  }

  public void forwardOrderFilled(PriceSide side, CVSOrder order, FilledOrder fill, TriggerSource cause) {
    StrategyEventListener delegate = this.delegate;
    if (delegate == null)
      return;
    delegate.onUpdateTriggered(side, order, fill, cause);
  }

}
