package CVS.chart;

import java.util.Objects;

//Mouse state object to pass by reference when needed
class MouseState {
	public boolean sourceFlag;
	public int pressX;
	public int pressY;
	public boolean leftButton;
	public boolean rightButton;
	public int clickCount;
	
	MouseState(final AbstractMouseHandler handler) {
		// The handler is only checked for null and is not kept.
		Objects.requireNonNull(handler);
	}
}
