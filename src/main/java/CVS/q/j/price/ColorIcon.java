/*
 * Paints a solid square of one color as a Swing icon. The color and edge length are fixed at
 * construction, and paintIcon fills that square at the given origin. Width and height both report
 * the same stored size.
 */
package CVS.q.j.price;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

public class ColorIcon implements Icon {



    public ColorIcon(Color color, int size) {
        this.color = color;
        setIconSize(size);
    }




    /**
     * Sizes above 10 are shrunk by 3, so a requested 16 becomes 13; sizes of 10 or less are kept
     * as given.
     */
    private void setIconSize(int size) {

        if (size > 10) {
            this.size = size - 3;
        } else {
            this.size = size;
        }
    }






    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {

        // Painting happens on a copy of the graphics context, so the color change does not carry
        // over to the caller's context. The copy is disposed after the fill.
        Graphics2D g2D = (Graphics2D) g.create();


        g2D.setColor(color);
        g2D.fillRect ( x, y, size, size );

        g2D.dispose();

    }




    @Override
    public int getIconWidth() {
        return size;
    }


    @Override
    public int getIconHeight() {
        return size;
    }



    private Color color;
    private int size = 8;

}
