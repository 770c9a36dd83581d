/*
 * Stacks the generic, yield and spread data panels in a CardLayout and shows one at a time.
 * displayContract picks the card from the contract's type, resets the two cards it hides and loads
 * the contract into the visible one. The other methods send the same call to all three cards, so
 * hidden cards are already themed, sized and colored when they are shown.
 */
package CVS.instrument.view;

import CVS.ComponentsV2.TransparentPanel;
import CVS.instrument.look.LookSettings;
import CVS.contract.Contract;
import CVS.contract.FormulaInstrument;
import CVS.derivatives.DetailsModel;
import CVS.y.yields.ParYield;
import CVS.util.ErrorReporter;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;

public class InstrumentContentPanel extends TransparentPanel {
    private final CardLayout cardLayout;
    private final GenericDataPanel genericPanel;
    private final YieldDataPanel yieldPanel;
    private final SpreadDataPanel spreadPanel;

    public InstrumentContentPanel() {
        cardLayout = new CardLayout();
        genericPanel = new GenericDataPanel();
        yieldPanel = new YieldDataPanel();
        spreadPanel = new SpreadDataPanel();
        layoutCards();
        showCard("generic");
    }

    private void layoutCards() {
        setLayout(cardLayout);
        add(genericPanel, "generic");
        add(yieldPanel, "yield");
        add(spreadPanel, "spread");
    }

    /**
     * Shows the generic card first, so any name other than yield or spread leaves the generic card
     * visible.
     */
    public void showCard(String cardName) {
        cardLayout.show(this, "generic");
        switch (cardName) {
            case "generic" -> cardLayout.show(this, "generic");
            case "yield" -> cardLayout.show(this, "yield");
            case "spread" -> cardLayout.show(this, "spread");
        }
    }

    /**
     * Called by ContractPane before a contract is shown; only side data is reset.
     */
    public void clearPanels() {
        genericPanel.clearSide();
        yieldPanel.clearSide();
        spreadPanel.clearSide();
    }

    /**
     * Used for the empty view, when no contract is set.
     */
    public void resetPanels(){
        genericPanel.clearData();
        yieldPanel.clearData();
        spreadPanel.clearData();
    }
    /**
     * The type checks run in order, so a ParYield gets the yield card even if it is also a
     * FormulaInstrument, and anything else goes to the generic card. Errors are reported instead
     * of thrown.
     */
    public void displayContract(Contract contract, DetailsModel details) {
        try {
            if (contract instanceof ParYield) {
                showCard("yield");
                genericPanel.resetView();
                spreadPanel.resetView();
                yieldPanel.displayContract(contract, details);
            } else if (contract instanceof FormulaInstrument) {
                showCard("spread");
                genericPanel.resetView();
                yieldPanel.resetView();
                spreadPanel.displayContract(contract, details);
            } else {
                showCard("generic");
                yieldPanel.resetView();
                spreadPanel.resetView();
                genericPanel.displayContract(contract, details);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "InstrumentDataContent - contractSubmitted() - " + contract);
        }
    }

    public void applyTheme(LookSettings look) {
        genericPanel.applyTheme(look);
        yieldPanel.applyTheme(look);
        spreadPanel.applyTheme(look);
    }

    @Override
    public void setFont(Font f) {
        super.setFont(f);

        // Null while the superclass constructor runs, if that constructor calls setFont.
        if (genericPanel == null)
            return;

        genericPanel.setFont(f);
        yieldPanel.setFont(f);
        spreadPanel.setFont(f);
    }

    public void applyColor(Color gridColor){
        genericPanel.applyColor(gridColor);
        yieldPanel.applyColor(gridColor);
        spreadPanel.applyColor(gridColor);
    }

    public void applyColorMode(ColorRole role) {
        genericPanel.applyColorMode(role);
        yieldPanel.applyColorMode(role);
        spreadPanel.applyColorMode(role);
    }
}
