package CVS.enlt;

import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

import javax.swing.JTable;

/**
 * Draws a round marker for matched and unmatched orders.
 */
class MatchedMarkerRenderer extends OrderTableRenderer {
    private OrdersTableModel model;
    /**
     * The order of the row being rendered. It is set in getTableCellRendererComponent and read in
     * paintComponent.
     */
    private EnltOrder currentRow;
    private Shape marker;
    private Dimension markerSize;

    private OrdersTableSettings settings;
    private long settingsStamp;
    private Color oddColor;
    private Color evenColor;

    /**
     * Creates a new renderer.
     * @param model table's orders model. The model is used to direct the rendering of the type of matched marker
     * @param settings the settings to be used to compute the color of the matched set. The matched color is decided based
     *      on whether the matched group the order belongs to is an odd or even one.
     */
    public MatchedMarkerRenderer(OrdersTableModel model, OrdersTableSettings settings) {
        super(settings);
        this.model = model;
        this.settings = settings;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        // Captured before delegating, because the shared renderer paints many rows and
        // paintComponent needs this row's order.
        currentRow = model.getOrder(row);
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        try {
            if (currentRow != null) {
                EnltOrder order = currentRow;
                OrderStatus status = order.getStatus();

                if (status == OrderStatus.MATCHED || status == OrderStatus.UNMATCHED) {
                    int width = this.getWidth();
                    int height = this.getHeight();

                    // The ellipse is cached and rebuilt only when the cell size changes.
                    if (this.marker == null || this.markerSize == null || this.markerSize.width != width || this.markerSize.height != height) {
                        // A 10x10 circle centred by integer division. For example, a 40x20 cell
                        // puts its box at (15, 5).
                        this.marker = new Ellipse2D.Double(width / 2 - 5, height / 2 - 5, 10, 10);
                        this.markerSize = new Dimension(width, height);
                    }

                    Graphics2D g2 = (Graphics2D) g;

                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                    // Matched orders get a filled marker. Unmatched ones get only the black
                    // outline drawn below.
                    if (status == OrderStatus.MATCHED) {
                        g2.setPaint(this.colorForRow(currentRow.getSequence()));
                        g2.fill(marker);
                    }

                    g2.setPaint(Color.BLACK);
                    g2.draw(marker);
                }
            }
        } catch (Throwable t) {
            // Paint errors are reported rather than thrown out of the paint path.
            ErrorReporter.report(t, this.getClass(), "ENLTOM - paint the matching marker");
        }
    }

    /**
     * Chooses the color by matched-set sequence: even sequences use the even color, all others the
     * odd color.
     */
    private Color colorForRow(int sequence) {
        // recompute the set colors only when the settings changed
        long stamp = this.settings.getLastChangeTime();

        // Reloaded only when the settings' change time differs from the time stored at the last
        // reload.
        if (this.settingsStamp != stamp) {
            this.evenColor = this.toPalette(settings.getColor("Even Matched Set Color"));
            this.oddColor = this.toPalette(settings.getColor("Odd Matched Set Color"));
            this.settingsStamp = stamp;
        }

        if (sequence % 2 == 0) {
            return this.evenColor;
        } else {
            return this.oddColor;
        }
    }

    /**
     * Snaps each channel to 0, 127 or 255, so a set color is one of 27 fixed shades. For example,
     * (100, 250, 30) becomes (127, 255, 0).
     */
    private Color toPalette(Color input) {
        int red = this.toPaletteChannel(input.getRed());
        int green = this.toPaletteChannel(input.getGreen());
        int blue = this.toPaletteChannel(input.getBlue());

        return new Color(red, green, blue);
    }

    private int toPaletteChannel(int channel) {
        if (channel < 85) {
            return 0;
        } else if (channel < 240) {
            return 127;
        } else {
            return 255;
        }
    }
}
