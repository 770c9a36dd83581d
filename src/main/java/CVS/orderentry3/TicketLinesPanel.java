/*
 * Shows a ticket's text description as stacked labels, one AutoSizeLabel per line, all coloured by
 * the side of the ticket's current leg. setTicket can be called again at any time; it removes the
 * old labels and rebuilds the grid for the new ticket. The font is resolved once and cached,
 * following the same size rule as the amend dialog.
 */
package CVS.orderentry3;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.r.order.MultiLegOrder;
import CVS.order.text.OrderTextFormatter;
import CVS.order.Side;
import CVS.orderentry.OrderEntrySettings;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.StringTokenizer;

public class TicketLinesPanel extends ComponentPanel {
    
    private MultiLegOrder ticket;
    private Font cachedFont;
    
    public TicketLinesPanel(MultiLegOrder ticket) {
        
        this.ticket = ticket;
        // setTicket assigns the field again and builds the labels, so the panel is filled as soon
        // as it is constructed.
        setTicket(ticket);
    }

    @Override
    public Font getFont() {
        
        // Cached after the first call; a smaller order-entry font is swapped for the configured
        // family at the bold default size, in bold.
        if(cachedFont == null) {
            
            cachedFont = OrderEntrySettings.getInstance().getFont();
            Font boldFont    = FontFactory.getDefaultFontByStyle
            (CVS.ComponentsV2.FontStyle.STYLE_BOLD);
            
                int size     = cachedFont.getSize();
                int boldSize = boldFont.getSize();
                
                if(boldSize>size)
                    cachedFont = FontFactory.getFontByFamily(FontFamily.fromName
                            ((String)OrderEntrySettings.getInstance().
                                    getValue("font type")), boldSize, FontStyle.STYLE_BOLD);
        }
        return cachedFont;
    }
    
    /**
     * The ticket must not be null, because its description and current-leg side are read at once.
     */
    public void setTicket(MultiLegOrder ticket) {
        
        this.ticket = ticket;
        
        // Clears earlier labels so repeated calls replace the rows instead of adding to them.
        removeAll();
        
        String ticketStr = OrderTextFormatter.describeTicket(ticket);
        
        StringTokenizer st = new StringTokenizer(ticketStr, "\n");
        // One row per non-empty line; an empty description gives zero rows, which GridLayout
        // allows because the column count is 1.
        setLayout(new GridLayout(st.countTokens(), 1));
        
        // BUY gets dark blue and every other side dark red; every line uses the current leg's
        // colour, whatever its own leg's side.
        Color color = ticket.getCurrentLegInstrument()==Side.BUY?
                Color.BLUE.darker() : Color.RED.darker();
        
        while(st.hasMoreElements()) {
            
            String tmp = st.nextToken();
            
            // Each label uses the cached font from getFont.
            AutoSizeLabel label = new AutoSizeLabel(tmp);
            label.setFont(getFont());
            label.setForeground(color);
            
            add(label);
        }
    }
}
