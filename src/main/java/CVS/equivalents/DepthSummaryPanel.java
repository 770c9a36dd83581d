package CVS.equivalents;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.font.FontUtils;
import CVS.print.PageRenderer;
import CVS.print.Printer;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.xml.XmlNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * One equivalents group: a stack of boards fed from the group's contract map, with a line of
 * totals (volume, notional and the time of the volume file) below them.
 */
class DepthSummaryPanel extends ComponentPanel implements PageRenderer {

    /**
     * Boards per group; BoardsContractUpdateTask gives the first three fixed contracts.
     */
    private static final int BOARD_COUNT = 3;

    private final EqvSettings settings;
    private final RateMonitor rates;
    private final EqvBoardsListPanel boards;
    private final JLabel totalsLabel;

    DepthSummaryPanel(EqvSettings settings, OrderedMap contracts) {
        this.settings = settings;
        this.rates = new RateMonitor();
        this.boards = new EqvBoardsListPanel(settings, rates);
        this.boards.addBoards(BOARD_COUNT);
        this.boards.refreshContracts(contracts);
        this.boards.applySettings(settings);

        totalsLabel = new JLabel(" ", SwingConstants.LEFT);
        totalsLabel.setOpaque(true);
        totalsLabel.setBackground(Color.WHITE);
        totalsLabel.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));

        setLayout(new BorderLayout());
        JScrollPane scroll = new JScrollPane(boards);
        scroll.setBorder(BorderFactory.createEmptyBorder());
        add(scroll, BorderLayout.CENTER);
        add(totalsLabel, BorderLayout.SOUTH);
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        boards.destroy();
        rates.dispose();
        super.destroy();
    }

    /**
     * Prints the boards of this group on one page.
     */
    public void openDepthDialog() {
        Printer.getInstance().printDefault(this, Printer.portrait);
    }

    @Override
    public int countPages(Graphics g, int pageWidth, int pageHeight) {
        return 1;
    }

    /**
     * The boards are scaled down, never up, to fit the page.
     */
    @Override
    public void paintPage(Graphics g, int pageWidth, int pageHeight, int pageIdx) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            int w = Math.max(1, boards.getWidth());
            int h = Math.max(1, boards.getHeight());
            double scale = Math.min(1.0, Math.min((double) pageWidth / w, (double) pageHeight / h));
            g2.scale(scale, scale);
            boards.printAll(g2);
        } finally {
            g2.dispose();
        }
    }

    /**
     * The boards' contracts, as a "group" node; restoreState reads it back.
     */
    public XmlNode saveState() {
        XmlNode n = new XmlNode("group");
        n.addChild(boards.saveToXml());
        return n;
    }

    public void restoreState(XmlNode n) {
        boards.loadFromXml(n.getChild("boards"));
    }

    /**
     * Applies the current settings: colors and the effective font.
     */
    public void reloadFont() {
        try {
            boards.applySettings(settings);
            applyFont(FontUtils.getEffectiveFont(settings.getFontSettings()));
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "EQV - reload font");
        }
    }

    public void setSide(RenderMode side) {
        boards.setMode(side);
    }

    public void applyFont(Font f) {
        if (f == null) {
            return;
        }
        boards.updateFont(f);
        totalsLabel.setFont(f);
    }

    /**
     * Shows the totals read from the volume file; called from the totals task.
     */
    public void updateTotals(NumericHolder totals) {
        final String text = formatTotals(totals.counter, totals.ratio, totals.timestamp);
        SwingUtils.invokeLater(() -> totalsLabel.setText(text));
    }

    private static String formatTotals(int volume, double notional, long timestamp) {
        StringBuilder sb = new StringBuilder();
        sb.append("Volume: ").append(new DecimalFormat("#,##0").format(volume));
        sb.append("   Notional (USD): ").append(new DecimalFormat("#,##0").format(notional));
        // The timestamp stays negative when no line of the file had one.
        if (timestamp >= 0) {
            sb.append("   as of ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(timestamp)));
        }
        return sb.toString();
    }
}
