package CVS.account.tree;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.dom.connection.SymbolKey;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

/* AccountPicker: panel showing the symbol keys as a checkable tree,
 * grouped by symbol under an "ALL ACCOUNTS" root.
 */
public class AccountPicker extends ComponentPanel 
{
  private JLabel titleLabel;
  private JScrollPane scrollPane;
  private CheckTree tree;
  private CheckedTreeNode rootNode;

  /* Constructor for account picker 
   * @param title: the title of the picker
   * @param symbolKeys: all the available keys get displayed. 
   * @param selectedKeys: keys to show checked; if null, pending keys are checked.
   * @param selectAll: checks the whole tree.
   */  
  public AccountPicker(String title, ObjectListView symbolKeys, Vector selectedKeys, boolean selectAll)
  {
    titleLabel=new JLabel(title);
    titleLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
    buildTree(symbolKeys,selectedKeys, selectAll);
    buildLayout();
  }
  
  @Override
  public void destroy() 
  {
    if (!canClose()) 
      super.destroy();
  }

  /**
   * Groups keys under one node per symbol, matched case-insensitively, with one leaf per key. With
   * selectedKeys null, pending keys start checked; otherwise a key is checked when indexOf finds
   * it, that is, by equals.
   */
  private void buildTree(ObjectListView symbolKeys, Vector selectedKeys, boolean selectAll)
  {  
    rootNode = new AllAccountsNode();

    for (int i = 0; i < symbolKeys.size(); i++) 
    {
      SymbolKey key = (SymbolKey)symbolKeys.get(i);
      boolean keyNotFound = true;      
      Enumeration children = rootNode.children();
      if (children != null) 
      {
        while (children.hasMoreElements()) 
        {
          // Only group nodes can match here: a leaf directly under the root shows "SC:" or "AC:",
          // never a bare symbol.
          CheckedTreeNode child = (CheckedTreeNode)children.nextElement();        
          if (child.toString().equalsIgnoreCase( key.getSymbol())) 
          {
            CheckedTreeNode leaf = new CheckedTreeNode(key);
            child.add(leaf);

            // The leaf is already attached, so its state propagates through the group up to the
            // root.
            if(selectedKeys==null)
            {
              if(key.isPending())
              {
                leaf.setState(2);
              }
              else
              {
                leaf.setState(0);
              }            
            }
            else if (selectedKeys.indexOf(key) >= 0)
              leaf.setState(2);
            else
              leaf.setState(0);
            
            keyNotFound = false;
            break; 
          }
        }
      }//for each child of root

      if (keyNotFound) 
      {
        CheckedTreeNode node = new CheckedTreeNode(key.getSymbol());
         
        // By default is unchecked
        CheckedTreeNode leaf = new CheckedTreeNode(key);
        node.add(leaf);

        // The new group is not yet attached to the root, so this state reaches the group but not
        // the root.
        if(selectedKeys==null)
        {
          if(key.isPending())
          {
            leaf.setState(2);
          }
          else
          {
            leaf.setState(0);
          }            
        }
        else if (selectedKeys.indexOf(key) >= 0)
          leaf.setState(2);      
        else
          leaf.setState(0);
        
          
        // A symbol exactly equal to the root's label, compared case-sensitively unlike above, gets
        // no group. Its leaf moves straight under the root, and add() detaches it from the new
        // group. getSelectedAccounts reads such first-level leaves.
        if (rootNode.toString().equals(node.toString())) 
        {
          rootNode.add(node.getFirstLeaf());
        } 
        else
          rootNode.add(node);          
      }    

    }//end for each key

    // Row height is the font size plus 5, e.g. size 12 gives rows of 17.
    int fontHeight=FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN).getSize();

    tree = new CheckTree(rootNode);
    tree.setRowHeight(fontHeight+5);
    tree.revalidate();
    tree.repaint();
    							
    // Runs after every leaf is set, so it overrides their states and checks everything.
    if (selectAll)
      rootNode.setState(2);
  }//end buildTree()

  private void buildLayout()
  {
    // customize the panel
    Dimension d = new Dimension(100, 100);
    // Minimum, maximum and preferred sizes are all 100 by 100, which fixes the panel size.
    this.setMinimumSize(d);
    this.setMaximumSize(d);
    this.setPreferredSize(d); 
    
    // construct the panel for the title of a picker
    ComponentPanel titlePanel = new ComponentPanel();
    titlePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    titlePanel.setLayout(new GridLayout(1, 1, 0, 0));     
    titlePanel.add(this.titleLabel);

    // construct the panel of the scroll pane 
    scrollPane = new JScrollPane(tree);
    // put all the components together
    this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    this.add(Box.createVerticalGlue());
    this.add(titlePanel);
    this.add(Box.createVerticalGlue());
    this.add(scrollPane);
    this.add(Box.createVerticalGlue());
  }
   
  /* Returns the keys whose leaves are checked
   * in the picker
   * @return a view of the selected keys 
   */  
  public ObjectListView getSelectedAccounts() 
  {
    // Walks only two levels: leaves directly under the root and leaves of the symbol groups. A
    // SymbolKey is returned only when its node is in state 2.
    ObjectList selectedKeys = new ObjectList();

    Enumeration childrens = ((CheckedTreeNode)tree.getModel().getRoot()).children();
    if (childrens != null) 
    {
      while (childrens.hasMoreElements()) 
      {
        CheckedTreeNode child = (CheckedTreeNode)childrens.nextElement();
        Enumeration children = child.children();         
        
        /* A first-level node without children is itself
         * considered to be a "leaf"
         */
        if (child.isLeaf()) 
        {
          CheckedTreeNode leaf = child;
          if (leaf.getUserObject() instanceof SymbolKey) 
          {
            SymbolKey key = (SymbolKey)leaf.getUserObject();
            if (leaf.isChecked()) 
            {
              selectedKeys.add(key);
            }
          }//end if (leaf.getUserObject() instanceof SymbolKey)
        }
        else if (children != null) 
        {
          while (children.hasMoreElements()) 
          {
            CheckedTreeNode leaf = (CheckedTreeNode)children.nextElement();
            
            if (leaf.isLeaf() && leaf.getUserObject() instanceof SymbolKey)
            {
               SymbolKey key = (SymbolKey)leaf.getUserObject();
               if (leaf.isChecked()) 
               {
                 selectedKeys.add(key);               
               }
            }
          } 
        }            
      }//end for each children in depth 1
    }//end if children != null
    return selectedKeys.getView();
  }
  
  /** @return true if the root node is checked. The method
    *should be used to verify if all accounts selected by user.
    */
  public boolean isAllSelected()
  {
    // The root is 2 only once all its children count as checked through propagation, or after
    // selectAll.
    return rootNode.isChecked();
  }
  
}//end AccountPicker class
