/*
 * Shows a list of completion suggestions in a Swing Popup at a given location and routes keys
 * typed in that list. show computes suggestions with findSuggestions: component names after a
 * trailing '.', timeframes after '@', or else formula variables parsed from the text given to
 * setText, names from the source model and registry indicators of the "Classic" category. It
 * rebuilds the popup only when the prefix or the items change. Enter fires the registered
 * callbacks and hides the popup: on key press on macOS, on key release elsewhere. selectedIndex
 * follows the keyboard selection; displayPopup sets it to 0 and hiding resets it to -1.
 */
package CVS.autocomplete;

import CVS.ComponentsV2.ActionValueList;
import CVS.ComponentsV2.Alignment2;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.LabelProvider;
import CVS.LifecycleObject;
import CVS.OperatingSystem;
import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorFactory;
import CVS.chart.IndicatorRegistry;
import CVS.chart.SeriesDescriptor2;
import CVS.indicator.builder.EditorColorSettings;
import CVS.indicator.formula.Timeframe;
import CVS.chart.latex.FormulaParser;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.ScrollPaneConstants;

public class AutoCompletePopup extends LifecycleObject
{
   /**
    * Default list colours; applyStyle replaces the foreground and background but keeps the
    * selection colour.
    */
   private Color background = new Color(255, 255, 240);
   private Color selectionBackground = new Color(205, 200, 177);

   /**
    * Parent for PopupFactory and, when it is a CompletionEditor, the component that gets focus
    * back in hide.
    */
   JComponent owner;
   private Point location;
   private MathContext source;
   private Popup popup;
   ActionValueList list;
   private ObjectList indicators;
   /**
    * -1 means no keyboard selection. The Up and Down handlers keep it between 0 and the model size
    * minus 1.
    */
   int selectedIndex;
   /**
    * Maps an Integer key code or character value to an action name. The names must match the
    * literals tested in onKeyPressed and onKeyReleased.
    */
   private Hashtable keyActions;
   private Alignment2 alignment;
   private boolean enabled;
   /**
    * Prefix of the last rebuild. show compares it ignoring case.
    */
   private String prefix;

   /**
    * Formula source for parseSuggestions, which calls split on it. It must be non-null whenever
    * findSuggestions reaches its default branch.
    */
   private String text;

   private SuggestionListModel model;
   boolean suppressEvents = false;
   /** Set by a double click on an item, so that losing focus then leaves the popup open */
   boolean itemChosen;

   private PopupMouseListener mouseHandler;
   private PopupKeyListener keyHandler;
   private PopupFocusListener focusHandler;

   public AutoCompletePopup( JComponent owner, MathContext source )
   {
      this.owner = owner;
      this.source = source;
      alignment = Alignment2.LEFT;
      location = new Point();

      selectedIndex = -1;
      indicators = new ObjectList(1);

      // Handlers and model are created before the list so they can be attached to it below.
      keyHandler = new PopupKeyListener( this );
      mouseHandler =  new PopupMouseListener( this );
      focusHandler = new PopupFocusListener( this );
      model = new SuggestionListModel( this );

      popup = null;

      keyActions = new Hashtable();

      bindKey( KeyEvent.VK_ESCAPE, "Hide Popup" );
      bindKey( KeyEvent.VK_ENTER, "Select Value" );
      bindKey( KeyEvent.VK_UP, "Scroll Up" );
      bindKey( KeyEvent.VK_DOWN, "Scroll Down" );

      // The list is backed by model, so clearing or refilling the model changes what the list
      // shows.
      list = new ActionValueList( "", alignment );

      Font font = FontFactory.getFontByFamily( FontFamily.FAMILY_SANS_SERIF, 12.0f, FontStyle.STYLE_PLAIN );
      list.setFont( font );

      list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      list.setLayoutOrientation(JList.VERTICAL);
      list.setModel(model);

      list.addKeyListener( keyHandler );
      list.addFocusListener( focusHandler );
      list.addMouseListener( mouseHandler );
      list.addMouseWheelListener( mouseHandler );
      list.setBorder( BorderFactory.createEmptyBorder(2, 2, 2, 2) );

      SuggestionCellRenderer renderer = new SuggestionCellRenderer(this);
      list.setCellRenderer( renderer );

      list.setBackground( background );
      list.setSelectionBackground( selectionBackground );
   }

   public void applyStyle( EditorColorSettings settings )
   {
      // Shadow colour becomes the text colour and frame colour the background. The renderer reads
      // both from the list.
      ColorScheme scheme = settings.buildColorScheme();
      list.setForeground( scheme.getShadowColor() );

      list.setBackground( scheme.getFrameColor() );
   }

   public void addIndicator( Callback c )
   {
      indicators.add( c );
   }

   /**
    * Callbacks run in the order added. An Exception from one is reported and the rest still run.
    */
   final void fireIndicators()
   {
      for( int i = 0; i < indicators.size(); i++ )
      {
         Callback c = (Callback)indicators.get( i );
         try
         {
            c.invoke();
         }
         catch( Exception ex )
         {
            ErrorReporter.report( ex, getClass(), "Indicator Builder / AutoCompletePopup - selectionPerformed()");
         }
      }
   }

   @Override
   public void release()
   {
      // A second call returns at once.
      if( isReleased2() ) return;

      keyHandler = null;

      list.removeMouseListener( mouseHandler );
      list.removeMouseWheelListener( mouseHandler );

      model.release();
      mouseHandler.release();
   }

   public boolean isVisible()
   {
      // True only while the list is part of a displayed hierarchy, that is, while the popup is up.
      return list.isShowing();
   }

   public LabelProvider getSelectedSuggestion()
   {
      return (LabelProvider)list.getSelectedValue();
   }

   /**
    * Adds a key action
    * @param keyCode Key code or character
    * @param action Action key
    */
   public void bindKey( int keyCode, String action )
   {
      // The key code is boxed to an Integer; binding the same code again replaces the action.
      keyActions.put( keyCode, action );
   }

   private String keyAction( KeyEvent e )
   {
      // The typed character is tried first, then the key code. Characters whose value equals the
      // Up or Down key code are not looked up as characters.
      char ch = e.getKeyChar();
      String action = null;
      // VK_UP is 38 and VK_DOWN is 40, the values of '&' and '(', so without this test typing
      // those characters would scroll the list. The cast to int makes the lookup key an Integer
      // like those from bindKey.
      if( ch != KeyEvent.VK_UP && ch != KeyEvent.VK_DOWN )
      {
         action = (String )keyActions.get( (int)ch );
      }
      if( action == null )
      {
         int keyCode = e.getKeyCode();
         action = (String)keyActions.get( keyCode );
      }

      return action;
   }

   /**
    * Catches key press events
    * @param e Event
    */
   public void onKeyPressed( KeyEvent e )
   {
      String action = keyAction( e );
      // Keys with no binding are left unconsumed and reach the editor.
      if( action == null ) return;

      // Prevent the event from propagating the editor
      e.consume();

      // Enter is handled at press only on macOS; other systems handle it at release in
      // onKeyReleased, so each platform acts on it once.
      if( OperatingSystem.detect() == OperatingSystem.MAC && action.equals( "Select Value" ) )
      {
         fireIndicators();
         hide();
         
         selectedIndex = -1;
      }
      else if( action.equals( "Scroll Up" ) )
      {
         // Stops at the first row: with selection at 0, Up does nothing.
         if( selectedIndex > 0 )
         {
            selectedIndex--;

            list.setSelectedIndex( selectedIndex );
            list.ensureIndexIsVisible( selectedIndex );
         }
      }
      else if( action.equals( "Scroll Down" ) )
      {
         int i1 = model.getSize()-1;

         // Stops at the last row: with 3 items, Down stops at index 2.
         if( selectedIndex < i1 )
         {
            selectedIndex++;

            list.setSelectedIndex( selectedIndex );
            list.ensureIndexIsVisible( selectedIndex );
         }
      }
   }

   /**
    * Catches key type events
    * @param e Event
    */
   public void onKeyTyped( KeyEvent e )
   {
      String action = keyAction( e );
      // Only consumes, so the typed character of a bound key never reaches the editor.
      if( action == null ) return;

      // Prevent the event from propagating the editor
      e.consume();
   }

   /**
    * Catches key release events
    * @param e Event
    */
   public void onKeyReleased( KeyEvent e )
   {
      String action = keyAction( e );
      if( action == null ) return;

      // Prevent the event from propagating the editor
      e.consume();

      // Escape is acted on at release, after press and typed have already been consumed.
      if( action.equals( "Hide Popup" ) )
      {
         hide();
         selectedIndex = -1;
      }
      else if( OperatingSystem.detect() != OperatingSystem.MAC && action.equals( "Select Value" ) )
      {
         fireIndicators();
         hide();
         selectedIndex = -1;
      }
   }

   /**
    * Displays this suggestion popup
    * @param point Popup location in screen coordinates
    */
   public void show( String prefix, Point point )
   {
      // The location is stored even when nothing is rebuilt; only displayPopup reads it.
      location.setLocation( point.x, point.y );

      try
      {
         // The same prefix, ignoring case, while the popup is showing means nothing is recomputed.
         // A null prefix also skips all work.
         boolean prefixEquals =
            prefix != null && this.prefix != null &&
            this.prefix.equalsIgnoreCase(prefix) &&
            isVisible();

         if(prefix != null && !prefixEquals)
         {
            ObjectList<Object> suggestions = findSuggestions(prefix);

            // The popup is rebuilt only when the suggestions differ from the current model items.
            boolean newSuggestions =
               !sameItems(suggestions);

            // With the same items the popup stays as it is and this.prefix is not updated.
            if(newSuggestions)
            {
               if(popup != null)
               {
                  // The old popup is hidden before a new one is made, so only one is on screen.
                  popup.hide();
                  popup = null;
               }

               this.prefix = prefix;
               model.clear();

               model.setItems(suggestions);
               displayPopup();
            }
         }
      }
      catch( Throwable t )
      {
         ErrorReporter.report( t, getClass(), "AutoCompletePopup / show()" );
      }
   }

   private boolean sameItems(ObjectList<Object> items)
   {
      // Order matters: items are compared by index with equals, and a null matches only null.
      if( items.size() != model.getSize() ) return false;
      for( int i = 0; i < items.size(); i++ )
      {
         Object a = items.get( i );
         Object b = model.getElementAt( i );
         if( a == null ? b != null : !a.equals( b ) ) return false;
      }
      return true;
   }

   /**
    * Hides this suggestion popup
    */
   public void hide()
   {
      // Also clears the model, so the next show call rebuilds for any non-empty result, and
      // returns focus to the owner when it is a CompletionEditor.
      try
      {
         if(popup != null)
         {
            popup.hide();
            popup = null;
         }

         model.clear();
         // hide ends with model.clear(), so the next show sees different items for any non-empty
         // result and rebuilds.
         if(owner instanceof CompletionEditor)
         {
            ((CompletionEditor)owner).requestFocus();
         }
      }
      catch( Throwable t )
      {
         ErrorReporter.report( t, getClass(), "AutoCompletePopup / hide()" );
      }
   }


   /**
    * Displays this searcher popup
    */
   private void displayPopup()
   {
      try
      {
         int n = model.getSize();

         // A hidden owner or an empty model hides the popup instead of showing it.
         if(!owner.isShowing() || n == 0)
         {
            hide();
            return;
         }

         int w = 0;
         int h = 0;
         FontMetrics fm = list.getFontMetrics( list.getFont() );
         for( int i = 0; i < n; i++ )
         {
            LabelProvider suggestion = (LabelProvider)model.getElementAt( i );

            String label = "";

            if(suggestion instanceof SeriesDescriptor2)
            {
               label = IndicatorFactory.describeIndicator((SeriesDescriptor2)suggestion);
            }
            else
            {
               label = suggestion.getDisplayText();
            }

            // Each cell must fit both the tooltip and the label, which the renderer shows in two
            // rows.
            int w1 = Math.max(fm.stringWidth(suggestion.getTooltip()), fm.stringWidth(label));

            int h1 = fm.getHeight();

            w = Math.max( w, w1 );
            h = Math.max( h, h1 );
         }

         // Two text lines per cell, as in the renderer's two-row grid. A font height of 15 gives
         // cells 30 high.
         h *= 2;

         list.setFixedCellWidth( w );
         list.setFixedCellHeight( h );

         int maxVisible = 5;
         boolean needScrollBar = n > maxVisible;
         // More than 5 items shows 5 rows with scrolling: 8 items give 5 rows, 3 items give 3.
         list.setVisibleRowCount( needScrollBar ? maxVisible : n );

         list.setPreferredSize( list.getMaximumSize() );
         // Show the list
         JScrollPane p = new JScrollPane( list, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );
         int frameWidth = 1;
         int frameWidth2 = frameWidth*2;
         p.setBorder( BorderFactory.createLineBorder(Color.DARK_GRAY, frameWidth) );
         p.setWheelScrollingEnabled( true );

         Dimension sz = list.getPreferredScrollableViewportSize();
         // Viewport height plus 1 pixel of border on each side; Linux adds 2 more pixels.
         int h1 = (int)sz.getHeight() + frameWidth2;
         if (OperatingSystem.detect() == OperatingSystem.LINUX) {
            h1 += 2;
         }
         // This scroll bar is only measured for its width so the popup leaves room for one.
         JScrollBar scrollBar = new JScrollBar();

         int width = (int) (list.getPreferredSize().width + scrollBar.getPreferredSize().getWidth());
         // A list 120 wide with a scroll bar 17 wide gives 120 + 17 + 2 + 5 = 144.
         int w1 = width + frameWidth2;
         w1 += 5;
         p.setPreferredSize( new Dimension(w1, h1) );

         popup = PopupFactory.getSharedInstance().getPopup( owner, p, location.x, location.y );
         popup.show();

         // Select first item
         selectedIndex = 0;
         list.setSelectedIndex( selectedIndex );
         list.ensureIndexIsVisible( selectedIndex );
      }
      catch( Throwable t )
      {
         ErrorReporter.report( t, getClass() );
      }
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public boolean isEnabled() {
      return enabled;
   }

   public boolean hasSuggestions(String prefix)
   {
      // Runs the full search, including creating registry indicators, without touching the model
      // or popup.
      ObjectList suggestions = findSuggestions(prefix);
      boolean has = suggestions.size() > 0;
      return has;
   }

   public void setText(String text) {
      this.text = text;
   }

   /**
    * Builds one SymbolDescriptor per distinct variable defined in the text. Blank lines and lines
    * starting with '%' are skipped, and two characters are cut from each end of the rest. A line
    * defines a variable when it has "= " after a non-empty left side and that "= " is outside the
    * first \begin{cases}, brace, bracket and parenthesis group. The name is taken from the left
    * side or from a leading brace group, cut at '[', stripped of LaTeX, trimmed and upper-cased.
    */
   public ObjectListView parseSuggestions(String s)
   {
      ObjectList symbols = new ObjectList();

      ObjectList variables = new ObjectList();

      String[] lines = s.split("\n");
      for (int i = 0; i < lines.length; i++)
      {
         String line = lines[i];
         if(!line.startsWith("%") && line.trim().length() != 0)
         {
            // Lines are expected to have at least four characters; with three, substring's end
            // falls before its start and it throws.
            String line1 = line.substring(2, line.length()-2);
            // -1 when absent; then eq > 0 fails below and the line adds no variable.
            int eq = line1.indexOf("= ");

            int casesIndex = line1.indexOf("\\begin{cases}");
            if(casesIndex >= 0)
            {
               int end = FormulaParser.findClosing("\\begin{cases}", line1, "\\end{cases}", casesIndex);
               end--;
               // A decremented result of -1 is taken as the end of the line, so the group runs to
               // the last character.
               if(end == -1)
               {
                  end = line1.length()-1;
               }

               // An "= " inside this group makes the line skip; only an "= " outside it can start
               // a definition.
               if(eq > casesIndex && eq < end)
               {
                  continue;
               }
            }

            // The same group test follows for braces, brackets and parentheses; each uses only the
            // first opening character of its kind.
            int index = line1.indexOf("{");
            if(index >= 0)
            {
               int end = FormulaParser.findClosing("{", line1, "}", index);
               end--;
               if(end == -1)
               {
                  end = line1.length()-1;
               }

               if(eq > index && eq < end)
               {
                  continue;
               }
            }

            index = line1.indexOf("[");
            if(index >= 0)
            {
               int end = FormulaParser.findClosing("[", line1, "]", index);

               end--;
               if(end == -1)
               {
                  end = line1.length()-1;
               }

               if(eq > index && eq < end)
               {
                  continue;
               }
            }

            index = line1.indexOf("(");
            if(index >= 0)
            {
               int end = FormulaParser.findClosing("(", line1, ")", index);
               end--;
               if(end == -1)
               {
                  end = line1.length()-1;
               }

               if(eq > index && eq < end)
               {
                  continue;
               }
            }

            String variable = "";
            String initializer = "";
            if(eq > 0)
            {
               // We have something like this - value = ...
               String s1  = "";

               if(line1.startsWith("{"))
               {
                  int end = FormulaParser.findClosing("{", line1, "}", 0);
                  // The name is what lies between the leading brace and findClosing's result minus
                  // one.
                  s1 = line1.substring(1, end-1);
               }
               else
               {
                  s1 = line1.substring(0, eq);
               }

               int br = s1.indexOf("[");
               if(br > 0)
               {
                  if(line1.startsWith("{"))
                  {
                     // br indexes s1, which starts one character into line1, so br+1 is the
                     // bracket in line1 and the exclusive end drops it. For "x[1] = 2" the name
                     // becomes "x".
                     s1 = line1.substring(1, br+1);
                  }
                  else
                  {
                     s1 = line1.substring(0, br);
                  }
               }

               s1 = FormulaParser.stripLatex(s1);

               s1 = s1.trim();

               // Duplicates are found before upper-casing, and only the first definition of a name
               // supplies the variants.
               int idx = variables.indexOfEqual(s1);
               if(idx < 0)
               {
                  variables.add(s1);

                  ObjectListView variants = FormulaParser.parseValueList(line1).getView();

                  String label = "";
                  String unit = "";

                  // Upper-cased name, empty label and unit, and value variants parsed from the
                  // whole line.
                  SymbolDescriptor d = new SymbolDescriptor(s1.toUpperCase(), label, unit, variants, null);
                  symbols.add(d);
               }
            }
         }
      }

      return symbols.getView();
   }

   private ObjectList findSuggestions(String prefix)
   {
      ObjectList result = new ObjectList();

      if(prefix.endsWith("."))
      {
         // The trailing '.' is dropped, spaces removed and the rest upper-cased: "macd (12, 26)."
         // becomes "MACD(12,26)".
         String d = prefix.substring(0, prefix.length()-1).replaceAll(" ", "").toUpperCase();
         IndicatorRegistry ir = IndicatorRegistry.getInstance();
         AbstractIndicator indicator = ir.createFromDescription(d);
         if(indicator != null)
         {
            // Only indicators with more than one component give suggestions; a single component
            // leaves the result empty.
            if(indicator.getComponentCount() > 1)
            {
               for( int i = 0; i < indicator.getComponentCount(); i++ )
               {
                  String abbreviation = indicator.getComponentNameAt( i );
                  TextItem item = new TextItem(abbreviation);
                  result.add(item);
               }
            }

            // Names are read first, then the created indicator is handed back to the registry.
            ir.releaseIndicator(indicator);
         }
      }
      else if (prefix.indexOf('@') > -1) {
         result.addAll(findTimeSuggestions(prefix));
      }
      else
      {
         // Names already seen, so a model descriptor never repeats a formula variable with the
         // same name.
         ObjectList discoveredNames = new ObjectList();

         ObjectListView<SeriesDescriptor2> formulaVars = parseSuggestions(text);
         for (int i = 0; i < formulaVars.size(); i++) {
            SeriesDescriptor2 formulaVar = formulaVars.get(i);
            String name = formulaVar.getName();
            if (name != null) {
               discoveredNames.add(name);
               // The upper-cased prefix is compared case-sensitively. Formula names are
               // upper-cased in parseSuggestions, but model names are used as they are.
               if (name.startsWith(prefix.toUpperCase())) {
                  result.add(formulaVar);
               }
            }
         }

         ObjectListView<SeriesDescriptor2> used = source.getModel();
         for (SeriesDescriptor2 descriptor2 : used) {
            String name = descriptor2.getName();
            if (name == null) {
               continue;
            }
            if (discoveredNames.indexOfEqual(name) < 0) {
               discoveredNames.add(name);
               if (name.startsWith(prefix.toUpperCase())) {
                  result.add(descriptor2);
               }
            }
         }

         // Formula and model suggestions are sorted together; classic indicators are sorted apart
         // and appended after them.
         ItemComparator comparator = new ItemComparator(this);
         Sorter.sort(result, comparator);

         ObjectList<Object> names = new ObjectList(1);
         for (Object o : result) {
            LabelProvider item = (LabelProvider)o;
            names.add(item.getDisplayText());
         }

         // Display texts already listed are passed on so classic indicators with those names are
         // left out.
         ObjectListView<SourceItem> deployed = findClassicSuggestions(prefix, names);
         result.addAll(deployed);
      }

      return result;
   }

   private ObjectListView findTimeSuggestions(String prefix) {
      ObjectList result = new ObjectList();

      ObjectListView times = new ObjectList(0).getView();

      int at = prefix.indexOf('@');
      if (at == prefix.length() - 1) {
         result.add(new PairItem(Timeframe.TICK.toString(), ""));
         StringBuffer sb = new StringBuffer();
         sb.append("5");
         sb.append(Timeframe.TICKS.toString());
         result.add(new PairItem(sb.toString(), ""));
         result.add(new PairItem(Timeframe.MINUTE.toString(), ""));
         sb = new StringBuffer();
         sb.append("5");
         sb.append(Timeframe.MINUTES.toString());
         result.add(new PairItem(sb.toString(), ""));
         result.add(new PairItem(Timeframe.HOUR.toString(), ""));
         sb = new StringBuffer();
         sb.append("5");
         sb.append(Timeframe.HOURS.toString());
         result.add(new PairItem(sb.toString(), ""));
         result.add(new PairItem(Timeframe.DAY.toString(), ""));
         result.add(new PairItem(Timeframe.WEEK.toString(), ""));
         result.add(new PairItem(Timeframe.MONTH.toString(), ""));
         result.add(new PairItem(Timeframe.QUARTER.toString(), ""));
         result.add(new PairItem(Timeframe.YEAR.toString(), ""));
      }
      else {
         String after = prefix.substring(at + 1);
         int index = 0;
         String prefix1 = "";
         boolean go = true;
         while (go && index < after.length()) {
            char ch = after.charAt(index);
            if(Character.isDigit(ch)) {
               index++;
            }
            else {
               go = false;
            }
         }

         prefix1 = after.substring(index);
         if (prefix1.length() > 0) {
            if (index > 0) {
               if (Timeframe.TICKS.toString().startsWith(prefix1.toUpperCase())) {
                  result.add(new PairItem(Timeframe.TICKS.toString(), ""));
               }
               if (Timeframe.MINUTES.toString().startsWith(prefix1.toUpperCase())) {
                  result.add(new PairItem(Timeframe.MINUTES.toString(), ""));
               }
               if (Timeframe.HOURS.toString().startsWith(prefix1.toUpperCase())) {
                  result.add(new PairItem(Timeframe.HOURS.toString(), ""));
               }
            }
            else {
               if (Timeframe.TICK.toString().startsWith(prefix1.toUpperCase())) {
                  result.add(new PairItem(Timeframe.TICK.toString(), ""));
               }
               if (Timeframe.TICKS.toString().startsWith(prefix1.toUpperCase())) {
                  result.add(new PairItem(Timeframe.TICKS.toString(), ""));
               }
               if (Timeframe.MINUTE.toString().startsWith(prefix1.toUpperCase())) {
                  result.add(new PairItem(Timeframe.MINUTE.toString(), ""));
               }
               if (Timeframe.MINUTES.toString().startsWith(prefix1.toUpperCase())) {
                  result.add(new PairItem(Timeframe.MINUTES.toString(), ""));
               }
               if (Timeframe.HOUR.toString().startsWith(prefix1.toUpperCase())) {
                  result.add(new PairItem(Timeframe.HOUR.toString(), ""));
               }
               if (Timeframe.HOURS.toString().startsWith(prefix1.toUpperCase())) {
                  result.add(new PairItem(Timeframe.HOURS.toString(), ""));
               }
               if (Timeframe.DAY.toString().startsWith(prefix1.toUpperCase())) {
                  result.add(new PairItem(Timeframe.DAY.toString(), ""));
               }
               if (Timeframe.WEEK.toString().startsWith(prefix1.toUpperCase())) {
                  result.add(new PairItem(Timeframe.WEEK.toString(), ""));
               }
               if (Timeframe.MONTH.toString().startsWith(prefix1.toUpperCase())) {
                  result.add(new PairItem(Timeframe.MONTH.toString(), ""));
               }
               if (Timeframe.QUARTER.toString().startsWith(prefix1.toUpperCase())) {
                  result.add(new PairItem(Timeframe.QUARTER.toString(), ""));
               }
               if (Timeframe.YEAR.toString().startsWith(prefix1.toUpperCase())) {
                  result.add(new PairItem(Timeframe.YEAR.toString(), ""));
               }
            }
         }
         else {
            result.add(new PairItem(Timeframe.TICKS.toString(), ""));
            result.add(new PairItem(Timeframe.MINUTES.toString(), ""));
            result.add(new PairItem(Timeframe.HOURS.toString(), ""));
         }
      }

      return result.getView();
   }

   private ObjectListView findClassicSuggestions(String prefix, ObjectList addIndicatorMenuNames) {
      ObjectList result = new ObjectList();

      IndicatorRegistry ir = IndicatorRegistry.getInstance();
      ObjectListView<String> registryNames = IndicatorRegistry.getIndicatorNames();
      ObjectList<String> names = new ObjectList<String>();

      for( String name : registryNames)
      {
         String category = ir.getCategory(name);
         // Only indicators in the "Classic" category are offered.
         if(!category.equals("Classic"))
         {
            continue;
         }

         // The name must start with the upper-cased prefix and not already be among the earlier
         // suggestions.
         if(name.startsWith(prefix.toUpperCase()) &&
            addIndicatorMenuNames.indexOf(name) < 0)
         {
            names.add(name);
         }
      }

      ObjectList<AbstractIndicator> indicators = new ObjectList<AbstractIndicator>();
      for( String key : names )
      {
         IndicatorRegistry registry = IndicatorRegistry.getInstance();
         AbstractIndicator indicator = registry.createIndicator( key, (byte) 0 );
         indicators.add(indicator);
      }

      for( AbstractIndicator indicator : indicators )
      {
         // Each SourceItem is built before its indicator is released back to the registry.
         SourceItem item = new SourceItem(indicator);
         result.add(item);

         IndicatorRegistry registry = IndicatorRegistry.getInstance();
         registry.releaseIndicator(indicator);
      }

      ItemComparator comparator = new ItemComparator(this);
      Sorter.sort(result, comparator);

      return result.getView();
   }
}
