package CVS.account.risk.monitor;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Vector;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.G.expression.Expression2;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

/**
 * This object associates formula based columns with the relevant table
 * and is capable of saving/loading those columns.
 *
 */
class FormulaColumns extends LifecycleObject implements Cloneable {
	
	/** The list of formulas associated with this table */
	private ObjectList formulas;
	
	public FormulaColumns() {
		formulas = new ObjectList(1);
	}

	/**
	 * Release this object
	 */
	@Override
	public void release() {
		// Releasing twice does nothing. After release the list is null, which clear() tolerates
		// but the other methods do not.
		if (isReleased2()) return;
		
		super.release();
		
		if (formulas != null) {
			formulas.release();
			formulas = null;
		}
	}

	/**
	 * Add a new column to this set of columns
	 * @param col the formula column to add
	 */
	public void addColumn(CustomColumn col) {
		formulas.add(col);
	}
	
	/**
	 * Find the columns that are dependent on this column
	 * @param columnname the column name (id)
	 *  @return the set of columns directly dependent of the
	 * given column name
	 */
	public HashSet findDependents(String columnname) {
		// Repeats full passes until one adds nothing, so the set is transitive rather than direct.
		// If B uses A and C uses B, findDependents("A") gives {B, C}; C may only be found on the
		// second pass. The named column itself is never included.
		HashSet dependents = new HashSet();
		boolean found = true;
		while (found) {
			found = false;
			for (int i = 0; i < formulas.size(); i++) {
				CustomColumn col = (CustomColumn)formulas.get(i);
				String colname = col.getName();
				// Skipping the column itself keeps a self-reference from putting it into its own
				// dependent set.
				if (colname.equals(columnname)) continue;
				// Columns already added are skipped, so every pass that sets found adds a new
				// name; this bounds the loop at size() + 1 passes.
				if (dependents.contains(colname)) continue;
				Enumeration enm = col.getFormula().getNames();
				while (enm.hasMoreElements()) {
					String name = (String)enm.nextElement();
					if (name.equals(columnname) || dependents.contains(name)) {
						dependents.add(colname);
						found = true;
						break;
					}
				}
			}
		}
		return dependents;
	}
	
	/**
	 * Remove the column with the specified name (id) from this set
	 * @param name the name (id) of the column to be removed
	 */
	public void removeColumn(String name) {
		for (int i = 0; i < formulas.size(); i++) {
			CustomColumn col = (CustomColumn)formulas.get(i);
			if (col.getName().equals(name)) {
				formulas.removeRange(i, 1);
				break;
			}
		}
	}
	
	/**
	 * Remove all columns from this set
	 */
	public void clear() {
		if (formulas != null) formulas.clear();
	}
	
	/**
	 * Update the specified column
	 * @param col the column to be updated
	 */
	public void updateColumn(CustomColumn col) {
		// The stored column is edited in place rather than replaced, so references returned by
		// getColumn see the new values. An id not in the set is ignored.
		String id = col.getName();
		for (int i = 0; i < formulas.size(); i++) {
			CustomColumn col0 = (CustomColumn)formulas.get(i);
			if (id.equals(col0.getName())) {
				col0.update(col.getDescription(), col.getType(), col.getFormula());
				break;
			}			
		}
	}
	
	/**
	 * Get the number of columns in this set
	 * @return the number of columns
	 */
	public int size() {
		return formulas.size();
	}
	
	/**
	 * Determine if the specified column id is contained
	 * in this set
	 * @param id the column id to be found
	 * @return true if the column id was found; false otherwise.
	 */
	public boolean contains(String id) {
		return indexOf(id) >= 0;
	}
	
	/**
	 * Get the index of the specified column
	 * @param id the column id to be searched
	 * @return the index of the column in this set or -1 if the column 
	 * was not found
	 */
	public int indexOf(String id) {
		for (int i = 0; i < formulas.size(); i++) {
			CustomColumn col = (CustomColumn)formulas.get(i);
			// The first column with the id wins. Every stored column is assumed to have a non-null
			// name.
			if (col.getName().equals(id)) return i;
		}
		return -1;
	}
	
	/**
	 * Get the id of the column at the specified index
	 * @param idx the index of the column to be queried
	 * @return the id of the column at the specified index or null
	 * if this set is empty or the index is not within bounds
	 */
	public String getId(int idx) {
		CustomColumn col = (CustomColumn)formulas.get(idx);
		return col == null ? null : col.getName();
	}

	/**
	 * Get the name of the column with the specified id
	 * @param id the id of the column being queried
	 * @return the user friendly name of the column or null if
	 * the specified id was not found in this set
	 */
	public String getColumnName(String id) {
		// A missing id yields -1, which getName turns into null through its null check on the
		// fetched column.
		return getName(indexOf(id));
	}

	/**
	 * Get the name of the column at the specified index
	 * @param idx the index of the column to be queried
	 * @return the name of the column at the specified index or null
	 * if this set is empty or the index is not within bounds
	 */
	public String getName(int idx) {
		CustomColumn col = (CustomColumn)formulas.get(idx);
		return col == null ? null : col.getDescription();
	}
	
	/**
	 * Get the type of the column at the specified index
	 * @param idx the index of the column to be queried
	 * @return the type of the column at the specified index or null
	 * if this set is empty or the index is not within bounds
	 */
	public ColumnType getType(int idx) {
		CustomColumn col = (CustomColumn)formulas.get(idx);
		return col == null ? null : col.getType();
	}
	
	/**
	 * Get the formula for the column at the specified index
	 * @param idx the index of the column to be queried
	 * @return the expression that defines the column's formula
	 * or null if the index is not within bounds
	 */
	public Expression2 getFormula(int idx) {
		CustomColumn col = (CustomColumn)formulas.get(idx);
		return col == null ? null : col.getFormula();
	}
	
	/**
	 * Get a reference to the column with the specified id or null
	 * if it was not found
	 * @param id the id of the column to be retrieved
	 */
	public CustomColumn getColumn(String id) {
		return getColumnAt(indexOf(id));
	}

	/**
	 * Get a reference to the column at the specified index or null
	 * @param idx the index of the column to be retrieved
	 * @return the column at the specified index or null if the index
	 * is not within bounds
	 */
	public CustomColumn getColumnAt(int idx) {
		return (CustomColumn)formulas.get(idx);
	}
	
	/**
	 * Copy the formula columns from the specified source object
	 * @param src the source object
	 */
	public void copyFrom(FormulaColumns src) {
		// Copying from itself would clear the list before reading it and leave it empty.
		if (src == null || src == this) return;
		formulas.clear();
		for (CustomColumn col : (Iterable<CustomColumn>) src.formulas) {
			// Each column is copied, so changes to this set's columns do not reach the source's
			// columns.
			formulas.add(col.copy());
		}
	}
	
	/**
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() {
		// Builds a fresh object instead of calling super.clone(), so the clone never shares the
		// column list.
		FormulaColumns formulas0 = new FormulaColumns();
		formulas0.copyFrom(this);
		return formulas0;
	}
	
	/**
	 * Save the formula columns to xml
	 * @param parent the parent XML node to which the formula columns will be
	 * attached.
	 */
	public void saveToXml(XmlNode parent) {
		try {
			// The root is attached to the parent only after all columns are built, so a failure
			// part way attaches nothing. Errors are reported, not thrown.
			XmlNode root = new XmlNode("formula_columns");
			
			for (int i = 0; i < formulas.size(); i++) {
				CustomColumn col = (CustomColumn)formulas.get(i);
				XmlNode column = new XmlNode("column");
				column.setAttribute("id", col.getName());
				column.setAttribute("name", col.getDescription());
				// The type attribute is omitted when null; loadFromXml reads a missing type as
				// MONETARY.
				if (col.getType() != null)
					column.setAttribute("type", col.getType().getName());
				column.setCdata(col.getFormula().toString());
				root.addChild(column);
			}
			
			parent.addChild(root);
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Save formulas to XML");
		}
	}
	
	/**
	 * Load the formula columns from XML
	 * @param parent the parent XML node from which the formula columns
	 * will be loaded
	 */
	public void loadFromXml(XmlNode parent) {
		// Existing columns are dropped first, even when the parent has no formula section. If
		// parsing fails, the columns read before the failure stay.
		formulas.clear();
		
		try {
			XmlNode root = parent.getChild("formula_columns");
			if (root == null || root.getChildCount() == 0) return;
			
			for (XmlNode column : (Vector<XmlNode>) root.getChildren()) {
				String id = column.getAttribute("id");
				// An entry lacking an id, a name or formula text is skipped without a report.
				if (id == null) continue;
				
				String name = column.getAttribute("name");
				if (name == null) continue;
				
				ColumnType type = ColumnType.fromName(column.getAttribute("type"));
				// A missing or unrecognised type falls back to MONETARY.
				if (type == null) type = ColumnType.MONETARY;
				
				String value = column.getValue();
				if (value == null) continue;
				
				Expression2 formula = new Expression2(value);
				CustomColumn formulaCol = new CustomColumn(id, name, type, formula);
				formulas.add(formulaCol);
			}
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Load formulas from XML");
		}
	}
}
