/*
 * Renders popup cells through a delegate list renderer, except placeholders, which get the shared
 * separator component. For popup items the selection and focus highlight apply only when the item
 * is selectable. An item style, when present, adjusts the font and either the selected foreground
 * and background or the plain foreground.
 */
package CVS.contract;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

class PopupCellRenderer implements ListCellRenderer {
	private ListCellRenderer delegate;
	private PopupSeparator separator;
	
	public PopupCellRenderer(ItemsPopup popup, ListCellRenderer delegate, PopupSeparator separator) {
		if (popup == null)
			throw new NullPointerException();
		this.delegate = delegate;
		this.separator = separator;
	}
	
	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		if (value instanceof PlaceholderItem)
			return separator;
		if (value instanceof PopupItem) {
			final PopupItem item = (PopupItem)value;
			// A non-selectable item under the cursor is drawn as unselected and unfocused.
			final boolean sel = isSelected && item.isSelectable();
			final Component component = delegate.getListCellRendererComponent(list, value, index, sel, cellHasFocus && item.isSelectable());
			final PopupItemStyle style = item.getStyle();
			
			// Style colours are derived from whatever the delegate set, so the defaults stay when
			// the style returns its input.
			if (style != null) {
				component.setFont(style.deriveFont(component.getFont()));
				if (sel) {
					component.setForeground(style.deriveSelectedForeground(component.getForeground()));
					component.setBackground(style.deriveSelectedBackground(component.getBackground()));
				}
				else {
					component.setForeground(style.deriveForeground(component.getForeground()));
				}
			}
			return component;
		}
		else {
			// Values that are not popup items pass to the delegate unchanged.
			return delegate.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		}
	}
}
