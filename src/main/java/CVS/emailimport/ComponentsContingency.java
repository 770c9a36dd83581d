package CVS.emailimport;

import CVS.util.ErrorReporter;

import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.util.List;
import java.util.Objects;

import javax.swing.TransferHandler;

/**
 * Takes files dropped on the drop area of the import form and parses the first one, as the browse
 * button does. The drop area is highlighted while a file list is dragged over it.
 */
class ComponentsContingency
extends TransferHandler {

	final ImportEmailPanel	owner;


	ComponentsContingency( ImportEmailPanel owner) {
		this.owner = Objects.requireNonNull( owner);
	}


	@Override
	public boolean canImport( TransferSupport support) {
		boolean accepted;

		accepted = support.isDataFlavorSupported( DataFlavor.javaFileListFlavor);
		owner.dropPanel.setBackground( accepted ? owner.dropHighlight : owner.dropBackground);
	return accepted;
	}


	@Override
	public boolean importData( TransferSupport support) {
		List<File>	files;

		owner.dropPanel.setBackground( owner.dropBackground);
		if (!support.isDataFlavorSupported( DataFlavor.javaFileListFlavor))
			return false;
		try {
			files = (List<File>) support.getTransferable().getTransferData( DataFlavor.javaFileListFlavor);
			if (files == null || files.isEmpty())
				return false;
			owner.importFile( files.get( 0));
			return true;
		} catch (Throwable t) {
			ErrorReporter.report( t, this.getClass(), "ImportEmailPanel - drop a file");
		}
	return false;
	}

}
