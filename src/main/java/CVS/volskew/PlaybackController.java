package CVS.volskew;

/**
 * Controller of the playback bar of the skew chart; it holds the bar's data source setting.
 */
class PlaybackController {

	private final SourceControl sourceControl;

	PlaybackController(DragHandle bar) {
		this.sourceControl = new SourceControl(bar);
	}

	public SourceControl getSourceControl() {
		return sourceControl;
	}
}
