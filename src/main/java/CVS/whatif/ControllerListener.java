/*
 * Turns view events into controller calls. An update enables the greeks engine and notifies show,
 * and a price change disables it and notifies hide. A shift change refreshes listeners, a
 * settlement change requests a greeks update, and a reset requests a volatility update.
 */
package CVS.whatif;

import java.util.Objects;

class ControllerListener implements UpdateListener
{
    final WhatIfController controller;

    ControllerListener(final WhatIfController _controller)
    {
        // A null controller fails here at construction rather than at the first event.
        Objects.requireNonNull(_controller);
        this.controller=_controller;
    }

    @Override
    public void onUpdate()
    {
        this.controller.enableGreeksEngine();

        this.controller.notifyShow();
    }

    @Override
    public void onPriceChange()
    {
        this.controller.disableGreeksEngine();

        this.controller.notifyHide();
    }

    @Override
    public void onShiftChange()
    {
        this.controller.notifyRefresh();
    }

    @Override
    public void onSettlementChange()
    {
        this.controller.requestGreeksUpdate();
    }

    @Override
    public void onReset()
    {
        this.controller.requestVolatilityUpdate();
    }
}
