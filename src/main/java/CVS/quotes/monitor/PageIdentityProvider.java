/*
 * Identifies a QuoteTablePanel's page: the frame id comes from its tabs and the title from its
 * host frame's name, and either is null when the tabs or the host are not set.
 */
package CVS.quotes.monitor;

import java.util.Objects;

class PageIdentityProvider implements PageIdentifier
{
    /**
     * The outer object this task belongs to.
     */
    final QuoteTablePanel owner;

    PageIdentityProvider(QuoteTablePanel owner)
    {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

	@Override
	public String getContentPaneId()
	{
		String FrameId = null;
		if (owner.tabs != null)
		{
			FrameId = owner.tabs.getContentPaneId();
		}
		return FrameId;
	}

	@Override
	public String getPageTitle()
	{
		String pageTitle = null;
		if (owner.host != null)
		{
			pageTitle = owner.host.getFrameName();
		}
		return pageTitle;
	}
}
