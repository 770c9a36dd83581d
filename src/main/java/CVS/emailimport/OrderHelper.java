package CVS.emailimport;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Hands the commands of the OK/Cancel buttons to the import dialog.
 */
class OrderHelper
implements StringActionListener {

	final ImportPanel	owner;


	OrderHelper( ImportPanel owner) {
		this.owner = Objects.requireNonNull( owner);
	}


	@Override
	public void actionPerformed( String command) {
		owner.handleButton( command);
	}

}
