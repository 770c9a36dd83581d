/*
 * A read-only two-column model over a private copy of a feature's LabeledItem rows. Column 0 shows
 * each item's name under the dialog's feature header, and column 1 shows its label under the
 * available header. FeatureTable sorts the copy in place through getRows, which leaves the order
 * of the list passed in unchanged.
 */
package CVS;

import CVS.ComponentsV2.model.BaseTableModel;
import CVS.collections.ObjectList;

import java.util.Objects;

class FeatureTableModel extends BaseTableModel
{
    final FeaturesDialog dialog;
	private ObjectList sourceRows;
    private ObjectList rows;

    public FeatureTableModel(FeaturesDialog dialog, ObjectList rows)
    {        
		super();
		this.dialog = Objects.requireNonNull(dialog);
        sourceRows = rows;
        
        // The copy is sized to the source and filled from its view, so sorting never touches the
        // caller's list.
        this.rows = new ObjectList(rows.size());
        this.rows.addAll(rows.getView());
    }

	public void clearRows()
	{
		// Only drops the reference to the source list; the displayed copy keeps its rows.
		this.sourceRows = null;		
	}
	
	public ObjectList getRows()
	{
		return rows;
	}

    
    @Override
    public boolean isCellEditable(int i, int j)
    {
        return false;
    }

    @Override
    public String getColumnName(int i)
    {
        if(i == 0)
            return dialog.featureHeader;
        else
            return dialog.availableHeader;
    }

    @Override
    public int getColumnCount()
    {
        return 2;
    }

    @Override
    public Object getValueAt(int i, int j)
    {
        // The column is resolved through its header text rather than its index; a column matching
        // neither header yields null.
        if(getColumnName(j).equals(dialog.featureHeader))             
            return ((LabeledItem)rows.get(i)).getItemName();
        if(getColumnName(j).equals(dialog.availableHeader))             
            return ((LabeledItem)rows.get(i)).getLabel();
            
        return null;            
    }
    
    @Override
    public int getRowCount()
    {
        // A null row list counts as zero rows.
        return rows == null ? 0 : rows.size();
    }
}
