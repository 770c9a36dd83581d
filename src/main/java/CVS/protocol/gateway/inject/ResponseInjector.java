package CVS.protocol.gateway.inject;

import CVS.CVSApplication;

/**
 * Test tool: opens a window that writes a hand-written XML response into the local request cache.
 */
public final class ResponseInjector
{
    private ResponseInjector()
    {
    }

    public static void show()
    {
        new InjectorPanel(true).showPopupTitled(CVSApplication.getInstance().getWorkspacesFrame(), "OE Inject Response to Cache", false);
    }
}
