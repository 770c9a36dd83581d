package CVS.account.tree;

import javax.swing.JTree;

public class CheckTree extends JTree 
{

  private CheckedTreeNode rootNode;
  
  public CheckTree(CheckedTreeNode tn) 
  {
    super(tn);
    rootNode=tn;
    setEditable(false);        // Insure that the root can't be edited
    setShowsRootHandles(true); // Allow collapse to be possible with display
    setCellRenderer(new CheckBoxCellRenderer());
    addMouseListener(new ToggleOnClickListener(this,this));
  }




  /**
   * Setting the root to 2 cascades to every node. The root has no parent, so nothing above it is
   * recomputed.
   */
  public void selectAll()
  {
    rootNode.setState(2);  
    this.revalidate();
    this.repaint();
  }

    
}
