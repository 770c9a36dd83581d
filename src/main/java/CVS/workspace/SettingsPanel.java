/*
 * Content pane that holds one cached server setting, keyed by the name of its ResourceDescriptor.
 * saveContent reads the cached node into savedSettings, and updateContent (also run by
 * refreshContent) sends it back, so nothing is sent until a save has stored a node. What it shows
 * is either a locked notice or a BidAskListener for the frame type. Most other hooks are empty.
 */
package CVS.workspace;

import CVS.ComponentsV2.ComponentPanel;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;
import CVS.themes.ModuleConfig;
import CVS.xml.XmlNode;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * Content pane that keeps its settings in the cache under the id of its configuration.
 * 
 */
public class SettingsPanel extends AbstractContentPane {

	/**
	 * Members
	 */
	private XmlNode savedSettings = null;

	/**
	 * Creates a new SettingsPanel.
	 * 
	 * @param settings
	 * @param gateEnforcer
	 */
	public SettingsPanel(ResourceDescriptor settings, SettingsStore gateEnforcer) {

		super(settings, gateEnforcer);

	}

	@Override
	public void destroy() {

		if (canClose()) {
			return;
		}

		super.destroy();

		savedSettings = null;

	}

	@Override
	public ComponentPanel createContentPanel() {

		ComponentPanel contentPanel;

		// A locked settings object gets the text notice instead of the live BidAskListener
		// content.
		if (getSettings().isLocked()) {
			contentPanel = buildClosedMessage();
		} else {
			contentPanel = new BidAskListener(getFrameType());
		}

		// The chosen panel goes in the CENTER of a BorderLayout so it fills the container.
		ComponentPanel container = new ComponentPanel();
		container.setLayout(new BorderLayout());
		container.add(contentPanel, BorderLayout.CENTER);

		return container;
	}

	private ComponentPanel buildClosedMessage() {

		ComponentPanel label3 = new ComponentPanel();
		label3.setLayout(new BoxLayout(label3, BoxLayout.X_AXIS));
		label3.add(Box.createHorizontalGlue());
		label3.add(new JLabel("Please close some frames, save settings,"));
		label3.add(Box.createHorizontalGlue());

		ComponentPanel label4 = new ComponentPanel();
		label4.setLayout(new BoxLayout(label4, BoxLayout.X_AXIS));
		label4.add(Box.createHorizontalGlue());
		label4.add(new JLabel("log out and back in to see the content"));
		label4.add(Box.createHorizontalGlue());

		ComponentPanel cp = new ComponentPanel();
		cp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		cp.setLayout(new BoxLayout(cp, BoxLayout.Y_AXIS));
		cp.add(Box.createVerticalGlue());
		cp.add(label3);
		cp.add(label4);
		cp.add(Box.createVerticalGlue());

		return cp;
	}

	@Override
	public void saveContent() {

		try {
			String id = getSettings().getName();
			// If this call throws, the error is reported and savedSettings keeps its earlier
			// value, because the assignment never happens.
			savedSettings = ServerAPI.getInstance().getCachedSetting(id);
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "load settings");
		}
	}

	@Override
	protected void setupContent() {

	}

	@Override
	public boolean canActivate() {

		// Always false, so this pane is never activated.
		return false;
	}

	@Override
	protected void refreshContent() {

		updateContent();

	}

	@Override
	public void updateContent() {

		try {
			// Null means no save has run yet, or the cache returned nothing; in either case no
			// request is sent.
			if (savedSettings == null) {
				return;
			}

			String id = getSettings().getName();

			ServerAPI.getInstance().sendCachedRequest(id, savedSettings);
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "save settings");
		}
	}

	@Override
	protected void registerKeyBinding(int key, int condition, String operation) {

	}

	@Override
	protected void registerKeyActions() {

	}

	@Override
	protected void notifyRelease() {

	}

	@Override
	protected void loadContent() {

	}

	@Override
	protected void onActiveEvent(ModuleConfig e) {

	}

	@Override
	protected void onInactiveEvent(ModuleConfig e) {

	}

	@Override
	public XmlNode createPublishData() {

		// This pane publishes no data.
		return null;
	}

	@Override
	public void onActiveEvent(XmlNode element) {

	}

	@Override
	protected void initSize(int d) {

	}
}
