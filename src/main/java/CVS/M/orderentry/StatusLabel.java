/*
 * A popup content panel with one fixed-size label of the given text, surrounded by a black line
 * border with 5 pixels of left padding.
 */
package CVS.M.orderentry;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;

class StatusLabel extends PopupContent 
{
    AutoSizeLabel label; 
    Font font = FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN );
	final OrderEntryStatusItem owner;

    public StatusLabel( OrderEntryStatusItem parent, String item )
    {
    	this.owner = parent;
		FontMetrics fm = FallbackFont.getMetrics( font );
		// The label is sized to the text width plus 5 and the font height plus 6. For example,
		// text 50 wide in a font 14 high gives 55x20.
		int h = fm.getHeight() + 6;
		int w = fm.stringWidth( item ) + 5;
        setLayout( new BorderLayout() ); 
        label = new AutoSizeLabel( item ); 
        label.setFont( font );
        label.setFixedSize( w, h );
        add( label, BorderLayout.CENTER ); 
        setBorder( BorderFactory.createCompoundBorder( BorderFactory.createLineBorder( Color.BLACK ), BorderFactory.createEmptyBorder( 0, 5, 0, 0 ) ) );
    } 

    @Override
    public void closePopup()
    {
        if( canClose() )
            return;
        
        super.closePopup();
    } 

    /**
     * Reports the preferred size as the size, which the fixed-size label determines.
     */
    @Override
    public Dimension getSize()
    {
        return getPreferredSize();
    } 
}
