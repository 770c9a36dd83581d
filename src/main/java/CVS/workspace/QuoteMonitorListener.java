package CVS.workspace;

import CVS.M.staticworkspace.StaticWorkspace;
import CVS.M.staticworkspace.ViewType;
import CVS.xml.XmlNode;

import java.util.Objects;

/**
 * Settings listener that loads the saved quote monitor settings into the
 * quote monitor window.
 */
class QuoteMonitorListener implements SettingsLoadListener {

	private SettingsLoadListener delegate;
	final QuoteMonitorWindow owner;

	/**
	 * Creates a new instance of <code>QuoteMonitorListener</code> that is
	 * associated with the specified quote monitor window.
	 * 
	 * @param qmw
	 *            The QuoteMonitorWindow that the delegate will be associated
	 *            with.
	 * @param delegate
	 *            The delegate of this QuoteMonitorListener.
	 */
	public QuoteMonitorListener(QuoteMonitorWindow qmw,
			SettingsLoadListener delegate) {

		// Only the owner is checked; the delegate is stored as given.
		Objects.requireNonNull(qmw);

		owner = qmw;
		this.delegate = delegate;
	}

	@Override
	public void prepare() {
	}

	/**
	 * This function loads the saved quote monitor node and loads it into the
	 * quote monitor.
	 */
	@Override
	public void load() {

		XmlNode qmNode = StaticWorkspace.getInstance().getViewSettings(
				ViewType.QUOTE_MONITOR);
		
		// Without a saved quote monitor node the window keeps its current settings.
		if (qmNode != null)
			owner.quoteFrame.getContent().onActiveEvent(qmNode);
	}

	@Override
	public void finish() {

		// Only completion reaches the delegate; every other callback does nothing.
		delegate.finish();
	}

	@Override
	public void save() {
		
	}

	@Override
	public void cleanup() {
		
	}

	@Override
	public void apply(XmlNode node) {		
	}
}
