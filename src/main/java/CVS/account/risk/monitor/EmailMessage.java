package CVS.account.risk.monitor;

/**
 * One alert email: its subject with an HTML and a plain-text body, built by AlertsEmailController
 * and sent by AlertSummaryTask.
 */
class EmailMessage {
	String subject;
	String htmlBody;
	String textBody;

	EmailMessage(String subject, String htmlBody, String textBody) {
		this.subject = subject;
		this.htmlBody = htmlBody;
		this.textBody = textBody;
	}

	/**
	 * Drops the texts once the email is sent.
	 */
	void release() {
		subject = null;
		htmlBody = null;
		textBody = null;
	}
}
