/*
 * Edits one named filter expression as a two-level tree: each top-level node holds a FilterRule
 * (include or exclude), and its children hold FilterOperand conditions joined by AND or OR. The
 * text form lives in filterInput. refreshTree parses that text with Segmenter and rebuilds the
 * tree, and appendNodes walks the tree to turn it back into "+(...)" and "-(...)" text. Buttons,
 * popup menu items and the Enter/Escape shortcuts all send command strings to handleCommand.
 * Saving stores the text under a name in the filter manager's attribute metadata. Closing hides
 * and destroys the host and then this panel.
 */
package CVS.G.f.a.filtereditor;

import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.DisposablePanel;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.dialogs.InputWindow;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.shapes.ChartTheme;
import CVS.G.condition.FilterManager;
import CVS.G.f.c.expression.Operator;
import CVS.util.filter.manager.expression.ValueType;
import CVS.G.filter.manager.FilterException;
import CVS.G.f.a.orderentry.NewFilterWizard;
import CVS.IconLoader;
import CVS.editor.keys.ConditionModel;
import CVS.editor.keys.ConditionOwner;
import CVS.i18n.Messages;
import app.expr.parse.Segmenter;
import app.expr.parse.Token;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class FilterEditorPanel extends DisposablePanel {
	/**
	 * Created in createPopupMenu; passes each menu item's action command to handleCommand, so menu
	 * items and buttons share one dispatch.
	 */
	private ActionListener actionHandler;
	private StringActionListener buttonListener;
	/**
	 * Holds the expression text being edited and supplies the FilterManager used for field type
	 * lookup, storing and applying filters. The edit dialogs receive it together with filterTree.
	 */
	ConditionOwner filterInput;
	JTree filterTree;
	/**
	 * Hidden root whose children are rule nodes and whose grandchildren are operand nodes; destroy
	 * sets it to null, after which refreshTree does nothing.
	 */
	DefaultMutableTreeNode rootNode;
	private DefaultTreeModel treeModel;
	private FilterTreeCellRenderer cellRenderer;
	private GradientLabel filterLabel;
	/**
	 * Name the expression is stored under; a null or blank name at construction disables the
	 * editing buttons, and the wizard or the naming prompt in the save paths can replace it.
	 */
	private String filterName = null;
	private ComponentButton newRuleButton, newConditionButton, removeButton,
			wizardButton, editButton;
	private JMenuItem newRuleItem, newConditionItem, removeItem, wizardItem,
			editItem;
	private OkCancelPane okCancelPanel;
	/**
	 * Each string is passed to its ComponentButton and set as the matching menu item's action
	 * command; handleCommand compares incoming commands against these values.
	 */
	private final String newRuleCommand = "newRule",
			newConditionCommand = "newCondition", removeCommand = "remove",
			wizardCommand = "wizard", editCommand = "edit";
	private JPopupMenu popupMenu;
	/**
	 * Container that shows this panel; every close path hides and destroys it, and its shortcut
	 * manager carries the Enter and Escape bindings.
	 */
	private PopupContent dialogHost;
	private Font font;
	/**
	 * Set to the filter name on Cancel and on the save paths in saveAndClose; returned by
	 * getResultName.
	 */
	private String resultName;
	/**
	 * When true, saveAndClose applies the manager's combined expression again after storing a
	 * named filter.
	 */
	private boolean applyToServer = false;

	public FilterEditorPanel(FilterManager fl, PopupContent dialogHost,
			String name, String expression) {
		this.dialogHost = dialogHost;
		if (this.dialogHost != null) {
			this.dialogHost.addListener(new PanelListener(this));
		}
		this.filterName = name;
		buttonListener = this::handleCommand;
		filterInput = new ConditionOwner(fl);
		filterInput.setEditable(true);
		filterInput.setWrapping(false);
		filterInput.addKeyListener(new EnterKeyListener(this));
		filterInput.setModel(new ConditionModel());

		// An expression that starts with "(" gets a leading '+', so "(A)" becomes "+(A)", the
		// include-rule form that appendNodes produces.
		String exp = expression;
		if (exp != null && exp.trim().length() > 0
				&& exp.trim().charAt(0) == '(') {
			exp = '+' + exp;
		}
		filterInput.setExpression(exp);

		// One icon size is used for every scaled icon on the panel: 28 when the default plain font
		// is 28 points or larger, otherwise 16.
		int iconSize = 16;
		if (FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN).getSize() >= 28) {
			iconSize = 28;
		}

		// The north panel.
		filterLabel = new GradientLabel(this);
		filterLabel.setIcon(IconLoader.loadIconScaled("applied filter",
				iconSize));
		filterLabel.setText(Messages.getMessage("General", "Filter") + ":");
		filterLabel.setOpaque(true);
		filterLabel.setForeground(Color.YELLOW);
		Color labelBG = new Color(0, 80, 180);
		// Color.darker scales each channel by 0.7, so (0, 80, 180) becomes (0, 56, 126).
		labelBG = labelBG.darker();
		filterLabel.setBackground(labelBG);

		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new BorderLayout());
		CompoundBorder newBorder = BorderFactory.createCompoundBorder(
				new ChartTheme(), BorderFactory.createEmptyBorder(2, 2, 2, 2));
		filterPanel.add(filterInput, BorderLayout.CENTER);
		filterPanel.setBorder(newBorder);
		filterPanel.add(filterLabel, BorderLayout.WEST);
		GradientPanel northPanel = new GradientPanel(this);
		northPanel.setLayout(new BorderLayout());
		northPanel.add(filterPanel, BorderLayout.CENTER);
		CompoundBorder cb = BorderFactory.createCompoundBorder(BorderFactory
				.createMatteBorder(0, 0, 1, 0, new Color(0xb6, 0xba, 0xc0)),
				BorderFactory.createEmptyBorder(5, 5, 10, 2));
		filterPanel.add(filterInput, BorderLayout.CENTER);
		northPanel.setBorder(cb);

		rootNode = new DefaultMutableTreeNode();
		treeModel = new DefaultTreeModel(rootNode);
		// Edits made through treeModel, such as removals in removeSelected, are reported to this
		// listener.
		TreeChangeListener treeChangeListener = new TreeChangeListener(this);
		treeModel.addTreeModelListener(treeChangeListener);
		filterTree = new JTree();
		filterTree.setShowsRootHandles(true);
		filterTree.setRootVisible(false);
		filterTree.setModel(treeModel);
		// Single selection lets removeSelected, openEditDialog and the new-condition command each
		// act on exactly one path.
		filterTree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);

		cellRenderer = new FilterTreeCellRenderer();
		filterTree.setCellRenderer(cellRenderer);
		// Rows are 5 pixels taller than the default font size; a toggle click count of 0 stops
		// clicks from expanding or collapsing nodes.
		filterTree.setRowHeight(FontFactory.getInstance().resolveDefaultSize() + 5);
		filterTree.setToggleClickCount(0);

		filterTree.addKeyListener(new DeleteKeyListener(this));
		filterTree.addMouseListener(new TreeMouseListener(this));

		// Must run after filterTree and treeModel exist, because refreshTree sets the root on the
		// model and selects and expands tree rows.
		refreshTree();
		filterPanel.add(filterInput, BorderLayout.CENTER);

		GradientPanel eastPanel = new GradientPanel(this);
		eastPanel.setLayout(new BoxLayout(eastPanel, BoxLayout.Y_AXIS));
		eastPanel.setBackground(new Color(151, 203, 255));
		eastPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createMatteBorder(1, 0, 0, 0, new Color(0xb6, 0xba, 0xc0)),
				BorderFactory.createEmptyBorder(10, 10, 10, 10)));

		wizardButton = new ComponentButton(wizardCommand);
		wizardButton.setText(Messages.getMessage("General", "id_wizard"));
		wizardButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, 50));
		wizardButton.setIcon(IconLoader.loadIconScaled(
				"ib new indicator wizard small", iconSize));
		wizardButton.addFireListener(buttonListener);
		wizardButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		eastPanel.add(wizardButton);

		eastPanel.add(Box.createVerticalStrut(10));
		JSeparator seperator = new JSeparator(JSeparator.HORIZONTAL);
		seperator.setMaximumSize(new Dimension(Integer.MAX_VALUE, 10));
		eastPanel.add(seperator);
		eastPanel.add(Box.createVerticalStrut(10));

		newRuleButton = new ComponentButton(newRuleCommand);
		newRuleButton.setText(Messages.getMessage("OrderEntry", "id_new_rule"));
		newRuleButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, 50));
		newRuleButton.addFireListener(buttonListener);
		newRuleButton.setIcon(IconLoader.loadIconScaled("New rule", iconSize));
		newRuleButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		eastPanel.add(newRuleButton);

		eastPanel.add(Box.createVerticalStrut(5));
		newConditionButton = new ComponentButton(newConditionCommand);
		newConditionButton.setText(Messages.getMessage("General",
				"id_new_condition"));
		newConditionButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, 50));
		newConditionButton.addFireListener(buttonListener);
		newConditionButton.setIcon(IconLoader.loadIconScaled("Add filter",
				iconSize));
		newConditionButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		eastPanel.add(newConditionButton);

		eastPanel.add(Box.createVerticalStrut(5));
		removeButton = new ComponentButton(removeCommand);
		removeButton
				.setText((Messages.getMessage("General", "Remove")));
		removeButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, 50));
		removeButton.addFireListener(buttonListener);
		removeButton.setIcon(IconLoader.loadIconScaled("Remove filter",
				iconSize));
		removeButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		eastPanel.add(removeButton);

		eastPanel.add(Box.createVerticalStrut(5));
		editButton = new ComponentButton(editCommand);
		editButton.setText(Messages.getMessage("General", "Edit")
		);
		editButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, 50));
		editButton.addFireListener(buttonListener);
		editButton.setIcon(IconLoader.loadIconScaled("Edit Filter", iconSize));
		editButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		eastPanel.add(editButton);

		eastPanel.add(Box.createVerticalStrut(5));
		eastPanel.add(Box.createVerticalGlue());

		GradientPanel southPanel = new GradientPanel(this);
		southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.X_AXIS));
		southPanel.setBackground(new Color(151, 203, 255));
		southPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createMatteBorder(1, 0, 0, 0, new Color(0xb6, 0xba, 0xc0)),
				BorderFactory.createEmptyBorder(0, 0, 0, 0)));

		okCancelPanel = new OkCancelPane(BoxLayout.X_AXIS, 10, Messages
				.getMessage("OrderEntry", "Save"), Messages.getMessage(
				"General", "Cancel"), IconLoader.loadIcon("Save Settings large"),
				IconLoader.loadIcon("cancel"));
		okCancelPanel.setListener(buttonListener);
		okCancelPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
		southPanel.add(okCancelPanel);

		// Must run after filterTree is created, because the popup menu is attached to the tree.
		createPopupMenu(iconSize);

		// Only a non-blank name enables editing; setButtonsEnabled never touches the new-rule and
		// wizard controls, so a filter can still be started from nothing.
		if (this.filterName != null && this.filterName.trim().length() > 0) {
			setButtonsEnabled(true);
		} else {
			setButtonsEnabled(false);
		}

		setLayout(new BorderLayout());
		this.add(northPanel, BorderLayout.NORTH);
		this.add(eastPanel, BorderLayout.EAST);
		this.add(southPanel, BorderLayout.SOUTH);
		JScrollPane treeScroll = new JScrollPane(filterTree);
		this.add(treeScroll, BorderLayout.CENTER);
		setPreferredSize(new Dimension(750, 350));

		// Enter fires "Ok" (saveAndClose) and Escape fires "Cancel" (close without saving)
		// anywhere in the focused window, through handleCommand.
		KeyboardManager shortcuts = dialogHost.getShortcuts();
		shortcuts.registerAction(new KeyActionDescriptor("Ok",
				KeyEvent.VK_ENTER), JComponent.WHEN_IN_FOCUSED_WINDOW);
		shortcuts.registerAction(new KeyActionDescriptor("Cancel",
				KeyEvent.VK_ESCAPE), JComponent.WHEN_IN_FOCUSED_WINDOW);
		shortcuts.addActionListener(this::handleCommand);
	}

	/**
	 * Each menu item is created only while its field is null, so a later call reuses the existing
	 * items inside a fresh JPopupMenu. The menu order (condition, rule, remove, edit, wizard)
	 * differs from the button order.
	 */
	private void createPopupMenu(int iconSize) {
		actionHandler = event -> handleCommand(event.getActionCommand());
		Icon icon = null;
		popupMenu = new JPopupMenu();
		if (newConditionItem == null) {
			newConditionItem = new JMenuItem(Messages.getMessage("General",
					"id_new_condition"));
			newConditionItem.addActionListener(actionHandler);
			newConditionItem.setActionCommand(newConditionCommand);
			icon = IconLoader.loadIconScaled("Add filter", iconSize);
			newConditionItem.setIcon(icon);
		}
		popupMenu.add(newConditionItem);

		if (newRuleItem == null) {
			newRuleItem = new JMenuItem(Messages.getMessage("OrderEntry",
					"id_new_rule"));
			newRuleItem.addActionListener(actionHandler);
			newRuleItem.setActionCommand(newRuleCommand);
			icon = IconLoader.loadIconScaled("New rule", iconSize);
			newRuleItem.setIcon(icon);
		}
		popupMenu.add(newRuleItem);

		if (removeItem == null) {
			removeItem = new JMenuItem(Messages
					.getMessage("General", "Remove"));
			removeItem.addActionListener(actionHandler);
			removeItem.setActionCommand(removeCommand);
			icon = IconLoader.loadIconScaled("Remove filter", iconSize);
			removeItem.setIcon(icon);
		}
		popupMenu.add(removeItem);

		if (editItem == null) {
			editItem = new JMenuItem(Messages.getMessage("General", "Edit"));
			editItem.addActionListener(actionHandler);
			editItem.setActionCommand(editCommand);
			icon = IconLoader.loadIconScaled("Edit Filter", iconSize);
			editItem.setIcon(icon);
		}
		popupMenu.add(editItem);

		if (wizardItem == null) {
			wizardItem = new JMenuItem(Messages.getMessage("General",
					"id_wizard"));
			wizardItem.addActionListener(actionHandler);
			wizardItem.setActionCommand(wizardCommand);
			icon = IconLoader.loadIconScaled("ib new indicator wizard small",
					iconSize);
			wizardItem.setIcon(icon);
		}
		popupMenu.add(wizardItem);
		filterTree.setComponentPopupMenu(popupMenu);
	}

	/**
	 * Builds display text from a token: its value is the field, its subtype the comparator and its
	 * label the value. Example: field Name, comparator =, value abc of type STRING gives "[Name] =
	 * 'abc'". A PRICE or NUMBER value is appended bare, as in "[Price] > 10". A set type is
	 * wrapped in braces.
	 */
	private String formatCondition(Token t) {
		StringBuffer condition = new StringBuffer("");
		String field = t.getValue();
		String comparator = t.getSubtype().toString();
		String value = t.getLabel();

		// An empty or null field yields "". If the field's type is null or not one of the listed
		// types, the result stops at "[field] op " with a trailing space and no value.
		if (field != null && !field.equals("")) {
			condition.append('[');
			condition.append(field);
			condition.append(']');

			if (comparator != null) {
				condition.append(' ');
				condition.append(comparator.toString());
				condition.append(' ');

				if (value != null) {
					ValueType fieldType = filterInput.getFilterManager()
							.getAttributes().getFilterType(field);
					if (fieldType != null) {
						if (fieldType == ValueType.STRING) {
							condition.append("'").append(value).append("'");
						} else if (fieldType == ValueType.PRICE) {
							condition.append("").append(value).append("");
						} else if (fieldType == ValueType.NUMBER) {
							condition.append("").append(value).append("");
						} else if (ValueType.isSetType(fieldType)) {
							condition.append("{").append(value).append("}");
						}
					}
				}
			}
		}
		return condition.toString();
	}

	/**
	 * Rebuilds the tree from filterInput's text; when the text cannot be parsed, it writes text
	 * rebuilt from the current tree back into filterInput instead and leaves the tree as it is.
	 */
	final void refreshTree() {
		if (rootNode == null) {
			return;
		}
		Operator modifier = Operator.EOF;
		String filterText = filterInput.getExpression();

		// Normalizes to rule form: text already starting "+(" or "-(" is kept, text starting "("
		// gets "+", and anything else is wrapped. For example, "[A] > 1" becomes "+([A] > 1)".
		if (filterText != null && filterText.trim().length() > 0
				&& !filterText.startsWith("+(") && !filterText.startsWith("-(")) {
			if (filterText.startsWith("(")) {
				filterText = "+" + filterText;
			} else {
				StringBuilder temp = new StringBuilder();
				temp.append("+(").append(filterText).append(")");
				filterText = temp.toString();
			}
		}

		// Blank text leaves this list empty, so the loop below adds nothing and the tree ends up
		// cleared.
		Vector<Token> tokens = new Vector<Token>(1);
		if (filterText != null && filterText.trim().length() > 0) {
			try {
				tokens = Segmenter.segment(filterText);
			} catch (Exception ex) {
				StringBuilder sb = new StringBuilder();

				// Rebuilds text from the existing tree and adds the closing ")" that appendNodes
				// leaves open; when appendNodes fails, filterInput is left untouched.
				if (appendNodes(rootNode.children(), sb) >= 0) {
					if (sb.length() > 0 && !sb.toString().endsWith(")")) {
						sb.append(")");
					}

					filterInput.setExpression(sb.toString());
				}

				return;
			}
		}

		// modifier holds the previous token's connector. EOF means the current token starts a new
		// rule, and AND or OR means it continues the current rule.
		rootNode.removeAllChildren();
		DefaultMutableTreeNode curNode = null;
		for (Token token : tokens) {
			String conditionText = formatCondition(token);
			FilterRule rule = null;
			FilterOperand operand = null;
			// A PLUS token starts an include rule (kind 1) and a MINUS token starts an exclude
			// rule (kind 0); the rule's text is its first condition.
			if (modifier == Operator.EOF) {
				if (token.getType() == Operator.PLUS) {
					rule = new FilterRule(1, conditionText);
				} else if (token.getType() == Operator.MINUS) {
					rule = new FilterRule(0, conditionText);
				}
				if (rule != null) {
					curNode = new DefaultMutableTreeNode(rule);
				}
			}
			// The first condition of a rule gets operator -1 (no connector); later conditions get
			// 1 for AND and 0 for OR, the codes appendNodes turns back into text.
			if (modifier == Operator.AND) {
				operand = new FilterOperand(1, conditionText);
			} else if (modifier == Operator.OR) {
				operand = new FilterOperand(0, conditionText);
			} else if (modifier == Operator.EOF) {
				operand = new FilterOperand(-1, conditionText);
			}
			if (operand != null) {
				curNode.add(new DefaultMutableTreeNode(operand));
			}
			// A token whose modifier is EOF ends its rule, so the rule node is attached to the
			// root only once all of its conditions have been added.
			modifier = token.getModifier();
			if (modifier == Operator.EOF && curNode != null) {
				rootNode.add(curNode);
			}
		}

		// setRoot tells the tree about the new structure. The loop bound getRowCount grows as rows
		// expand, so every rule and its conditions end up expanded.
		if (treeModel != null && rootNode != null) {
			treeModel.setRoot(rootNode);
			filterTree.setSelectionInterval(0, 0);
			for (int x = 0; x < filterTree.getRowCount(); x++) {
				filterTree.expandRow(x);
			}
		}
	}

	/**
	 * A rule node, or the first condition (which stands for its rule), opens a FilterRuleDialog;
	 * any other condition opens a ConditionEditorDialog. A null path does nothing.
	 */
	void openEditDialog(TreePath path) {
		DefaultMutableTreeNode node = null;

		if (path != null) {
			node = (DefaultMutableTreeNode) path.getLastPathComponent();
			JDialog editDialog = null;

			if (node.isLeaf()) {
				if (((DefaultMutableTreeNode) node.getParent()).getFirstChild()
						.equals(node)) {
					editDialog = new FilterRuleDialog(filterInput, filterTree,
							true);
				} else {
					editDialog = new ConditionEditorDialog(filterInput,
							filterTree, true);
				}
			} else {
				editDialog = new FilterRuleDialog(filterInput, filterTree, true);
			}

			// The dialog is modal, so this call blocks until the user closes it; it uses the font
			// last accepted by setFont.
			editDialog.setFont(font);
			editDialog.setModal(true);
			editDialog.setLocationRelativeTo(this);
			editDialog.setVisible(true);
		}
	}

	/**
	 * Asks for confirmation, naming the node as a rule or a condition, then removes the selected
	 * node through treeModel so that listeners are notified.
	 */
	final void removeSelected() {
		TreePath path = filterTree.getSelectionPath();
		if (path == null) {
			return;
		}
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path
				.getLastPathComponent();

		// Defaults to the rule wording when the user object is neither a FilterRule nor a
		// FilterOperand.
		String nodeType = Messages.getMessage("General",
				"id_rule_lowercase");
		Object value = node.getUserObject();
		if (value != null) {
			if (value instanceof FilterRule) {
				nodeType = Messages
						.getMessage("General", "id_rule_lowercase");
			} else if (value instanceof FilterOperand) {
				nodeType = Messages.getMessage("General",
						"id_condition_lowercase");
			}
		}

		HashMap<String, String> replacements = new HashMap<String, String>(1);
		replacements.put("removeType", nodeType);
		String confirmString = Messages.getMessage("General",
				"id_remove_selected_type_message", replacements);
		String confirmTitle = Messages.getMessage("General", "id_delete_type",
				replacements);
		ConfirmationDialog cd = new ConfirmationDialog(confirmString, true,
				"Yes", "No", null, null, IconLoader.loadIcon("Close Modern Large"));
		cd.show(this, confirmTitle, true);
		if (!cd.wasConfirmed()) {
			return;
		}

		DefaultMutableTreeNode current = (DefaultMutableTreeNode) path
				.getLastPathComponent();

		if (node.isLeaf()) {
			DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node
					.getParent();

			// Removing the first condition while siblings remain promotes the next one: its
			// connector becomes -1 and its text becomes the rule's expression. If it was the only
			// condition, the whole rule is removed.
			if (parent.getFirstChild().equals(node)) {
				if (parent.getChildCount() > 1) {
					treeModel.removeNodeFromParent(current);

					DefaultMutableTreeNode child = (DefaultMutableTreeNode) parent
							.getFirstChild();
					Object obj = child.getUserObject();

					if (obj instanceof FilterOperand) {
						FilterOperand oldOperand = (FilterOperand) obj;
						oldOperand.operator = -1;
						child.setUserObject(oldOperand);
						Object parentObj = parent.getUserObject();
						if (parentObj instanceof FilterRule) {
							FilterRule parentRule = (FilterRule) parentObj;
							parentRule.expression = oldOperand.text;
						}
						treeModel.nodeChanged(child);
						filterTree.validate();
						filterTree.repaint();
					}
				} else {
					treeModel.removeNodeFromParent(parent);
				}
			} else {
				treeModel.removeNodeFromParent(current);
			}
		} else {
			treeModel.removeNodeFromParent(current);
		}
		// Selects the first row after any removal so that edit and new-condition still have a
		// target.
		filterTree.setSelectionInterval(0, 0);
	}

	/**
	 * Stores the current tree under filterName, asking for confirmation first unless the tokens
	 * match the stored definition. Runs before the wizard replaces the expression.
	 */
	private void saveFilter() {
		StringBuilder filterText = new StringBuilder();
		String conditionText = null;
		// Proceeds only when every condition re-parsed (appendNodes returned 0); empty text stores
		// nothing.
		if (appendNodes(rootNode.children(), filterText) == 0) {
			conditionText = filterText.toString();
			if (conditionText == null || conditionText.trim().length() == 0) {
				return;
			}
			// appendNodes closes a rule only when the next rule starts, so the last ")" is added
			// here.
			if (!conditionText.endsWith(")")) {
				conditionText = conditionText + ")";
			}
			boolean unchanged = false;
			// With no name, unchanged stays false and the confirmation is always shown.
			if (filterName != null) {
				String old = filterInput.getFilterManager()
						.getAttributeMetadata().getValue(filterName);
				unchanged = true;
				try {
					Vector<Token> oldTokens = Segmenter.segment(old), currentTokens = Segmenter
							.segment(conditionText);

					// Two texts count as unchanged only when both parse to the same number of
					// tokens and every pair matches on type, modifier, value, subtype and label;
					// any parse exception counts as a change.
					if (oldTokens.size() == currentTokens.size()) {
						for (int x = 0, xEnd = oldTokens.size(); x < xEnd; x++) {
							Token oldToken = oldTokens.get(x), currentToken = currentTokens
									.get(x);
							if (oldToken.getType() != currentToken.getType()) {
								unchanged = false;
								break;
							}
							if (oldToken.getModifier() != currentToken
									.getModifier()) {
								unchanged = false;
								break;
							}
							if (!oldToken.getValue().equals(
									currentToken.getValue())) {
								unchanged = false;
								break;
							}
							if (!oldToken.getSubtype().equals(
									currentToken.getSubtype())) {
								unchanged = false;
								break;
							}
							if (!oldToken.getLabel().equals(
									currentToken.getLabel())) {
								unchanged = false;
								break;
							}
						}
					} else {
						unchanged = false;
					}
				} catch (Exception e) {
					unchanged = false;
				}

			}
			if (!unchanged) {
				String questionText = "Do you want to save your filter?";
				String separator = "\n";
				// The question is 32 characters long, so lines break every 64 characters. Example:
				// a 150-character text gives round(150/64) + 1 = 3 passes, which insert breaks at
				// 64 and 128; the pass for 192 is skipped because the text is shorter.
				int maxCharacters = questionText.length() * 2;
				int textLength = conditionText.length();

				String displayText = conditionText;
				// Angle brackets are escaped so the confirmation text cannot be read as markup.
				displayText = displayText.replace("<", "&lt;");
				displayText = displayText.replace(">", "&gt;");

				if (textLength > maxCharacters) {
					StringBuilder newText = new StringBuilder();
					newText.append(displayText);
					int totalLines = Math
							.round((float) textLength / maxCharacters) + 1;

					for (int x = 1; x <= totalLines; x++) {
						if (maxCharacters * x < newText.length()) {
							newText.insert(maxCharacters * x, separator);
						}
					}

					displayText = newText.toString();
				}

				String filterSaveQuestion = "";
				String title = Messages.getMessage("OrderEntry", "Question");
				HashMap<String, String> replacements = new HashMap<String, String>(
						2);

				replacements.put("separator", separator);
				replacements.put("definition", displayText.equals("") ? "-"
						: displayText);
				filterSaveQuestion = Messages.getMessage("OrderEntry",
						"filter_save_definition", replacements);
				ConfirmationDialog cd = new ConfirmationDialog(
						filterSaveQuestion, false, Messages.getMessage(
								"General", "Yes"), Messages.getMessage(
								"General", "No"), null, null, IconLoader.loadIcon("Close Modern Large"));
				cd.show(this, title, true);
				if (!cd.wasConfirmed()) {
					return;
				}
			}
			String newTag = "";
			// A named filter is stored under its name, even when unchanged. An unnamed, changed
			// filter prompts for a name, and a blank or cancelled name leaves it unstored.
			if (filterName != null && filterName.length() != 0) {
				filterInput.getFilterManager().getAttributeMetadata().put(
						filterName, conditionText);
			} else if (!unchanged) {
				String inputTitle = Messages.getMessage("OrderEntry",
						"Filter Name");

				String msgText = Messages
						.getMessage("OrderEntry",
								"What do you want to call your filter?");
				InputWindow inputWindow = new InputWindow(inputTitle, msgText,
						newTag);
				inputWindow.show(this, true);
				String userTag = inputWindow.getInputText();
				if (userTag != null && userTag.length() > 0) {
					filterInput.getFilterManager().getAttributeMetadata()
							.put(userTag, conditionText);
					filterName = userTag;
				}
			}
		}
	}

	/**
	 * Stores the tree and closes the host. A failed rebuild or an empty tree closes without
	 * storing, and a named filter whose tokens match the stored definition also closes without
	 * storing.
	 */
	final void saveAndClose() {
		StringBuilder filterText = new StringBuilder();
		String conditionText = null;

		if (appendNodes(rootNode.children(), filterText) == 0) {
			conditionText = filterText.toString();
			if (conditionText == null || conditionText.trim().length() == 0) {
				dialogHost.setVisible(false);
				dialogHost.destroy();
				destroy();
				return;
			}

			if (!conditionText.endsWith(")")) {
				conditionText = conditionText + ")";
			}

			boolean unchanged = false;
			if (filterName != null) {
				String old = filterInput.getFilterManager()
						.getAttributeMetadata().getValue(filterName);
				// resultName is set before the comparison, so it names the filter even when
				// nothing was changed.
				resultName = filterName;
				unchanged = true;
				try {
					Vector<Token> oldTokens = Segmenter.segment(old), currentTokens = Segmenter
							.segment(conditionText);
					// loop through tokens and compare with each other to
					// see if there have been changes to the old filter
					if (oldTokens.size() == currentTokens.size()) {
						for (int x = 0, xEnd = oldTokens.size(); x < xEnd; x++) {
							Token oldToken = oldTokens.get(x), currentToken = currentTokens
									.get(x);
							if (oldToken.getType() != currentToken.getType()) {
								unchanged = false;
								break;
							}
							if (oldToken.getModifier() != currentToken
									.getModifier()) {
								unchanged = false;
								break;
							}
							if (!oldToken.getValue().equals(
									currentToken.getValue())) {
								unchanged = false;
								break;
							}
							if (!oldToken.getSubtype().equals(
									currentToken.getSubtype())) {
								unchanged = false;
								break;
							}
							if (!oldToken.getLabel().equals(
									currentToken.getLabel())) {
								unchanged = false;
								break;
							}
						}
					} else {
						unchanged = false;
					}
				} catch (Exception e) {
					unchanged = false;
				}

				if (unchanged == true) {
					dialogHost.setVisible(false);
					dialogHost.destroy();
					destroy();
					return;
				}
			}

			// response stays 0 in this method, so a named filter takes the store branch and an
			// unnamed filter takes the naming prompt.
			int response = 0;
			if (!unchanged) {
				String questionText = "Do you want to save your filter?";
				String separator = "<br/>";
				int maxCharacters = questionText.length() * 2;
				int textLength = conditionText.length();

				String originalText = conditionText;
				originalText = originalText.replace("<", "&lt;");
				originalText = originalText.replace(">", "&gt;");

				if (textLength > maxCharacters) {
					StringBuilder newText = new StringBuilder();
					newText.append(conditionText);
					int totalLines = Math
							.round((float) textLength / maxCharacters) + 1;

					for (int x = 1; x <= totalLines; x++) {
						if (maxCharacters * x < newText.length()) {
							newText.insert(maxCharacters * x, separator);
						}
					}

					newText.toString();
				}
			}

			String newTag = "";
			// The named path always closes, even when applying the expression raises a
			// FilterException.
			if (filterName != null && filterName.length() != 0) {
				if (response != 1) {
					filterInput.getFilterManager().getAttributeMetadata()
							.put(filterName, conditionText);

					// After storing, the manager's combined expression is applied again. A
					// FilterException is shown to the user, and the dialog still closes.
					if (applyToServer) {
						String filterFinalExpression = filterInput
								.getFilterManager().getExpression();
						try {
							filterInput.getFilterManager().applyExpression(
									filterFinalExpression);
						} catch (FilterException fx) {
							fx.printStackTrace();
							fx.showInvalidDialog(this);
						}
					}

					dialogHost.setVisible(false);
					dialogHost.destroy();
					destroy();
				} else if (response == 1) {
					dialogHost.setVisible(false);
					dialogHost.destroy();
					destroy();
				}
			} else if (response == 0 || unchanged == true) {
				String inputTitle = Messages.getMessage("OrderEntry",
						"Filter Name");
				String msgText = Messages
						.getMessage("OrderEntry",
								"What do you want to call your filter?");
				InputWindow inputWindow = new InputWindow(inputTitle, msgText,
						newTag);
				inputWindow.show(this, true);
				String userTag = inputWindow.getInputText();
				// If the user enters no name, nothing is stored and the panel stays open.
				if (userTag != null && userTag.length() > 0) {
					filterInput.getFilterManager().getAttributeMetadata()
							.put(userTag, conditionText);
					resultName = userTag;
					filterName = userTag;
					dialogHost.setVisible(false);
					dialogHost.destroy();
					destroy();
				}
			}
		} else {
			dialogHost.setVisible(false);
			dialogHost.destroy();
			destroy();
		}
	}

	public void setApplyToServer(boolean b) {
		applyToServer = b;
	}

	/**
	 * Toggles the condition, edit, remove and OK/Cancel controls; the new-rule and wizard controls
	 * keep their state. Null checks allow a call before all the controls exist.
	 */
	final void setButtonsEnabled(boolean state) {
		if (newConditionButton != null) {
			newConditionButton.setEnabled(state);
		}
		if (editButton != null) {
			editButton.setEnabled(state);
		}
		if (removeButton != null) {
			removeButton.setEnabled(state);
		}
		if (okCancelPanel != null) {
			okCancelPanel.setEnabled(state);
		}
		if (newConditionItem != null) {
			newConditionItem.setEnabled(state);
		}
		if (editItem != null) {
			editItem.setEnabled(state);
		}
		if (removeItem != null) {
			removeItem.setEnabled(state);
		}
	}

	/**
	 * Dispatches command strings from buttons, menu items, the OK/Cancel pane and keyboard
	 * shortcuts; a null command is ignored.
	 */
	private void handleCommand(String cmd) {
		if (cmd == null) {
			return;
		}

		if (newRuleCommand.equals(cmd)) {
			FilterRuleDialog frd = new FilterRuleDialog(filterInput, filterTree,
					false);
			frd.setFont(getFont());
			frd.setModal(true);
			frd.setLocationRelativeTo(this);
			frd.setVisible(true);
		} else if (newConditionCommand.equals(cmd)) {
			// A new condition needs a selected node to attach to, so nothing opens without a
			// selection.
			TreePath selectionPath = filterTree.getSelectionPath();
			if (selectionPath == null) {
				return;
			}
			ConditionEditorDialog ced = new ConditionEditorDialog(filterInput,
					filterTree, false);
			ced.setDialogTitle(Messages
					.getMessage("General", "id_new_condition"));
			ced.setFont(font);
			ced.setModal(true);
			ced.setLocationRelativeTo(this);
			ced.setVisible(true);
		} else if (editCommand.equals(cmd)) {
			openEditDialog(filterTree.getSelectionPath());
		} else if (wizardCommand.equals(cmd)) {
			// Saves the current filter first, because a finished wizard replaces both the
			// expression and the name. The wizard is destroyed whether or not it finished.
			saveFilter();
			try {
				NewFilterWizard nfw = new NewFilterWizard(filterInput
						.getFilterManager().getAttributes());
				nfw.show(this, true);
				if (nfw.isFinished()) {
					filterInput.setExpression(nfw.getFilterText());
					filterName = nfw.getFilterName();
					refreshTree();
				}
				nfw.destroy();
			} catch (FilterException fx) {
				fx.showInvalidDialog(this);
			}
		} else if (removeCommand.equals(cmd)) {
			removeSelected();
		} else if ("Cancel".equals(cmd)) {
			// Cancel keeps the existing name as the result but stores nothing.
			if (filterName != null) {
				resultName = filterName;
			}
			dialogHost.setVisible(false);
			dialogHost.destroy();
			destroy();
		} else if ("Ok".equals(cmd)) {
			saveAndClose();
		}
	}

	@SuppressWarnings("unchecked")
	public int appendNodes(Enumeration nodes, StringBuilder filterString) {
		while (nodes.hasMoreElements()) {
			Object topElement = nodes.nextElement();
			if (topElement instanceof DefaultMutableTreeNode) {
				DefaultMutableTreeNode tempRoot = (DefaultMutableTreeNode) topElement;
				Object o = tempRoot.getUserObject();
				if (o instanceof FilterRule) {
					FilterRule tempRule = (FilterRule) o;
					// A rule closes the previous rule's parenthesis only when text already exists,
					// so the first rule adds no stray ")".
					if (filterString.length() > 0) {
						filterString.append(")");
					}

					if (tempRule.kind > 0) {
						filterString.append("+(");
					} else {
						filterString.append("-(");
					}

					if (appendNodes(tempRoot.children(), filterString) < 0) {
						return -1;
					}
				}
				if (o instanceof FilterOperand) {
					FilterOperand tempOperand = (FilterOperand) o;
					String originalCondition = tempOperand.text;
					Token newCondition;
					String operand = "";

					// Connector to the previous condition
					if (tempOperand.operator > 0) {
						operand = " AND ";
					} else if (tempOperand.operator == 0) {
						operand = " OR ";
					}

					// Each condition is wrapped as a rule and parsed again, so its text passes
					// through formatCondition and gets the same quoting as the tree display.
					originalCondition = "+(" + originalCondition + ")";

					try {
						newCondition = (Token) Segmenter.segment(
								originalCondition).elementAt(0);
						filterString.append(operand
								+ formatCondition(newCondition));
					} catch (Exception nfe) {
						filterString.delete(0, filterString.length()); // reset
						return -1;
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Ignores null and the font already set. Swing may call this during super-construction, before
	 * the fields are assigned, so the null checks must stay. The UIManager entry changes the font
	 * of every JOptionPane in the application.
	 */
	@Override
	public void setFont(Font f) {
		if (f != null && !f.equals(font)) {
			super.setFont(f);
			font = f;

			if (filterInput != null) {
				filterInput.setFont(font);
				newRuleButton.setFont(font);
				newConditionButton.setFont(font);
				editButton.setFont(font);
				removeButton.setFont(font);
				wizardButton.setFont(font);
				okCancelPanel.setFont(font);

				newRuleItem.setFont(font);
				newConditionItem.setFont(font);
				editItem.setFont(font);
				removeItem.setFont(font);
				wizardItem.setFont(font);
			}

			if (filterTree != null) {
				filterTree.setFont(font);
			}

			if (filterLabel != null) {
				filterLabel.setFont(font);
			}

			UIManager.put("JOptionPane.font", font);

			updatePreferredSize();
		}
	}

	/**
	 * Sizes the panel from its button labels and icons: each button adds its text width plus icon
	 * width plus 50, and twice the OK/Cancel pane's width is added. Height is seven font lines
	 * plus 200, so a 16-pixel font gives 312. Preferred, minimum and maximum sizes are all fixed
	 * to this one size.
	 */
	private void updatePreferredSize() {
		if (!isVisible()) {
			return;
		}

		if (newRuleButton == null) {
			return;
		}

		if (font == null) {
			return;
		}

		int width, height;
		width = 0;
		FontMetrics metrics = newRuleButton.getFontMetrics(font);
		int iconGap = 50;
		// buttons width
		width += metrics.stringWidth(newRuleButton.getText())
				+ newRuleButton.getIcon().getIconWidth() + iconGap;
		width += metrics.stringWidth(newConditionButton.getText())
				+ newConditionButton.getIcon().getIconWidth() + iconGap;
		width += metrics.stringWidth(editButton.getText())
				+ editButton.getIcon().getIconWidth() + iconGap;
		width += metrics.stringWidth(removeButton.getText())
				+ removeButton.getIcon().getIconWidth() + iconGap;
		width += metrics.stringWidth(wizardButton.getText())
				+ wizardButton.getIcon().getIconWidth() + iconGap;
		width += okCancelPanel.getWidth() * 2;
		// General height
		height = metrics.getHeight() * 7 + 200;
		Dimension ps = new Dimension(width, height);
		setPreferredSize(ps);
		setMinimumSize(ps);
		setMaximumSize(ps);
		setSize(ps);
		validate();
		repaint();
	}

	@Override
	public void destroy() {
		// Returns without releasing anything when canClose() is true.
		if (canClose()) {
			return;
		}

		// Clearing rootNode makes later refreshTree calls return at once, which stops listeners
		// that fire during teardown from rebuilding the tree.
		if (rootNode != null) {
			rootNode = null;
		}
		if (treeModel != null) {
			treeModel = null;
		}
		if (dialogHost != null) {
			dialogHost = null;
		}
		this.removeAll();
		// disposing
		if (newConditionButton != null) {
			newConditionButton.dispose();
		}
		if (newRuleButton != null) {
			newRuleButton.dispose();
		}
		if (editButton != null) {
			editButton.dispose();
		}
		if (removeButton != null) {
			removeButton.dispose();
		}
		if (wizardButton != null) {
			wizardButton.dispose();
		}
		super.destroy();
	}

	/**
	 * Returns the name recorded by Cancel or by saveAndClose; it is null if neither set one.
	 */
	public String getResultName() {
		return resultName;
	}
}
