/*
 * Carries one spread legger request from SpreadLeggerOrder.placeOrder to the order entry context;
 * when run, it calls back into submitOrder with the captured quote, text, side and callback.
 */
package CVS.quotes.monitor;

import CVS.quotes.QuoteModel;
import CVS.order.Side;
import CVS.util.RunnableTask;

import java.util.Objects;

class SpreadLeggerOrderTask extends RunnableTask
{
    /**
     * Holds the quote model passed in as model.
     */
    final QuoteModel account;
    final String text;
    final Side side;
    final TableProperties callback;
    final SpreadLeggerOrder owner;

    SpreadLeggerOrderTask(final SpreadLeggerOrder owner, final QuoteModel model, final String text,
        final Side side, final TableProperties callback)
    {
        this.account = model;
        this.text = text;
        this.side = side;
        this.callback = callback;
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void execute()
    {
        this.owner.submitOrder(account, text, side, callback);
    }
}
