/*
 * Shows a popup listing the conditional order hits for one chart, copied once from
 * ConditionalOrdersManager into the dialog's own list at construction. The table model and the
 * table read rows straight from that list through the dialog's package-private fields. A mouse
 * motion handler calls updateTooltip so that hovering a text cell shows its full value. Ok commits
 * any open cell edit before closing, and dispose releases the list, the button pane and the model
 * and detaches the mouse handler.
 */
package CVS.conditionalorders;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.LabeledControlPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.ComponentsV2.panes.OkPane;
import CVS.i18n.Messages;
import CVS.order.TradingMode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class HitHistoryDialog extends PopupContent {

    private HitHistoryTableModel tableModel;
    /**
     * Read by HitHistoryTable through its owner reference to recolour rows.
     */
    HitHistoryTable table;
    /**
     * Shared row source for the model and the table; it must be filled before either is built.
     */
    ObjectList hitHistory;
    private OkPane buttonPanel;
    private MouseMotionHandler mouseMotionHandler;

    @Override
    protected void onCommand(String cmd) {
        if (cmd.equals("Ok")) {

            // Stopping an open editor first writes its value through the model's setValueAt;
            // fireTableDataChanged then redraws every row before the dialog closes.
            if (table.getCellEditor() != null) {
                table.getCellEditor().stopCellEditing();
                tableModel.fireTableDataChanged();
            }

            handleClose();

        } else {
            super.onCommand(cmd);
        }
    }

    public HitHistoryDialog(String chartDescr, boolean modeIsRealtime,
                            TradingMode probablyTradingMode) {

        setTitle(Messages.getMessage("General", "Hits History"));

        buttonPanel = new OkPane(BoxLayout.X_AXIS);
        buttonPanel.addListener(getActionListener());

        // The list is created and filled before the model and the table, which read it for row
        // counts and values.
        hitHistory = new ObjectList();
        ObjectListView holder = ConditionalOrdersManager.getInstance().getHitsForOrders(chartDescr, modeIsRealtime, probablyTradingMode);
        hitHistory.addAll(holder);
        // Attached to the table in buildLayout and removed in dispose.
        mouseMotionHandler = new MouseMotionHandler(this);
        tableModel = new HitHistoryTableModel(this);
        table = new HitHistoryTable(this, tableModel);
        // The model's prebuilt column model supplies the header titles and widths taken from its
        // HitHistoryColumn entries.
        table.setColumnModel(tableModel.getColumnModel());
        buildLayout();
    }

    @Override
    public void dispose() {
        if (canClose()) return;

        if (hitHistory != null) {
            hitHistory.clear();
            hitHistory.release();
        }

        buttonPanel.removeListener(getActionListener());
        buttonPanel.dispose();

        // After clear, the model reports zero columns and no column model.
        tableModel.clear();

        table.removeMouseMotionListener(mouseMotionHandler);

        super.dispose();
    }

    private void buildLayout() {
        StyledScrollPane scrollPane;

        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FontMetrics fontMetrics =
                FallbackFont.getMetrics(font);

        LabeledControlPanel labeledButtonPanel;
        ComponentPanel contentPanel;
        ComponentPanel detailPanel;

        contentPanel = new ComponentPanel();
        contentPanel.setLayout(new BorderLayout(7, 7));

        scrollPane =
                new StyledScrollPane(this.table, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        // The Ok button is the width of its localized text plus 100 pixels and the font line
        // height plus 10 tall; for example, text 20 pixels wide with a 16 pixel line gives 120 by
        // 26.
        int okWidth = fontMetrics.stringWidth(Messages.getMessage("General",
                "Ok")) + 100;
        int height = fontMetrics.getHeight() + 10;
        buttonPanel.setFont(font);
        buttonPanel.setControlSize("Ok", okWidth, height);

        detailPanel = new ComponentPanel();
        detailPanel.setLayout(new BorderLayout());
        detailPanel.add(scrollPane);
        contentPanel.add(detailPanel, BorderLayout.CENTER);

        labeledButtonPanel = new LabeledControlPanel(buttonPanel,
                "CVS.Modules.Charts.ConditionalOrders." +
                "HitHistoryDialog");
        contentPanel.add(labeledButtonPanel, BorderLayout.SOUTH);

        table.addMouseMotionListener(mouseMotionHandler);

        // Sizes the table area from the font rather than from the row count.
        detailPanel.setSize2(computeSize(font));

        add(contentPanel);

    }

    //Compute size of the dialog's interior
    private Dimension computeSize(Font font) {
        Dimension size;

        size = new Dimension();
        // Height is 15 font sizes plus 100 and is never capped. Width is 40 font sizes plus 400,
        // so font size 12 gives 880 by 280. Only a width wider than the screen is replaced by the
        // screen width divided by 1.2, which is 833 on a 1000 pixel screen.
        final int prefHeight = font.getSize() * 15 + 100;
        final int prefWidth = font.getSize() * 40 + 400;

        Dimension screenSize =
                ScreenHelper.getInstance().getScreenSize(getGraphicsConfiguration());
        final int width;
        if (prefWidth > screenSize.width) {
            width = (int) (screenSize.width / 1.2d);
        } else {
            width = prefWidth;
        }
        size.setSize(width, prefHeight);
        return size;
    }

    /**
     * Sets the table tooltip to the full text of the hovered cell in the six text columns, so
     * shortened values can be read. Hovering Order # or any event with a click count clears it.
     */
    void updateTooltip(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();
        String text;

        // no tooltip once the mouse has been clicked
        if (e.getClickCount() > 0) {
            table.setToolTipText(null);
            return;
        }

        TableColumnModel colModel = table.getColumnModel();
        int col = colModel.getColumnIndexAtX(e.getX());
        int row = table.rowAtPoint(e.getPoint());

        TableColumn column = colModel.getColumn(col);
        // Columns are chosen by header text, so these strings must stay equal to the titles built
        // in HitHistoryTableModel.
        String header = (String) column.getHeaderValue();

        if (header.equals("Chart Description") || header.equals("ID")
            || header.equals("Order Definition")
            || header.equals("Condition")
            || header.equals("Account")
            || header.equals("Hit Timestamp")) {
            Object value = table.getValueAt(row, col);
            text = value == null ? null : value.toString();
            table.setToolTipText(text);
        } else {
            table.setToolTipText(null);
        }
    }

    protected @Override
    void beforeShow() {
        // Moves keyboard focus into the popup before it is shown.
        requestFocusInWindow();
    }

}
