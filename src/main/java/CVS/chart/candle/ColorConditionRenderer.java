/*
 * Draws each color condition in the list as a black-outlined color dot followed by its id, with a
 * localized marker on the default one. getListCellRendererComponent stores the value and fixes the
 * cell size. paintComponent then draws from that stored value, because the base renderer is given
 * empty text.
 */
package CVS.chart.candle;

import CVS.i18n.Messages;
import CVS.util.MathUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

//===============================================================
/**
 * ColorConditionRenderer
 */
//===============================================================
class ColorConditionRenderer extends DefaultListCellRenderer 
{
	/**
	 * The value of the cell being rendered, saved for paintComponent.
	 */
	private Object value;
   	//----------------------------------------------------------------
	//Sizes the cell to fit the color key and the label
   	//----------------------------------------------------------------
	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) 
	{
		this.value = value;
		
		// Empty text lets the base class set the selection and focus look without drawing its own
		// label.
		super.getListCellRendererComponent(list, "", index, isSelected, cellHasFocus);
		
		String s = getLabel(value);
        // The width is a 5 px margin, a 10 px dot and a 5 px gap, then the text width plus 5. A 60
        // px label gives 85, which is raised to the 100 minimum.
        int dx = 5 + 10 + 5;
        FontMetrics fm = getFontMetrics(list.getFont());
        if(s!=null) dx+= fm.stringWidth(s) + 5;
        int w = MathUtil.maxOf(new int[]{getPreferredSize().width,100, dx});
        // The height is the font height plus 6, and at least 20.
        int h = Math.max(fm.getHeight()+6,20);
        Dimension d = new Dimension(w,h);
        // All three sizes are the same, so the cell keeps this exact size.
        setMinimumSize(d);
        setMaximumSize(d);
        setPreferredSize(d);
        
        return this;
	}
	
	//----------------------------------------------------------------------
	//Paints the color key and the label
	//----------------------------------------------------------------------
	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D)g;
		Object oldValue = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		//Save the current color
		Color old = g.getColor();
		
		//Paint color key
		if(this.value instanceof ColorCondition)
		{
			g.setColor(((ColorCondition)this.value).getColor());
			// (getHeight()-10)>>1 centers the 10 px dot vertically. A 20 px cell puts it at y=5.
			g.fillOval(5,getHeight()-10>>1,10,10);
			g.setColor(Color.BLACK);
			g.drawOval(5,getHeight()-10>>1,10,10);
			
		}
		g.setColor(old);
		
		//Position the current image pointer to the right 
		int x = 5;
		// The text starts at x=20, to the right of the dot.
		x += 15;
		
		String s = getLabel(this.value);
		if(s!=null)
		{
			FontMetrics fm =g.getFontMetrics();
            int dx = fm.stringWidth(s);
            // The baseline centers the text. A 20 px cell with a 16 px font height and an ascent
            // of 12 gives 2+12=14.
            g.drawString(s,x,(getHeight()-fm.getHeight()>>1)+ fm.getAscent());
            x += dx + 5;
		}

		// Restores the antialiasing hint saved at the start.
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldValue);
	}
	
	//---------------------------------------------------------------------------
	//Returns the string representation of the value to be displayed in the list
	//---------------------------------------------------------------------------
	private String getLabel(Object v)
	{
		if(v instanceof ColorCondition)
		{
			ColorCondition cc = (ColorCondition)v;
			StringBuffer buf = new StringBuffer();
			buf.append(cc.getId());
			if(cc.isDefault())
			{
				buf.append(" ");
				// A default condition's label is its id followed by the localized default word.
				buf.append(Messages.getMessage("IndicatorBuilder","id_default"));
			}
			return buf.toString();
		}
		// Values that are not conditions show their string form, and null shows as "null".
		return String.valueOf(v);
	}
}
