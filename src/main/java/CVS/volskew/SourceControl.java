package CVS.volskew;

import java.util.Objects;

/**
 * The data source setting of the playback bar. Setting NONE ends the playback on the bar: the
 * play, next and previous buttons turn inactive.
 */
class SourceControl {

	private final DragHandle bar;

	SourceControl(DragHandle bar) {
		this.bar = Objects.requireNonNull(bar);
	}

	public void setSource(ErisSource source) {
		if (Objects.requireNonNull(source) == ErisSource.NONE) {
			bar.getPlayButton().setActive(false);
			bar.getNextButton().setActive(false);
			bar.getPreviousButton().setActive(false);
		}
	}
}
