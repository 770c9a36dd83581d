/*
 * Claim action for one row: when executed, it hands that row to the owner's claim handler.
 */
package CVS.contra.orders;

class ClaimContraOrderAction extends ContraOrderAction {
	final ContraOrderActions owner;

	ClaimContraOrderAction(ContraOrderActions owner, ContraOrderRow row) {
		super(owner, row);
		this.owner = owner;
	}

	@Override
	public void execute() {
		owner.claimContraOrder(getOrder());
	}
}
