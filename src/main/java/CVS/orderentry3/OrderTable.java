package CVS.orderentry3;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.ThemeColors;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.orderentry2.NetPosition;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class OrderTable extends SortableTable{
	private NetPosition source;
			/**
			 * Column headers
			 */
			private ObjectList headers;
			
			/**
			 * Column widths based upon font metrics
			 */
			private ObjectList widths;
			
			private SobTableModel tableModel;
			
			private OrderTableRenderer renderer;
			
			
			/**
			 * Initialize and populate the Order table for the provided source
			 * 
			 * @param source 
			 */
			public OrderTable(NetPosition source){
				// The model is installed later through setModel, once headers and widths exist.
				super(null);
				
				Font defaultFont=FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
				FontMetrics metrics=FallbackFont.getMetrics(defaultFont);
				
				this.source=source;
				this.renderer=new OrderTableRenderer(this);
				this.headers=new ObjectList();
				
				headers.add(Messages.getMessage("TableHeaders","id_qty"));
				headers.add(Messages.getMessage("TableHeaders","id_buy_price"));
				headers.add(Messages.getMessage("TableHeaders","id_sell_price"));
				headers.add(Messages.getMessage("TableHeaders","id_profit"));
				
				this.widths=new ObjectList();
				for (int k=0; k<headers.size(); k++){
					// Width is the header text plus two "W" widths, and the last column gets three
					// more. For example, with "W" at 10 px and a 40 px header, a column is 60 px
					// and the last one 90 px.
					int width=metrics.stringWidth((String)headers.get(k))+metrics.stringWidth("W")*2;
					// Compared by identity with the last entry to find the last column.
					if (headers.last()==headers.get(k))
						widths.add(width+metrics.stringWidth("W")*3);
					else
						widths.add(width);
				}
				
				tableModel=new SobTableModel(headers, widths);
				//Populate the table
				tableModel.populate(this.source);
				//Import the model
				setModel(tableModel);
				// The column model comes from the table model, which carries the computed widths.
				setColumnModel(tableModel.getColumnModel());
				getTableHeader().setReorderingAllowed(false);
				setSortEnabled(false);
				setFont(defaultFont);
				getTableHeader().setFont(defaultFont);
				// Rows are 3 px taller than the font height.
				setRowHeight(metrics.getHeight()+3);
				//Set grid color derived from color white
				setGridColor(ThemeColors.computeGridColor(Color.WHITE));
			}
			
			
			/**
			 * Safe disposal of contained object.
			 */
			@Override
			public void dispose(){
				// Repeated calls do nothing once disposed.
				if (isDisposed()) return;
				
				headers.release();
				widths.release();
				tableModel.dispose();
				super.dispose();
			}
			
			
			/**
			 * Provide access to the order table model.
			 * 
			 * @return model for this table
			 */
			public SobTableModel getTableModel(){
				return tableModel;
			}
			
			
			/**
			 * Provides access to custom renderer for table.
			 */
			@Override
			public TableCellRenderer getCellRenderer(int row, int column){
				// One renderer serves every cell.
				return renderer;
			}
			
			
			/**
			 * Provides access to custom font for table.
			 */
			@Override
			public Font getFont(){
				// Always the default plain font, whatever setFont was given; the renderer reads
				// this font for every cell.
				return FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
			}
			
			
			/**
			 * @return model for this table of orders.
			 */
			@Override
			public TableModel getModel(){
				return getTableModel();
			}
}
