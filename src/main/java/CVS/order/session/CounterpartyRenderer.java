/*
 * List cell renderer for the counterparty combo. Each cell gets the editor's bold font, and
 * modified OrderItem values switch to its italic font. Every render also resets the editor's combo
 * box itself to bold.
 */
package CVS.order.session;

import CVS.clearing.firms.OrderItem;

import java.awt.Component;
import java.util.Objects;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class CounterpartyRenderer extends DefaultListCellRenderer {
	final GiveUpEditor editor;

	CounterpartyRenderer(GiveUpEditor editor) {
		this.editor = Objects.requireNonNull(editor);
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus) {
		Component component = super.getListCellRendererComponent(list, value, index, isSelected,
				cellHasFocus);
		component.setFont(editor.boldFont);

		// A modified item's text is set again from toString before the italic font is applied.
		// Other values keep the text and font set by the default renderer and the bold font.
		if (value instanceof OrderItem && ((OrderItem) value).isModified()) {
			setText(((OrderItem) value).toString());
			component.setFont(editor.italicFont);
		}

		editor.counterpartyCombo.setFont(editor.boldFont);

		return component;
	}
}
