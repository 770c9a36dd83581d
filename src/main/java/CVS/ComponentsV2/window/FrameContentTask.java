package CVS.ComponentsV2.window;

import CVS.ComponentsV2.PopupContent;
import CVS.util.RunnableTask;

/**
 * Sets the frame's content, then centres the frame. The content must come first, because an
 * unsized frame is centred on the content's preferred size.
 */
class FrameContentTask extends RunnableTask
{
    private final PopupContent contentPane;
    final ContentFrame frame;
    
    /**
     * Standard constructor.
     * 
     * @param cframe - our frame that is being given new content
     * @param content - our new content to take over from this window
     */
    public FrameContentTask(ContentFrame cframe, PopupContent content)
    {
        super();
        frame = cframe;
        contentPane = content;
    }
    
    @Override
    public void execute()
    {
        frame.setContentPane(contentPane);
        frame.centerOnScreen();
    }
}
