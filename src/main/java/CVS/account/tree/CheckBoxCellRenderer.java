/*
 * Paints each tree row as a tri-state check box whose icon follows the node's state; this panel
 * only holds the check box.
 */
package CVS.account.tree;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.tree.TreeCellRenderer;

public class CheckBoxCellRenderer extends JPanel implements TreeCellRenderer 
{
  protected TriStateCheckBox checkBox;

  public CheckBoxCellRenderer(){
    setLayout(null);

    add(checkBox = new TriStateCheckBox());
    checkBox.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    checkBox.setBackground(UIManager.getColor("Tree.textBackground"));
  }

  @Override
  public Component getTreeCellRendererComponent(
      JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row, boolean hasFocus) {

      // The tree's conversion uses the node's toString, for example "AC: " plus the account for a
      // key-backed leaf.
      String stringValue = tree.convertValueToText(value, isSelected, expanded, leaf, row, hasFocus);    
      this.setEnabled(tree.isEnabled());

      // Every value must be a CheckedTreeNode, or this cast fails.
      CheckedTreeNode node = (CheckedTreeNode) value;
      checkBox.setState(node.getState());
      checkBox.setText(stringValue);

      // The check box, not this panel, is what the tree paints.
      return checkBox;
   }    

  // Look-and-feel supplied colors are dropped, so this
  // component will be seen as transparent.
  @Override
  public void setBackground(Color color) 
{
    if (color instanceof ColorUIResource)
      color = null;
    super.setBackground(color);
  }
}
