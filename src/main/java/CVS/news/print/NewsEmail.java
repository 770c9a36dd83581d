/*
 * Turns a news item into an email whose body is an RTF file. The constructor starts a
 * NewsBodyFetcher with this object as its listener. When the fetcher calls setBody, composeEmail
 * runs. It turns away HTML content, builds a styled document, saves it as RTF in the working
 * folder and, on a Mac, also puts the RTF bytes on the clipboard. It then hands the subject and
 * the file path to EmailSender. Each failure is reported and shown to the user as a warning on the
 * panel.
 */
package CVS.news.print;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.EmailSender;
import CVS.PlatformInfo;
import CVS.SimpleEmailMessage;
import CVS.WrappedException;
import CVS.i18n.Messages;
import CVS.news.cards.NewsBodyFetcher;
import CVS.news.cards.NewsDetailsListener;
import CVS.quotes.AbstractDataset;
import CVS.util.ClipboardHelper;
import CVS.util.ErrorReporter;
import CVS.util.RtfFileStore;

import java.awt.Component;
import java.io.File;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

public class NewsEmail extends LifecycleObject implements NewsDetailsListener {

    /**
     * Parent for the warning dialogs; its font size also sets how the headline is patched.
     */
    private final Component panel;

    public NewsEmail(Component panel, AbstractDataset dataset) {

        this.panel = panel;

        // Nothing else happens here: the email is only composed once the fetcher delivers the body
        // through setBody.
        new NewsBodyFetcher(this, dataset).start();
    }

    void composeEmail(AbstractDataset dataset) {
        // ATTN: CANNOT WORK WITH HTML MESSAGES
        if (dataset.getDescription().startsWith("<html>") || dataset.getTitle().startsWith("<html>")) {
            NewsUtils.showWarning(panel, Messages.getMessage("General", "id_email_html_fail"));
            return;
        }

        // Returns null when building the document throws, which leads to the else branch below.
        StyledDocument document = createDocument(dataset, panel.getFont().getSize());

        String errorMessage = Messages.getMessage("General", "id_email_fail");

        if (document != null) {

            // tell the user that the email program will be opened
            NewsUtils.showWarningDeferred(panel, Messages.getMessage("General", "id_open_email_client_info"));

            String subject = extractTitle(dataset.getTitle());

            // The file name comes from the subject with an "rtf" extension.
            String fileName = EmailSender.sanitizeFileName(subject, "rtf");

            String workingDir = CVSApplication.getWorkingFolder();

            // The two strings are joined as they are, so the working folder must already end with
            // a path separator.
            String filePath = workingDir + fileName;

            File file = new File(filePath);

            saveDocument(document, file);

            // on the Mac the RTF content is also put into the clipboard
            if (PlatformInfo.getInstance().isMac()) {
                // Reads back the file just written, so saveDocument must finish before this step.
                byte[] rtf = RtfFileStore.getInstance().readBytes(file);

                ClipboardHelper.setRtf(rtf);
            }

            SimpleEmailMessage message = new SimpleEmailMessage(subject, filePath, true);

            try {
                EmailSender.sendEmail(message);
            }
            catch (WrappedException ex) {
                // The exception's own context is added to the report, and the user gets the
                // generic failure text.
                ErrorReporter.report(ex, EmailSender.class, "NewsEmail - createEmail() - " + ex.getContext());
                NewsUtils.showWarning(panel, errorMessage);
            }
        }
        else {
            // Joins the generic failure text with the file-specific reason, separated by one
            // space.
            String message = errorMessage + " " + Messages.getMessage("General", "id_email_file_fail");
            NewsUtils.showWarning(panel, message);
        }
    }

    /**
     * One attribute set is shared by every insert. The title and the two blank lines are added
     * while bold is on, and bold is then switched off for the body, so the whole text is in
     * courier new. Any exception is reported and gives null.
     */
    private StyledDocument createDocument(AbstractDataset dataset, int fontSize) {

        try {

            StyleContext context = new StyleContext();

            StyledDocument document = new DefaultStyledDocument(context);

            SimpleAttributeSet attributes = new SimpleAttributeSet();

            StyleConstants.setFontFamily(attributes, "courier new");
            StyleConstants.setBold(attributes, true);
            String title = NewsUtils.patchHeadline(dataset.getTitle(), fontSize);
            // The later inserts at document.getLength() append to the end, in the order they are
            // called.
            document.insertString(0, title, attributes);
            document.insertString(document.getLength(), "\n", attributes);
            document.insertString(document.getLength(), "\n", attributes);
            StyleConstants.setBold(attributes, false);
            String body = dataset.getDescription();
            document.insertString(document.getLength(), body, attributes);

            return document;
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "NewsEmail.createDocument() - ");
        }

        return null;
    }

    private void saveDocument(StyledDocument document, File target) {

        RtfFileStore.getInstance().saveDocument(document, target);
    }

    /**
     * For an HTML headline, keeps the text between the last '>' before the first "</" and that
     * "</". Example: "<html><b>Foo</b></html>" is cut to "<html><b>Foo", and the text after the
     * last '>' gives "Foo". If there is no "</", substring throws before headline is reassigned,
     * so the headline comes back unchanged.
     */
    private String extractTitle(String headline) {

        try {
            if (headline.startsWith("<html>")) {
                headline = headline.substring(0, headline.indexOf("</"));

                int index = headline.lastIndexOf('>') + 1;

                headline = headline.substring(index).trim();
            }
        }
        catch (Throwable th) {
            ErrorReporter.report(th, getClass(), "NewsEmail.titleFromHeadline() - ");
        }

        return headline;
    }

    /**
     * Callback from the body fetcher. Any throwable from composeEmail is caught here, reported
     * together with the dataset, and shown as the generic failure warning.
     */
    @Override
    public void setBody(AbstractDataset dataset) {
        String errorMessage = Messages.getMessage("General", "id_email_fail");

        try {

            this.composeEmail(dataset);
        }
        catch (Throwable ex) {

            ErrorReporter.report(ex, getClass(), "NewsEmail - getBody() - " + dataset);
            NewsUtils.showWarning(panel, errorMessage);
        }
    }
}
