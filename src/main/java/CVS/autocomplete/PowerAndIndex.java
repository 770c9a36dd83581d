/*
 * Node with three child boxes: the base, exponent and index at child positions 0, 1 and 2. The
 * exponent and index use a fixed small font that setFont leaves unchanged, and empty slots are
 * painted gray as placeholders. parseText splits its input at top-level commas into base, index
 * and exponent, and toExpressionString writes them back in that same order. layout must run before
 * position, which relies on the sizes layout sets.
 */
package CVS.autocomplete;

import CVS.AppContext;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

class PowerAndIndex extends BoxNode
{
	public PowerAndIndex(
		MathContext context,
		FontMetricsProvider fm,
		HighlightBox highlight)
	{
		super(context,fm,highlight);

		addChild(new BoxNode(context,fm,highlight));
		addChild(new BoxNode(context,fm,highlight));
		addChild(new BoxNode(context,fm,highlight));

		getExponent().setFont(FontFactory.getFontByFamily(
			FontFamily.FAMILY_VERDANA,9.0f,FontStyle.STYLE_PLAIN));
		((BoxNode) getExponent()).setInsets(3,4);

		getIndex().setFont(FontFactory.getFontByFamily(
			FontFamily.FAMILY_VERDANA,9.0f,FontStyle.STYLE_PLAIN));
		((BoxNode) getIndex()).setInsets(3,4);
	}

	@Override
	public String getOperatorName()
	{
		return MathSymbol.INDEX_AND_POWER.getKeyword();
	}

	public MathNode getBase()
	{
		return (MathNode)getChild(0);
	}

	public MathNode getExponent()
	{
		return (MathNode)getChild(1);
	}

	public MathNode getIndex()
	{
		return (MathNode)getChild(2);
	}

	@Override
	public void paint(Graphics g)
	{
		super.paint(g);

		if(getBase().size() == 0)
			getBase().fillBox(g,Color.GRAY);
		if(getExponent().size() == 0)
			getExponent().fillBox(g,Color.GRAY);
		if(getIndex().size() == 0)
			getIndex().fillBox(g,Color.GRAY);
	}

	@Override
	public void layout(Graphics g)
	{
		layoutChildren(g);

		// With gaps of 1 and 2, a base of 20 by 14, and an exponent and index each 10 wide and 12
		// high with baseline 9, the width is 1+20+10+1 = 32 and the height is 2+14+2+3+3+2 = 26.
		setSize(
			getHorizontalGap()
			+ getBase().getWidth()
			+ Math.max(
				getExponent().getWidth(),
				getIndex().getWidth())
			+ getHorizontalGap(),
			getVerticalGap()
			+ getBase().getHeight()
			+ getVerticalGap()
			+ (getExponent().getHeight() - getExponent().getBaseline())
			+ (getIndex().getHeight() - getIndex().getBaseline())
			+ getVerticalGap());
	}

	@Override
	public void position(Graphics g)
	{
		// The base is centred vertically; both small boxes start at its right edge, offset from
		// its bottom and top by their own baselines.
		getBase().setLocation(
			getX() + getHorizontalGap(),
			getY() + ((getHeight() - getBase().getHeight()) >> 1));

		getExponent().setLocation(
			getBase().getX() + getBase().getWidth(),
			getBase().getY() + getBase().getHeight() - getExponent().getBaseline());

		getIndex().setLocation(
			getBase().getX() + getBase().getWidth(),
			getBase().getY() - getIndex().getBaseline());

		positionChildren(g);
	}

	@Override
	public void setSelected(boolean selected)
	{
		// Only selection reaches the base; deselecting does nothing here.
		if(selected)
		{
			getBase().setSelected(selected);
		}
	}

	@Override
	public void parseText(String text)
	{
		try
		{
			String mantissa = "";
			String index = "";
			String exponent = "";
			int j = 0;
			int x = 0;
			int bracketDepth = 0;
			// Commas inside any bracket kind are skipped by tracking depth, so f(x,y),i,e gives
			// the base f(x,y).
			for(int i = 0; i < text.length(); i++)
			{
				char ch = text.charAt(i);
				if(text.startsWith("{",i)
					|| text.startsWith("[",i)
					|| text.startsWith("(",i))
				{
					bracketDepth++;
				}
				else if(text.startsWith("}",i)
					|| text.startsWith("]",i)
					|| text.startsWith(")",i))
				{
					bracketDepth--;
				}
				else if(ch == ','  && bracketDepth == 0)
				{
					j++;
					if(j == 1)
					{
						mantissa = text.substring(0,i);
						x = i;
					}
					else if(j == 2)
					{
						index = text.substring(
							x+1,i);
						exponent = text.substring(
							i + 1,text.length());
						break;
					}
				}
			}

			// The exponent takes the rest of the text, further commas included. With fewer than
			// two top-level commas, the missing parts stay empty: a,b gives base a with an empty
			// index and exponent.
			getBase().parseText(mantissa);

			getIndex().parseText(index);

			getExponent().parseText(exponent);

		}
		catch(Throwable t)
		{
			AppContext.ErrorReporter.report(t,getClass());
		}
	}

	@Override
	public String toExpressionString()
	{
		StringBuffer returnValue = new StringBuffer();
		returnValue.append("powerAndIndex(");
		returnValue.append(getBase());
		returnValue.append(",");
		returnValue.append(getIndex().toExpressionString());
		returnValue.append(",");
		returnValue.append(getExponent().toExpressionString());
		returnValue.append(")");

		return returnValue.toString();
	}

	@Override
	public int getBaseline()
	{
		// Adds the vertical gap and the index and base baselines; for example, 2 + 9 + 11 = 22.
		return getVerticalGap()
			+ getIndex().getBaseline()
			+ getBase().getBaseline();
	}

	@Override
	public int getHorizontalGap()
	{
		return 1;
	}

	@Override
	public int getVerticalGap()
	{
		return 2;
	}

	@Override
	public boolean isComposite()
	{
		return true;
	}

	@Override
	public void setFont(Font font)
	{
		// smaller fonts for the index and exponent are
		// used; their sizes dont change.
		getBase().setFont(font);
	}
}
