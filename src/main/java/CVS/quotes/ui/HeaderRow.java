/*
 * A TextCell styled from the row color settings: applySettings takes the row colors and a height
 * from a property container, while applyTheme takes only the two colors from a theme.
 */
package CVS.quotes.ui;

import CVS.properties.PropertyContainer;
import CVS.themes.ModuleConfig;

import java.awt.Color;

class HeaderRow extends TextCell {

public HeaderRow(TextMetrics tm) {
    super(null, tm);
	setAlignment(1);
}

public void applySettings(PropertyContainer pv) {
	Color bg = (Color)pv.getProperty("Row Background").getValue();
	Color fg = (Color)pv.getProperty("Row Foreground").getValue();
	setBackground(bg);
	setForeground(fg);
	setHeight(TextMetrics.getFontSize(pv));
}

void applyTheme(ModuleConfig theme) {
	setBackground((Color) theme.getSetting("row background color").getValue());
	setForeground((Color) theme.getSetting("row foreground color").getValue());
}
}
