package CVS.workspace;

import CVS.ComponentsV2.toolbar.TextAcceptor;

/**
 * Keeps the two trees of the shortcuts dialog on the same category when an item of either is
 * double-clicked.
 */
class CategorySelectionListener implements TextAcceptor
{
    final DesktopShortcutsDialog owner;

    CategorySelectionListener(DesktopShortcutsDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void accept(String key)
    {
        owner.onItemSelected(key);
    }
}
