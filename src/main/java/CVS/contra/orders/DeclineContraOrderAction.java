/*
 * When executed, hands its row to the owner's decline handler to decline that contra order.
 */
package CVS.contra.orders;

class DeclineContraOrderAction extends ContraOrderAction {
	final ContraOrderActions owner;

	DeclineContraOrderAction(ContraOrderActions owner, ContraOrderRow row) {
		super(owner, row);
		this.owner = owner;
	}

	@Override
	public void execute() {
		owner.declineContraOrder(getOrder());
	}
}
