/*
 * Task that UdsUtils.notifyRevised queues on the Swing event thread to show a warning pop-up
 * naming the original and the revised contract.
 */
package zennevio;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.contract.Contract;
import CVS.i18n.Messages;
import CVS.util.RunnableTask;

import java.util.HashMap;

/**
 * Runnable to show a notice about a UDS that was revised.
 */
class RevisionNotice extends RunnableTask {
	
	final Contract original;
	
	final Contract revised;
	
	RevisionNotice(Contract original, Contract revised) {
		this.original = original;
		this.revised = revised;
	}

	@Override
	protected void execute() {
		final HashMap<String, Object> properties = new HashMap<String, Object>(2);
		properties.put("input", original.getName());
		properties.put("output", revised.getName());
		// The message template receives the two contract names under the keys input and output.
		final String message = Messages.getMessage("OrderEntry", "id_revised_spread", properties);
		// create pop-up
		final MessageWindow notice = new MessageWindow(message, true, MessageWindow.warningLevel);
		notice.setTitle(Messages.getMessage("General", "RFQ"));
		notice.show(CVSApplication.getInstance().getWorkspacesFrame(), true);
		// The window is destroyed as soon as show returns.
		notice.destroy();
	}
}
