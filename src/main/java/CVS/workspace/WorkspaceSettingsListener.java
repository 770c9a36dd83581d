/*
 * Wraps a frame's previous settings listener so that loads and saves go to MobileWorkspace under
 * the frame's content id. prepare, finish and cleanup still reach the wrapped listener, and apply
 * calls are dropped.
 */
package CVS.workspace;

import CVS.xml.XmlNode;

class WorkspaceSettingsListener implements SettingsLoadListener
{
    private SettingsLoadListener listener;
    private String frameId;
    private ContentFrame frame;

    public WorkspaceSettingsListener(final MobileDesktopFrameManager owner, ContentFrame frame) 
    {
        // With a null frame every field stays null.
        if (frame == null) return;

        this.frameId = frame.getContentId();
        if(frame.getContent() != null)
        {
           // Captures the listener present before this wrapper is installed, which is why it must
           // be constructed before setStateListener runs.
           listener = frame.getContent().getStateListener();
        }

        this.frame = frame;
    }

    @Override
    public void prepare()
    {
        listener.prepare();
    }

    @Override
    public void load()
    {
        final XmlNode data = MobileWorkspace.getInstance().loadXml(this.frameId);
        // A frame with no stored settings keeps its current content.
        if (data == null) return;
        
        frame.getContent().onActiveEvent(data);
    }

    @Override
    public void save()
    {
        final XmlNode data = frame.getContent().createPublishData();
        // Nothing is written when the content produces no data.
        if (data == null) return;

        MobileWorkspace.getInstance().saveXml(this.frameId, data);
    }

    @Override
    public void finish()
    {
        listener.finish();
    }

    @Override
    public void cleanup()
    {
       listener.cleanup();
    }

    @Override
    public void apply(XmlNode node)
    {
        // ignore any apply call
    }
}
