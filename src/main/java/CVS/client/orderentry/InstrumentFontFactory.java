package CVS.client.orderentry;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;

import java.awt.Font;

/**
 * Fonts for the instrument and order lines of the order entry dialogs.
 */
public class InstrumentFontFactory {
	private static final InstrumentFontFactory instance = new InstrumentFontFactory();

	public static InstrumentFontFactory getInstance() {
		return instance;
	}

	/**
	 * The plain default font, read on each call so a font setting change applies to the next line.
	 */
	public Font getSimpleInstrumentFont() {
		return FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
	}
}
