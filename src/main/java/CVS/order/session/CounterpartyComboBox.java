/*
 * Swing combo box for counterparties whose font follows its selection. When the selected OrderItem
 * is modified, it shows in the default italic font. Any other selected OrderItem shows in the font
 * that was requested.
 */
package CVS.order.session;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.clearing.firms.OrderItem;

import java.awt.Font;
import java.util.Objects;

class CounterpartyComboBox extends TextComboBox {
	final GiveUpEditor editor;

	public CounterpartyComboBox(GiveUpEditor editor, String presentation) {
		super(presentation);
		this.editor = Objects.requireNonNull(editor);
	}

	@Override
	public void setFont(Font font) {

		if (getSelectedItem() instanceof OrderItem item) {
			if (item.isModified())
				super.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_ITALIC));
			else
				super.setFont(font);
		}
	}
}
