/*
 * Tracks whether the mouse is over a check item's box. It sets a flag on enter and on exit, then
 * asks the owning DropdownCheckItem to restyle, so applyLook sees the new hover state.
 */
package CVS.chainpanel.model;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

class HoverListener
  extends MouseListenerAdapter
{
  final DropdownCheckItem owner;
  private boolean hovered;
  


  HoverListener(DropdownCheckItem owner)
  {
    super();
    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  
  
  @Override
  public void handleEntered(MouseEvent e)
  {
    hovered = true;
    owner.onHoverEnter();
  }



  @Override
  public void handleExited(MouseEvent e)
  {
    hovered = false;
    owner.onHoverExit();
  }



  public boolean isHovered()
  {
    return hovered;
  }
}
