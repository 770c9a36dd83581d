package CVS.news;

/**
 * Asked on the Swing thread right before the release notes are shown: false skips them.
 */
interface ReadyCheck {
	boolean isReady();
}
