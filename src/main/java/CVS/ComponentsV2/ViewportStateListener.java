package CVS.ComponentsV2;

import java.util.Objects;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Shows or hides the strip's arrows as the view position changes.
 */
class ViewportStateListener implements ChangeListener
  {
    final ScrollableStrip owner;

    ViewportStateListener(ScrollableStrip owner)
    {
      this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void stateChanged(ChangeEvent e)
    {
      owner.updateButtons(owner.viewport.getViewPosition());
    }
  }
