/*
 * Renders template table cells: the name column as a label that starts in bold 12-point Verdana,
 * and every other column as a text pane backed by a QuickEntryDocument. Both use a light-blue
 * background when selected and white otherwise. One label and one text pane are reused for every
 * cell, so each call resets text and background before returning them. release locks the document
 * before the base release.
 */
package CVS.orderentry5;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.LifecycleObject;
import CVS.quickentry.QuickEntryDocument;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Objects;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.table.TableCellRenderer;

class TemplateCellRenderer extends LifecycleObject implements TableCellRenderer {

    public TemplateCellRenderer(OrderEntryPanel2 _group) {
        // The group is only checked for null and is not kept.
        Objects.requireNonNull(_group);

        textPane = new JTextPane(document);
        label = new JLabel();
        label.setOpaque(true);
        label.setFont(FontFactory.getFontByFamily(FontFamily.FAMILY_VERDANA, 12.0F, FontStyle.STYLE_BOLD));
        selectedColor = new Color(157, 214, 255);
        normalColor = Color.WHITE;
    }

    @Override
    public boolean isReleased2() {
        return super.isReleased2();
    }

    @Override
    public void release() {
        if (isReleased2())
            return;
        // The lock is taken once, since release returns early after the first call.
        document.lock();
        super.release();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column) {
        if (column == TemplateTableModel.NAME_COLUMN) {
            // value.toString() needs a non-null cell value.
            label.setText(value.toString());
            label.setBackground(isSelected ? selectedColor : normalColor);
            return label;
        }

        textPane.setText(value.toString());
        textPane.setBackground(isSelected ? selectedColor : normalColor);
        return textPane;
    }

    /**
     * Sets one font on both components; TemplateTable calls this from setFont, replacing the
     * initial bold font.
     */
    public void applyFont(Font font) {
        label.setFont(font);
        textPane.setFont(font);
    }

    private QuickEntryDocument document = new QuickEntryDocument();

    private JTextPane textPane;

    private JLabel label;

    private Color selectedColor;

    private Color normalColor;

}
