/*
 * Renders each language combo entry in that language's own font, with its flag icon and a 10-pixel
 * gap. The displayed name is mapped back through the owner frame's languageForName, and the
 * languageBundles entry for that language supplies the font.
 */
package CVS.login;

import java.awt.Component;
import java.awt.Font;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import CVS.util.ErrorReporter;

/**
 * Cell renderer for the language combo.
 */
class LanguageCellRenderer extends DefaultListCellRenderer
{
    final LoginFrame6 owner;
    
    LanguageCellRenderer(LoginFrame6 owner)
    {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public Component getListCellRendererComponent(JList list,Object value,int index,boolean isSelected,boolean cellHasFocus)
    {
        try
        {
            // DefaultListCellRenderer returns itself here, so c2 and this are the same component
            // with selection colors already applied.
            Component c2 = super.getListCellRendererComponent(list,value,index,isSelected,cellHasFocus);
            
            // Get the correct language index
            if(index < 0)
                index = this.owner.selectedLanguageIndex;
            
            // Load the font
            String name = this.owner.languageCombo.getItemAt(index).toString();
            // JComboBox passes index -1 for its closed display area, so the owner's selected index
            // is used above; the name read from that item then locates the bundle's font.
            Font font = ((LanguageEntry) this.owner.languageBundles.get(this.owner.languageForName(name))).getFont();
            c2.setFont(font);
            this.setFont(font);
            
            // Configure this cell
            this.setIcon(this.owner.languageForName(name).getFlagIcon());
            this.setText(name);
            this.setIconTextGap(10);
            
            // Set the border with a margin.
            this.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
        }
        catch(Throwable t)
        {
            // On any failure, such as an unknown name or a bad index, the cell keeps the default
            // rendering and the error is reported.
            ErrorReporter.report(t, this.getClass(), "Login - render language");
        }
        
        return this;
    }
}
