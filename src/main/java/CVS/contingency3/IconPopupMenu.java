package CVS.contingency3;

import CVS.ComponentsV2.PopupMenu;

import java.util.Objects;

import javax.swing.JMenuItem;

/**
 * The icon chooser's drop-down: the nine built-in template icons and a custom entry that picks an
 * image file. It keeps the chosen icon as a template of its own, a copy of the one it starts with.
 */
class IconPopupMenu extends PopupMenu
{
    private static final int BUILT_IN_COUNT = 9;

    private final IconChooserPanel chooser;
    private final ContingencyTemplate selected = new ContingencyTemplate();
    private final JMenuItem customItem;

    IconPopupMenu(IconChooserPanel chooser, ContingencyTemplate template)
    {
        this.chooser = Objects.requireNonNull(chooser);
        selected.copyFrom(template);

        for (int i = 0; i < BUILT_IN_COUNT; i++)
        {
            final int index = i;
            JMenuItem item = new JMenuItem(selected.templateIcon(i));
            item.addActionListener(e -> selectBuiltIn(index));
            add(item);
        }

        customItem = new JMenuItem("Custom...");
        customItem.addActionListener(e -> this.chooser.chooseIcon(this.chooser));
        add(customItem);
        syncCustomIcon();
    }

    ContingencyTemplate getSelectedIcon()
    {
        return selected;
    }

    /**
     * Shows the chosen custom image on the custom entry, once the selection is a custom icon.
     */
    void syncCustomIcon()
    {
        customItem.setIcon(selected.isCustom() ? selected.getIcon() : null);
    }

    private void selectBuiltIn(int index)
    {
        selected.setIndex(index);
        syncCustomIcon();
        chooser.repaint();
    }
}
