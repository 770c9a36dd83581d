package chart.conditionalorders;

import CVS.LifecycleObject;

import java.util.Objects;

/**
 * {@link SettingsOwner} handed to the {@link SettingsPanel} opened by the
 * ConditionalOrdersOverlay.  It keeps a reference to the {@link OverlayHost}
 * until released.
 */
class OverlayCallback extends LifecycleObject implements SettingsOwner {
    /**
     * Kept only until release. owner is checked for null but never stored.
     */
    private OverlayHost host;

    public OverlayCallback( ConditionalOrdersOverlay owner, OverlayHost host ) {
        Objects.requireNonNull(owner);
        this.host = host;
    }

    @Override
    public void release() {
        if( isReleased2() ) return;
        this.host = null;
        super.release();
    }
}
