/*
 * Offers a single shared mail service that wraps a subject, an HTML body and an optional plain
 * body in a "mail" XML node, then sends it. Sending goes direct over SMTP only when custom email
 * is enabled, SMTP is configured and no earlier send has failed. Otherwise, or when the direct
 * send returns false, the same node goes through the alert sender's logs server. Every public send
 * path reports errors and turns them into a false result rather than throwing.
 */
package CVS.quotes;

import CVS.CVSApplication;
import CVS.GeneralSettings;
import CVS.Provisioning;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.G.email.SmtpConfig;
import CVS.G.email.SmtpEmailSender;
import CVS.util.DoubleStrings;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

/**
 * Provides email service functionality to the rest of the application
 */
public class EmailSender
{
    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls share one object.
     */
    private static EmailSender instance = null;

    /**
     * Prevents instantiation of EmailSender.
     */
    private EmailSender()
    {
    }

    /**
     * Overridden to prevent cloning of singleton.
     *
     * @return nothing.
     *
     * @throws CloneNotSupportedException
     *      Unconditionally.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        throw new CloneNotSupportedException();
    }

     /**
     * @return the instance of this singleton.
     */
    public synchronized static EmailSender getInstance()
    {
        if (instance == null) {
            instance = new EmailSender();
        }
        return instance;
    }

    /**
     * Sends an email to the account's address, or shows an error if none is known.
     */
    public boolean sendAccountEmail(String subject, String htmlBody, String plainTextBody)
    {
        // The account address from Provisioning is the target; without one, nothing is sent.
        Provisioning provisioning = Provisioning.getInstance();
        String address = provisioning.getRecipientAddress();
        if (address != null) {
            return sendEmail(address, subject, htmlBody, plainTextBody);
        }
        // No known address: a modal error popup points the user to the subscriptions URL, and
        // false tells the caller that nothing was sent.
        StringBuffer buffer = new StringBuffer();
        buffer.append("Your email address was not found in our database");
        buffer.append("\nPlease go to the subscriptions page\n" + provisioning.getUrl().getUrl());
        new MessageWindow(buffer.toString(), true, MessageWindow.errorLevel).showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), "Error", true);
        return false;
    }

    /**
     * Sends an email to the givenAddress.
     */
    public boolean sendEmail(String givenAddress, String subject, String htmlBody, String plainTextBody)
    {
        return sendEmailFrom(givenAddress, null, null, subject, htmlBody, plainTextBody);
    }

    /**
     * Sends an email to the givenAddress with the given from address.
     */
    public boolean sendEmailFrom(String givenAddress, String fromAddress, String fromName, String subject, String htmlBody, String plainTextBody)
    {
        XmlNode subjectNode = new XmlNode("subject");
        // Subject and bodies are escaped before being stored as CDATA, so both delivery paths read
        // the escaped text.
        subjectNode.setCdata(DoubleStrings.escapePseudoAscii(subject));

        // set htmlBody in CDATA
        XmlNode bodyNode = new XmlNode("body");
        bodyNode.setCdata(DoubleStrings.escapePseudoAscii(htmlBody));

        // set plaintext body node
        XmlNode plainBodyNode = null;
        // The plain body is optional; plainBodyNode stays null when no plain text is given.
        if (plainTextBody != null) {
            plainBodyNode = new XmlNode("plainbody");
            plainBodyNode.setCdata(DoubleStrings.escapePseudoAscii(plainTextBody));
        }

        XmlNode mailNode = new XmlNode("mail");
        mailNode.addChild(subjectNode);
        mailNode.addChild(bodyNode);
        mailNode.addChild(plainBodyNode);
        mailNode.setAttribute("to", givenAddress);
        // Reply-to is always the account's address, even when an explicit from address is given.
        mailNode.setAttribute("replyTo", Provisioning.getInstance().getRecipientAddress());
        if (fromAddress != null) {
            mailNode.setAttribute("from", fromAddress);
        }
        if (fromName != null) {
            mailNode.setAttribute("fromName", fromName);
        }
        // Any Throwable from either delivery path is reported and becomes false, so callers only
        // ever see a boolean.
        try {
            return sendMessage(mailNode);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "sending email");
            return false;
        }
    }

    /**
     * Sends the mail directly over SMTP when possible, otherwise through the alert sender.
     */
    private boolean sendMessage(XmlNode mail)
    {
        // Direct SMTP is tried first when allowed; a false from it, or a skipped attempt, falls
        // through to the logs server with the same node.
        boolean sentMail = false;
        if (canSendDirectly()) {
            sentMail = sendViaService(mail);
        }
        if (!sentMail) {
            sentMail = ServiceLocator.getInstance().getAlertSender().getLogsServer().sendLogs(mail);
        }
        return sentMail;
    }

    /**
     * Sends a xml mail request through the emailService
     */
    private boolean sendViaService(XmlNode mail)
    {
        // Only the subject and bodies are read back from the node; the "to", "from" and "replyTo"
        // attributes are not passed to SmtpEmailSender, which gets just the SmtpConfig instance.
        String subject = mail.getChild("subject").getValue();
        XmlNode plainNode = mail.getChild("plainbody");
        String plainText = (plainNode == null) ? null : plainNode.getValue();
        String htmlText = mail.getChild("body").getValue();
        return SmtpEmailSender.sendEmail(SmtpConfig.getInstance(), subject, plainText, htmlText);
    }

    /**
     * All three conditions must hold; once SmtpConfig reports a failed send, later messages take
     * the fallback route.
     */
    private boolean canSendDirectly()
    {
        boolean useCustomSmtp = GeneralSettings.getInstance().isCustomEmail();
        boolean smtpIsConfigured = SmtpConfig.getInstance().isConfigured();
        boolean hasSendFailed = SmtpConfig.getInstance().hasSendFailed();
        return (useCustomSmtp && smtpIsConfigured && !hasSendFailed);
    }

    /**
     * The configured default recipient is used only when "Use default custom email" is on and the
     * value contains both "@" and "."; a value with "@" but no dot falls back to the account
     * address.
     */
    public String getDefaultRecipient()
    {
        GeneralSettings settings = GeneralSettings.getInstance();
        String recipient = settings.getValue("Default Email Recipient").toString();
        if ((Boolean)settings.getValue("Use default custom email") && recipient.contains("@") && recipient.contains(".")) {
            return recipient;
        } else {
            return Provisioning.getInstance().getRecipientAddress();
        }
    }
}
