/*
 * Square-bracket variant of BracketNode that inherits layout, splitting, merging and mouse
 * selection unchanged; only the glyph, the keyword and the emitted delimiters differ.
 */
package CVS.autocomplete;

import CVS.util.ErrorReporter;

import java.awt.Graphics;

class SquareBracketNode extends BracketNode {

	public SquareBracketNode(MathContext resources, FontMetricsProvider context,
			HighlightBox listener) {
		super(resources, context, listener);
	}
	
	@Override
	public String getOperatorName()
	{
		return MathSymbol.SQUARE_BRACKETS.getKeyword();
	}

	@Override
	protected void drawBrackets(Graphics g, int x, int y, int cWidth, int cHeight)
	{
		GlyphPainter.drawCorners(g, x, y, cWidth, cHeight);
	}
	
	/**
	 *  Parses expression, actually redirects the expression to inner box
	 */
	@Override
	public void parseText(String expr) {
		try {
			((MathNode)getChild(0)).parseText(expr);
		}
		catch (Throwable th) {
			// Parse failures are reported, not rethrown.
			ErrorReporter.report(th, this.getClass());
		}
	}
	
	@Override
	public String toExpressionString() {
		// Uses the same comma joining as the round version but with square delimiters, so boxes a
		// and b give [a,b].
		StringBuffer output = new StringBuffer();
		output.append("[");
		MathNode exp0 = ((MathNode)getChild(0));
		String out0 = exp0.toExpressionString();
		output.append(out0);
		for (int i = 1; i < size(); i++) {
			output.append(",");
			output.append(((MathNode)getChild(i)).toExpressionString());
		}
		output.append("]");
		return output.toString();
	}
}
