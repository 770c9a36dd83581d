package CVS.chart.candle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

/**
 * A class capable of painting the bars thumbnail.
 *
 */
public class BarRenderer extends CandlePainterBase {

    /**
     * Paints the color specified in a <code>StickSettings</code> onto a 
     * <code>Graphics</code> canvas. Note that this method is able to paint
     * multiple colors if the <code>useColorConditions</code> flag is set.
     *
     * @param s This parameter can be safely cast to a <code>StickSettings</code>.
     * @param g The <code>Graphics</code> canvas on which to paint.
     * @param w The desired width for the painted object. 
     * @param h The desired height for the painted object. 
     * @param isSelected Whether this thumbnail is for an already selected
     * item.
     */
    @Override
    public void paint(IndicatorStyle s, Graphics g,
        int w, int h, boolean isSelected) {

        StickSettings settings = (StickSettings) s;
        Graphics2D g2d = (Graphics2D) g;
        Stroke stroke = g2d.getStroke();
        Color oldColor = g2d.getColor();

        int width = 2;
        int space = 1;
        // Worked example: width 2 and space 1 give a step of 3 px and startX = 2. For w = 32, n =
        // (1 + 32 - 0 - 2) / 3 = 10 bars.
        int startX = 1 + (width >> 1);
        int n = (1 + w - ((width - 1) >> 1) - startX) / (width + space);

        // At least one bar is drawn even for very narrow thumbnails.
        if(n < 1) {
            n = 1;
        }

        int[] yOffsets = new int[n];

        for(int x = 0; x < yOffsets.length; x++) {
            yOffsets[x] = (int) (-(h >> 2) * Math.sin(x / 2.0));
        }

        boolean useColorConditions = settings.isUseColorConditions();

        for(int x = 0; x < yOffsets.length; x++) {
            int xx = startX + x * (width + space);
            int yy = (h >> 1) + yOffsets[x];
            Color color = settings.getColor();

            if(useColorConditions) {
                CVS.collections.ObjectListView l = settings.getColorConditions();
                int num = l.size();
                if(num > 0) {
                    // The bars are split into consecutive runs per rule color. For example, n = 10
                    // and num = 2 give runs of 5 bars.
                    color =
                        ((ColorCondition) l.get((x / Math.max(1, n / num)) % num)).getColor();
                }
            }

            // Each bar runs down to a common baseline 3 px above the bottom. For h = 20 and yy =
            // 10 the bar is 7 px tall. The shadow is offset by one pixel and drawn first.
            g2d.setColor(backgroundColor());
            g2d.fillRect(xx + 1, yy + 1, width, h - 3 - yy);

            g2d.setColor(isSelected ? color : adjustForBackground(color));
            g2d.fillRect(xx, yy, width, h - 3 - yy);
        }

        // The caller's color and stroke are restored after painting.
        g2d.setColor(oldColor);
        g2d.setStroke(stroke);

    }

}
