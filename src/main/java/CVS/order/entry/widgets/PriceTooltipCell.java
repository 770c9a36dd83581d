/*
 * Priced field whose two views are PipLabels carrying two-line tooltips. The primary view is
 * headed Ask and the secondary view Bid, each above a translated hint about clicking to change the
 * price value. The views come from the two create overrides. After super(model), the constructor
 * attaches one shared MouseSelectionHandler to both views, and release detaches it before the
 * superclass releases the rest.
 */
package CVS.order.entry.widgets;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.tooltip.ComponentBoundsLocator;
import CVS.ComponentsV2.tooltip.ListTooltipProvider;
import CVS.ComponentsV2.tooltip.ToolTipLine;
import CVS.ComponentsV2.tooltip.TooltipSetup;
import CVS.contract.Contract;
import CVS.text.PipLabel;

import java.awt.Font;
import java.util.Arrays;
import java.util.List;

import javax.swing.ToolTipManager;

public class PriceTooltipCell extends PricedFieldBase {

    final OptionQuote priceAdapter;
    final PriceAdjustListener quantityListener;
    /**
     * One handler instance serves both views, so release must remove that same instance from each
     * of them.
     */
    private final MouseSelectionHandler mouseHandler;

    PriceTooltipCell(final Contract model, final OptionQuote adapter, final PriceAdjustListener listener) {
        super(model);
        
        this.priceAdapter = adapter;
        this.quantityListener = listener;

        this.mouseHandler = new MouseSelectionHandler(this);
        // Uses primaryView and secondaryView right after super(model), so both must already exist
        // by the time the superclass constructor returns.
        primaryView.addMouseListener(mouseHandler);
        secondaryView.addMouseListener(mouseHandler);
    }

    @Override
    PipLabel createPrimaryView() {
        final PipLabel primaryCompo;

        // The ask and bid views get the same mnemonic character from getMnemonic; only the bold
        // heading text differs between them.
        final char askPip = this.getMnemonic();
        primaryCompo = createAskTooltip(askPip);

        return primaryCompo;
    }

    @Override
    PipLabel createSecondaryView() {
        final PipLabel secondaryCompo;

        final char bidPip = this.getMnemonic();
        secondaryCompo = createBidTooltip(bidPip);

        return secondaryCompo;
    }

    @Override
    protected void release() {
        // Returns early once isReleased2 reports true, which skips both the listener removal and
        // super.release.
        if (isReleased2()) {
            return;
        }
        // Removes the same handler instance that the constructor added to each view.
        primaryView.removeMouseListener(mouseHandler);
        secondaryView.removeMouseListener(mouseHandler);

        super.release();
    }

    /**
     * Builds the bid view: a bold "Bid" heading over the plain translated click hint, positioned
     * by a ComponentBoundsLocator.
     */
    private PipLabel createBidTooltip(final char pip) {
        final PipLabel bidCompo;

        final String valueDescription = CVS.i18n.Translations.Messages.getMessage("OrderEntry", "id_click_change_price_value");
        final Font plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        final Font boldFont = FontFactory.deriveFontByStyle(plainFont, FontStyle.STYLE_BOLD);

        // create tooltip lines
        ToolTipLine line1 = new ToolTipLine(valueDescription, plainFont);
        ToolTipLine line2 = new ToolTipLine("Bid", boldFont);
        // line2 is listed before line1, so the bold heading comes first in the list handed to the
        // provider.
        List<ToolTipLine> lineList = Arrays.asList(line2, line1);

        // create tooltip location
        final ComponentBoundsLocator locator = new ComponentBoundsLocator();

        // create tooltip provider
        final ListTooltipProvider provider = new ListTooltipProvider(lineList);

        // create the tooltip content
        final TooltipSetup content = TooltipSetup.builder()
                .withProvider(provider)
                .withLocator(locator)
                .build();

        // create the component
        bidCompo = new PipLabel(pip, content);

        // register the component - or else it won't work !
        final ToolTipManager tm = ToolTipManager.sharedInstance();
        tm.registerComponent(bidCompo);

        return bidCompo;
    }

    /**
     * Same construction as createBidTooltip but with "Ask" as the heading; any change to the
     * tooltip layout has to be made in both methods.
     */
    private PipLabel createAskTooltip(final char pip) {
        final PipLabel askCompo;

        final String valueDescription = CVS.i18n.Translations.Messages.getMessage("OrderEntry", "id_click_change_price_value");
        final Font plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        final Font boldFont = FontFactory.deriveFontByStyle(plainFont, FontStyle.STYLE_BOLD);

        // create tooltip lines
        ToolTipLine line1 = new ToolTipLine(valueDescription, plainFont);
        ToolTipLine line2 = new ToolTipLine("Ask", boldFont);
        List<ToolTipLine> lineList = Arrays.asList(line2, line1);

        // create tooltip location
        final ComponentBoundsLocator locator = new ComponentBoundsLocator();

        // create tooltip provider
        final ListTooltipProvider provider = new ListTooltipProvider(lineList);

        // create the tooltip content
        final TooltipSetup content = TooltipSetup.builder()
                .withProvider(provider)
                .withLocator(locator)
                .build();

        // create the component
        askCompo = new PipLabel(pip, content);

        // register the component - or else it won't work !
        final ToolTipManager tm = ToolTipManager.sharedInstance();
        tm.registerComponent(askCompo);

        return askCompo;
    }

}
