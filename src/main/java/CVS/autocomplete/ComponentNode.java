/*
 * Node that wraps one inner box and serializes as the component keyword followed by the inner
 * expression in parentheses; for example, an inner x gives component(x). layout must run before
 * position, because position offsets the inner box by half the height that layout sets. Painting
 * draws the inner content and then a thin light-gray rule above the box. Parsed text goes straight
 * to the inner box, and any failure is reported rather than thrown.
 */
package CVS.autocomplete;

import CVS.AppContext;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

public class ComponentNode extends BoxNode
{
	public ComponentNode(MathContext context,
		FontMetricsProvider fm,
		HighlightBox highlight)
	{
		super(context,fm,highlight);

		addChild(new BoxNode(context,fm,highlight));
	}

	@Override
	public String getOperatorName()
	{
		return MathSymbol.COMPONENT.getKeyword();
	}

	public BoxNode getInner()
	{
		return (BoxNode)getChild(0);
	}

	@Override
	public void paint(Graphics g)
	{
		super.paint(g);

		g.setColor(getColor());

		Graphics2D g2 = (Graphics2D)g;

		Stroke oldStroke = g2.getStroke();

		g2.setStroke(new BasicStroke(1.0f));

		g2.setColor(Color.LIGHT_GRAY);
		int x1 = getX() + 1;
		int y = getY() - (getHeight() / 2) - 2;
		g.drawLine(x1,y,x1 + getWidth(),y);

		g2.setStroke(oldStroke);
	
	}

	@Override
	public void layout(Graphics g)
	{
		layoutChildren(g);

		// Each side adds two gaps plus one border pixel, so a gap of 2 and an inner width of 30
		// give 2+1+2+30+2+1+2 = 40.
		setSize(
			getHorizontalGap() // left
			+ 1 // left border
			+ getHorizontalGap() // left
			+ getInner().getWidth()
			+ getHorizontalGap() // right
			+ 1 // right border
			+ getHorizontalGap(), // right
			getVerticalGap()
			+ getInner().getHeight()
			+ getVerticalGap());
	}

	@Override
	public void position(Graphics g)
	{
		getInner().setLocation(
			getX()
			+ 2,
			getY() - (getHeight() / 2) - 1);

		positionChildren(g);
	}

	@Override
	public void setSelected(boolean selected)
	{
		// Only selection is passed on to the inner box; deselecting does nothing here.
		if(selected)
		{
			getInner().setSelected(selected);
		}
	}

	@Override
	public String toExpressionString()
	{
		StringBuffer returnValue = new StringBuffer();
		returnValue.append(getOperatorName());
		returnValue.append("(");
		returnValue.append(getInner().toExpressionString());
		returnValue.append(")");
		return returnValue.toString();
	}

	@Override
	public void parseText(String text)
	{
		try
		{
			getInner().parseText(text);

		}
		catch(Throwable t)
		{
			AppContext.ErrorReporter.report(t,getClass());
		}
	}
}
