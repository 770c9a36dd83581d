package CVS.account.risk.monitor;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.table.TableColumn;

import CVS.collections.ObjectList;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.G.expression.Expression2;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

/**
 * An object responsible for creating formulas out of
 * table based columns.
 * 
 */
class FormulaEditor extends ComponentPanel {
	
	/** Listener responsible for capturing data changed events */
	private FormulaEditorListener listener;

	/** The list of columns associated with this formula */
	private FormulaColumns formulaColumns;
	
	/** The id of the source column */
	private String sourceId;

	/** The formula editor combos */
	private TextComboBox leftCombo;
	private TextComboBox rightCombo;
	private TextComboBox operatorCombo;

	private ObjectList changeListeners;
	
    /**
     * Combo listeners are attached before the combos are filled, so any events from the initial
     * selection reach fireChanged while changeListeners is still empty.
     */
    public FormulaEditor(String sourceId, AccountColumnModel acctcols, 
    	FormulaColumns formulaColumns)
    {
    	this.sourceId = sourceId;
    	this.formulaColumns = formulaColumns;
    	
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    	setFont(font);
    
    	changeListeners = new ObjectList(1);
    	leftCombo = new TextComboBox("");
    	leftCombo.setFont(font);
    	rightCombo = new TextComboBox(""); 
    	rightCombo.setFont(font);
    	operatorCombo = new TextComboBox(""); 
    	operatorCombo.setFont(font);

    	// Add the listeners
    	listener = new FormulaEditorListener(this);
    	leftCombo.addComboListener(listener);
    	rightCombo.addComboListener(listener);
    	operatorCombo.addComboListener(listener);
    	
    	// populateCombos must run before buildLayout, because the combo widths are measured from
    	// the left combo's items.
    	populateCombos(acctcols);
    	buildLayout();
    }
    
	/**
	 * Release this panel
	 */
    @Override
	public void release() {
		if (canClose()) return;
		
		formulaColumns = null;
		
		// Remove the listeners
    	leftCombo.removeComboListener(listener);
    	rightCombo.removeComboListener(listener);
    	operatorCombo.removeComboListener(listener);
    	listener = null;
    	
    	leftCombo.dispose();
    	rightCombo.dispose();
    	operatorCombo.dispose();
		
		// A fresh empty list is installed instead of null, so a fireChanged after release iterates
		// nothing.
		changeListeners = new ObjectList(1);
		
		super.release();
	}
	
	/**
	 * Build the layout for this panel
	 */
	private void buildLayout() {
		// Initialize the column dimensions
		FontMetrics fm = getFontMetrics(getFont());
		// Font height plus 8 pixels of padding; a 16-pixel font gives 24.
		int height = fm.getHeight() + 8;

		// Organize the components
		int width0 = 150;
		// The width is the widest left item, but at least 150. The right combo reuses it because
		// both combos hold the same items.
		for (int i = 0; i < leftCombo.getItemCount(); i++) {
			int width1 = fm.stringWidth(leftCombo.getItemAt(i).toString());
			if (width1 > width0) width0 = width1;
		}
		leftCombo.applySize(width0, height);
		rightCombo.applySize(width0, height);			

		int width2 = 70;
		// The operator combo fits "MINUS" plus trailing spaces, with 70 as the minimum.
		int width3 = fm.stringWidth("MINUS    ");
		if (width3 > width2) width2 = width3;
		operatorCombo.applySize(width2, height);

		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		add(leftCombo);
		add(Box.createHorizontalStrut(5));
		// Glue on both sides of the operator keeps it centred when the panel is wider than its
		// parts.
		add(Box.createHorizontalGlue());
		add(operatorCombo);
		add(Box.createHorizontalGlue());
		add(Box.createHorizontalStrut(5));
		add(rightCombo);
	}
	
	/**
	 * @see javax.swing.JComponent#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (leftCombo != null) leftCombo.setEnabled(enabled);
		if (rightCombo != null) rightCombo.setEnabled(enabled);
		if (operatorCombo != null) operatorCombo.setEnabled(enabled);
	}
	
	/**
	 * Populate the combo boxes with the data
	 * @param acctcols all the columns that defined the table
	 */
	private void populateCombos(AccountColumnModel acctcols) {
		// Populate the operator box
		DefaultComboBoxModel model2 = new DefaultComboBoxModel();
		// buildRepresentation and buildFormula map these two names to + and -. Any other item
		// would be appended verbatim.
		model2.addElement("PLUS");
		model2.addElement("MINUS");
		operatorCombo.setModel(model2);
		
		// Populate the data based combos
		DefaultComboBoxModel model0 = new DefaultComboBoxModel();
		DefaultComboBoxModel model1 = new DefaultComboBoxModel();
		ObjectList coldefs = acctcols.getStore();
		for (int i = 0; i < coldefs.size(); i++) {
			TableColumn col = (TableColumn)coldefs.get(i);
			String id = col.getIdentifier().toString();
			if (acctcols.isNumericalColumn(id)
				|| acctcols.isPercentageColumn(id)
				|| acctcols.isMonetaryColumn(id))
			{
				// Formula columns show their stored description instead of the table header.
				String name = "";
				if (formulaColumns.contains(id)) {
					name = formulaColumns.getColumnName(id);
				}
				else {
					name = col.getHeaderValue().toString();
				}
				// The same ColumnItem instance goes into both models, so both combos list the same
				// columns in the same order.
				ColumnItem item = new ColumnItem(this, id, name);
				model0.addElement(item);
				model1.addElement(item);
			}
		}
		leftCombo.setModel(model0);
		rightCombo.setModel(model1);
		// Starts with the first two columns selected. This needs at least two numerical,
		// percentage or monetary columns.
		leftCombo.setSelectedIndex(0);
		rightCombo.setSelectedIndex(1);
	}
	
	/**
	 * Remove the column with the specified id from this object's
	 * combo boxes.
	 * @param id the id of the column being removed
	 */
	public void removeColumnItem(String id) {
		if (leftCombo == null || rightCombo == null) return;
		// The left combo's index is used for both combos, which holds only while both keep
		// identical item order.
		int idx = indexOfId(id);
		if (idx >= 0) {
			leftCombo.removeItemAt(idx);
			rightCombo.removeItemAt(idx);
		}
	}
	
	/**
	 * Get the index of the specified column by id
	 * @param id the id of the column to be searched
	 * @return the index of the column in the specified combo or -1
	 * if the column was not found.
	 */
	private int indexOfId(String id) {
		if (id == null) return -1;
		try {
			// An item that is not a ColumnItem raises ClassCastException; it is reported and
			// mapped to -1.
			for (int i = 0; i < leftCombo.getItemCount(); i++) {
				if (id.equals(((ColumnItem)leftCombo.getItemAt(i)).getId()))
					return i;
			}
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Get column index by id");
			return -1;
		}
		return -1;
	}
	
	/**
	 * Add a new change listener
	 * @param listener the listener to be added
	 */
	public void addChangeListener(StringActionListener listener) {
		changeListeners.add(listener);
	}
	
	/**
	 * Remove the specified change listener
	 * @param listener the listener to be removed
	 */
	public void removeChangeListener(StringActionListener listener) {
		// Removal is by identity, so an equal but distinct listener instance stays registered.
		changeListeners.removeIdentity(listener);
	}
	
	/**
	 * Notify all the change listeners of the change
	 */
	final void fireChanged() {
		for (int i = 0; i < changeListeners.size(); i++) {
			StringActionListener listener = 
				(StringActionListener)changeListeners.get(i);
			// Every listener receives this editor's source id, not the selected operands.
			listener.actionPerformed(sourceId);
		}
	}

	/**
	 * Build the string formula representation of this formula editor
	 * @param parentId the id of the column to which the formula editor
	 * corresponds. This is needed to check for circular recursive 
	 * dependencies.
	 * @return the string representation of the formula or 
	 * a recursion error if a circular reference is found
	 */
	public String buildRepresentation(String parentId) {
		try {
			// Get the left column
			ColumnItem leftItem = (ColumnItem)leftCombo.getSelectedItem();
		    
			// Get the right column
		    ColumnItem rightItem = (ColumnItem)rightCombo.getSelectedItem();

			// Determine if the formula is recursive
			HashSet recursions = formulaColumns.findDependents(parentId);
			// An operand that already depends on the parent column would close a cycle. The error
			// text is returned in place of the formula rather than null.
			if (recursions.contains(leftItem.getId())
				|| recursions.contains(rightItem.getId()))
			{
				return " " + FormulaError.RECURSION_DETECTED.toString();
			}

			// Determine the operator
		   	String oper = (String)operatorCombo.getSelectedItem();
			
	    	StringBuilder sb = StringBuilderPool.borrow();
		    // Display names are quoted: operands "Equity" and "Margin" with MINUS give "Equity" -
		    // "Margin".
		    sb.append('"').append(leftItem.toString()).append("\" ");
		    if (oper.equals("PLUS")) sb.append('+');
		    else if (oper.equals("MINUS")) sb.append('-');
		    else sb.append(oper);
		    sb.append(" \"").append(rightItem.toString());
		    sb.append('"');
		    String formula = sb.toString();
	    	// The string is taken before the builder goes back to the pool; sb must not be touched
	    	// after recycle.
	    	StringBuilderPool.recycle(sb);
		      
		    return formula;    
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Build representation");
		}
		return null;
	}
	
	/**
	 * Construct the formula to be used in this expression
	 * @param parentId the id of the column to which the formula editor
	 * corresponds. This is needed to check for circular recursive 
	 * dependencies.
	 * @return the expression object that corresponds to the formula
	 * entered by the user or null if an invalid formula was entered
	 * by the user
	 */
	public Expression2 buildFormula(String parentId) {
		try {
			// Get the left column
			ColumnItem leftItem = (ColumnItem)leftCombo.getSelectedItem();
		    
			// Get the right column
		    ColumnItem rightItem = (ColumnItem)rightCombo.getSelectedItem();

			// Determine the operator
		   	String oper = (String)operatorCombo.getSelectedItem();
			
	    	StringBuilder sb = StringBuilderPool.borrow();
		    // Operand ids are used here rather than display names, so left id A, right id B and
		    // PLUS give "A + B".
		    sb.append(leftItem.getId()).append(' ');
		    if (oper.equals("PLUS")) sb.append('+');
		    else if (oper.equals("MINUS")) sb.append('-');
		    else sb.append(oper);
		    sb.append(' ').append(rightItem.getId());
		    String formula = sb.toString();
	    	StringBuilderPool.recycle(sb);
		      
	    	Expression2 expr = new Expression2(formula);
	    	// Returns null when the parsed size is not two or when the operands would form a
	    	// cycle; callers treat null as invalid input.
	    	if (expr.size() != 2) return null;
	    	else if (!isCircular(parentId, expr))
	    		return expr;
	    	else return null;
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Build formula");
		}
		return null;
	}
	
	/**
	 * Determine if the specified formula is circular based on the
	 * list of dependencies
	 * @param parentId the id of the column to which the formula 
	 * corresponds.
	 * @param expr the formula to be checked against the formula columns
	 * @return true if the specified formula is circular (recursive) with
	 * some other formula; false otherwise.
	 */
	private boolean isCircular(String parentId, Expression2 expr) {
		HashSet recursions = formulaColumns.findDependents(parentId);
		// With no dependents nothing can loop back to the parent column.
		if (recursions.size() == 0) return false;
		else {
			Enumeration enm = expr.getNames();
			while (enm.hasMoreElements()) {
				String name = (String)enm.nextElement();
				if (recursions.contains(name)) return true;
			}
		}
		return false;
	}
	
	/**
	 * Use the specified formula and fill the formula box components
	 * @param expr the expression that defines the formula corresponding
	 * to this formula editor box
	 */
	public void applyFormula(Expression2 expr) {
		if (expr == null) return;
		try {
			// Only the first and last names are read, so the formula is taken to be a binary one
			// as built by buildFormula.
			Vector names = expr.copyNames();
			
			// Get the name of the first operand
			String leftName = (String)names.firstElement();
			
			// Get the name of the second operand
			String rightName = (String)names.lastElement();
			
			// Get the combo boxes that correspond to those names
			ColumnItem leftItem = findItem(leftCombo, leftName);
	    	ColumnItem rightItem = findItem(rightCombo, rightName);   

	    	// Set the selected combo box items
			leftCombo.setSelectedItem(leftItem);
			rightCombo.setSelectedItem(rightItem);
			
			// Get the canonical form of the formula
			String canonical = expr.getCanonicalForm();

			// Get the part of the expression between the left name and the right name
			int i0 = canonical.indexOf(leftName);
			// The operator is the text between the two names in canonical form. lastIndexOf keeps
			// i1 after i0 when both operands are the same column: "A + A" gives substring(1, 4),
			// trimmed to "+". Any operator other than + or - leaves the operator combo unchanged.
			int i1 = canonical.lastIndexOf(rightName);
			String operator = canonical.substring(i0 + leftName.length(), i1).trim();

			// Set the corresponding operator
			if (operator.equals("+")) operatorCombo.setSelectedItem("PLUS");
			else if (operator.equals("-")) operatorCombo.setSelectedItem("MINUS");
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Use formula");
		}
	}
	
	/**
	 * Find the combo box item that corresponds to the specified id
	 * @param combo the combo box to search
	 * @param id the id to search in the specified combo box
	 * @return the combo box item that corresponds to the specified
	 * id or null if the id was not found
	 */
	private ColumnItem findItem(TextComboBox combo, String id) {
		int numItems = combo.getItemCount();
		for (int i = 0; i < numItems; i++) {
			ColumnItem item = (ColumnItem)combo.getItemAt(i);
			// Every item is assumed to be a ColumnItem with a non-null id.
			if (item.getId().equals(id)) return item;
		}
		return null;
	}
}
