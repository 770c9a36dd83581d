/*
 * Sum operator built like the product node, with the SUM keyword and a filled glyph in the symbol
 * area.
 */
package CVS.autocomplete;

import java.awt.Graphics;

class SumNode extends OperatorNode {

	public SumNode(MathContext resources, FontMetricsProvider context,
			HighlightBox listener) {
		super(resources, context, listener);
	}

	@Override
	public String getOperatorName() {
		return MathSymbol.SUM.getKeyword();
	}
	
	@Override
	protected void drawSymbol(Graphics g, int x, int y, int cWidth, int cHeight) {
		GlyphPainter.drawFilledShape(g, x, y, cWidth, cHeight);
	}

}
