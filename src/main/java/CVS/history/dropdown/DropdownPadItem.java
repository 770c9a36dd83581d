package CVS.history.dropdown;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.TransparentPanel;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Individual item in the pad.
 */
class DropdownPadItem extends ComponentPanel {

    /**
     * A label showing the value.
     */
    private AutoSizeLabel label;
    /**
     * Receives itemSelected when this item is clicked; destroy clears it.
     */
    private DropdownItemListener listener;
    
    /**
     * The value.
     */
    private ServerEntry value;
    
    // == Minor status ==
    private PadItemMouseListener mouseHandler;
    
    /**
     * Create a new pad item.
     * @param listener Notified when the item is selected.
     */
    public DropdownPadItem(DropdownItemListener listener) {
        super();

        this.listener = listener;
        // The label must exist before buildLayout runs, because buildLayout adds it to the panel.
        label = new AutoSizeLabel( "" );
        label.setOpaque(false);
        label.setFocusable(false);
        label.setForeground(Color.BLACK);

        // Build the content.
        buildLayout();

        // = Mouse Listener =
        mouseHandler = new PadItemMouseListener(this);
        // paintComponent reads mouseHandler.isHovered(), so the handler must be set before the
        // item can be painted with a hover state.
        addMouseListener(mouseHandler);

        // Set the background.
        setBackground(ThemeColors.ON_DARK_TEXT);
    }

    @Override
    public void destroy() {
        if ( canClose() )
            return;
        
        label = null;
        
        removeMouseListener(mouseHandler);
        mouseHandler = null;
        
        listener = null;
        
        super.destroy();
    }
    
    /**
     * Build the GUI content.
     */
    private void buildLayout() {
        // == Label container ==
        // Create a container to center the label horizontally.
        // The container is transparent and has an horizontal box
        // layout, with glue on both sides of the contained label.
        TransparentPanel labelPanel = new TransparentPanel();
        // Glue on both sides of the label takes up the spare width equally, so the label stays
        // horizontally centred at any item width.
        labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.X_AXIS));
        labelPanel.add(Box.createHorizontalGlue());
        labelPanel.add(label);
        labelPanel.add(Box.createHorizontalGlue());
        
        // == Content ==
        // Use a border layout - that will allow to resize the container
        // to make sure the label will be centered horizontally.
        setLayout(new BorderLayout());
        add(labelPanel, BorderLayout.CENTER);
    }
    
    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        
        // A failure while choosing or drawing the separators is reported rather than thrown out of
        // the paint cycle.
        try {
            // By default, use the label color.
            Color color = label.getBackground();

            // If the pointer is above the item, use a different color.
            if ( mouseHandler.isHovered() )
                color = ThemeColors.computeGridColor( ThemeColors.BORDER_GRAY );

            paintSeparators(g, color);
        }
        catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "Dropdown Pad Item - paint");
        }
    }
    
    /**
     * Draws one line along the top edge and one along the bottom edge, each inset 2 px at both
     * ends. For example, a width of 100 gives a line from x=2 to x=97.
     */
    private void paintSeparators(Graphics g, Color separatorsColor) {
        g.setColor( separatorsColor );

        int w = getWidth();
        int h = getHeight();
        final int ofs = 2;

        // top
        g.drawLine( ofs, 0, w - 1 - ofs, 0 );

        // bottom
        g.drawLine( ofs, h - 1, w - 1 - ofs, h - 1 );
    }
    
    final void refresh() {
        repaint();
    }
    
    final void notifySelected() {
        try {
            // An exception from the listener is reported here and does not reach the mouse
            // handler.
            listener.itemSelected(this);
        }
        catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "Dropdown pad item - notify selection performed");
        }
    }
    
    public ServerEntry getValue() {
        return value;
    }
    
    public void setValue(ServerEntry entry) {
        // Store the entry.
        value = entry;
        
        // Update the label.
        String label = entry.toString();
        // entry must be non-null because toString is called on it. Text longer than 50 characters
        // keeps its first 50 characters plus "...", so at most 53 characters are shown.
        if ( label.length() > 50 )
            label = label.substring( 0, 50 ) + "...";
        this.label.setText(label);
        // Clearing the preferred size lets the label size itself again for the new text.
        this.label.setPreferredSize(null);
    }
    
    public void applyFont(Font font) {
        // A null font is ignored, and the item keeps its current font.
        if ( font == null || canClose() )
            return;
        
        // Apply the new font.
        int itemHeight = Math.max( 20, FallbackFont.getMetrics(font).getHeight() + 3 );
        // itemHeight is the font's line height plus 3, never below 20. A 14 px line gives 20 and
        // an 18 px line gives 21. The label and the item are given the same height.
        label.setFont(font);
        label.setFixedHeight( itemHeight );
        setHeight2( itemHeight );
    }
}
