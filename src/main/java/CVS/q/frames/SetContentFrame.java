/*
 * Placeholder pane that shows a centered Set Content button; the Set Content command calls
 * resetFrameFlag(null, true). The chosen content type is kept in contentType and cached as a
 * replaced_content_type attribute on an empty node under the frame name plus .xml. updateContent
 * writes that cache, saveContent reads it back through updateActionIcon, and setupContent passes a
 * known type to resetFrameFlag with a false flag.
 */
package CVS.q.frames;

import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.tooltip.TitledToolTip;
import CVS.quotes.ServiceLocator;
import CVS.i18n.Messages;
import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.SettingsStore;
import CVS.xml.XmlNode;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

public class SetContentFrame extends AbstractContentPane {

	/**
	 * Created by createContentPanel and set to null by destroy; applyFont dereferences it, so it
	 * must not be called before the panel exists.
	 */
	private ComponentButton contentButton;
	/**
	 * Null until updateActionIcon sets it; while null, updateContent writes the node without the
	 * attribute and setupContent does nothing.
	 */
	private String contentType;

	public SetContentFrame(ResourceDescriptor resourceClasses,
			SettingsStore settingsStore) {

		super(resourceClasses, settingsStore);

		setDefaultSize(150, 150);
	}

	@Override
	public Dimension getMinimumSize() {
		return new Dimension(15, 15);
	}

	@Override
	public void destroy() {
		if (canClose()) {
			return;
		}

		try {

			// The fire listener is removed and the button disposed before super.destroy runs.
			if (contentButton != null) {
				contentButton.removeFireListener(getButtonListener());
				contentButton.dispose();
				contentButton = null;
			}

		}

		catch (Throwable t) {
			ErrorReporter.report(t, this.getClass());
		}

		super.destroy();
	}

	@Override
	protected JComponent createContentPanel() {
		// Clears any components already on this pane before the new panel is built.
		removeAll();

		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

		contentButton = new ComponentButton("Set Content");

		contentButton.setText(Messages.getMessage("General", "Set Content"));
		TitledToolTip toolTip = new TitledToolTip();
		toolTip.setComponent(contentButton);
		contentButton.setToolTipText(Messages.getMessage("General",
				"Set content for the frame"));

		contentButton.addFireListener(getButtonListener());
		// Must follow the button's creation and text, because the button size is computed from
		// that text in the given font.
		applyFont(font);

		ComponentPanel panel1 = new ComponentPanel();

		// Glue on both sides along each axis centers the button horizontally inside panel1 and
		// vertically inside panel2.
		panel1.setLayout(new BoxLayout(panel1, BoxLayout.X_AXIS));
		panel1.add(Box.createHorizontalGlue());
		panel1.add(contentButton);
		panel1.add(Box.createHorizontalGlue());

		ComponentPanel panel2 = new ComponentPanel();

		panel2.setLayout(new BoxLayout(panel2, BoxLayout.Y_AXIS));
		panel2.add(Box.createVerticalGlue());
		panel2.add(panel1);
		panel2.add(Box.createVerticalGlue());

		return panel2;

	}

	public void updateActionIcon(String type) {
		contentType = type;
		// Storing the type and then calling updateContent writes it to the cache right away.
		updateContent();
	}

	@Override
	protected void handleCommand(String actionName) {

		if (actionName.equals("Set Content")) {
			this.resetFrameFlag(null, true);
		}

		else {
			super.handleCommand(actionName);
		}
	}

	@Override
	public void saveContent() {
		XmlNode cachedData = ServiceLocator.getInstance().getCachedResponse(
				getFrameName() + ".xml");

		// If the cached response is null or the lookup fails, the exception is swallowed and
		// contentType keeps its previous value.
		try {

			updateActionIcon(cachedData.getAttribute("replaced_content_type"));

		}

		catch (Throwable t) {
			// Ignore

		}
	}

	@Override
	protected void setupContent() {
		if (contentType != null) {
			this.resetFrameFlag(contentType, false);
		}
	}

	@Override
	protected void refreshContent() {
		updateContent();
	}

	@Override
	public void updateContent() {
		XmlNode xml = new XmlNode("empty");

		if (contentType != null) {
			xml.setAttribute("replaced_content_type", contentType);
		}

		ServiceLocator.getInstance().sendCachedRequest(
				getFrameName() + ".xml", xml);
	}

	@Override
	protected void loadContent() {

	}

	@Override
	protected void onActiveEvent(ModuleConfig newConfiguration) {
	}

	@Override
	protected void onInactiveEvent(ModuleConfig newConfiguration) {
	}

	public void applyFont(final Font font) {
		contentButton.setFont(font);
		updateButtonSize(font);
	}

	private void updateButtonSize(Font buttonFont) {
		FontMetrics fontMetrics = FallbackFont.getMetrics(buttonFont);

		// Width is the text width plus five W widths and height is the font height plus 5; for
		// example, text 80 px wide with W 10 px and height 15 gives 130 by 20.
		int width = fontMetrics.stringWidth(contentButton.getText())
				+ fontMetrics.stringWidth("W") * 5;
		int height = fontMetrics.getHeight() + 5;

		Dimension size = new Dimension(width, height);
		contentButton.setFixedSize(size);
	}

	@Override
	public XmlNode createPublishData() {
		return null;
	}

	@Override
	public void onActiveEvent(XmlNode xml) {

	}

	@Override
	protected void initSize(int delta) {

	}

}
