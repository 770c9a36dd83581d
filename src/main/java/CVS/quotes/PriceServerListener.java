/*
 * Turns price server status changes into the validator's reload flags, but only while OAK is
 * connected.
 */
package CVS.quotes;

/**
 * Callback for OAK price server status changes.
 */
class PriceServerListener implements PriceServerListener2 {

    final ContractValidator owner;

    PriceServerListener(ContractValidator owner) {
        if (owner == null) {
            throw new NullPointerException();
        }
        this.owner = owner;
    }


    @Override
    public void onStatusChanged(PriceServerStatus status) {
        if ( !OrderRouter.isOakConnected() ) {
            return;
        }
        if (status == PriceServerStatus.ONLINE) {
            owner.pendingEnable = true;
        }
        else {
            owner.pendingDisable = true;
        }
    }

}
