/*
 * Renders each list value, which must be a LanguageEntry, as a flag icon beside the entry's
 * unescaped name. The text is drawn in the entry's own font, scaled to the list's font size.
 */
package CVS.language.ui;

import CVS.Language;
import CVS.util.ColorUtil;
import CVS.util.DoubleStrings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Cell renderer that displays flag and language.
 */
class LanguageCellRenderer extends DefaultListCellRenderer {
	
	@Override
	public Component getListCellRendererComponent(JList list, 
												  Object value,
												  int index, 
												  boolean isSelected, 
												  boolean cellHasFocus) {
		
		// Any value that is not a LanguageEntry throws ClassCastException here.
		LanguageEntry entry = (LanguageEntry) value;
		
		if (isSelected) {
			setBackground(ColorUtil.adjustColor(Color.BLUE));
			setForeground(Color.WHITE);
		} else {
			setBackground(list.getBackground());
			setForeground(list.getForeground());
		}
		ImageIcon img = entry.getLanguage().getFlagIcon();
		JLabel label = (JLabel) super.getListCellRendererComponent(list,
				value, index, isSelected, cellHasFocus);
		// deriveFont(float) keeps the entry's family and style but takes the list's point size, so
		// a 12pt list draws the name at 12pt.
		Font font = entry.getFont().deriveFont(list.getFont().getSize2D()); 
		label.setFont(font);
		setIcon(img); 
		
		// English shows a fixed label when its localized lookup returns null; otherwise the stored
		// name is shown with unicode escapes resolved.
		if (entry.getLanguage() == Language.LANGUAGE_EN) {
			if (entry.getDisplayName() == null) {
				setText("English");
			} else {
				setText(DoubleStrings.unescapeUnicode(entry.getName()));	
			}
		} else {
			setText(DoubleStrings.unescapeUnicode(entry.getName()));
		}
		
		setIconTextGap(10);
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		// The superclass call returned this same renderer, so the instance configured above is
		// what gets painted.
		return this;
	}
}
