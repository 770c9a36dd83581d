/*
 * Renders entries of a list in the new spread dialog. Each cell is drawn by a standard
 * DefaultListCellRenderer and given the dialog's font. It is switched to bold when the dialog's
 * template store holds an enabled LegValues entry under the cell's text.
 */
package CVS.chart;

import java.awt.Component;
import java.awt.Font;
import java.util.Objects;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class BoldListCellRenderer2 implements ListCellRenderer
{
    DefaultListCellRenderer defaultRenderer;
    final NewSpreadDialog owner;
    BoldListCellRenderer2(
        NewSpreadDialog owner )
    {
        Objects.requireNonNull( owner );
        this.owner = owner;
        defaultRenderer = new DefaultListCellRenderer();
    }

    @Override
    public Component getListCellRendererComponent(
                                           JList list,
                                           Object value,
                                           int index,
                                           boolean isSelected,
                                           boolean cellHasFocus )
    {
        // The default renderer returns the same label for every cell, so each call resets the font
        // to the dialog font before the bold check.
        JLabel renderer = (JLabel) defaultRenderer.getListCellRendererComponent( list,
                                                                                 value,
                                                                                 index,
                                                                                 isSelected,
                                                                                 cellHasFocus );
        renderer.setFont( owner.font );

        // value must be non-null, since its toString is the key for the template lookup.
        final String timeSeriesName = value.toString();

        // Entries that have enabled leg values are drawn in bold.

        final LegValues lv = owner.templateStore.getTemplate( timeSeriesName );

        if( lv != null && lv.isEnabled() ) {
            renderer.setFont( renderer.getFont().deriveFont( Font.BOLD ));
        }

        return renderer;
    }
}
