/*
 * Table cell renderer that, while the shared LadderInteraction reports a sideways move and the
 * mouse sits on this renderer's cell, paints the moved order as a translucent diamond followed by
 * a label. Subclasses say which cell they are through getMarkerX and getMarkerY, which are matched
 * against the interaction's mouse cell. Colors and the border choice come from the order model's
 * color scheme, and the label form from the order's label style. clearPaths resets the shared
 * interaction, so it affects every user of that interaction.
 */
package CVS.ladder.view;

import CVS.accounts.combo.BitFlags;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.orderentry3.LabelStyle;
import CVS.properties.PropertyContainer;
import CVS.text.CellGrid;
import CVS.text.PipTableCellRenderer;
import CVS.order.Side;
import CVS.util.ColorUtil;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

public abstract class OrderMarker
        extends PipTableCellRenderer {
    /*---------- static fields ------------------------------------------------*/
    private static Stroke thinStroke;
    /**
     * Both strokes are created once in the static block and shared by every marker.
     */
    private static Stroke thickStroke;
    /*---------- fields -------------------------------------------------------*/
    private GeneralPath path;
    /**
     * Holds the left half of the diamond, filled in half-filled mode.
     */
    private GeneralPath overlayPath;
    private LadderInteraction state;

    /**
     * Nothing in this class sets it back to false, so clearPaths does its work at most once per
     * marker.
     */
    private boolean cleared;
    /*---------- constructor(s) -----------------------------------------------*/
    static {
        thinStroke = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
        thickStroke = new BasicStroke(2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
    }


    protected OrderMarker( LadderInteraction state, CellGrid model) {
        super(model);
        this.state = state;
        this.path = new GeneralPath();
        this.overlayPath = new GeneralPath();
        cleared = false;
    }
    /*---------- business methods ---------------------------------------------*/

    public void clearPaths() {
        if (cleared) return;
        state.reset();
        path.reset();
        overlayPath.reset();
        cleared = true;
    }

    private boolean isHovered(){
      Point p = state.getMouseCellPoint();
      // The mouse cell point is (column, row), so getMarkerX is compared with the column and
      // getMarkerY with the row.
      return ( p.x == getMarkerX() && p.y == getMarkerY() );

    }
    /*
        * @see javax.swing.JComponent
        */
    @Override    
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Draw the order marker while the order is moved sideways onto this cell
        if ( state.isHorizontalMove() && isHovered() ) {
            Graphics2D g2d = (Graphics2D) g;
            // The composite, font, color and stroke are saved here and restored at the end, so
            // later painting is not left translucent or thick-stroked.
            Composite c = g2d.getComposite();
            Font f = g2d.getFont();
            Color o = g2d.getColor();
            Stroke s = g2d.getStroke();

            g2d.setFont(getFont());
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));

            // Rounds the height less two down to an even number, e.g. height 21 gives 19 >> 1 << 1
            // = 18, so d >> 1 is exactly half.
            int d = ( getHeight() - 2 ) >> 1 << 1;   // Drawing diameter

            OrderNode order = state.getOrder();
            PropertyContainer settings = order.getModel().getColorScheme();
            int x = computeMarkerX(getWidth(), d, order, g2d.getFontMetrics());

            // A side that is neither BUY nor SELL takes the aggregate color.
            Color markerFill = order.getSide() == Side.BUY ?
                   (Color) settings.getProperty("buy color").getValue() :
                   order.getSide() == Side.SELL ?
                   (Color) settings.getProperty("sell color").getValue() :
                   (Color) settings.getProperty("agregate color").getValue();
            markerFill = ColorUtil.lighten(ColorUtil.lighten(markerFill));
            g2d.setStroke(thickStroke);
            g2d.setColor(markerFill);

            /* Draw the diamond-shaped marker. */
            path.reset();
            // Corners go left, top, right, bottom around the vertical middle; with d 18 and height
            // 21 they are (x,10), (x+9,1), (x+18,10) and (x+9,19).
            path.moveTo(x, getHeight() >> 1);
            path.lineTo(x + (d >> 1), (getHeight() >> 1) - (d >> 1));
            path.lineTo(x + d, getHeight() >> 1);
            path.lineTo(x + (d >> 1), (getHeight() >> 1) + (d >> 1));
            path.closePath();

            // Any mode other than 1, 2 or 3 draws no diamond body, only the optional border. The
            // mode is the flag value: 3 holds both bits, so it is told apart first.
            BitFlags mode = order.getConfig();
            boolean halfFilled = mode.hasFlag(3);
            if (!halfFilled && mode.hasFlag(1))
                g2d.fill(path);  // solid diamond, looks like balloon
            else if (!halfFilled && mode.hasFlag(2))
                g2d.draw(path);
            else if (halfFilled) {
                // Half-filled diamond, looks like lollypop
                g2d.draw(path);
                // The overlay is the left triangle, from the left corner to the top and bottom
                // corners.
                overlayPath.reset();
                overlayPath.moveTo(x, getHeight() >> 1);
                overlayPath.lineTo(x + (d >> 1), (getHeight() >> 1) - (d >> 1));
                overlayPath.lineTo(x + (d >> 1), (getHeight() >> 1) + (d >> 1));
                overlayPath.closePath();
                g2d.fill(overlayPath);
            }

            boolean b = ( ( Boolean) settings.getProperty( "draw border" ).getValue() ).booleanValue();
            if ( b ) {
              g2d.setStroke( thinStroke );
              g2d.setColor( ColorUtil.darken( markerFill ) );
              g2d.draw(path);
              // The fill color is set back because drawLabel fills the label box with the current
              // color.
              g2d.setColor( markerFill );
            }

            /* Draw order size label. */
            int xNum = x + d;  // start just right of the marker
            // This 7-pixel gap and the 4-pixel padding of sw match the widths computeMarkerX
            // reserves, keeping marker and label centered as one group.
            xNum+= 7;          // Shift right a bit.

            FontMetrics fm = g2d.getFontMetrics();
            g2d.setStroke(thinStroke);

            if ( order.getStyle() == LabelStyle.SHORT_LABELS ) {
                String title = order.getTitle();
                int sw = fm.stringWidth(title) + 4;
                drawLabel(g2d, title, xNum, 0, sw, getHeight());
            }
            else if ( order.getStyle() == LabelStyle.DETAILED_LABELS ) {
                String description = order.getDescription();
                int sw = fm.stringWidth(description) + 4;
                drawLabel(g2d, description, xNum, 0, sw, getHeight());
            }
            else if ( order.getStyle() == LabelStyle.ICON_ONLY ) {
                // The absolute value is shown, so a size of -5 is drawn as 5 inside the diamond.
                int n = Math.abs(order.getSize());
                x = computeMarkerX(getWidth(), d, order, fm);
                drawBoldText(g2d, x, getHeight() >> 1, d, d, String.valueOf(n));
            }

            g2d.setFont(f);
            g2d.setColor(o);
            g2d.setStroke(s);
            g2d.setComposite(c);
        } // Draw order
    }
    /*
     * Use our data to draw our information.
     */
    private void drawLabel( Graphics2D g2d, String text, int x, int y, int w, int h ) {
        if (text ==null ) return;

        PropertyContainer settings = state.getOrder().getModel().getColorScheme();
        // The label box is filled in the current color, which paintComponent leaves at the marker
        // fill.
        g2d.fillRoundRect(x, y, w, h, 3, 3);

        /*
         * Draw the outline of the balloon if necessary.
         */
        boolean b = ( ( Boolean) settings.getProperty( "draw border" ).getValue() ).booleanValue();

        if ( b ) {
          // When a border is drawn, the text color below is chosen from this darkened color.
          g2d.setColor( ColorUtil.darken( g2d.getColor() ) );
          g2d.drawRoundRect( x, y, w, h-1, 3, 3 );
        }

        /* Always draw the order size centered horizontally and vertically. */
        FontMetrics fm = g2d.getFontMetrics();
        // The text is shifted by half the spare width, 2 pixels for the 4-pixel padding, and its
        // baseline sits one ascent below the top.
        x += ( ( w - fm.stringWidth( text ) ) >> 1 );
        y += fm.getAscent();

        /* Set appropriate text color for the label based on the foreground color. */
        g2d.setColor( ColorUtil.isDark( g2d.getColor() ) ? Color.WHITE : Color.BLACK );
        g2d.drawString( text, x, y );
    }

    protected void drawBoldText( Graphics2D painter, int x, int y, int width, int height, String text)
    {
        Color color = painter.getColor();
        Font savedFont = painter.getFont();
        Font font = FontFactory.deriveFontByStyle(savedFont, FontStyle.STYLE_BOLD);
        painter.setColor(ColorUtil.isDark(color) ? Color.white : Color.black);
        painter.setFont(font);
        FontMetrics fontMetrics = painter.getFontMetrics();
        int h = fontMetrics.getAscent();
        int w = fontMetrics.stringWidth(text);
        // Centers the text across width and puts the baseline half an ascent below y; e.g. width
        // 18, text width 8 and ascent 10 give x+6 and y+4.
        painter.drawString(text,x+((width-w)>>1)+1,y+(h>>1)-1);
        painter.setColor(color);
        painter.setFont(savedFont);
    }

    private int computeMarkerX( int w, int d, OrderNode order, FontMetrics fm ) {
       int result = d;
       int tw = 0;
       if ( order.getStyle() == LabelStyle.SHORT_LABELS ) {
                String title = order.getTitle();
                tw = fm.stringWidth(title) + 4+7;  // add 7 to offset from marker
            }
            else if ( order.getStyle() == LabelStyle.DETAILED_LABELS ) {
                String description = order.getDescription();
                tw = fm.stringWidth(description) + 4+7;
            }

       result+= tw;

       // When marker plus label reach the cell width or more, the marker starts at x 1; otherwise
       // the group is centered: width 100, d 18 and a 30-pixel title give tw 41, result 59 and x
       // 20.
       if ( result >= w )
         return 1;

       return (w - result)>>1;
   }

    /**
     * Return the column and row of the cell this renderer paints, in the same terms as the
     * interaction's mouse cell.
     */
    public abstract int  getMarkerX();
    public abstract int  getMarkerY();
}
