/*
 * Updates the cancel/replace preview on quote engine events. The P&L panel takes the first leg's
 * market value, each leg label its P&L text, and the saved price and limit come from the ticket
 * or, while unset, from the current leg's quote. Position-set updates refresh the value and
 * re-check for an opposite position.
 */
package CVS.order.cxlr;

import CVS.app.orderentry.positions.AccountListener;
import CVS.orderentry2.ContractProfitEngine;
import CVS.order.entry3.OrderEntryUtil;

import java.util.Objects;

class QuoteRefreshListener implements AccountListener{
    final CancelReplaceOrderPreview owner;//ui panel that created this listener
    
    QuoteRefreshListener(CancelReplaceOrderPreview context){
        Objects.requireNonNull(context);
        owner=context;
    }
    @Override
    public void onMarketPriceUpdated(ContractProfitEngine engine){
        //show the first leg panel
        owner.pnlPanel.setValue(owner.legPanels.getMarketValue(0));
        //update the text of each leg
        for (int i= 0; i<owner.ticket.getLegCount();i++){
            // legPriceLabels must hold at least one label per ticket leg.
            owner.legPriceLabels[i].setText(
                owner.legPanels.getPLText(i));
        }
        double price=owner.legPanels.getPrice(
            owner.ticket.getCurrentLeg());
        //default the saved prices from the quote when unset
        if (!Double.isNaN(owner.ticket.getPrice())){
            owner.savedPrice=owner.ticket.getPrice();
        }
        // A set ticket price overwrites savedPrice above, and the quote fills it only while it is
        // NaN, so the first quote is kept until the ticket has a price.
        if (Double.isNaN(owner.savedPrice)){
            owner.savedPrice=price;
        }
        if (!Double.isNaN(owner.ticket.getStopPrice())){
            owner.savedLimit=owner.ticket.getStopPrice();
        }
        if (Double.isNaN(owner.savedLimit)){
            owner.savedLimit=OrderEntryUtil.defaultIfNaN(
                owner.ticket.getCurrentLegSecurity(),
                owner.ticket.getCurrentLegInstrument(),
                owner.ticket.getPrice(),price);
        }
    }
    @Override
    public void onPositionsSetUpdated(ContractProfitEngine engine){
        owner.pnlPanel.setValue(owner.legPanels.getMarketValue(0));
        owner.checkOppositePosition();
    }
}
