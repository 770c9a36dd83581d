package CVS.chart.vtc;

import CVS.LifecycleObject;

import java.util.Objects;

/**
 * Lightweight adapter that supplies the VTC tooltip layer with its
 * activation state and font size.
 */
class VtcSizing extends LifecycleObject implements TooltipHost {
    final VtcChart owner;

    private ChartProvider provider;

    public VtcSizing(VtcChart owner, ChartProvider provider) {
        super();

        // Only the owner is required; a null provider makes getFontSize() return its fallback.
        Objects.requireNonNull(owner);

        this.owner = owner;
        this.provider = provider;
    }

    /**
     * Releases the underlying context provider reference.
     */
    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }

        // From now on getFontSize() returns its fallback value.
        this.provider = null;

        super.release();
    }

    /**
     * Determines whether the overlay tooltip layer should be active.
     *
     * <p>
     * Activation is delegated to the owning VTC chart.
     * </p>
     *
     * @return {@code true} when VTC is available and enabled
     */
    @Override
    public boolean isActive() {
        // Consults the owner even after release, since the owner reference is final.
        return owner.isAvailable();
    }

    /**
     * Returns the base font size used for tooltip rendering.
     *
     * <p>
     * The font size is obtained from the provided geometry context.
     * After release a fallback value is returned.
     * </p>
     *
     * @return font size in points
     */
    @Override
    public float getFontSize() {
        return this.provider == null ? 12.0f : this.provider.getProvided().getFittedFontSize();
    }

}
