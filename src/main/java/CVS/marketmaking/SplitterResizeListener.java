/*
 * On each resize of the component it is added to, recomputes both splitter percentages of the
 * owning panel and stores them in its fields, which saving the settings later reads.
 */
package CVS.marketmaking;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Objects;

class SplitterResizeListener extends ComponentAdapter
{
	final MarketMakingPanel owner;

	SplitterResizeListener(MarketMakingPanel owner)
	{
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void componentResized(ComponentEvent e)
	{
		owner.topSplitterPosition = owner.getSplitterPosition(owner.mainSplitter);
		owner.bottomSplitterPosition = owner.getSplitterPosition(owner.bottomSplitter);
	}
}
