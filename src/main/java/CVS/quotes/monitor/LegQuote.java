package CVS.quotes.monitor;

import CVS.util.RunnableTask;
import CVS.xml.XmlNode;

import java.util.Objects;

/**
 * Applies the table properties read (and migrated) from a loaded profile on the event thread,
 * then refreshes the pages so they show them.
 */
class LegQuote extends RunnableTask
{
    final QuoteTablePanel owner;
    final XmlNode properties;

    LegQuote(QuoteTablePanel owner, XmlNode properties)
    {
        super();
        this.owner = Objects.requireNonNull(owner);
        this.properties = properties;
    }

	@Override
	public void execute()
	{
		owner.quoteSettings.load(properties);
		if (owner.tabs != null) {
			owner.tabs.refreshPages();
		}
	}
}
