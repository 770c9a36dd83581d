/*
 * Table column model that also remembers the identifiers of its ModelTableColumn columns, so
 * callers can ask whether a column id is present until freeze discards that information for good.
 * The index accessors cast the column at a view index to ModelTableColumn and return its field,
 * title, key or identifier.
 */
package CVS.ui.options;

import java.util.HashSet;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

class ModelColumnModel extends DefaultTableColumnModel {
    /**
     * Identifiers of the ModelTableColumn columns that have been added; other column types are not
     * tracked.
     */
    private HashSet columnIds;
    
    // once this is set, we no longer allow to be checked for column containment
    private boolean frozen = false;
    
    public ModelColumnModel() {
        super();
        this.columnIds = new HashSet();
    }
    
    /**
     * Freezes the column model. Once the freeze is performed, we do not keep the
     * identifiers of the contained columns.
     */
    public void freeze() {
        // A repeated freeze does nothing.
        if (frozen) {
            return;
        }
        this.frozen = true;
        columnIds.clear();
    }

    public boolean hasColumn(String id) {
        // After a freeze every id reports false, even for columns that are still present. Later
        // adds still fill the set, but it is never consulted again.
        if (frozen) {
            // once freezed each column is considered non existing
            return false;
        }
        return columnIds.contains(id);
    }

    public void addColumn(TableColumn column) {
        super.addColumn(column);

        if (column instanceof ModelTableColumn) {
            ModelTableColumn myColumn = (ModelTableColumn) column;
            String id = myColumn.getColumnIdentifier();
            columnIds.add(id);
        }
    }
    
    /**
     * Removes this column from the table column model.
     */
    public void removeColumn(TableColumn column) {
        super.removeColumn(column);

        if (column instanceof ModelTableColumn) {
            ModelTableColumn myColumn = (ModelTableColumn) column;
            String id = myColumn.getColumnIdentifier();
            columnIds.remove(id);
        }
    }
    
    /**
     * Compares fields by identity and returns -1 when no column carries the field; every column
     * must be a ModelTableColumn, or the cast fails.
     */
    public int indexOfField(OptionColumn field) {
        for (int i = 0; i < this.getColumnCount(); i++) {
            ModelTableColumn modelTableColumn = (ModelTableColumn) this.getColumn(i);
            if (modelTableColumn.getField() == field) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * getColumn rejects out-of-range indexes; the null check covers only a null entry.
     */
    public OptionColumn getFieldAt(int index) {
        ModelTableColumn column = (ModelTableColumn) this.getColumn(index);
        return column!=null? column.getField(): null;
    }
    
    public String getTitleAt(int index) {
    	ModelTableColumn column = (ModelTableColumn) this.getColumn(index);
        return column != null ? column.getTitle() : null;
    }

    public ItemRef getColumnKeyAt(int index) {
        ModelTableColumn column = (ModelTableColumn) this.getColumn(index);
        return column!=null? column.getColumnKey(): null;
    }
    
    public String getIdentifierAt(int index) {
    	ModelTableColumn column = (ModelTableColumn) this.getColumn(index);
        return column != null ? column.getColumnIdentifier() : null;
    }


}
