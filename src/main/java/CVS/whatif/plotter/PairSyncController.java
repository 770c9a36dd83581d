package CVS.whatif.plotter;

import CVS.LifecycleObject;
import CVS.ComponentsV2.listener.StringActionListener;

/**
 * Keeps the two selectors (horizontal + vertical) mutually consistent:
 * when one changes, the other is rebuilt and the selection listener is notified.
 */
class PairSyncController extends LifecycleObject implements StringActionListener, HorizontalFilter, VerticalFilter {

    private HorizontalSelector hzType;
    private VerticalSelector vtType;
    private SelectionListener selection;

    /**
     * Wires the two selectors together via a controller.
     *
     * @param vt the vertical selector panel
     * @param hz the horizontal selector panel
     * @param sl the selection listener to notify on changes
     */
    public PairSyncController(VerticalSelector vt, HorizontalSelector hz, SelectionListener sl) {
        hzType = hz;
        vtType = vt;
        selection = sl;
        // Both selectors report to this one listener, and actionPerformed tells them apart by
        // title. The cast registers this object in its StringActionListener role.
        hzType.addListener((StringActionListener) this);
        vtType.addListener((StringActionListener) this);
    }

    /** {@inheritDoc} */
    @Override
    public void release() {
        // Repeated calls return here, so listeners are removed only once.
        if (isReleased2()) return;
        if (hzType != null) {
            hzType.removeListener(this);
            hzType = null;
        }
        if (vtType != null) {
            vtType.removeListener(this);
            vtType = null;
        }
        selection = null;
        super.release();
    }

    /** {@inheritDoc} */
    @Override
    public boolean accepts(InputVariable input) {
        // The field is read once into a local so that a release() that nulls it cannot cause a
        // failure between the check and the use.
        VerticalSelector vt = vtType;
        OutputMeasure measure = (vt != null) ? vt.getVerticalType() : null;
        // Until a vertical measure is chosen, every input is allowed.
        if (measure == null) return true;
        switch (input) {
            // Option price pairs only with volatility, and volatility never pairs with itself.
            // This mirrors accepts(OutputMeasure).
            case OPTIONS_PRICE: return (measure == OutputMeasure.VOLATILITY);
            case UNDERLYING_PRICE: return true;
            case VOLATILITY: return (measure != OutputMeasure.VOLATILITY);
            default: break;
        }
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public boolean accepts(OutputMeasure output) {
        HorizontalSelector hz = hzType;
        InputVariable input = (hz != null) ? hz.getHorizontalType() : null;
        // Until a horizontal input is chosen, every measure is allowed.
        if (input == null) return true;
        switch (output) {
            case DELTA:
            case FAIR_VALUE:
            case GAMMA:
            case RHO:
            case PROFIT:
            case THETA:
            // None of these measures can be plotted against option price.
            case VEGA: return (input != InputVariable.OPTIONS_PRICE);
            case VOLATILITY: return (input != InputVariable.VOLATILITY);
            default: break;
        }
        return false;
    }

    /**
     * When either selector changes, rebuilds the other and fires the selection callback.
     */
    @Override
    public void actionPerformed(String id) {
        HorizontalSelector hz = hzType;
        VerticalSelector vt = vtType;
        SelectionListener listener = selection;
        if (hz != null && vt != null && listener != null) {
            // A null id throws here. If both titles are equal, only the horizontal branch runs.
            // The other selector is rebuilt before notifying, so the values reported are those
            // left after the rebuild.
            if (id.equals(hz.getTitle())) {
                vt.rebuildItems();
                listener.onSelection(vt.getVerticalType(), hz.getHorizontalType());
            }
            else if (id.equals(vt.getTitle())) {
                hz.rebuildItems();
                listener.onSelection(vt.getVerticalType(), hz.getHorizontalType());
            }
        }
    }
}
