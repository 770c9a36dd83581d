package CVS.chart;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Opens the chart style panel's menu where the user clicks it.
 */
class OptionChainsItem extends MouseAdapter
{
      final ChartStylePanel panel ;

      OptionChainsItem(ChartStylePanel panel)
      {
          this.panel = Objects.requireNonNull(panel) ;
      }

      @Override
      public void mouseClicked(MouseEvent e)
      {
          panel.showMenu(e.getX(), e.getY()) ;
      }
}
