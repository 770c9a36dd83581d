/*
 * Builds the settings dialog for an extended line drawing. It has three tabs for main-line,
 * middle-line and extra-line settings. Below them come a prices block, a percentage block,
 * optional Values and Stick On rows, and the position settings. Every editor row comes from the
 * inherited createPropertyRow, given a property fetched from the model by a fixed name. The
 * percentage block nests a middle-line group and a scrollable group of five extra-level
 * percentages under a single "Show Percentage" toggle.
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
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

public class ExtendedLinesPanel extends PrimitivePropertiesDialog {
    public ExtendedLinesPanel(String id, PropertyContainer model) {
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

        // The main-lines tab lists color, weight and style in that order. The color caption comes
        // from the "Properties" messages and the other two from "Charts", and the middle-lines tab
        // repeats this pattern.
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

        JPanel extraLinesPanel = new JPanel();
        extraLinesPanel.setBorder(BorderFactory.createEtchedBorder());

        extraLinesPanel.setLayout(new BoxLayout(extraLinesPanel, BoxLayout.Y_AXIS));
        // The glue comes first and a fixed 30-pixel strut last, so any extra tab height goes above
        // the visibility row, which stays 30 pixels above the bottom edge.
        extraLinesPanel.add(Box.createVerticalGlue());

        // The extra-lines tab carries only a visibility toggle, read from the property named
        // "Visibility".
        Property extraLineVisibility = source.getProperty("Visibility");
        extraLinesPanel.add(createPropertyRow(Messages.getMessage("Properties", "Visible"), extraLineVisibility));
        extraLinesPanel.add(Box.createVerticalStrut(30));

        tabbedPane.add(Messages.getMessage("Charts", "Main Lines"), mainLinesPanel);
        tabbedPane.add(Messages.getMessage("Charts", "Middle Lines"), middleLinesPanel);
        tabbedPane.add(Messages.getMessage("Charts", "Extra Lines"), extraLinesPanel);

        // A two-row grid with the up price above the down price, inside a titled "Prices" border.
        ComponentPanel pricePanel = new ComponentPanel();
        pricePanel.setLayout(new GridLayout(2, 1));

        Property upPrice = source.getProperty("Up Price");
        pricePanel.add(createPropertyRow(Messages.getMessage("Charts", "Up Price"), upPrice));

        Property downPrice = source.getProperty("Down Price");
        pricePanel.add(createPropertyRow(Messages.getMessage("Charts", "Down Price"), downPrice));

        TitledBorder pricesBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Prices"));
        pricesBorder.setTitleFont(font);
        pricePanel.setBorder(pricesBorder);

        // Stacks the show-percentage row, then the middle-line group, then the scrollable
        // extra-line group.
        ComponentPanel percentagePanel = new ComponentPanel();
        percentagePanel.setLayout(new BoxLayout(percentagePanel, BoxLayout.Y_AXIS));

        TitledBorder percentageBorder = BorderFactory.createTitledBorder(Messages.getMessage("Charts", "Percentage"));
        percentageBorder.setTitleFont(font);
        percentagePanel.setBorder(percentageBorder);

        Property showPercentage = source.getProperty("Show Percentage");
        percentagePanel.add(createPropertyRow(Messages.getMessage("Properties", "Show Percentage"), showPercentage));

        // Holds the up, center and down middle-line percentages, each captioned with its line text
        // plus " [%]", under a "Middle Lines" title.
        ComponentPanel middleLinesPercentPanel = new ComponentPanel();
        middleLinesPercentPanel.setLayout(new GridLayout(4,1));

        Property upMiddlePercent = source.getProperty("Up Middle Percentage");
        middleLinesPercentPanel.add(createPropertyRow(Messages.getMessage("Charts", "Up Line") + " [%]", upMiddlePercent));

        Property centerMiddlePercent = source.getProperty("Center Middle Percentage");
        middleLinesPercentPanel.add(createPropertyRow(Messages.getMessage("Charts", "Center Line") + " [%]", centerMiddlePercent));

        Property downMiddlePercent = source.getProperty("Down Middle Percentage");
        middleLinesPercentPanel.add(createPropertyRow(Messages.getMessage("Charts", "Down Line") + " [%]", downMiddlePercent));

        TitledBorder middleLinesBorder = BorderFactory.createTitledBorder(Messages.getMessage("Charts", "Middle Lines"));
        middleLinesBorder.setTitleFont(font);
        middleLinesPercentPanel.setBorder(middleLinesBorder);

        // Five rows, one for each extra level from 1 to 5, each captioned with its level text plus
        // " [%]".
        JPanel extraLinesPercentPanel = new JPanel();
        extraLinesPercentPanel.setLayout(new GridLayout(5,1));

        Property extraPercent1 = source.getProperty("Level 1 Percentage");
        extraLinesPercentPanel.add(createPropertyRow(Messages.getMessage("Charts", "Level 1") + " [%]", extraPercent1));

        Property extraPercent2 = source.getProperty("Level 2 Percentage");
        extraLinesPercentPanel.add(createPropertyRow(Messages.getMessage("Charts", "Level 2") + " [%]", extraPercent2));

        Property extraPercent3 = source.getProperty("Level 3 Percentage");
        extraLinesPercentPanel.add(createPropertyRow(Messages.getMessage("Charts", "Level 3") + " [%]", extraPercent3));

        Property extraPercent4 = source.getProperty("Level 4 Percentage");
        extraLinesPercentPanel.add(createPropertyRow(Messages.getMessage("Charts", "Level 4") + " [%]", extraPercent4));

        Property extraPercent5 = source.getProperty("Level 5 Percentage");
        extraLinesPercentPanel.add(createPropertyRow(Messages.getMessage("Charts", "Level 5") + " [%]", extraPercent5));


        TitledBorder extraLinesBorder = BorderFactory.createTitledBorder(Messages.getMessage("Charts", "Extra Lines"));
        extraLinesBorder.setTitleFont(font);
        extraLinesPercentPanel.setBorder(extraLinesBorder);

        // Scroll bars appear only when the five rows do not fit in the space the dialog gives
        // them.
        JScrollPane extraLinesPercentScrollPane = new JScrollPane(extraLinesPercentPanel,
                                                                  JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                                  JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        percentagePanel.add(middleLinesPercentPanel);
        percentagePanel.add(extraLinesPercentScrollPane);

        // The content stacks tabs, a 5-pixel gap, prices, a 5-pixel gap, percentages, the optional
        // rows, another gap and then the position settings.
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(tabbedPane);
        panel.add(Box.createVerticalStrut(5));
        panel.add(pricePanel);
        panel.add(Box.createVerticalStrut(5));
        panel.add(percentagePanel);
        // The Values and Stick On rows are added only when the model has those properties, and
        // each uses the property's own name as its caption.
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
