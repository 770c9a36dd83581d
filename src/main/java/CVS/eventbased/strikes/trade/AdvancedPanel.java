package CVS.eventbased.strikes.trade;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.eventbased.strikes.OptionData;
import CVS.eventbased.strikes.PriceField;
import CVS.eventbased.strikes.QuoteMonitor;
import CVS.eventbased.strikes.SessionMonitor;
import CVS.eventbased.strikes.StrikeData;
import CVS.look.settings.LookSettings;
import CVS.look.settings.Settings;
import CVS.options.view.ProfitLossPanel;
import CVS.ui.format.LocalizedText;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * One strike of an event instrument in the positions view: the strike, and for its above- and
 * below-strike options the open contracts and the profit. A click on the strike shows the bought
 * and sold counts and the average cost of both sides; collapse() hides them and reloads the values.
 */
public class AdvancedPanel extends ComponentPanel {

    private final StrikeData strike;
    private final QuoteMonitor quotes;
    private final SessionMonitor session;
    private final Settings source;

    private final JLabel title;
    private final JLabel[] sideLabels = new JLabel[2];
    private final JLabel[] openLabels = new JLabel[2];
    private final ProfitLossPanel[] profits = new ProfitLossPanel[2];
    private final JLabel[] detailLabels = new JLabel[2];

    private boolean expanded;

    public AdvancedPanel(StrikeData strike, QuoteMonitor quotes, SessionMonitor session, Settings source) {
        this.strike = strike;
        this.quotes = quotes;
        this.session = session;
        this.source = source;

        title = new JLabel(strike.getAboveStrike().getStrike().getLabel());
        title.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        title.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                setExpanded(!expanded);
            }
        });
        for (int i = 0; i < 2; i++) {
            sideLabels[i] = new JLabel(LocalizedText.strikeText(optionAt(i).getSide()));
            openLabels[i] = new JLabel();
            profits[i] = new ProfitLossPanel();
            detailLabels[i] = new JLabel();
            detailLabels[i].setVisible(false);
        }
        layoutComponents();
        setOpaque(true);
        setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, LookSettings.LIGHT_GRAY));
        if (source != null && source.getPalette() != null) {
            applyTheme(source.getPalette());
        }
        refresh();
    }

    // Above-strike option at 0, below-strike option at 1.
    private OptionData optionAt(int i) {
        return i == 0 ? strike.getAboveStrike() : strike.getBellowStrike();
    }

    private void layoutComponents() {
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 6, 2, 6);
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 3;
        add(title, c);
        c.gridwidth = 1;
        for (int i = 0; i < 2; i++) {
            c.gridy = 1 + 2 * i;
            c.gridx = 0;
            add(sideLabels[i], c);
            c.gridx = 1;
            add(openLabels[i], c);
            c.gridx = 2;
            add(profits[i], c);
            c.gridy = 2 + 2 * i;
            c.gridx = 0;
            c.gridwidth = 3;
            add(detailLabels[i], c);
            c.gridwidth = 1;
        }
    }

    private void setExpanded(boolean expanded) {
        this.expanded = expanded;
        for (JLabel detail : detailLabels) {
            detail.setVisible(expanded);
        }
        revalidate();
        repaint();
    }

    /**
     * Hides the details and reloads every value from the strike's options.
     */
    public void collapse() {
        setExpanded(false);
        refresh();
    }

    /**
     * The side whose outcome the underlying's last trade currently meets is shown in bold. Outside
     * the session, or without a trade price, neither side is marked.
     */
    private void refresh() {
        try {
            double last = quotes == null ? Double.NaN : quotes.getPrice(PriceField.TRADE);
            double level = strike.getAboveStrike().getStrike().getPrice();
            boolean live = session == null || session.isInSession();
            for (int i = 0; i < 2; i++) {
                OptionData option = optionAt(i);
                openLabels[i].setText(String.valueOf(option.getOpenQuantity()));
                profits[i].setValue(option.getTotalProfit());
                detailLabels[i].setText(LocalizedText.text("positions bought") + ": " + option.getTotalQuantity()
                        + "  " + LocalizedText.text("positions sold") + ": " + option.getClosedQuantity()
                        + "  " + option.getAverageCost());
                boolean met = live && !Double.isNaN(last)
                        && (i == 0 ? Double.compare(last, level) > 0 : Double.compare(last, level) < 0);
                Font font = getFont();
                if (font != null) {
                    sideLabels[i].setFont(FontFactory.deriveFontByStyle(font, met ? FontStyle.STYLE_BOLD : FontStyle.STYLE_PLAIN));
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "EB - strike row update");
        }
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // setFont can run from the superclass constructor before the labels exist.
        if (title == null) {
            return;
        }
        title.setFont(FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD));
        for (int i = 0; i < 2; i++) {
            openLabels[i].setFont(font);
            profits[i].setFont(font);
            detailLabels[i].setFont(font);
        }
        refresh();
    }

    public void applyTheme(LookSettings theme) {
        Color bg = theme.getColor("background");
        Color fg = theme.getColor("foreground");
        setBackground(bg);
        title.setForeground(fg);
        for (int i = 0; i < 2; i++) {
            sideLabels[i].setForeground(fg);
            openLabels[i].setForeground(fg);
            detailLabels[i].setForeground(fg);
            profits[i].applyTheme(theme);
        }
    }
}
