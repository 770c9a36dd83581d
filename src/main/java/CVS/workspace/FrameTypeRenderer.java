/*
 * Combo list renderer for NewFrameDialog3 that adds each frame type's icon next to the text the
 * default renderer draws.
 */
package CVS.workspace;

import java.awt.Component;
import java.util.Objects;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class FrameTypeRenderer extends DefaultListCellRenderer
{
    public FrameTypeRenderer(NewFrameDialog3 parent)
    {
        super();
        this.dialog = Objects.requireNonNull(parent);
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        // The default renderer sets the text from toString, which for a FrameTypeItem is its
        // localized title, plus the selection colours.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

        if(value instanceof FrameTypeItem)
        {
            FrameTypeItem item = (FrameTypeItem)value;
            setIcon(item.getIcon());
        }
        // The same label instance serves every cell, as usual for DefaultListCellRenderer; values
        // that are not FrameTypeItem keep what the default renderer set.
        return this;
    }

    final NewFrameDialog3 dialog;
}
