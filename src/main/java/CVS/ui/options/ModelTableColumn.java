package CVS.ui.options;

import javax.swing.table.TableColumn;

/**
 * Table column that keeps the column key it was created from.
 */
class ModelTableColumn extends TableColumn {
    private ItemRef column;
    
    public ModelTableColumn(int modelIndex, int width, ItemRef column) {
        // The identifier is the parent field name, so two keys of the same field share one
        // identifier. The header value is the key itself and renders through its toString, the
        // same text as getTitle.
        super(modelIndex, width);
        this.column=column;
        this.setIdentifier(column.getParentName());
        this.setHeaderValue(column);
    }
    
    public ItemRef getColumnKey() {
        return column;
    }
    
    public OptionColumn getField() {
        return column.getParent();
    }
    
    /**
     * Retrieves the identifier of the column as obtained from the parent 
     * field's name retrieval.
     * @return the column's identifier
     */
    public String getColumnIdentifier() {
        return column.getParentName();
    }
    
    /**
     * Retrieves the column's title.
     * @return the column's title
     */
    public String getTitle() {
        return column.toString();
    }

}
