package CVS.ComponentsV2.dnd;

import CVS.collections.ObjectList;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

/**
 * Transfers contracts.
 * <p>
 * 
 */
public class ContractsTransferable implements Transferable {
	private DataFlavor[] flavors;

	private ContractsHolder holder;

	private Component component;

	/**
	 * The flavor's representation class is ContractsHolder.
	 */
	public static final DataFlavor contractsFlavor = new DataFlavor(
			ContractsHolder.class, "ContractsData");

	/**
	 * The constructor
	 * 
	 * @param cc
	 *            the contracts
	 * @param c
	 *            the source component
	 */
	public ContractsTransferable(ObjectList cc, Component c) {
		holder = new ContractsHolder(this, cc);
		component = c;
		flavors = new DataFlavor[] { contractsFlavor };
	}

	/**
	 * Get the data object: the list of contracts, whatever the flavor.
	 * 
	 * @param flavor
	 *            the type of transfer
	 * @return the contracts
	 */
	public Object getTransferData(DataFlavor flavor) {
		// Returns the ObjectList itself, not the holder, for every flavor. ContractTable and
		// DropContractsTask cast it to ObjectList.
		return holder.contracts;
	}

	/**
	 * Get a list of DataFlavors supported by this object.
	 * 
	 * @return the list of DataFlavors
	 */
	public DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}

	/**
	 * Is this kind of data supported by this Transferable?
	 * 
	 * @param flavor
	 *            a Dataflavor
	 * @return <code>true</code> if the data transferred will be this kind.
	 */
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		// Only the multi-contract flavor is supported, so text targets cannot accept this
		// transferable.
		if (flavor.equals(contractsFlavor)) {
			return true;
		}
		return false;
	}
}
