package CVS.autocomplete;

import CVS.util.ErrorReporter;

import java.awt.Dimension;
import java.awt.Graphics;

/**
 * Exactly three children in fixed order: lower limit (0), upper limit (1), expression (2). The
 * getters depend on this order.
 */
abstract class OperatorNode extends BoxNode {

	private int contentX;
	
	private int contentY;
	
	private int contentWidth;
	
	private int contentHeight;
	
	/**
	 * signSize and operatorHeight are set in layout and read by paint and position, so layout must
	 * run before either of them.
	 */
	int signSize;

	int operatorHeight;
	
	private Dimension minSize = new Dimension(35, 35);
	
	private Dimension maxSize = new Dimension(60, 60);
	
	public OperatorNode(MathContext resources,FontMetricsProvider context, HighlightBox listener) {
		super(resources, context, listener);
		// Creates box for lower limit
		addChild(new BoxNode(resources, context, listener));
		// Creates box for upper limit
		addChild(new BoxNode(resources, context, listener));
		// Creates box for expression
		addChild(new BoxNode(resources, context, listener));
		// Sets placeholder names
		getFrom().setCaption("<From>");
		getTo().setCaption("<To>");
		getExpression().setCaption("<Expression>");
	}
	
	/**
	 * Must be overriden
	 */
	@Override
	public abstract String getOperatorName();
	
	/**
	 * Returns lower limit component
	 * @return
	 */
	public BoxNode getFrom()  {
		return ((BoxNode) getChild(0));
	}

	/**
	 * Returns upper limit component
	 * @return
	 */
	public BoxNode getTo()  {
		return ((BoxNode) getChild(1));
	}

	/**
	 * Returns middle component 
	 * @return
	 */
	public BoxNode getExpression() {
		return ((BoxNode) getChild(2));
	}
	
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		g.setColor(getColor());
		drawSymbol(g, contentX, contentY, contentWidth, contentHeight);
		if (showsLimits()) {
			int y = this.getY() + ((this.getHeight() - operatorHeight) >> 1);
			GlyphPainter.drawLeftBracket(g, 
					getExpression().getX() - signSize, y, signSize, operatorHeight);
			GlyphPainter.drawRightBracket(g, 
					getExpression().getX() + getExpression().getWidth(), y, signSize, operatorHeight);
		}
	}
	
	/** 
	 * Draws symbol take up unused by box space 
	 * */
	protected abstract void drawSymbol(Graphics g, int x, int y, int width, int height);
		
	/** Returns true if brackets are drawn around the expression */
	private boolean showsLimits() {
		if (getExpression().size() == 0) {
			// No brackets if no expression
			return false;
		}
		else if (getExpression().size() == 1) {
			String expName = ((MathNode) getExpression().getChild(0)).getOperatorName();
			// No brackets for index, power and absolute expressions
			if (expName.equals(MathSymbol.POWER.getKeyword()) || expName.equals(MathSymbol.INDEX.getKeyword()) 
					|| expName.equals(MathSymbol.ABSOLUTE.getKeyword())) {
				return false;	
			}
		}
		return true;
	}
	
	/**
	 * Layouts the expression, sums everything with good margins
	 */	
	@Override
	public void layout(Graphics graphics) {
		// Children are laid out first because every size below depends on theirs.
		layoutChildren(graphics);
		contentWidth = Math.max(getTo().getWidth(), getFrom().getWidth());
		// The symbol is as wide as the wider limit and as tall as the expression minus both
		// limits. Each side is clamped to 35..60 and then squared. Example: limits 20 and 30 wide,
		// expression 80 high, limits 15 high each give 30x50, then 35x50, then 50x50.
		contentHeight = getExpression().getHeight()- getTo().getHeight() - getFrom().getHeight();
		if (contentWidth < minSize.width) {
			contentWidth = minSize.width;
		}
		if (contentHeight < minSize.height) {
			contentHeight = minSize.height;
		}
		if (contentWidth > maxSize.width) {
			contentWidth = maxSize.width;
		}
		if (contentHeight > maxSize.height) {
			contentHeight = maxSize.height;
		}
		if (isSquareSize()) {
			int side = Math.max(contentWidth, contentHeight);
			contentWidth = side;
			contentHeight = side;
		}
		int width = Math.max(Math.max(getTo().getWidth(), getFrom().getWidth()), contentWidth) + ( getPadding() + getExpression().getWidth() + getPadding());
		int height;
		height = Math.max(getGap() + getTo().getHeight() + getGap() + 
					contentHeight + getGap() + getFrom().getHeight() + getGap(), 
					getGap() + getExpression().getHeight() + getGap());
		// Calculates size of brackets
		operatorHeight = Math.max(contentHeight, getExpression().getHeight());
		// Each bracket is an eighth of the operator height; for example, 50 gives 6.
		signSize = operatorHeight >> 3;
		if (showsLimits()) {
			width += 2*(signSize + getPadding());
		}
		setSize(width, height);
	}
	
	@Override
	public void position(Graphics graphics) {
		// Calculates size of content box
		int main = Math.max(Math.max(getTo().getWidth(), getFrom().getWidth()), contentWidth);
		// Layouts main symbol
		contentX = getX() +(main - contentWidth >> 1);
		// The symbol is centred vertically. The limits sit one gap above and below it. In "main -
		// contentWidth >> 1" the subtraction binds first, so the difference is halved.
		contentY = getY() +(getHeight() - contentHeight >> 1);
		// Layouts upper limit
		getTo().setLocation(getX() + (main - getTo().getWidth() >> 1), contentY - getGap() - getTo().getHeight());
		// Layouts lower limit
		getFrom().setLocation(getX() + (main - getFrom().getWidth() >> 1), contentY + contentHeight + getGap());
		// Layouts expression
		int expX;
		if (showsLimits()) {
			expX = getX() + getPadding() + main + getPadding() + signSize;
		}
		else {
			expX = getX() + getPadding() + main;
		}
		getExpression().setLocation(expX, 
				getY() + (getHeight() - getExpression().getHeight() >> 1));
		// Positions children
		positionChildren(graphics);
	}
	
	/** Select or unselect last element of expression */
	@Override
	public void setSelected(boolean selected) {
		// Selecting the operator forwards selection to the expression box. Deselecting does
		// nothing here.
		if (selected) {
			getExpression().setSelected(selected);
		}
	}

	/** Returns true since operator is composed of three elemenets */
	@Override
	public boolean isComposite() {
		return true;
	}

	/**
	 * Parses expression of form "from;to;expression", separators inside
	 * brackets are ignored
	 */
	@Override
	public void parseText(String expr) {
		try {
			String from = "";
			String to = "";
			String expression = "";
			int separators = 0;
			int depth = 0;
			int lastSeparator = 0;
			for (int pos = 0; pos < expr.length(); pos++) {
				char ch = expr.charAt(pos);
				// Only ';' or ',' outside any bracket counts as a separator. The first two
				// separators split the text, and everything after the second one, separators
				// included, goes to the expression. Example: "i=1;n;(a,b)" gives "i=1", "n" and
				// "(a,b)". With fewer than two separators the parts not reached stay empty.
				if (!expr.startsWith("{", pos) && !expr.startsWith("[", pos) && !expr.startsWith("(", pos)) {
					if (!expr.startsWith("}", pos) && !expr.startsWith("]", pos) && !expr.startsWith(")", pos)) {
						if ((ch == ';' || ch == ',') && depth == 0) {
							if (++separators == 1) {
								from = expr.substring(0, pos);
								lastSeparator = pos;
							}
							else if (separators == 2) {
								to = expr.substring(lastSeparator + 1, pos);
								expression = expr.substring(pos + 1, expr.length());
								break;
							}
						}
					}
					else {
						depth--;
					}
				}
				else {
					depth++;
				}
			}
			getFrom().parseText(from);
			getTo().parseText(to);
			getExpression().parseText(expression);
			return;
		}
		catch (Throwable th) {
			// Parse failures are reported rather than thrown, so a bad text leaves the node partly
			// updated.
			ErrorReporter.report(th, this.getClass());
		}
	}
	
	/** Returns string with expression represented by this node */
	@Override
	public String toExpressionString() {
		// Always writes both ';' so the output splits back the same way in parseText.
		StringBuffer output = new StringBuffer();
		output.append(this.getOperatorName());
		output.append("(");
		output.append(getFrom().toExpressionString());
		output.append(";");
		output.append(getTo().toExpressionString());
		output.append(";");
		output.append(getExpression().toExpressionString()) ;
		output.append(")");
		return output.toString();
	}
	
	/** Returns offset of baseline from upper edge of component */
	@Override
	public int getBaseline() {
		return getHeight() >> 1;
	}
	
	/** Returns true, so box has equal height and width */
	public boolean isSquareSize()
	{
		return true;
	}

}
