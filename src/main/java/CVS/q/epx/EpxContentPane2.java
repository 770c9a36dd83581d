/*
 * Builds a Swing pane of quote tables for one selectable instrument. buildLayout places a symbol
 * selector on top, a collapsible pack log on the left, a collapsible spread log with a filter
 * combo at the bottom, and a central split pane: one table on its left, and on its right an inner
 * split of two quarter and two serial tables. Each pane creates its own EpxContractModel presenter
 * and listens to its load state to enable or disable the symbol combo; the combo listeners push
 * selections back to it. AppearanceSettings holds persisted values and the font adapter: saveState
 * writes it, restoreState or reload read it, and refreshTables plus applyFont then bring tables,
 * labels and combos into line. release undoes the constructor's registrations.
 */
package CVS.q.epx;

import CVS.appearance.rows.EpxContractModel;
import CVS.appearance.rows.LabelTexts;
import CVS.appearance.rows.LoadState;
import CVS.appearance.rows.ModelListener;
import CVS.ComponentsV2.CollapsiblePanel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.font.FontUtils;
import CVS.collections.ObjectListView;
import CVS.contract.TimeBasis;
import CVS.i18n.Messages;
import CVS.print.Printer;
import CVS.quotes.QuoteModel;
import CVS.quotes.table.QuoteTable;
import CVS.quotes.table.QuoteTableModel;
import CVS.quotes.table.QuarterTableModel;
import CVS.quotes.table.SerialTableModel;
import CVS.quotes.table.TableFactory;
import CVS.quotes.table.TradeHistoryTableModel;
import CVS.quotes.table.TradeLogTableModel;
import CVS.util.ErrorReporter;
import CVS.workspace.AbstractContentPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SpringLayout;
import javax.swing.plaf.basic.BasicSplitPaneUI;

   public class EpxContentPane2 extends ComponentPanel implements ModelListener
   {
      /**
       * These fields are package-private, so SpreadFilterListener reads spreadLogTable directly
       * from the owner pane.
       */
      QuoteTable futuresTable;
      QuoteTable optionsTable;
      QuoteTable serialMonthsTable;
      QuoteTable packsTable;
      QuoteTable standardPacksTable;
      QuoteTable packLogTable;
      QuoteTable spreadLogTable;
      QuoteTable symbolTable;
       
      /**
       * splitPane separates the standard packs panel on its left from lowerPanel on its right;
       * innerSplitPane, inside lowerPanel, separates futuresPanel from rightPanel.
       */
      private JSplitPane splitPane = new JSplitPane();
      private JSplitPane innerSplitPane = new JSplitPane();
      
      private JPanel futuresPanel = new JPanel();
      private JPanel symbolPanel = new JPanel();
      private JPanel rightPanel = new JPanel();
      private JPanel packsPanel = new JPanel();
      private JPanel lowerPanel = new JPanel();  
      
      private CollapsiblePanel packLogsBox;
      private CollapsiblePanel spreadLogsBox;
      
      private JScrollPane spreadLogScroll;
      private JScrollPane packLogScroll;
      
      /**
       * Package-private for SpreadFilterListener, which reads its selected index and copies it
       * into filterIndex.
       */
      JComboBox spreadFilterCombo;
  
      
      /**
       * Holds every ReportType constant; SymbolSelectListener reads the selection and hands it to
       * presenter.
       */
      JComboBox symbolCombo;
      
      /**
       * Initial styles size the panels in buildLayout; applyFont replaces both with styles derived
       * from the current font.
       */
      private Font boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
      private Font plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      private JLabel symbolLabel;
      private JLabel futuresLabel;
     
      private JLabel serialLabel;
      private JLabel packsLabel;
      private JLabel packLogLabel; 
      private JLabel spreadLogLabel;
      
      /**
       * Holds the values saveState writes and restoreState reads, plus the font adapter used by
       * applyFont and changeFont; release sets it to null.
       */
      protected AppearanceSettings state = new AppearanceSettings();
     
       
   	  protected EpxContractModel presenter;
       
   	  /**
   	   * Current instrument, SR3 by default; saved by its label under the symbol key and updated by
   	   * SymbolSelectListener.
   	   */
   	  protected ReportType symbol =ReportType.SR3;
   	  /**
   	   * Position in the spread filter combo's five entries, saved under the filter key and set by
   	   * SpreadFilterListener.
   	   */
   	  protected int filterIndex = 0;
      
      
      
      /**
       * Divider positions as whole percentages: leftPercent of splitPane's width, rightPercent of
       * the width left for innerSplitPane after the outer divider. captureDividers fills them from
       * pixels and applyDividers turns them back into pixels.
       */
      protected int leftPercent = 35;
      protected int rightPercent = 50;
      
      /**
       * One listener instance is attached to both dividers in the constructor.
       */
      protected DividerListener dividerListener  = new DividerListener(this);
      private TableMouseListener tableMouseListener = new TableMouseListener(this);
     
      
      /**
       * LabelTexts.acquire is paired with LabelTexts.releaseRef in release. The presenter is
       * created and listened to before buildLayout, which passes it to every table through
       * TableFactory. The divider casts that follow assume a BasicSplitPaneUI and throw
       * ClassCastException under any other split-pane UI.
       */
      public EpxContentPane2(AbstractContentPane epx)
      {
         LabelTexts.acquire();
         presenter = new EpxContractModel();
         this.presenter.addListener(this);
         buildLayout();
         
         ((BasicSplitPaneUI)splitPane.getUI()).getDivider().addMouseListener(this.dividerListener);
         ((BasicSplitPaneUI)innerSplitPane.getUI()).getDivider().addMouseListener(this.dividerListener);
      }



      @Override
      public void release()
      {
         // When canClose() returns true the method returns at once, before the try, so neither the
         // tables, the presenter nor super.release are touched.
         if (canClose())
         {
            return;
         }

         // An exception from any step jumps to the report and skips every step after it, but
         // finally still calls super.release.
         try
         {
            futuresTable.dispose();
            optionsTable.dispose();
            serialMonthsTable.dispose();
            packsTable.dispose();
            standardPacksTable.dispose();
            packLogTable.dispose();
            spreadLogTable.dispose();
            
            state = null;
            this.presenter.removeListener(this);
            presenter.release();
            // With presenter null, SymbolSelectListener returns early, so later combo events do
            // nothing.
            presenter = null;
            
            LabelTexts.releaseRef();
         }
         catch (Exception ex)
         {
            ErrorReporter.report(ex, this.getClass(),
                  "epx content pane release:");
         }
         finally
         {
            super.release();
         }
      }

      public AppearanceSettings getState()
      {
         return state;
      }



	/**
	 * The keys written here must match those read back in restoreState; the symbol is stored as
	 * its label and the filter as a combo index, not as text.
	 */
	public void saveState(String path)
	{
				
		state.setValue("Spread Logs Expanded", spreadLogsBox.isExpanded());
		state.setValue("Packs Logs Expanded", packLogsBox.isExpanded());
		
		
		state.setValue("symbol", symbol.getLabel()); 
		state.setValue("filter", filterIndex);
	
		
		
		state.saveToFile(path);		
				
	} 


	/**
	 * Restore state 
	 */
	public void restoreState(String path)
	{
		// Only fields are restored here; the combos are not reselected, which syncControls does
		// from symbol and filterIndex.
		state.loadSettings(path);
		
		
		// A missing value falls back to SR3; a label that matches neither SR3 nor SR1, ignoring
		// case, leaves symbol unchanged.
		Object e = state.getValue("symbol");
		
		if (e != null)
		{
			String s = e.toString();
			
			if (s.equalsIgnoreCase("SR3"))
				symbol = ReportType.SR3;
			
			if (s.equalsIgnoreCase("SR1"))
				symbol = ReportType.SR1;
			
		}
		else
			symbol = ReportType.SR3;
			
		// These casts unbox the stored values, so the file must hold filter as an Integer and both
		// expanded flags as Booleans; a null or other type throws here, before the boxes or fonts
		// are updated.
		filterIndex = (int)state.getValue("filter");
		
		boolean  spreadLogsExpanded = (boolean)state.getValue("Spread Logs Expanded");
		boolean packLogsExpanded = (boolean)state.getValue("Packs Logs Expanded");
		
		packLogsBox.setExpanded(packLogsExpanded);
		
		spreadLogsBox.setExpanded(spreadLogsExpanded);
		
		// Tables are refreshed first, then labels, combos and panel sizes follow the font held by
		// the loaded font adapter.
		refreshTables();
		
		if (state != null)
		      applyFont(FontUtils.getEffectiveFont(state.getFontAdapter()));
		
	}
	
	/**
	 * Same refresh as restoreState but from default settings; symbol, filterIndex and the expanded
	 * state of both log boxes stay as they are.
	 */
	public void reload()
	{
		state.loadDefaultSettings();

		refreshTables();

		if (state != null)
		      applyFont(FontUtils.getEffectiveFont(state.getFontAdapter()));
		

	}

	/**
	 * Setting the combo selections fires their action listeners, so SymbolSelectListener sends
	 * symbol to presenter and SpreadFilterListener reapplies filterIndex to the spread log.
	 */
	protected void syncControls()
	{
		refreshTables();

		if (state != null)
		      applyFont(FontUtils.getEffectiveFont(state.getFontAdapter()));
		
		symbolCombo.setSelectedItem(symbol);
		spreadFilterCombo.setSelectedIndex(filterIndex);
		

	}
    
	/**
	 * Each table is checked for null, so this can run before buildLayout has created them. The two
	 * log tables get a new font and a repaint but no refreshSettings call.
	 */
	public void refreshTables()
	{
		if (futuresTable != null)
		{
			futuresTable.applyFont();
			futuresTable.refreshSettings();
			futuresTable.repaint();
		}
		
		if (optionsTable != null)
		{
			optionsTable.applyFont();
			optionsTable.refreshSettings();
			optionsTable.repaint();
		}
		
		if (serialMonthsTable != null)
		{
			serialMonthsTable.applyFont();
			serialMonthsTable.refreshSettings();
			
			serialMonthsTable.repaint();
		}
		
		if (packsTable != null)
		{
			packsTable.applyFont();
			
		   	packsTable.refreshSettings();
			packsTable.repaint();
		}
			
		
		
		if (standardPacksTable != null)
		{
			standardPacksTable.applyFont();
			standardPacksTable.refreshSettings();
			standardPacksTable.repaint();
		}
		
		if (packLogTable != null)
		{
			packLogTable.applyFont();
			packLogTable.repaint();
		}
		
		if (spreadLogTable != null)
		{
			spreadLogTable.applyFont();
			spreadLogTable.repaint();
		}
		
	}
      
		 
	
	
	
	 // -- elements creation / handling --
     
     protected void buildLayout()
     {  TableFactory f = new TableFactory(presenter,state);
    	 
    	// Example: with 'W' 12 pixels wide and a line height of 16, panelWidth is 12*10+25 = 145
    	// and panelHeight is 26. applyFont repeats both formulas after a font change.
    	int panelWidth = (FallbackFont.getMetrics(plainFont).charWidth('W') * 10) + 25;  
   	    int panelHeight = FallbackFont.getMetrics(plainFont).getHeight() + 10;
   	    
   	   	   	    
    	
      //----- futures table
    	
    	futuresLabel = new JLabel(Messages.getMessage("Epx", "id_eurodollar_futures"));
    	futuresLabel.setFont(boldFont);
    
    	// CONFIGURE FUTURES TABLE   
        futuresTable = f.createFirstFiveQuarterTable();
        
        // add listener
      

        futuresTable.addMouseListener(tableMouseListener);
        
        // With auto-creation off, a structure change in the model no longer rebuilds the columns
        // the factory set up; every table below is configured the same way.
        futuresTable.setAutoCreateColumnsFromModel(false);
        
         // No horizontal scrollbar is ever shown; a vertical one appears only when rows overflow.
         JScrollPane sc0 = new JScrollPane(futuresTable,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        sc0.setPreferredSize(new Dimension(panelWidth, panelHeight+10));
        sc0.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        sc0.setMinimumSize(new Dimension(50,100));
        
        //  ----------
        serialLabel = new JLabel(Messages.getMessage("Epx", "id_serial_months"));
       
        serialLabel.setFont(boldFont);
        
        // CONFIGURE SERIAL TABLE   
        
        serialMonthsTable = f.createFirstTwoSerialsTable();
        
        // add listener
      

        serialMonthsTable.addMouseListener(tableMouseListener);
        
        serialMonthsTable.setAutoCreateColumnsFromModel(false);
        
        JScrollPane sc = new JScrollPane(serialMonthsTable,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        
       sc.setPreferredSize(new Dimension(500, 70));
        sc.setMaximumSize(new Dimension(Integer.MAX_VALUE, 70));
        sc.setMinimumSize(new Dimension(50,70));
        // --- end serial months tab
        
        
      //-- add futures panel items
        
        futuresPanel.setLayout(new GridBagLayout());
        
        // One constraints object is reused for all four rows, so each setting carries into the
        // next row unless reset. Only row 1 gets weighty 1.0, so extra vertical space goes to the
        // first quarter table while both labels and the serial table stay at their preferred
        // heights.
        GridBagConstraints c = new GridBagConstraints();
        
        c.fill = GridBagConstraints.HORIZONTAL; 
        c.gridx = 0;   
        c.gridy = 0;   
        
        futuresPanel.add(futuresLabel, c);
        futuresLabel.setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5));
       
        
        
        c.fill = GridBagConstraints.BOTH; 
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.gridy = 1;
        
        
        futuresPanel.add(sc0, c); 
      
        c.fill = GridBagConstraints.HORIZONTAL; 
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridy = 2;
        
        futuresPanel.add(serialLabel, c);   
        serialLabel.setBorder(BorderFactory.createEmptyBorder(20, 5, 5, 5)); 
       
        c.fill = GridBagConstraints.BOTH; 
        c.gridy = 3;
        
        futuresPanel.add(sc, c);
        
        
        futuresPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        futuresPanel.setPreferredSize(new Dimension(panelWidth, panelHeight+10));
        futuresPanel.setMinimumSize(new Dimension(20,20));
        
        futuresPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        //------------------- END FUTURES and SERIALS panel elements addition --
        
        innerSplitPane.setLeftComponent(futuresPanel);
        
       // CONFIGURE OPTIONS table
        optionsTable = f.createSecondFiveQuarterTable();
        
        // add listener
   
        optionsTable.addMouseListener(tableMouseListener);
      
        
        // end listener
      
        optionsTable.setAutoCreateColumnsFromModel(false);
        
         JScrollPane sc1 = new JScrollPane(optionsTable,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        sc1.setPreferredSize(new Dimension(500, 500));
        sc1.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        sc1.setMinimumSize(new Dimension(50,100));
        
        // CONFIGURE Packs And bundles case
        packsTable = f.createSecondTwoSerialsTable();
       
        // add listener
     
        packsTable.addMouseListener(tableMouseListener);
        
        // end listener
        
        packsTable.setAutoCreateColumnsFromModel(false);
        
        JScrollPane sc2 = new JScrollPane(packsTable,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        
        sc2.setPreferredSize(new Dimension(100,70));
        sc2.setMaximumSize(new Dimension(Integer.MAX_VALUE, 70));
        sc2.setMinimumSize(new Dimension(50,70));
        
    // ---- end serial tab
        
        // ADD right panel elements
        rightPanel.setLayout(new GridBagLayout());
        
        // Same four-row grid as futuresPanel. The two blank labels use the same borders as the
        // titles on the other side, so rows on both sides of innerSplitPane start at matching
        // heights.
        GridBagConstraints c1 = new GridBagConstraints();
        
        c1.fill = GridBagConstraints.HORIZONTAL; 
        c1.gridx = 0;   
        c1.gridy = 0;   
        
        JLabel optionsLabel = new JLabel(" ");
        rightPanel.add(optionsLabel, c1);
        optionsLabel.setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5));
       
        c1.fill = GridBagConstraints.BOTH; 
        c1.weightx = 1.0;
        c1.weighty = 1.0;
        c1.gridy = 1;
        
        rightPanel.add(sc1, c1);  
        
        c1.fill = GridBagConstraints.HORIZONTAL; 
        c1.weightx = 0.0;
        c1.weighty = 0.0;
        c1.gridy = 2;
        
        JLabel packsSpacerLabel = new JLabel(" ");
        rightPanel.add(packsSpacerLabel, c1);   
        packsSpacerLabel.setBorder(BorderFactory.createEmptyBorder(20, 5, 5, 5)); 
        
        c1.fill = GridBagConstraints.BOTH; 
        c1.gridy = 3;
        
        rightPanel.add(sc2,c1);
        
        rightPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        rightPanel.setPreferredSize(new Dimension(500, 500));
        rightPanel.setMinimumSize(new Dimension(20,20));
        
        rightPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        // ---------- end right panel elements addition------
        
        innerSplitPane.setRightComponent(rightPanel);
        
   
      
        // lowerPanel holds only innerSplitPane and is the right side of splitPane, so its width is
        // what captureDividers divides by for rightPercent.
        lowerPanel.add(innerSplitPane);
        lowerPanel.setLayout(new BoxLayout(lowerPanel, BoxLayout.X_AXIS));
        lowerPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        lowerPanel.setPreferredSize(new Dimension(panelWidth, panelHeight+10));
        lowerPanel.setMinimumSize(new Dimension(20,20));
        
        
        splitPane.setRightComponent(lowerPanel);
        
       
        
        // standard packs case
        
        packsLabel = new JLabel(Messages.getMessage("Epx", "id_standard_pack_and_bundles"));
        packsLabel.setFont(boldFont);
 
        standardPacksTable = f.createPacksAndBundlesTable();
        
       // add listener
              
        standardPacksTable.addMouseListener(tableMouseListener);
        
        // end listener
        
        standardPacksTable.setAutoCreateColumnsFromModel(false);
        
        JScrollPane sc3 = new JScrollPane(standardPacksTable,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      	 
       
        packsPanel.setLayout(new GridBagLayout());
        
        GridBagConstraints c2 = new GridBagConstraints();
     
        
        c2.fill = GridBagConstraints.HORIZONTAL; 
        c2.gridx = 0;   
        c2.gridy = 0;   
        
        packsPanel.add(packsLabel, c2);
        packsLabel.setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5));
       
        c2.fill = GridBagConstraints.BOTH; 
        c2.weightx = 1.0;
        c2.weighty = 1.0;
        c2.gridy = 1;
        
        packsPanel.add(sc3, c2);  
        packsPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        packsPanel.setPreferredSize(new Dimension(panelWidth, panelHeight+10));
        packsPanel.setMinimumSize(new Dimension(20,20));
        
        packsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));


       
        // The standard packs panel sits left of splitPane's divider, whose position gives
        // leftPercent.
        splitPane.setLeftComponent(packsPanel);
    
      
        //-- end standard packs panel addition
        
       // pack log
       
        packLogLabel = new JLabel(Messages.getMessage("Epx", "id_pack_and_bundles_logs"));
        packLogLabel.setToolTipText(Messages.getMessage("Epx", "id_pack_and_bundles_logs"));
        
        packLogLabel.setFont(boldFont);
        
        
        
        
        JPanel packPanel = new JPanel();
        
        packLogTable = f.createDefaultTable();
        
        packLogTable.addMouseListener(tableMouseListener);
       
        
        packLogTable.setAutoCreateColumnsFromModel(false);
        
         packLogScroll = new JScrollPane(packLogTable,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      	
         packPanel.setLayout(new GridBagLayout());
        
        GridBagConstraints c4 = new GridBagConstraints();
     
        
        c4.fill = GridBagConstraints.HORIZONTAL; 
        c4.gridx = 0;   
        c4.gridy = 0;   
        
        packPanel.add(packLogLabel, c4);
        packLogLabel.setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5));
       
        c4.fill = GridBagConstraints.BOTH; 
        c4.weightx = 1.0;
        c4.weighty = 1.0;
        c4.gridy = 1;
        
        packPanel.add(packLogScroll, c4);  
        
       
     
        packPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        
        // The pack log box starts collapsed; restoreState later applies the saved Packs Logs
        // Expanded flag.
        packLogsBox = new CollapsiblePanel(packPanel ,(byte) 3);
        
        packLogsBox.setBoxSize(300, 100);
        
        
        packLogsBox.setExpanded(false);


        // add tooltip for button
        
        packLogsBox.setExpanded(false);
        
        packLogsBox.setExpandedTooltip(Messages.getMessage("Epx", "id_pack_and_bundles_logs"));
        packLogsBox.setCollapsedTooltip(Messages.getMessage("Epx", "id_pack_and_bundles_logs"));
        
         
        // end tooltip extra code
        
       // spread log
         spreadLogLabel = new JLabel(Messages.getMessage("Epx", "id_eurodollar_spreads_log"));
         
         spreadLogLabel.setFont(boldFont);
         
         JPanel spreadPanel = new JPanel();
        
         spreadLogTable = f.createPlainTable();
        
         spreadLogTable.addMouseListener(tableMouseListener);

         
         //  end spread listener
        
           spreadLogTable.setAutoCreateColumnsFromModel(false);
           
            // Unlike the other tables, the spread log always shows its vertical scrollbar.
            spreadLogScroll = new JScrollPane(spreadLogTable,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
         
         
         //  panel for filter combo
           spreadFilterCombo = new JComboBox();
           spreadFilterCombo.setFont(plainFont);
           
           // The order of these entries matters: SpreadFilterListener switches on the selected
           // index, not the text, and filterIndex saves that index.
           final String[] values =
         	{
            		     
         	 Messages.getMessage("Epx", "id_all_spreads"),
         	 Messages.getMessage("Epx", "id_futures_spreads_only"),
         	 Messages.getMessage("Epx", "id_options_spreads_only"),
         	 Messages.getMessage("Epx", "id_combination_spreads_only"),
         	 Messages.getMessage("Epx", "id_pack_and_bundle_spreads_only")
         			
         	};
         	
         	spreadFilterCombo.setModel(new DefaultComboBoxModel(values));
  
        	 spreadFilterCombo.addActionListener(new SpreadFilterListener(this)); 
           
         //-------------
        	 spreadPanel.add(spreadLogLabel);
        	 spreadPanel.add(spreadFilterCombo);
        	 spreadPanel.add(spreadLogScroll);
        	 
        	 // Label at top left, combo 10 pixels right of the label, log 10 pixels below the
        	 // combo. The last two constraints put the panel's east and south edges 5 pixels past
        	 // the scroll pane, so the panel's size follows the log's preferred size.
        	 SpringLayout slayout = new SpringLayout();
        	 
        	 spreadPanel.setLayout(slayout);
        	 
        	 slayout.putConstraint(SpringLayout.WEST,spreadLogLabel, 5, SpringLayout.WEST, spreadPanel);
        	 slayout.putConstraint(SpringLayout.NORTH,spreadLogLabel, 10, SpringLayout.NORTH, spreadPanel);
        	 
        	 slayout.putConstraint(SpringLayout.WEST,spreadFilterCombo, 10, SpringLayout.EAST, spreadLogLabel);
        	 slayout.putConstraint(SpringLayout.NORTH,spreadFilterCombo, 8, SpringLayout.NORTH, spreadPanel);
        	 
        	 slayout.putConstraint(SpringLayout.NORTH,spreadLogScroll, 10, SpringLayout.SOUTH, spreadFilterCombo);    	 
        	 slayout.putConstraint(SpringLayout.WEST,spreadLogScroll, 5, SpringLayout.WEST, spreadPanel);    	 

        	 slayout.putConstraint(SpringLayout.EAST,spreadPanel, 5, SpringLayout.EAST, spreadLogScroll);
        	 slayout.putConstraint(SpringLayout.SOUTH,spreadPanel, 5, SpringLayout.SOUTH, spreadLogScroll);
          
          // The spread log box starts expanded, the opposite of the pack log box; restoreState
          // applies the saved Spread Logs Expanded flag.
          spreadLogsBox = new CollapsiblePanel(spreadPanel,(byte) 0 );
          
          spreadLogsBox.setBoxSize(100, 200);
          
            
         // add tooltip for button
            
            spreadLogsBox.setExpanded(true);
            
            spreadLogsBox.setExpandedTooltip(Messages.getMessage("OrderEntry", "id_eurodollar_spreads_log"));
            spreadLogsBox.setCollapsedTooltip(Messages.getMessage("OrderEntry", "id_eurodollar_spreads_log"));
            
          
      //----------
      
        // symbol panel building
        
   	   
         symbolPanel = new JPanel();
         
         symbolCombo = new JComboBox();
         
         symbolCombo.setFont(plainFont);

         symbolLabel =  new JLabel(Messages.getMessage("General", "id_select_symbol") + ": ");
   
         symbolLabel.setFont(boldFont);
         
         SpringLayout layout = new SpringLayout();
         
         symbolPanel.setLayout(layout);
         
         symbolPanel.add(symbolLabel);
         symbolPanel.add(symbolCombo);
          
         
        // The panel's preferred, minimum and maximum sizes all come from panelWidth and
        // panelHeight; applyFont resets the preferred and maximum sizes after a font change.
        symbolPanel.setPreferredSize(new Dimension(panelWidth + 10,panelHeight+10));
        symbolPanel.setMinimumSize(new Dimension(panelWidth + 10,panelHeight+10));
        symbolPanel.setMaximumSize(new Dimension(panelWidth + 10,panelHeight+10));
        
        
        symbolCombo.setPreferredSize(new Dimension(panelWidth+50, 20));
        symbolCombo.setMinimumSize(new Dimension(panelWidth +50,20));
        symbolCombo.setMaximumSize(new Dimension(panelWidth + 50,20));
             
       
         
        layout.putConstraint(SpringLayout.WEST,symbolLabel, 5, SpringLayout.WEST, symbolPanel);
        layout.putConstraint(SpringLayout.WEST,symbolCombo, 5, SpringLayout.EAST, symbolLabel);
    
        symbolCombo.setModel(new DefaultComboBoxModel(ReportType.values()));    
        
       symbolCombo.addActionListener(new SymbolSelectListener(this));
    
        // The selection is cleared after the listener is attached. SymbolSelectListener returns on
        // a null item, so no instrument reaches presenter until the user or syncControls picks
        // one.
        symbolCombo.setSelectedItem(null);
        
        // end symbol table and label creation section
        
             
        
        this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.setLayout( new BorderLayout());
        // add all elements to this panel
       
       
        
        symbolPanel.setAlignmentX(LEFT_ALIGNMENT);
        
        // BorderLayout regions: symbol selector on top, spread log at the bottom, pack log on the
        // left and both split panes in the center.
        this.add(symbolPanel, BorderLayout.NORTH);
       
       
        this.add(spreadLogsBox,BorderLayout.SOUTH);
      
        
        this.add(packLogsBox, BorderLayout.WEST);
        this.add(splitPane, BorderLayout.CENTER);
    	
        splitPane.setBorder(javax.swing.BorderFactory.createCompoundBorder
                 (javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5),
                         javax.swing.BorderFactory.createLineBorder (Color.BLACK)));  
    	
    	
    	
    	 splitPane.addComponentListener(new ComponentsContingency(this));
    	
    	 innerSplitPane.setBorder(null);



     }
     
     
     
     /**
      * Converts the current divider pixels into leftPercent and rightPercent. Example: splitPane
      * 1000 wide with its divider at 350 gives leftPercent 35; the inner width is 1000-350-6 =
      * 644, and an inner divider at 322 gives rightPercent 50.
      */
     protected void captureDividers()
     {

         try
         {
            int leftPx = splitPane.getDividerLocation();
            
            int totalWidth = splitPane.getWidth();

            // The float division does not throw on a zero width.
            double leftPxPc = 100.0f * (float) leftPx / (float) totalWidth;

            // the 6 pixels are the outer divider
            int innerTotalWidth = totalWidth - leftPx - 6;
            
            double rightPc = 100.0f
                  * (float) innerSplitPane.getDividerLocation() / (float) innerTotalWidth;

            // Both fields are assigned only after both ratios are computed, so an exception leaves
            // the old percentages in place and the empty catch discards it.
            leftPercent =  (int) Math.round(leftPxPc);
            rightPercent =  (int) Math.round(rightPc);
         }
         catch (Exception ex)
         {
         }
     }
     
     protected void applyDividers()
     {
        splitPane.validate();

        float totalWidth = splitPane.getWidth();

        // Example: width 1000 and leftPercent 35 give leftPx 350; the inner width is then 644 and
        // rightPercent 50 gives rightPx 322, the inverse of captureDividers.
        int leftPx = Math.round((totalWidth * (float) leftPercent) / 100.0f);
     
        splitPane.setDividerLocation(leftPx);

        // The inner width uses the rounded leftPx just set and subtracts the same 6 pixels that
        // captureDividers subtracts.
        int innerTotalWidth = Math.round((totalWidth - (float) leftPx - 6) );
        
        
        int rightPx = Math.round(((float) innerTotalWidth * (float) rightPercent) / 100.0f);
        
        innerSplitPane.setDividerLocation(rightPx);

        innerSplitPane.validate();
     }
     
    
     /**
      * Both methods skip the call while symbolCombo is null, so a load-state event before
      * buildLayout has created the combo does nothing.
      */
     public void disableSymbol()
     {
        if (symbolCombo != null)
        {
           this.symbolCombo.setEnabled(false);
        }
     }
     public void enableSymbol()
     {
        if (symbolCombo != null)
        {
           this.symbolCombo.setEnabled(true);
        }
     }

     /**
      * Gets the symbol of this content pane
      * @return the symbol
      */
    
     public String getSymbol()
     {
        String symbol = "";
        
        if (symbolTable != null)
        {
            symbol = ((QuoteTableModel)symbolTable.getModel()).toTabText();
        }
        return symbol;

     }

    

   
     
     /**
      * Prints the contract grid of this pane in landscape orientation.
      */
    
     public void subscribe()
     {
         Printer.getInstance().printDefault(new ContractGridPainter(this),Printer.landscape);
     }

   
	@Override
	public void onStateChanged(LoadState state)
	{
		// The symbol can be changed only when history is loaded or the model is empty; any other
		// load state disables the combo.
		if ((state == LoadState.HISTORY_LOADED) || (state == LoadState.EMPTY))
		{
			enableSymbol();
		} else
		{
			disableSymbol();
		}

	}
	
	/**
	 * Quote updates need no work in this pane and are ignored.
	 */
	@Override
	public void onQuotesUpdated(QuoteModel data,ObjectListView view)
	{
		
	}
	

	/**
	 * Passes the time basis to the price format of six table models. Each cast assumes the model
	 * type TableFactory created; a ClassCastException, or a NullPointerException from a table not
	 * yet built, is reported, and the tables after it keep their old format.
	 */
	public void setData(TimeBasis tb)
	{
	
		try
		{
			((QuarterTableModel)this.futuresTable.getModel()).setPriceFormat(tb);
			((QuarterTableModel)this.optionsTable.getModel()).setPriceFormat(tb);
			
			((SerialTableModel)this.serialMonthsTable.getModel()).setPriceFormat(tb);
			((SerialTableModel)this.packsTable.getModel()).setPriceFormat(tb);
			
			((TradeLogTableModel)this.packLogTable.getModel()).setPriceFormat(tb);

			((TradeHistoryTableModel)this.spreadLogTable.getModel()).setPriceFormat(tb);

		}	catch (Exception ex)
		{
			ErrorReporter.report(ex,this.getClass());
		} // end try/catch here

		 
		
		
	}

	/**
	 * Scales the given font through the font adapter and applies it to tables, labels and combos,
	 * but only when isFontModifiedBy reports a change for this pane's current font and the
	 * difference type minus component.
	 */
	public  void changeFont(int component, int type, Font font)
	{
		Font derivedFont = font;
		
	      
		
		if (!FontUtils.isFontModifiedBy(state.getFontAdapter(), this.getFont(), font, type - component))
		   return;
		
		// The scaled font replaces the incoming one; refreshTables runs before applyFont so the
		// tables are updated first.
		derivedFont = FontUtils.scaleFont(state.getFontAdapter(), font, component, type);
		
	      
	   
	   refreshTables();
	   
	   applyFont(derivedFont);
		
	}


	

	/**
	 * Derives plain and bold styles from the given font, then resizes the combos and the symbol
	 * panel with the same formulas as buildLayout.
	 */
	void applyFont(Font derivedFont)
	{
		
		// Returns without changes when the font adapter reports this pane's current font as
		// unmodified.
		if (!FontUtils.isFontModified(state.getFontAdapter(), this.getFont()))
		   return;
		
		plainFont = FontFactory.deriveFontByStyle(derivedFont, FontStyle.STYLE_PLAIN);
		   boldFont  = FontFactory.deriveFontByStyle(derivedFont, FontStyle.STYLE_BOLD); 
		   
		   int panelWidth = (FallbackFont.getMetrics(plainFont).charWidth('W') * 10) + 25;  
	   	    int panelHeight = FallbackFont.getMetrics(plainFont).getHeight() + 10;
	   	    
	   	    symbolCombo.setFont(plainFont);
	   	    
	   	   
	   	   symbolCombo.setPreferredSize(new Dimension(panelWidth+50, panelHeight));
	   	   
	   	   
	   	   spreadFilterCombo.setFont(plainFont);
	   	
	   	   symbolCombo.setMaximumSize(new Dimension(panelWidth + 50,panelHeight));
	   	   
	   	   symbolPanel.setPreferredSize(new Dimension(panelWidth + 10,panelHeight+10));
		   symbolPanel.setMaximumSize(new Dimension(panelWidth + 10,panelHeight+10));
		   
		   
		   symbolLabel.setFont(boldFont);
	       
	       futuresLabel.setFont(boldFont);
	     
	       serialLabel.setFont(boldFont);
	       packsLabel.setFont(boldFont);
	    
	       packLogLabel.setFont(boldFont);
	       spreadLogLabel.setFont(boldFont);
	      
	    
		   // setFont runs last, so this pane's font, which both font checks compare against,
		   // becomes the derived font.
		   setFont(derivedFont);
				
	
		   
	}
}
