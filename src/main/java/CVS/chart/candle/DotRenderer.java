package CVS.chart.candle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

/**
 * A renderer to draw thumbnails for dots.
 *
 */
class DotRenderer extends CandlePainterBase {

    /**
     * Paints the color specified in a <code>PointProperties</code> onto a 
     * <code>Graphics</code> canvas. Note that this method is able to paint
     * multiple colors if the <code>useColorConditions</code> flag is set.
     *
     * @param s This parameter can be safely cast to a <code>PointProperties</code>.
     * @param g The <code>Graphics</code> canvas on which to paint.
     * @param w The desired width for the painted object. 
     * @param h The desired height for the painted object. 
     * @param isSelected Whether this thumbnail is for an already selected
     * item.
     */
    @Override
    public void paint(IndicatorStyle s, Graphics g,
        int w, int h, boolean isSelected) {

        PointProperties settings = (PointProperties) s;
        Graphics2D g2d = (Graphics2D) g;
        Stroke stroke = g2d.getStroke();
        Color oldColor = g2d.getColor();

        int width = 2;
        int space = 3;
        // Worked example: width 2 and space 3 give a step of 5 px and startX = 2. For w = 32, n =
        // (1 + 32 - 0 - 2) / 5 = 6 dots.
        int startX = 1 + (width >> 1);
        int n = (1 + w - ((width - 1) >> 1) - startX) / (width + space);

        // At least one dot is drawn even when w is too narrow for a full step.
        if(n < 1) {
            n = 1;
        }

        int[] yOffsets = new int[n];

        for(int x = 0; x < yOffsets.length; x++) {
            // The dots follow a sine wave with an amplitude of a quarter of h. The sign is
            // negative because screen y grows downward, so the first dots rise.
            yOffsets[x] = (int) (-(h >> 2) * Math.sin(x / 2.0));
        }

        boolean useColorConditions = settings.isUseColorConditions();

        for(int x = 0; x < yOffsets.length; x++) {
            int xx = startX + x * (width + space);
            int yy = (h >> 1) + yOffsets[x];
            Color color = settings.getColor();

            if(useColorConditions) {
                CVS.collections.ObjectListView l = settings.getColors();
                int num = l.size();
                if(num > 0) {
                    // The dots are split into consecutive runs, one run per rule color. For
                    // example, n = 6 and num = 3 give runs of 2 dots.
                    color =
                        ((ColorCondition) l.get((x / Math.max(1, n / num)) % num)).getColor();
                }
            }

            // A one-pixel shadow is drawn down and to the right first, so the colored dot covers
            // it on the top-left.
            g2d.setColor(backgroundColor());
            g2d.fillRect(xx + 1, yy + 1, width, width);

            g2d.setColor(isSelected ? color : adjustForBackground(color));
            g2d.fillRect(xx, yy, width, width);
        }

        // The caller's color and stroke are restored so painting the thumbnail leaves no trace on
        // the shared Graphics.
        g2d.setColor(oldColor);
        g2d.setStroke(stroke);

    }

}
