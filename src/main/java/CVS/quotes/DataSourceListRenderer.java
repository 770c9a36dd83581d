/*
 * Renders combo box items. Null shows as a single space. The shared ADD and REMOVE actions are
 * returned as two reusable ActionCellPanels. Any other value goes through the default label
 * rendering with a plain font.
 */
package CVS.quotes;

import java.awt.Component;
import java.util.Objects;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;

class DataSourceListRenderer extends DefaultListCellRenderer {

    private ActionCellPanel addEditor;
    private ActionCellPanel removeEditor;
    final DataSourcePanel owner;

    public DataSourceListRenderer(DataSourcePanel owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;

        addEditor = new ActionCellPanel(this, Messages.getMessage("General", "Add"), CVS.IconLoader.loadIcon("Edit"));
        removeEditor = new ActionCellPanel(this, Messages.getMessage("General", "Remove"), CVS.IconLoader.loadIcon("Remove"));
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The superclass call runs first so this label holds the list's selection colors, which
        // are then passed on to the action panels.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        if (value == null) {
            setText(" ");
        } else if (value == DataSourcePanel.ADD) {
            addEditor.applyColors(getForeground(), getBackground(), isSelected);
            return addEditor;
        } else if (value == DataSourcePanel.REMOVE) {
            removeEditor.applyColors(getForeground(), getBackground(), isSelected);
            return removeEditor;
        }
        return this;
    }
}
