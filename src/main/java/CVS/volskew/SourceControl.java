package CVS.volskew;

import java.util.Objects;

/**
 * The data source setting of the playback bar. Setting NONE ends the playback on the bar: the
 * play, next and previous buttons turn inactive.
 */
class SourceControl {

	private final DragHandle bar;

	private ErisSource source = ErisSource.NONE;

	SourceControl(DragHandle bar) {
		this.bar = Objects.requireNonNull(bar);
	}

	public ErisSource getSource() {
		return source;
	}

	public void setSource(ErisSource source) {
		this.source = Objects.requireNonNull(source);
		if (source == ErisSource.NONE) {
			bar.getPlayButton().setActive(false);
			bar.getNextButton().setActive(false);
			bar.getPreviousButton().setActive(false);
		}
	}
}
