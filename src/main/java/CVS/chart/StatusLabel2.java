package CVS.chart;

/**
 * Stop cell of the playback panel: a click rewinds the replay to its start.
 */
class StatusLabel2 extends ImageCell {
	private final PlaybackPanel panel;

	public StatusLabel2(PlaybackPanel panel) {
		super(panel, panel.loadImage("Stop"), 30, 30);
		this.panel = panel;
	}

	@Override
	protected void onActivated() {
		panel.rewind();
	}
}
