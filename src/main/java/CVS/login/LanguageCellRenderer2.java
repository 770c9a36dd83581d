/*
 * Draws each entry of the login frame's language combo box in that language's font and with its
 * flag icon, looking both up through the owning LoginFrame2.
 */
package CVS.login;

import java.awt.Component;
import java.awt.Font;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import CVS.util.ErrorReporter;

class LanguageCellRenderer2 extends DefaultListCellRenderer {
	final LoginFrame2 owner;
	
	LanguageCellRenderer2 (final LoginFrame2 owner) {
		super ();
		Objects.requireNonNull (owner);
		this.owner = owner;
		return;
	}
	
	@Override
    public Component getListCellRendererComponent (JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        try {
        	final Component result = super.getListCellRendererComponent (list, value, index, isSelected, cellHasFocus);
        	// Swing passes index -1 when it draws the combo box's closed display, so the frame's
        	// selected language index is used instead.
        	if (index < 0)
        		index = owner.selectedLanguageIndex;
            final String name = owner.languageCombo.getItemAt (index).toString ();
            // The font comes from the frame's LanguageEntry3 for the language, so each name is
            // shown in its own font.
            final Font font = ((LanguageEntry3)owner.languageItems.get (owner.languageForName (name))).getFont ();
            result.setFont (font);
            setFont (font);
            setIcon (owner.languageForName (name).getFlagIcon());
            setText (name);
            setIconTextGap (10);
            setBorder (BorderFactory.createEmptyBorder (2, 2, 2, 2));
            return this;
        } catch (final Throwable t) {
			ErrorReporter.report (t, getClass (), "Login - render language");
			return this;
        }
    }
}
