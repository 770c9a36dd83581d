package CVS.ComponentsV2;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * The left arrow of a scrollable strip: scrolls one step to the left.
 */
class LeftArrowListener implements StringActionListener
  {
    final ScrollableStrip owner;

    LeftArrowListener(ScrollableStrip owner)
    {
      this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void actionPerformed(String command)
    {
      owner.scrollBy(-1);
    }
  }
