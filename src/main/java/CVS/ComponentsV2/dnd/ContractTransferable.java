package CVS.ComponentsV2.dnd;

import CVS.collections.ArrayWrapper;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

/**
 * Transfers a single contract. Besides the contract flavor
 * ContractTransferable.contractFlavor it offers the plain text flavors of
 * StringTransferable, for which the contract's label is returned.
 */
public class ContractTransferable implements Transferable {
	// the plain text flavors
	private static final ArrayWrapper flavorList = StringTransferable.flavorList;

	/**
	 * data flavor for contract transfers
	 */
	public static final DataFlavor contractFlavor;

	static {
		DataFlavor fl = null;
		try {
			// The contract flavor carries ComponentStream objects, so a receiver gets the contract
			// itself.
			fl = new DataFlavor(ComponentStream.class,
					"CVS.ComponentsV2.DragAndDrop.MyCVSContract");
		} catch (Exception e) {
			System.err
					.println("error initializing CVSContractTransferable");
		}

		// Stays null if the flavor could not be built.
		contractFlavor = fl;
	}

	private ComponentStream contract;

	/**
	 * A Transferable object capable of handling a contract.
	 * 
	 * @param contract
	 *            the contract
	 */
	public ContractTransferable(ComponentStream contract) {
		this.contract = contract;
	}

	/**
	 * Get a list of DataFlavors supported by this object.
	 * 
	 * @return the list of DataFlavors
	 */
	public DataFlavor[] getTransferDataFlavors() {
		// The text flavors come first and the contract flavor last. With 3 text flavors the array
		// holds 4 entries, and the contract flavor is at index 3.
		DataFlavor[] flavors = new DataFlavor[flavorList.size() + 1];
		for (int i = 0; i < flavorList.size(); i++)
			flavors[i] = (DataFlavor) flavorList.get(i);
		flavors[flavorList.size()] = contractFlavor;
		return flavors;
	}

	/**
	 * Get the data object corresponding to this type of transfer: the
	 * contract, or its label for a "text/plain" flavor.
	 * 
	 * @param flavor
	 *            the type of transfer
	 * @return the contract, its label or <code>null</code>
	 */
	public Object getTransferData(DataFlavor flavor) {
		// A flavor built from a MIME string without a presentable name takes "text/plain" as its
		// name, so all StringTransferable flavors get the label.
		if (contractFlavor.equals(flavor))
			return contract;
		else if (flavor.getHumanPresentableName().equals("text/plain"))
			return contract.getLabel();
		// Unknown flavors give null rather than an UnsupportedFlavorException.
		return null;
	}

	/**
	 * Is this kind of data supported by this Transferable?
	 * 
	 * @param flavor
	 *            a Dataflavor
	 * @return <code>true</code> if the data transferred will be this kind.
	 */
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		DataFlavor[] f = getTransferDataFlavors();
		for (int i = 0; i < f.length; i++) {
			if (f[i].equals(flavor))
				return true;
		}
		return false;
	}
}
