/*
 * Draws each entry of the language combo in that language's own font, with its flag icon, by
 * reading the combo items, the remembered selection and the font map from the owning
 * LanguageSelectorPanel. Any failure is reported rather than thrown, so the combo still gets a
 * cell component back.
 */
package app.login.ui.panel;

import CVS.util.ErrorReporter;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.border.Border;

class LanguageCellRenderer extends DefaultListCellRenderer {
    final LanguageSelectorPanel languagePanel;
    
    LanguageCellRenderer(LanguageSelectorPanel panel) {
        this.languagePanel = panel;
    }
    
    @Override
    public Component getListCellRendererComponent(JList list, 
        Object value, int index, boolean isSelected, boolean cellHasFocus) 
    {
        try {
            Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // the combo's own display cell is rendered with index -1
            if (index < 0) {
                // The display cell reuses the index stored by rememberSelectedIndex, so it shows
                // the chosen language with its font and flag.
                index = languagePanel.selectedIndex;
            }
            String name = (String)languagePanel.languageCombo.getItemAt(index);
            // The entry name is mapped back to its Language, which then keys the font map; a name
            // that matches no entry falls back to the English entry.
            Font curFont = ((LanguageEntry)languagePanel.fontsByLanguage.get(
                languagePanel.languageForName(name))).getFont();
            c.setFont(curFont);
            setFont(curFont);
            setIcon(languagePanel.languageForName(name).getFlagIcon());
            setText(name);
        } catch (Throwable t) {
            // After a failure this still returns the renderer, carrying whatever the superclass
            // call had already set on it.
            ErrorReporter.report(t, getClass(), "Login - render language");
        }

        return this;
    }
    
    @Override
    public Border getBorder() {
        // Every cell gets the shared 2-pixel empty border, whatever the list asks for.
        return LanguageSelectorPanel.EMPTY_BORDER;
    }
    
    @Override
    public int getIconTextGap() {
        return 10;
    }
}
