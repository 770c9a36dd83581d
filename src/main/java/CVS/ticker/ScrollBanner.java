/*
 * Draws the ticker items as a horizontally scrolling strip that wraps around, and lets the mouse
 * steer it. A Swing Timer calls actionPerformed every scrollDelay milliseconds, which marks the
 * whole component dirty. Each paintComponent that follows moves scrollOffset by scrollDirection
 * pixels, redraws the model's items and records on each drawn item the x position it was painted
 * at. The mouse handlers read those positions to find the item under the pointer, pass left clicks
 * to the click listener, and let a drag push the strip by the pointer's movement.
 */
package CVS.ticker;

import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.Timer;

class ScrollBanner extends JComponent implements ActionListener, MouseListener, MouseMotionListener {
	private ScrollBannerModel m_model = null;

	private Timer scrollTimer = null;
	/**
	 * Timer period in milliseconds. accelerate and decelerate keep it between 10 and 30, in steps
	 * of 10.
	 */
	private int scrollDelay = 30;
	/**
	 * Pixels added to scrollOffset on each paint. Positive values move the strip left and negative
	 * values move it right; a drag sets it to the pointer's movement in pixels.
	 */
	private int scrollDirection = 1;
	private int itemGap = 30;
	private int scrollOffset = 0;
	/**
	 * Added to the tallest item's height by updateSize. It is 20 until updateTheme sets it to 0.
	 */
	private int extraHeight = 20;
	/**
	 * Sum of item widths plus gaps. It is rebuilt during each paint and read by the next one.
	 */
	private int contentWidth = 0;
	/**
	 * Distance after which the strip repeats: the larger of the content width and the component
	 * width.
	 */
	private int loopWidth = 0;

	private Color background = null;

	private boolean selected;

	/**
	 * Speed saved on mouse press, so that mouseReleased can restore its size after a drag.
	 */
	int pressDirection = 0;
	int dragStartX = 0;
	/**
	 * Stays -1 until the first mouse move inside the banner.
	 */
	private int mouseX = -1;
	QuoteTickerCell hoveredItem = null;
	boolean mouseInside = false;
	private TickerChangeListener clickListener = null;


	public ScrollBanner(ScrollBannerModel model) {
		m_model = model;
		selected = false;
		model.setView(this);

		addMouseListener(this);
		addMouseMotionListener(this);

		scrollTimer = new Timer(scrollDelay, this);
		scrollTimer.setCoalesce(true);
	}

	public void dispose() {
		m_model = null;
		clickListener = null;
	}


	@Override
	public synchronized void paintComponent(Graphics g) {
		// contentWidth still holds the previous paint's total here, so item changes affect the
		// loop length one frame later. On the first paint it is 0, and the loop is just the
		// component width.
		loopWidth = Math.max(contentWidth, getWidth());
		scrollOffset += scrollDirection;

		// With a loopWidth of 800, an offset that reaches 801 starts again at 0, and one that
		// falls below 0 jumps to 800.
		if (scrollOffset > loopWidth)
			scrollOffset = 0;
		if (scrollOffset < 0)
			scrollOffset = loopWidth;

		g.setColor(background);
		g.fillRect(0, 0, getWidth(), getHeight());
		contentWidth = 0;

		// draw items from the model
		int size = m_model.getItemCount();
		// The first item starts scrollOffset pixels left of the edge, and each later item follows
		// at the previous item's width plus itemGap.
		int currentXOffset = -scrollOffset;

		// set to use anti-aliasing
		Graphics2D g2 = (Graphics2D)g;
		Object oldRenderingHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		for (int i = 0; i < size; i++) {
			TickerItem item = (TickerItem)m_model.getItem(i);
			Dimension itemSize = m_model.getItemSize(item);

			// Centres the item vertically. A 40-pixel-high banner with a 30-pixel item gives a top
			// of 5.
			int centerY = (int)(getHeight() - itemSize.getHeight()) / 2;

			//	Only draw if visible
			if (currentXOffset + itemSize.width > 0 && currentXOffset < getWidth()) {
				// setX runs only for drawn copies, so an item that is off screen keeps the
				// position from the last frame in which it was shown.
				g2.drawImage(m_model.getItemImage(item, this), currentXOffset, centerY, null);
				item.setX(currentXOffset);
			}

			// When the end of the strip is on screen, a second copy shifted by loopWidth fills the
			// gap on the right. Its position overwrites the one recorded above, so hit testing
			// uses the right-hand copy.
			if (currentXOffset + loopWidth < getWidth()) {
				g2.drawImage(m_model.getItemImage(item, this), currentXOffset + loopWidth, centerY, null);
				item.setX(currentXOffset + loopWidth);
			}

			currentXOffset += itemSize.width + itemGap;
			contentWidth += itemSize.width + itemGap;
		}

		// reset anti-aliasing
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldRenderingHint);
	}

	public void setClickListener(TickerChangeListener clickListener) {
		this.clickListener = clickListener;
	}

	public void updateTheme() {
		// Drops the 20 extra pixels before resizing, so the height becomes just the tallest item's
		// height.
		extraHeight = 0;
		updateSize();
		background = m_model.getTheme().getColor("Background");
	}

	///////////////////
	// Scroll control
	public void accelerate() {
		// Speeds up in the current left-moving direction by first cutting the delay and then
		// raising the step. From step 1 at 30 ms, successive calls give 20 ms, then 10 ms, then
		// step 2. When moving right at step -1, it first slows down and then reverses.
		if (scrollDirection > 0) {
			if (scrollDelay > 10) {
				scrollDelay -= 10;
				scrollTimer.setDelay(scrollDelay);
			} else
				scrollDirection++;
		} else if (scrollDirection == -1) {
			if (scrollDelay < 30) {
				scrollDelay += 10;
				scrollTimer.setDelay(scrollDelay);
			} else
				scrollDirection = 1;
		} else
			scrollDirection++;
	}

	/**
	 * The mirror of accelerate. Right-moving speed grows by cutting the delay and then lowering
	 * the step, and a step of 1 is first slowed to 30 ms and then flipped to -1.
	 */
	public void decelerate() {
		if (scrollDirection < 0) {
			if (scrollDelay > 10) {
				scrollDelay -= 10;
				scrollTimer.setDelay(scrollDelay);
			} else
				scrollDirection--;
		} else if (scrollDirection == 1) {
			if (scrollDelay < 30) {
				scrollDelay += 10;
				scrollTimer.setDelay(scrollDelay);
			} else
				scrollDirection = -1;
		} else
			scrollDirection--;
	}

	public void startScrolling() {
		if (!scrollTimer.isRunning()) scrollTimer.start();
	}

	public void stopScrolling() {
		if (scrollTimer.isRunning()) scrollTimer.stop();
	}

	/**
	 * Moves the separator highlight to the cell under the pointer. Any exception, such as a
	 * ClassCastException for an item that is not a QuoteTickerCell, is dropped, so the timer tick
	 * carries on.
	 */
	public void updateHoveredItem() {
		try {
			QuoteTickerCell currentTickerCell = (QuoteTickerCell)itemAt();

			if (currentTickerCell != hoveredItem) {
				if (hoveredItem != null) hoveredItem.setShowSeparator(false);

				hoveredItem = currentTickerCell;

				hoveredItem.setShowSeparator(true);
			}
		} catch (Throwable t) {
		}
	}

	/**
	 * Finds the item under mouseX using the positions recorded by the last paint. Items whose x is
	 * still Integer.MIN_VALUE are skipped.
	 */
	private TickerItem itemAt() {
		int mX = mouseX;
		int size = m_model.getItemCount();

		for (int index = 0; index < size; index++) {
			TickerItem item = (TickerItem)m_model.getItem(index);
			int minX = item.getX();

			if (minX == Integer.MIN_VALUE) continue;

			int width = item.getSize().width;

			// An item whose right edge lies past loopWidth also shows a wrapped part near the left
			// edge. The pointer is on that part when it is left of the overhang's width.
			if ((loopWidth < minX + width) && (mX < minX + width - loopWidth)) {
				return item;
			}

			// Both bounds are strict, so a pointer exactly on an item's left edge does not match
			// it.
			if ((mX > minX) && (mX < minX + width)) {
				return item;
			}
		}

		return null;
	}

	public void refreshBackground() {
		background = m_model.getTheme().getColor("Background");
	}

	public void updateSize() {
		try {
			// Without a model the height is just extraHeight. The minimum height leaves out
			// extraHeight, so the layout may shrink the banner down to the tallest item.
			int cHeight = (m_model != null) ? m_model.getMaxItemHeight() : 0;
			Dimension maxSize = new Dimension(getMaximumSize().width, cHeight + extraHeight);
			setSize(maxSize);
			setMinimumSize(new Dimension(0, cHeight));
			setMaximumSize(maxSize);
			setPreferredSize(maxSize);
			// setSize took the maximum width; the layout gives the banner its real width again.
			revalidate();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Ticker - ScrollBanner - resize");
		}
	}

	public void setSelected(boolean isSelected) {
		selected = isSelected;
	}

	public void setScrollBackground(Color background) {
		this.background = background;
	}

	public boolean isSelected() {
		return selected;
	}


	//////////////////
	// MouseListener & MouseMotionListener

	@Override
	public final synchronized void mouseClicked(MouseEvent e) {
		try {
			TickerItem item = itemAt();

			// Only left clicks on an item reach the listener, which receives that item's contract.
			if ((item != null) && (clickListener != null) && (e.getButton() == MouseEvent.BUTTON1))
				clickListener.onChange(item.getContract());
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass());
		}
	}


	@Override
	public final synchronized void mouseEntered(MouseEvent e) {
		mouseInside = true;
	}

	@Override
	public final void mouseExited(MouseEvent e) {
		try {
			mouseInside = false;

			// Clears the highlight at once, because the timer only updates hovering while the
			// pointer is inside.
			if (hoveredItem != null) hoveredItem.setShowSeparator(false);

			hoveredItem = null;
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass());
		}
	}


	@Override
	public final synchronized void mousePressed(MouseEvent e) {
		try {
			dragStartX = e.getX();
			pressDirection = scrollDirection;
			// Scrolling pauses while the button is held, so only drag repaints move the strip.
			scrollTimer.stop();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass());
		}
	}


	@Override
	public final synchronized void mouseReleased(MouseEvent e) {
		try {
			// Keeps the speed saved at press, with its sign taken from the last drag step. For
			// example, a saved speed of 2 with a last drag of -5 resumes at -2, and a last drag of
			// 0 counts as positive.
			if (scrollDirection < 0)
				scrollDirection = (pressDirection < 0) ? pressDirection : -pressDirection;
			else
				scrollDirection = (pressDirection < 0) ? -pressDirection : pressDirection;

			// The timer restarts only when there is something to scroll.
			if (m_model.getItemCount() > 0) scrollTimer.start();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass());
		}
	}

	@Override
	public final synchronized void mouseMoved(MouseEvent e) {
		try {
			mouseX = e.getX();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass());
		}
	}


	@Override
	public final synchronized void mouseDragged(MouseEvent e) {
		try {
			// Dragging from x=100 to x=90 sets the step to 10, and the repaint moves the strip 10
			// pixels left, following the pointer.
			scrollDirection = dragStartX - e.getX();
			dragStartX = e.getX();
			this.repaint();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass());
		}
	}

	/////////////////
	// Actionlistener
	@Override
	public final synchronized void actionPerformed(ActionEvent e) {
		try {
			// repaint the whole banner on every timer tick
			RepaintManager.currentManager(this).addDirtyRegion(this, 0, 0, getSize().width, getSize().height);
			// Hover updates run only while the pointer is inside and clicks have a listener.
			if(mouseInside && clickListener !=null){updateHoveredItem();}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass());
		}
	}
}
