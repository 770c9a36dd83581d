/*
 * Modal dialog that creates or edits one filter rule in a JTree. The user picks include or
 * exclude, an attribute offered by the filter manager, a comparison operator, and a value whose
 * editor comes from the attribute's value type. When the attribute changes, ItemChangeListener
 * swaps that editor and calls rebuildValueRow. On Ok, commit builds text such as "[attr] symbol
 * value" and wraps it in a FilterRule node with one FilterOperand child. It then either overwrites
 * the selected rule or appends the node under the tree root. In edit mode the constructor parses
 * the selected rule back into the controls.
 */
package CVS.G.f.a.filtereditor;

import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.editors.IconItem;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.IconLoader;
import CVS.G.condition.FilterManager;
import app.ui.input.InputField;
import CVS.editor.keys.ConditionOwner;
import app.expr.parse.Segmenter;
import app.expr.parse.Token;
import CVS.G.f.c.expression.Operator;
import CVS.G.f.c.expression.OperatorCellRenderer;
import CVS.util.filter.manager.expression.ValueType;
import CVS.i18n.Messages;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class FilterRuleDialog extends JDialog implements StringActionListener {
	private JRadioButton 		includeButton;
	private JRadioButton 		excludeButton;
	/**
	 * Package-private so ItemChangeListener and SuggestionPopup can read the selected attribute.
	 */
	JComboBox 			fieldCombo;
	private JComboBox 			operatorCombo;	
	/**
	 * Replaced by ItemChangeListener on each attribute change and filled by SuggestionPopup, so
	 * code here must always read the current field.
	 */
	InputField 			valueEditor;
	private JPanel 				valuePanel;	
	private IconItem            wizardButton;
	private OkCancelPane 		buttonBar;
	/**
	 * Supplies attribute names, value types and distinct values; stays null when no owner was
	 * passed, and then no value editor is created.
	 */
	FilterManager 				ruleSource;
	private JTree 				ruleTree;
	/**
	 * Attached to every value editor made for this dialog; Cancel detaches it from the current
	 * one.
	 */
	RuleKeyListener keyHandler = new RuleKeyListener(this);
	private boolean 			editing;
	
	/**
	 * In edit mode, the node whose user object and first child commit overwrites; stays null when
	 * the selection is a leaf that is not its parent's first child.
	 */
	private DefaultMutableTreeNode 	editedNode = null;
	 

	public FilterRuleDialog(ConditionOwner ruleOwner, JTree ruleTree, boolean editing){
		if(ruleOwner != null) {
			ruleSource = ruleOwner.getFilterManager();
		}
		this.ruleTree = ruleTree;
		this.editing = editing;
		if(editing)
			setTitle(Messages.getMessage("General", "id_edit_filter_rule") );
		else
			setTitle(Messages.getMessage("General", "id_new_filter_rule"));	
		setAlwaysOnTop(true);
		setModal(true);
		// initComponents must run before the edit-mode block, which sets the radio buttons, combos
		// and value editor that it creates.
		initComponents();
		if(this.editing){
			FilterRule filterRule = null;
			TreePath selectionPath = this.ruleTree.getSelectionPath();
			if(selectionPath != null){
				Object lastPathComponent = selectionPath.getLastPathComponent();
				if(lastPathComponent instanceof DefaultMutableTreeNode){
					DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)lastPathComponent;
					// a selected leaf edits its rule only when it is the rule's first operand
					if(treeNode.isLeaf()){
						DefaultMutableTreeNode parent = (DefaultMutableTreeNode)treeNode.getParent();
						if(parent.getFirstChild().equals(treeNode)){
							this.editedNode = parent;
						}
					} else {
						this.editedNode = treeNode;
					}
					// A selected node without a FilterRule user object is still kept as
					// editedNode, but the controls stay at their defaults.
					if(this.editedNode != null){
						Object userObject = this.editedNode.getUserObject();
						if(userObject instanceof FilterRule)
							filterRule = (FilterRule)userObject;
					}
				}
			}
			if(filterRule != null){
				String filterKey = filterRule.expression;
				String tempExp = "";
				// The expression is wrapped in a signed group from the kind unless it is already
				// wrapped; for example, kind 1 with expression E becomes "+(E)". A negative kind
				// matches neither branch and leaves tempExp empty.
				if((filterKey.startsWith("+(") || filterKey.startsWith("-(")) && filterKey.endsWith(")")){
					tempExp = filterKey;
				}else{
					if(filterRule.kind > 0)  
						tempExp = "+(" + filterKey + ")";
					else if(filterRule.kind == 0)
						tempExp = "-(" + filterKey + ")";
				}
				if(filterRule.kind > 0) includeButton.setSelected(true);
				else if(filterRule.kind == 0) excludeButton.setSelected(true);				

				try {
					// Only the first token is used: its value selects the attribute, its label
					// fills the value editor and its subtype's label selects the operator. Any
					// failure is printed and leaves the controls as they were initialized.
					Vector vTokens = Segmenter.segment(tempExp);
					Token firstToken = (Token)vTokens.elementAt(0);
					String attrName = firstToken.getValue();
					String attrValue= firstToken.getLabel();
					String operatorValue = firstToken.getSubtype().getLabel();	
					fieldCombo.setSelectedItem(attrName);
					valueEditor.setText(attrValue);
					operatorCombo.setSelectedItem(operatorValue);
				} 
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
		
	/**
	 * Builds the controls in an order the later steps depend on. The value editor exists before
	 * the wizard button is sized from its height, and every control exists before rebuildValueRow
	 * lays out the row.
	 */
	private void initComponents() {
		includeButton = new JRadioButton(Messages.getMessage("OrderEntry", "Include(+)"));	
		excludeButton = new JRadioButton(Messages.getMessage("OrderEntry", "Exclude(-)"));
		ButtonGroup exclusionGroup = new ButtonGroup();
		exclusionGroup.add(includeButton);
		exclusionGroup.add(excludeButton);
		includeButton.setSelected(true);
		
		JPanel excludePushPanel = new JPanel();
		excludePushPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		excludePushPanel.add(includeButton);
		excludePushPanel.add(excludeButton);
		
		
		fieldCombo = new JComboBox();
		// Without a rule source, the combo holds one null item, so setSelectedIndex(0) still has
		// an index to select.
		Object[] items = null;
		if (ruleSource != null){
			items = ruleSource.getAttributes().getFilterNames().toArray() ;				
		} else {
			items = new Object[1];
		}
	    fieldCombo.setModel(new DefaultComboBoxModel(items));

		operatorCombo = new JComboBox();
		operatorCombo.setRenderer(new OperatorCellRenderer());
		// Operators are listed by label; commit maps the chosen label back to its symbol through
		// Operator.fromLabel.
		Iterator it = Operator.getComparisonOperators().iterator();

		while(it.hasNext()){
			String o = ((Operator)it.next()).getLabel();			
			operatorCombo.addItem(o);
		}

		// The listener replaces the value editor on later attribute changes; the editor for the
		// first attribute is created just below.
		fieldCombo.addItemListener(new ItemChangeListener(this));
		fieldCombo.setSelectedIndex(0);

		if (ruleSource != null) {
			String attrName = (String)fieldCombo.getSelectedItem();
			valueEditor = ruleSource.getAttributes().getFilterType(attrName).createEditor();
			valueEditor.asComponent().addKeyListener(keyHandler);			
		}
		this.wizardButton = new IconItem("wizard", IconLoader.loadIcon("ib new indicator wizard large"));
		// The wizard button is square, matching the editor's preferred height, or 20 pixels when
		// there is no editor.
		int wizardHeight = this.valueEditor == null ? 20 : this.valueEditor.asComponent().getPreferredSize().height;
		this.wizardButton.setButtonSize(wizardHeight, wizardHeight);
		this.wizardButton.addActionListener(this);		
		
		valuePanel = new JPanel();
		valuePanel.setLayout(new BoxLayout(valuePanel, BoxLayout.X_AXIS));
		rebuildValueRow();		

		buttonBar = new OkCancelPane(BoxLayout.X_AXIS, "Ok", "Cancel");
		buttonBar.addListener(this);
		buttonBar.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
		
		JPanel content = new JPanel();
		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
		content.add(excludePushPanel);		
		content.add(valuePanel);		
		content.add(buttonBar);
		setContentPane(content);
		pack();	
	}	
	
	/**
	 * Empties and refills the value row from the current fields, so a replaced valueEditor takes
	 * the old editor's place. The final pack resizes the dialog to fit the new editor.
	 */
	final void rebuildValueRow() {
		this.valuePanel.removeAll();
		this.valuePanel.validate();
		this.valuePanel.add(Box.createHorizontalStrut(5));
		this.valuePanel.add(fieldCombo);
		this.valuePanel.add(Box.createHorizontalStrut(5));
		this.valuePanel.add(operatorCombo);
		this.valuePanel.add(Box.createHorizontalStrut(5));
		this.valuePanel.add(valueEditor.asComponent());
		this.valuePanel.add(this.wizardButton);
		this.valuePanel.add(Box.createHorizontalStrut(5));
		this.valuePanel.validate();
		this.valuePanel.repaint();

		pack();
        
	}
	
	/**
	 * A null font is ignored. Otherwise each control gets the font and pack refits the dialog; an
	 * editor swapped in later does not receive the font from here.
	 */
	@Override
    public void setFont(Font font) {
		if (font == null) return;
		super.setFont(font);
		this.includeButton.setFont(font);
		this.excludeButton.setFont(font);
		this.fieldCombo.setFont(font);
		this.operatorCombo.setFont(font);
		this.valueEditor.setFont(font);
		this.valuePanel.setFont(font);
		pack();
	}
 
	/**
	 * Receives "Ok" and "Cancel" from the button bar and "wizard" from the wizard button. The
	 * wizard popup matches the editor's width, is 200 pixels tall, and opens at the button; any
	 * other action clears state and disposes.
	 */
	@Override
	public void actionPerformed(String action) {
		if(action.equals("Ok")) {
			commit();
		} else if(action.equals("Cancel")) {
			valueEditor.asComponent().removeKeyListener(keyHandler);
			clearState();
			dispose();
		} else if ("wizard".equals(action)) {
		    SuggestionPopup sp = new SuggestionPopup(this);
		    sp.setFont(getFont());
		    sp.setPreferredSize(new Dimension(valueEditor.asComponent().getSize().width, 200));
		    sp.show(wizardButton, 0, 0);
		} else {
			clearState();
			dispose();
		}
	}	
	
	/**
	 * Drops the rule source and edited node, unregisters this dialog from the button bar and
	 * releases the bar, then removes the dialog's child components.
	 */
	public void clearState() {
		if(ruleSource != null)
			ruleSource = null;
		if(editedNode != null)
			editedNode = null;
		if(buttonBar != null) {
			buttonBar.removeListener(this);
			buttonBar.release();
		}
		this.removeAll();
	}
	
	
	
	final void commit() {
		String value = valueEditor.getText();

		// An empty or null value shows a warning and returns with the dialog still open, so
		// nothing reaches the tree.
		if ((value == null) || (value.length() == 0)) {
			MessageWindow MsgWindow = new MessageWindow(Messages.getMessage("General", "id_please_insert_a_value") , MessageWindow.warningLevel);        		
			MsgWindow.show(this, Messages.getMessage("General", "id_insert_value"), true);        		
			MsgWindow.destroy();
			return;
		}

		StringBuffer expBuf = new StringBuffer();
		FilterRule  filterRule = null ;
		DefaultMutableTreeNode filterRuleNode = null;
		//Filter Rule Creation
		if(includeButton.isSelected()){            
            // Kind 1 marks include and 0 marks exclude, the same codes the constructor reads back.
            filterRule = new FilterRule(1,"");
		} else if(excludeButton.isSelected()){
            filterRule = new FilterRule(0,"");
		}

		if(filterRule != null) filterRuleNode = new DefaultMutableTreeNode(filterRule);

		String attrName = (String)fieldCombo.getSelectedItem();		
		// The text starts as "[A] S ": for example, attribute A and an operator whose symbol is S.
		// The operator is chosen by label and converted back to its symbol.
		expBuf.append("[").append(attrName).append("] ");
		expBuf.append(Operator.fromLabel((String)operatorCombo.getSelectedItem()).getSymbol()).append(" ");		
		String filterValue = value;
		ValueType t = null;
		// Without a rule source the type stays null and the value is left out, so the text ends
		// after the operator symbol.
		if(ruleSource != null){
			t = ruleSource.getAttributes().getFilterType(((String)fieldCombo.getSelectedItem()));
		}
		// quote the value as its attribute type requires
		if(t != null){
			// String values get single quotes, adding only the missing ones: abc becomes 'abc' and
			// 'abc becomes 'abc'. Price and number values go in as typed.
			if(t == ValueType.STRING){
				if(filterValue.startsWith("'")){
					if(filterValue.endsWith("'"))  expBuf.append(filterValue);
					else expBuf.append(filterValue).append("'");

				} else{
					if(filterValue.endsWith("'"))  expBuf.append("'").append(filterValue);
					else expBuf.append("'").append(filterValue).append("'");
				}
			} else if(t == ValueType.PRICE) expBuf.append("").append(filterValue).append("");
			else if(t == ValueType.NUMBER) expBuf.append("").append(filterValue).append("");
			else if(ValueType.isSetType(t)){
				// Set types get braces the same way: a,b becomes {a,b} and {a,b becomes {a,b}.
				if(filterValue.startsWith("{")){
					if(filterValue.endsWith("}"))  expBuf.append(filterValue);
					else expBuf.append(filterValue).append("}");

				} else{
					if(filterValue.endsWith("}"))  expBuf.append("{").append(filterValue);
					else  expBuf.append("{").append(filterValue).append("}");
				}
			}
		}
		
		if(filterRule != null) filterRule.expression = expBuf.toString();
		// -1 matches neither the renderer's AND code (1) nor its OR code (0), so the leaf is drawn
		// without a connective.
		int operator = -1;
		FilterOperand filterOperand = new FilterOperand(operator, expBuf.toString());		
		if(filterRuleNode != null) {
			DefaultMutableTreeNode filterOperandNode = new DefaultMutableTreeNode(filterOperand);
			filterRuleNode.add(filterOperandNode);
		}
		
		// Edit mode overwrites the existing node's rule and its first child's operand in place, so
		// any further children stay. nodeChanged then notifies the model's listeners.
		if(this.editing && editedNode != null){
			editedNode.setUserObject(filterRule);			
			// editedNode must have at least one child here, since getFirstChild throws on a
			// childless node.
			DefaultMutableTreeNode firstChild = (DefaultMutableTreeNode)editedNode.getFirstChild();
			firstChild.setUserObject(filterOperand);
			if(ruleTree.getModel() instanceof DefaultTreeModel){
				((DefaultTreeModel)ruleTree.getModel()).nodeChanged(editedNode);
				((DefaultTreeModel)ruleTree.getModel()).nodeChanged(editedNode.getFirstChild());                
			}
			ruleTree.validate();
			ruleTree.repaint();
		} else {		
			// A new rule is appended as the root's last child, and nodeStructureChanged redraws
			// the whole tree. The loop reads getRowCount again on each pass because expanding a
			// row adds the rows below it.
			TreeNode rootNode = (TreeNode)ruleTree.getModel().getRoot();
			if(rootNode instanceof DefaultMutableTreeNode){
				if(filterRuleNode != null) ((DefaultMutableTreeNode)rootNode).add(filterRuleNode);
				if(ruleTree.getModel() instanceof DefaultTreeModel){
					((DefaultTreeModel)ruleTree.getModel()).nodeStructureChanged(rootNode);
					ruleTree.setSelectionInterval(0,0);
					for (int i = 0; i < ruleTree.getRowCount(); i++) {							
						ruleTree.expandRow(i);								 														
				    }  

				}
			}
		}
		dispose();		
	}
}
