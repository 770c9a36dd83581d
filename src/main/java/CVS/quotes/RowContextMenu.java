package CVS.quotes;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.table.TableModel;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.collections.ObjectList;

/**
 * Right-click menu of a data source table row: one item per source offered for the row; choosing
 * one puts it in every editable cell of the row.
 */
class RowContextMenu extends JPopupMenu {

    private final DataSourceTable table;
    private final int row;

    RowContextMenu(DataSourceTable table, String scope, int row, ObjectList values) {
        super(scope);
        this.table = table;
        this.row = row;
        if (values == null) {
            return;
        }
        // The caller releases the list once the menu is shown, so the sources are taken now.
        for (int i = 0; i < values.size(); i++) {
            final DataSource2 source = (DataSource2) values.get(i);
            JMenuItem item = new JMenuItem(source.toString());
            item.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
            item.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    applyToRow(source);
                }
            });
            add(item);
        }
    }

    private void applyToRow(DataSource2 source) {
        TableModel model = table.getModel();
        if (row < 0 || row >= model.getRowCount()) {
            return;
        }
        for (int col = 0; col < model.getColumnCount(); col++) {
            if (model.isCellEditable(row, col)) {
                model.setValueAt(source, row, col);
            }
        }
        table.repaint();
    }
}
