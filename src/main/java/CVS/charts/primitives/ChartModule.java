package CVS.charts.primitives;

import CVS.chart.InteractionMode;
import CVS.xml.XmlNode;

import java.awt.Graphics;

public interface ChartModule{
	/**
	 * Only paint receives the mode and a size; paintOverlay gets just the Graphics.
	 */
	public void paint(Graphics g, InteractionMode m, int w, int h);
	public int getX();
	public int getY();
	public int getWidth();
	
	public void paintOverlay(Graphics graphics);
			
	public XmlNode toXml();
	
	public void fromXml(XmlNode node);
}
