package CVS.contract;

import java.util.Objects;

/**
 * Registers itself as a listener on a ItemsPopup and
 * unregisters on release.
 */
class ComponentLink
    extends    CVS.LifecycleObject
    implements PopupStateListener {

    private ItemsPopup component;

    /**
     * The field is only checked for null, never stored. A null component is allowed, and then no
     * listener is registered.
     */
    public ComponentLink( ContractTextField2 c, ItemsPopup component ) {
        super(); Objects.requireNonNull( c );
        this.component = component;

        if( this.component != null ) {
            this.component.addListener( this );
        }
    }

    /**
     * Releases resources held.
     */
    @Override
    public void release() {
        // Repeated release calls return early, so the listener is removed only once.
        if( isReleased2() ) {
            return;
        }

        // Disconnect from Contract selector
        if( component != null ) {
            component.removeListener( this );
            // The field is cleared so that getComponent returns null after release.
            component = null;
        }

        super.release();
    }

    public ItemsPopup getComponent() {
        return component;
    }

    // Implements PopupStateListener
    @Override
    public void onShow() { }
    @Override
    public void onHide() { }

    // Implements PopupStateListener
    @Override
    public void onUpdate() { }
    @Override
    public void onReset() { }

}
