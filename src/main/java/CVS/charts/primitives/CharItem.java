/*
 * Stands for one control character in a chart text run. It draws nothing and takes width only for
 * a tab. It saves and restores the character as an "item" node whose value attribute is "tab" or
 * "new line".
 */
package CVS.charts.primitives;

import CVS.xml.XmlNode;
import CVS.chart.InteractionMode;

import java.awt.Graphics;

public class CharItem implements ChartModule {
	private char ch;
	@Override
	public void drawText(Graphics g,InteractionMode opMode, int x, int y) {/* Do nothing*/}

	@Override
	public int getWidth() {
		// A tab reserves 20 pixels of horizontal space; a newline or any other character takes
		// none.
		if (ch == '\t')
			return 20	;
		return 0;
	}

	@Override
	public int getAscent() {
		return 0	;
	}

	@Override
	public int getDescent() {
		return 0;
	}

	@Override
	public void measure(Graphics g) {/* Do nothing */}
	
	public void setChar(char ch) {
		this.ch = ch;
	}
	
	public char getChar() {
		return this.ch;
	}

	@Override
	public XmlNode toElement() {
		final XmlNode me = new XmlNode("item");
		// Only newline and tab are written, so any other character produces an item with no value
		// attribute.
		if (this.ch == '\n')
			me.setAttribute("value", "new line");
		else if (this.ch == '\t')
			me.setAttribute("value", "tab");
		return me;
	}

	@Override
	public void fromElement(XmlNode node) {
		String attr = node.getAttribute("value");
		if (attr.equals("tab"))
			this.ch = '\t';
		else if (attr.equals("new line"))
			this.ch = '\n';
		
	}

}
