/*
 * Table cell renderer that paints a row of small filled, outlined bars, one per price step,
 * colored by whether the price rose, fell or stayed level. Trends are loaded either from a string
 * of '+' and '-' characters or by comparing consecutive prices in a DoubleRingBuffer.
 * paintComponent then draws at most barCount of them on top of the normal cell painting. The
 * outline color is derived from the background each time setBackground gets a non-null color.
 */
package CVS.quotes.monitor;

import CVS.collections.DoubleRingBuffer;
import CVS.util.ColorUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;

import javax.swing.table.DefaultTableCellRenderer;

class TrendBarRenderer extends DefaultTableCellRenderer {

    /**
     * Raw list holding PriceTrend values; each setTrends call rebuilds it.
     */
    private ArrayList trends;   // of PriceTrend
    private int barCount;       // bars per trend chart
    private Color defaultBarColor;
    private Color positiveColor;
    private Color negativeColor;
    private Color outlineColor; // derived from the background color

    // cached optimization objects
    private GeneralPath barPath = new GeneralPath(GeneralPath.WIND_EVEN_ODD);    // used to draw each bar
    private Stroke barStroke = new BasicStroke( 1f );

    public TrendBarRenderer() {
        // With a bar count of 0, nothing is drawn until setBarCount is called.
        barCount = 0;
        trends = new ArrayList( 10 );
    }

    public void paintComponent( Graphics g ) {

        super.paintComponent( g );

        Graphics2D g2d = (Graphics2D) g;
        int cellh = getHeight();
        // Example: a 20-pixel cell gives bars 14 high and 14*7/10 = 9 wide, placed at x = 4, 14,
        // 24 with one pixel between them.
        int barHeight = cellh - 6;      // 3 pixel padding top and bottom
        int barWidth = barHeight * 7 / 10;
        int offsetx = 4;
        int offsety = 3;    // top padding
        Color barColor;
        int n = Math.min( barCount, trends.size() );    // only draw as many bars as there are trends
        for ( int i = 0; i < n; i++ ) {
            barColor = defaultBarColor;
            PriceTrend trend = (PriceTrend)trends.get(i);
            if ( trend == PriceTrend.POSITIVE ) {
                barColor = positiveColor;
            } else if ( trend == PriceTrend.NEGATIVE ) {
                barColor = negativeColor;
            }
            drawBar( g2d, barColor, offsetx, offsety, barHeight, barWidth );
            offsetx += barWidth + 1;    // 1 pixel pad
        }
    }

    private void drawBar( Graphics2D g2d, Color barColor, int x, int y, int barHeight, int barWidth ) {
        // The single cached path is cleared and traced as a closed rectangle for each bar, so no
        // new shape is made per bar on every paint.
        barPath.reset();
        barPath.moveTo( x, y );
        barPath.lineTo( x, y + barHeight );
        barPath.lineTo( x + barWidth, y + barHeight );
        barPath.lineTo( x + barWidth, y );
        barPath.lineTo( x, y );
        g2d.setPaint( barColor );
        g2d.setStroke( barStroke );
        g2d.fill( barPath );
        // The outline is drawn after the fill so it stays visible along the bar's edge.
        g2d.setPaint( outlineColor );
        g2d.draw( barPath );
    }

    public void setTrendsFromString( String trendsAsString ) {
        // A null string keeps the previous trends, while an empty string clears them.
        if ( trendsAsString == null ) {
            return;
        }
        trends.clear();
        char c;
        for ( int i = 0; i < trendsAsString.length(); i++ ) {
            c = trendsAsString.charAt( i );
            // '+' is positive, '-' is negative and any other character is level. Example: "+-x"
            // gives POSITIVE, NEGATIVE, ZERO.
            trends.add( c == '+' ? PriceTrend.POSITIVE : c == '-' ? PriceTrend.NEGATIVE : PriceTrend.ZERO );
        }
    }

    public void setTrendsFromBuffer( DoubleRingBuffer priceBuffer, SweepDirection sweepDirection ) {
        if ( priceBuffer == null ) {
            return;
        }
        trends.clear();
        // Locking the buffer keeps size() and the get calls reading one state, as long as writers
        // lock the same object.
        synchronized ( priceBuffer ) {
            // barCount + 1 prices yield barCount steps, and fewer than two prices yield no trends.
            // Example: barCount 3 and size 10 give n = 4 and firstIndex 6, so prices 6 to 9 give
            // the steps 6-7, 7-8 and 8-9.
            int n = Math.min( barCount + 1, priceBuffer.size() );
            // get first index so we always walk up to current
            int firstIndex = priceBuffer.size() - n;
            double trendPrice1;
            double trendPrice2;
            if ( sweepDirection == SweepDirection.LEFT_TO_RIGHT ) {
                // newest price first
                for ( int i = n - 1; i >= 1; i-- ) {
                    // In the example, step 8-9 is added first and step 6-7 last.
                    trendPrice1 = priceBuffer.get( firstIndex + i - 1 );
                    trendPrice2 = priceBuffer.get( firstIndex + i );
                    trends.add( trendPrice1 < trendPrice2 ? PriceTrend.POSITIVE :
                            trendPrice1 > trendPrice2 ? PriceTrend.NEGATIVE : PriceTrend.ZERO );
                }
            } else {
                // build in time order, so that latest price is on the right
                for ( int i = 1; i < n; i++ ) {
                    // Here step 6-7 comes first, so the newest step is drawn rightmost.
                    trendPrice1 = priceBuffer.get( firstIndex + i - 1 );    // compare each price to the one before it
                    trendPrice2 = priceBuffer.get( firstIndex + i );
                    trends.add( trendPrice1 < trendPrice2 ? PriceTrend.POSITIVE :
                            trendPrice1 > trendPrice2 ? PriceTrend.NEGATIVE : PriceTrend.ZERO );
                }
            }
        }
    }

    public void setBarCount( int barCount ) {
        this.barCount = barCount;
    }

    public void setBarColors( Color positiveBarColor, Color negativeBarColor, Color defaultBarColor ) {
        this.positiveColor = positiveBarColor;
        this.negativeColor = negativeBarColor;
        this.defaultBarColor = defaultBarColor;
    }

    public void setBackground( Color bg ) {
        if ( bg == null ) {
            return;
        }
        super.setBackground( bg );
        // Dark backgrounds get a brighter outline and light ones a darker one, each adjusted twice
        // so the outline contrasts with the cell.
        if ( ColorUtil.isDark( bg ) ) {
            this.outlineColor = ColorUtil.adjustBrightness( ColorUtil.adjustBrightness( bg ) );
        } else {
            this.outlineColor = ColorUtil.darker( ColorUtil.darker( bg ) );
        }
    }

}
