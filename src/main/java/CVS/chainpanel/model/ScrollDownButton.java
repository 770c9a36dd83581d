package CVS.chainpanel.model;

import CVS.util.ErrorReporter;

import java.awt.Graphics;

/**
 * Draws a scroll-down button for a list index model.
 */
public class ScrollDownButton extends DropdownScroll
{
    // ctor & init
    //-------------

    public ScrollDownButton(PadTheme colors)
    {
        super("down" , colors);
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
            // xxxxx
            //  xxx
            //   x
            //
            int centerX = getWidth() >> 1;
            int centerY = getHeight() >> 1;

            int triangleHeight = 5;
            // Five rows from centerY - 2 to centerY + 2 keep the arrow centred vertically.
            int lineY = centerY - (triangleHeight >> 1);  // measured from center of box

            for (int row = 0; row < triangleHeight; row++) {

                // Row r is (5 - r) * 2 - 1 long, giving 9, 7, 5, 3, 1 as rows go down. Row 0 runs
                // from centerX - 4 to centerX + 5. The 0 branch is never taken for rows 0 to 4,
                // since (5 - r) * 2 is at least 2.
                int lineX = centerX -
                    (((triangleHeight - row) << 1) > 1 ? (((triangleHeight - row) << 1) - 1) >> 1 : 0);
                int lineLength = (((triangleHeight - row) << 1) > 1 ? (((triangleHeight - row) << 1) - 1) : 0);

                g.drawLine(lineX + x, lineY + y, lineX + lineLength + x, lineY + y);

                lineY++;  // increment for next row offset
            }
        }
        catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "QCCB - dropdown scroll down - paint image");
        }
    }

}
