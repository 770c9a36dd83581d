/*
 * Modal, always-on-top dialog that builds one filter condition and stores it in a JTree of
 * FilterOperand nodes. buildLayout creates the AND/OR row, the field/operator/value row and the
 * Ok/Cancel bar. When an existing node is being edited, the constructor then parses that node's
 * text back into those controls. The value editor comes from the chosen field's ValueType, both
 * here and in ComboItemListener, and refreshValueRow re-lays the row after each swap. On Ok,
 * applyCondition formats '[field] op value', wraps it in a FilterOperand, and replaces the
 * selected node or inserts a new one before closing.
 */
package CVS.G.f.a.filtereditor;

import CVS.G.condition.FilterManager;
import CVS.IconLoader;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.editors.IconItem;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.util.filter.manager.expression.ValueType;
import CVS.editor.keys.ConditionOwner;
import CVS.i18n.Messages;
import app.expr.parse.Segmenter;
import app.expr.parse.Token;
import app.ui.input.InputField;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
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

public class ConditionEditorDialog extends JDialog implements StringActionListener
{
	private JRadioButton andButton;
	private JRadioButton orButton;
	JComboBox fieldSelector;
	private JComboBox operatorSelector;
	InputField valueEditor;
	private JPanel valuePanel;	
	private IconItem wizardButton;
	private OkCancelPane buttonBar;
	FilterManager conditionSource;
	private JTree tree;
	/**
	 * True when Ok replaces the selected node's operand; false when Ok inserts a new node next to
	 * or under the selection.
	 */
	private boolean editExisting = true;

	public ConditionEditorDialog(ConditionOwner owner,JTree tree,boolean editExisting)
	{
		// Without an owner, conditionSource stays null, so the field combo gets a single null
		// entry and no value type is ever resolved.
		if(owner != null)
			conditionSource = owner.getFilterManager();
		this.tree=tree;
		this.editExisting=editExisting;
		setTitle("Edit Condition");
		setAlwaysOnTop(true);
		setModal(true);
		// Must run before the prefill below, because it creates the controls that the parsed parts
		// are written into.
		buildLayout();
		if(this.editExisting) {
			FilterOperand fo=null;
			TreePath t= this.tree.getSelectionPath();
			if(t!=null && t.getLastPathComponent() instanceof DefaultMutableTreeNode) {
				DefaultMutableTreeNode nd= (DefaultMutableTreeNode)t.getLastPathComponent();
				if(nd.getUserObject() instanceof FilterOperand) {
					fo= (FilterOperand) nd.getUserObject();
				}
			}
			if(fo!=null) {
				// Drop the join keyword before parsing the stored condition
				String unitCondition= fo.text;
				// An operator above 0 marks an AND operand and 0 an OR operand, matching what
				// applyCondition stores. The regex strips that keyword only at the start or end,
				// e.g. 'AND [x] = 5' becomes '[x] = 5'.
				if(fo.operator > 0) {
					unitCondition = unitCondition.replaceAll("^\\s*AND\\b|\\bAND\\s*$", "").trim();
				}else if(fo.operator==0) {
					unitCondition = unitCondition.replaceAll("^\\s*OR\\b|\\bOR\\s*$", "").trim();
				}
				// The text is wrapped as '+(...)' before segmenting. Only the first token is read:
				// its value, label and subtype fill the field, value text and operator.
				unitCondition = "+("+unitCondition+")";
				try {
					Vector v=Segmenter.segment(unitCondition);
					Token uniToken= (Token)v.elementAt(0);
					String symbol = uniToken.getValue();
					String value  = uniToken.getLabel();
					String operator= uniToken.getSubtype().toString();
					if(fo.operator > 0) {
						andButton.setSelected(true);
					}else if(fo.operator==0) {
						orButton.setSelected(true);
					}
					fieldSelector.setSelectedItem(symbol);
					valueEditor.setText(value);					
					// For a combo that is not editable, an operator string that is not one of its
					// listed items leaves the current selection unchanged.
					operatorSelector.setSelectedItem(operator);					
				}catch (Exception e) {
					e.printStackTrace();
				}
			}			
		}
	}

	public void setDialogTitle(String title)
	{
		super.setTitle(title);
	}
	
	private void buildLayout()
	{
		andButton = new JRadioButton(Messages.getMessage("General", "AND"));
		orButton = new JRadioButton(Messages.getMessage("General", "OR"));
		ButtonGroup bg = new ButtonGroup();
		bg.add(andButton);
		bg.add(orButton);
		// AND is the default join, so a new condition becomes an AND operand unless OR is picked.
		andButton.setSelected(true);
		JPanel selectorPanel = new JPanel();
		selectorPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		selectorPanel.add(andButton);
		selectorPanel.add(orButton);

		fieldSelector = new JComboBox();
		Object[] tokens ;
		if(conditionSource!=null) {
			tokens = conditionSource.getAttributes().getFilterNames().toArray();
		}else {
			// A single null entry keeps the model non-empty for setSelectedIndex(0) below.
			tokens = new Object[1];
		}
		fieldSelector.setModel(new DefaultComboBoxModel(tokens));
				
		operatorSelector = new JComboBox();
		operatorSelector.setModel(new DefaultComboBoxModel(new Object[] {"=","!=","<",">","<=",">=","=*","=**"}));
		
		String sym = null;
		fieldSelector.addItemListener(new ComboItemListener(this, conditionSource));
		
		fieldSelector.setSelectedIndex(0);
		sym = (String)fieldSelector.getSelectedItem();
		ValueType t = conditionSource!=null ? conditionSource.getAttributes().getFilterType(sym) : null;

		// The initial editor comes from the first field's type, the same lookup ComboItemListener
		// repeats on each field change.
		valueEditor = t!=null ? t.createEditor() : null;
		wizardButton = new IconItem("wizard", IconLoader.loadIcon("ib new indicator wizard large"));
		// The wizard button is made square at the editor's preferred height, or 20x20 with no
		// editor; an editor 24 pixels tall gives a 24x24 button.
		int size = valueEditor==null ? 20 : valueEditor.asComponent().getPreferredSize().height;
		wizardButton.setButtonSize(size,size);
		// actionPerformed opens a ValuePicker when it receives the code "wizard".
		wizardButton.addActionListener(this);

		valuePanel = new JPanel();
		valuePanel.setLayout(new BoxLayout(valuePanel,BoxLayout.X_AXIS));
		refreshValueRow();

		buttonBar = new OkCancelPane(BoxLayout.X_AXIS,"Ok","Cancel");
		buttonBar.addListener(this);
		buttonBar.setBorder(BorderFactory.createEmptyBorder(5,0,5,0));
		
		JPanel system = new JPanel();
		system.setLayout(new BoxLayout(system,BoxLayout.Y_AXIS));
		system.add(selectorPanel);
		system.add(valuePanel);
		system.add(buttonBar);
		
		setContentPane(system);
		pack();
	}
	
	/**
	 * Package-private so ComboItemListener can call it. It clears and rebuilds the whole row so a
	 * swapped valueEditor replaces the old one, then packs so the dialog fits the new editor's
	 * size.
	 */
	final void refreshValueRow()
	{
		valuePanel.removeAll();
		valuePanel.validate();
		valuePanel.add(Box.createHorizontalStrut(5));
		valuePanel.add(fieldSelector);
		valuePanel.add(Box.createHorizontalStrut(5));
		valuePanel.add(operatorSelector);
		valuePanel.add(Box.createHorizontalStrut(5));
		valuePanel.add(valueEditor.asComponent());
		valuePanel.add(wizardButton);
		valuePanel.add(Box.createHorizontalStrut(5));
		valuePanel.validate();
		valuePanel.repaint();
		pack();
	}
	
	@Override
	public void setFont(Font font)
	{
		// A null font is ignored rather than passed on to the child controls.
		if(font==null)
			return;
		super.setFont(font);
		andButton.setFont(font);
		orButton.setFont(font);
		fieldSelector.setFont(font);
		operatorSelector.setFont(font);
		valueEditor.setFont(font);
		valuePanel.setFont(font);
		pack();
	}
		
	@Override
	public void actionPerformed(String actionCode)
	{
		// On Ok the dialog stays open if applyCondition rejects an empty value. Cancel resets and
		// disposes. Any unmatched code only resets.
		if(actionCode.equals("Ok")) {
			applyCondition();
		}else if(actionCode.equals("Cancel")) {
			reset();
			dispose();
		}else if("wizard".equals(actionCode)) {
			ValuePicker vp = new ValuePicker(this);
			// The popup takes the value editor's current width and a fixed height of 200, anchored
			// at the wizard button's top-left corner.
			vp.setPreferredSize(new Dimension(valueEditor.asComponent().getSize().width,200));
			vp.show(wizardButton, 0,0);
		}else {
			reset();
		}	
	}
	
	/**
	 * Drops the filter manager reference, detaches from and releases the button bar, then removes
	 * child components. It does not dispose the dialog.
	 */
	public void reset()
	{
		if(conditionSource!=null)
			conditionSource = null;
		if(buttonBar!=null) {
			buttonBar.removeListener(this);
			buttonBar.release();
		}
		removeAll();		
	}

	private void applyCondition()
	{
		String val1 = valueEditor.getText();
		// The warning returns before dispose, so the user can enter a value and press Ok again.
		if(val1==null || val1.length() == 0)
		{
			MessageWindow mw =new MessageWindow(Messages.getMessage("General", "id_please_insert_a_value"),MessageWindow.warningLevel);
			mw.showMessage(this,Messages.getMessage("General", "id_insert_value"),true);
			mw.release();
			return;
		}

		StringBuffer lastCondition = new StringBuffer();
		String sym2 = "";

		// The join only decides the FilterOperand operator below, 1 for AND and 0 for OR. It is
		// never written into the condition text.
		String joinCond = andButton.isSelected() ? " AND " : " OR ";
		String sym1 = (String)fieldSelector.getSelectedItem();

		// The condition starts as '[field] op ', e.g. '[Qty] >= '.
		lastCondition.append("[").append(sym1).append("] ").append((String)operatorSelector.getSelectedItem()).append(" ");
		String val = valueEditor.getText();
		ValueType vt;
		vt = null;
		if(conditionSource!=null) {
			vt = conditionSource.getAttributes().getFilterType((String)fieldSelector.getSelectedItem());	
		}
		// With no value type (no filter manager, or an unknown field), nothing is appended and the
		// condition ends after the operator.
		if(vt!=null)
		{
			// Quotes are added only on the sides that lack them, so abc, 'abc and abc' all become
			// 'abc'.
			if(vt == ValueType.STRING)
			{
				if(val.startsWith("'")) {
					if(val.endsWith("'")) {
						lastCondition.append(val);
					}else {
						lastCondition.append(val).append("'");
					}
				}else {
					if(val.endsWith("'")) {
						lastCondition.append("'").append(val);
					}else {
						lastCondition.append("'").append(val).append("'");
					}
				}
			}else if(vt == ValueType.PRICE)
			{
				// PRICE and NUMBER values are appended unchanged, e.g. '[Qty] > 10'.
				lastCondition = lastCondition.append("").append(val).append("");
			}else if(vt == ValueType.NUMBER)
			{
				lastCondition = lastCondition.append("").append(val).append("");
			}else if(ValueType.isLookup(vt))
			{
				if(val.startsWith("{")) {
					if(val.endsWith("}")) {
						lastCondition.append(val);
					}else {
						lastCondition.append(val).append("}");
					}
				}else {
					if(val.endsWith("}")) {
						lastCondition.append("{").append(val);
					}else {
						lastCondition.append("{").append(val).append("}");
					}
				}
			}
		}
		
		FilterOperand fo= null;
		if(joinCond.contains("AND")){
			fo= new FilterOperand(1,lastCondition.toString());
		}else {
			fo= new FilterOperand(0,lastCondition.toString());
		}	
		// With no selected node the operand is dropped, and the dialog still closes below.
		TreePath t= tree.getSelectionPath();
		if(t!=null) {
			DefaultMutableTreeNode curNode= (DefaultMutableTreeNode)t.getLastPathComponent();
			if(this.editExisting) {
				// Editing swaps the node's user object in place; nodeChanged tells a
				// DefaultTreeModel's listeners to redraw it.
				curNode.setUserObject(fo);
				if(tree.getModel() instanceof DefaultTreeModel) {
					((DefaultTreeModel)tree.getModel()).nodeChanged(curNode);
				}
				tree.validate();
				tree.repaint();
			}else {
				DefaultMutableTreeNode newNd= new DefaultMutableTreeNode(fo);					
				// A new operand goes right after a selected leaf among its siblings (a leaf at
				// index 2 puts it at index 3), or last under a selected node with children.
				// Insertion happens only with a DefaultTreeModel.
				if(curNode.isLeaf()){
					DefaultMutableTreeNode parent= (DefaultMutableTreeNode)curNode.getParent();
					int insertPos= parent.getIndex(curNode);
					if(tree.getModel() instanceof DefaultTreeModel) {
						((DefaultTreeModel)tree.getModel()).insertNodeInto(newNd,parent,insertPos+1);
					}
				}else if(curNode.getChildCount() > 0){
					TreeNode child= curNode.getLastChild();
					int insertPos= curNode.getIndex(child);
					if(tree.getModel() instanceof DefaultTreeModel) {
						((DefaultTreeModel)tree.getModel()).insertNodeInto(newNd,curNode,insertPos+1);	
					}
				}
			}	
		}			
		dispose();
	}
}
