package CVS.volatility;

import CVS.ComponentsV2.model.BaseTableModel;

import java.util.Objects;

/**
 * Table model whose cells are editable per column as set in 'editable'.
 */
class EditableTableModel extends BaseTableModel
{

	/**
	 * All five columns start read-only. The array is package-visible and mutable; setting an
	 * element makes that column editable. A column index above 4 throws.
	 */
	boolean[] editable = { false, false, false, false, false };
	final VolatilityTester frame;
	
	
	EditableTableModel (VolatilityTester owner, Object[][] data, Object[] columnNames)
	{
		super(data, columnNames);
		
		Objects.requireNonNull(owner);
		this.frame = owner;
	}

	
  @Override
  public boolean isCellEditable (int r, int c) 
  { return editable[c]; }

}
