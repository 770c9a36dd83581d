/*
 * Builds the editing panel for the time and sales theme, with five titled groups of setting rows
 * above a preview. Each row pairs a label with the component of one theme setting, so edits go
 * straight into the theme's settings. When the odd-row background changes, the high and low colors
 * are recomputed through TimeAndSalesTheme and the preview repaints. The preview is sized from the
 * widest group and the line height of the plain default font.
 */
package CVS.timesales;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;
import CVS.themes.ThemePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class TimeAndSalesThemeEditor extends ThemePanel
{
    /**
     * Reused for every group, so after createContentPanel it holds the Preview border.
     */
    private TitledBorder titledBorder;
    /**
     * Set in createContentPanel and again in createColorRow, each time to the plain default font.
     */
    Font titleFont;
    FontMetrics fontMetrics2;

    public TimeAndSalesThemeEditor(ModuleConfig config)
    {
        super(config);
    }

    @Override
    public String getThemeKey()
    {
        return "TimeAndSales";
    }

    @Override
    protected void onPropertyChanged(Property property)
    {
        // The cast assumes the config given to the constructor is a TimeAndSalesTheme.
        TimeAndSalesTheme theme = (TimeAndSalesTheme)getConfig();
        if(property.getName().equals("odd rows background color"))
            theme.updateHighAndLowColors((Color)property.getValue());
        // No repaint happens when there is no preview selector.
        TimeSalesPanel2 panel = (TimeSalesPanel2)getThemeSelector();
        if(panel != null)
            panel.repaint();
    }

    @Override
    protected JPanel createContentPanel()
    {
        JPanel panel = new JPanel();

        // The font and metrics are set before any group is built, because the titles and the
        // preview size use them.
        titleFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        fontMetrics2 = FallbackFont.getMetrics(titleFont);

        JPanel jpanel1 = new JPanel();
        titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Odd Rows Colors"));
        titledBorder.setTitleFont(titleFont);
        jpanel1.setBorder(titledBorder);

        jpanel1.setLayout(new BoxLayout(jpanel1, BoxLayout.Y_AXIS));
        jpanel1.add(Box.createVerticalStrut(5));
        jpanel1.add(createRow(Messages.getMessage("Properties", "Background"), "odd rows background color"));
        jpanel1.add(Box.createVerticalStrut(2));
        jpanel1.add(createRow(Messages.getMessage("Properties", "Foreground"), "odd rows foreground color"));
        jpanel1.add(Box.createVerticalStrut(5));
        jpanel1.add(Box.createVerticalGlue());

        JPanel jpanel4 = new JPanel();
        titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Even Rows Colors"));
        titledBorder.setTitleFont(titleFont);
        jpanel4.setBorder(titledBorder);

        jpanel4.setLayout(new BoxLayout(jpanel4, BoxLayout.Y_AXIS));
        jpanel4.add(Box.createVerticalStrut(5));
        jpanel4.add(createRow(Messages.getMessage("Properties", "Background"), "even rows background color"));
        jpanel4.add(Box.createVerticalStrut(2));
        jpanel4.add(createRow(Messages.getMessage("Properties", "Foreground"), "even rows foreground color"));
        jpanel4.add(Box.createVerticalStrut(5));
        jpanel4.add(Box.createVerticalGlue());

        JPanel jpanel5 = new JPanel();
        titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "High & Low Colors"));
        titledBorder.setTitleFont(titleFont);
        jpanel5.setBorder(titledBorder);
        jpanel5.setLayout(new BoxLayout(jpanel5, BoxLayout.Y_AXIS));
        jpanel5.add(Box.createVerticalStrut(5));
        jpanel5.add(createRow(Messages.getMessage("Properties", "High"), "high background color"));
        jpanel5.add(Box.createVerticalStrut(2));
        jpanel5.add(createRow(Messages.getMessage("Properties", "Low"), "low background color"));
        jpanel5.add(Box.createVerticalStrut(5));
        jpanel5.add(Box.createVerticalGlue());

        JPanel jpanel6 = new JPanel();
        titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "New Session Colors"));
        titledBorder.setTitleFont(titleFont);
        jpanel6.setBorder(titledBorder);
        jpanel6.setLayout(new BoxLayout(jpanel6, BoxLayout.Y_AXIS));
        jpanel6.add(Box.createVerticalStrut(5));
        jpanel6.add(createRow(Messages.getMessage("Properties", "Background"), "new session background color"));
        jpanel6.add(Box.createVerticalStrut(2));
        jpanel6.add(createRow(Messages.getMessage("Properties", "Foreground"), "new session foreground color"));
        jpanel6.add(Box.createVerticalStrut(5));
        jpanel6.add(Box.createVerticalGlue());

        JPanel jpanel7 = new JPanel();
        titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Highlight Colors"));
        titledBorder.setTitleFont(titleFont);
        jpanel7.setBorder(titledBorder);
        jpanel7.setLayout(new BoxLayout(jpanel7, BoxLayout.Y_AXIS));
        jpanel7.add(Box.createVerticalStrut(5));

        // The current highlight level count is read once, when the levels panel is built.
        int hlLevel = (Integer)getConfig().getSetting("highlightLevels").getValue();

        jpanel7.add(new LevelsPanel(this, hlLevel));
        jpanel7.add(Box.createVerticalGlue());

        ObjectList list = new ObjectList();
        list.add(jpanel1);
        list.add(jpanel4);
        list.add(jpanel5);
        list.add(jpanel6);
        list.add(jpanel7);

        // Measured over all five groups before they are placed into columns.
        int maxWidth = computeMaxWidth(list);

        JPanel jpanel2 = new JPanel();
        titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Preview"));
        titledBorder.setTitleFont(titleFont);
        jpanel2.setBorder(titledBorder);

        LayeredPreviewPanel component = getThemeSelector();

        // For a 15-pixel line height and a widest group of 200, the preview is 11*15+22 = 187 high
        // and 200*2-20 = 380 wide.
        component.setHeight2(11 * fontMetrics2.getHeight() + 22);
        component.setWidth2(maxWidth * 2 - 20);

        jpanel2.setLayout(new BoxLayout(jpanel2, BoxLayout.X_AXIS));
        jpanel2.add(Box.createHorizontalGlue());
        jpanel2.add(component);
        jpanel2.add(Box.createHorizontalGlue());

        JPanel jpanel3 = new JPanel();
        jpanel3.setLayout(new BoxLayout(jpanel3, BoxLayout.X_AXIS));
        // The left column holds the odd, even and high/low groups, and the right column holds the
        // new session and highlight groups.
        ComponentPanel leftPanel = new ComponentPanel();

        leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
        leftPanel.add(jpanel1);
        leftPanel.add(Box.createVerticalStrut(2));
        leftPanel.add(jpanel4);
        leftPanel.add(Box.createVerticalStrut(2));
        leftPanel.add(jpanel5);

        ComponentPanel rightPanel = new ComponentPanel();
        rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
        rightPanel.add(jpanel6);
        rightPanel.add(Box.createVerticalStrut(2));
        rightPanel.add(jpanel7);
        
        jpanel3.add(leftPanel);
        jpanel3.add(Box.createHorizontalStrut(2));
        jpanel3.add(rightPanel);

        // The groups go at the top and the preview at the bottom, with 5-pixel gaps.
        panel.setLayout(new BorderLayout(5, 5));
        panel.add(jpanel3, BorderLayout.NORTH);
        panel.add(jpanel2, BorderLayout.SOUTH);

        return panel;
    }

    /**
     * ColorRow calls this; the label sits on the left, and after a 10-pixel gap horizontal glue
     * pushes the setting's own component to the right edge.
     */
    final ComponentPanel createColorRow(String text, String name)
    {
        titleFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        ComponentPanel component = new ComponentPanel();
        component.setLayout(new BoxLayout(component, BoxLayout.X_AXIS));
        JLabel label = new JLabel(text);
        label.setFont(titleFont);
        component.add(label);
        component.add(Box.createHorizontalStrut(10));
        component.add(Box.createHorizontalGlue());
        component.add(getConfig().getSetting(name).getOrCreateComponent());
        return component;
    }
}
