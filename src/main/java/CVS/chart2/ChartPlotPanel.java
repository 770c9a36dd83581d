package CVS.chart2;

import CVS.ComponentsV2.ComponentPanel;
import CVS.cache.ContractCode;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

/*
   Chart plot area is :
    - plot view
    - scale (strikes scale at the bottom, values scale on the right)
    - legend
                                                                    _
    +----------------------------------------------------------+
    |                                                    | y   |
    |                                                    | -   |
    |                                                    | s   |
    |                                                    | c   |
    |                                                    | a   |
    |                                                    | l   |
    |                                                    | e   |
    |              chart view here                       |     |
    |                                                    |     |
    |                                                    |     |
    |                                                    |     |
    |                                                    |     |
    |                                                    |     |
    |----------------------------------------------------+-----|
    |                                                         |
    |                                                         |
    |                  x - scale                              |
    |                                                         |
    +----------------------------------------------------------+
*/
class ChartPlotPanel extends ComponentPanel implements OptionChartListener {
   
   // font metrics
   private int fontSize;

   // contents areas
   private OptionChartView plotArea;
   private StrikeScale xAxis;
   private ValueScale yAxis;
   private ChartArea grid;
   private Highlighter2 legend;

   // mouse handler
   private ChartMouseHandler scroller;

   // listener
   private SelectionListener selectionListener;

   /**
    * The scale, grid and legend areas are painted by this panel and get their bounds in doLayout.
    */
   public ChartPlotPanel()
   {
      // axis
      xAxis = new StrikeScale();
      yAxis = new ValueScale();

      // grid
      grid = new ChartArea();

      // legend/highlighter
      legend = new Highlighter2();

      // create plot view
      plotArea = new OptionChartView();

      // mouse handler
      scroller = new ChartMouseHandler(this);

      // listen to data notifications (new sets of points)
      plotArea.addListener(this);
   }

   /**
    * The view listener is removed before the areas are released, so no view change reaches
    * released areas.
    */
   @Override
   public void close()
   {
      // check
      if (canClose()) return;

      // remove listener
      plotArea.removeListener(this);

      // mouse handler
      scroller.release();

      // contents areas
      plotArea.release();
      legend.release();
      grid.release();
      yAxis.release();
      xAxis.release();

      // common work
      super.close();
   }

   public OptionChartView getPlotArea()
   {
      return plotArea;
   }

   public Highlighter2 getLegend()
   {
      return legend;
   }

   /**
    * Passing the same instance again is how refresh() makes the view reload its items.
    */
   public void setChartData(OptionsChartData data)
   {
      // pass data to the plot view
      plotArea.setDataSource(data);
   }

   // graphical

   public void applyFont(Font font)
   {
      // save font size
      fontSize = font.getSize();

      // update axis
      xAxis.setFont(font);
      yAxis.setFont(font);

      // legend
      legend.setFont(font);

      // repaint
      repaint();
   }

   public void setColors(Color inner, Color text, Color axis)
   {
      // background
      setBackground(inner);

      // text
      setForeground(text);

      // axis
      xAxis.setColors(inner,text);
      yAxis.setColors(inner,text);

      // grid
      grid.setColors(inner,axis);

      // legend
      legend.setColors(inner,text,axis);

      // repaint
      repaint();
   }

   // on resize

   @Override
   public void doLayout()
   {
      super.doLayout();

      try {

         // compute strut sizes
         int rightSize = 30 + fontSize * 4;
         // Font size 12 gives a right strip of 30 + 48 = 78 px and a bottom strip of 20 px. Before
         // applyFont the sizes are 30 and 8.
         int bottomSize = 8 + fontSize;

         // set sizes
         plotArea.setSize(getWidth()-rightSize,getHeight()-bottomSize);

         // set axis sizes
         xAxis.setBounds(0,getHeight()-bottomSize,getWidth()-rightSize,bottomSize);
         // The value scale starts 2 px down. The legend is given the bounds only after all three
         // areas are set.
         yAxis.setBounds(getWidth()-rightSize,2,rightSize,getHeight()-bottomSize);

         // grid
         grid.setBounds(0,0,getWidth()-rightSize,getHeight()-bottomSize);

         // legend
         legend.setAreas(grid.getBounds(),xAxis.getBounds(),yAxis.getBounds());

      } catch (Throwable t) {
         ErrorReporter.report(t, getClass(), "AO - charts - component resized");
      }
   }

   // listeners

   @Override
   public void chartViewChanged(OptionChartView source)
   {
      // pass to components
      xAxis.setChart(source);
      yAxis.setChart(source);
      grid.setView(source);
      // All areas share the same view, so scales, grid and legend describe the same point set.
      legend.setModel(source);

      // repaint
      repaint();
   }

   // painting

   @Override
   public void paintComponent(Graphics gx)
   {
      // Scales and grid are drawn first and the legend last, so the legend is drawn over them.
      super.paintComponent(gx);

      // paint areas
      xAxis.paint(gx);
      yAxis.paint(gx);
      grid.paint(gx);
      legend.paint(gx);
   }

   /*
    * Selection
    */

   public void setSelectionListener(SelectionListener listener)
   {
      selectionListener = listener;
   }

   /**
    * Null entries and entries without a contract are ignored, so the listener never receives null.
    */
   void onPointSelected(int index)
   {
      // get point at given index
      ChartEntry entry = (ChartEntry) plotArea.getPoints().get(index);
      if (entry == null) return;

      // get record
      ContractCode item = entry.getItem();

      // inform listener
      if (selectionListener != null && item != null)
         selectionListener.selectionOccurred(item);
   }


}
