/*
 * Wraps another list cell renderer so that Operator entries show their label in the default plain
 * font. All other values render exactly as the delegate produces them.
 */
package CVS.account.risk.monitor;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.G.f.c.expression.Operator;

import java.awt.Component;
import java.awt.Font;
import java.util.Objects;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class StyledListCellRenderer implements ListCellRenderer {
	private ListCellRenderer delegate;
	private Font font;
	
	StyledListCellRenderer(final AlertsConditionEditor editor, final ListCellRenderer delegate) {
		super();
		Objects.requireNonNull(editor);
		this.delegate=delegate;
		// The font is read once here and reused for every cell.
		this.font=FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
	}

	/**
	 * @see
	 * 	javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
	 */
	@Override public Component getListCellRendererComponent(
		final JList list, 
		final Object value, 
		final int index, 
		final boolean isSelected, 
		final boolean cellHasFocus) 
	{
		final Component result=delegate.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// The delegate's component is changed only when it is a JLabel.
		if(value instanceof Operator) {
			if(result instanceof JLabel) {
				((JLabel)result).setFont(font);
				((JLabel)result).setText(((Operator)value).getLabel());
			}
		}
		return result;
	}
	
}
