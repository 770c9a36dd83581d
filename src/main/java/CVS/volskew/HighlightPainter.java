/*
 * Draws one side of the volatility skew as dots, clipped to the chart scale's bounds, mapping each
 * strike and its series value to pixels through ChartScale. Points whose value is NaN or infinite
 * are skipped. When setPointValue has supplied a strike and a non-NaN value, the matching strike
 * gets a larger dot and a yellow raised box showing its formatted price, a side letter and the
 * value as a percentage. The series, scale, color and underlying are injected by setters before
 * painting.
 */
package CVS.volskew;

import CVS.cache.ContractCode;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.util.DoubleStrings;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

class HighlightPainter implements SkewView
{
    /**
     * Dot color; the label box switches to yellow and black, and this color is set again
     * afterwards.
     */
    private Color color;
    private SkewSeries surface;
    private ChartScale transform;
    
    /**
     * NaN means no highlight; paint tests this together with highlightPoint.
     */
    private double highlightValue;
    private ContractCode highlightPoint;
    
    private boolean callSide;
    
    private Contract underlying;
    /**
     * Digits after the decimal point in the percentage label.
     */
    private int decimals = 2;

    public HighlightPainter(boolean isCall)
    {
        callSide = isCall;
        surface = new SkewSeries();
        transform = new ChartScale();
        highlightValue = Double.NaN;
        highlightPoint = null;
    }
    
    @Override
    public void paint(Graphics g)
    {
        g.setColor(color);
        Rectangle oldClipBounds = g.getClipBounds();
        // Clips to the scale's plot area so dots outside the axes are not drawn.
        g.setClip(transform.getBounds());
                    
        ObjectList points = surface.getPoints();
        
        if (points.size() == 0)
        {
            return;
        }
        
        for (int i = 0; i < points.size(); i++)
        {
            ContractCode cc = (ContractCode)points.get(i);
            double cv = surface.getValue(cc);
            
            if (Double.isNaN(cv) || Double.isInfinite(cv))
            {
                continue;
            }

            int x = transform.xOfPoint(cc);
            int y = transform.yToPixel(cv);
            
            if(!Double.isNaN(highlightValue) && highlightPoint != null)
            {    
                if (cc.equals(highlightPoint))
                {
                    // The highlighted strike gets a 5-pixel dot versus 3 pixels for the others.
                    g.fillOval(x, y, 5, 5);
                    FontMetrics fontRuller = g.getFontMetrics();
                    
                    // The value is scaled to percent first, so 0.2345 becomes 23.45 before
                    // formatting to decimals places.
                    String volStr = DoubleStrings.formatDecimal(
                            highlightValue * 100, decimals);
                    
                    // Needs setUnderlying to have been called, since the price is formatted with
                    // the underlying's price symbol.
                    String priceStr = PriceCodec.formatValue(
                            underlying.getPriceSymbol(), 
                                highlightPoint.getPrice());
                    
                    // The suffix letter is picked by callSide, the flag given to the constructor.
                    if (callSide)
                    {
                        priceStr += "P";
                    }
                    else
                    {
                        priceStr += "C";
                    }
                    
                    String infoText = priceStr + "  " + volStr;   
                                        
                    int w = fontRuller.stringWidth(infoText);
                    int tab = 3;
                    int h = fontRuller.getHeight() + 2;
                    
                    int strPosX = 0;
                    int strPosY = 0;
                    
                    // Points in the first half of the list start the label at the dot; later
                    // points end the label at the dot.
                    if(i < points.size() / 2)
                    {
                        strPosX = x;
                    }
                    else
                    {
                        strPosX = x - w;
                    }

                    // When y is 40 or less the label goes below the point instead of above it,
                    // keeping it away from the top of the plot.
                    if(y > 40)
                    {
                        strPosY = y - 8;
                    }
                    else
                    {
                        strPosY = y + 30;
                    }
                    
                     g.setColor(new Color(255, 255, 90));
                    
                    // Example: font height 14 gives h 16, so with y 100 the baseline is 92, the
                    // box top 76 and the text is drawn at 87.
                    g.fill3DRect(strPosX - tab, strPosY - h, w + 2 *
                            tab, fontRuller.getAscent() + 3, true);
                    
                    g.setColor(Color.BLACK);
                    
                    g.draw3DRect(strPosX - tab, strPosY - h, w + 2 * 
                            tab, fontRuller.getAscent() + 3, true);
                    
                    g.drawString(infoText, strPosX, strPosY - 5);
                
                    g.setColor(color);
                }
                else
                {
                    g.fillOval(x, y, 3, 3);
                }
            }
           
            g.fillOval(x, y, 3, 3);
        }
        
        g.setClip(oldClipBounds);
    }

    @Override
    public void setGrid(ChartScale grid)
    {
        this.transform = grid;
    }
    
    @Override
    public void setColor(Color color)
    {
        this.color = color;
    }
    
    @Override
    public void setTheme(SkewSeries series)
    {
        this.surface = series;
    }
    
    @Override
    public void setPointValue(ContractCode strike, double value)
    {
        highlightPoint = strike;
        highlightValue = value;
    }
    
    public double getHighlightValue()
    {
        return highlightValue;
    }
    
    @Override
    public void setUnderlying(Contract und)
    {
        this.underlying = und;
    }
    
    public void setDecimals(int decimals)
    {
        this.decimals = decimals;
    }
}
