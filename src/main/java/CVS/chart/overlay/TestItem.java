/*
 * Chart marker for a test: a red box at a grid column with a small id label, and a list of
 * condition strings that describe() lists. Ids come from a counter shared by all instances. Hit
 * testing uses a rectangle computed the same way as the painted box. Dragging moves it along the
 * column axis only.
 */
package CVS.chart.overlay;

import CVS.collections.ObjectList;
import CVS.chart.ui.GridDescriptor;
import CVS.chart.ui.GridMath;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class TestItem extends BaseOverlay
{
	/**
	 * The no-id constructor takes the next number, and the id constructor raises the counter to at
	 * least the given id; after TestItem(context, 5) on a fresh counter, the next automatic id is
	 * 6.
	 */
	private static int idCounter = 0;
	private int testId;
	/**
	 * Stays null until setConditions or copyFrom sets it, and describe() throws while it is null.
	 */
	private ObjectList conditions;
	
	public TestItem(GridDescriptor context)
	{
		super(context);
		testId = ++idCounter;
	}
	
	public TestItem(GridDescriptor context, int id)
	{
		super(context);
		idCounter = Math.max(id, idCounter);
		testId = id;		
	}
	
	@Override
	public int getSerial()
	{
		return testId;
	}
	
	@Override
	public void moveBy(int dx, int dy)
	{
		setSize(dx, dy);
	}

	@Override
	public boolean contains(int pointX, int pointY)
	{
		boolean result = false;
		int x0 = getPoint().getFirst();
		int y0 = getPoint().getSecond();
		GridDescriptor context = getContext();
		// The box is centred on the column's pixel and has its top at the row's pixel, both
		// relative to the grid origin.
		x0 = GridMath.indexToX(x0, context) - (context.getX() + (getWidth2() >> 1));
		y0 = GridMath.indexToY(y0, context) - context.getY();
		
		// With x0 40, y0 10 and a 20 by 30 box, points from (40, 10) to (59, 39) hit.
		Rectangle r = new Rectangle(x0, y0, getWidth2(), getHeight2());
		if (r.contains(pointX, pointY))
		{
			result = true;
		}
		return result;
	}

	@Override
	public OverlayElement hitTest(int x, int y)
	{
		return null;
	}
	
	private void drawLabel(Graphics2D g2d, String labelText, int x, int y, int w, int h)
	{
		g2d.setColor(Color.RED);
		g2d.fillRoundRect(x, y, w, h, 3, 3);
		
		// The outline takes the colour that contrasts with the red fill just set.
		Color selectionColor = ColorUtil.contrastOf(g2d.getColor());
		g2d.setColor(selectionColor);
		g2d.drawRoundRect(x, y, w, h, 3, 3);
		
		FontMetrics fm = g2d.getFontMetrics();
		// Centres the text horizontally in the box and puts its baseline one ascent below the top.
		x = x + ((w - fm.stringWidth(labelText)) >> 1);
		y = y + fm.getAscent();
		g2d.setColor(Color.WHITE);
		g2d.drawString(labelText, x, y);
	}

	@Override
	public void paint2(Graphics2D g2d)
	{
		GridDescriptor context = getContext();
		int x = GridMath.indexToX(getPoint().getFirst(), context) - (context.getX() + (getWidth2() >> 1));
		int y = GridMath.indexToY(getPoint().getSecond(), context) - context.getY();
		
		g2d.setColor(Color.RED);
		g2d.fillRect(x, y, getWidth2(), getHeight2());
		
		String labelText = String.valueOf("#" + testId);
		FontMetrics fm = g2d.getFontMetrics();

		// The label sits 7 pixels right of the box, and its width is the text width plus 5.
		drawLabel(g2d, labelText, x + 7, getHeight2() - fm.getHeight(), fm.stringWidth(labelText) + 5, fm.getHeight());
	}
	
	@Override
	public void drag(OverlayElement mark, int mouseX, int mouseY)
	{
		GridDescriptor context = getContext();
		// Only the column changes; the row stays where it was.
		setX(GridMath.xToIndex(mouseX, context));
	}

	@Override
	public String describe()
	{
		StringBuffer buf = new StringBuffer();
	
		buf.append("#" + getSerial() + " ");
		buf.append("TEST ");
		buf.append("(" + getPoint().getFirst() + ")\n");
		buf.append("Check conditions >>\n");
		for (int i = 0; i < conditions.size(); i++)
		{
			// Each condition is cast to String, so a list holding anything else throws here.
			buf.append(" - cond. " + (String)conditions.get(i) + "\n");
		}
		
		return buf.toString();
	}
	
	public void copyFrom(TestItem src)
	{
		// Shares the source's list object, so an edit made through either item shows in both.
		conditions = src.getConditions();
	}
	
	@Override
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
	
		buf.append("test[");
		buf.append("id=" + getSerial() + ", ");
		buf.append("step=" + getPoint().getFirst() + ", ");
		buf.append("delta=" + getPoint().getSecond() + ", ");
		buf.append("enabled=" + isEnabled());
		buf.append("]");
		
		return buf.toString();
	}
	
	public ObjectList getConditions()
	{
		return conditions;
	}
	
	public void setConditions(ObjectList list)
	{
		conditions = list;
	}
}
