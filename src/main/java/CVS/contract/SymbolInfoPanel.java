/*
 * Popup content that shows one Security as labelled lines in a StyledTextPanel, rendered by an
 * InfoPanel2. setSymbol rewrites the text and styling, then queues an InfoRefreshTask so that
 * refresh rebuilds and repaints the panel on a later event-loop pass.
 */
package CVS.contract;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;

import CVS.ComponentsV2.InfoPanel2;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.util.SwingUtils;

public class SymbolInfoPanel
        extends PopupContent {
    private InfoPanel2 symbolTable = new InfoPanel2();
    private StyledTextPanel infoPane = new StyledTextPanel();
    private Security symbol;

    public SymbolInfoPanel() {
        symbolTable.setModel(infoPane);
        setLayout(new BorderLayout());
        add(symbolTable, BorderLayout.CENTER);
    }

    /**
     * A call with the same instance as last time changes nothing. Each label is appended with flag
     * true and its value with false, and each pair starts a new block. The symbol is stored last,
     * after the refresh is queued.
     */
    public void setSymbol(Security symbol) {
        if (this.symbol == symbol) {
            return;
        }
        infoPane.clear();

        infoPane.startBlock((byte) 1);
        infoPane.appendText("Symbol: ", true);
        infoPane.appendText(symbol.getSymbol(), false);

        infoPane.startBlock((byte) 1);
        infoPane.appendText("Description: ", true);
        infoPane.appendText(symbol.getNameShort(), false);

        // add the product group data
        infoPane.startBlock((byte) 1);
        infoPane.appendText("Category: ", true);
        infoPane.appendText(symbol.getExchangeCode(), false);

        // add the exchange data
        infoPane.startBlock((byte) 1);
        infoPane.appendText("Exchange: ", true);
        infoPane.appendText(symbol.getShortCode(), false);

        // add the session data
        infoPane.startBlock((byte) 1);
        infoPane.appendText("Session: ", true);
        // Precision 0, 1 and 2 pick the session text; any other value leaves the Session line
        // without a value.
        if (symbol.getPrecision() == 0) {
            infoPane.appendText("Composite", false);
        }
        if (symbol.getPrecision() == 1) {
            infoPane.appendText("Pit-Traded", false);
        }
        if (symbol.getPrecision() == 2) {
            infoPane.appendText("Electronic", false);
        }

        // Background, border and model are reapplied on every change, not only in the constructor.
        symbolTable.setBackground(Color.ORANGE);
        symbolTable.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.BLACK),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        symbolTable.setModel(infoPane);

        // The rebuild runs later through SwingUtils.invokeLater, once all text for this symbol is
        // in place.
        SwingUtils.invokeLater(new InfoRefreshTask(this));
        this.symbol = symbol;
    }

    /**
     * Rebuilds the rows from the text set by setSymbol and lays the popup out again.
     */
    public void refresh() {
        symbolTable.rebuild();
        revalidate();
        repaint();
    }
}
