/*
 * Root node labelled ALL ACCOUNTS, allowing children and starting unchecked.
 */
package CVS.account.tree;

public class AllAccountsNode extends CheckedTreeNode 
{
  public AllAccountsNode() 
  {
    super("ALL ACCOUNTS", true, false);
  }
}
