package CVS.workspace;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
 * Internal frame UI without the look-and-feel title pane: the frame draws its own title bar
 * (InternalFrameTitlePane) inside its content.
 */
class TitlelessFrameUI extends BasicInternalFrameUI
{
    final ContentFrame owner;

    TitlelessFrameUI(JInternalFrame frame, ContentFrame owner)
    {
        super(frame);
        this.owner = owner;
    }

    @Override
    protected JComponent createNorthPane(JInternalFrame w)
    {
        return null;
    }
}
