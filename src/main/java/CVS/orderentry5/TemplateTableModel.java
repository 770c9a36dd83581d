/*
 * Read-only two-column table model over a Vector of LabelledText templates: column 0 shows each
 * template's text and column 1 its detail. setTemplates holds the given Vector by reference and
 * fires a full data change. dispose drops the Vector, after which the model reports zero rows.
 */
package CVS.orderentry5;

import CVS.ComponentsV2.model.BaseTableModel;
import CVS.i18n.Messages;

import java.util.Objects;
import java.util.Vector;

class TemplateTableModel extends BaseTableModel {

    public TemplateTableModel(OrderEntryPanel2 _group) {
        disposed = false;
        this.group = Objects.requireNonNull(_group);
        templates = null;
        addColumn(Messages.getMessage("OrderEntry", "Name"));
        addColumn(Messages.getMessage("OrderEntry", "Description"));
    }

    public void dispose() {
        if (disposed)
            return;
        disposed = true;
        templates = null;
    }

    public void setTemplates(Vector vector) {
        templates = vector;
        fireTableDataChanged();
    }

    /**
     * Any failure, such as an out-of-range row or an absent list, yields null instead of an
     * exception.
     */
    public LabelledText getTemplate(int row) {
        try {
            return (LabelledText) templates.elementAt(row);
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        if (column == NAME_COLUMN)
            return getTemplate(row).getText();

        // Every column other than NAME_COLUMN shows the detail.
        return getTemplate(row).getDetail();
    }

    @Override
    public int getRowCount() {
        if (templates == null)
            return 0;

        return templates.size();
    }

    @Override
    public boolean isCellEditable(int x0, int y0) {
        return false;
    }

    private boolean disposed;

    private Vector templates;

    public static final int NAME_COLUMN = 0;

    final OrderEntryPanel2 group;

}
