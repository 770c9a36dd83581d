/*
 * Tracks whether the mouse is over a ConfigButton and repaints the button on enter and exit so the
 * new state can be drawn; each press toggles the button.
 */
package CVS.chainpanel;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

class HoverListener extends MouseListenerAdapter {

  final ConfigButton owner;

  /**
   * Set on enter and cleared on exit; it stays false until the first enter.
   */
  private boolean hovered;


  HoverListener(ConfigButton owner) {
    super();

    Objects.requireNonNull(owner);
    this.owner = owner;
  }


  public boolean isHovered() {
    return this.hovered;
  }


  @Override
  public void handleEntered(MouseEvent evt) {
    this.hovered = true;
    this.owner.repaint();
  }


  @Override
  public void handleExited(MouseEvent evt) {
    this.hovered = false;
    this.owner.repaint();
  }


  @Override
  public void handlePressed(MouseEvent evt) {
    this.owner.toggle();
  }
}
