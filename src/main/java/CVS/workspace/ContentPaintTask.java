package CVS.workspace;

import CVS.util.RunnableTask;

import java.awt.Graphics;

/**
 * Paints a frame with its content into a graphics context on the event thread.
 */
class ContentPaintTask extends RunnableTask
{
    final ContentFrame frame;
    final Graphics graphics;
    final boolean offWhite;

    ContentPaintTask(ContentFrame frame, Graphics graphics, boolean offWhite)
    {
        this.frame = frame;
        this.graphics = graphics;
        this.offWhite = offWhite;
    }

    @Override
    protected void execute()
    {
        frame.paintToGraphics(graphics, offWhite);
    }
}
