/*
 * Callback contract with two events: an active-state toggle and a resize that carries a contract
 * field.
 */
package CVS.order.entry4;

import CVS.contract.ContractField;

interface ContingencyCallback
{
	void onToggle(boolean pActive);
	void onResize(ContractField parity);
}
