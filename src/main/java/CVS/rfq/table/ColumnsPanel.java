/*
 * Shows each leg of a request's snapshot as one text row, stacked top to bottom, with a comma
 * after each entry except the last. setModel stores the request and queues a ColumnsRefreshTask,
 * which later calls rebuildRows to clear the panel and rebuild every row from the current
 * snapshot.
 */
package CVS.rfq.table;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.DisposablePanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.collections.ObjectListView;
import CVS.quotes.UdsEntry;
import CVS.quotes.UdsRequest;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

class ColumnsPanel extends DisposablePanel {
    private UdsRequest model;

    public ColumnsPanel() {
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        this.model = null;
        super.destroy();
    }

    public void setModel(UdsRequest request) {
        this.model = request;
        SwingUtils.invokeLater(new ColumnsRefreshTask(this));
    }

    /**
     * The panel's height is the sum of row heights, plus 5 per gap between rows, plus 10 for the
     * 5-pixel border top and bottom. For example, three 16-pixel rows give 48 + 10 + 10 = 68. A
     * null model leaves only the glue and a height of 10.
     */
    final void rebuildRows() {
        removeAll();
        int maxHeight = 0;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        if (this.model != null) {
            ObjectListView legs = this.model.getSnapshot();
            for (int i = 0; i < legs.size(); i++) {
                UdsEntry udsLeg = (UdsEntry) legs.get(i);
                if (i > 0) {
                    add(Box.createVerticalStrut(5));
                    maxHeight += 5;
                }
                String text = ContractDescriptions.describeLeg(udsLeg);
                // This compares references, so the comma is left off any entry identical to the
                // last one.
                if (udsLeg != legs.last()) {
                    text = text + ",";
                }
                AutoSizeLabel label = new AutoSizeLabel(text);
                ComponentPanel panel = new ComponentPanel();
                panel.setLayout(new BorderLayout());
                panel.add(label, BorderLayout.WEST);
                panel.setHeight2(FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN)).getHeight());
                add(panel);
                maxHeight += panel.getPreferredSize().height;
            }
        }
        add(Box.createVerticalGlue());
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setHeight2(maxHeight + 10);
        revalidate();
    }
}
