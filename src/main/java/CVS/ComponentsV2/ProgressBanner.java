package CVS.ComponentsV2;

import CVS.ComponentsV2.display.RenderingHintsCache;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;
import java.util.Map;

/** This class provides a two-tone banner panel with a stepped divider and optional text. */
public class ProgressBanner extends DisposablePanel{

    /** Font instance of this component. */
    private Font                font;
    /** The text to display with this component. */
    private String              text;
    /** The <code>Paint</code> instance that used to paint left part of this component. */
    private Paint               leftPaint;
    /** The <code>Paint</code> instance that used to paint right part of this component. */
    private Paint               rightPaint;
    /* Dimension of this component. */
    private Dimension           size;
    /** The position into which divide this component to parts. */
    private double              fraction;
    /** The start color given at construction; not used for painting. */
    private Color               startColor;
    /** The end color given at construction; not used for painting. */
    private Color               endColor;
    /**
     * Create new instance of this class with the specified text.
     * @param text  the text to display with this component.
     */
    public ProgressBanner(String text){
        // Defaults: 24-point text and a divider at three quarters of the width.
        this(text, 24, 0.75);
    }
    /**
     * Create new instance of this class with specified text, font size and fraction values.
     * @param text  the text to display with this component.
     * @param fontSize  the font size of text.
     * @param fraction  the position into which divide this component to parts.
     */
    public ProgressBanner(String text, int fontSize, double fraction){
        this(text, fontSize, fraction, Color.WHITE, Color.GRAY);
    }
    /**
     * Create new instance of this class with specified text, font size, fraction and color values.
     * @param text  the text to display with this component.
     * @param fontSize  the font size of text.
     * @param fraction  the position into which divide this component to parts.
     * @param startColor    the start color, stored with this component.
     * @param endColor  the end color, stored with this component.
     */
    public ProgressBanner(String text, int fontSize, double fraction, Color startColor, Color endColor){
        super();

        this.text       = text;
        this.fraction   = fraction;
        this.startColor = startColor;
        this.endColor   = endColor;
        this.size       = new Dimension();

        font = FontFactory.getFontByFamily(FontFamily.FAMILY_VERDANA, fontSize, FontStyle.STYLE_BOLD);

        initColors();

        this.setHeight2(50);
    }

    /**
     * Sets the text to paint on this component.
     * @param text  the text to display with this component.
     */
    public void setText(String text){
        this.text = text;
    }
    /** Paints image to the specified graphics context. */
    @Override
    public void paintComponent(Graphics g){

        Dimension currentSize = this.getSize();

        // Paints are rebuilt only when the size differs from the last paint.
        if(currentSize.equals(this.size) == false){
            this.size = currentSize;
            initColors();
        }

        // Divider position in pixels, e.g. fraction 0.75 on a 400-pixel width gives 300; fractions
        // outside 0 to 1 put it past an edge.
        int mid         = (int)(this.fraction * this.size.width);

        Graphics2D g2   = (Graphics2D)g;

        g2.setPaint(this.leftPaint);
        g2.fill(new Rectangle2D.Float(0.0f, 0.0f, mid, this.size.height));

        g2.setPaint(this.rightPaint);
        g2.fill(new Rectangle2D.Float(mid, 0.0f, this.size.width, this.size.height));


        // Steps start at the divider on the top row and move 5 pixels left for each 10-pixel row
        // down, e.g. rows at y 0, 10, 20 sit at x mid, mid-5, mid-10.
        int cellX = mid;
        int cellY = 0;

        int cellW = 10;
        int cellH = 10;
        int cellS = 5;

         while(cellY < this.size.height){

            Rectangle2D.Float lr = new Rectangle2D.Float(cellX, cellY, cellW, cellH);
            Rectangle2D.Float rr = new Rectangle2D.Float(cellX + cellW, cellY, cellW, cellH);

            g2.setPaint(this.leftPaint);             g2.fill(lr);
            g2.setPaint(this.rightPaint);            g2.fill(rr);
            // The outline keeps the left cell's edges visible in the right color.
            g2.setPaint(this.rightPaint);              g2.draw(lr);

            // Cells are square, so the width doubles as the row height.
            cellY += cellW;
            cellX -= cellS;
        }

        // Blank or whitespace-only text is not drawn.
        if(text != null && text.trim().length() > 0){

            g2.setFont(this.font);
            g2.setPaint(this.rightPaint);

            RenderingHintsCache cache = RenderingHintsCache.getInstance();

            // Current hints are saved so the desktop text hints apply only to this string and are
            // restored afterwards.
            Map hints = cache.getHints(g2);

            cache.setHints(g2, cache.getDesktopHints());

            FontMetrics fontMetrics = g2.getFontMetrics();

            int startX = 10;
            // Baseline that centres the ascent vertically, e.g. height 50 and ascent 20 give 35.
            int startY = (this.size.height + fontMetrics.getAscent()) >> 1;

            g2.drawString(text, startX, startY);

            cache.setHints(g2, hints);
        }

    }

    /** This method recreates two <code>Paint</code> object of this component. */
    private void initColors(){

        this.leftPaint = new Color(36, 70, 110);
        this.rightPaint = new Color(207, 222, 239);

    }

    public Paint getLeftPaint(){ return this.leftPaint;}
}
