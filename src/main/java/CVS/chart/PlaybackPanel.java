/*
 * Floating panel drawn over a chart. It holds seven cells, lays them out once in its constructor
 * and forwards mouse events to them, using its own top-left corner as their origin. The panel's
 * absolute rectangle is kept inside the component bounds by clampBounds, which also centres it
 * horizontally the first time the width is non-zero. A press on empty panel area starts a drag
 * that moves the rectangle until release. Step and speed commands go to the PlaybackControl2 while
 * it is set. A ControlListener2 is registered with that control in the constructor and removed in
 * release.
 */
package CVS.chart;

import app.chart.popup.ChartColors;

import CVS.IconLoader;
import CVS.collections.ObjectList;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Floating, draggable panel with the playback control cells of a chart replay.
 */
class PlaybackPanel extends AbstractChartBox {
		
	/**
	 * The order cells are added sets both the order in which they are offered events and their
	 * paint order.
	 */
	private ObjectList cells;
	/**
	 * Only x and y change after construction, through dragging and clamping. Width and height come
	 * from the cell layout.
	 */
	private Rectangle bounds;
	/**
	 * Set when the first centring happens and never reset, so later resizes only clamp.
	 */
	private boolean centered;
	private AlphaComposite overlay;
	private ChartPanelModel owner;
	private PlaybackControl2 control;
	private ControlListener2 controlListener;
	/**
	 * Holds the last mouse point from a press on empty panel area until the next release, so each
	 * drag step moves the panel only by the latest movement.
	 */
	private Point dragOrigin;
	private PlayToggleButton playToggle;
	private SpeedLabel speedDisplay;
	private PercentLabel timeCounter;
	private ProgressBar frameCounter;
	
	public PlaybackPanel(ChartPanelModel owner, PlaybackControl2 control) {
		super(null);
		this.owner = owner;
		this.control = control;
		// The listener is registered here and removed again in release.
		this.controlListener = new ControlListener2(this);
		control.addListener(this.controlListener);
		
		playToggle = new PlayToggleButton(this);
		StatusLabel2 statusLabel = new StatusLabel2(this);
		NextButton nextButton = new NextButton(this);
		PrevButton prevButton = new PrevButton(this);
		speedDisplay = new SpeedLabel(this);
		timeCounter = new PercentLabel(this);
		frameCounter = new ProgressBar(this);
		
		cells = new ObjectList(7);
		cells.add(playToggle);
		cells.add(statusLabel);
		cells.add(nextButton);
		cells.add(prevButton);
		cells.add(speedDisplay);
		cells.add(timeCounter);
		cells.add(frameCounter);
		
		// Row one holds the play toggle, then the prev and next buttons aligned to its bottom,
		// with the speed label above them. Row two holds the status label, the time counter below
		// the speed label and the progress bar aligned to the status label's bottom.
		final int GAP = 10;
		
		playToggle.setLocation(GAP, GAP);
		// Bottom alignment: if the toggle sits at y 10 with height 40 and the button height is 24,
		// the button goes at y 26.
		int y = playToggle.getY() + playToggle.getHeight() - prevButton.getHeight();
		prevButton.setLocation(playToggle.getX() + playToggle.getWidth() + GAP, y);
		y = playToggle.getY() + playToggle.getHeight() - prevButton.getHeight();
		nextButton.setLocation(prevButton.getX() + prevButton.getWidth() + GAP, y);
		y = playToggle.getY();
		speedDisplay.setLocation(prevButton.getX(), y);
		// Stretches the speed label so its right edge meets the next button's right edge.
		speedDisplay.setSize(nextButton.getX() + nextButton.getWidth() - speedDisplay.getX(), speedDisplay.getHeight());
		
		y = playToggle.getY() + playToggle.getHeight() + GAP;
		statusLabel.setLocation(GAP, y);
		y = statusLabel.getY();
		timeCounter.setLocation(speedDisplay.getX(), y);
		timeCounter.setSize(speedDisplay.getWidth(), timeCounter.getHeight());
		y = statusLabel.getY() + statusLabel.getHeight() - frameCounter.getHeight();
		frameCounter.setLocation(statusLabel.getX() + statusLabel.getWidth() + GAP, y);
		
		int width = 0;
		int height = 0;
		// The panel size is the farthest cell right and bottom edge plus GAP, so the right and
		// bottom margins match the left and top ones.
		for (int index = 0; index < cells.size(); ++index) {
			Cell2 cell = (Cell2)cells.get(index);
			width = Math.max(width, cell.getX() + cell.getWidth() + GAP);
			height = Math.max(height, cell.getY() + cell.getHeight() + GAP);
		}
		
		// absolute coordinates
		bounds = new Rectangle(0, 0, width, height);
		overlay = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f);
		// Starts the speed display at the control's current speed.
		speedDisplay.setSpeed(control.getSpeed());
	}

	@Override
	public void release() {
		// A second release is a no-op.
		if (isReleased2()) {
			return;
		}
		
		for (int index = 0; index < cells.size(); ++index) {
			((Cell2)cells.get(index)).release();
		}
		
		cells.release();
		// Unregisters from the control before the listener itself is released.
		control.removeListener(controlListener);
		controlListener.release();
		// With owner and control null, setReleased skips the refresh and the step and speed
		// methods stop reaching the control.
		owner = null;
		control = null;
		super.release();
	}
	
	@Override
	public void paint(Graphics g, InteractionMode mode) {
		Graphics2D g2D = (Graphics2D)g;
		// The caller's composite is restored after the cells have painted, because the 0.8 overlay
		// stays set the whole time.
		Composite composite = g2D.getComposite();
		g2D.setComposite(overlay);
		if (mode == InteractionMode.SELECTION) {
			g2D.setPaint(ChartColors.FOREGROUND);
		}
		else {
			g2D.setPaint(Color.ORANGE);
		}
		
		g2D.fill(bounds);
		// An inner lowered frame is drawn inside an outer raised frame.
		g2D.draw3DRect(bounds.x + 1, bounds.y + 1, bounds.width - 2, bounds.height - 2, false);
		g2D.draw3DRect(bounds.x, bounds.y, bounds.width, bounds.height, true);
		
		// Cells keep panel-relative bounds, so they are given the panel's current corner as
		// origin.
		for (int index = 0; index < cells.size(); ++index) {
			((Cell2)cells.get(index)).paint(g2D, mode, bounds.x, bounds.y);
		}
		
		g2D.setComposite(composite);
	}
	
	@Override
	public void setReleased(boolean active) {
		// A true value clamps the rectangle to the current component bounds. The owner is
		// refreshed either way, while it is still set.
		super.setReleased(active);
		if (active) {
			clampBounds();
		}
		// refresh panels for appear or disappear
		if (owner != null) {
			owner.refresh();
		}
	}
	
	@Override
	public boolean resetSelection() {
		// Stops at the first cell that reports a change, so at most one cell state is cleared per
		// call.
		for (int index = 0; index < cells.size(); ++index) {
			if (((Cell2)cells.get(index)).consumeChange()) {
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public boolean handleDrag(int x, int y) {
		// A panel drag takes priority over cells. For example, a drag origin of (100,50) and a
		// mouse at (110,45) shift the panel by +10,-5, after which clamping is applied.
		if (dragOrigin != null) {
			bounds.setLocation(
				bounds.x + (x - dragOrigin.x), bounds.y + (y - dragOrigin.y));
			
			clampBounds();
			// The origin follows the mouse even when clamping held the panel at an edge.
			dragOrigin.x = x;
			dragOrigin.y = y;
			return true;
		}
		
		// With no panel drag active, the drag is offered to cells until one accepts it.
		for (int index = 0; index < cells.size(); ++index) {
			if (((Cell2)cells.get(index)).handleDrag(x, y, bounds.x, bounds.y)) {
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public boolean handleHover(int x, int y) {
		// Hit tests include the right and bottom edges. Any point inside is reported as handled
		// even when no cell takes the hover.
		if (bounds.x <= x && bounds.x + bounds.width >= x && 
			bounds.y <= y && bounds.y + bounds.height >= y) {
			
			// The loop stops at the first cell that reports a hover.
			for (int index = 0; 
				index < cells.size() && ! ( 	((Cell2)cells.get(index)).updateHover(x, y, bounds.x, bounds.y) ); ++index) {
			}
			
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean handleRelease(int x, int y) {
		// Ending a panel drag consumes the release, and cells never see it.
		if (dragOrigin != null) {
			dragOrigin = null;
			return true;
		}
		
		// No position check is made here; ImageCell decides from its own pressed flag.
		for (int index = 0; index < cells.size(); ++index) {
			if (((Cell2)cells.get(index)).handleRelease(x, y, bounds.x, bounds.y)) {
				return true;
			}
		}		
		
		return false;
	}
	
	@Override
	public boolean handlePress(int x, int y) {
		// Cells get the press first. If none takes it, the press starts a panel drag from this
		// point.
		if (bounds.x <= x && bounds.x + bounds.width >= x && 
			bounds.y <= y && bounds.y + bounds.height >= y) {
			
			for (int index = 0; index < cells.size(); ++index) {
				if (((Cell2)cells.get(index)).updatePress(x, y, bounds.x, bounds.y)) {
					return true;
				}
			}		
			
			dragOrigin = new Point(x, y);
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean handleClick(int x, int y) {
		// Any point inside is reported as handled, whether or not a cell took the click.
		if (bounds.x <= x && bounds.x + bounds.width >= x && 
			bounds.y <= y && bounds.y + bounds.height >= y) {
				
			for (int index = 0; 
				index < cells.size() && ! ( 	((Cell2)cells.get(index)).handleContextClick(x, y, bounds.x, bounds.y) ); ++index) {
			}
			
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean handleDoubleClick(int x, int y) {
		if (bounds.x <= x && bounds.x + bounds.width >= x && 
			bounds.y <= y && bounds.y + bounds.height >= y) {
			
			for (int index = 0; 
				index < cells.size() && ! ( 	((Cell2)cells.get(index)).handleClick(x, y, bounds.x, bounds.y) ); ++index) {
			}
			
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean showContextMenu(int x, int y) {
		if (bounds.x <= x && bounds.x + bounds.width >= x && 
			bounds.y <= y && bounds.y + bounds.height >= y) {
			
			for (int index = 0; 
				index < cells.size() && ! ( 	((Cell2)cells.get(index)).handleDoubleClick(x, y, bounds.x, bounds.y) ); ++index) {
			}
			
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean handleScroll(int x, int y, int wheelRotation) {
		if (bounds.x <= x && bounds.x + bounds.width >= x && 
			bounds.y <= y && bounds.y + bounds.height >= y) {
			
			for (int index = 0; 
				index < cells.size() && ! ( 	((Cell2)cells.get(index)).handleWheel(x, y, bounds.x, bounds.y, wheelRotation) ); ++index) {
			}
			
			return true;
		}
		
		return false;
	}
	
	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		clampBounds();
	} 
	
	// adjust absolute bounds according component bounds, centering horizontally once
	private void clampBounds() {
		Rectangle parentBounds = getBounds();
		// Centring waits for a non-zero width. With x 0 and width 800, a panel 200 wide is placed
		// at x 300.
		if ( ! centered && parentBounds.width > 0) {
			bounds.x = (parentBounds.x + parentBounds.width - bounds.width) / 2;
			centered = true;
		}
		
		// Right and bottom are clamped before left and top, so an oversized panel ends up pinned
		// at the top-left. With width 100 and a panel 200 wide, x becomes -100 and then 0.
		if (bounds.x + bounds.width > parentBounds.x + parentBounds.width) {
			bounds.x = parentBounds.x + parentBounds.width - bounds.width;
		}
		
		if (bounds.y + bounds.height > parentBounds.y + parentBounds.height) {
			bounds.y = parentBounds.y + parentBounds.height - bounds.height;
		}
		
		if (bounds.x < parentBounds.x) {
			bounds.x = parentBounds.x;
		}
		
		if (bounds.y < parentBounds.y) {
			bounds.y = parentBounds.y;
		}
	}
	
	Image loadImage(String resourceName) {
		ImageIcon icon = IconLoader.loadIcon(resourceName);
		// A missing icon gives a blank 16 by 16 image, so an image cell still receives an image
		// with a known size.
		return (icon == null)? new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB) : icon.getImage();
	}

	/**
	 * Steps the chart replay one frame back
	 */
	final void stepBack() {
		// Reading the field once means the null check and the call use the same reference. After
		// release the field is null, and the step does nothing.
		PlaybackControl2 control = this.control;
		if (control != null) {
			control.stepBack();
		}
	}
	
	/**
	 * Steps the chart replay one frame forward
	 */
	final void stepForward() {
		PlaybackControl2 control = this.control;
		if (control != null) {
			control.stepForward();
		}
	}
	
	/**
	 * Rewinds the chart replay
	 */
	final void rewind() {
		PlaybackControl2 control = this.control;
		if (control != null) {
			control.rewind();
		}
	}
	
	/**
	 * Increases speed of chart replay
	 */
	final void speedUp() {
		int speed = speedDisplay.getSpeed();
		// The step is 1 below 10, 10 below 100 and 100 otherwise, capped at 1000. For example 9
		// becomes 10, 10 becomes 20, 100 becomes 200, and 950 becomes 1000.
		speed = Math.min( (speed < 10)? 
				(speed + 1) : ( (speed < 100)? (speed + 10) : (speed + 100)), 1000);
		
		speedDisplay.setSpeed(speed);
		PlaybackControl2 control = this.control;
		if (control != null) {
			control.setSpeed(speed);
		}
	}
	
	/**
	 * Decrease speed of chart replay
	 */
	final void slowDown() {
		int speed = speedDisplay.getSpeed();
		// The step is 1 up to 10, 10 up to 100 and 100 above, with a floor of 1. For example 200
		// becomes 100, 100 becomes 90, 10 becomes 9, and 1 stays 1.
		speed = Math.max( (speed <= 10)? 
				(speed - 1) : ( (speed <= 100)? (speed - 10) : (speed - 100)), 1);
		
		// The display is updated even when the control is gone.
		speedDisplay.setSpeed(speed);
		PlaybackControl2 control = this.control;
		if (control != null) {
			control.setSpeed(speed);
		}
	}
	
	/**
	 * Shows the paused state and resets both progress cells
	 */
	final void pause() {
		playToggle.setState(PlayState.PAUSE);
		timeCounter.setPercent(0);
		frameCounter.setPercent(0);
	}
	
	/**
	 * Shows the resumed state and resets both progress cells
	 */
	final void resume() {
		playToggle.setState(PlayState.RESUME);
		timeCounter.setPercent(0);
		frameCounter.setPercent(0);
	}
	
	/**
	 * Changes only the toggle and leaves both progress cells as they are.
	 */
	final void resumeToggleOnly() {
		playToggle.setState(PlayState.RESUME);
	}
	
	final void pauseToggleOnly() {
		playToggle.setState(PlayState.PAUSE);
	}
	
	void setSpeed(int speed) {
		speedDisplay.setSpeed(speed);
	}
	
	/**
	 * The same frame value is passed to both cells as their percent.
	 */
	void setFrame(int frame) {
		timeCounter.setPercent(frame);
		frameCounter.setPercent(frame);
	}
	
	@Override
	public Rectangle getHitArea() {
		return this.bounds;
	}
	
	@Override
	public boolean contains(int x, int y) {
		Rectangle rect = this.getHitArea();
		// Rectangle.contains treats the right and bottom edges as outside, while the handlers' own
		// checks count them as inside.
		return (rect != null)? rect.contains(x, y) : false;
	}
}
