package CVS.text;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.contract.PriceCodec;
import CVS.util.TextUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * A renderer that draws the pip digits of decimal prices emphasized
 * in bold, with the remaining digits in a smaller plain font.
 */
public class EmphasizedPipRenderer extends OptionTextRenderer {

	/**
	 * Splits a decimal price into three runs drawn side by side: the integer part and leading
	 * decimals in a smaller plain font, two pip digits in bold, and any trailing decimal in the
	 * smaller font. For example, with decimals "2345", "1.2345" draws as "1.2", then "34" in bold,
	 * then "5".
	 */
	@Override
	public void drawTextWithFonts(Graphics g, Rectangle bounds, Font font1, Font font2, int horizontalAlignment, int verticalAlignment, Color color, char pipChar, String text, boolean occupied) {
		if(text == null || text.isEmpty()) {
			return;
		}
		if(!text.contains(".")) {
			//this is non-decimal representation...
			super.drawTextWithFonts(g, bounds, font1, font2, horizontalAlignment, verticalAlignment, color, pipChar, text, occupied);
			return;
		}
		//pad the decimal part and then render it
		String decimals = padDecimals(pipChar, text);
		int textLength = decimals.length();
		// With fewer than two decimal digits there is no two-digit pip group, so the text is drawn
		// without emphasis.
		if(textLength < 2) {
			//degrade to non-emphasized pip rendering then...
			super.drawTextWithFonts(g, bounds, font1, font2, horizontalAlignment, verticalAlignment, color, pipChar, text, occupied);
			return;
		}
		//reduce the font size for the non-emphasized characters and derive a plain font based on it...
		int size = scaleFontSize(font1.getSize());
		Font f1 = FontFactory.deriveFontBySizeAndStyle(font1, font1.getSize(), FontStyle.STYLE_BOLD);
		Font f2 = FontFactory.deriveFontBySizeAndStyle(f1, size, FontStyle.STYLE_PLAIN);
		//prepare the text to be rendered...
		int emphasized1, emphasized2;
		// With exactly two decimals both are bold ("1.25" gives "1." and "25"). Otherwise the two
		// digits before the last one are bold.
		if(textLength == 2) {
			emphasized1 = 0;
			emphasized2 = 2;
		} else {
			emphasized1 = textLength - 3;
			emphasized2 = textLength - 1;
		}
		String emphasizedText1 = TextUtils.textBefore(text, ".") + "." + decimals.substring(0, emphasized1);
		String emphasizedText2 = decimals.substring(emphasized1, emphasized2);
		String emphasizedText3 = decimals.substring(emphasized2);
		Graphics2D g2d = (Graphics2D)g;
		//check if this text is possibly truncated... (this case affects
		//computation of horizontal alignment)
		int alignedX = alignHorizontal(bounds, horizontalAlignment, g2d.getFontMetrics(f1).stringWidth(text));
		String truncatedText = truncateText(alignedX, g2d, text, bounds.width + bounds.x, horizontalAlignment);
		boolean truncated = truncatedText.contains("...");
		// Spreads the kept prefix over the three runs using their untruncated lengths, so every
		// kept character keeps its font. For example, with runs "1.2", "34" and "5", a kept prefix
		// of "1.23" gives "1.2", "3" and "".
		if(truncated) {
			//cut out the rest and omit all parts that do not fit...
			String wanted = TextUtils.textBeforeLast(truncatedText, "...");
			int ttp = emphasizedText1.length();
			int wtp = wanted.length();
			if(!wanted.isEmpty()) {
				emphasizedText1 = wanted.substring(0, Math.min(ttp, wtp));
			} else {
				emphasizedText1 = "";
			}
			int etp = emphasizedText2.length();
			if(wtp > ttp) {
				emphasizedText2 = wanted.substring(ttp, Math.min(ttp + etp, wtp));
			} else {
				emphasizedText2 = "";
			}
			if(wtp > ttp + etp) {
				emphasizedText3 = wanted.substring(ttp + etp);
			} else {
				emphasizedText3 = "";
			}
		}
		//begin computing total width and most importantly the
		//horizontal alignment here...
		FontMetrics fm = g2d.getFontMetrics(f2); //the smaller one
		int ew1 = measureWidth(emphasizedText1, f2, false, pipChar);
		int ew2 = measureWidth(emphasizedText2, f1, false, pipChar);
		int ew3 = measureWidth(emphasizedText3, f2, false, pipChar);
		// The extra 4 covers the two 2-pixel gaps added after the first and second runs.
		int width = ew1 + ew2 + ew3 + (truncated ? fm.stringWidth("...") : 0) + 4;
		//prepare for rendering...
		Font oldFont = g2d.getFont();
		Color oldColor = g2d.getColor();
		RenderingHintsCache rhc = RenderingHintsCache.getInstance();
		Map h = rhc.getHints(g2d);
		rhc.setHints(g2d, rhc.getDesktopHints());
		g2d.setColor(color);
		g2d.setFont(f1); //use bold font instead of default font for fixed height
		int baseline = alignVertical(bounds, verticalAlignment, f1);
		int offsetX = alignHorizontal(bounds, horizontalAlignment, width);
		if(!emphasizedText1.isEmpty()) {
			g2d.setFont(f2);
			g2d.drawString(emphasizedText1, offsetX, baseline);
			offsetX += ew1 + 2; //implicit padding for better readability
		}
		if(!emphasizedText2.isEmpty()) {
			g2d.setFont(f1);
			g2d.drawString(emphasizedText2, offsetX, baseline);
			offsetX += ew2 + 2; //implicit padding for better readability
		}
		if(!emphasizedText3.isEmpty()) {
			g2d.setFont(f2);
			g2d.drawString(emphasizedText3, offsetX, baseline);
			offsetX += ew3;
		}
		if(truncated) {
			g2d.setFont(f2);
			g2d.drawString("...", offsetX, baseline);
		}
		//repair rendering setup...
		g2d.setFont(oldFont);
		g2d.setColor(oldColor);
		rhc.setHints(g2d, h);
	}

	/**
	 * The second font is the given font at the scaled size.
	 */
	@Override
	public void drawTextInFont(Graphics g, Rectangle bounds, Font font, int horizontalAlignment, int verticalAlignment, Color color, char pipChar, String text, boolean occupied) {
		drawTextWithFonts(g, bounds, font, //original font
				FontFactory.deriveFontBySize(font, scaleFontSize(font.getSize())), //derive smaller one
				horizontalAlignment, verticalAlignment, color, pipChar, text, occupied);
	}

	/*
	 * Convenience overrides that render with the current font of the graphics.
	 */
	@Override
	public void drawText(Graphics g, Rectangle bounds, int horizontalAlignment, int verticalAlignment, Color color, char pipChar, String text) {
		drawTextInFont(g, bounds, g.getFont(), horizontalAlignment, verticalAlignment, color, pipChar, text, false);
	}

	@Override
	public void drawNumber(Graphics g, Rectangle bounds, int horizontalAlignment, int verticalAlignment, Color color, char pipChar, double number) {
		// For finite values String.valueOf always writes a fraction, so 2.0 becomes "2.0" and
		// takes the decimal path.
		drawTextInFont(g, bounds, g.getFont(), horizontalAlignment, verticalAlignment, color, pipChar, String.valueOf(number), false);
	}

	/**
	 * Returns a string that represents the entire fractional (decimal) part of
	 * given number text including the trailing zeroes. The resulting string will
	 * NOT include the decimal separator.
	 *
	 * @param pipChar the character, which specifies the number of fractional
	 *  digits
	 * @param numberText the number text that is currently being padded
	 * @return a string that represents fractional (decimal) part of given number
	 *  text (will NOT include the decimal separator)
	 */
	private static String padDecimals(final char pipChar, final String numberText) {
		// Only shorter decimal parts are padded, and longer ones are kept as they are. With a
		// digit count of 4, "1.2" gives "2000".
		int digits = PriceCodec.getDigitCount(pipChar);
		String decimalPart = TextUtils.textAfter(numberText, ".");
		int decimalPartLength = decimalPart.length();
		//add the trailing zeroes...
		if(digits > decimalPartLength) {
			decimalPart += StringUtils.repeat("0", digits - decimalPartLength);
		}
		return decimalPart;
	}
}
