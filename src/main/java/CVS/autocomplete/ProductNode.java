/*
 * Product operator that inherits OperatorNode's from, to and expression layout, supplying only the
 * PROD keyword and an outline glyph for the symbol area.
 */
package CVS.autocomplete;

import java.awt.Graphics;

class ProductNode extends OperatorNode {

	public ProductNode(MathContext resources, FontMetricsProvider context,
			HighlightBox listener) {
		super(resources, context, listener);
	}

	@Override
	public String getOperatorName() {
		return MathSymbol.PROD.getKeyword();
	}
	
	@Override
	protected void drawSymbol(Graphics g, int x, int y, int cWidth, int cHeight) {
		GlyphPainter.drawOutlineShape(g, x, y, cWidth, cHeight);
	}

}
