/*
 * Leaf node holding one keyword or name. It sizes and draws itself as a slash for division, as a
 * symbol glyph when the text maps to a known MathSymbol, and otherwise as plain text. It emits the
 * symbol's primary alias or the raw text.
 */
package CVS.autocomplete;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

class TextNode  extends MathNode {

	/** Contains operator name */
	private String text;
	
	/** Creates node with text */
	public TextNode(String name, MathContext resources, FontMetricsProvider context) {
		super(resources, context,null);
		this.text = name;
		// Layout measures through the FontMetricsProvider and never reads its Graphics, so null is
		// enough to size the node at construction.
		layout(null); // layout using metrics
	}

	/**
	 * Draws commands named like "+"
	 */ 
	@Override
	public void paint(Graphics g1) {
		super.paint(g1);
		g1.setColor(getColor());
		MathSymbol operator = MathSymbols.fromKeyword(text);
		Font font = this.getFont();		
		g1.setFont(font);
		Graphics2D g = (Graphics2D)g1;
		Stroke oldStroke = g.getStroke();
		float strokeWidth = font.getSize() / 10.0f;
		// Stroke width is a tenth of the font size, rounded, at least 1: size 14 gives 1 and size
		// 25 gives 3. The old stroke is restored at the end.
		strokeWidth = Math.max(Math.round(strokeWidth), 1);
		g.setStroke(new BasicStroke(strokeWidth, 
				BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL));
		if (operator == MathSymbol.DIV) {
			int baseline = g1.getFontMetrics().getAscent();
			g1.drawString("/", getX(), getY() + baseline);
		}
		else if (MathSymbols.isKnown(operator)) {
			if (operator == MathSymbol.SAME || operator == MathSymbol.DIFFERENT) {
				// SAME and DIFFERENT put the glyph in the left half and a question mark in the
				// right half, 2 pixels above the baseline.
				GlyphPainter.drawSymbol(operator, g1, getX(), getY(), getWidth()>>1, getHeight());
				int baseline = g1.getFontMetrics().getAscent();
				g1.drawString("?", getX() + (getWidth()>>1), getY() + baseline - 2);				
			}
			else {
				GlyphPainter.drawSymbol(operator, g1, getX(), getY(), getWidth(), getHeight());
			}
		}
		else {
			// draws textual name
			int baseline = g1.getFontMetrics().getAscent();
			g1.drawString(text, getX(), getY() + baseline);
		}
		g.setStroke(oldStroke);
	}

	@Override
	public boolean isVisible() {
		// MathNode.setSelected stores the flag only when isVisible is true, so this node never
		// becomes selected through it.
		return false;
	}

	@Override
	public void layout(Graphics g) {
		int width = 10;
		int height = 10;
		MathSymbol operator = MathSymbols.fromKeyword(text);
		FontMetricsProvider wrapper = getContext();
		Font font = getFont();
		if (wrapper != null && font != null) {
			FontMetrics metrics = getContext().measure(font);
			height = metrics.getHeight();
			if (operator == MathSymbol.DIV) {
				width = getContext().measure(getFont()).stringWidth("/");
			}
			else if (MathSymbols.isKnown(operator)) {
				// Known symbols are 12 pixels shorter than the font line, with a minimum of 10, so
				// a line height of 30 gives 18.
				height = metrics.getHeight() - 12;
				height = Math.max(height,10);
				if (operator == MathSymbol.SAME || operator == MathSymbol.DIFFERENT) {
					// twice the width of an equals sign
					int w = metrics.stringWidth("=") * 2;
					w = Math.max(w,20);
					width = w;
					height = metrics.getHeight() - 5;
				}
				else if (operator == MathSymbol.ASSERT)	{
					width = Math.max(metrics.stringWidth("="), 10);
				}
				else if (operator == MathSymbol.ATLEAST	
						|| operator == MathSymbol.ATMOST
						|| operator == MathSymbol.LESS
						|| operator == MathSymbol.MORE) {
					width = metrics.stringWidth("*");
					width = Math.max(width,8);
					height = width;
				}
				else {
					width = Math.max(metrics.stringWidth("*"), 10);
					height = width;
				}
			}
			else {
				int w = metrics.stringWidth(text);
				width = w;
			}
		}
		setSize(width, height);
	}
	
	@Override
	public String getOperatorName() {
		return text;
	} 
	
	/**
	 * Assigns new text (name) for node
	 *
	 */
	@Override
	public void parseText(String expr) {
		// Only the text changes; the size is updated the next time layout runs.
		this.text = expr;
	} 
	
	/** Returns string with expression represented by this node */
	@Override
	public String toExpressionString() {
		MathSymbol operator = MathSymbols.fromKeyword(text);
		// Known keywords are written out as their primary alias; other text passes through
		// unchanged.
		if (operator != null)
			return operator.getPrimaryAlias();
		return text;
	}
}
