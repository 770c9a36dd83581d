/*
 * Paints the non-tree columns of the positions table: each cell starts from Swing's default
 * rendering, then takes its font and colors from OpenPositionsStyle by the kind of PositionRow at
 * that model row, and its alignment by column id. The model and styles are read on every call, so
 * painting after clear() ends in the error path, which reports the Throwable and returns the
 * renderer as configured so far.
 */
package CVS.openpositions;

import CVS.order.Side;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders cell background and foreground colors.
 */
class PositionCellRenderer extends DefaultTableCellRenderer {
  private PositionsTableModel model;
  private OpenPositionsStyle styles;

  PositionCellRenderer(PositionsTableModel model,OpenPositionsStyle styles) {
    this.model = model;
    this.styles = styles;
  }

  public void clear() {
      model = null;
      styles = null;
  }

  /** 
   * Delegate to the default renderer, then set colors,
   * font and alignment according to row type and column.
   */
  @Override
  public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column) {
    // Starts as this so the catch path still returns a component.
    DefaultTableCellRenderer renderer = this;
    try {
      renderer = (DefaultTableCellRenderer)super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
      renderer.setFont(this.styles.getFont("plainfnt"));
      PositionRow rd = this.model.rowAt(row);
      // Selection colors win over row-type colors, but the Net Pos rule below still overrides the
      // foreground.
      if (isSelected) {
        renderer.setBackground(ColorUtil.selectedBackground);
        renderer.setForeground(ColorUtil.selectedForeground);
      } else {
        if(rd instanceof NetPositionNode) {
          renderer.setBackground(this.styles.getColor("npbg"));
          renderer.setForeground(this.styles.getColor("npfg"));
        } else if(rd instanceof OpenOrderNode) {
          renderer.setBackground(this.styles.getColor("opbg"));
          renderer.setForeground(this.styles.getColor("npfg"));
        } else if(rd instanceof OpenPositionRow) {
          renderer.setBackground(this.styles.getColor("dfbg"));
          renderer.setForeground(this.styles.getColor("dffg"));
        } else {
          renderer.setBackground(this.styles.getColor("dfbg"));
          renderer.setForeground(this.styles.getColor("dffg"));
        }
      }
      String colId = this.model.columnIdAt(column);
      if(colId != null && rd != null) {
        // Instrument and Open/Close are centered; every other column, numbers included, is
        // right-aligned.
        if(colId.equals("Instrument") || colId.equals("Open/Close")) {
          renderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
        } else {
          renderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
        }
        if(colId.equals("Net Pos")) {
          if((rd instanceof OpenOrderNode) || (rd instanceof NetPositionNode)) {
            renderer.setFont(this.styles.getFont("boldfnt"));
          }
          // The Net Pos foreground shows direction: BUY uses posfg and any other side, null
          // included, uses negfg. OpenOrderNode rows keep the color chosen above.
          if(!(rd instanceof OpenOrderNode)) {
	          if(rd.getSide()== Side.BUY) {
              renderer.setForeground(this.styles.getColor("posfg"));
            } else {
              renderer.setForeground(this.styles.getColor("negfg"));
            }
          }
        }
      }
    } catch(Throwable ex) {
    	ErrorReporter.report(ex, getClass(), "OpenPositionsDialog - table cell renderer");
	}
    return(renderer);
  }
}
