package CVS.workspace;

import CVS.M.linked.LinkedGroup;

/**
 * Link group button of a title bar: it shows the frame's link role and the group assigned to it.
 */
class ItemButton extends FrameButton
{
    public ItemButton(String name)
    {
        super(new MasterSlaveIcon(name));
    }

    private MasterSlaveIcon icon()
    {
        return (MasterSlaveIcon) getModel();
    }

    public LinkedGroup getFormat()
    {
        return icon().getAssignedGroup();
    }

    public void setFormat(LinkedGroup group)
    {
        icon().setAssignedGroup(group);
        setToolTipText(icon().getTooltip());
        repaint();
    }

    /**
     * The role changes the icon's height, so the button is resized to its current drawing.
     */
    public void setType(LinkRole role)
    {
        icon().setRole(role);
        setToolTipText(icon().getTooltip());
        resize(requestedHeight);
    }
}
