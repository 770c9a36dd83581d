/*
 * Builds the editor page for the futures bid theme: six titled groups of color rows, each row
 * bound to one setting key, set out in three rows of two above a live preview. beforeShow and
 * onPropertyChanged both repaint the preview, so edits show at once. The keys passed to createRow
 * must match those registered in FuturesTableTheme.
 */
package CVS.equivalents;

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
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ThemeEditorPanel extends ThemePanel {
    /**
     * Taken from the base class's theme selector; it is null until createContentPanel has run,
     * hence the check in onPropertyChanged.
     */
    private LayeredPreviewPanel preview;

    public ThemeEditorPanel(ModuleConfig config) {
        super(config);
    }

    @Override
    protected void beforeShow() {
        // Repaints the preview each time the page is about to be shown, after the base class's own
        // preparation.
        super.beforeShow();
        this.preview.repaintPreview();
    }

    @Override
    protected JPanel createContentPanel() {
        // One plain default font serves every group title, and its metrics size the preview.
        Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FontMetrics fm = FallbackFont.getMetrics(f);
        JPanel jp = new JPanel();
        jp.setLayout(new BorderLayout());
        JPanel table = new JPanel();
        // Group titles and row labels are looked up by key in the Properties message set.
        TitledBorder contractTitle = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Futures Table Colors"));
        contractTitle.setTitleFont(f);
        table.setBorder(contractTitle);
        table.setLayout(new BoxLayout(table, BoxLayout.Y_AXIS));
        table.add(Box.createVerticalStrut(5));
        // The first group holds the table header colors plus the last-two-digits color; rows are
        // spaced by 2-pixel struts and padded by 5-pixel struts at the top and bottom.
        table.add(this.createRow(Messages.getMessage("Properties", "Background") + " ", "Table Header Background Color"));
        table.add(Box.createVerticalStrut(2));
        table.add(this.createRow(Messages.getMessage("Properties", "Foreground") + " ", "Table Header Foreground Color"));
        table.add(Box.createVerticalStrut(2));
        table.add(this.createRow(Messages.getMessage("Properties", "Last Two Price Digits") + " ", "Last Two Digits Color"));
        table.add(Box.createVerticalStrut(5));
        JPanel even = new JPanel();
        even.setLayout(new BoxLayout(even, BoxLayout.Y_AXIS));
        TitledBorder evenTitle = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Even Row Colors"));
        evenTitle.setTitleFont(f);
        even.setBorder(evenTitle);
        even.add(Box.createVerticalStrut(5));
        even.add(this.createRow(Messages.getMessage("Properties", "Background") + " ", "Even Row Color"));
        even.add(Box.createVerticalStrut(2));
        even.add(this.createRow(Messages.getMessage("Properties", "Foreground"), "Even Row Foreground"));
        even.add(Box.createVerticalStrut(5));
        JPanel odd = new JPanel();
        odd.setLayout(new BoxLayout(odd, BoxLayout.Y_AXIS));
        TitledBorder oddTitle = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Odd Row Colors"));
        oddTitle.setTitleFont(f);
        odd.setBorder(oddTitle);
        odd.add(Box.createVerticalStrut(5));
        odd.add(this.createRow(Messages.getMessage("Properties", "Background") + " ", "Odd Row Color"));
        odd.add(Box.createVerticalStrut(2));
        odd.add(this.createRow(Messages.getMessage("Properties", "Foreground"), "Odd Row Foreground"));
        odd.add(Box.createVerticalStrut(5));
        JPanel contract = new JPanel();
        TitledBorder borderTitleT = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Contract And Forward Point Colors"));
        borderTitleT.setTitleFont(f);
        contract.setBorder(borderTitleT);
        contract.setLayout(new BoxLayout(contract, BoxLayout.Y_AXIS));
        contract.add(Box.createVerticalStrut(5));
        contract.add(this.createRow(Messages.getMessage("Properties", "Background") + " ", "Contract and Forward Points Panels Color"));
        contract.add(Box.createVerticalStrut(2));
        contract.add(this.createRow(Messages.getMessage("Properties", "Foreground"), "Contract and Forward Points Foreground"));
        contract.add(Box.createVerticalStrut(5));
        JPanel eqv = new JPanel();
        eqv.setLayout(new BoxLayout(eqv, BoxLayout.Y_AXIS));
        TitledBorder quantityTitle = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Equivalent Quantity Colors"));
        quantityTitle.setTitleFont(f);
        eqv.setBorder(quantityTitle);
        eqv.add(Box.createVerticalStrut(5));
        eqv.add(this.createRow(Messages.getMessage("Properties", "Background") + " ", "Equivalent Quantity Background"));
        eqv.add(Box.createVerticalStrut(2));
        eqv.add(this.createRow(Messages.getMessage("Properties", "Foreground") + " ", "Equivalent Quantity Foreground"));
        eqv.add(Box.createVerticalStrut(5));
        JPanel rbg = new JPanel();
        rbg.setLayout(new BoxLayout(rbg, BoxLayout.Y_AXIS));
        TitledBorder contractTitle1 = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Equivalent Rate Colors"));
        contractTitle1.setTitleFont(f);
        rbg.setBorder(contractTitle1);
        rbg.add(Box.createVerticalStrut(5));
        rbg.add(this.createRow(Messages.getMessage("Properties", "Background") + " ", "Equivalent Rate Background"));
        rbg.add(Box.createVerticalStrut(2));
        rbg.add(this.createRow(Messages.getMessage("Properties", "Foreground") + " ", "Equivalent Rate Foreground"));
        rbg.add(Box.createVerticalStrut(5));
        ComponentPanel comp = new ComponentPanel();
        // Each grid row holds two equal cells with 5-pixel gaps: header with contract, even rows
        // with equivalent quantity, and odd rows with equivalent rate.
        comp.setLayout(new GridLayout(1, 2, 5, 5));
        comp.add(table);
        comp.add(contract);
        ComponentPanel comp2 = new ComponentPanel();
        comp2.setLayout(new GridLayout(1, 2, 5, 5));
        comp2.add(even);
        comp2.add(eqv);
        ComponentPanel comp3 = new ComponentPanel();
        comp3.setLayout(new GridLayout(1, 2, 5, 5));
        comp3.add(odd);
        comp3.add(rbg);
        JPanel lastPanel = new JPanel();
        lastPanel.setLayout(new BoxLayout(lastPanel, BoxLayout.Y_AXIS));
        lastPanel.add(comp);
        lastPanel.add(comp2);
        lastPanel.add(comp3);
        JPanel previewPanel = new JPanel();
        previewPanel.setLayout(new BoxLayout(previewPanel, BoxLayout.Y_AXIS));
        TitledBorder previewTitle = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Preview"));
        previewTitle.setTitleFont(f);
        previewPanel.setBorder(previewTitle);
        this.preview = this.getThemeSelector();
        // The preview is about five text lines plus 22 pixels tall and 40 'W' widths wide; with a
        // 15-pixel line and an 11-pixel W, that gives 99 by 440 pixels.
        int previewHeight = (int)((double)fm.getHeight() * 5.15D + 22.0D);
        int previewWidth = fm.stringWidth("W") * 40;
        this.preview.setSize2(new Dimension(previewWidth, previewHeight));
        previewPanel.add(Box.createVerticalStrut(5));
        previewPanel.add(this.preview);
        previewPanel.add(Box.createVerticalStrut(5));
        // The color groups sit at the top of the page and the preview at the bottom.
        jp.add(lastPanel, "North");
        jp.add(previewPanel, "South");
        return jp;
    }

    @Override
    protected void onPropertyChanged(Property p) {
        // Any edited property triggers a full preview repaint once the preview exists.
        if (this.preview != null) {
            this.preview.repaintPreview();
        }

    }

    @Override
    protected String getThemeKey() {
        return "E-quivalents";
    }
}
