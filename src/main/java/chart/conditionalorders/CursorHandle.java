/*
 * Adapts overlay host callbacks to a Swing component, a context and a manager. Drag start and end
 * switch the component's cursor between move and default, order events go to the manager, and
 * layout or repaint requests go back to the owning controller. Release clears the component,
 * context and manager, so callbacks that need them then return without effect; the owner stays
 * set, so layoutChanged and requestRepaint still reach it.
 */
package chart.conditionalorders;

import CVS.LifecycleObject;

import java.awt.Component;
import java.awt.Cursor;
import java.util.Objects;

class CursorHandle extends LifecycleObject implements OverlayHost {
  
  private Component component;
  private ConditionalOrderContext state;
  private ConditionalOrderManager listener;
  
  final ConditionalOrdersController owner;
  
  public CursorHandle(ConditionalOrdersController owner, Component component, ConditionalOrderContext state, ConditionalOrderManager listener) {
    Objects.requireNonNull(owner);
    this.owner = owner;
    this.component = component;
    this.state = state;
    this.listener = listener;
  }
  
  @Override
  public void release() {
    if (isReleased2() == true)
      return;
    
    this.listener = null;
    this.state = null;
    this.component = null;
    
    super.release();
  }

  @Override
  public Component getComponent() {
    return this.component;
  }
  
  @Override
  public float getDefaultAlpha() {
    // The field is read into a local once, so the null check and the read use the same reference
    // even if release runs in between; NaN signals that there is no context.
    final var state = this.state;
    if (state == null)
      return Float.NaN;
    
    // The context's zoom value serves as the default alpha.
    return state.getZoom();
  }
  
  @Override
  public void beginDrag() {
    final var component = this.component;
    if (component == null)
      return;
    
    component.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
  }
  
  @Override
  public void endDrag() {
    final var component = this.component;
    if (component == null)
      return;
    
    component.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }
  
  @Override
  public void layoutChanged() {
    this.owner.refreshHost();
  }
  
  @Override
  public void onOrderAdded(ConditionalOrderItem order) {
    // An added order goes to the manager's editOrder. Every order callback reads the field once
    // into a local and drops the event after release.
    final var listener = this.listener;
    if (listener == null)
      return;
    
    listener.editOrder(order);
  }
  
  @Override
  public void onOrderRemoved(ConditionalOrderItem order) {
    final var listener = this.listener;
    if (listener == null)
      return;
    
    listener.removeOrder(order);
  }
  
  @Override
  public void onOrderEnabled(ConditionalOrderItem order) {
    final var listener = this.listener;
    if (listener == null)
      return;
    
    listener.enableOrder(order);
  }
  
  @Override
  public void onOrderDisabled(ConditionalOrderItem order) {
    final var listener = this.listener;
    if (listener == null)
      return;
    
    listener.disableOrder(order);
  }
  
  @Override
  public void onOrderTriggered(ConditionalOrderItem order) {
    final var listener = this.listener;
    if (listener == null)
      return;
    
    listener.consumeTrigger(order);
  }
  
  @Override
  public void requestRepaint() {
    // A repaint request only resynchronizes the controller's actions; nothing here repaints the
    // component.
    owner.syncActions();
  }

  @Override
  public boolean isVisible() {
    return true;
  }
  
}
