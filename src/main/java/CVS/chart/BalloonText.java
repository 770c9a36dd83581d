/*
 * Splits a balloon's text into lines and records font metrics for drawing it. layout either splits
 * at newlines, marking the text multiline, or breaks a single paragraph wider than the constraint
 * at spaces through wrapText. AlarmBalloon reads the lines, line height, descent and widest line
 * width to size and paint the balloon.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

class BalloonText extends LifecycleObject {
    private String text;
    private ObjectList textModel;
    // text layout
    private int lineHeight;
    private int ascent;
    private int descent;
    private int maxLineWidth;
    private boolean multiline;
    
    //*************************************************************************
    public BalloonText(AlarmBalloon context, String textString) {
        if (context == null)
            throw new NullPointerException();
        
        text = textString;
        // Until the first layout the whole text sits in one line and lineHeight is 20.
        textModel = new ObjectList(1);
        textModel.add(text);
        lineHeight = 20;
        maxLineWidth = 0;
    }
    
    @Override
    public void release() {
        if (isReleased())
            return;
        
        textModel.release();
        super.release();
    }
    
    //*************************************************************************
    public ObjectListView getLines() {
        return textModel.getView();
    }
    
    public boolean isMultiline() {
        return multiline;
    }
    
    public int getDescent() {
        return descent;
    }
    
    public int getLineHeight() {
        return lineHeight;
    }
    
    public int getMaxWidth() {
        return maxLineWidth;
    }

    //*************************************************************************
    private String wrapText(String content, FontMetrics fm, int maxWidth) {
        String str = null;
        // Grows a prefix one space-separated word at a time until it reaches maxWidth or the text
        // runs out, then drops the last word if it went over; e.g. for aa bb cc where aa bb fits
        // but the whole does not, it returns aa bb. A first word wider than maxWidth is returned
        // whole.
        int idx = content.indexOf(' ');
        if (idx < 0)
            str = content;
        else
            str = content.substring(0, idx);

        int w2 = fm.stringWidth(str);
        while (w2 < maxWidth && idx >= 0) {

            idx = content.indexOf(' ', idx + 1);
            if (idx < 0)
                str = content;
            else
                str = content.substring(0, idx);

            w2 = fm.stringWidth(str);
        }
        if (w2 > maxWidth) {
            idx = str.lastIndexOf(' ');
            if (idx >= 0)
                str = str.substring(0, idx);
        }
        return str;
    }
    
    //*************************************************************************
    public void layout(Graphics g, int textConstraint, Font font) {
        // Null text keeps the previous lines and metrics.
        if (text == null)
            return;
        
        FontMetrics fm = g.getFontMetrics(font);
        ascent = fm.getAscent();
        descent = fm.getDescent();
        lineHeight = ascent + descent;
        
        textModel.clear();
        String str = text;
        int indx = str.indexOf('\n');
        int maxW = 0;

        // new line break text
        if (indx > 0) {
            multiline = true;
            while (str.length() > 0) {
                indx = str.indexOf('\n');
                String s2;
                if (indx < 0) {
                    s2 = str;
                    str = "";
                }
                else {
                    s2 = str.substring(0, indx);
                    str = str.substring(indx + 1);
                }
                textModel.add(s2);

                maxW = Math.max(maxW, fm.stringWidth(s2));
            }
        }
        else {
            // constrained line strip
            multiline = false;
            int textWidth = fm.stringWidth(str);
            if (textWidth > textConstraint) {
                while (str.length() > 0) {

                    String c = wrapText(str, fm, textConstraint);
                    textModel.add(c);
                    // Trim drops the space left at the break so the next line starts at a word.
                    str = str.substring(c.length()).trim();

                    maxW = Math.max(maxW, fm.stringWidth(c));
                }
            }
            else {
                textModel.add(str);
                maxW = textWidth;
            }
        }

        maxLineWidth = maxW;
    }
    
}
