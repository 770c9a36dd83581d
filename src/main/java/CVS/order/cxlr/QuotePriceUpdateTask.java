/*
 * After a price update, refreshes the visible status panel's legs and resizes the window. It then
 * fills the preview's saved original prices and limit from the order or, where those are unset,
 * from the quotes.
 */
package CVS.order.cxlr;

import CVS.order.entry3.OrderEntryUtil;
import CVS.util.RunnableTask;

import java.util.Objects;

class QuotePriceUpdateTask extends RunnableTask{
    final QuoteListener owner;
    
    QuotePriceUpdateTask(QuoteListener parent){
        Objects.requireNonNull(parent);
        owner=parent;
    }
    @Override
    public void execute(){
        if (owner.context.statusPanel!=null&&
            owner.context.statusPanel.isVisible()){
            owner.context.statusPanel.setLegs(owner.context.legModel);
            owner.context.fitWindowSize();
            owner.context.repack();
        }
        // refPrice stays NaN if the current leg index matches no leg.
        double price,refPrice=Double.NaN;
        for (int i=0;i<owner.context.order.getLegCount();i++){
            price=owner.context.legModel.getPrice(i);
            if (i==owner.context.order.getCurrentLeg()){
                refPrice=price;
            }
            // A set order price overwrites every leg's saved price, and a leg's quote fills its
            // slot only while the slot is NaN. For example, with the order price NaN and a quote
            // of 101.5 the slot becomes 101.5, and a later quote of 102 leaves it unchanged.
            if (!Double.isNaN(owner.context.order.getPrice())){
                owner.context.originalPrices[i]=owner.context.order.getPrice();
            }
            if (Double.isNaN(owner.context.originalPrices[i])){
                owner.context.originalPrices[i]=price;
            }
        }
        if (!Double.isNaN(owner.context.order.getStopPrice())){
            owner.context.originalLimit=owner.context.order.getStopPrice();
        }
        // A set stop price wins as well; otherwise a NaN limit is defaulted by OrderEntryUtil from
        // the current leg, the order price and refPrice.
        if (Double.isNaN(owner.context.originalLimit)){
            owner.context.originalLimit=OrderEntryUtil.defaultIfNaN(
                owner.context.order.getCurrentLegSecurity(),
                owner.context.order.getCurrentLegInstrument(),
                owner.context.order.getPrice(),refPrice);
        }
    }
}
