package CVS.volskew;

import CVS.ComponentsV2.listener.StringActionListener;

import java.awt.Graphics;

/**
 * Playback bar drawn at the top left of the skew chart: previous, play, pause, stop and next
 * buttons for the stored volatility snapshots. A click sends the button's command ("Load
 * Previous", "Play", "Pause", "Stop", "Load Next") to the listeners.
 */
class DragHandle {

	private static final int BUTTON_SIZE = 15;
	private static final int GAP = 2;

	private static final byte[][] PREVIOUS = {
		{0, 0, 0, 0, 0},
		{1, 0, 0, 1, 0},
		{1, 0, 1, 1, 0},
		{1, 1, 1, 1, 0},
		{1, 0, 1, 1, 0}};
	private static final byte[][] PLAY = {
		{1, 0, 0, 0, 0},
		{1, 1, 0, 0, 0},
		{1, 1, 1, 0, 0},
		{1, 1, 0, 0, 0},
		{1, 0, 0, 0, 0}};
	private static final byte[][] PAUSE = {
		{1, 1, 0, 1, 1},
		{1, 1, 0, 1, 1},
		{1, 1, 0, 1, 1},
		{1, 1, 0, 1, 1},
		{1, 1, 0, 1, 1}};
	private static final byte[][] STOP = {
		{1, 1, 1, 1, 1},
		{1, 1, 1, 1, 1},
		{1, 1, 1, 1, 1},
		{1, 1, 1, 1, 1},
		{1, 1, 1, 1, 1}};
	private static final byte[][] NEXT = {
		{0, 0, 0, 0, 0},
		{0, 1, 0, 0, 1},
		{0, 1, 1, 0, 1},
		{0, 1, 1, 1, 1},
		{0, 1, 1, 0, 1}};

	private final SkewButton previousButton = new SkewButton("Load Previous", PREVIOUS, false);
	private final SkewButton playButton = new SkewButton("Play", PLAY, false);
	private final SkewButton pauseButton = new SkewButton("Pause", PAUSE, false);
	private final SkewButton stopButton = new SkewButton("Stop", STOP, false);
	private final SkewButton nextButton = new SkewButton("Load Next", NEXT, false);
	private final SkewButton[] buttons = {previousButton, playButton, pauseButton, stopButton, nextButton};

	private final PlaybackController controller = new PlaybackController(this);

	DragHandle() {
		setLocation(0, 0);
	}

	public void release() {
		for (SkewButton button : buttons) {
			button.clearListeners();
		}
	}

	public void addListener(StringActionListener listener) {
		for (SkewButton button : buttons) {
			button.addActionListener(listener);
		}
	}

	public void removeListener(StringActionListener listener) {
		for (SkewButton button : buttons) {
			button.removeActionListener(listener);
		}
	}

	/**
	 * Places the bar with its top left corner at the given point; the buttons run to the right.
	 */
	public void setLocation(int x, int y) {
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setBounds(x + i * (BUTTON_SIZE + GAP), y, BUTTON_SIZE, BUTTON_SIZE);
		}
	}

	/** Width of the whole bar. */
	public int getWidth() {
		return buttons.length * BUTTON_SIZE + (buttons.length - 1) * GAP;
	}

	public void paint(Graphics g) {
		for (SkewButton button : buttons) {
			button.paint(g);
		}
	}

	/**
	 * True when the point is over a button. The buttons' hover state follows the point, as this
	 * is asked on every mouse move.
	 */
	public boolean containsPoint(int x, int y) {
		boolean over = false;
		for (SkewButton button : buttons) {
			button.updateHover(x, y);
			over |= button.containsPoint(x, y);
		}
		return over;
	}

	/** Sends the command of the button under the point; true when one was hit. */
	public boolean handleClick(int x, int y) {
		for (SkewButton button : buttons) {
			if (button.handleClick(x, y)) {
				return true;
			}
		}
		return false;
	}

	/** Clears the hover of the buttons; true when a repaint is needed. */
	public boolean handleRelease(int x, int y) {
		boolean changed = false;
		for (SkewButton button : buttons) {
			changed |= button.handleRelease(x, y);
		}
		return changed;
	}

	public SkewButton getPlayButton() {
		return playButton;
	}

	public SkewButton getNextButton() {
		return nextButton;
	}

	public SkewButton getPreviousButton() {
		return previousButton;
	}

	public PlaybackController getController() {
		return controller;
	}
}
