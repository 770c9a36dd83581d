package CVS.ComponentsV2.splitpane;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;

/**
 * The divider between two panels of a SingleSplitterPane. Dragging it resizes the panels as the
 * pane's push behaviour says; a double click expands the panel before it to the end, and back.
 */
public class SplitterView extends JComponent implements MouseListener, MouseMotionListener
{
	private final SingleSplitterPane	pane;
	private final OrientationMode		orientation;
	private final int					thickness;
	private ExpansionMode				state	= ExpansionMode.NOT_EXPANDED;
	private int							length	= -1;
	private boolean						hidden;
	private int							lastMouse;

	public SplitterView(SingleSplitterPane pane, Color color, OrientationMode orientation, int thickness)
	{
		this.pane = pane;
		this.orientation = orientation;
		this.thickness = thickness;
		setBackground(color);
		setOpaque(true);
		setCursor(Cursor.getPredefinedCursor(isHorizontal() ? Cursor.E_RESIZE_CURSOR : Cursor.N_RESIZE_CURSOR));
		applyLength();
	}

	private boolean isHorizontal()
	{
		return orientation == OrientationMode.ALIGNEMENT_HORIZONTAL;
	}

	/**
	 * The divider's length along the split axis: 0 while hidden, else the length set, or the
	 * thickness given at construction while that is -1.
	 */
	public int getLength()
	{
		if (hidden) return 0;
		return length >= 0 ? length : thickness;
	}

	public void setLength(int length)
	{
		this.length = length;
		applyLength();
	}

	private void applyLength()
	{
		int l = getLength();
		setMinimumSize(isHorizontal() ? new Dimension(l, 0) : new Dimension(0, l));
		setPreferredSize(isHorizontal() ? new Dimension(l, 0) : new Dimension(0, l));
		setMaximumSize(isHorizontal() ? new Dimension(l, Integer.MAX_VALUE) : new Dimension(Integer.MAX_VALUE, l));
		revalidate();
	}

	public ExpansionMode getState()
	{
		return state;
	}

	/**
	 * Tells the pane's expansion listeners when the state changes.
	 */
	public void setState(ExpansionMode state)
	{
		if (this.state == state) return;
		this.state = state;
		for (ExpansionListener listener : (Iterable<ExpansionListener>) pane.listeners)
		{
			listener.expansionChanged(state != ExpansionMode.NOT_EXPANDED);
		}
	}

	/**
	 * A divider hidden behind an expanded panel cannot be moved.
	 */
	public boolean isLocked()
	{
		return hidden;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
		applyLength();
	}

	/**
	 * Back to the thickness given at construction, with no drag in progress.
	 */
	public void reset()
	{
		lastMouse = 0;
		length = -1;
		hidden = false;
		applyLength();
		repaint();
	}

	/**
	 * Collapsed is the pane's normal state (see SingleSplitterPane.isCollapsed): true restores the
	 * panels' lengths after an expansion, false expands the panel before this divider to the end.
	 */
	public void setCollapsed(boolean collapsed)
	{
		if (collapsed && state != ExpansionMode.NOT_EXPANDED)
		{
			for (SplitterView view : (Iterable<SplitterView>) pane.views)
			{
				view.setHidden(false);
				view.setState(ExpansionMode.NOT_EXPANDED);
			}
			pane.positions = pane.sizes.copyRange(0, pane.sizes.size());
			pane.updateLayout();
		}
		else if (!collapsed && state == ExpansionMode.NOT_EXPANDED && pane.expandable)
		{
			pane.activeIndex = pane.views.indexOf(this);
			pane.expandToEnd();
		}
	}

	private int axisPosition(MouseEvent e)
	{
		return isHorizontal() ? e.getXOnScreen() : e.getYOnScreen();
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		lastMouse = axisPosition(e);
		pane.activeIndex = pane.views.indexOf(this);
		pane.expandedIndex = pane.activeIndex;
	}

	@Override
	public void mouseDragged(MouseEvent e)
	{
		int current = axisPosition(e);
		int diff = current - lastMouse;
		if (diff == 0 || hidden || state != ExpansionMode.NOT_EXPANDED) return;
		int index = pane.views.indexOf(this);
		if (pane.dividerStyle == ResizePushBehavior.RESIZE_ALL_COMPONENTS)
		{
			pane.resizeNeighbours(pane.panelsUpTo(index), pane.panelsAfter(index), diff, index);
		}
		else if (pane.dividerStyle == ResizePushBehavior.RESIZE_NEXT_COMPONENT_AND_PUSH_THE_REST)
		{
			pane.shiftDivider(diff, index);
		}
		else
		{
			pane.moveSplit(lastMouse, current, diff, index);
		}
		lastMouse = current;
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		if (e.getClickCount() == 2)
		{
			setCollapsed(state != ExpansionMode.NOT_EXPANDED);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
	}

	@Override
	public void mouseEntered(MouseEvent e)
	{
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
	}

	@Override
	public void mouseMoved(MouseEvent e)
	{
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
	}
}
