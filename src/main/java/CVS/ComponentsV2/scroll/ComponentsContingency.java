package CVS.ComponentsV2.scroll;

import java.util.Objects;

/**
 * Scrolls the list one unit per step of a held scroll button: "up" scrolls up, "down" down.
 */
class ComponentsContingency implements ScrollListener {

	final ScrollableList list;

	ComponentsContingency(ScrollableList list) {
		super();
		Objects.requireNonNull(list);
		this.list = list;
	}

	@Override
	public void scrolled(String action) {
		if ("up".equals(action)) {
			list.scrollBy(-1);
		} else if ("down".equals(action)) {
			list.scrollBy(1);
		}
	}
}
