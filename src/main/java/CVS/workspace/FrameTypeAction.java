package CVS.workspace;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

/**
 * Menu action that picks one spread variant of a frame type; the variant is its label.
 */
class FrameTypeAction extends AbstractAction
{
    FrameTypeAction(FrameTypeMenuContext parent, String variant, ImageIcon icon, String frameName)
    {
        super(variant, icon);
        this.context = Objects.requireNonNull(parent);
        this.variant = variant;
        this.frameName = frameName;
    }

    public void actionPerformed(ActionEvent e)
    {
        this.context.select(this.frameName, this.variant);
    }

    final FrameTypeMenuContext context;
    private final String variant;
    private final String frameName;
}
