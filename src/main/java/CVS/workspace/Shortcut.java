package CVS.workspace;

import javax.swing.ImageIcon;

/**
 * One shortcut of a MenuRegistry entry, in the order ShortcutsBar.updateCategory takes them: the
 * large icon, the small icon (getLabel), the text shown (getCommand) and the tooltip. Like
 * MenuEntry, equality uses only the name.
 */
class Shortcut
{
    private final String name;
    private final ImageIcon icon;
    private final ImageIcon label;
    private final String command;
    private final String tooltip;

    public Shortcut( String name, ImageIcon icon, ImageIcon label, String command, String tooltip )
    {
        this.name = name;
        this.icon = icon;
        this.label = label;
        this.command = command;
        this.tooltip = tooltip;
    }

    public String getName()
    {
        return name;
    }

    public ImageIcon getIcon()
    {
        return icon;
    }

    public ImageIcon getLabel()
    {
        return label;
    }

    public String getCommand()
    {
        return command;
    }

    public String getTooltip()
    {
        return tooltip;
    }

    @Override
    public boolean equals( Object ob )
    {
        return ob instanceof Shortcut && name != null && name.equals( ((Shortcut)ob).name );
    }

    @Override
    public int hashCode()
    {
        return name == null ? 0 : name.hashCode();
    }
}
