/*
 * Runs an email verification-code request as a long operation in three steps. prepare disables
 * sending and shows a waiting message. doWork calls the owner's requestCodeViaEmail and keeps the
 * text it returns. complete then replaces the waiting window with that text and re-enables
 * sending. The steps must run in this order, because complete uses the window and the message that
 * the earlier steps set.
 */
package CVS.login;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.util.LargeOperation;
import CVS.i18n.Messages;

import java.util.Objects;

class VerificationRequestPage extends LargeOperation {

	private MessageWindow verificationPanel;
	private String pendingMessage;
	final VerificationPane owner;

	VerificationRequestPage(VerificationPane owner) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void prepare() {
		owner.disableSend();
		verificationPanel = new MessageWindow(Messages.getMessage("General", "id_login_verification_request_initial_message"),
				MessageWindow.infoLevel);
		verificationPanel.show(CVSApplication.getInstance().getLoginFrame(),
				Messages.getMessage("General", "id_login_verification_request_title"), false);

	}

	@Override
	public void doWork() {
		pendingMessage = owner.requestCodeViaEmail();
	}

	@Override
	public void complete() {
		// The waiting window is closed first, and the field is then reused for the result window.
		verificationPanel.close();
		verificationPanel = new MessageWindow(pendingMessage, MessageWindow.infoLevel);
		verificationPanel.show(CVSApplication.getInstance().getLoginFrame(),
				Messages.getMessage("General", "id_login_verification_request_title"), true);
		verificationPanel.close();
		owner.enableSend();
	}
}
