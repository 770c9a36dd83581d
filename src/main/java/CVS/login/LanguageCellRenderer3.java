/*
 * Draws each language in the panel's combo box with its own font, flag icon and name, found
 * through the owning panel by the displayed name. Any failure is reported, and the renderer then
 * returns itself in whatever state it was already in.
 */
package CVS.login;

import java.awt.Component;
import java.awt.Font;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import CVS.util.ErrorReporter;

class LanguageCellRenderer3 extends DefaultListCellRenderer {

	final LoginFrame4 panel;

	LanguageCellRenderer3(LoginFrame4 panel) {
		super();
		Objects.requireNonNull(panel);
		this.panel = panel;
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index,
												  boolean isSelected, boolean cellHasFocus) {
		try {
			Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			// a negative index means the closed combo box; show the previously chosen language
			if (index < 0) {
				index = panel.previousLanguageIndex;
			}
			// The closed-box case relies on previousLanguageIndex being a valid combo index, or
			// getItemAt yields null and the call fails into the catch.
			String sName = panel.languageCombo.getItemAt(index).toString();
			// The font comes from the languageItems entry keyed by the object findLanguage
			// returns, cast to LanguageEntry4.
			Font f = ((LanguageEntry4) panel.languageItems.get(panel.findLanguage(sName))).getFont();
			c.setFont(f);
			setFont(f);
			setIcon(panel.findLanguage(sName).getFlagIcon());
			setText(sName);
			setIconTextGap(10);
			setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
			// Returning this is correct because DefaultListCellRenderer configures and returns
			// itself, so c and this are the same component.
			return this;
		}
		catch (Throwable th) {
			ErrorReporter.report(th, getClass(), "Login - render language");
			return this;
		}
	}
}
