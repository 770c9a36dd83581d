package CVS.workspace;

/**
 * Timer tick: expands the title bar once the mouse has hovered long enough and collapses it
 * again some time after the mouse has left.
 */
class EdgeScrollTask extends CVS.util.ScheduledTask {
	final InternalFrameTitlePane owner;

	EdgeScrollTask(InternalFrameTitlePane pane) {
		java.util.Objects.requireNonNull(pane);
		owner = pane;
	}

	@Override
	public void execute() {
		try {
			synchronized (owner.frameLock) {
				// The countdown runs only while hovered, not expanded, and with the title bar not
				// shown.
				if (!owner.expanded && owner.hiddenFlag && !owner.enabledFlag && !owner.titlebarVisible) {
					if (owner.pressedIndex >= owner.hoverDelay) {
						owner.pressedIndex = 0;
						owner.hiddenFlag = false;
						owner.setExpanded(true);
					} else {
						// Each tick adds 100. With hoverDelay 500 the counter reads 0, 100 ... 500
						// and the sixth tick expands.
						owner.pressedIndex += 100;
					}
				}
				if (owner.expanded) {
					if (owner.enabledFlag && !owner.titlebarVisible) {
						// Left before the hide delay is enabled ("Seconds before enable hide delay"), the
						// bar collapses at once; after that it waits "Seconds before hide title".
						if (owner.selectedIndex < owner.hideDelay || owner.focusIndex >= owner.hideTimeout) {
							owner.focusIndex = 0;
							owner.selectedIndex = 0;
							owner.setExpanded(false);
						}
						if (owner.selectedIndex >= owner.hideDelay && owner.focusIndex <= (owner.hideTimeout + 1)) {
							owner.focusIndex += 100;
						}
					}
					// Checks expanded again because the collapse above may have changed it.
					if (owner.expanded && owner.selectedIndex <= (owner.hideDelay + 1)) {
						owner.selectedIndex += 100;
					}
				}
			}
		} catch (Throwable t) {
			// Errors are reported instead of leaving the tick.
			CVS.util.ErrorReporter.report(t, getClass());
		}
	}
}
