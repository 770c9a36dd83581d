package CVS.orderentry2;

import java.util.Objects;

/**
 * Asks the user to confirm the new contingencies: the contingency window listing them is shown
 * once login completes, when one of them is already satisfied or the caller asks for it anyway.
 */
class Quote implements Runnable
{
    final ContingenciesManager manager;
    private final boolean hasQuote;
    private final boolean confirmIfNoPrice;

    Quote(ContingenciesManager manager, boolean hasQuote, boolean confirmIfNoPrice)
    {
        this.manager = Objects.requireNonNull(manager);
        this.hasQuote = hasQuote;
        this.confirmIfNoPrice = confirmIfNoPrice;
    }

    @Override
    public void run()
    {
        if (!hasQuote && !confirmIfNoPrice)
            return;
        // The panel lists the NEW contingencies of the manager.
        ContingencyPanel panel = new ContingencyPanel(manager, null, null, null);
        manager.showWindow(panel, null);
    }
}
