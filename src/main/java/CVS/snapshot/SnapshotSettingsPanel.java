/*
 * Builds the snapshot module's settings page. It has two titled groups of color rows, one for the
 * prices row and one for the timestamps row, a group for the snapshot count, and a preview panel
 * from getThemeSelector whose size is worked out from the default plain font's metrics. The
 * property names passed to createRow are the same strings SnapshotTheme registers in
 * createSettings. When a property changes, onPropertyChanged lets the SnapshotTheme re-derive
 * colors after a background edit and then repaints the preview. The border field is reassigned for
 * each titled group, so after createContentPanel it holds the last one, the preview border.
 */
package CVS.snapshot;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;
import CVS.themes.ThemePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/*
 Define 2 panels: 
 -properties panel
 -selector panel (a Layered panel which will provide color previews on the properties panel)
 */
public class SnapshotSettingsPanel extends ThemePanel {

    /*UI Components*/
    private TitledBorder border;

    public SnapshotSettingsPanel(ModuleConfig parentSettings) {
        super(parentSettings);
    }

    @Override
    public String getThemeKey() {
        return "Snapshot";
    }

    /*
         When any of the properties changes, this method gets called.
     */
    @Override
    protected void onPropertyChanged(Property property) {

        // The cast expects getConfig to return a SnapshotTheme; any other ModuleConfig would throw
        // ClassCastException here.
        SnapshotTheme theme = ((SnapshotTheme)getConfig());

        // Only the two background properties trigger re-derivation, which resets that row's
        // foreground, higher and lower colors to match the new background. Every other property
        // goes straight to the repaint below.
        if (property.getName().equals("prices background color")) {
            theme.applyPricesColor((Color)property.getValue());
        }

        if (property.getName().equals("timestamps background color")) {
            theme.applyTimestampsColor((Color)property.getValue());
        }

        // The selector can be null, and then no repaint is attempted.
        LayeredPreviewPanel selectionPanel = getThemeSelector();
        if (selectionPanel != null) {
            selectionPanel.repaintPreview();
        }
    }

    /*
        Creates the properties + selection (preview panel)
     */
    @Override
    protected JPanel createContentPanel() {


        ComponentPanel result = new ComponentPanel();

        //Properties
        Font flaFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        // flfFont is used only below, to size the preview table from the font's line height and
        // text width.
        FontMetrics flfFont = FallbackFont.getMetrics(flaFont);

        JPanel prices = new JPanel();
        // Each group gets a fresh TitledBorder with the plain default font, but all of them are
        // stored in the same border field.
        border = BorderFactory.createTitledBorder(Messages.getMessage("Properties", /*NOI18N*/"Prices Row Colors"));
        border.setTitleFont(flaFont);
        prices.setBorder(border);
        prices.setLayout(new BoxLayout(prices, BoxLayout.Y_AXIS));
        // The second argument must match the property name used in SnapshotTheme, because
        // onPropertyChanged and the theme compare these exact strings.
        prices.add(createRow(Messages.getMessage("Properties", /*NOI18N*/"Background"), "prices background color"));
        prices.add(createRow(Messages.getMessage("Properties", /*NOI18N*/"Foreground"), "prices color"));
        prices.add(createRow(Messages.getMessage("Properties", /*NOI18N*/"Lower Value"), "prices lower value color"));
        prices.add(createRow(Messages.getMessage("Properties", /*NOI18N*/"Higher Value"), "prices higher value color"));

        JPanel timestamps = new JPanel();
        border = BorderFactory.createTitledBorder(Messages.getMessage("Properties", /*NOI18N*/"Timestamps Row Colors"));
        border.setTitleFont(flaFont);
        timestamps.setBorder(border);
        timestamps.setLayout(new BoxLayout(timestamps, BoxLayout.Y_AXIS));
        timestamps.add(createRow(Messages.getMessage("Properties", /*NOI18N*/"Background"), "timestamps background color"));
        timestamps.add(createRow(Messages.getMessage("Properties", /*NOI18N*/"Foreground"), "timestamps color"));
        timestamps.add(createRow(Messages.getMessage("Properties", /*NOI18N*/"Lower Value"), "timestamps lower value color"));
        timestamps.add(createRow(Messages.getMessage("Properties", /*NOI18N*/"Higher Value"), "timestamps higher value color"));
        
        JPanel number = new JPanel();
        border = BorderFactory.createTitledBorder(Messages.getMessage("Properties", /*NOI18N*/"Snapshots Number"));
        border.setTitleFont(flaFont);
        number.setBorder(border);
        number.setLayout(new BoxLayout(number, BoxLayout.Y_AXIS));
        // This group holds a single integer row, unlike the two four-row color groups above.
        number.add(createRow(Messages.getMessage("Properties", /*NOI18N*/"Snapshots Number"), "snapshots number"));

        JPanel right = new JPanel();
        // right is an empty spacer sized like the number group, so the bottom grid row has a blank
        // second cell.
        right.add(Box.createRigidArea(number.getPreferredSize()));
        
        JPanel previewPanel = new JPanel();
        previewPanel.setLayout(new BoxLayout(previewPanel, BoxLayout.Y_AXIS));
        
        border = BorderFactory.createTitledBorder(Messages.getMessage("Properties", /*NOI18N*/"Preview"));
        border.setTitleFont(flaFont);
        previewPanel.setBorder(border);
        
        // This is the same selector instance that onPropertyChanged repaints.
        LayeredPreviewPanel tablePanelPreview = getThemeSelector();

        //Sets the "preview" table size depending on font size.
        int u = flaFont.getSize() < 11 ? 35 : 28;
        // The height allows three text lines plus a margin, and the margin is larger for small
        // fonts. For example, with a metrics height of 15 and a font size of 12, u is 28 and the
        // height is 15*3+28=73; at size 10 it would be 45+35=80.
        tablePanelPreview.setHeight2(flfFont.getHeight() * 3 + u);
        // "Net Change" is taken as a sample column width and multiplied by the seven preview
        // columns. A width of 60 gives 420, and setWidth2 then receives 420+140=560.
        int w = flfFont.stringWidth("Net Change") * 7;
        tablePanelPreview.setWidth2(w + 140);           
        	
        previewPanel.add(tablePanelPreview);
        
        ComponentPanel up = new ComponentPanel();
        // One row, two equal columns, with 5-pixel gaps, so the prices and timestamps groups sit
        // side by side at the same width.
        up.setLayout(new GridLayout(1, 2, 5, 5));
        up.add(prices);
        up.add(timestamps);
        
        ComponentPanel down = new ComponentPanel();
        down.setLayout(new GridLayout(1, 2, 5, 5));
        down.add(number);
        down.add(right);
        
        ComponentPanel allProperties = new ComponentPanel();
        allProperties.setLayout(new BoxLayout(allProperties, BoxLayout.Y_AXIS));
        allProperties.add(up);
        allProperties.add(down);

        // This runs after setWidth2 above so that the preview's preferred width already reflects
        // the font-based size, and the properties block matches it.
        allProperties.setWidth2(previewPanel.getPreferredSize().width);
        
        // Properties go at the top and the preview at the bottom. The preview keeps its preferred
        // height in the SOUTH slot.
        result.setLayout(new BorderLayout());
        result.add(allProperties, BorderLayout.NORTH);
        result.add(previewPanel, BorderLayout.SOUTH);
        return result;
    }

}
