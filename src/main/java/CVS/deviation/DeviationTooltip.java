package CVS.deviation;

import CVS.contract.Contract;
import CVS.util.StringBuilderPool;
import CVS.volatility.PricingResult;
import CVS.volatility.TickOffset;
import CVS.volatility.TrendDirection;

/**
 * Explains the deviations of an option: the pricing inputs and the option price at each offset
 * of the underlying.
 */
class DeviationTooltip implements TooltipProvider {
    private final Contract option;
    private final TrendDirection direction;
    private final TickOffset[] offsets;
    private final PricingResult pricing;

    DeviationTooltip(Contract option, TrendDirection direction, TickOffset[] offsets,
            PricingResult pricing) {
        this.option = option;
        this.direction = direction;
        this.offsets = offsets;
        this.pricing = pricing;
    }

    @Override
    public String getTooltip() {
        if (pricing == null) {
            return null;
        }
        StringBuilder text = StringBuilderPool.borrow();
        text.append(option == null ? "" : option.getName());
        text.append(": underlying ").append(pricing.getUnderlyingPrice());
        text.append(", volatility ").append(pricing.getVolatility());
        text.append(", rate ").append(pricing.getRate());
        text.append(", days ").append(pricing.getDaysToExpiry());
        if (offsets != null) {
            for (int i = 0; i < offsets.length; i++) {
                text.append('\n').append(offsets[i]).append(": ")
                        .append(pricing.getPrice(direction, offsets[i]));
            }
        }
        String result = text.toString();
        StringBuilderPool.recycle(text);
        return result;
    }
}
