package CVS.charts.primitives;

import CVS.chart.InteractionMode;
import CVS.xml.XmlNode;

import java.awt.Graphics;

public interface ChartModule{
	/**
	 * Only drawText receives the mode and a position; measure gets just the Graphics.
	 */
	public void drawText(Graphics g, InteractionMode m, int x, int y);
	public int getWidth();
	public int getAscent();
	public int getDescent();
	
	public void measure(Graphics graphics);
			
	public XmlNode toElement();
	
	public void fromElement(XmlNode node);
}
