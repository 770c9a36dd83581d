package CVS.contentpanes.futuresline;

import CVS.i18n.Messages;
import CVS.spectrum.SpectrumPanel;
import CVS.spectrum.SpectrumPreferencesPanel;
import CVS.spectrum.VisualSettings;
import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.SettingsStore;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.util.HashMap;

import javax.swing.JComponent;

/**
 * The Futures Line audio pane: shows the broadcast line in a SpectrumPanel, drawn with the
 * frame's VisualSettings, which the Preferences action edits.
 */
public class Element2 extends AbstractContentPane {

	private SpectrumPanel spectrumPanel;

	private VisualSettings visualSettings;

	public Element2(ResourceDescriptor descr, SettingsStore store) {
		super(descr, store);
		setDefaultSize(300, 160);
	}

	@Override
	protected JComponent createContentPanel() {
		// Runs from the superclass constructor, before this class's field initialisers would.
		visualSettings = new VisualSettings();
		spectrumPanel = new SpectrumPanel();
		return spectrumPanel;
	}

	@Override
	protected void loadContent() {
		visualSettings.loadDefault();
	}

	@Override
	protected void saveContent() {
		visualSettings.loadFromFile(getSettings().getFileName());
	}

	@Override
	protected void updateContent() {
		visualSettings.saveToFile(getSettings().getFileName());
	}

	@Override
	protected void setupContent() {
		int mode = visualSettings.getVisualizationMode("Visualization");
		if (mode >= 0)
			spectrumPanel.setMode(mode);
		Color background = visualSettings.getColor("Spectrum Analyzer background");
		if (background != null)
			spectrumPanel.setBackground(background);
		Color wave = visualSettings.getColor("Wave color");
		if (wave != null)
			spectrumPanel.setBarColor(wave);
		Color[] bars = new Color[4];
		for (int i = 0; i < bars.length; i++) {
			bars[i] = visualSettings.getColor("Spectrum Analyzer bar color " + (i + 1));
			if (bars[i] == null)
				return;
		}
		spectrumPanel.setPalette(createPalette(bars));
		spectrumPanel.repaint();
	}

	/**
	 * 256 entries running from the first bar colour at the foot of a bar to the last at its top.
	 */
	private static Color[] createPalette(Color[] colors) {
		Color[] palette = new Color[256];
		int segments = colors.length - 1;
		for (int i = 0; i < palette.length; i++) {
			float position = (float) i * segments / (palette.length - 1);
			int index = Math.min((int) position, segments - 1);
			float t = position - index;
			Color from = colors[index];
			Color to = colors[index + 1];
			palette[i] = new Color(
				Math.round(from.getRed() + (to.getRed() - from.getRed()) * t),
				Math.round(from.getGreen() + (to.getGreen() - from.getGreen()) * t),
				Math.round(from.getBlue() + (to.getBlue() - from.getBlue()) * t));
		}
		return palette;
	}

	@Override
	protected void refreshContent() {
		spectrumPanel.repaint();
	}

	@Override
	protected void handleCommand(String actionName) {
		if (actionName == null)
			return;

		if (actionName.equals("Preferences")) {
			SpectrumPreferencesPanel panel = new SpectrumPreferencesPanel(visualSettings);
			HashMap map = new HashMap(1);
			map.put("frame", this.getFrameReference().getTitle());
			panel.setTitle(Messages.getMessage("Properties", "id_frame_properties", map));
			panel.showModal(this, true);
			// The edited copy is kept only when the dialog was applied.
			if (panel.isApplied()) {
				visualSettings.getSettings().copyFrom(panel.getSettings());
				setupContent();
				updateContent();
			}
			panel.release();
		} else {
			super.handleCommand(actionName);
		}
	}

	@Override
	public void release() {
		if (isReleased())
			return;

		super.release();
		try {
			if (spectrumPanel != null)
				spectrumPanel.stop();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass());
		}
	}

	@Override
	protected void onActiveEvent(ModuleConfig config) {
	}

	@Override
	protected void onInactiveEvent(ModuleConfig config) {
	}

	@Override
	public XmlNode createPublishData() {
		return visualSettings.toElement();
	}

	@Override
	public void onActiveEvent(XmlNode layout) {
		visualSettings.loadElement(layout);
		setupContent();
	}
}
