package CVS.ComponentsV2;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * The right arrow of a scrollable strip: scrolls one step to the right.
 */
class RightArrowListener implements StringActionListener
  {
    final ScrollableStrip owner;

    RightArrowListener(ScrollableStrip owner)
    {
      this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void actionPerformed(String command)
    {
      owner.scrollBy(1);
    }
  }
