package CVS.workspace;

import CVS.util.RunnableTask;

import java.awt.Graphics;
import java.util.Vector;

/**
 * Paints a desktop with its frames into an image's graphics, for printing. The frames are
 * painted from the back to the front.
 */
class PaintFramesTask extends RunnableTask
{
    final WorkspaceDesktop owner;
    final Graphics graphics;
    final Vector frames;
    final Object lock;
    final boolean offWhite;

    PaintFramesTask(WorkspaceDesktop owner, Graphics graphics, Vector frames, Object lock, boolean offWhite)
    {
        this.owner = owner;
        this.graphics = graphics;
        this.frames = frames;
        this.lock = lock;
        this.offWhite = offWhite;
    }

    @Override
    protected void execute()
    {
        graphics.setColor(owner.getBackground());
        graphics.fillRect(0, 0, owner.getWidth(), owner.getHeight());
        Vector copy;
        synchronized (lock)
        {
            copy = (Vector) frames.clone();
        }
        for (int i = copy.size() - 1; i >= 0; i--)
        {
            ContentFrame frame = (ContentFrame) copy.elementAt(i);
            if (frame.isVisible() && !frame.isIcon() && !frame.isReleased())
            {
                frame.paintContent(graphics, offWhite);
            }
        }
    }
}
