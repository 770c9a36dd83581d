package CVS.book.proxy;

import CVS.util.RunnableTask;

/**
 * Applies new depth settings to the proxy on its own context.
 */
class Element2 extends RunnableTask
{
    private final BookProxy proxy;
    private final ProxyKey settings;

    Element2(BookProxy proxy, ProxyKey settings)
    {
        this.proxy = proxy;
        this.settings = settings;
    }

    @Override
    protected void execute()
    {
        proxy.applySettings(settings);
    }
}
