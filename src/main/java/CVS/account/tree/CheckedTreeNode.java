package CVS.account.tree;

import CVS.dom.connection.SymbolKey;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node with a three-value state: 0 unchecked, 1 partly checked, 2 checked. Every node in the
 * tree must be a CheckedTreeNode, since parents and children are cast to it.
 */
public class CheckedTreeNode extends DefaultMutableTreeNode
{
  protected int state;

  public CheckedTreeNode(Object obj) 
  {
    this(obj, true, false);
  }

  public CheckedTreeNode(Object obj, boolean allowsChildren, boolean isChecked) 
  {
    super(obj, allowsChildren);
    if (isChecked)
      state = 2;
    else
      state = 0;
  }

  public void setState(int argState)
  {
    setState(argState, true, true);
  }

  // set a node's state can change it's children's states and parents' states
  public void setState(int argState, boolean changeChildren, boolean changeParent)
  {
    state = argState;

    // change it's children's states
    if ((children != null) && changeChildren)
    {
      // Children get changeParent false, so the parent is recomputed once by this call rather than
      // once per child.
      Enumeration enum1 = children.elements ();
      while (enum1.hasMoreElements ()) 
      {
        CheckedTreeNode node = (CheckedTreeNode) enum1.nextElement ();
        node.setState(argState, true, false); // change all the children's states, but not parent's state
      }
    }

    // change it's parent's state
    if (changeParent)
    {
      CheckedTreeNode parent = (CheckedTreeNode)this.getParent();
      if (parent != null)
      {
        Enumeration enum2=parent.children();
        if (enum2 != null)
        {
          // The parent gets 0 when no child is checked, 2 when all are, and 1 otherwise. It then
          // repeats this step for its own parent, up to the root, without touching its other
          // children.
          boolean isChildAllChecked=true;
          boolean isChildAllUnChecked=true;

          while (enum2.hasMoreElements ()) 
          {
            // Only state 2 counts as checked here; a child in state 1 counts as neither checked nor unchecked.
            CheckedTreeNode node = (CheckedTreeNode) enum2.nextElement ();
            if (node.isChecked() == true )
              isChildAllUnChecked=false;
            else
              isChildAllChecked=false;
            if (node.getState() == 1)
              isChildAllUnChecked=false;
          }

          // change parent's state only, but not change parent's chidlren's state
          if (isChildAllUnChecked == true)
            parent.setState(0, false, true);
          else if (isChildAllChecked == false)
            parent.setState(1, false, true);
          else 
            parent.setState(2, false, true);
        }
      }
   }
  }

  public boolean isChecked() 
  {
    return (state == 2);
  }

  public int getState() 
  { 
    return state; 
  }

  @Override
  public String toString() 
  {
    // Leaves holding a SymbolKey show "SC: source" or "AC: account". Group nodes show their user
    // object, which buildTree compares against symbols.
    Object obj = getUserObject();
    if (obj instanceof SymbolKey) 
    {
      SymbolKey key = (SymbolKey) obj;

      if (key.isUseSource())
        return "SC: "+key.getSource();
      else
        return "AC: "+key.getAccount();
    }
    return super.toString();
  }

}
