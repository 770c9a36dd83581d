/*
 * Decides whether a BasicItem counts as matched; the renderer draws matched branches in bold.
 */
package CVS.M.treefilter.view;

public interface ItemMatcher {

    public boolean matches(BasicItem item);
}
