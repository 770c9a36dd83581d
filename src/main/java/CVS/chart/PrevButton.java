package CVS.chart;

/**
 * Cell of the playback panel that lowers the replay speed.
 */
class PrevButton extends ImageCell {
	private final PlaybackPanel panel;

	public PrevButton(PlaybackPanel panel) {
		super(panel, panel.loadImage("Previous"), 20, 20);
		this.panel = panel;
	}

	@Override
	protected void onActivated() {
		panel.slowDown();
	}
}
