package CVS.quotes.monitor;

import CVS.util.RunnableTask;

import java.awt.Font;
import java.util.Objects;

/**
 * Carries a font change of the quote table panel to the event thread.
 */
class DrawerListener extends RunnableTask
{
    final QuoteTablePanel owner;
    final Font font;

    DrawerListener(QuoteTablePanel owner, Font font)
    {
        super();
        this.owner = Objects.requireNonNull(owner);
        this.font = font;
    }

	@Override
	public void execute()
	{
		owner.applyFont(font);
	}
}
