/*
 * Builds the ladder's theme editor: grouped colour rows above a centred preview. When an edited
 * property changes, the matching setter on the PriceLadderModuleTheme is called and the preview is
 * repainted. The theme selector must be a LadderPreviewPanel, because both the layout and the
 * change handler cast it. Pro accounts get two tabs, Look and Order Entry; other accounts see only
 * the look panel.
 */
package CVS.ladder.view2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

import CVS.FeatureGate;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;

/**
 * Implementacja PropetiesPanel do konfiguracji drabinki.
 *
 */
public class LadderPropertiesPanel extends CVS.themes.ThemePanel {

    public LadderPropertiesPanel(CVS.themes.ModuleConfig config) {
        super(config);
    }

    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }
        super.dispose();
    }

    @Override
    protected String getThemeKey() {
        // The theme key is the config's module name.
        return getConfig().getModuleName();
    }

    @Override
    protected void onPropertyChanged(CVS.properties.Property property) {
        // The config must be a PriceLadderModuleTheme, otherwise this cast throws before any
        // property is handled.
        PriceLadderModuleTheme lad = (PriceLadderModuleTheme) getConfig();
        // Only these five background-colour names are mapped, by exact case-sensitive match, and
        // at most one can match. All other properties, such as foreground or order colours, call
        // no setter here but still reach the preview repaint below.
        if (property.getName().equals("Odd row bg color")) {
            Color color = (Color) property.getValue();
            lad.setOddRowForeground(color);
        }
        if (property.getName().equals("Even row bg color")) {
            Color color = (Color) property.getValue();
            lad.setEvenRowForeground(color);
        }
        if (property.getName().equals("Last price cell bg color")) {
            Color color = (Color) property.getValue();
            lad.setLastPriceForeground(color);
        }
        if (property.getName().equals("Odd ladder steps bg color")) {
            Color color = (Color) property.getValue();
            lad.setOddStepForeground(color);
        }
        if (property.getName().equals("Even ladder steps bg color")) {
            Color color = (Color) property.getValue();
            lad.setEvenStepForeground(color);
        }
        // A null selector skips the repaint; a selector of another type would throw on the cast.
        LadderPreviewPanel preview = (LadderPreviewPanel)getThemeSelector();
        if (preview != null) {
            preview.repaintPreview();
        }
    }

    @Override
    protected JPanel createContentPanel() {

        ComponentPanel combined = new ComponentPanel();

        // One plain default font supplies both the preview's size metrics and its border title
        // font.
        Font validFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FontMetrics metrics = FallbackFont.getMetrics(validFont);
        JComponent properties = createPropertiesPanel();
        ComponentPanel preview = new ComponentPanel();
        // There is no null check here, unlike in onPropertyChanged, so the selector must already
        // exist when the content panel is built.
        LadderPreviewPanel prev = (LadderPreviewPanel) getThemeSelector();

        // Width is 450 scaled by font size over 12, never below 450: a 12 or 10 point font gives
        // 450, and a 16 point font gives 600. Height is the line height times 4.35, rounded, plus
        // 38: a 15 pixel line gives 65 + 38 = 103.
        prev.setPreviewSize((int) Math.round(450.00d * Math.max(1, validFont.getSize() / 12f)),
                (int) Math.round(metrics.getHeight() * 4.35d) + 38);
        prev.setAlignmentX(JComponent.CENTER_ALIGNMENT);
        preview.setLayout(new BoxLayout(preview, BoxLayout.X_AXIS));
        preview.add(Box.createHorizontalGlue());
        preview.add(prev);
        preview.add(Box.createHorizontalGlue());

        // The horizontal glue on both sides centres the preview inside the titled box.
        TitledBorder previewBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Preview"));
        previewBorder.setTitleFont(validFont);
        preview.setBorder(previewBorder);
        combined.setLayout(new BorderLayout());
        // The properties go to the north and the preview to the south, so each keeps its preferred
        // height.
        combined.add(properties, BorderLayout.NORTH);
        combined.add(preview, BorderLayout.SOUTH);

        return combined;
    }

    /**
     * Every row pairs a localised label with a property name. The background names match those
     * handled in onPropertyChanged.
     */
    private JComponent createPropertiesPanel() {
        Font validFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

        String backgroundColor = Messages.getMessage("Properties", "Background");
        String foregroundColor = Messages.getMessage("Properties", "Foreground");

        ComponentPanel ladderTabPanel = new ComponentPanel();
        ladderTabPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 12, 5));
        // Each group has a background row and a foreground row, so the two-slot createGroup is
        // used.
        ComponentPanel odds = createGroup(Messages.getMessage("Properties", "Odd Rows"),
                createRow(backgroundColor, "Odd row bg color"),
                createRow(foregroundColor, "Odd row fg color"));

        ComponentPanel evens = createGroup(Messages.getMessage("Properties", "Even Rows"),
                createRow(backgroundColor, "Even row bg color"),
                createRow(foregroundColor, "Even row fg color"));

        ComponentPanel market = createGroup(Messages.getMessage("Properties", "Last Price Cell"),
                createRow(backgroundColor, "Last price cell bg color"),
                createRow(foregroundColor, "Last price cell fg color"));

        ComponentPanel limit = createGroup(Messages.getMessage("Properties", "Odd Ladder Steps"),
                createRow(backgroundColor, "Odd ladder steps bg color"),
                createRow(foregroundColor, "Odd ladder steps fg color"));

        ComponentPanel stop = createGroup(Messages.getMessage("Properties", "Even Ladder Steps"),
                createRow(backgroundColor, "Even ladder steps bg color"),
                createRow(foregroundColor, "Even ladder steps fg color"));


        ComponentPanel ordersPanel = new ComponentPanel();
        // Five groups fill a 2 by 3 grid: three in the first row and two in the second, leaving
        // the last cell empty.
        ordersPanel.setLayout(new GridLayout(2, 3, 5, 5));
        ordersPanel.add(odds);
        ordersPanel.add(evens);
        ordersPanel.add(market);
        ordersPanel.add(limit);
        ordersPanel.add(stop);

        ladderTabPanel.setLayout(new BoxLayout(ladderTabPanel, BoxLayout.Y_AXIS));
        ladderTabPanel.add(ordersPanel);
        ladderTabPanel.add(Box.createVerticalStrut(5));

        ComponentPanel orderEntryPanel = new ComponentPanel();
        orderEntryPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        ComponentPanel bottomPanel = new ComponentPanel();
        // Order, P/L and tooltip groups use the three-slot createGroup. Labels in the first two
        // come from different message bundles.
        ComponentPanel orderColors = createGroup(Messages.getMessage("OrderEntry", "Orders"),
                createRow(Messages.getMessage("Properties", "Buy Order"), "Buy order color"),
                createRow(Messages.getMessage("Properties", "Sell Order"), "Sell order color"),
                createRow(Messages.getMessage("Properties", "Agregate"), "Agregate color")
        );

        ComponentPanel plColors = createGroup(Messages.getMessage("Properties", "P/L"),
                createRow(Messages.getMessage("Properties", "Gain"), "PL gain color"),
                createRow(Messages.getMessage("Properties", "Loss"), "PL loss color"),
                createRow(Messages.getMessage("Properties", "Breakeven"), "PL breakeven color")
        );

        ComponentPanel tooltipColors = createGroup(Messages.getMessage("Properties", "Tooltip"),
                createRow(Messages.getMessage("Properties", "Text"), "Tooltip text color"),
                createRow(Messages.getMessage("Properties", "Box"), "Tooltip box color")
        );

        // The three groups sit side by side in equal cells.
        bottomPanel.setLayout(new GridLayout(1, 3, 5, 5));
        bottomPanel.add(orderColors);
        bottomPanel.add(plColors);
        bottomPanel.add(tooltipColors);

        orderEntryPanel.setLayout(new BoxLayout(orderEntryPanel, BoxLayout.Y_AXIS));
        orderEntryPanel.add(bottomPanel);
        orderEntryPanel.add(Box.createVerticalStrut(10));
        orderEntryPanel.add(Box.createVerticalGlue());
        
        JComponent tabs = null;
        // Without a pro account, only the look panel is returned, and the order-entry panel built
        // above is not shown.
        if (FeatureGate.hasProAccount()) {
            tabs = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
            tabs.setFont(validFont);

            ((JTabbedPane) tabs).addTab(Messages.getMessage("Properties", "Look"), ladderTabPanel);
            ((JTabbedPane) tabs).addTab(Messages.getMessage("Properties", "Order Entry"), orderEntryPanel);
        } else {
            tabs = ladderTabPanel;
        }
        return tabs;
    }

    /**
     * Stacks up to two rows in a 2 by 1 grid under a titled border. A null row is skipped and
     * leaves its cell empty.
     */
    private ComponentPanel createGroup(String flag, JPanel min, JPanel row) {
        ComponentPanel group = new ComponentPanel();
        group.setLayout(new GridLayout(2, 1, 3, 3));
        if (min != null) {
            group.add(min);
        }
        if (row != null) {
            group.add(row);
        }
        TitledBorder border = BorderFactory.createTitledBorder(flag);
        border.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        group.setBorder(border);
        return group;
    }

    /**
     * Works like the two-row form but with three grid cells. Null rows are skipped the same way.
     */
    private ComponentPanel createGroup(String flag, JPanel closedColor, JPanel rowColor, JPanel textColor) {
        ComponentPanel group = new ComponentPanel();
        group.setLayout(new GridLayout(3, 1, 3, 3));
        if (closedColor != null) {
            group.add(closedColor);
        }
        if (rowColor != null) {
            group.add(rowColor);
        }
        if (textColor != null) {
            group.add(textColor);
        }
        TitledBorder border = BorderFactory.createTitledBorder(flag);
        border.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        group.setBorder(border);
        return group;
    }

}
