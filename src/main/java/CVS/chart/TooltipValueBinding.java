/*
 * A QuoteInfoPanel2 bound to an overlay data source. It passes the source's overlay series to the
 * superclass. setData turns the incoming data into the overlay's bar with findBar before passing
 * it on. Without a source, or after release, null is passed instead.
 */
package CVS.chart;

import CVS.chart.currency.CurrencyProvider;
import CVS.q.c.timezone.ZoneProvider;

class TooltipValueBinding extends QuoteInfoPanel2 {

    private OverlayDataSource source;

    public TooltipValueBinding(ChartTooltip tooltip, OverlayDataSource source,
            ZoneProvider _timeConverter, CurrencyProvider _currencyMgr) {
        super(tooltip, (source == null) ? null : source.getOverlaySeries(),
                _timeConverter, _currencyMgr);
        if (tooltip == null) throw new NullPointerException();
        this.source = source;
    }

    @Override
    public void release() {

        if (isReleased2()) return;

        // After release, setData passes null to the superclass.
        source = null;

        super.release();

    }

    @Override
    public void setData(Object data) {
        super.setData((source == null) ? null : source.findBar(data));
    }

}
