/*
 * Swing table that lists templates through a TemplateTableModel, with a fixed 200-pixel name
 * column and one shared TemplateCellRenderer for every cell. setTemplates swaps the model's data,
 * and selectByName and the getters find rows through the model. dispose releases the model and
 * renderer once. Font changes reach the renderer and header and resize the rows.
 */
package CVS.orderentry5;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;

import java.awt.Font;
import java.util.Objects;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;

class TemplateTable extends JTable {

    public TemplateTable(OrderEntryPanel2 _group) {
        group = Objects.requireNonNull(_group);
        model = new TemplateTableModel(_group);
        renderer = new TemplateCellRenderer(_group);
        setModel(model);
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        getTableHeader().setReorderingAllowed(false);
        // Equal max, min and preferred widths pin the name column at 200 pixels.
        getColumnModel().getColumn(TemplateTableModel.NAME_COLUMN).setMaxWidth(200);
        getColumnModel().getColumn(TemplateTableModel.NAME_COLUMN).setMinWidth(200);
        getColumnModel().getColumn(TemplateTableModel.NAME_COLUMN).setPreferredWidth(200);
        // Goes through the overridden setFont below; renderer is already assigned here, so it gets
        // the default font too.
        setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    }

    @Override
    public TableCellRenderer getCellRenderer(int xrow, int col) {
        return renderer;
    }

    public void dispose() {
        if (disposed) return;
        disposed = true;
        model.dispose();
        renderer.release();
    }

    public void setTemplates(Vector vector) {
        model.setTemplates(vector);
    }

    /**
     * Selects and scrolls to the first row whose name matches exactly. With no match, the
     * selection stays as it was.
     */
    public void selectByName(String templateName) {
        for (int i = 0; i < getRowCount(); i++) {
            var label = model.getTemplate(i);
            if (templateName.equals(label.getText())) {
                setRowSelectionInterval(i, i);
                scrollRectToVisible(getCellRect(i, 0, true));
                return;
            }
        }

    }

    /**
     * With no selection getSelectedRow is -1, so the model lookup fails and this returns null.
     */
    public LabelledText getSelectedTemplate() {
        return model.getTemplate(getSelectedRow());
    }

    public LabelledText getTemplate(int row) {
        return model.getTemplate(row);
    }

    @Override
    public void setFont(Font newFont) {
        super.setFont(newFont);
        // The null check covers setFont calls made during JTable's own construction, before
        // renderer is assigned.
        if (renderer != null)
            renderer.applyFont(newFont);

        getTableHeader().setFont(newFont);
        var fontMetrics = FallbackFont.getMetrics(newFont);
        // Row height is the font's line height plus 6 pixels, so 15 becomes 21.
        setRowHeight(fontMetrics.getHeight() + 6);
    }

    private boolean disposed = false;

    private TemplateCellRenderer renderer;

    private TemplateTableModel model;

    final OrderEntryPanel2 group;

}
