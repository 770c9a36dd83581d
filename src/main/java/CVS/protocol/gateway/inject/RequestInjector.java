package CVS.protocol.gateway.inject;

import CVS.CVSApplication;

/**
 * Test tool: opens a window that sends a hand-written XML request to the server.
 */
public final class RequestInjector
{
    private RequestInjector()
    {
    }

    public static void show()
    {
        new InjectorPanel(false).showPopupTitled(CVSApplication.getInstance().getWorkspacesFrame(), "OE Inject Request", false);
    }
}
