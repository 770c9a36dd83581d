package CVS.news.ui;

import CVS.quotes.AbstractDataset;
import CVS.quotes.SeriesRegistry;
import CVS.collections.ObjectList;
import CVS.ComponentsV2.InfoPanel2;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.font.FontSettings;
import CVS.ComponentsV2.font.FontUtils;
import CVS.properties.Property;
import CVS.util.ErrorReporter;
import CVS.util.TextUtils;

import java.awt.Color;
import java.awt.Font;
import java.util.Iterator;
import java.util.Vector;

/**
 * Shows the selected news item and every story sharing its code, and re-renders when the theme
 * changes.
 */
public class ChainedNewsPane extends InfoPanel2 {
  private NewsThemeListener themeListener;
  private ChainLinkListener newsRenderer;
  private ObjectList listeners32;
  private AbstractDataset currentNews;
  private StyledTextPanel textBuilder;
  private PrintSettings themeSource;

  public ChainedNewsPane(AbstractDataset news, PrintSettings themeSource) {
    currentNews = news;
    this.themeSource = themeSource;
    listeners32 = new ObjectList(1);
    themeListener = new NewsThemeListener(this);
    // From here on, theme changes call applyTheme on this pane.
    themeSource.addListener(themeListener);
    newsRenderer = new ChainLinkListener(this);
    // Must exist before applyTheme runs, because applyTheme reads its plain font.
    textBuilder = new StyledTextPanel();
    applyTheme();
  }

  //---------------------------------------------------------------------
  public void setNews(AbstractDataset news) {
    currentNews = news;
    // The text must be rebuilt and then handed to setModel; only rebuilding would leave the
    // shown component stale.
    rebuild2();
    setModel(textBuilder);
  }
  public void scheduleRebuild() {
    rebuild2();
    setModel(textBuilder);
  }
  // ----------------------------------------------------------------------------
  public void addListener(StringActionListener l) {
    listeners32.add(l);
  }

  /**
   * Each listener is isolated, so one exception is reported and the remaining listeners still run.
   */
  void fireAction(String text) {
    //iterate listeners and perform the callbacks
    for (StringActionListener listener : (Iterable<StringActionListener>) listeners32) {
      try {
        listener.actionPerformed(text);
      } catch (Exception _ex) {
        ErrorReporter.report(_ex, getClass(), "Modules/News/ChainedNewsPane - actionPerformed " +
                             text);
      }
    }
  }

  /**
   * Final because the constructor calls it, so a subclass cannot override it.
   */
  final void applyTheme() {
    //set the default colors
    Color bgc = (Color) themeSource.getStore().getProperty("body bg").getValue();
    setBackground(bgc);
    bgc = (Color) themeSource.getStore().getProperty("body fg").getValue();
    setForeground(bgc);
    //check if the font settings were modified
    FontSettings settings = themeSource.getFontSettings();
    // The base font is replaced only when the settings differ from the current plain font.
    if (FontUtils.isFontModified(settings, textBuilder.getPlainFont())) {
      //create a new font and apply it
      Font font = FontUtils.getEffectiveFont(settings);
      textBuilder.setBaseFont(font);
    }
    rebuild2();
    setModel(textBuilder);
  }

  /**
   * linkCount codes: -2 means no news (no summary, since currentNews is null), -1 means not in a
   * chain, 0 means no linked list found, and a positive value is the linked story count.
   */
  private void writeStatus(int linkCount) {
    //write the status of the linked news
    String text = linkCount == -1 ? "The selected news is not part of a News Chain." : "Selected news";
    if (linkCount == -2)
      text = "No news selected.";
    Color c = (Color) themeSource.getStore().getProperty("body fg").getValue();
    textBuilder.startBlock((byte)1);
    textBuilder.startBlock((byte)1);
    textBuilder.appendText("     " + text, true, c);
    textBuilder.startBlock((byte)1);
    textBuilder.startBlock((byte)1);
    //insert the current article summary
    if (linkCount != -2) {
      textBuilder.appendText("     Headline:  ", c);
      String title = HeadlineText.applyFontSizeFromSettings(TextUtils.unescapeHtml(currentNews.getTitle()),
                                                            themeSource);
      textBuilder.appendText(title, c);
      //build the timestamp
      textBuilder.startBlock((byte)1);
      textBuilder.appendText("     Timestamp:  " + currentNews.getDescriptor().getDateString() + "  " +
                             currentNews.getDescriptor().getTimeString(),
                             c);
      textBuilder.startBlock((byte)1);
      textBuilder.startBlock((byte)1);
    }
    // The "News Chain" line appears only for a positive count. With 0, only the header and summary
    // are written.
    if (linkCount > 0) {
      textBuilder.appendText("     ");
      textBuilder.appendBreak();
      textBuilder.startBlock((byte)1);
      textBuilder.startBlock((byte)1);
      textBuilder.appendText("     News Chain  -  " + linkCount + " results.", true, c);
      textBuilder.startBlock((byte)1);
      textBuilder.startBlock((byte)1);
    }
  }

  //write the content of the module
  private void rebuild2() {
    // Clearing first keeps repeated rebuilds from appending duplicate text.
    textBuilder.clear();
    //check if a news is currently selected
    if (currentNews != null) {
      //check if the currently selected news is part of a news chain
      if (currentNews.isVisible()) {
        //find all the stories linked to the current code
        String code = currentNews.getCode();
        // A null result is shown like an empty chain, via writeStatus(0).
        Vector linkedStories = SeriesRegistry.getInstance().getSeriesList(code);
        if (linkedStories != null) {
          //write the status
          writeStatus(linkedStories.size());
          //iterate and render each datastory
          for (Iterator _it = linkedStories.iterator(); _it.hasNext(); ) {
            AbstractDataset news = (AbstractDataset)_it.next();
            // The current story is matched by label, not by identity, and flagged in its action.
            boolean isCurrent = news.getLabel().equals(currentNews.getLabel());
            String title = HeadlineText.applyFontSizeFromSettings(TextUtils.unescapeHtml(news.getTitle()), themeSource);
            //apply the hot story color
            if (news.isEnabled()) {
              Property specialColor = themeSource.getStore().getProperty("hot story fg");
              //write the item with the hot story color
              textBuilder.appendText("     ");
              textBuilder.appendAction(title, news.getLabel(), newsRenderer, (Color) specialColor.getValue(), isCurrent);
            }
            else {
              //render the item
              textBuilder.appendText("     ");
              textBuilder.appendAction(title, news.getLabel(), newsRenderer, isCurrent);
            }
            //add a break
            textBuilder.startBlock((byte)1);
          }
        }
        else {
          //write the status
          writeStatus(0);
        }
      }
      else {
        //write the status
        writeStatus(-1);
      }
    }
    else {
      //write the status
      writeStatus(-2);
    }
  }






}
