/*
 * Round-bracket group of comma-separated expression boxes, starting with one captioned empty box.
 * Layout widens the node around its children. Paint draws the bracket glyph plus a comma before
 * each child after the first. A comma key splits the selected box, and Delete or Backspace merge
 * neighbouring boxes.
 */
package CVS.autocomplete;

import CVS.util.ErrorReporter;

import java.awt.Graphics;
import java.awt.event.KeyEvent;

class BracketNode extends SplittableLayout {
	
	public BracketNode(MathContext resources, FontMetricsProvider context,
			HighlightBox listener) {
		super(resources, context, listener);
		// Creates box for inner expression
		addChild(new BoxNode(resources, context, listener));
		// Sets placeholder name
		getInner().setCaption("<Expression>");
	}
	
	@Override
	public String getOperatorName()
	{
		return MathSymbol.ROUND_BRACKETS.getKeyword();
	}

	/**
	 * 	Paints brackets and separators
	 */
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		g.setColor(getColor());
		int cWidth = this.getWidth()-2;
		int cHeight = this.getHeight()-2;
		int x1 = this.getX()+1;
		int y1 = this.getY()+1;
		// drawBrackets is the hook SquareBracketNode overrides. It gets the interior inset by one
		// pixel, with the width one pixel narrower again.
		drawBrackets(g, x1, y1, cWidth-1, cHeight);
		// Draws , separators between expressions
		for (int i = 0; i < size(); i++) {
			if (i != 0) {
				MathNode exp = (MathNode)getChild(i);
				int baseline = g.getFontMetrics().getAscent();
				// The comma sits in the padding just left of each later child, half the font
				// ascent below this node's baseline.
				int x2 = exp.getX() - getPadding();
				g.drawString(",",x2, y1 + getBaseline() + (baseline>>1));
			}
		}
	}
	
	protected void drawBrackets(Graphics g, int x, int y, int cWidth, int cHeight)
	{
		GlyphPainter.drawBracePair(g, x, y, cWidth, cHeight);
	}
	
	/** Returns contained box */
	public BoxNode getInner() {
		return (BoxNode)getChild(0);
	}

	/** Layouts the box, sums everything up with good margins */
	@Override
	public void layout(Graphics graphics) {
		super.layout(graphics);
		int previousWidth = this.getDefaultSize().width;
		// Calculates width children
		int childWidth = getPadding();	// Sets narrow margin
		// Width starts at one padding, and each child adds its width, a padding and one pixel, so
		// widths 20 and 30 with padding 5 give 67. Below the default width it becomes the default
		// plus two paddings. A padding per side is then added, and the height is kept.
		for (int i = 0; i < size(); i++) {
			MathNode child = ((MathNode)getChild(i));
			childWidth += child.getWidth() + getPadding() + 1;
		}
		if (childWidth < previousWidth) {
			childWidth = getPadding() + previousWidth + getPadding();
		}
		setSize(getPadding() + childWidth + getPadding(), this.getHeight());
	}

	@Override
	public void position(Graphics graphics) {
		super.position(graphics);
	}
	
	/** Select or unselect last element of expression */
	@Override
	public void setSelected(boolean selected) {
		// Only true is acted on, and it goes to the first child; false leaves the selection
		// unchanged.
		if (selected) {
			((MathNode)getChild(0)).setSelected(selected);
		}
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
			ErrorReporter.report(th, this.getClass());
		}
	}
		
	@Override
	public String toExpressionString() {
		// Children are joined by commas inside round brackets, so boxes a and b give (a,b).
		StringBuffer output = new StringBuffer();
		output.append("(");
		MathNode exp0 = ((MathNode)getChild(0));
		String out0 = exp0.toExpressionString();
		output.append(out0);
		for (int i = 1; i < size(); i++) {
			output.append(",");
			output.append(((MathNode)getChild(i)).toExpressionString());
		}
		output.append(")");
		return output.toString();
	}

	@Override
	public int getPadding() {
		return 5;
	}

	@Override
	public int getGap() {
		return 2;
	}

	@Override
	public boolean isComposite() {
	    return true ;
    }
	
	/**
	 * Handles input of new characters
	 */ 
	@Override
	public boolean handleKey(KeyEvent e_o) {
		int code = e_o.getKeyCode();
		int mask = e_o.getModifiers();
		// Only unmodified keys on a selected child are handled here. Anything else, including a
		// Delete or Backspace whose caret test fails, goes to super.handleKey.
		if (hasSelectedChild() && mask == 0) {
			if (code == KeyEvent.VK_COMMA) {
				int splitIndex = selectedIndex();
				BoxNode child = (BoxNode)getChild(splitIndex);
				int offset = child.getCaret();
				split(splitIndex, offset);
				return true;
			}
			else if (code == KeyEvent.VK_DELETE && size()>1) {
				int mergeIndex = selectedIndex();
				BoxNode simpleChild = (BoxNode)getChild(mergeIndex);
		    	if (simpleChild.isCaretAtEnd()) {
		    		// With the caret at the end, merge gets the selected index and a count of 2.
		    		return merge(mergeIndex, 2);
		    	}
			}
			else if (code == KeyEvent.VK_BACK_SPACE && size()>1) {
				int mergeIndex = selectedIndex();
				BoxNode simpleChild = (BoxNode)getChild(mergeIndex);
		    	if (simpleChild.isCaretAtStart()) {
		    		// With the caret at the start, merge gets the preceding index instead.
		    		return merge(mergeIndex - 1, 2);
		    	}
			}
		}
		// When other operation
		return super.handleKey(e_o);
	}

	
	/** Handles mouse events */
	@Override
	public void handleMouse(int x, int y) {
		// Handles events of children (first level)
		super.handleMouse(x, y);
		
		// Selects element based on closest element center
		if (hasSelectedChild() && !findSelected().getBounds().contains(x, y)) {
			// Start of the first box
			int breakPoint = getX();
			// Detects box under the cursor
			for (int i = 0; i < this.size(); i++) {
				MathNode child = (MathNode)getChild(i);
				// Each child owns a span from the running break point across its width plus
				// padding. With getX() 100, padding 5 and widths 20 and 30, the spans are 100–125
				// and 125–160. So x 130 selects the second child, and an x beyond 160 selects the
				// last.
				int prevPoint = breakPoint;
				breakPoint += child.getWidth() + getPadding(); 
				if (x >= prevPoint && x <= breakPoint) {
					findSelected().setSelected(false);
					child.setSelected(true);
					return;
				}
				else if (i == this.size() - 1) {
					findSelected().setSelected(false);
					child.setSelected(true);
				}
			}
		}
	}

}
