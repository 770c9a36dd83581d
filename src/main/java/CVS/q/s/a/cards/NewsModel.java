/*
 * Display state for one news row: the item, several flags, and the text lines to draw. The
 * constructor seeds the lines with the raw title and the formatted date. constructStrings replaces
 * them with the unescaped title wrapped to a pixel width, using a bold font, and appends the date
 * as the last line. splitLines does the wrapping. release() clears the text and drops the item
 * once.
 */
package CVS.q.s.a.cards;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.LifecycleObject;
import CVS.news.print.NewsUtils;
import CVS.quotes.AbstractDataset;
import CVS.util.ErrorReporter;
import CVS.util.TextUtils;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class NewsModel extends LifecycleObject{

    private AbstractDataset news;
    /**
     * Set only by the constructor and shown only in toString.
     */
    private boolean justReceived;
    private boolean opened;
    private boolean corrected;
    private List strings;
    private boolean released;
    private boolean pending;
    
    public NewsModel (AbstractDataset news, boolean justReceived, boolean opened, boolean corrected) {
        
        this.news = news;
        this.justReceived = justReceived;
        this.opened = opened;
        this.corrected = corrected;
        released = false;
        
        try {
          // Always two entries when both calls succeed: the title (possibly null) and the date. If
          // formatting fails, only the title is present.
          strings = new ArrayList(2);
          String titleString = news.getTitle();
          strings.add(titleString);
          String dateString = NewsUtils.formatDateString(this.news.getName());
          strings.add(dateString);
        } catch (Throwable e) {
          ErrorReporter.report(e, this.getClass(), "NewsModel.NewsModel() - ");
        }
    }
    
    @Override
    public void release() {
    	
    	// Repeated calls do nothing. Afterwards getNews returns null and the lines are empty.
    	if ( released ) return;
    	
      strings.clear();
      news = null;
      released = true;
    	
    	super.release();
    }

    public List getStrings() {
      return strings;
    }
    
    public boolean isOpened() {
      return opened;
    }

    public void setOpened( boolean b ) {
      opened = b;
    }
    
    public AbstractDataset getNews() {
      return this.news;
    }
    
    /**
     * Measures with the bold form of the given font, deriving one when needed. The title is
     * HTML-unescaped, unlike in the constructor. If a step throws, the previous lines are kept.
     * The returned list is the field itself, so later rebuilds are not reflected in lists that
     * callers already hold.
     */
    public List constructStrings(Font font, int width) {
      try {
        String titleString = this.getTitle();
        
        if (!font.isBold()) {
            font = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);
        }
        
        this.strings = splitLines(titleString, FallbackFont.getMetrics(font), width);
        
        String dateString = NewsUtils.formatDateString(this.news.getName());
        this.strings.add(dateString);
      } catch (Throwable e) {
        ErrorReporter.report(e, this.getClass(), "NewsModel.constructStrings() - ");
      }
      return this.strings;
    }
    
    public void setNews(AbstractDataset news) {
      this.news = news;
    }

    public boolean isCorrected() {
      return corrected;
    }

    public void setCorrected(boolean corrected) {
      this.corrected = corrected;
    }


    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      try {
        builder.append("NewsModel [strings=");
        builder.append("Strings size: " + strings.size());
        builder.append(", Content in strings: ");
        for (Iterator iterator = strings.iterator(); iterator.hasNext();) {          
            builder.append("(" + (String)iterator.next() + ")");
        }
        builder.append("\n");
        builder.append(", justReceived=");
        builder.append(justReceived);
        builder.append(", opened=");
        builder.append(opened);
        builder.append(", isHotStory=");
        builder.append(news.isEnabled());
        builder.append(", isChainedNews=");
        builder.append(news.isVisible());
        builder.append(", corrected=");
        builder.append(corrected);
        builder.append("]");
      } catch (Throwable e) {
        ErrorReporter.report(e, this.getClass(), "NewsModel.toString() - ");
      }
      return builder.toString();
}

/**
 * Null input gives an empty list. On an exception the lines found so far are returned.
 */
static ArrayList splitLines(String str, FontMetrics fm, int width) {//returns a list of strings that fits into the given width
    int len, pos = 0;
    
    ArrayList strings = new ArrayList(3);
    if ( str == null ) {
      return strings;
    }
    try {
      
      len = str.length();
      int sw = fm.stringWidth(str);
      while (len > 0 && sw > width) {
  
        // Estimates the cut in proportion to the width. A 60-character string measuring 300 pixels
        // with a width of 200 is cut to its first 40 characters before backing off to a word
        // break.
        final String subString = TextUtils.substringRange(str, 0, (len * width) / sw).trim();
        String curStr = TextUtils.textBeforeLast(subString, " ").trim();
  
        int curLength = fm.stringWidth(curStr);
        pos = curStr.length();
        // Drops trailing words while the line is still too wide, as long as it still contains a
        // space.
        while (curLength > width && curStr.contains(" ")) {
          final String trim = TextUtils.textBeforeLast(curStr, " ").trim();
          curStr = trim;
          curLength = fm.stringWidth(curStr);
          pos = TextUtils.indexOfDifference(str, curStr);
              }
        // Stops wrapping when no break position was found. The rest is then added below as one
        // line, which may exceed the width.
        if (pos <= 0) {
          break;
        }
        strings.add(curStr);
        str = TextUtils.substringFrom(str, pos).trim();
        len = str.length();
        sw = fm.stringWidth(str);
      }
      // Adds the remainder that already fits, or the unbreakable rest.
      if (len > 0) {
        strings.add(str);
      }
    } catch (Throwable e) {
      ErrorReporter.report(e, NewsUtils.class, "exception thrown for str: " + str + " | at pos " + pos);
    }
  
    return strings;
  }
    
    /**
     * Throws once the item has been dropped by release(). The exception is caught by the callers
     * in this class.
     */
    public String getTitle() {	    	
      return TextUtils.unescapeHtml(this.news.getTitle());
    }

    public boolean isPending() {
      return pending;
    }

    /**
     * Stored for callers only. Nothing in this class reads it.
     */
    public void setPending(boolean b) {
      this.pending = b;
    }
}
