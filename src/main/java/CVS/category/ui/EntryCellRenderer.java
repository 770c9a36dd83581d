/*
 * Renders the cells of a category entry table. Unselected cells get a white background. In a
 * four-column table, column 2 uses a font for the loaded resource's language and the other columns
 * get the read-only background. In any other table, every cell uses an English Arial 12 font.
 */
package CVS.category.ui;

import CVS.Language;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.AdvancedPanel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class EntryCellRenderer extends DefaultTableCellRenderer {
    private final AdvancedPanel panel;
    private Color readOnlyBackground = new Color(212, 208, 200);

    public EntryCellRenderer(AdvancedPanel panel) {
        this.panel = panel;
    }

    @Override
    public synchronized Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The superclass sets the text, the table font and the selection colours first, and the
        // lines below override parts of that.
        DefaultTableCellRenderer renderer = (DefaultTableCellRenderer) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (!isSelected) {
            renderer.setBackground(Color.WHITE);
        }

        // Only a four-column table is treated as a translation view. The font for the language is
        // looked up again on every paint, from the panel's current table model resource.
        if (table.getColumnCount() == 4) {
            // the translation column uses the font of the loaded category's language
            if (column == 2) {
                renderer.setFont(FontFactory.getFontByLanguage(panel.getTableModel().getResource().getLanguage(), FontFamily.FAMILY_ARIAL, 12.0F, FontStyle.STYLE_PLAIN));
            } else if (!isSelected) {
                renderer.setBackground(readOnlyBackground);
            }
        } else {
            renderer.setFont(FontFactory.getFontByLanguage(Language.LANGUAGE_EN, FontFamily.FAMILY_ARIAL, 12.0F, FontStyle.STYLE_PLAIN));
        }

        return renderer;
    }
}
