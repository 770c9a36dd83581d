/*
 * A table cell renderer that centres text, bolds every font it is given, and colours the text by
 * matching the cell value against localized order-side words. Short and Sold are red, Long and
 * Bought use linkBlue, and anything else uses the theme's row foreground, which is black until
 * setTheme runs. Swing's getTableCellRendererComponent delegates to getRendererComponent.
 */
package CVS.ui.renderers;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;
import CVS.q.G.lookSettings.LookSettings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class OrderCellRenderer extends DefaultTableCellRenderer implements CellRenderer {

	private Color defaultForeground;

	public OrderCellRenderer() {
		super();
		setHorizontalAlignment(SwingConstants.CENTER);
		defaultForeground = Color.BLACK;
	}

	@Override
	public JComponent getRendererComponent(JTable table, Object value, boolean selected, boolean hasFocus, int row, int column) {
		setValue(value);
		Color color;
		// The localized message is on the left of equals, so non-String values and text in another
		// language fall through to the default colour.
		if (Messages.getMessage("OrderEntry", "Short").equals(value) || Messages.getMessage("OrderEntry", "Sold").equals(value)) {
			color = Color.RED;
		} else if (Messages.getMessage("OrderEntry", "Long").equals(value) || Messages.getMessage("OrderEntry", "Bought").equals(value)) {
			color = LookSettings.linkBlue;
		} else {
			color = defaultForeground;
		}
		setForeground(color);
		return this;
	}

	@Override
	public void setTheme(LookSettings look) {
		Color back = look.getColor("row background");
		Color fore = look.getColor("row foreground");
		setBackground(back);
		// The foreground is stored for later cells rather than set now, because each render picks
		// its own colour.
		defaultForeground = fore;
	}

	@Override
	public void setFont(Font font) {
		Font fontB = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);
		super.setFont(fontB);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean hasFocus, int row, int column) {
		return getRendererComponent(table, value, selected, hasFocus, row, column);
	}

}
