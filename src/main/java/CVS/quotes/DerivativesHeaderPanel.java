/*
 * Draws a black header row of five centered white labels (exchange, futures, options on futures,
 * strategies, options on strategies) above a derivatives table, each label as wide as the table
 * columns it covers. The exchange label matches column 0, and each later label spans a pair of
 * columns: 1–2, 3–4, 5–6 and 7–8. One HeaderChangeListener is attached to every column, and any
 * property change on a column calls scheduleRefresh. That call queues a single HeaderRefreshTask
 * through SwingUtils.invokeLater, and the task recomputes the widths, so a burst of column events
 * leads to one resize.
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
import CVS.i18n.Messages;
import CVS.util.SwingUtils;

/**
 * Header panel for vertical lists of derivatives (futures and options). Shows a
 * single heading for each derivatives group and sizes the headings to the
 * grouped table columns.
 */
class DerivativesHeaderPanel extends ComponentPanel {

    /**
     * Needs at least nine columns for updateLabelWidths; with fewer, getColumn throws, the labels
     * before the failing index keep their new widths, and the rest are left as they were.
     */
    private TableColumnModel columnModel;
    private AutoSizeLabel exchangeLabel;
    private AutoSizeLabel futuresLabel;
    private AutoSizeLabel optionsOnFuturesLabel;
    private AutoSizeLabel strategiesLabel;
    private AutoSizeLabel optionsOnStrategiesLabel;
    /**
     * True from the moment a refresh task is queued until it starts running; it is package-visible
     * so HeaderRefreshTask can clear it.
     */
    boolean refreshPending;
    /**
     * A single listener instance shared by all columns, kept so dispose can remove the same object
     * from each column.
     */
    private HeaderChangeListener columnListener;
    final DataSourcePanel owner;

    /**
     * Creates a new header panel.
     */
    public DerivativesHeaderPanel(DataSourcePanel owner, TableColumnModel columnModel) {

        super();

        Objects.requireNonNull(owner);

        this.owner = owner;
        this.columnModel = columnModel;

        // Create the various labels
        exchangeLabel = new AutoSizeLabel(Messages.getMessage("General", "Exchange"));
        futuresLabel = new AutoSizeLabel(Messages.getMessage("General", "Futures"));
        optionsOnFuturesLabel = new AutoSizeLabel(Messages.getMessage("General", "Options on Futures"));
        strategiesLabel = new AutoSizeLabel(Messages.getMessage("General", "Strategies"));
        optionsOnStrategiesLabel = new AutoSizeLabel(Messages.getMessage("General", "Options on Strategies"));

        exchangeLabel.setHorizontalAlignment(SwingConstants.CENTER);
        futuresLabel.setHorizontalAlignment(SwingConstants.CENTER);
        optionsOnFuturesLabel.setHorizontalAlignment(SwingConstants.CENTER);
        strategiesLabel.setHorizontalAlignment(SwingConstants.CENTER);
        optionsOnStrategiesLabel.setHorizontalAlignment(SwingConstants.CENTER);

        // BoxLayout on the X axis places the labels left to right in the same order as the column
        // groups; the trailing glue takes any spare width, so the labels keep their fixed widths.
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(exchangeLabel);
        add(futuresLabel);
        add(optionsOnFuturesLabel);
        add(strategiesLabel);
        add(optionsOnStrategiesLabel);
        add(Box.createHorizontalGlue());

        setBackground(Color.BLACK);
        exchangeLabel.setForeground(Color.WHITE);
        futuresLabel.setForeground(Color.WHITE);
        optionsOnFuturesLabel.setForeground(Color.WHITE);
        strategiesLabel.setForeground(Color.WHITE);
        optionsOnStrategiesLabel.setForeground(Color.WHITE);

        // Set the height from the font metrics
        FontMetrics metrics = exchangeLabel.getFontMetrics(exchangeLabel.getFont());
        // The panel height is one line of the exchange label's font.
        setHeight2(metrics.getHeight());

        // Widths are set once before any listener exists, so the header matches the columns from
        // the start.
        updateLabelWidths();

        columnListener = new HeaderChangeListener(this);
        // Only columns in the model at construction time get the listener; columns added later do
        // not trigger a refresh.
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
        // Walks the model's current columns and removes the shared listener that the constructor
        // added.
        for (int n = 0; n < columnModel.getColumnCount(); n++) {
            TableColumn column = columnModel.getColumn(n);
            column.removePropertyChangeListener(columnListener);
        }
        columnListener = null;
        columnModel = null;
        super.dispose();
    }

    /**
     * Coalesces refreshes. For example, dragging a column edge fires many width changes; the first
     * one queues a task, and the rest return here until the task clears the flag.
     */
    final void scheduleRefresh() {
        if (refreshPending) {
            return;
        }
        refreshPending = true;
        SwingUtils.invokeLater(new HeaderRefreshTask(this));
    }

    final void updateLabelWidths() {
        try {
            // Set the widths for the labels from the table columns.
            exchangeLabel.setFixedWidth(columnModel.getColumn(0).getWidth());
            futuresLabel.setFixedWidth(columnModel.getColumn(1).getWidth() + columnModel.getColumn(2).getWidth());
            optionsOnFuturesLabel.setFixedWidth(columnModel.getColumn(3).getWidth() + columnModel.getColumn(4).getWidth());
            strategiesLabel.setFixedWidth(columnModel.getColumn(5).getWidth() + columnModel.getColumn(6).getWidth());
            optionsOnStrategiesLabel.setFixedWidth(columnModel.getColumn(7).getWidth() + columnModel.getColumn(8).getWidth());

            // Asks for a new layout and a repaint so that the new fixed widths take effect on
            // screen.
            revalidate();
            repaint();

        } catch (Throwable t) {
        }
    }
}
