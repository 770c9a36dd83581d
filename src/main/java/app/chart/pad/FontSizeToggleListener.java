/*
 * Enables the font size editor of a PadSettingsPanel only when the custom-size radio is chosen.
 */
package app.chart.pad;

import CVS.ComponentsV2.listener.StringActionListener;

class FontSizeToggleListener implements StringActionListener
{
	final PadSettingsPanel ui;

	FontSizeToggleListener(PadSettingsPanel ui)
	{
		this.ui = ui;
	}

	@Override
	public void actionPerformed(String id)
	{
		// Any id other than use_info_font_size enables the editor, not just the custom one.
		if (id.equals("use_info_font_size"))
		{
			ui.fontSizeField.setEnabled(false);
		}
		else // use_custom_font_size
		{
			ui.fontSizeField.setEnabled(true);
		}
	}
}
