/*
 * Renders filter tree rows with shared components that are reset on every call. Non-leaf nodes
 * become a single read-only condition field showing the node's text. Leaves become a panel holding
 * a fixed-width bold AND/OR connective and, beside it, the operand's expression. The value field
 * is sized to its text, measured in the bold form of its font.
 */
package CVS.G.f.a.filtereditor;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.editor.keys.ConditionOwner;
import CVS.editor.keys.ConditionStyle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class FilterTreeCellRenderer extends DefaultTreeCellRenderer {
     private JPanel  panel;
     private JTextField   operatorField;    
     private ConditionOwner valueField;     
     /**
      * Measures row text in the bold form of the value field's font.
      */
     private FontMetrics   metrics;
     private Color             selectedColor = new Color(151,203,255);

    
    public FilterTreeCellRenderer(){
        valueField = new ConditionOwner(null);
        valueField.setEditable(false);
        valueField.setStyle(new ConditionStyle());
        panel = new JPanel();
        panel.setOpaque(false);
        panel.setLayout(new BorderLayout());        
        // The connective field is fixed at the width of " AND " in its bold font, so AND, OR and
        // empty connectives all take the same space.
        operatorField = new JTextField(0);
        operatorField.setBorder(BorderFactory.createEmptyBorder());
        operatorField.setHorizontalAlignment(JTextField.CENTER);
        operatorField.setOpaque(false); 
        valueField.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        operatorField.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
        
        metrics = valueField.getFontMetrics(valueField.getFont().deriveFont(Font.BOLD)); 
        FontMetrics fm = operatorField.getFontMetrics(operatorField.getFont());
        int operatorHeight = fm.getHeight();
        int operatorWidth = fm.stringWidth(" AND "); 
        operatorField.setPreferredSize(new Dimension(operatorWidth, operatorHeight));              
        operatorField.setMinimumSize(new Dimension(operatorWidth, operatorHeight));  
        operatorField.setMaximumSize(new Dimension(operatorWidth, operatorHeight));  
        operatorField.setSize(new Dimension(operatorWidth, operatorHeight));
    }
    
    @Override
    public Component getTreeCellRendererComponent(JTree tree,
                                                  Object value,
                                                  boolean isSelected,
                                                  boolean isExpanded,
                                                  boolean isLeaf,
                                                  int row,
                                                  boolean hasFocus){
        // The superclass call is made for its effects on this label; the label is never returned,
        // and its text only carries the row text to the value field below.
        super.getTreeCellRendererComponent(tree, value, isSelected, isExpanded, isLeaf, row, hasFocus);
        operatorField.setText("");
        this.setText(String.valueOf(value));
        // Assumes every node in the tree is a DefaultMutableTreeNode.
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)value;
        Object node = treeNode.getUserObject();
        if (node instanceof FilterRule){
            FilterRule       rule = (FilterRule)node;
            if (rule.kind > 0) {
            }
        }
        if (node instanceof FilterOperand) {
            FilterOperand     operand = (FilterOperand)node;
            // A leading AND/OR word is cut from the text because operatorField draws it separately.
            String exp =  operand.toString().replaceFirst("^\\s*(AND|OR)\\b", "").trim();
            this.setText(exp);                 
            // Code 1 shows AND, 0 shows OR, and anything else, such as commit's -1, shows nothing.
            if (operand.operator == 1) operatorField.setText(" AND ");
            else if (operand.operator == 0) operatorField.setText(" OR ");
            else operatorField.setText("");            
        }        
        int wid = valueField.getPreferredSize().width;
        int height = valueField.getPreferredSize().height;
        if(this.getText() != null){
            valueField.setText(this.getText());
            // Text ending in NAN, in any case, is measured in upper case; for example, "x = nan"
            // is measured as "X = NAN".
            if(this.getText().toUpperCase().endsWith("NAN")) wid = metrics.stringWidth(this.getText().toUpperCase());
            else wid = metrics.charsWidth(this.getText().toCharArray(), 0, this.getText().length());
        }     
        // All four sizes get the same dimension, so the layout can neither stretch nor shrink the
        // field.
        valueField.setSize(new Dimension(wid, height));
        valueField.setPreferredSize(new Dimension(wid, height));
        valueField.setMinimumSize(new Dimension(wid, height));
        valueField.setMaximumSize(new Dimension(wid, height));
        valueField.setBackground(isSelected ? selectedColor : Color.WHITE);
        setIcon(null);
        // Leaves return the panel; other nodes return the value field alone.
        if(treeNode.isLeaf()){
            panel.add(operatorField, BorderLayout.WEST);    
            panel.add(valueField, BorderLayout.CENTER);
            return panel;
        }else return valueField;
    }
    

    

    




}
