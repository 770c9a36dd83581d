/*
 * A tile for one strike pair: a header with the underlying's name, month and year, above a
 * ContractCardGroup that fills the rest. The tile observes both the above and below strike options
 * and forwards their events to the card group on the event thread. Ask changes refresh the
 * contract views. Releases may add a contract card and also update the header highlight from the
 * pair's signal state. dispose unregisters from both options before disposing the header and card
 * group.
 */
package CVS.trade.dialog;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.contract.Contract;
import CVS.themes.ColorUtils;
import app.trade.state.CloseState;
import CVS.ui.format.LayoutUtils;
import CVS.look.settings.LookSettings;
import CVS.look.settings.Settings;
import CVS.eventbased.strikes.OptionData;
import CVS.eventbased.strikes.OptionListener;
import CVS.eventbased.strikes.QuoteMonitor;
import CVS.eventbased.strikes.SessionMonitor;
import CVS.eventbased.strikes.StrikeData;
import CVS.util.SwingUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;

/**
 * Displays a contract card panel with a header and a container
 * for the contract's above and below strike options.
 */
public class ContractTile extends TransparentPanel implements
        OptionListener {
    private final CardPanel summaryView;
    private final ContractCardGroup cardGroup;
    private final StrikeData contract;

    public ContractTile(StrikeData contract,
                        QuoteMonitor orderBook,
                        SessionMonitor settings,
                        Settings palette) {
        this.contract = contract;
        OptionData aboveOption = contract.getAboveStrike();
        // The name, month and year are all taken from the above-strike option's underlying contract.
        Contract optionContract = aboveOption
                .getOption().getUnderlying();
        String name = optionContract.getInstrument().getName();
        String description = optionContract.getPricing()
                .getMonthName();
        int multiplier = optionContract.getSettings()
                .getYear();
        // The header texts are the name without its futures prefix, the month name, and the year
        // from the underlying's settings.
        summaryView = new CardPanel(
                LayoutUtils.stripFuturesPrefix(name),
                description, String.valueOf(multiplier));
        cardGroup = new ContractCardGroup(
                contract, orderBook, settings, palette);
        buildLayout();
        setBorder(BorderFactory.createLineBorder(Color.GRAY));
        // Registration happens last, so callbacks find the header and card group already built.
        // dispose removes both observers.
        aboveOption.addObserver(this);
        contract.getBellowStrike().addObserver(this);
    }

    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }
        contract.getAboveStrike().removeObserver(this);
        contract.getBellowStrike().removeObserver(this);
        summaryView.dispose();
        cardGroup.dispose();
        super.dispose();
    }

    private void buildLayout() {
        setLayout(new GridBagLayout());
        GridBagConstraints c = LayoutUtils.stretchConstraints();
        add(summaryView, c);
        c.weighty = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.BOTH;
        add(cardGroup, c);
    }

    @Override
    public void onAskChanged(OptionData option) {
        // Observer callbacks may arrive on any thread, so they re-post themselves to the event
        // thread before touching Swing components.
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(() -> this.onAskChanged(option));
            return;
        }
        cardGroup.updateContract(option);
    }

    @Override
    public void onReleased(OptionData option) {
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(() -> this.onReleased(option));
            return;
        }
        cardGroup.addContract(option);
        // The header is highlighted while the pair has a signal, and this is recomputed on each
        // release.
        boolean hasSignal = contract.hasSignal();
        summaryView.setHighlighted(hasSignal);
    }

    @Override
    public void onStateChanged(OptionData option) {
    }

    public void collapse() {
        // Shows the closed-above outcome on every card of the group.
        cardGroup.showOutcome(CloseState.CLOSED_ABOVE);
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // This is null when the method runs before the constructor has assigned the children, such
        // as during superclass construction.
        if (summaryView == null) {
            return;
        }
        // The preferred size follows LayoutUtils.panelSize for the given font.
        Dimension dimension = LayoutUtils
                .panelSize(font);
        getLayout().preferredLayoutSize(this).
                height = dimension.height;
        setPreferredSize(dimension);
        // The title font is bold and three points larger, capped at 36: base 14 gives 17, and base
        // 35 gives 36.
        Font titleFont = FontFactory.deriveFontBySizeAndStyle(
                font, Math.min(font.getSize() + 3, 36), FontStyle.STYLE_BOLD);
        summaryView.setFont(titleFont);
        cardGroup.setFont(font);
    }

    public void applyTheme(LookSettings settings) {
        ColorUtils.adjustForBackground(settings.getColor(
                "background"));
        summaryView.applyTheme(settings);
        // The highlight is reapplied after theming, so it reflects the current signal state.
        summaryView.setHighlighted(contract.hasSignal());
        cardGroup.applyTheme(settings);
    }
}
