/*
 * One show request, holding popup side, style and selection, kept by the controller to spot
 * repeated show calls.
 */
package CVS.priceselector;

import java.util.Objects;

class SelectorRequest {
    public PopupSide side;
    public SelectorStyle style;
    public PriceSelection selection;

    SelectorRequest(PriceSelectorController controller) {
        Objects.requireNonNull(controller);
    }
}
