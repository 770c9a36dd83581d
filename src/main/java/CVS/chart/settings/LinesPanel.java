/*
 * Builds the settings dialog for a lines drawing. Two tabs hold the main-line and middle-line
 * color, weight and style. Below them come a prices block for the up and down price, and a
 * percentage block with the show-percentage toggle and the up, center and down middle-line
 * percentages. Optional Values and Stick On rows and the position settings follow. Each editor row
 * comes from the inherited createPropertyRow, given a property fetched from the model by a fixed
 * name.
 */
package CVS.chart.settings;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.charts.primitives.PositionSettings;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;

import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

public class LinesPanel extends PrimitivePropertiesDialog {
    public LinesPanel(String id, PropertyContainer model) {
        super(id, model);
    }

    @Override
    protected ComponentPanel buildContentPanel(PropertyContainer source) {
        ComponentPanel panel = new ComponentPanel();

        JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP,
                                                 JTabbedPane.SCROLL_TAB_LAYOUT);
        tabbedPane.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        // This plain default font is reused for every titled-border caption below.
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

        // The main tab has color, weight and style rows for the "Main Line" properties, and the
        // middle tab repeats them for the "Middle Line" properties.
        JPanel mainLinesPanel = new JPanel();
        mainLinesPanel.setBorder(BorderFactory.createEtchedBorder());
        mainLinesPanel.setLayout(new BoxLayout(mainLinesPanel, BoxLayout.Y_AXIS));

        Property mainColor = source.getProperty("Main Line Color");
        mainLinesPanel.add(createPropertyRow(Messages.getMessage("Properties", "Color"), mainColor));

        Property mainWeight = source.getProperty("Main Line Weight");
        mainLinesPanel.add(createPropertyRow(Messages.getMessage("Charts", "Weight"), mainWeight));

        Property mainStyle = source.getProperty("Main Line Style");
        mainLinesPanel.add(createPropertyRow(Messages.getMessage("Charts", "Style"), mainStyle));

        JPanel middleLinesPanel = new JPanel();
        middleLinesPanel.setBorder(BorderFactory.createEtchedBorder());
        middleLinesPanel.setLayout(new BoxLayout(middleLinesPanel, BoxLayout.Y_AXIS));

        Property middleColor = source.getProperty("Middle Line Color");
        middleLinesPanel.add(createPropertyRow(Messages.getMessage("Properties", "Color"), middleColor));

        Property middleWeight = source.getProperty("Middle Line Weight");
        middleLinesPanel.add(createPropertyRow(Messages.getMessage("Charts", "Weight"), middleWeight));
        
        Property middleStyle = source.getProperty("Middle Line Style");
        middleLinesPanel.add(createPropertyRow(Messages.getMessage("Charts", "Style"), middleStyle));

        tabbedPane.add(Messages.getMessage("Charts", "Main Lines"), mainLinesPanel);
        tabbedPane.add(Messages.getMessage("Charts", "Middle Lines"), middleLinesPanel);

        // A two-row grid with the up price above the down price, titled "Prices".
        ComponentPanel pricePanel = new ComponentPanel();
        pricePanel.setLayout(new GridLayout(2, 1));

        Property upPrice = source.getProperty("Up Price");
        pricePanel.add(createPropertyRow(Messages.getMessage("Charts", "Up Price"), upPrice));

        Property downPrice = source.getProperty("Down Price");
        pricePanel.add(createPropertyRow(Messages.getMessage("Charts", "Down Price"), downPrice));

        TitledBorder pricesBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Prices"));
        pricesBorder.setTitleFont(font);
        pricePanel.setBorder(pricesBorder);

        // The four components fill the four grid rows exactly: the show-percentage toggle, then
        // the up, center and down percentages, each captioned with its line text plus " [%]".
        ComponentPanel percentagePanel = new ComponentPanel();
        percentagePanel.setLayout(new GridLayout(4, 1));

        Property showPercentage = source.getProperty("Show Percentage");
        percentagePanel.add(createPropertyRow(Messages.getMessage("Properties", "Show Percentage"), showPercentage));

        Property upMiddlePercent = source.getProperty("Up Middle Percentage");
        percentagePanel.add(createPropertyRow(Messages.getMessage("Charts", "Up Line") + " [%]", upMiddlePercent));

        Property centerMiddlePercent = source.getProperty("Center Middle Percentage");
        percentagePanel.add(createPropertyRow(Messages.getMessage("Charts", "Center Line") + " [%]", centerMiddlePercent));

        Property downMiddlePercent = source.getProperty("Down Middle Percentage");
        percentagePanel.add(createPropertyRow(Messages.getMessage("Charts", "Down Line") + " [%]", downMiddlePercent));

        TitledBorder percentageBorder = BorderFactory.createTitledBorder(Messages.getMessage("Charts", "Percentage"));
        percentageBorder.setTitleFont(font);
        percentagePanel.setBorder(percentageBorder);

        // The content stacks tabs, a 5-pixel gap, prices, a 5-pixel gap, percentages, the optional
        // rows, another gap and then the position settings.
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(tabbedPane);
        panel.add(Box.createVerticalStrut(5));
        panel.add(pricePanel);
        panel.add(Box.createVerticalStrut(5));
        panel.add(percentagePanel);
        // The Values and Stick On rows appear only when the model has those properties, and each
        // is captioned with the property's own name.
        Property values = source.getProperty("Values");
        if (values != null) {
            panel.add(createPropertyRow(values.getName(), values));
        }
        Property stickOn = source.getProperty("Stick On");
        if (stickOn != null) {
            panel.add(createPropertyRow(stickOn.getName(), stickOn));
        }

        panel.add(Box.createVerticalStrut(5));
        panel.add(PositionSettings.buildComponent(source));

        return panel;
    }
}
