package CVS.contract;

import CVS.y.render.RenderableItem;

/**
 * A selectable row of the description search.
 */
public class ContractSearchRow
extends ContractItem
implements RenderableItem {

	public ContractSearchRow(ContractSearch p, Contract m) {super(p, m, false);}

	@Override
	public String toString() {
		Security c = getContract().getInstrument();
		// For example, code "X1" with short name "Foo" shows as "X1 - Foo".
		return c.getCode()+" - "+c.getNameShort();
	}

	/**
	 * All rows in a search flyout can be selected.
	 */
	@Override
	public boolean isSelectable() {
		return true;
	}

	@Override
	public PopupItemStyle getStyle() {
		// No style is supplied, so the row is drawn without emphasis.
		return null; // flat
	}

	@Override
	public String getTitle() {
		return getContract().getInstrument().getCode();
	}

	/**
	 * @see RenderableItem
	 */
	@Override
	public String getSubtitle() {
		return getContract().getInstrument().getNameShort();
	}

}
// ContractSearchRow
