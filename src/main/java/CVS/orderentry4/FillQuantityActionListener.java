/*
 * Maps the fill-quantity popup's command strings onto its state: Ok and Cancel set the accepted
 * flag and close the popup, while the two radio commands toggle defaultAnchor and enable or
 * disable the custom quantity editor.
 */
package CVS.orderentry4;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class FillQuantityActionListener implements StringActionListener {

	final FillQuantityPanel owner;

	FillQuantityActionListener(FillQuantityPanel owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void actionPerformed(String command) {

		if(command.equals("Ok")) {
			owner.accepted = true;
			owner.handleClose();
		}

		if(command.equals("Cancel")) {
			owner.accepted = false;
			owner.handleClose();
		}

		if(command.equals("Use default")) {
			owner.defaultAnchor = true;
			owner.customQuantity.setEnabled(false);
		}

		if(command.equals("Use")) {
			owner.defaultAnchor = false;
			owner.customQuantity.setEnabled(true);
		}
	}
}
