/*
 * Holds a label's text and splits it into lines that fit a width, using font metrics. Until
 * layoutText runs, the lines hold the whole text, line height is 20, and width and descent are 0;
 * afterwards they reflect the font passed in. The tooltip argument is only null-checked and is not
 * kept.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

class WrappedTextLabel
    extends LifecycleObject
{
    public WrappedTextLabel(ChartTooltip2 slot, String text)
    {
        super();
        
        if (slot == null)
            throw new NullPointerException();
        
        this.text = text;
        this.lines = new ObjectList(1);
        this.lines.add(text);
        this.lineHeight = 20;
        this.textWidth = 0;
    }

    @Override
    public void release()
    {
        if (isReleased2())
            return;
        
        lines.release();
        
        super.release();
    }
    
    public ObjectListView getLines()
    {
        return lines.getView();
    }
    
    public int getDescent()
    {
        return descent;
    }
    
    public int getLineHeight()
    {
        return lineHeight;
    }
    
    public int getTextWidth()
    {
        return textWidth;
    }

    /**
     * Grows a prefix word by word until it reaches maxWidth or the text ends, then drops the last
     * word if the prefix is too wide and has a space. If "aa bb" fits but "aa bb cc" does not, the
     * result is "aa bb"; a single word wider than maxWidth is returned whole.
     */
    private String wrapLine(String originalText, FontMetrics metrics, int maxWidth)
    {
        String text;
        int spaceOffset = originalText.indexOf(' ');
        
        if (spaceOffset < 0)
            text = originalText;
        else
            text = originalText.substring(0, spaceOffset);
        
        int textWidth = metrics.stringWidth(text);
        
        while (textWidth < maxWidth && spaceOffset >= 0)
        {
            spaceOffset = originalText.indexOf(' ', spaceOffset + 1);
            
            if (spaceOffset < 0)
                text = originalText;
            else
                text = originalText.substring(0, spaceOffset);
            
            textWidth = metrics.stringWidth(text);
        }
        
        if (textWidth > maxWidth)
        {
            spaceOffset = text.lastIndexOf(' ');
            if (spaceOffset >= 0)
                text = text.substring(0, spaceOffset);
        }
        
        return text;
    }

    public void layoutText(Graphics graphics, int availableWidth, Font font)
    {
        // With null text, the previous layout is kept.
        if (text == null)
            return;
        
        FontMetrics metrics = graphics.getFontMetrics(font);
        
        ascent = metrics.getAscent();
        descent = metrics.getDescent();
        
        // Line height follows the given font rather than the default 20.
        lineHeight = ascent + descent;
        
        lines.clear();
        int textWidth = 0;
        
        int stringWidth = metrics.stringWidth(text);
        if (stringWidth > availableWidth)
        {
            String ttext = text;
            while (ttext.length() > 0)
            {
                String newLine = wrapLine(ttext, metrics, availableWidth);
                
                lines.add(newLine);
                // The rest is trimmed, which drops the space at the line break.
                ttext = ttext.substring(newLine.length()).trim();
                
                // textWidth ends as the width of the widest line.
                textWidth = Math.max(textWidth, metrics.stringWidth(newLine));
            }
        }
        else
        {
            textWidth = stringWidth;
            lines.add(text);
        }
        
        this.textWidth = textWidth;
    }

    private String text;
    private int ascent;
    private int descent;
    private int lineHeight;
    private ObjectList lines;
 	private int textWidth;
}
