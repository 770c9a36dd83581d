/*
 * Column header renderer that places the sort header content in the centre, uses white colours and
 * the default plain font, and ties the header height to the font size.
 */
package CVS.ui.renderers;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.util.SwingUtils2;
import ui.table.header.ColumnHeaderTable;
import ui.sortheader.SortHeaderRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

public class TitleRenderer extends SortHeaderRenderer {

	public TitleRenderer(ColumnHeaderTable parent) {
		super(parent);
	}
	
    @Override
	protected void initComponents() {
        setLayout(new BorderLayout());
        add(contentPanel, "Center");
        setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    }
    
    @Override
	protected void initColors() {
        setColors(Color.WHITE, Color.WHITE);
    }

    @Override
    public void setFont(Font f) {
    	// header height grows with the font size
    	int size = (int)SwingUtils2.linearScale(32., 46., f.getSize());
    	
        // Clearing the preferred size first makes getPreferredSize compute the natural width again
        // instead of returning the previous fixed size. Only the height is forced, taken from
        // linearScale between 32 and 46 for the font's size.
        setPreferredSize(null);
        setPreferredSize(new Dimension(getPreferredSize().width, size));
        super.setFont(f);
        // Revalidation makes the layout pick up the new header height.
        revalidate();
    }
}
