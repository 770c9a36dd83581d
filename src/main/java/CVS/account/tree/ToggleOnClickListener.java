/*
 * Turns a click on a tree row into a full check or uncheck of that node, which propagates to its
 * children and parents, then marks the settings dirty and refreshes the tree.
 */
package CVS.account.tree;

import CVS.orderentry3.SobSettings;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

class ToggleOnClickListener extends  MouseAdapter
  {
    JTree tree;
    ToggleOnClickListener(CheckTree t1,JTree tree) 
    {
      super();
      this.tree=tree;
    }
    @Override
    public void mouseClicked(MouseEvent e) 
    {
    
      int x = e.getX();
      int y = e.getY();
      int row = tree.getRowForLocation(x, y);
      TreePath path = tree.getPathForRow(row);

      if (path == null)  // A click outside any row gives no path and is ignored.
        return;

      CheckedTreeNode node = (CheckedTreeNode) path.getLastPathComponent();
      // Any state other than 2, including the partial state 1, becomes checked; only a fully
      // checked node is cleared.
      boolean checked=!node.isChecked();
      if (checked)
        node.setState(2);
      else
        node.setState(0);
        
      SobSettings.getInstance().setDirty(true);
      DefaultTreeModel model=(DefaultTreeModel)tree.getModel();
      model.nodeChanged(node);
    
      //revalidate and repaint to refresh the tree changes.
      tree.revalidate();
      tree.repaint();
    }
  }
