/*
 * Draws a black header row with one centered white "Indices" label whose width equals the combined
 * widths of table columns 0 and 1. An IndicesChangeListener on each column calls scheduleRefresh,
 * which queues at most one IndicesRefreshTask through SwingUtils.invokeLater until that task runs
 * and recomputes the width. The height comes from the metrics of the default plain font, not from
 * the label's own font.
 */
package CVS.quotes;

import java.awt.Color;
import java.awt.FontMetrics;
import java.util.Objects;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;
import CVS.util.SwingUtils;

/**
 * Header panel for the Indices pane. Shows one heading over the first two columns.
 */
class IndicesHeaderPanel extends ComponentPanel {

    private TableColumnModel columnModel;
    private AutoSizeLabel indicesLabel;
    /**
     * Set while an IndicesRefreshTask is queued; the task clears it, so repeated column events add
     * nothing to the queue.
     */
    boolean refreshPending;
    /**
     * Kept so dispose can remove this same instance from every column.
     */
    private IndicesChangeListener columnListener;
    final DataSourcePanel owner;

    /**
     * Creates a new header panel.
     */
    public IndicesHeaderPanel(DataSourcePanel owner, TableColumnModel columnModel) {
        super();

        Objects.requireNonNull(owner);

        this.owner = owner;
        this.columnModel = columnModel;

        // Create the label
        indicesLabel = new AutoSizeLabel(Messages.getMessage("General", "Indices"));
        indicesLabel.setHorizontalAlignment(SwingConstants.CENTER);

        // Glue after the label takes the remaining width, so the label stays over the first two
        // columns.
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(indicesLabel);
        add(Box.createHorizontalGlue());

        setBackground(Color.BLACK);
        indicesLabel.setForeground(Color.WHITE);

        // Set the height from the font metrics
        FontMetrics metrics = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        // The height is one line of the default plain font, as measured by FallbackFont.
        setHeight2(metrics.getHeight());

        // Sets the width before listeners are attached, so the first layout already matches the
        // columns.
        updateLabelWidth();

        columnListener = new IndicesChangeListener(this);
        // Only columns present now are observed.
        for (int n = 0; n < columnModel.getColumnCount(); n++) {
            TableColumn column = columnModel.getColumn(n);
            column.addPropertyChangeListener(columnListener);
        }
    }

    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }
        // Removes the listener from the model's current columns before the references are dropped.
        for (int n = 0; n < columnModel.getColumnCount(); n++) {
            TableColumn column = columnModel.getColumn(n);
            column.removePropertyChangeListener(columnListener);
        }
        columnListener = null;
        columnModel = null;
        super.dispose();
    }

    /**
     * Coalesces column changes so that only the first one queues a refresh until the task runs.
     */
    final void scheduleRefresh() {
        if (refreshPending) {
            return;
        }
        refreshPending = true;
        SwingUtils.invokeLater(new IndicesRefreshTask(this));
    }

    final void updateLabelWidth() {
        try {
            // Set the width for the label from the table columns.
            indicesLabel.setFixedWidth(columnModel.getColumn(0).getWidth() + columnModel.getColumn(1).getWidth());

            revalidate();
            repaint();

        } catch (Throwable t) {
        }
    }
}
