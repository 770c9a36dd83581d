package chart.conditionalorders;

import CVS.LifecycleObject;
import CVS.chart.SeriesDescriptor;
import CVS.collections.ObjectListView;

import java.awt.Component;
import java.util.Objects;

/**
 * Host of the conditional order manager: answers for the chart's instrument and component from
 * the layout, and hands list changes back to the owning controller.
 */
class OrderTriggerControl extends LifecycleObject implements ConditionalOrderHost {

  private Component component;
  private ConditionalOrderContext state;

  final ConditionalOrdersController owner;

  public OrderTriggerControl(ConditionalOrdersController owner, Component component, ConditionalOrderContext state) {
    Objects.requireNonNull(owner);
    this.owner = owner;
    this.component = component;
    this.state = state;
  }

  @Override
  public void release() {
    if (isReleased2() == true)
      return;

    this.state = null;
    this.component = null;

    super.release();
  }

  @Override
  public Component getComponent() {
    return component;
  }

  @Override
  public SeriesDescriptor getInstrument() {
    // Null once released, which the manager treats as no instrument.
    final var state = this.state;
    return state == null ? null : state.getLayoutModel();
  }

  @Override
  public ObjectListView getCurrentPanel() {
    final var state = this.state;
    return state == null ? null : state.getSelectionRange();
  }

  @Override
  public void refresh() {
    if (isReleased2())
      return;
    // The manager rebuilt its items; the controller copies them to its list and actions.
    owner.updateState();
  }

  @Override
  public void notifyEdit(ConditionalOrderItem item) {
    if (isReleased2())
      return;
    owner.addOrder(item);
  }

  @Override
  public void notifyRemove(ConditionalOrderItem item) {
    if (isReleased2())
      return;
    owner.removeOrder(item);
  }
}
