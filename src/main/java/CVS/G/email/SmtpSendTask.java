/*
 * Carries the four arguments of the attachment form of SmtpEmailSender.sendEmail to a background
 * context; execute passes recipient on as the message subject and body as the attachment file
 * name.
 */
package CVS.G.email;

import CVS.util.RunnableTask;

import javax.activation.FileDataSource;

class SmtpSendTask extends RunnableTask {
  
  final SmtpConfig config;
  
  final String recipient;
  
  final String body;
  
  final FileDataSource attachment;
  
  SmtpSendTask(SmtpConfig config, String recipient, String body, FileDataSource attachment) {
    this.config = config;
    this.recipient = recipient;
    this.body = body;
    this.attachment = attachment;
  }
  
  @Override
  protected void execute() {
    SmtpEmailSender.sendEmail(this.config, this.recipient, this.body, this.attachment);
  }
}
