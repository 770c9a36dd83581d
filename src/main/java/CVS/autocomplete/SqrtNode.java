/*
 * Square-root node wrapping one captioned body box. It pads the body with a fixed margin, draws
 * the angle mark across its whole bounds, and emits the root keyword around the body's text.
 */
package CVS.autocomplete;

import CVS.util.ErrorReporter;

import java.awt.Graphics;

public class SqrtNode extends BoxNode {

	public SqrtNode(MathContext resources,
			FontMetricsProvider context, HighlightBox listener) {
		super(resources, context, listener);
		// Creates box for the radicand
		addChild(new BoxNode(resources, context, listener));
		// Sets placeholder name
		getBody().setCaption("<Expression>");
	}
	
	@Override
	public String getOperatorName()
	{
		return MathSymbol.SQRT.getKeyword();
	}

	/** Returns inner box */
	public BoxNode getBody() {
		return (BoxNode)getChild(0);
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		g.setColor(getColor());
		GlyphPainter.drawAngleMark(g, getX(), getY(),
							getWidth(),	getHeight());	
	}

	@Override
	public void layout(Graphics graphics) {
		layoutChildren(graphics);
		// The body gets 10 pixels on each side and 5 above and below, matching position. A 30x12
		// body gives 50x22, and an empty one is raised to the 20x20 minimum.
		int width = getBody().getWidth() + 20;
		int height = getBody().getHeight() + 10;
		if (width < 20) {
			width = 20;
		}
		if (height < 20) {
			height = 20;
		}
		setSize(width, height);
	}
	
	@Override
	public void position(Graphics graphics) {
		getBody().setLocation(getX() + 10, getY() + 5);
		positionChildren(graphics);
	}
	
	/** Select or unselect component */
	@Override
	public void setSelected(boolean selected) {
		// Only true is forwarded, to the body; false changes nothing.
		if (selected) {
			getBody().setSelected(selected);
		}
	}

	/**
	 *  Parses expression, actually redirects the expression to inner box
	 */
	@Override
	public void parseText(String expr) {
		try {
			getBody().parseText(expr);
		}
		catch (Throwable th) {
			// Parse failures are reported, not rethrown.
			ErrorReporter.report(th, this.getClass());
		}
	}
		
	@Override
	public String toExpressionString() {
		StringBuffer output = new StringBuffer();
		output.append(this.getOperatorName());
		output.append("(");
		String out0 = getBody().toExpressionString();
		output.append(out0);
		output.append(")");
		return output.toString();
	}
	
	@Override
	public int getBaseline() {
		// Starts at the default height. A child baseline above the running value replaces it plus
		// one gap, and one more gap is added at the end.
		int baseline = getDefaultSize().height;
		for (int i = 0; i < size(); i++) {
			MathNode child = (MathNode)getChild(i);
			if (child.getBaseline() > baseline) {
				baseline = child.getBaseline() + getGap();
			}
		}
		return baseline + getGap();
	}
}
