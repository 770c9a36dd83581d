/*
 * Holds a component, a context and an overlay listener for its owning controller and drops all
 * three on release. The owner, checked non-null at construction, stays set. It implements the
 * memberless Handle interface.
 */
package chart.conditionalorders;

import CVS.LifecycleObject;

import java.awt.Component;
import java.util.Objects;

class ToolHandle extends LifecycleObject implements Handle {
  
  private Component component;
  private ConditionalOrderContext state;
  private ConditionalOrdersOverlay listener;
  
  final ConditionalOrdersController owner;
  
  public ToolHandle(ConditionalOrdersController owner, Component component, ConditionalOrderContext state, ConditionalOrdersOverlay listener) {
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
}
