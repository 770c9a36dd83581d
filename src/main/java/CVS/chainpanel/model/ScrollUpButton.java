package CVS.chainpanel.model;

import CVS.util.ErrorReporter;

import java.awt.Graphics;

/**
 * Draws a scroll-up button for a list index model.
 */
public class ScrollUpButton extends DropdownScroll
{
    // ctor & init
    //-------------

    public ScrollUpButton(PadTheme colors)
    {
        super("up", colors);
    }

    // rendering
    //-----------

    @Override
    protected void paintScroll(Graphics g, int x, int y)
    {
        try {
            PadTheme colors = getItem();  // atomic load
            if (colors == null) {
                return;
            }
            //
            // arrow color
            //
            g.setColor(colors.getForeground());
            //
            // draw a triangle inside the box, e.g.:
            //
            //   x
            //  xxx
            // xxxxx
            //
            int centerX = getWidth() >> 1;
            int centerY = getHeight() >> 1;

            int triangleHeight = 5;
            // Five rows from centerY - 2 to centerY + 2 keep the arrow centred vertically.
            int lineY = centerY - (triangleHeight >> 1);  // measured from center of box

            for (int row = 0; row < triangleHeight; row++) {

                // Row r is (r + 1) * 2 - 1 long, giving 1, 3, 5, 7, 9 as rows go down. Row 4 runs
                // from centerX - 4 to centerX + 5. The 0 branch is never taken, since (r + 1) * 2
                // is at least 2.
                int lineX = centerX - (((row + 1) << 1) > 1 ? (((row + 1) << 1) - 1) >> 1 : 0);
                int lineLength = (((row + 1) << 1) > 1 ? (((row + 1) << 1) - 1) : 0);

                g.drawLine(lineX + x, lineY + y, lineX + lineLength + x, lineY + y);

                lineY++;  // increment for next row offset
            }
        }
        catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "QCCB - dropdown scroll up - paint image");
        }
    }
}
