/*
 * Settings panel with one checkbox that turns chart news on or off. It keeps a SettingsModel built
 * from the one it is given and sets the checkbox from the given model. The checkbox is written
 * into the panel's model only when getSettings is called.
 */
package CVS.chart.details;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;

import javax.swing.Box;
import javax.swing.BoxLayout;

public class NewsSettingsPanel extends ComponentPanel
{
	private SettingsModel settings;
    private CVSCheckBox enabledCheckBox;

    public NewsSettingsPanel(SettingsModel settings)
    {
        this.settings = new SettingsModel(settings);
        // The label text is empty; the checkbox text comes from the Charts message
        // id_news_enabled.
        enabledCheckBox = new CVSCheckBox("", Messages.getMessage("Charts", "id_news_enabled"));
        buildLayout();
        if (settings.isEnabled()) {
            enabledCheckBox.setSelected(true);
        }
    }

	@Override
	public void destroy()
	{
		if (canClose()) return;
		enabledCheckBox.dispose();
		// The panel's own SettingsModel is released with it.
		this.settings.release();
		super.destroy();
	}

    public SettingsModel getSettings()
    {
        // The checkbox state reaches the model only here.
        this.settings.setEnabled(enabledCheckBox.isSelected());
        return settings;
    }

    private void buildLayout()
    {
        int fontHeight = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN)).getHeight();
        // Row height is the font height plus 6 pixels, at least 20: a 12-pixel font gives 20 and
        // an 18-pixel font gives 24.
        int height = Math.max(20, fontHeight + 6);

        ComponentPanel panel = new ComponentPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(Box.createHorizontalStrut(5));
        panel.add(enabledCheckBox);
        // Glue after the checkbox keeps it at the left edge, 5 pixels in.
        panel.add(Box.createHorizontalGlue());
        panel.setHeight2(height);

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(panel);
    }

}
