package CVS.chart;

/**
 * Cell of the playback panel that raises the replay speed.
 */
class NextButton extends ImageCell {
	private final PlaybackPanel panel;

	public NextButton(PlaybackPanel panel) {
		super(panel, panel.loadImage("Next"), 20, 20);
		this.panel = panel;
	}

	@Override
	protected void onActivated() {
		panel.speedUp();
	}
}
