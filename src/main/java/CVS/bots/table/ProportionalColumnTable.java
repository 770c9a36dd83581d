/*
 * A column model whose columns are added by name with translated headers, and whose preferred
 * widths are set as a share of a container width. Subclasses list their columns in initColumns and
 * may override getColumnWeight.
 */
package CVS.bots.table;

import CVS.ComponentsV2.model.ManagedColumnModel;
import CVS.algo.ui2.Translations;

import javax.swing.table.TableColumn;

public abstract class ProportionalColumnTable extends ManagedColumnModel {
	 
	protected ProportionalColumnTable() {
		super();
		// initColumns runs from this constructor, before any subclass field initialisers.
		initColumns();
	}

	
	@Override
	public void initialize() {
		if (isInitialized()) {
			return;
		}
		super.initialize();
	}
	  
	public void addColumn(String name) {
		super.addNamedColumn(name, Translations.translateHeader(name));
	}
 

	public void scaleColumns(int containerWidth) { 
		int columns = getColumnCount();
		for (int i = 0; i < columns; i++) {
			float weight = getColumnWeight(i);
			// For example, width 800 and weight 0.25 give 200; a width is only written when it
			// differs from the current one.
			int new_width = Math.round(containerWidth * weight);
			TableColumn tc = getColumn(i);
			if (tc.getPreferredWidth() != new_width) {
				tc.setPreferredWidth(new_width);
			}
		}
	 
	}
	 
	public String getColumnName(int column) {
		// An out-of-range index gives an empty name instead of an exception.
		if (getColumnCount() <= column) {
			return "";
		}
		Object identifier = getColumn(column).getIdentifier();
		return (identifier == null) ? "" : identifier.toString();
	}
	 
	protected abstract void initColumns();
	   
	protected float getColumnWeight(int column) {
		String identifier = getColumn(column).getIdentifier().toString();
		switch (identifier) {
		case "name":
			return  0.1F;
		case "account":
			return  0.25f;
		case "chart":
			return  0.1F;
		case "instrument":
			return  0.1F;
		case "profit/loss":
			return  0.1F;
		case "commands":
			return  0.1F;
		}
		
		return 0.1F;
	}

}
