/*
 * Row model that styles every item the same way: title colors, bold text, padding 2 and a font
 * size taken from rowHeight, whatever item is passed. The colors come from a QuotePagesTheme in
 * applyTheme or from a property container in update. Both set this class's fields first and then
 * pass on to RowModel.
 */
package CVS.quotes.ui;

import CVS.properties.PropertyContainer;
import CVS.themes.ModuleConfig;
import CVS.xml.XmlNode;

import java.awt.Color;

class TitledRowRenderer extends RowModel {

	private Color titleBackground = Color.WHITE;
	private Color titleForeground = Color.BLACK;
	private Color separatorColor  = Color.LIGHT_GRAY;
	/**
	 * Stays 12 until update reads the configured font size.
	 */
	private int   rowHeight       = 12;
	
	
	public TitledRowRenderer (final XmlNode xml,final boolean newSetting) {
		super(xml,newSetting);
	}
		
	@Override
	public Color getBackground (final QuotePagesInfo item) {
		return titleBackground;
	}

	@Override
	public Color getForeground (final QuotePagesInfo item) {
		return titleForeground;
	}
	
	@Override
	public Color getSeparatorColor() {
		return separatorColor;
	}
	
	/**
	 * The separator color is changed only through this setter; applyTheme and update here do not
	 * touch it.
	 */
	public void setSeparatorColor(final Color rcolor) {
		this.separatorColor = rcolor;
	}


	@Override
	public int getPadding (final QuotePagesInfo item) {
		return 2;
	}
	
	@Override
	public int getFontSize (final QuotePagesInfo item) {
		return rowHeight;
	}

	@Override
	public boolean isBold (final QuotePagesInfo item) {
		return true;
	}
	
	@Override
	protected void applyTheme (final ModuleConfig mcon) {
		// Any other ModuleConfig fails this cast with ClassCastException.
		final QuotePagesTheme theme = (QuotePagesTheme) mcon; 
		titleBackground = (Color) theme.getSetting("titled row background color").getValue();
		titleForeground = (Color) theme.getSetting("titled row foreground color").getValue();
		super.applyTheme(mcon);
	}
	
	@Override
	public void update (final PropertyContainer con) {
	    titleBackground = (Color) con.getProperty("Titled Row Background").getValue();
	    titleForeground = (Color) con.getProperty("Titled Row Foreground").getValue();
	    rowHeight       = TextMetrics.getFontSize(con);
	    super.update(con);
	}
}
