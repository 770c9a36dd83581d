/*
 * Popup that shows one news article: a header with categories, headline and timestamp or article
 * name, a body pane, and Print and Close buttons. The constructor builds the header and pane,
 * restores the saved size from settings, and registers listeners on the model, the settings and
 * the browser pane. It then queues the article load through refreshArticle. showArticle later
 * fills the body and highlights the search terms. After a page loads, resizePatch nudges the popup
 * size. dispose detaches those listeners and nulls the article, settings and model; handleClose
 * stores the current size.
 */
package CVS.news.ui;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.IconLoader;
import CVS.Language;
import CVS.ProductConfig;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.quotes.AbstractDataset;
import CVS.util.ColorUtil;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JOptionPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

class NewsDialog extends PopupContent {
   private DisposablePanelBase articleListener;
   private BrowserPageListener browserListener;
   private Maturity headerListener;
   private CVS.ComponentsV2.panes.OkCancelPane buttons;
   /**
    * Read by PrintTask when printing plain text; null after dispose.
    */
   PrintSettings settings;
   /**
    * The article shown. refreshArticle only loads an article equal to this one, and PrintTask
    * reads its title and description.
    */
   AbstractDataset article;
   private Highlighter.HighlightPainter highlightPainter;
   private Highlighter.HighlightPainter darkHighlightPainter;
   private HeadlineRow categoriesField;
   NewsPane textPane;
   ComponentPanel headerPanel;
   /**
    * Holds the six header rows built in buildHeader, three labels and three values; dispose clears
    * it.
    */
   ArrayList fieldList;
   private NewsGroups model;
   /**
    * Match mode copied once from the model's selected group; value 3 makes highlighting match
    * whole words only.
    */
   private int highlightMode;
   /**
    * Terms highlighted after each body load; showArticle reads its size, so it must not be null.
    */
   private final Vector searchTerms;

   public NewsDialog(AbstractDataset a, PrintSettings s, NewsGroups model, Vector searchTerms) {
      this.searchTerms = searchTerms;
      this.setTitle(Messages.getMessage("General", "News"));
      this.article = a;
      this.settings = s;
      this.model = model;
      this.setWindowType(2);
      // Sized for the six header rows added in buildHeader.
      this.fieldList = new ArrayList(6);
      // Two painters are kept so highlightTerms can pick the one that contrasts with the pane's
      // text colour.
      this.highlightPainter = new NewsHighlightPainter(this, Color.YELLOW);
      this.darkHighlightPainter = new NewsHighlightPainter(this, Color.BLUE.darker());
      // The button pane must exist before buildHeader, which sets its border and width and adds it
      // to the layout.
      this.buttons = new OkCancelPane(0, Messages.getMessage("News", "Print"), Messages.getMessage("General", "Close"));
      this.buttons.setButtonIcon("Ok", IconLoader.loadIcon("Print large"));
      this.buttons.init();
      this.buttons.addButtonListener(this.getActionListener());
      // Creates textPane, which the browser listener registration and the article load below need.
      this.buildHeader(a, this.settings);
      Property b1 = this.settings.getStore().getProperty("body_height");
      Property b2 = this.settings.getStore().getProperty("body_width");
      // Both properties must hold Integer values. handleClose writes the current size back, so the
      // next dialog opens at the last size.
      int h = ((Integer)b1.getValue()).intValue();
      int w = ((Integer)b2.getValue()).intValue();
      this.setPreferredSize(new Dimension(w, h));
      this.setResizable(true);
      this.headerListener = new Maturity(this);
      model.addListener(this.headerListener);
      this.articleListener = new DisposablePanelBase(this);
      this.settings.addListener(this.articleListener);
      // Taken from the group selected at construction; later selection changes do not alter it.
      this.highlightMode = model.getSelected().getMatchAll();
      this.browserListener = new BrowserPageListener(this);
      this.textPane.addBrowserListener(this.browserListener);
      // The same article is passed, so the equality check in refreshArticle holds for a non-null
      // article and the load is queued.
      this.refreshArticle(a);
   }

   @Override
   public void dispose() {
      // A second call does nothing, so listeners are never removed twice.
      if(!this.isDisposed()) {
         // The pane is disposed only while the browser listener is still set. Nulling textPane
         // makes a later showArticle skip its work.
         if(this.browserListener != null) {
            if(this.textPane != null) {
               this.textPane.removeBrowserListener(this.browserListener);
               this.textPane.dispose();
               this.textPane = null;
            }

            this.browserListener = null;
         }

         this.fieldList.clear();
         this.settings.removeListener(this.articleListener);
         this.model.removeListener(this.headerListener);
         this.buttons.removeButtonListener(this.getActionListener());
         this.buttons.dispose();
         if(this.categoriesField != null) {
            this.categoriesField.dispose();
            this.categoriesField = null;
         }

         // With settings null, getArticleBody returns an empty string from now on.
         this.article = null;
         this.settings = null;
         this.model = null;
         super.dispose();
      }
   }

   @Override
   protected void onCommand(String cmd) {
      // "Ok" is the button labelled Print. Plain text is printed on a worker thread from the
      // article. If the title or the body text starts with "<html>", the pane's body text is
      // printed as HTML instead.
      if(cmd.equals("Ok")) {
         if(!this.article.getTitle().startsWith("<html>") && !this.textPane.getBodyText().startsWith("<html>")) {
            (new PrintTask(this, "News - print")).start();
         } else {
            (new HtmlPrinter(this.textPane.getBodyText())).printDocument();
         }
      } else if(cmd.equals("Cancel")) {
         // Read before closing; when present, its frame is brought to the front after the popup
         // closes.
         Component component = this.getComponent();
         this.requestClose();
         if(component != null) {
            JOptionPane.getFrameForComponent(component).toFront();
         }
      } else {
         // Commands other than Ok and Cancel go to the superclass.
         super.onCommand(cmd);
      }

   }

   /**
    * Builds a two-column header: a left column of three labels and a right column of three
    * matching values. Below it come the body pane and the buttons, all 600 pixels wide.
    */
   private void buildHeader(AbstractDataset v, PrintSettings settings) {
      this.headerPanel = new ComponentPanel();
      ComponentPanel labels = new ComponentPanel();
      this.categoriesField = new HeadlineRow(this, Messages.getMessage("News", "Categories"), settings, true, false, false);
      this.fieldList.add(this.categoriesField);
      HeadlineRow headline = new HeadlineRow(this, Messages.getMessage("News", "Headline"), settings, false, false, false);
      this.fieldList.add(headline);
      HeadlineRow timestamp = new HeadlineRow(this, Messages.getMessage("News", "Timestamp"), settings, true, false, false);
      this.fieldList.add(timestamp);
      labels.setLayout(new BoxLayout(labels, BoxLayout.Y_AXIS));
      labels.add(this.categoriesField);
      labels.add(headline);
      labels.add(timestamp);
      ComponentPanel fields = new ComponentPanel();
      String row = "";
      CVS.collections.ObjectList items = v.getItems();

      // Joins the localized item names with " - ", so items "Markets" and "Energy" give "Markets -
      // Energy" after message lookup; no items give an empty row.
      for(int columns = 0; columns < items.size(); ++columns) {
         String row1 = Messages.getMessage("News", (String)items.get(columns));
         if(columns > 0) {
            row = row + " - ";
         }

         row = row + row1;
      }

      HeadlineRow categoriesValue = new HeadlineRow(this, row, settings, true, true, false);
      this.fieldList.add(categoriesValue);
      // Tags are stripped from the title before the font size from settings is applied to it.
      String headlineText = CVS.util.HTMLDecode.HTMLTagStrip(v.getTitle());
      headlineText = HeadlineText.applyFontSizeFromSettings(headlineText, settings);
      HeadlineRow descriptor = new HeadlineRow(this, headlineText, settings, false, true, false);
      this.fieldList.add(descriptor);
      String dateTime = "";
      // Only the Japanese language gets a full date and time in its locale; dateTime stays empty
      // otherwise.
      if(ProductConfig.getLanguage() == Language.LANGUAGE_JP) {
         DateFormat df = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, ProductConfig.getLanguage().getLocale());
         dateTime = df.format(new Date(v.getDescriptor().getMillis()));
      }

      // The third value row shows the formatted timestamp in Japanese and the article's name in
      // any other language.
      String buttons = ProductConfig.getLanguage() == Language.LANGUAGE_JP?dateTime:v.getName();
      HeadlineRow layout = new HeadlineRow(this, buttons, settings, true, true, false);
      this.fieldList.add(layout);
      fields.setLayout(new BoxLayout(fields, BoxLayout.Y_AXIS));
      fields.add(categoriesValue);
      fields.add(descriptor);
      fields.add(layout);
      this.headerPanel.setLayout(new BorderLayout());
      this.headerPanel.add(labels, "West");
      this.headerPanel.add(fields, "Center");
      this.headerPanel.setBorder(BorderFactory.createEtchedBorder());
      this.headerPanel.setWidth2(600);
      // The pane starts with no body; showArticle sets the text once the queued load runs.
      this.textPane = new NewsPane(null, settings);
      this.textPane.setPreferredSize(new Dimension(600, 350));
      this.buttons.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      this.buttons.setFixedWidth(600);
      this.setLayout(new BorderLayout());
      this.add(this.headerPanel, "North");
      this.add(this.textPane, "Center");
      this.add(this.buttons, "South");
   }

   /**
    * A dark text colour gets the yellow painter and a light one the darker blue, so highlights
    * contrast with the text.
    */
   public void highlightTerms(Vector terms) {
      Color fgcolor = this.textPane.getForeground();
      Highlighter.HighlightPainter painter = this.darkHighlightPainter;
      if(ColorUtil.isDark(fgcolor)) {
         painter = this.highlightPainter;
      }

      this.highlightVectorTerms(this.textPane.getTextComponent(), terms, painter);
   }

   /**
    * Matching ignores case because both the text and each term are lowercased. Earlier highlights
    * from this dialog are cleared first.
    */
   private void highlightVectorTerms(JTextComponent component, Vector terms, Highlighter.HighlightPainter painter) {
      this.clearHighlights(component);

      try {
         Highlighter highlighter = component.getHighlighter();
         Document doc = component.getDocument();
         String text = doc.getText(0, doc.getLength()).toLowerCase();

         // Each element of terms must be a String, or the loop throws ClassCastException.
         for(String term : (Vector<String>)terms) {
            String termStr = term.toString().toLowerCase();

            // The search continues after the end of each match, so matches never overlap: "aa" in
            // "aaa" is found only at 0.
            for(int pos = 0; (pos = text.indexOf(termStr, pos)) >= 0; pos += termStr.length()) {
               // mode 3 highlights whole words only
               if(this.highlightMode == 3) {
                  this.highlightWord(highlighter, painter, component, termStr, pos);
               } else {
                  highlighter.addHighlight(pos, pos + termStr.length(), painter);
               }
            }
         }
      } catch (BadLocationException ex) {
         CVS.util.ErrorReporter.report(ex, this.getClass(), "NewsDialog - highlight()");
      }

   }

   /**
    * Highlights word at pos by its neighbours. A match at the start of the text is highlighted
    * whatever follows it, and a match ending at the text's end whatever precedes it. Elsewhere
    * both neighbours must be boundary characters. For example, "oil" in "oil, gas" at 0 is
    * highlighted, but "oil" in "soil," at 1 is not, because 's' precedes it.
    */
   private void highlightWord(Highlighter h, Highlighter.HighlightPainter p, JTextComponent c, String word, int pos) {
      Document doc = c.getDocument();

      try {
         String text = doc.getText(0, doc.getLength()).toLowerCase();
         int preChar = pos - 1;
         int postChar = pos + word.length();
         if(pos == 0) {
            h.addHighlight(pos, postChar, p);
         } else if(pos != 0 && postChar != text.length()) {
            if(this.isWordBoundaryChar(text.charAt(postChar)) && this.isWordBoundaryChar(text.charAt(preChar))) {
               h.addHighlight(pos, postChar, p);
            }
         } else if(postChar == text.length()) {
            h.addHighlight(pos, text.length(), p);
         }
      } catch (BadLocationException ex) {
      }

   }

   /**
    * Removes only highlights drawn with NewsHighlightPainter, so other highlights on the component
    * stay.
    */
   public void clearHighlights(JTextComponent component) {
      Highlighter h = component.getHighlighter();
      Highlighter.Highlight[] highlights = h.getHighlights();

      for(int i = 0; i < highlights.length; ++i) {
         if(highlights[i].getPainter() instanceof NewsHighlightPainter) {
            h.removeHighlight(highlights[i]);
         }
      }

   }

   /**
    * Only ASCII letters and digits count as word characters, so a space, a comma, an underscore or
    * an accented letter such as 'é' is a boundary.
    */
   boolean isWordBoundaryChar(char c) {
      boolean isCharacterOrDigit = 'A' <= c && c <= 'Z' || 'a' <= c && c <= 'z' || '0' <= c && c <= '9';
      return !isCharacterOrDigit;
   }

   @Override
   public void handleClose() {
      Property b1 = this.settings.getStore().getProperty("body_height");
      Property b2 = this.settings.getStore().getProperty("body_width");
      b1.setValue(Integer.valueOf(this.getHeight()));
      b2.setValue(Integer.valueOf(this.getWidth()));
      super.handleClose();
   }

   final void refreshArticle(AbstractDataset a) {
      // Any article other than the one shown, and null, is ignored. The load runs later through
      // SwingUtils.invokeLater.
      if(a != null && a.equals(this.article)) {
         SwingUtils.invokeLater(new ArticleLoader(this, a));
      }
   }

   /**
    * Returns an empty string when the article or settings is null. Errors are reported and also
    * give an empty string.
    */
   final String getArticleBody(AbstractDataset article) {
      if(article != null && this.settings != null) {
         try {
            String body = article.getDescription();
            boolean wrap = this.settings.getBoolean("Wrap");
            // Wrapping needs the Wrap setting and a body that does not start with "<html>". With
            // Wrap on and a Line length of 80, a plain body is wrapped at 80, while an HTML body
            // is returned unchanged.
            if(wrap && !body.startsWith("<html>")) {
               wrap = true;
            } else {
               wrap = false;
            }

            int lineLength = this.settings.getInt("Line length");
            if(wrap) {
               body = AbstractDataset.wrapText(body, lineLength);
            }

            return body;
         } catch (Exception ex) {
            CVS.util.ErrorReporter.report(ex, this.getClass());
            return "";
         }
      } else {
         return "";
      }
   }

   /**
    * Sets the body first, then the title, then the categories row colours. Search terms are
    * highlighted only when there are any. Errors are reported rather than thrown, and calls after
    * dispose do nothing.
    */
   final void showArticle(String body, String title) {
      if(!this.isDisposed() && this.textPane != null) {
         try {
            this.textPane.setBodyText(body);
            this.setTitle(title);
            this.categoriesField.updateColors();
            if(this.searchTerms.size() != 0) {
               this.highlightTerms(this.searchTerms);
            }
         } catch (Exception ex) {
            CVS.util.ErrorReporter.report(ex, this.getClass());
         }

      }
   }

   // widens the popup by one pixel and restores it later to force a relayout
   final void resizePatch() {
      try {
         CVS.ComponentsV2.window.WindowContent popup = this.getPopup();
         final Rectangle bounds = popup.getBounds();
         popup.setBounds(bounds.x, bounds.y, bounds.width + 1, bounds.height);
         // The original bounds are restored in a later queued call, so the popup is one pixel
         // wider only briefly.
         SwingUtils.invokeLater(() -> {
            popup.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
         });
      } catch (Exception ex) {
         CVS.util.ErrorReporter.report(ex, this.getClass(), "Resize patch");
      }

   }
}
