package CVS.book.proxy;

import CVS.ladder.view2.ColorLayer;
import CVS.util.RunnableTask;

/**
 * Applies a new book state to the proxy on its own context.
 */
class ComponentsContingency extends RunnableTask
{
    private final BookProxy proxy;
    private final ColorLayer bookState;

    ComponentsContingency(BookProxy proxy, ColorLayer bookState)
    {
        this.proxy = proxy;
        this.bookState = bookState;
    }

    @Override
    protected void execute()
    {
        proxy.applyBookState(bookState);
    }
}
