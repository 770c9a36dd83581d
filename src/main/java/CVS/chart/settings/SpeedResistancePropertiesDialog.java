/*
 * Builds the properties editor for a speed resistance drawing. A tab pane holds color, weight and
 * style rows for the trend line and for the speed resistance lines. Below it come a titled prices
 * block, a titled percentage block, a horizontal levels row and the position settings, stacked top
 * to bottom. Every row comes from createPropertyRow, which calls getName on the property it gets.
 * Every property named here must therefore exist in the model, except Values and Stick On, which
 * are added only when present.
 */
package CVS.chart.settings;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.charts.primitives.PositionSettings;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

public class SpeedResistancePropertiesDialog extends PrimitivePropertiesDialog
{
	public SpeedResistancePropertiesDialog(String widgetTitle, PropertyContainer model)
	{
		super(widgetTitle, model);
	}
	
	@Override
	protected ComponentPanel buildContentPanel(PropertyContainer model)
	{
		ComponentPanel mainPanel = new ComponentPanel();

		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
		tabbedPane.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		// One JPanel variable is reused for both tabs. They share the Color, Weight and Style
		// labels and differ only in the property keys they edit.
		JPanel pane;

		pane = new JPanel();
		pane.setBorder(BorderFactory.createEtchedBorder());
		pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));

		Property colorProperty = model.getProperty("Trend Line Color");
		pane.add(createPropertyRow(Messages.getMessage("Properties", "Color"), colorProperty));

		Property weightProperty = model.getProperty("Trend Line Weight");
		pane.add(createPropertyRow(Messages.getMessage("Charts", "Weight"), weightProperty));

		Property styleProperty = model.getProperty("Trend Line Style");
		pane.add(createPropertyRow(Messages.getMessage("Charts", "Style"), styleProperty));

		tabbedPane.add(Messages.getMessage("Charts", "Trend Line"), pane);

		pane = new JPanel();
		pane.setBorder(BorderFactory.createEtchedBorder());
		pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));

		colorProperty = model.getProperty("Speed Resistance Line Color");
		pane.add(createPropertyRow(Messages.getMessage("Properties", "Color"), colorProperty));

		weightProperty = model.getProperty("Speed Resistance Line Weight");
		pane.add(createPropertyRow(Messages.getMessage("Charts", "Weight"), weightProperty));

		styleProperty = model.getProperty("Speed Resistance Line Style");
		pane.add(createPropertyRow(Messages.getMessage("Charts", "Style"), styleProperty));

		tabbedPane.add(Messages.getMessage("Charts", "Speed Resistance Lines"), pane);

		ComponentPanel p = new ComponentPanel();

		// Two equal rows: up price above down price.
		p.setLayout(new GridLayout(2, 1));
		Property pointAProperty = model.getProperty("Up Price");
		p.add(createPropertyRow(Messages.getMessage("Charts", "Up Price"), pointAProperty));
		Property pointBProperty = model.getProperty("Down Price");
		p.add(createPropertyRow(Messages.getMessage("Charts", "Down Price"), pointBProperty));

		TitledBorder titledBorder = new TitledBorder(Messages.getMessage("Properties", "Prices"));
		titledBorder.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		p.setBorder(titledBorder);

		ComponentPanel p1 = new ComponentPanel();
		// Three grid rows hold only two percentage rows, so the third cell stays empty and each
		// row takes a third of the height.
		p1.setLayout(new GridLayout(3, 1));
		Property firstLinePercentProperty = model.getProperty("First Line Percentage");
		p1.add(createPropertyRow(Messages.getMessage("Charts", "First Line [%]"), firstLinePercentProperty));
		Property secondLinePercentProperty = model.getProperty("Second Line Percentage");
		p1.add(createPropertyRow(Messages.getMessage("Charts", "Second Line [%]"), secondLinePercentProperty));

		titledBorder = new TitledBorder(Messages.getMessage("Charts", "Percentage"));
		titledBorder.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		p1.setBorder(titledBorder);

		final Property horizontalLevelsProperty = model.getProperty("Horizontal Levels");

		final JComponent positionProperty = PositionSettings.buildComponent(model);
		// Vertical box order: tabs, a 5 px gap, prices, percentages, the horizontal levels row,
		// another gap, the position settings, then any optional rows.
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		mainPanel.add(tabbedPane);
		mainPanel.add(Box.createVerticalStrut(5));
		mainPanel.add(p);
		mainPanel.add(p1);
		mainPanel.add( createPropertyRow(Messages.getMessage("Charts", "id_horizontal_levels"), horizontalLevelsProperty));
		mainPanel.add(Box.createVerticalStrut(5));
		mainPanel.add(positionProperty);
		// Optional rows, labeled with the raw property name rather than a translated message.
		Property p2 = model.getProperty("Values");
		if(p2 != null)
			mainPanel.add( createPropertyRow(p2.getName(), p2));
		p2 = model.getProperty("Stick On");
		if(p2 != null)
			mainPanel.add( createPropertyRow(p2.getName(), p2));

		return mainPanel;
	}
}
