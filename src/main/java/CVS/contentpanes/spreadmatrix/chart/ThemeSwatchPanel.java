package CVS.contentpanes.spreadmatrix.chart;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Colour swatches of a spread matrix theme: one labelled colour editor for each colour property
 * of the settings, editing the property in place.
 */
public class ThemeSwatchPanel extends JPanel {

	public ThemeSwatchPanel(PropertyContainer settings) {
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		JPanel grid = new JPanel(new GridLayout(0, 2, 5, 3));
		for (Enumeration e = settings.propertyNames(); e.hasMoreElements();) {
			Property p = settings.getProperty((String) e.nextElement());
			if (p == null || !(p.getValue() instanceof Color)) {
				continue;
			}
			JLabel label = new JLabel(p.getLabel());
			label.setFont(font);
			grid.add(label);
			grid.add(p.getOrCreateComponent());
		}
		setLayout(new GridLayout(1, 1));
		TitledBorder border = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Colors"));
		border.setTitleFont(font);
		setBorder(border);
		add(grid);
	}
}
