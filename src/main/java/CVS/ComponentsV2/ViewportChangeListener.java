package CVS.ComponentsV2;

import java.util.Objects;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Keeps the view position of the strip within range when the view or the viewport is resized.
 */
class ViewportChangeListener implements ChangeListener
  {
    final ScrollableStrip owner;

    ViewportChangeListener(ScrollableStrip owner)
    {
      this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void stateChanged(ChangeEvent e)
    {
      if (owner.viewport.getView() != null && owner.viewport.getViewPosition().x > owner.maxScrollX())
      {
        owner.scrollBy(0);
      }
    }
  }
