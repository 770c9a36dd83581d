package CVS.ComponentsV2.watermark;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;
import CVS.util.ColorUtil;

import java.awt.Color;

import javax.swing.SwingConstants;

/**
 * Factory for creating common watermarks.
 */
public class Watermarks
{
    /**
     * Create a simple text watermark.
     * @param text the watermark text
     * @return Overlay instance
     */
    public static Overlay createText(String text)
    {
        // Blue is the default color.
        return createTextWithColor(text, Color.BLUE);
    }

    /**
     * Create a text watermark with custom color.
     * @param text the watermark text
     * @param color the color to use
     * @return Overlay instance
     */
    public static Overlay createTextWithColor(String text, Color color)
    {
        // An alpha of 0.9 makes the text nearly opaque. It is one centred 10-point line, drawn
        // once, with no border.
        TextWatermark wm = new TextWatermark(color, 0.9F);
        wm.addLine(text, FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), 10.0F), SwingConstants.CENTER);
        wm.setTiled(false);
        wm.setVisible(false);
        return wm;
    }

    /**
     * Create a paper trade watermark.
     * @return Overlay instance
     */
    public static Overlay createPaperTrade()
    {
        // An alpha of 0.06 keeps the repeated text faint.
        TextWatermark wm = new TextWatermark(ColorUtil.adapt(Color.DARK_GRAY), 0.06F);
        wm.addLine(Messages.getMessage("OrderEntry", "Paper Trade"),
            FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD),
                58.0F), SwingConstants.CENTER);
        wm.addLine(Messages.getMessage("OrderEntry",
                "Not a Live Order"),
            FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD),
                20.0F), SwingConstants.CENTER);
        // With tiling on, tiles repeat only inside the bounds, so 400x90 is the covered area until
        // setBounds changes it.
        wm.setSize(400, 90);
        wm.setTiled(true);
        wm.setVisible(false);
        return wm;
    }
    
    /**
     * Create an EFP watermark.
     * @return Overlay instance
     */
    public static Overlay createEfp()
    {
        TextWatermark wm = new TextWatermark(ColorUtil.adapt(Color.BLUE), 0.07F);
        // EFP and EFR differ only in their message key. Both use bold Verdana at 58 with alpha
        // 0.07.
        wm.addLine(Messages.getMessage("OrderEntry", "EFP"),
            FontFactory.getFontByFamily(FontFamily.FAMILY_VERDANA, 58.0F, FontStyle.STYLE_BOLD), SwingConstants.CENTER);
        wm.setSize(400, 90);
        wm.setTiled(true);
        wm.setVisible(false);
        return wm;
    }
    
    /**
     * Create an EFR watermark.
     * @return Overlay instance
     */
    public static Overlay createEfr()
    {
        TextWatermark wm = new TextWatermark(ColorUtil.adapt(Color.BLUE), 0.07F);
        wm.addLine(Messages.getMessage("OrderEntry", "EFR"),
            FontFactory.getFontByFamily(FontFamily.FAMILY_VERDANA, 58.0F, FontStyle.STYLE_BOLD), SwingConstants.CENTER);
        wm.setSize(400, 90);
        wm.setTiled(true);
        wm.setVisible(false);
        return wm;
    }
}
