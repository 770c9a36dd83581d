package CVS.chart2;

import CVS.ComponentsV2.ComponentPanel;
import CVS.cache.ContractCode;
import CVS.contract.OptionType;
import CVS.collections.ObjectListView;
import CVS.ui.options.OptionsView;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

/*
   Chart pane for options display
   
   A pane includes a small view to select whether to
   plot prices, volumes. etc. It also includes a legend.
*/

class OptionsChartPane extends ComponentPanel implements DataTypeListener {

   // owner
   private OptionType optionType;

   // state
   private boolean active;

   // contents
   private OptionsView chartModel;
   private DataTypeSelector typeSelector; // data type drop-down selector
   private ChartLabel header; // chart title label. changes based on data type
   private ChartPlotPanel chart; // chart

   // chart data
   private OptionsChartData chartData;

   /**
    * Builds the selector, title and plot area only. No chart data exists until a model is set or a
    * data type is chosen, since only those paths call refreshChartData.
    */
   public OptionsChartPane(OptionType type)
   {
      // save state
      optionType = type;

      // create contents
      typeSelector = new DataTypeSelector(this);
      header = new ChartLabel(type);
      chart = new ChartPlotPanel();
      chart.setSelectionListener(this::onContractSelected);

      // create layout
      buildLayout();
   }

   @Override
   public void close()
   {
      // safety check
      // the chart model is not owned by the pane. do not release it
      if (canClose()) return;

      // release data
      if (chartData != null)
      {
         // Releasing stops the data's updater and timer task. Clearing the field keeps a later
         // refresh from comparing against or reusing a released instance.
         chartData.release();
         chartData = null;
      }

      // free contents
      typeSelector.close();
      chart.close();

      // complete common work
      super.close();
   }

   public OptionType getOptionType()
   {
      return optionType;
   }

   public OptionsView getChartModel()
   {
      return chartModel;
   }

   private void buildLayout()
   {
      try {

         // layout header as box layout
         //  - strut of 2 pixels
         //  - glue
         //  - title label
         //  - glue
         //  - chart type selector
         ComponentPanel headerPane = new ComponentPanel();
         headerPane.setOpaque(false);
         headerPane.setLayout(new BoxLayout(headerPane, BoxLayout.X_AXIS));
         headerPane.add(Box.createHorizontalStrut(2));
         headerPane.add(Box.createHorizontalGlue());
         headerPane.add(header);
         headerPane.add(Box.createHorizontalGlue());
         headerPane.add(typeSelector);

         // layout full pane
         this.setLayout(new BorderLayout());
         // The header runs along the top with the title centered between two glues and the
         // selector at the right edge. The chart fills the remaining area.
         this.add(headerPane, BorderLayout.NORTH);
         this.add(chart, BorderLayout.CENTER);

         // border of outer panel - etch
         setBorder(BorderFactory.createEtchedBorder());

      } catch (Throwable t) {
         // Layout failures are reported rather than thrown, so the constructor still completes.
         ErrorReporter.report(t, getClass(), "AO - chart pane - build");
      }
   }

   // get-set

   public void setActive(boolean active)
   {
      this.active = active;
   }

   public DataType getDataType()
   {
      return typeSelector.getDataType();
   }

   /**
    * Changing the type here updates the header and data directly, without relying on a selector
    * callback.
    */
   public void setDataType(DataType type)
   {
      // update type in selector
      typeSelector.setDataType(type);

      // notify header
      header.updateText(type);

      // refresh data
      refreshChartData();
   }

   /**
    * Setting any model, even the current one, triggers a refresh. The header text uses the type
    * currently shown in the selector.
    */
   public void setChartModel(OptionsView model)
   {
      // save model
      chartModel = model;

      // update header
      header.updateText(typeSelector.getDataType());

      // refresh data
      refreshChartData();
   }

   // graphical


   public void applyFont(Font font)
   {
      // text
      typeSelector.applyFont(font);
      header.setLabelFont(font);

      // graphics
      chart.applyFont(font);
   }

   public void setColors(Color inner, Color text, Color axis)
   {
      // background
      setBackground(inner);

      // text
      header.setForeground(text);

      // graphics
      chart.setColors(inner, text, axis);
   }

   // data type notification

   @Override
   public void onDataTypeChanged(DataType dataType)
   {
      // update header
      header.updateText(dataType);

      // refresh chart data
      refreshChartData();
   }

   // data - update

   private void refreshChartData()
   {
      // get current data
      DataType type = getDataType();
      // These locals shadow the fields, so the comparison below works on values read once.
      OptionType optionType = getOptionType();
      OptionsView model = getChartModel();

      // The pane-wide lock keeps two refreshes from both creating and installing new data.
      synchronized (this) {

         // check is update is required
         OptionsChartData cur = chartData;
         // Data is reused only when model, option type and data type are the same instances. Any
         // difference releases the old data and builds a new set.
         if (cur != null)
         {
            // check if things changed
            if (cur.getChartModel() != model ||
                  cur.getOptionType() != optionType ||
                  cur.getDataType() != type)
            {
               // remove data
               cur.release();
            }
            else
            {
               // nothing changed. check if we have data or not
               boolean hasData = true;
               // An empty series counts as having no data, so a set built before strikes were
               // loaded is rebuilt on the next refresh.
               ObjectListView items = cur.getSeries();
               // The list's lock is held while counting so that size and elements are read
               // together.
               synchronized (items.getList()) {
                  if (items.size() == 0)
                     hasData = false;
                  else
                  {
                     // check how many items are NaN
                     int nCheck = 0;
                     int nErr = 0;
                     // For example, 10 entries with 6 NaN and 4 numbers give nCheck 4 < nErr 6, so
                     // the data is rebuilt. A 5/5 split keeps it.
                     for (int i=0; i<items.size() ; i++)
                     {
                        ChartEntry e = (ChartEntry) items.get(i);
                        if (Double.isNaN(e.getValue()))
                           nErr++;
                        else
                           nCheck++;
                     }

                     // check if we have less than 50% of the values. in such case,
                     // the data is recreated
                     if (nCheck < nErr)
                        hasData = false;
                  }
               }

               // keep old data while it is mostly valid
               if (hasData)
                  return;

               // release all
               cur.release();
            }
         }

         // create new data
         chartData = new OptionsChartData(model,optionType,type);

         // pass to chart
         chart.setChartData(chartData);
      }
   }

   /**
    * Invoked by the plot panel with the contract behind a clicked point. It does nothing until a
    * model is set.
    */
   private void onContractSelected(ContractCode contract)
   {
      // safety
      if (chartModel == null || contract == null) return;

      // pass the contract to the strikes table: its row is selected and scrolled to
      int row = chartModel.getStrikesModel().indexOf(contract);
      if (row >= 0)
         chartModel.getStrikesTable().changeSelection(row, 0, false, false);
   }

   // update

   public void refresh()
   {
      // pass the current data again so the chart view reloads its items
      chart.setChartData(chartData);
   }

}
