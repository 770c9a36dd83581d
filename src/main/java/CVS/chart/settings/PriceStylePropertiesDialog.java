/*
 * Builds a two-tab properties editor for a price drawing: one tab holds the start and stop price
 * rows, the other the style panel from the BaseStylePanel base, with the position settings below
 * the tabs. It assigns the inherited listener and reads the inherited fillBackgroundOption. When
 * that option exists, it syncs the style controls' enabled state to it once.
 */
package CVS.chart.settings;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.charts.primitives.PositionSettings;
import CVS.i18n.Messages;
import CVS.properties.PropertyContainer;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class PriceStylePropertiesDialog extends BaseStylePanel
{
	public PriceStylePropertiesDialog(String title, PropertyContainer model)
	{
		super(title, model);
	}

	@Override
	protected ComponentPanel buildContentPanel(PropertyContainer model)
	{
		ComponentPanel mainPanel = new ComponentPanel();
		mainPanel.setLayout(new BorderLayout());

		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		// The inherited listener is assigned before createStylePanel is called, so it already
		// exists by the time that method runs.
		listener = new FontStyleListener(this);

		JPanel pricePanel = new JPanel();
		pricePanel.setLayout(new BoxLayout(pricePanel, BoxLayout.Y_AXIS));
		pricePanel.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(5,5,5,5)));
		// This GridLayout replaces the BoxLayout set just above. With ten equal rows and only two
		// filled, each price row keeps a tenth of the panel height instead of stretching.
		pricePanel.setLayout(new GridLayout(10,1));
		// Adding pricePanel to the tab pane later moves it out of mainPanel, and the tab pane then
		// takes this CENTER slot.
		mainPanel.add(pricePanel, BorderLayout.CENTER);

		String myString = Messages.getMessage("Properties", "id_start_price");
		pricePanel.add(createPropertyRow(myString, model.getProperty("Start Price")));

		myString = Messages.getMessage("Properties", "id_stop_price");
		pricePanel.add(createPropertyRow(myString, model.getProperty("Stop Price")));

		JPanel stylePanel = createStylePanel(model);
		stylePanel.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(5,5,5,5)));

		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
		tabbedPane.setFont(font);
		// The position tab holds the price rows.
		tabbedPane.add(Messages.getMessage("Properties", "id_position"), pricePanel);
		tabbedPane.add(Messages.getMessage("Properties", "id_style"), stylePanel);

		final JComponent positionComponent = PositionSettings.buildComponent(model);

		mainPanel.add(tabbedPane, BorderLayout.CENTER);
		mainPanel.add(positionComponent, BorderLayout.SOUTH);

		// fillBackgroundOption is inherited and may be null. Only when it exists does it set the
		// style controls' starting enabled state.
		if (fillBackgroundOption != null)
		{
			setControlsEnabled(fillBackgroundOption.isSelected());
		}

		return mainPanel;
	}
}
