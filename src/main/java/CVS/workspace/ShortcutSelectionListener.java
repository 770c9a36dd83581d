package CVS.workspace;

import CVS.ComponentsV2.ShortcutsBar;
import CVS.ComponentsV2.toolbar.TextAcceptor;

/**
 * Tells the shortcuts dialog which shortcut of one tree was double-clicked, with the tree's
 * category. detach() ends it when the dialog is disposed.
 */
class ShortcutSelectionListener implements TextAcceptor
{
    private DesktopShortcutsDialog owner;
    private ShortcutsBar tree;

    ShortcutSelectionListener(DesktopShortcutsDialog owner, ShortcutsBar tree)
    {
        this.owner = owner;
        this.tree = tree;
    }

    @Override
    public void accept(String key)
    {
        if (owner != null)
        {
            owner.onNodeChanged(tree, tree.getSelectedCategoryName(), key);
        }
    }

    void detach()
    {
        owner = null;
        tree = null;
    }
}
