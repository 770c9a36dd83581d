/*
 * Shows, in a status bar item, the display style of the chart's active data view: a label plus
 * color swatches read from that view's settings. setChart queues a StylePanelRefresher through
 * SwingUtils.invokeLater, and that task calls beginUpdate unless release has set the disposed
 * flag. applyFont rebuilds at once. beginUpdate picks one row layout by the data view name, and
 * the width each layout returns becomes a fixed item size in setItemWidth. showMenu builds a fresh
 * popup each time. applyStyle opens the style editor over target and disposes changeListener when
 * the edit is confirmed.
 */
package CVS.chart;

import CVS.IconLoader;
import CVS.collections.ObjectList;
import CVS.properties.PropertyContainer;
import CVS.chart.Disposable;
import CVS.tabs.StatusBarItem;
import CVS.util.SwingUtils;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class ChartStylePanel extends StatusBarItem 
{
      /**
       * applyStyle shows the style editor popup on top of this component, while showMenu opens the
       * menu on this item itself.
       */
      private JComponent target ; // will open menu on top of this component
      private JPanel panel ;  
      /**
       * Replaced by setChart and cleared by release. beginUpdate and applyStyle return early while
       * it is null.
       */
      private ChartSettings2 chart ; 
      /**
       * Disposing it is the signal applyStyle sends when a style edit is confirmed.
       */
      private Disposable changeListener ;
      /**
       * Set once by release. StylePanelRefresher reads it, so a queued rebuild skips a released
       * panel.
       */
      boolean disposed ; 
      /**
       * Font for the row labels and the basis of the item height in setItemWidth. applyFont
       * replaces it.
       */
      private Font labelFont ; 
      ChartOperations callback ;
      private OptionChainsItem mouseHandler ;
      /**
       * Its addIndicatorEnabled flag decides whether the Add Indicator entry appears in the popup.
       */
      private ChartSettings options ;
      /**
       * Recreated by each buildPopupMenu and shared by that menu's two built-in items.
       */
      private PropertiesMenuListener menuActionListener ;
      
      
      public ChartStylePanel(ChartSettings2 chart , Disposable changeListener , JComponent target , ChartOperations callback, ChartSettings options)
      {
          this.chart = chart ;
          this.options = options ;
          disposed = false ; 

          // The handler is given this panel and is removed again in release.
          mouseHandler = new OptionChainsItem(this) ; 
          addMouseListener(mouseHandler) ; 

          this.target = target ;
          this.changeListener = changeListener ;
          
          // Labels use the plain default font at 12 points until applyFont changes it.
          this.labelFont =  FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN).deriveFont(12f) ;
          // setChart ignores null, so a null chart queues no rebuild. callback is assigned only
          // after this call.
          setChart(chart); 
          this.callback = callback ;
      }
      @Override
      public void release()
      {
          // Repeated calls return here, so listener removal and super.release run only once.
          if (disposed) return ; 
          disposed = true ; 
          removeMouseListener(mouseHandler) ; 
          mouseHandler = null ; 
          chart = null ; 
          callback = null ; 
          target = null ; 
          super.release() ; 
      } 
      @Override
      protected JPanel createContent() 
      { 
          // Rows are laid out left to right. Each layout method adds a strut, label, strut,
          // swatches and trailing glue.
          panel = new JPanel();
          panel.setLayout(new BoxLayout(panel , BoxLayout.X_AXIS ));
          return panel ; 
      }
      
      PropertyContainer getProperty(String name , ChartSettings2 cs)
      {
          return cs.getChartModel().getViewSettings(name);
      }
      String getChartType(ChartSettings2 c)
      {
          return c.getChartModel().getActiveDataView() ;   
      }
      private String getSymbolName()
      {
          return chart.getChartModel().getDataViewPrice();
      }
      final void beginUpdate()
      {
          if (chart == null) return ;
          // remove all the components from the panel 
          panel.removeAll();
          // now get the chart type
          String type = this.getChartType(chart);
          // depending on this populate the components on the status panel
          PropertyContainer pc = this.getProperty(type , chart) ;
          // The hint stays 0 when the data view name matches none of the five types, which leaves
          // an empty panel 6 pixels wide.
          int hintWidth = 0 ;
          // Names are matched exactly and case-sensitively with equals. Only Lines and Area also
          // show a two-letter price code from priceCodeFor.
          if ( type.equals("Bars"))
              hintWidth = layoutBarsRow(pc);
          else if (type.equals("Candles"))
              hintWidth = layoutCandlesRow(pc);
          else if (type.equals("Lines"))
              hintWidth = layoutLinesRow(pc , priceCodeFor(getSymbolName()));
          else if (type.equals("Area"))
              hintWidth = layoutAreaRow(pc , priceCodeFor(getSymbolName())); 
          else if (type.equals("Points And Figure"))
              hintWidth = layoutPointFigureRow(pc);
          // set the Width of this component 
          hintWidth += 6;
        
          // Example: a Bars row with two swatches 12 wide and a label 30 wide gives 12+12+30+10 =
          // 64, and adding 6 gives an item width of 70.
          setItemWidth(hintWidth);
          
          // Makes Swing lay out the children just added.
          panel.revalidate();
      }
      
      /**
       * Package-private and overridable. applyStyle handles a DataViewEditorPanel or an
       * OverlayPropertiesDialog, and this version always returns the former.
       */
      CVS.ComponentsV2.PopupContent createStyleEditor(ChartSettings2 cs){
          DataViewEditorPanel pp=new DataViewEditorPanel(cs);
      return pp;}
          
      final void applyStyle()
      {
          
          if ( chart == null) return ;
          CVS.ComponentsV2.PopupContent pop = createStyleEditor(chart) ;
          // The confirmed check runs right after showPopupOnTop returns, and only a confirmed edit
          // disposes changeListener.
          if (pop instanceof DataViewEditorPanel)
          {
              pop.showPopupOnTop(target, true) ;
              if (((DataViewEditorPanel)pop).isConfirmed())
              {
                  if (changeListener != null)
                      changeListener.dispose() ; 
              }
          }
          else if ( pop instanceof OverlayPropertiesDialog)
          {
              // Reached only when an override of createStyleEditor returns an
              // OverlayPropertiesDialog. A popup of any other type is never shown.
              pop.showPopupOnTop(target,true);
              if (((OverlayPropertiesDialog)pop).isConfirmed())
              {
                  if (changeListener != null)
                      changeListener.dispose() ; 
              }
          }

      }
      public void setChart(ChartSettings2 c)
      {
          if (c == null) return ; 
          this.chart = c;
          // The rebuild is queued, not run here, and each call queues its own refresher.
          SwingUtils.invokeLater(new StylePanelRefresher(this));
      }

      private int layoutBarsRow(PropertyContainer pc)
      {
          int hintWidth = 0 ;
          // Property values are cast straight to Color, so a non-Color value throws
          // ClassCastException here.
          Color c = (Color)pc.getProperty("High Bar Color").getValue() ;
          ColorSwatch cs = new ColorSwatch(this, c) ;
          hintWidth += cs.getPreferredSize().width ;
          c = (Color)pc.getProperty("Low Bar Color").getValue();
          ColorSwatch cs2 = new ColorSwatch(this, c);
          hintWidth += cs2.getPreferredSize().width ;
          String s = Messages.getMessage("Properties","Bars");
          JLabel label = new JLabel(s);
          label.setFont(labelFont) ;
          hintWidth += label.getPreferredSize().width ;
          panel.add(Box.createHorizontalStrut(5));
          panel.add(label);
          panel.add(Box.createHorizontalStrut(5));
          panel.add(cs);
          panel.add(cs2);
          // Glue has zero preferred width, so it takes the spare space without adding to the hint.
          panel.add(Box.createHorizontalGlue());
          hintWidth += 10 ; // 5 for each strut 
          return hintWidth;
      }
      private int layoutCandlesRow(PropertyContainer pc)
      {
          // get all the colors  to populate the bars 
          int hintWidth = 0 ;
          Color c = (Color)pc.getProperty("High Candle Color").getValue();
          ColorSwatch cs = new ColorSwatch(this, c);
          hintWidth += cs.getPreferredSize().width ;
          c = (Color)pc.getProperty("Low Candle Color").getValue();
          ColorSwatch cs2 = new ColorSwatch(this, c); 
          hintWidth += cs2.getPreferredSize().width ;
          String s = Messages.getMessage("Properties","Candles");
          JLabel label = new JLabel(s);
          label.setFont(labelFont) ;
          hintWidth += label.getPreferredSize().width ;
          panel.add(Box.createHorizontalStrut(5));
          panel.add(label);
          panel.add(Box.createHorizontalStrut(5));
          panel.add(cs);
          panel.add(cs2);
          panel.add(Box.createHorizontalGlue());
          hintWidth += 10 ; 
          return hintWidth;
      }
      private int layoutLinesRow(PropertyContainer pc , String priceCode)
      {
          int hintWidth = 0 ;
          Color c = (Color)pc.getProperty("Line Color").getValue(); 
          ColorSwatch cs = new ColorSwatch(this , c) ;
          hintWidth += cs.getPreferredSize().width ; 
          // Example: a Close price setting gives the localized Lines text followed by (CL).
          String s = Messages.getMessage("Properties" , "Lines") + "("+priceCode+")";
          JLabel label = new JLabel(s);
          label.setFont(labelFont) ;
          hintWidth += label.getPreferredSize().width ;
          panel.add(Box.createHorizontalStrut(5));
          panel.add(label);
          panel.add(Box.createHorizontalStrut(5));
          panel.add(cs);
          panel.add(Box.createHorizontalGlue());
          // end layout of one row
          hintWidth += 10 ;
          return hintWidth ; 
      }
      private int layoutAreaRow(PropertyContainer pc , String priceCode)
      {
          int hintWidth = 0 ; 
          Color c = (Color)pc.getProperty("Area Color").getValue() ;
          ColorSwatch cs = new ColorSwatch(this, c) ;
          hintWidth += cs.getPreferredSize().width ; 
          String s = Messages.getMessage("Charts" , "area_view") + "("+priceCode+")" ;
          JLabel label = new JLabel(s) ;
          label.setFont(labelFont) ; 
          hintWidth += label.getPreferredSize().width ;
          panel.add(Box.createHorizontalStrut(5)) ; 
          panel.add(label);
          panel.add(Box.createHorizontalStrut(5));
          panel.add(cs);
          panel.add(Box.createHorizontalGlue());
          hintWidth += 10 ; 
          return hintWidth; 
          
      }
      private int layoutPointFigureRow(PropertyContainer pc)
      {
          int hintWidth = 0 ;
             // get the X and O colors as well as the name 
          Color c = (Color)pc.getProperty("X Color").getValue() ;
          // Point-and-figure rows show three swatches, for the X, O and month colors, so their
          // hint counts three swatch widths.
          ColorSwatch cs1 = new ColorSwatch(this, c);
          hintWidth += cs1.getPreferredSize().width ;
          c = (Color)pc.getProperty("O Color").getValue();
          ColorSwatch cs2 = new ColorSwatch(this, c);
          hintWidth += cs2.getPreferredSize().width ;
          c = (Color)pc.getProperty("Month Color").getValue();
          ColorSwatch cs3 = new ColorSwatch(this, c) ;
          hintWidth += cs3.getPreferredSize().width ;
          // now create the label for the row 
          JLabel label = new JLabel(Messages.getMessage("Charts" , "id_P&F"));
          label.setFont(labelFont) ;
          hintWidth += label.getPreferredSize().width ; 
          panel.add(Box.createHorizontalStrut(5));
          panel.add(label);
          panel.add(Box.createHorizontalStrut(5));
          panel.add(cs1);
          panel.add(cs2);
          panel.add(cs3);
          panel.add(Box.createHorizontalGlue());
          // end layout of one row
          hintWidth += 10 ;
          return hintWidth ; 
      }
      private String priceCodeFor(String priceSetting)
      {
          
          // Maps Close, Open, High and Low to CL, OP, HG and LW. Any other value also gives CL,
          // and a null setting throws because equals is called on it.
          if ( priceSetting.equals("Close"))
          {
              return "CL" ;
          }
          else if (priceSetting.equals("Open"))
          {
              return "OP"; 
          }
          else if ( priceSetting.equals("High"))
          {
              return "HG"; 
          }
          else if ( priceSetting.equals("Low"))
          {
              return "LW" ;
          }
          else 
              return "CL"; // if all else fails 
      
      }
      void showMenu(int x , int y)
      {        
        JPopupMenu menu = buildPopupMenu() ;
        if ( menu != null)
        {
          // The point is relative to this item, not to target.
          menu.show(this,x ,y);
        }
      }
      private JPopupMenu buildPopupMenu()
      {
          JPopupMenu menu = new JPopupMenu() ; 
          // One new listener per menu, bound to this panel. It receives the action commands
          // Properties and Add Indicator.
          menuActionListener = new PropertiesMenuListener(this) ;
          
          JMenuItem propertiesItem = null ; 
          JMenuItem addItem = null ; 
          ObjectList additionalEntries = null ; 
          Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN); 
          
          // create all the menu items and then add them to the item 
          propertiesItem = new JMenuItem(Messages.getMessage("MenuItems", "Bars properties"), IconLoader.loadIcon("Menu Properties"));
          propertiesItem.setActionCommand("Properties");
          propertiesItem.setFont(f);
          propertiesItem.addActionListener(menuActionListener);
          addItem = new JMenuItem(Messages.getMessage("MenuItems", "Add Indicator"), IconLoader.loadIcon("Menu Add"));
          addItem.setActionCommand("Add Indicator") ;
          addItem.setFont(f); 
          addItem.addActionListener(menuActionListener);
          additionalEntries = getExtraMenuItems() ; 
          menu.add(propertiesItem);
          // Properties always comes first. Add Indicator follows only when options enable it, and
          // any extra items come after a separator.
          if ( options.addIndicatorEnabled)
          {
          menu.add(addItem);
          }
          if ( additionalEntries != null)
          {
              menu.addSeparator() ;
             // Each extra entry must be a JMenuItem, since it is cast before being added.
             for ( int i = 0 ; i < additionalEntries.size(); i++)
                 menu.add((JMenuItem)additionalEntries.get(i));
          }
          
          return menu;
      }
      /** may be overridden to add extra menu items; none by default */
      ObjectList getExtraMenuItems()
      {
          return null ; 
      }
      @Override
      public void setItemWidth(int width)
      {
          
          // Height is the label font's line height plus 10, with a floor of 20. A font height of
          // 15 gives 25, and a height of 8 gives 18, which is raised to 20.
          int f = FallbackFont.getMetrics(labelFont).getHeight() ;
          
          f += 10 ; 
          if ( f < 20 )
              f = 20 ; // minimum 
          
          
          // Minimum, maximum and preferred sizes are set to the same value, so layouts keep the
          // item at exactly this size.
          Dimension d = new Dimension(width, f) ; 
          setMinimumSize(d) ; 
          setMaximumSize(d); 
          setPreferredSize(d); 

      }

      @Override
      public void applyFont(Font f)
      {
          // Rebuilds at once on the calling thread, unlike setChart, which queues the rebuild.
          labelFont = f ;
          beginUpdate() ; 
      }
}
