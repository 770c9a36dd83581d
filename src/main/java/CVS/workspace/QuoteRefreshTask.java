package CVS.workspace;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Looks up the ES position quantity and, if non-zero,
 * stores it on the About dialog.
 *
 */
class QuoteRefreshTask
    extends RunnableTask
{
    final AboutDialog dialog;

    /**
     * Create a new task for the given dialog.
     *
     * @param dialog
     */
    QuoteRefreshTask(final AboutDialog dialog)
    {
        super();

        Objects.requireNonNull(dialog);
        this.dialog = dialog;
    }

    @Override
    protected void execute()
    {
        // Zero is the lookup's not-found result, so in that case the dialog field keeps its
        // earlier value.
        int qty = dialog.getEsPositionQuantity();
        if (qty != 0)
            dialog.copyrightYear = qty;
    }
}
