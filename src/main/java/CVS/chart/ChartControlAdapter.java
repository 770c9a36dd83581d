package CVS.chart;

import CVS.LifecycleObject;

import java.util.Objects;

/**
 * Forwards zoom and tooltip calls to a ChartHost3. After release the owner is null, and these
 * calls throw NullPointerException.
 */
class ChartControlAdapter extends LifecycleObject implements TooltipHost2 {

    private ChartHost3 owner;


    /**
     * Constructs the adapter.
     * 
     * @param hostView The owning view
     * @param owner The host the calls are delegated to
     */
    public ChartControlAdapter(Box2 hostView, ChartHost3 owner) {
        super();

        // hostView is checked but not kept.
        Objects.requireNonNull(hostView);

        this.owner = owner;
    }


    /** {@inheritDoc} */
    @Override
    public void release() {
        if (this.isReleased2()) {
            return;
        }

        // Drops the host reference; the guard above makes repeated release calls harmless.
        this.owner = null;

        super.release();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public float getZoom() {
        return this.owner.getScale();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void addTooltip(ChartTooltip2 tipOverlay) {
        this.owner.addItem(tipOverlay);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void removeTooltip(ChartTooltip2 tipOverlay) {
        this.owner.removeItem(tipOverlay);
    }
}
