package CVS.ComponentsV2.watermark;

import java.awt.Font;

/**
 * Internal value class representing a line of text in a watermark.
 */
class WatermarkLine
{
    public String text;
    public Font font;
    public int alignment;
    public int width;
    public int height;

    public WatermarkLine(String aText, Font aFont, int alignment)
    {
        this.text = aText;
        this.font = aFont;
        this.alignment = alignment;
        // -1 means not yet measured; TextWatermark.paint fills width and height from font metrics
        // on first paint.
        this.width = -1;
        this.height = -1;
    }
}
