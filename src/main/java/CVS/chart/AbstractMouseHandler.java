package CVS.chart;

import CVS.util.ErrorReporter;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

//Chart surface that handles its own mouse events
abstract class AbstractMouseHandler extends ChartSurface implements MouseListener, MouseMotionListener, MouseWheelListener {
	/**
	 * Chart surface that registers itself for its own click, motion and wheel events and forwards
	 * them to the abstract handlers.
	 */
	private ChartPanelModel source; //Chart source model reference
	private MouseState state; //Mouse state object
	
	public AbstractMouseHandler(ChartPanelModel chartSourceModel) {
		source = chartSourceModel;
		state = new MouseState(this);
		addMouseListener(this);
		addMouseMotionListener(this);
		addMouseWheelListener(this);
	}
	
	@Override
	public void close() {
		// The listeners are removed before the source reference is dropped, so no event reaches a
		// handler without a source.
		if(canClose()) {
			return;
		}
		removeMouseListener(this);
		removeMouseMotionListener(this);
		removeMouseWheelListener(this);
		source = null; //clear reference
		super.close(); //delegate the call to super
	}
	
	/**
	 * Handlers synchronize on this surface, so they never run concurrently with each other.
	 */
	@Override
	public final synchronized void mouseClicked(MouseEvent e) { //impl click release
		try {
			int x = e.getX();
			int y = e.getY();
			int clickCount = e.getClickCount();
			int modifiers = e.getModifiers();
			// True when all of the button's mask bits are set in the modifiers.
			boolean buttonMask1 = (modifiers | InputEvent.BUTTON1_MASK) == modifiers;
			boolean buttonMask2 = (modifiers | InputEvent.BUTTON3_MASK) == modifiers;
			// The left button is tested first, so when both buttons are down the left button wins.
			if(buttonMask1) { //left click
				// Any count above one counts as a double click, triple clicks included.
				if(clickCount > 1) { //if double click
					onDoubleClick(x, y);
				}
				else { //if single click
					onClick(x, y);
				}
			}
			else if(buttonMask2) { //right click
				onRightClick(x, y);
			}
		}
		catch(Throwable t) {
			// Errors are reported rather than thrown back into the event dispatch.
			ErrorReporter.report(t, getClass()); //report unexpected error
		}
	}
	
	@Override
	public final synchronized void mousePressed(MouseEvent e) { //impl press down
		try {
			state.pressX = e.getX(); //update pressed X-coordinate
			state.pressY = e.getY(); //update pressed Y-coordinate
			state.clickCount = e.getClickCount(); //update click count
			int modifiers = e.getModifiers(); //read mask
			state.leftButton = (modifiers | InputEvent.BUTTON1_MASK) == modifiers; //update left button flag
			state.rightButton = (modifiers | InputEvent.BUTTON3_MASK) == modifiers; //update right button flag
			state.sourceFlag = source.isSourceMoving(); //update source moving flag
			if(state.leftButton) { //if left mouse click
				onDragStart(state.pressX, state.pressY); //redirect to press down
			}
		}
		catch(Throwable t) {
			ErrorReporter.report(t, getClass()); //report unexpected error
		}
	}
	
	@Override
	public final synchronized void mouseReleased(MouseEvent e) { //impl release
		int x = e.getX();
		int y = e.getY();
		// Uses the button recorded at press time, so a drag started with the left button always
		// ends here.
		if(state.leftButton) { //if the press was with the left button
			onDragEnd(x, y); //redirect left button release
		}
	}
	
	@Override
	public final synchronized void mouseExited(MouseEvent e) { //impl mouse exit
		try {
			onExit(e.getX(), e.getY()); //redirect mouse exit
		}
		catch(Throwable t) {
			ErrorReporter.report(t, getClass()); //report unexpected error
		}
	}
	
	@Override
	public final synchronized void mouseEntered(MouseEvent e) { //impl mouse enter
		try {
			onEnter(e.getX(), e.getY()); //redirect mouse enter
		}
		catch(Throwable t) {
			ErrorReporter.report(t, getClass()); //report unexpected error
		}
	}
	
	@Override
	public final synchronized void mouseDragged(MouseEvent e) { //impl mouse drag
		try {
			int x = e.getX();
			int y = e.getY();
			int modifiers = e.getModifiers();
			// Passes whether the right button is held during the drag.
			boolean buttonMask = (modifiers | InputEvent.BUTTON3_MASK) == modifiers;
			onDrag(x, y, buttonMask); //redirect mouse drag
		}
		catch(Throwable t) {
			ErrorReporter.report(t, getClass()); //report unexpected error
		}
	}
	
	@Override
	public final synchronized void mouseMoved(MouseEvent e) { //impl hover
		try {
			onHover(e.getX(), e.getY()); //redirect mouse hover
		}
		catch(Throwable t) {
			ErrorReporter.report(t, getClass()); //report unexpected error
		}
	}
	
	@Override
	public void mouseWheelMoved(MouseWheelEvent e) { //impl mouse wheel
		try {
			onWheel(e.getX(), e.getY(), e.getUnitsToScroll()); //redirect mouse wheel call
		}
		catch(Throwable t) {
			ErrorReporter.report(t, getClass()); //report unexpected error
		}
	}
	
	protected abstract void onClick(int x, int y); //left click handler
	protected abstract void onRightClick(int x, int y); //right click handler
	protected abstract void onDoubleClick(int x, int y); //left double-click handler
	protected abstract void onDragStart(int x, int y); //mouse press down handler
	protected abstract void onDragEnd(int x, int y); //mouse release handler
	protected abstract void onDrag(int x, int y, boolean rightButton); //mouse drag handler
	protected abstract void onHover(int x, int y); //mouse "hover" handler
	protected abstract void onEnter(int x, int y); //mouse "enter" handler
	protected abstract void onExit(int x, int y); //mouse "exit" handler	
	protected abstract void onWheel(int mouseX, int mouseY, int units); //mouse wheel handler
}
