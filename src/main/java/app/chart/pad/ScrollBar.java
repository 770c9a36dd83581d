/*
 * Vertical scroll bar for a list of rows. It holds a row count, a page of 10 rows and a first-row
 * offset, and draws two arrows, a framed track and a thumb sized to the visible share. Thumb drag,
 * arrow and track clicks, and scrollBy change the offset, rebuild the thumb and pass the offset
 * and page size to each ScrollListener. setLocation, setSize and translate move the parts and
 * recompute the thumb, so layout must happen before hit tests give sensible answers.
 */
package app.chart.pad;

import CVS.LifecycleObject;
import CVS.chart.InteractionMode;
import CVS.collections.ObjectList;
import app.chart.popup.ChartColors;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

class ScrollBar extends LifecycleObject
{
	private int total = 0;
	private int pageSize = 10;
	private int offset = 0;

	private Rectangle bounds;
	/**
	 * Width reported by getBarWidth while shown; bounds start 12 wide and 0 tall until setSize.
	 */
	private int barWidth = 12;
	private int barOffset = 0;

	// drawing elements
	private boolean visible;
	private Rectangle upArrowBounds;
	private Rectangle downArrowBounds;
	private Rectangle trackBounds;
	private Rectangle thumbBounds;

	private Color thumbColor;
	private Color hoverColor;
	private boolean hovered;
	private ObjectList listeners;
	/**
	 * Non-null only between a startDrag on the thumb and endDrag.
	 */
	private DragState2 dragState;

	public ScrollBar()
	{
		bounds = new Rectangle(barWidth, barOffset);

		upArrowBounds = new Rectangle(7, 4);
		downArrowBounds = new Rectangle(7, 4);
		trackBounds = new Rectangle(7, 0);
		thumbBounds = new Rectangle(7, 0);

		visible = false;
		thumbColor = Color.GRAY;
		hoverColor = Color.DARK_GRAY;

		listeners=new ObjectList(1);
	}

	@Override
	public void release()
	{
		if (isReleased2()) return;
		listeners.release();
		super.release();
	}

	public void setTotal(int total)
	{
		this.total = Math.max(total, 0);
		// Shown only when rows exceed the page; with the default page of 10, a total of 11 shows
		// the bar.
		visible = total > pageSize;
		updateThumb();
	}

	public int getOffset()
	{
		// The stored offset outlives a list that is emptied and refilled; rows are read within
		// the last page.
		return Math.max(0, Math.min(offset, total - pageSize));
	}

	public int getLastVisible()
	{
		// Last shown row, capped by `total` and never below the offset. Example: offset 5, page 10,
		// total 12 shows rows 2 to 11.
		return Math.max(Math.min(getOffset() + pageSize - 1, total), getOffset());
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void paint(Graphics g)
	{
	}

	public int getBarWidth()
	{
		// Zero while hidden, so callers reserve no space for the bar.
		return visible ? barWidth : 0;
	}

	public int getX()
	{
		return bounds.x;
	}

	public int getWidth()
	{
		return bounds.width;
	}

	public void setLocation(int x, int y)
	{
		bounds.setLocation(x, y);
		upArrowBounds.setLocation(x, y);
		// The down arrow sits at the bottom of the bar, and the track starts 2 px below the up
		// arrow.
		downArrowBounds.setLocation(x, y + bounds.height - downArrowBounds.height);
		trackBounds.setLocation(x, upArrowBounds.y + upArrowBounds.height + 2);
		updateThumb();
	}

	public void setSize(int width, int height)
	{
		bounds.setSize(width, height);
		downArrowBounds.setLocation(
				bounds.x,
				bounds.y + bounds.height - downArrowBounds.height);
		// Track height leaves room for both 4 px arrows and two 2 px gaps, so a height of 100
		// gives a track of 88.
		trackBounds.setSize(trackBounds.width, height - upArrowBounds.height - downArrowBounds.height - 4);
		updateThumb();
	}

	public void translate(int dx, int dy)
 	{
		bounds.translate(dx, dy);
		upArrowBounds.translate(dx, dy);
		downArrowBounds.translate(dx, dy);
		trackBounds.translate(dx, dy);
		updateThumb();
	}

	// thumb height and position are proportional to the visible part of the total
	private void updateThumb()
	{
		// When everything fits, the thumb fills the track; this also avoids dividing by total -
		// pageSize, which is zero or negative here.
		if (pageSize >= total)
		{
			thumbBounds.setBounds(trackBounds);
		}
		else
		{
			// Example: track 100, page 10, total 40 gives a thumb 25 high; offset 15 puts it 75 *
			// 15 / 30 = 37 px down.
			int thHeight = trackBounds.height * pageSize / total;
			int thY = trackBounds.y + (trackBounds.height - thHeight) * getOffset() / (total - pageSize);

			thumbBounds.setBounds(trackBounds.x, thY, trackBounds.width, thHeight);
		}
	}

	public void paint(Graphics g, InteractionMode mode)
	{
		if(!visible || bounds.width==0 || bounds.height==0)
		{
			return;
		}

		paintUpArrow(g, mode, upArrowBounds);
		paintDownArrow(g, mode, downArrowBounds);
		paintFrame(g, mode, trackBounds);
		paintThumb(g, mode, thumbBounds);
	}

	private void paintUpArrow(Graphics g,InteractionMode mode, Rectangle bounds)
	{
		if (mode==InteractionMode.SELECTION) g.setColor(ChartColors.FOREGROUND);
		else g.setColor(hovered ? hoverColor : thumbColor);

		int x0, x1, y;
		// Rows shrink by one pixel on each side going up, drawing an upward triangle from the
		// bottom edge.
		for(int i=0;i<bounds.height;i++)
		{
			x0 = bounds.x + i;
			x1 = bounds.x + bounds.width - i;
			y = bounds.y + bounds.height - i;

			g.drawLine(x0, y, x1, y);
		}
	}

	private void paintDownArrow(Graphics g,InteractionMode mode, Rectangle bounds)
	{
		if (mode==InteractionMode.SELECTION) g.setColor(ChartColors.FOREGROUND);
		else g.setColor(hovered ? hoverColor : thumbColor);

		int x0, x1, y;
		for(int i=0;i<bounds.height;i++)
		{
			x0 = bounds.x + i;
			x1 = bounds.x + bounds.width - i;
			// Rows shrink going down, so this triangle points down.
			y = bounds.y + i;

			g.drawLine(x0, y, x1, y);
		}
	}

	private void paintFrame(Graphics g,InteractionMode mode, Rectangle bounds)
	{
		if (mode==InteractionMode.SELECTION) g.setColor(ChartColors.FOREGROUND);
		else g.setColor(thumbColor);
		g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
	}

	private void paintThumb(Graphics g,InteractionMode mode, Rectangle bounds)
	{
		if (mode==InteractionMode.SELECTION) g.setColor(ChartColors.FOREGROUND);
		else g.setColor(hovered ? hoverColor : thumbColor);
		// One extra pixel each way matches drawRect, which covers width + 1 by height + 1 pixels.
		g.fillRect(bounds.x, bounds.y, bounds.width+1, bounds.height+1);
	}

	public boolean startDrag(int x, int y)
	{
		if (!thumbBounds.contains(x, y)) return false;
		dragState = new DragState2(this);
		dragState.startY = y;
		dragState.thumbStartY = thumbBounds.y;
		return true;
	}

	public boolean dragTo(int x, int y)
	{
		if (dragState == null) return false;
		int yDelta = y - dragState.startY;
		if(yDelta == 0) return true;

		int thumbY = dragState.thumbStartY + yDelta;
		// The thumb top is clamped so the thumb stays within the track.
		if (thumbY + thumbBounds.height > trackBounds.y + trackBounds.height)
		{
			thumbY = trackBounds.y + trackBounds.height - thumbBounds.height;
		}
		if(thumbY < trackBounds.y)
		{
			thumbY = trackBounds.y;
		}

		if(thumbY != thumbBounds.y)
		{
			// Inverse of the updateThumb mapping: with track 100, thumb 25 and total 40, a thumb
			// 37 px down gives 37 * 30 / 75 = 14. When the thumb fills the track, clamping keeps
			// thumbY equal to thumbBounds.y, so this division is not reached.
			offset = (thumbY - trackBounds.y) * (total - pageSize) / (trackBounds.height - thumbBounds.height);
			updateThumb();
			notifyListeners();
		}
		return true;
	}

	public boolean endDrag(int x, int y)
	{
		if (dragState == null) return false;
		dragState = null;
		return true;
	}

	public boolean updateHover(int x, int y)
	{
		// Returns true whenever a repaint may be needed: every time the point is in the bar, and
		// once when the pointer leaves while hovered.
		if (bounds.contains(x, y))
		{
			hovered=true;
			return true;
		}
		if (hovered)
		{
			hovered=false;
			return true;
		}
		return false;
	}

	public boolean clearHover()
	{
		if (hovered)
		{
			hovered=false;
			return true;
		}
		return false;
	}

	public boolean clickArrow(int x, int y)
	{
		if (bounds.contains(x, y))
		{
			if(upArrowBounds.contains(x, y))
			{
				// Moves one row per arrow click; clickTrack moves five rows per click.
				offset = Math.max(0, getOffset() - 1);
				updateThumb();
				notifyListeners();
			}
			else if(downArrowBounds.contains(x, y))
			{
				offset = Math.min(total - pageSize, offset + 1);
				updateThumb();
				notifyListeners();
			}
			return true;
		}
		return false;
	}

	public boolean isInside(int x, int y)
	{
		if (bounds.contains(x, y)) return true;
		return false;
	}

	public boolean clickTrack(int x, int y)
	{
		if (bounds.contains(x, y))
		{
			if(upArrowBounds.contains(x, y))
			{
				offset = Math.max(0, getOffset() - 5);
				updateThumb();
				notifyListeners();
			}
			else if(downArrowBounds.contains(x, y))
			{
				offset = Math.min(total - pageSize, offset + 5);
				updateThumb();
				notifyListeners();
			}
			else if(trackBounds.contains(x, y))
			{
				// A click on the thumb itself changes nothing but still counts as handled.
				if(y < thumbBounds.y)
				{
					offset = Math.max(0, getOffset() - 5);
					updateThumb();
					notifyListeners();
				}
				else if(y > thumbBounds.y + thumbBounds.height)
				{
					offset = Math.min(total - pageSize, offset + 5);
					updateThumb();
					notifyListeners();
				}
			}
			return true;
		}
		return false;
	}

	public boolean scrollBy(int x, int y, int delta)
	{
		if (bounds.contains(x, y))
		{
			offset += delta;
			// Clamped to the top first and then to zero, so with fewer rows than a page the offset
			// ends at 0.
			offset=Math.min(total-pageSize,offset);
			offset=Math.max(0,offset);
			updateThumb();
			notifyListeners();
			return true;
		}
		return false;
	}

	public void prepareTheme(OapSettings theme)
	{
	}

	public void applyTheme(OapSettings theme)
	{
		// The frame always uses the thumb color, never the hover color.
		thumbColor = theme.getBlendedColor();
		hoverColor = theme.getForeground();
	}

	public void addListener(ScrollListener l)
	{
		listeners.add(l);
	}

	public void removeListener(ScrollListener l)
	{
		listeners.removeIdentity(l);
	}

	private void notifyListeners()
	{
		// Listeners get the stored offset, not the clamped getOffset value.
		for (int i = 0; i < listeners.size(); i++)
		{
			((ScrollListener) listeners.get(i)).onOffsetChanged(offset, pageSize);
		}
	}
}
