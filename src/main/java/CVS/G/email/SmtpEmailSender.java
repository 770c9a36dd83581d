/*
 * Static helper that sends mail through JavaMail using an SmtpConfig. Each send builds a fresh
 * Session from the config, optionally with an SSL socket factory backed by the application's trust
 * store, assembles a multipart MIME message with one body part and optional file attachments, and
 * hands it to Transport. Calls to the attachment form made on the Swing event thread are moved to
 * a background context; the other forms expect to run off that thread. Send failures are reported
 * and returned as false rather than thrown.
 */
package CVS.G.email;

import CVS.remote.certificates.TrustStore;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;

import com.sun.mail.util.MailSSLSocketFactory;

import java.security.KeyStore;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.text.StringEscapeUtils;

public class SmtpEmailSender {
  
  private SmtpEmailSender() {}
  
  /**
   * Authentication is switched on only when both username and password are non-empty. The user
   * property is set even when the username is empty. A port of 0 or less leaves the library's
   * default port. TLS encrypts from connect, while STARTTLS upgrades a plain connection and fails
   * the send when the server offers no upgrade. Timeouts are passed in milliseconds.
   */
  private static Session createSession(SmtpConfig cfg) {
    SmtpAuthenticator auth = null;
    String username = cfg.getUsername();
    String password = cfg.getPassword();
    Properties props = new Properties();
    props.setProperty("mail.transport.protocol", "smtp");
    props.setProperty("mail.smtp.host", cfg.getHost());
    if (username != null)
      props.setProperty("mail.smtp.user", username); 
    if (username != null && username.length() > 0 && password != null && password.length() > 0) {
      props.put("mail.smtp.auth", "true");
      auth = new SmtpAuthenticator(username, password);
    } 
    if (cfg.getPort() > 0)
      props.put("mail.smtp.port", Integer.valueOf(cfg.getPort())); 
    switch (cfg.getSecurity()) {
      case NONE:
        props.put("mail.smtp.ssl.enable", Boolean.valueOf(false));
        break;
      case TLS: {
        props.put("mail.smtp.ssl.enable", Boolean.valueOf(true));
        props.put("mail.smtp.ssl.checkserveridentity", Boolean.valueOf(true));
        MailSSLSocketFactory f = createSslSocketFactory();
        if (f != null)
          props.put("mail.smtp.ssl.socketFactory", f); 
        break;
      }
      case STARTTLS: {
        props.put("mail.smtp.starttls.enable", "true");
        props.put("mail.smtp.starttls.required", "true");
        props.put("mail.smtp.ssl.checkserveridentity", Boolean.valueOf(true));
        MailSSLSocketFactory f = createSslSocketFactory();
        if (f != null)
          props.put("mail.smtp.ssl.socketFactory", f); 
        break;
      }
    } 
    props.put("mail.smtp.connectiontimeout", Integer.valueOf(cfg.getConnectionTimeout()));
    props.put("mail.smtp.timeout", Integer.valueOf(cfg.getReadTimeout()));
    props.put("mail.smtp.writetimeout", Integer.valueOf(cfg.getWriteTimeout()));
    // Session.getInstance makes a new session on every call, so each send uses the config as it is
    // at that moment.
    return Session.getInstance(props, auth);
  }
  
  /**
   * Builds a TLS socket factory whose trust and key managers both come from the application's
   * trust store. Returns null when no store exists or setup fails, and callers then leave
   * JavaMail's default socket factory in place.
   */
  private static MailSSLSocketFactory createSslSocketFactory() {
    try {
      KeyStore store = TrustStore.getInstance().getKeyStore();
      if (store == null)
        return null; 
      TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      tmf.init(store);
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(store, new char[0]);
      MailSSLSocketFactory f = new MailSSLSocketFactory("TLS");
      f.setTrustManagers(tmf.getTrustManagers());
      f.setKeyManagers(kmf.getKeyManagers());
      return f;
    } catch (Exception e) {
      ErrorReporter.report(e, SmtpEmailSender.class);
      return null;
    } 
  }
  
  /**
   * Sends text as a single attachment. The second argument becomes the message subject and the
   * third the attachment's file name; the message body is empty. No attachment is added unless
   * both subject and text are non-null.
   */
  public static void sendEmail(SmtpConfig config, String emailHash, String subject, FileDataSource text) {
    // On the event thread the work is queued as an SmtpSendTask, whose execute calls this method
    // again with the same arguments and takes the else branch when it runs off the event thread;
    // nothing is reported back to the caller.
    if (ThreadSupport.isOnEventThread()) {
      ContextRegistry.getOrCreateInstance().getContext("SMTP-Sender").submit(new SmtpSendTask(config, emailHash, subject, text));
    } else {
      try {
        HashMap<String, FileDataSource> items = new HashMap<>(1);
        if (subject != null && text != null)
          items.put(subject, text); 
        sendEmailWithAttachments(config, emailHash, (String)null, (String)null, items);
      } catch (Exception e) {
        ErrorReporter.report(e, SmtpEmailSender.class, "SMTP sender - Failed to send email");
      } 
    } 
  }
  
  public static boolean sendEmail(SmtpConfig config, String subject, String textBody, String htmlBody) {
    return sendEmailWithAttachments(config, subject, textBody, htmlBody, null);
  }
  
  /**
   * Builds and sends one message; returns true after Transport.send completes and false for a null
   * config or any failure. items maps attachment file names to DataSources; its keys must be
   * Strings and null values are skipped.
   */
  public static boolean sendEmailWithAttachments(SmtpConfig config, String subject, String textBody, String htmlBody, HashMap items) {
    // A call on the event thread is reported but the send still proceeds, blocking that thread
    // until it finishes.
    if (ThreadSupport.isOnEventThread())
      ErrorReporter.report(new Exception("SmtpEmailSender called from Events Thread!"), SmtpEmailSender.class); 
    if (config == null)
      return false; 
    try {
      // Addresses are HTML-escaped before parsing; the recipient may be a comma-separated list,
      // which InternetAddress.parse accepts.
      String sender = StringEscapeUtils.escapeHtml4(config.getSenderEmail());
      String receiver = StringEscapeUtils.escapeHtml4(config.getRecipientEmail());
      // MimeUtility.encodeText leaves an all-ASCII subject unchanged and otherwise produces a
      // UTF-8 base64 encoded-word.
      String subjectB64 = MimeUtility.encodeText(subject, "UTF-8", "B");
      Session session = createSession(config);
      Message msg = new MimeMessage(session);
      msg.setFrom(new InternetAddress(sender));
      msg.setReplyTo(new Address[] { new InternetAddress(sender) });
      msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(receiver));
      msg.setSubject(subjectB64);
      BodyPart textPart = new MimeBodyPart();
      if (textBody == null)
        textBody = ""; 
      textPart.setContent(textBody, "text/plain");
      // When htmlBody is given it replaces the plain text as the single body part's content.
      if (htmlBody != null)
        textPart.setContent(htmlBody, "text/html"); 
      Multipart mime = new MimeMultipart();
      mime.addBodyPart(textPart);
      if (items != null)
        for (String emailHash : (Set<String>)items.keySet()) {
          DataSource source = (DataSource)items.get(emailHash);
          if (source != null) {
            MimeBodyPart attachmentBody = new MimeBodyPart();
            attachmentBody.setFileName(emailHash);
            DataHandler dataHandler = new DataHandler(source);
            attachmentBody.setDataHandler(dataHandler);
            mime.addBodyPart(attachmentBody);
          } 
        }  
      msg.setContent(mime);
      Transport.send(msg);
      config.setSendFailed(true);
      return true;
    } catch (Throwable ex) {
      ErrorReporter.report(ex, SmtpEmailSender.class, "SMTP sender - Failed to send email");
      config.setSendFailed(false);
      return false;
    } 
  }
}
