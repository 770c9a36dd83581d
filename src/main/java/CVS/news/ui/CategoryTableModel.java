/*
 * Headlines table model that adds a leading Categories column and orders rows with
 * HeadlineComparator, so flagged headlines are grouped apart before dates are compared. The
 * superclass constructor calls the overriding buildColumns, giving three columns.
 */
package CVS.news.ui;

import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.quotes.AbstractDataset;

import javax.swing.JTable;

class CategoryTableModel extends HeadlinesTableModel {

    public CategoryTableModel(NewsGroups source, JTable table) {
        super(source, table);
        // Replaces the ArticleTimestampComparator set by the superclass; HeadlinesTable2 and
        // dispose cast comparator back to HeadlineComparator, so this type must stay.
        this.comparator = new HeadlineComparator();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Object response = null;
        AbstractDataset item = getItemAt(rowIndex);

        if (item == null) return null;

        String column = getColumnName(columnIndex);
        if (column.equals(Messages.getMessage("News", "Categories"))) {
            String fmt = "";
            ObjectList categories = item.getItems();
            // Each entry is a message key localized on its own and joined with " - "; keys "a" and
            // "b" give their two localized texts separated by " - ".
            for (int i = 0; i < categories.size(); i++) {
                String category = Messages.getMessage("News", (String) categories.get(i));

                if (i > 0) fmt += " - ";
                fmt += category;
            }
            response = fmt;
        } else {
            return super.getValueAt(rowIndex, columnIndex);
        }

        return response;
    }

    @Override
    protected void buildColumns() {
        addColumn(Messages.getMessage("News", "Categories"));
        addColumn(Messages.getMessage("News", "Headline"));
        addColumn(Messages.getMessage("News", "Timestamp"));
    }

    @Override
    public void dispose() {
        ((HeadlineComparator) comparator).dispose();
        super.dispose();
    }
}
