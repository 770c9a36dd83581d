/*
 * Read-only JTable that shows the sample quote rows in the colours, font and row insets of the
 * owning panel's working settings. Colours are chosen per cell in getCellRenderer, and getFont
 * reads the font from the settings on every call, so a repaint shows the current values.
 */
package CVS.q.epx;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.font.FontUtils;

import java.awt.Color;
import java.awt.Font;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class PreviewTable extends JTable
{
    private DefaultTableCellRenderer cellRenderer;
    final ColorSettingsPanel owner;

    public PreviewTable(ColorSettingsPanel owner, Object[][] data, Object[] columns)
    {
        super(data,columns);
        // JTable's constructor already calls the overridden setRowHeight and getFont, while owner
        // is still null; updateFont below applies the owner's font and insets.
        Objects.requireNonNull(owner);
        this.owner = owner;

        //Set cell resize mode.
        setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

        //Disable column resizing.
        for(int i = 0; i < this.getColumnCount(); i++)
            getColumnModel().getColumn(i).setResizable(false);

        //Set color cellRenderer
        cellRenderer = new DefaultTableCellRenderer();

        // With selection enabled, selected rows would be painted in selection colours instead of
        // the configured ones.
        setRowSelectionAllowed(false);
        getTableHeader().setReorderingAllowed(false);

        updateFont();
    }

    @Override
    public boolean isCellEditable(int row, int col)
    {
        return false;
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int col)
    {
        Color background, foreground;

        // Clearing the low bit changes only odd rows, so this tests for an odd row; row 3, for
        // example, becomes 2. With highlighting enabled, column 1 of rows 0, 1 and 2 shows
        // highlight levels 1, 2 and 3.
        if((row >> 1 << 1) != row)
        {
            background = owner.settings.getColor("Odd cell background"); //$NON-NLS-1$
            foreground = owner.settings.getColor("Odd cell foreground"); //$NON-NLS-1$

            if(row == 1 && col == 1 && owner.settings.isHighlightEnabled())
            {
                background = owner.settings.getColor("Highlight level 2"); //$NON-NLS-1$
                foreground = owner.settings.getColor("Highlight Foreground"); //$NON-NLS-1$
            }
        }
        else
        {
            background = owner.settings.getColor("Even cell background"); //$NON-NLS-1$
            foreground = owner.settings.getColor("Even cell foreground"); //$NON-NLS-1$

            if(row == 0 && col == 1 && owner.settings.isHighlightEnabled())
            {
                background = owner.settings.getColor("Highlight level 1"); //$NON-NLS-1$
                foreground = owner.settings.getColor("Highlight Foreground"); //$NON-NLS-1$
            }

            if(row == 2 && col == 1 && owner.settings.isHighlightEnabled())
            {
                background = owner.settings.getColor("Highlight level 3"); //$NON-NLS-1$
                foreground = owner.settings.getColor("Highlight Foreground"); //$NON-NLS-1$
            }
        }

        // The single renderer is recoloured on each call; that works because JTable paints with it
        // right after asking for it.
        cellRenderer.setBackground(background);
        cellRenderer.setForeground(foreground);

        return cellRenderer;
    }

    @Override
    public Font getFont()
    {
        Font font;
        try
        {
            font = FontUtils.getEffectiveFont(owner.settings.getFontAdapter());
        }
        catch(Throwable t)
        {
            // Any failure, including owner still being null, yields 12 point plain Arial.
            font = FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL, 12F, FontStyle.STYLE_PLAIN);
        }
        return font;
    }

    public void updateFont()
    {
        Font font = getFont();
        Font headerFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_PLAIN);

        // Row height is the font size plus 3, plus the row insets that setRowHeight adds; a 12
        // point font with insets of 4 gives 19.
        setRowHeight(font.getSize() + 3);
        getTableHeader().setFont(headerFont);
        repaint();
    }

    @Override
    public void setRowHeight(int height)
    {
        // Skipped while owner or settings is null, during construction or after the panel's
        // destroy.
        if (owner != null && owner.settings != null)
            height += owner.settings.getRowInsets();

        super.setRowHeight(height);
    }
}
