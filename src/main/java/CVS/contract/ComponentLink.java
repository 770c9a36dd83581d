package CVS.contract;

import CVS.collections.ObjectList;

import java.util.Objects;

/**
 * Registers itself as a listener on a ItemsPopup and
 * unregisters on release.
 */
class ComponentLink
    extends    CVS.LifecycleObject
    implements PopupStateListener {

    private ItemsPopup component;

    private ContractTextField2 field;

    /**
     * A null component is allowed, and then no listener is registered.
     */
    public ComponentLink( ContractTextField2 c, ItemsPopup component ) {
        super(); Objects.requireNonNull( c );
        this.field = c;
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
        field = null;

        super.release();
    }

    public ItemsPopup getComponent() {
        return component;
    }

    /**
     * The contracts chosen in a contract popup; null for popups of other items.
     */
    private ObjectList selectedContracts() {
        if( component instanceof ContractPopupBase ) {
            return ( (ContractPopupBase) component ).getSelectedContracts();
        }
        if( component instanceof AbstractQuoteHandler ) {
            return ( (AbstractQuoteHandler) component ).getSelectedContracts();
        }
        return null;
    }

    // Implements PopupStateListener
    @Override
    public void onShow() { }

    /**
     * The popup's selection was taken: its contracts become the field's.
     */
    @Override
    public void onHide() {
        if( field == null ) {
            return;
        }
        ObjectList contracts = selectedContracts();
        if( contracts == null ) {
            return;
        }
        if( contracts.size() > 0 ) {
            field.fireContractsSubmitted( contracts.getView() );
        }
        contracts.release();
    }

    /**
     * The chosen contract's name becomes the field's text, and the popups are filtered with it, so
     * the next part of the contract can be chosen.
     */
    @Override
    public void onUpdate() {
        if( field == null ) {
            return;
        }
        ObjectList contracts = selectedContracts();
        if( contracts == null ) {
            return;
        }
        if( contracts.size() > 0 ) {
            String text = ( (Contract) contracts.get( 0 ) ).getName();
            field.setText( text );
            field.filterItems( text );
        }
        contracts.release();
    }

    @Override
    public void onReset() { }

}
