/*
 * Combo box renderer that delegates by cell: the closed combo's own display area gets the
 * right-aligned name label, and popup rows get the two-column name/description panel. Both
 * delegates start with the default plain font, and the size setters reach only the panel.
 */
package CVS.H.algo.dialogs;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

class ListItemRenderer
        implements ListCellRenderer
{
    private final ListItemLabelRenderer labelRenderer = new ListItemLabelRenderer();
    private final ListItemPanelRenderer panelRenderer = new ListItemPanelRenderer();

    public ListItemRenderer()
    {
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		labelRenderer.setFont(font);
		panelRenderer.setFont(font);
	}

    public Component render(JList list, ListItem value, int index,
                            boolean isSelected, boolean cellHasFocus)
    {
        // index -1 is the combo box's own display area
        ListCellRenderer renderer = index == -1 ? labelRenderer : panelRenderer;
        // Example: index -1 uses the label delegate. Index 0, 1 or any other value uses the panel,
        // including the index 1 that RendererWidthPopup passes when measuring.
        return renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }

    /**
     * Affects popup rows only; the display-area label keeps its natural size.
     */
    public void setDescriptionSize(Dimension size)
    {
        panelRenderer.setDescriptionSize(size);
    }

    public void setNameSize(Dimension size)
    {
        panelRenderer.setNameSize(size);
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value1, int index, boolean isSelected, boolean cellHasFocus)
    {
        ListItem value = (ListItem) value1;
        return render(list, value, index, isSelected, cellHasFocus);
    }
}
