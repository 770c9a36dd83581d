/*
 * Shows a contract's name above a two-column grid, with localized headers on the left and the
 * formatted last price and net change on the right. The constructor fills both StyledTextPanels
 * before any quote exists, so the values start as "-". setSnapshot later stores a QuoteModel and
 * refills only the value column. Each text getter reports failures to ErrorReporter and keeps "-",
 * and the net change color is tuned against the panel background each time the values are
 * refilled.
 */
package CVS.contractdetails;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ColorUtils;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.InfoPanel2;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.ComponentsV2.TransparentPanel;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.i18n.Messages;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;

public class SnapshotPane
extends ComponentPanel {
    /**
     * Latest quote. It is null until setSnapshot runs and again after dispose, and in both cases
     * the value getters return "-".
     */
    private QuoteModel snapshot;
    private StyledTextPanel valueTable;
    private StyledTextPanel headerTable;
    private InfoPanel2 headerPane;
    private InfoPanel2 valuePane;
    private Contract contract;

    public SnapshotPane(Contract normalContract) {
        this.contract = normalContract;
        this.headerTable = new StyledTextPanel();
        this.valueTable = new StyledTextPanel();
        this.headerPane = new InfoPanel2();
        this.valuePane = new InfoPanel2();
        // The tables are filled before they are handed to their InfoPanel2, and buildLayout runs
        // last because it adds the finished panes to this panel.
        this.fillHeaders(this.headerTable);
        this.fillValues(this.valueTable);
        this.headerPane.setTextPanel(this.headerTable);
        this.valuePane.setTextPanel(this.valueTable);
        this.buildLayout();
    }

    @Override
    public void dispose() {
        if (this.canClose()) {
            return;
        }
        this.headerPane.dispose();
        this.valuePane.dispose();
        this.headerTable.release();
        this.valueTable.release();
        // Clearing the snapshot makes any later value refill show "-" again.
        this.snapshot = null;
        super.dispose();
    }

    /**
     * Stacks three rows vertically: a bold name row, a 30-pixel gap, and a one-row, two-column
     * grid holding the header pane and the value pane.
     */
    private void buildLayout() {
        AutoSizeLabel autoSizeLabel = new AutoSizeLabel(this.getContractName());
        autoSizeLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
        ComponentPanel transparentPanel = new TransparentPanel();
        transparentPanel.setLayout(new BoxLayout(transparentPanel, BoxLayout.X_AXIS));
        // Glue on both sides of the label centers it horizontally.
        transparentPanel.add(Box.createHorizontalGlue());
        transparentPanel.add(autoSizeLabel);
        transparentPanel.add(Box.createHorizontalGlue());
        ComponentPanel transparentPanel2 = new TransparentPanel();
        transparentPanel2.setLayout(new GridLayout(1, 2));
        transparentPanel2.add(this.headerPane);
        transparentPanel2.add(this.valuePane);
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.add(transparentPanel);
        this.add(Box.createVerticalStrut(30));
        this.add(transparentPanel2);
    }

    /**
     * Writes two blocks flagged 1, one per header, in the same order in which fillValues writes
     * its two value blocks.
     */
    private void fillHeaders(StyledTextPanel styledTextPanel) {
        styledTextPanel.clear();
        styledTextPanel.startBlock((byte) 1);
        styledTextPanel.appendText(Messages.getMessage("TableHeaders", "id_last"));
        styledTextPanel.startBlock((byte) 1);
        styledTextPanel.appendText(Messages.getMessage("TableHeaders", "id_net_change"));
    }

    private void fillValues(StyledTextPanel styledTextPanel) {
        Color color2;
        String string2 = this.getLastText();
        String string3 = this.getNetChangeText();
        // The color is chosen from the formatted text alone. The "-" placeholder shown without a
        // snapshot also starts with '-', so it is red.
        Color color = string3.startsWith("-") ? Color.RED : Color.GREEN;
        // The background is read only here, so the change color matches the background present at
        // the last fill; setBackground does not refill the values.
        Color color3 = this.getBackground();
        // adjust the change color until it stands out against the background
        if (ColorUtils.isDark(color3)) {
            // Lightens again on each pass until hasLowContrast reports false. color2 then takes
            // one more step lighter than the first color that passed.
            while (ColorUtils.hasLowContrast(color3, color)) {
                color = ColorUtils.lighten(color);
            }
            color2 = ColorUtils.lighten(color);
        } else {
            while (ColorUtils.hasLowContrast(color3, color)) {
                // On a light background the same loop dims instead, and color2 again takes one
                // more step past the first passing color.
                color = ColorUtils.dim(color);
            }
            color2 = ColorUtils.dim(color);
        }
        styledTextPanel.clear();
        styledTextPanel.startBlock((byte) 2);
        // The last price is appended without a color argument; only the net change gets color2.
        styledTextPanel.appendText(string2, true);
        styledTextPanel.startBlock((byte) 2);
        styledTextPanel.appendText(string3, true, color2);
    }

    /**
     * Asks ContractFactory to normalize the contract and takes the name from the normalized one,
     * or from the original if normalize returns null. When canResolve is false the label stays
     * empty, and a thrown error is reported and leaves whatever name was already set.
     */
    private String getContractName() {
        Contract contract4 = this.contract;
        String string2 = "";
        try {
            ContractFactory quotePreloader = ContractFactory.getInstance();
            if (quotePreloader.canResolve(contract4)) {
                Contract contract2 = quotePreloader.normalize(contract4);
                if (contract2 != null) {
                    contract4 = contract2;
                }
                string2 = contract4.getName();
            }
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, this.getClass(), "Contract Details - Snapshot Pane - create contract repr");
        }
        if (contract4 == null) {
            string2 = this.contract.getName();
        }
        return string2;
    }

    private String getLastText() {
        String string2;
        QuoteModel s = this.snapshot;
        String e = "-";
        if (s != null) {
            try {
                // While trading, it shows the "ls" value if that is numeric and otherwise the "ps"
                // value with a "P" suffix. When not trading, it shows the "st" value.
                if (this.snapshot.isTrading()) {
                    if (this.snapshot.isNumber(this.snapshot.getValueFor("ls"))) {
                        e = PriceConverter.formatQuotePrice("ls", this.snapshot);
                    } else {
                        string2 = PriceConverter.formatQuotePrice("ps", this.snapshot);
                        e = string2 + "P";
                    }
                } else {
                    e = PriceConverter.formatQuotePrice("st", this.snapshot);
                }
            }
            catch (Throwable throwable) {
                ErrorReporter.report(throwable, this.getClass(), "Contract Details - Snapshot Pane - create Last repr");
            }
        }
        return e;
    }

    private String getNetChangeText() {
        QuoteModel s = this.snapshot;
        String e = "-";
        if (s != null) {
            try {
                // If formatting throws, e is never assigned and the "-" placeholder is returned.
                e = PriceConverter.formatQuotePrice("nc", this.snapshot);
            }
            catch (Throwable throwable) {
                ErrorReporter.report(throwable, this.getClass(), "Contract Details - Snapshot Pane - create NC repr");
            }
        }
        return e;
    }

    public void setSnapshot(QuoteModel snapshot) {
        this.snapshot = snapshot;
        try {
            // Only the value column depends on the quote, so the headers are left as they are. The
            // refilled table is then set on valuePane again.
            this.fillValues(this.valueTable);
            this.valuePane.setTextPanel(this.valueTable);
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, this.getClass(), "Contract Details - Snapshot Pane - update snapshot");
        }
    }

    @Override
    public void setBackground(Color color) {
        super.setBackground(color);
        // The panes are null until the constructor assigns them, so an earlier call only sets this
        // panel's own background.
        if (this.headerPane == null || this.valuePane == null) {
            return;
        }
        this.headerPane.setBackground(color);
        this.valuePane.setBackground(color);
    }
}
