/*
 * Table model for the volatility table that reports every column as String and refuses every edit,
 * so cells change only through setValueAt calls from code.
 */
package CVS.volatility;

import CVS.ComponentsV2.model.BaseTableModel;

import java.util.Objects;

/**
 * Read-only table model whose columns all hold strings.
 */
class VolatilityTableModel extends BaseTableModel
{

	final VolatilityTable owner;
	
	
	VolatilityTableModel (VolatilityTable owner, Object[][] data, Object[] columnNames)
	{
		super(data, columnNames);
		
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	
  @Override
  public Class getColumnClass (int colIndex) 
  { return String.class; }

  
  @Override
  public boolean isCellEditable (int row, int col) 
  { return false; }  // no editable cells
  
}
