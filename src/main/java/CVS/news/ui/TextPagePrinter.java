/*
 * Renders a plain-text header and body onto printed pages as a PageRenderer. The constructor may
 * prewrap the body at a character count and picks a monospaced font: 11 points when auto adjust is
 * on, otherwise the "font print size" setting. countPages must run before paintPage: it splits
 * header and body into lines that fit the page width and fixes lineHeight, headerHeight and the
 * lines per page. In auto mode it also shrinks the font one point at a time until no body line
 * needs wrapping. paintPage then draws the header band and the requested page's slice of body
 * lines from that shared layout.
 */
package CVS.news.ui;

import CVS.quotes.AbstractDataset;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.print.PageRenderer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Vector;

class TextPagePrinter implements PageRenderer{
    private Font font;
    private Vector bodyLines;
    private int pageLines, firstPageLines,lineHeight, headerOffset;
    private Vector headerLines;
    private int headerHeight;
    private String header, body;
    private int fontSize;
    private boolean autoAdjustFont;

    public TextPagePrinter(String header, String body, PrintSettings printSettings) {
        this.header = header;
        boolean wrapped = printSettings.getBoolean("Wrap Print");
        int wrapLength = printSettings.getInt("Print Line Length");
        this.body = body;
        // The body is wrapped by character count before countPages wraps it again by pixel width.
        if(wrapped)
            this.body = AbstractDataset.wrapText(body, wrapLength);
       
        bodyLines = new Vector();
        headerLines = new Vector();
        autoAdjustFont = printSettings.getBoolean("Auto adjust font size");

        // In auto mode 11 points is only the starting size; countPages may lower it but never
        // raises it.
        fontSize = autoAdjustFont ? 11 : printSettings.getInt("font print size");
        font = FontFactory.getFontByFamily(FontFamily.FAMILY_MONOSPACED, fontSize, FontStyle.STYLE_PLAIN);
    }

    /**
     * Lays out the header and body text for the given page size and returns
     * the number of pages needed. When the font size is adjusted automatically,
     * the font is shrunk until no body line has to be wrapped.
     */
    @Override
    public int countPages(Graphics graphics, int pageWidth, int pageHeight)
    {
        FontMetrics metrics = graphics.getFontMetrics(font);
        lineHeight = metrics.getHeight();

        headerLines.removeAllElements();
        // One line height is taken off the width as a margin; the header is always wrapped.
        wrapText(header,headerLines,pageWidth - lineHeight, metrics,true);

        // Two lines are reserved beyond the header lines. Example: 3 header lines at a line height
        // of 12 give a header height of 5 × 12 = 60.
        int extraLines = 2;

        if(headerLines != null)
            extraLines += headerLines.size();

        headerHeight = extraLines * lineHeight;
        
        bodyLines.removeAllElements();

        if(autoAdjustFont) {
            // Without trimming, wrapText stops at the first line that overflows, so each failed
            // pass drops one point and redoes the header layout with the new metrics before
            // retrying.
            while(wrapText(body,bodyLines, pageWidth - lineHeight, metrics, false)) {
                bodyLines.removeAllElements();
                font = FontFactory.deriveFontBySize(font, font.getSize()-1.0F);
                metrics = graphics.getFontMetrics(font);
                lineHeight = metrics.getHeight();

                headerLines.removeAllElements();
                wrapText(header,headerLines, pageWidth - lineHeight, metrics,true);
                extraLines = 2;

                if(headerLines != null)
                    extraLines += headerLines.size();

                headerHeight = extraLines * lineHeight;
            }
        } else {
            bodyLines.removeAllElements();
            wrapText(body,bodyLines, pageWidth - lineHeight, metrics, true);
        }

        headerOffset = 1*lineHeight;
        // Example: page height 720 and line height 12 give (720 - 12)/12 - 5 = 54 body lines per
        // page with 3 header lines.
        firstPageLines = (pageHeight-headerOffset)/lineHeight - extraLines;
        pageLines = firstPageLines;
        // For example, 100 body lines at 46 per page give (100 - 1)/46 + 1 = 3 pages.
        return (bodyLines.size() - 1)/pageLines + 1;
    }

    @Override
    public void paintPage(Graphics graphics, int pageWidth, int pageHeight, int pageIndex){
        Graphics2D g2d = (Graphics2D)graphics;
        g2d.setFont (font);

        int x = 0;
        int headerTop = headerOffset;
        g2d.setColor(Color.YELLOW);
        // The yellow band is one line shorter than headerHeight, covering the header lines plus
        // one of the two reserved lines.
        g2d.fillRect(0, 0, pageWidth, headerHeight - lineHeight);
        g2d.setColor(Color.BLACK);
        g2d.drawRect(0, 0, pageWidth, headerHeight - lineHeight);

        String str = "NA";
        char ch;

        for (int i=0; i<headerLines.size();i++) {
            str = (String)headerLines.elementAt(i);
            for (int j = 0; j < str.length(); j++){
                ch = str.charAt(j);
                // Control characters are removed from the whole string, and j is stepped back so
                // the character that moves into this index is checked too.
                if (Character.isISOControl(ch)){
                    str = str.replaceAll(""+ch,"");
                    j--;
                }
            }
            g2d.drawString(str,x,i*lineHeight+headerOffset);
        }

        // Body lines start below the top offset plus the full header height, reserved lines
        // included.
        int topBody = headerTop + headerHeight;
        g2d.setColor(Color.BLACK);
        int lnsPerPage = pageLines;
        int i = 0;
        if (pageIndex == 0) {
            lnsPerPage = firstPageLines;
        }else{
            i = (pageIndex - 1)*pageLines + firstPageLines;
        }
        int y = 0;
        str = "NA";

        for (; i < bodyLines.size() && y < lnsPerPage; i++,y++) {
            str = (String)bodyLines.elementAt(i);
            for (int j = 0; j < str.length(); j++){
                ch = str.charAt(j);
                if (Character.isISOControl(ch)){
                    str = str.replaceAll(""+ch,"");
                    j--;
                }
            }
            // y counts lines on this page, so each page's body starts at topBody.
            g2d.drawString(str,x,y*lineHeight+topBody);
        }
    }

    /**
     * Splits the text into lines no wider than the given width. Returns true if any
     * line had to be wrapped; without trimming it stops at the first such line.
     */
    private boolean wrapText (String text, Vector strings, int wrap, FontMetrics metrics, boolean trim) {
        String token;
        boolean ret = false;
        int length = 0;
        char character;
        StringBuffer buf = new StringBuffer("");

        for (int i=0; i < text.length(); i++) {
            character = text.charAt(i);
            // A newline always ends the current line and resets the measured width.
            if (character == '\n') {
                strings.addElement(buf.toString());
                buf.delete(0,buf.length());
                length = 0;
            } else {
                buf.append(String.valueOf(character));
                length += metrics.charWidth(character);

                // The width check runs after each character is added, so the character that
                // overflows is already in the buffer.
                if (length > wrap) {
                    ret = true;

                    if(!trim)
                        return ret;
                    int k = buf.lastIndexOf(" ");
                    // The break goes at the last space if one exists and is not the final
                    // character: the text after it carries over to start the next line, with its
                    // width measured again.
                    if ((k<(buf.length()-1))&&(k>-1)){
                        token = buf.substring(k+1,buf.length());
                        strings.addElement(buf.substring(0,k));
                        buf = new StringBuffer(token);
                        length = metrics.charsWidth(token.toCharArray(), 0, token.length());
                        continue;
                    }

                    // With no usable space, everything except the overflowing character is
                    // emitted, and that character starts the next line.
                    strings.addElement(buf.substring(0,buf.length()-1));
                    buf.delete(0,buf.length()-1);
                    length = metrics.charWidth(character);
                }
            }
        }
        // The text after the last newline or break is kept as a final line.
        if (buf.length() > 0)
            strings.addElement(buf.toString());

        return ret;
    }
}
