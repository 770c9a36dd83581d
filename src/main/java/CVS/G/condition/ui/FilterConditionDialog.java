/*
 * Modal dialog that edits the conditions of one attribute inside a filter expression. The
 * constructor first makes the expression start with a "+(" or "-(" group and splits it into tokens
 * with the Segmenter. It then builds a tree whose group nodes hold LoopCondition objects and whose
 * leaves hold ConditionNode objects. collectConditions flattens that tree into the conditions
 * list, and initComponents shows a ConditionPanel for each condition on the dialog's attribute.
 * appendExpression turns the tree back into text, and buildExpression joins the current values.
 */
package CVS.G.condition.ui;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.G.condition.FilterManager;
import app.expr.parse.Segmenter;
import app.expr.parse.Token;
import CVS.G.f.c.expression.Operator;
import CVS.util.filter.manager.expression.ValueType;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

public class FilterConditionDialog extends JDialog {
    private JButton okButton;
    private JButton cancelButton;
    /**
     * Kept only when editing; parsing still uses the constructor argument either way.
     */
    String expression;
    Font font;
    FilterManager filterEditor;
    DefaultMutableTreeNode treeRoot;
    static String okText = "OK";
    static String cancelText = "Cancel";
    String attributeName;
    boolean isOrGroup = false;
    /**
     * ConditionNode objects in depth-first tree order, filled by collectConditions.
     */
    private ObjectList conditions = new ObjectList();

    public FilterConditionDialog(String expression, boolean editing, FilterManager filterEditor, boolean isOrGroup, String attributeName) {
        if (editing) {
            this.expression = expression;
        }
        this.attributeName = attributeName;
        this.isOrGroup = isOrGroup;
        this.font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        this.filterEditor = filterEditor;

        treeRoot = new DefaultMutableTreeNode();
        // Parsing must come before collectConditions, and initComponents needs the filled list to
        // build its panels.
        parseExpression(expression);
        collectConditions(treeRoot.children());

        if (editing) {
            setTitle("Edit Condition");
        } else {
            setTitle("Add new condition");
        }

        setAlwaysOnTop(true);
        setModal(true);
        initComponents(editing);
    }

    /**
     * After this, the dialog's tree, list and manager are null, so no other method may be called
     * on it.
     */
    public void clear() {
        if (filterEditor != null) {
            filterEditor = null;
        }
        treeRoot = null;
        conditions = null;
        filterEditor = null;
        this.removeAll();
    }

    /**
     * Joins every condition's value with commas, whatever its attribute. For example, values "5"
     * and "7" give "5,7".
     */
    public String buildExpression() {
        StringBuilder builder = new StringBuilder();

        for (int index = 0; index < conditions.size(); ++index) {
            builder.append(((ConditionNode) conditions.get(index)).value);
            if (index < conditions.size() - 1) {
                builder.append(",");
            }
        }

        return builder.toString();
    }

    /**
     * For a group node, it closes the previous group with ")" when text already exists, then opens
     * "+(" for kind > 0 or "-(" otherwise, and recurses into the children. Each condition is
     * wrapped in "+(...)", segmented again and rebuilt from its first token, after an " AND " or "
     * OR " prefix for connector 1 or 0. The last group's ")" is not added. On a segmenting
     * failure, the builder is emptied and -1 is returned up through every level.
     */
    public int appendExpression(Enumeration enumeration, StringBuilder builder) {
        while (enumeration.hasMoreElements()) {
            Object element = enumeration.nextElement();
            if (element instanceof DefaultMutableTreeNode) {
                Object userObject = ((DefaultMutableTreeNode) element).getUserObject();
                if (userObject instanceof LoopCondition) {
                    if (builder.length() > 0) {
                        builder.append(")");
                    }
                    if (((LoopCondition) userObject).kind > 0) {
                        builder.append("+(");
                    } else {
                        builder.append("-(");
                    }

                    if (appendExpression(((DefaultMutableTreeNode) element).children(), builder) < 0) {
                        return -1;
                    }
                }

                if (userObject instanceof ConditionNode) {
                    String conditionText = ((ConditionNode) userObject).expression;
                    String connector = "";
                    if (((ConditionNode) userObject).operator > 0) {
                        connector = " AND ";
                    } else if (((ConditionNode) userObject).operator == 0) {
                        connector = " OR ";
                    }
                    conditionText = "+(" + conditionText + ")";

                    try {
                        Vector elements = Segmenter.segment(conditionText);
                        conditionText = connector + formatCondition((Token) elements.elementAt(0));
                        builder.append(conditionText);
                    } catch (Exception exception) {
                        builder.delete(0, builder.length());
                        return -1;
                    }
                }
            }
        }

        return 0;
    }

    private void initComponents(boolean editing) {
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        DialogButtonListener buttonListener = new DialogButtonListener(this);
        // OK and Cancel share one listener, which is told whether the dialog was opened for
        // editing.
        buttonListener.commitOnClose = editing;

        this.okButton = new JButton();
        this.okButton.setText(Messages.getMessage("General", okText));
        // The untranslated text is the action command, while the label is looked up through
        // Messages.
        this.okButton.setActionCommand(okText);
        this.okButton.setFont(font);
        this.okButton.addActionListener(buttonListener);

        this.cancelButton = new JButton();
        this.cancelButton.setText(Messages.getMessage("General", cancelText));
        this.cancelButton.setActionCommand(cancelText);
        this.cancelButton.setFont(font);
        this.cancelButton.addActionListener(buttonListener);

        JPanel buttonPanel = new JPanel();
        buttonPanel.add(this.okButton);
        buttonPanel.add(this.cancelButton);

        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        contentPanel.add(mainPanel);

        JPanel headerPanel = new JPanel();
        JLabel headerLabel = new JLabel();
        headerLabel.setText("Edit condition for: " + attributeName);
        headerLabel.setFont(font);
        headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.Y_AXIS));
        headerLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        headerPanel.add(headerLabel);
        headerPanel.add(Box.createVerticalStrut(10));
        contentPanel.add(headerPanel);

        for (int index = 0; index < conditions.size(); ++index) {
            // Only conditions whose attribute equals the dialog's attribute, ignoring case, get a
            // panel; the others stay in the list.
            if (((ConditionNode) conditions.get(index)).attribute.equalsIgnoreCase(attributeName)) {
                ConditionPanel conditionPanel = new ConditionPanel(this, (ConditionNode) conditions.get(index));
                contentPanel.add(conditionPanel);
                contentPanel.add(Box.createVerticalStrut(5));
            }
        }

        contentPanel.add(buttonPanel);
        this.setContentPane(contentPanel);
        this.pack();
    }

    /**
     * Text without a leading sign is wrapped first. For example, "[A] = 1" becomes "+([A] = 1)"
     * and "(x)" becomes "+(x)". Null or blank text gives no tokens, so the tree is simply cleared.
     */
    private void parseExpression(String expression) {
        if (treeRoot == null) {
            return;
        }

        Operator currentOperator = Operator.EOF;

        if (expression != null && expression.trim().length() > 0 && !expression.startsWith("+(") && !expression.startsWith("-(")) {
            if (expression.startsWith("(")) {
                expression = "+" + expression;
            } else {
                expression = "+(" + expression + ")";
            }
        }

        Vector tokens = new Vector(1);
        if (expression != null && expression.trim().length() > 0) {
            try {
                tokens = Segmenter.segment(expression);
            } catch (Exception ex) {
                StringBuilder builder = new StringBuilder();
                if (appendExpression(treeRoot.children(), builder) >= 0 && builder.length() > 0 && !builder.toString().endsWith(")")) {
                    builder.append(")");
                }
                return;
            }
        }

        treeRoot.removeAllChildren();

        DefaultMutableTreeNode currentGroupNode = null;
        for (Enumeration e = tokens.elements(); e.hasMoreElements(); ) {
            Token token = (Token) e.nextElement();
            String displayText = formatCondition(token);
            LoopCondition loopCondition = null;
            ConditionNode conditionNode = null;

            // A new group starts only right after a token whose modifier was EOF: PLUS gives kind
            // 1 and MINUS gives kind 0.
            if (currentOperator == Operator.EOF) {
                if (token.getType() == Operator.PLUS) {
                    loopCondition = new LoopCondition(this, 1, displayText);
                } else if (token.getType() == Operator.MINUS) {
                    loopCondition = new LoopCondition(this, 0, displayText);
                }
                if (loopCondition != null) {
                    currentGroupNode = new DefaultMutableTreeNode(loopCondition);
                }
            }

            // Every node gets the value type of the dialog's attribute, not of the token's own
            // attribute.
            ValueType attrType = filterEditor.getAttributes().getFilterType(attributeName);

            // The previous token's modifier picks the connector code: AND gives 1, OR gives 0 and
            // EOF gives -1.
            if (currentOperator == Operator.AND) {
                conditionNode = new ConditionNode(this, 1, displayText, token.getValue(), token.getLabel(), token.getSubtype().toExpression(), attrType);
            } else if (currentOperator == Operator.OR) {
                conditionNode = new ConditionNode(this, 0, displayText, token.getValue(), token.getLabel(), token.getSubtype().toExpression(), attrType);
            } else if (currentOperator == Operator.EOF) {
                conditionNode = new ConditionNode(this, -1, displayText, token.getValue(), token.getLabel(), token.getSubtype().toExpression(), attrType);
            }

            if (conditionNode != null) {
                DefaultMutableTreeNode conditionTreeNode = new DefaultMutableTreeNode(conditionNode);
                // This needs a group to have been started, so the first token must be a PLUS or
                // MINUS group.
                currentGroupNode.add(conditionTreeNode);
            }

            // A token whose modifier is EOF ends its group, which is then attached to the root.
            currentOperator = token.getModifier();
            if (currentOperator == Operator.EOF && currentGroupNode != null) {
                treeRoot.add(currentGroupNode);
            }
        }
    }

    /**
     * Builds "[attr] op value", quoting the value by the attribute's type. For example, Price of
     * type PRICE with ">" and "10" gives "[Price] > 10", and a STRING type gives "'10'". An empty
     * attribute gives "". An unknown type or null label leaves only "[attr] op ".
     */
    private String formatCondition(Token token) {
        StringBuffer buffer = new StringBuffer("");
        String attribute = token.getValue();
        String subtype = token.getSubtype().toString();
        String label = token.getLabel();
        if (attribute != null && !attribute.equals("")) {
            buffer.append('[');
            buffer.append(attribute);
            buffer.append(']');
            if (subtype != null) {
                buffer.append(' ');
                buffer.append(subtype.toString());
                buffer.append(' ');
                if (label != null) {
                    ValueType valueType = filterEditor.getAttributes().getFilterType(attribute);
                    if (valueType != null) {
                        if (valueType == ValueType.STRING) {
                            buffer.append("'").append(label).append("'");
                        } else if (valueType == ValueType.PRICE) {
                            buffer.append("").append(label).append("");
                        } else if (valueType == ValueType.NUMBER) {
                            buffer.append("").append(label).append("");
                        } else if (ValueType.usesBraces(valueType)) {
                            buffer.append("{").append(label).append("}");
                        }
                    }
                }
            }
        }

        return buffer.toString();
    }

    /**
     * Depth first: group nodes are descended and condition nodes are appended in the order met.
     */
    private void collectConditions(Enumeration enumeration) {
        while (enumeration.hasMoreElements()) {
            Object element = enumeration.nextElement();
            if (element instanceof DefaultMutableTreeNode) {
                Object userObject = ((DefaultMutableTreeNode) element).getUserObject();
                if (userObject instanceof LoopCondition) {
                    collectConditions(((DefaultMutableTreeNode) element).children());
                }

                if (userObject instanceof ConditionNode) {
                    conditions.add((ConditionNode) userObject);
                }
            }
        }

    }

    /**
     * Returns false as soon as a condition on attribute "contract", ignoring case, has raw
     * operator text other than "=*"; an empty list gives true.
     */
    final boolean hasNoContractRestriction() {
        boolean result = true;

        for (int index = 0; index < conditions.size(); ++index) {
            if (((ConditionNode) conditions.get(index)).attribute.equalsIgnoreCase("contract") && !((ConditionNode) conditions.get(index)).rawValue.equalsIgnoreCase("=*")) {
                result = false;
                break;
            }
        }

        return result;
    }
}
