/*
 * Builds a transparent horizontal row: the label sits on the left, and glue pushes the given
 * component to the right, with a 2-pixel strut keeping them apart at minimum width.
 */
package CVS.chart.settings;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;

import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;

class RowFactory {
	static public ComponentPanel createRow(
			String name, JComponent component) {
		
		Font font = FontFactory
				.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

		JLabel label = new JLabel(name);

		ComponentPanel result = new TransparentPanel();
		result.setLayout(new BoxLayout(result, BoxLayout.X_AXIS));
		result.add(label);
		result.add(Box.createHorizontalGlue());
		result.add(Box.createHorizontalStrut(2));
		result.add(component);
		
		// Both the label and the caller's component get the default plain font, replacing any font
		// the component already had.
		label.setFont(font);
		component.setFont(font);
		
		return result;
	}
}
