/*
 * Abstract base for a group of fills sharing contract, precision code, side and averagePrice. It
 * holds display font and colors, a modified flag for subclasses, and a cached
 * name_precision_side_averagePrice key returned by toString. Subclasses supply the CSV and HTML
 * output.
 */
package CVS.trades.recap2;

import CVS.LifecycleObject;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.order.Side;
import CVS.quotes.PriceConverter;
import CVS.util.StringBuilderPool;

import java.awt.Color;
import java.awt.Font;

abstract class SameContractSideTrades extends LifecycleObject
		implements TextExportable {

	protected String name;
	protected char precision;
	protected Side side;
	protected double averagePrice;
	protected double price;
	protected boolean modified=false;
	private String cachedKey=null;

	protected Font font;
	protected Color foreground;
	protected Color background;

	protected SameContractSideTrades(String contractName, char precision, Side side,double averagePrice) {
		name=contractName;
		this.precision=precision;
		this.side=side;
		this.averagePrice=averagePrice;
		foreground = Color.BLACK ;
	 	background = Color.WHITE ;
	 	font=FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		updateKey();
	}
	//---------------------------------------------------------
  @Override
	public void release() {
		if(isReleased2()) return;
		name=null;
		side=null;
		cachedKey=null;
		super.release();
	}
	protected abstract void appendCsv(StringBuilder builder, int indent, char separator);
	protected abstract void appendHtml(StringBuilder builder, int indent, int level);
	//--------------------------------------------------------------------------------------------------
	protected void setModified(boolean val){modified=val;}
	public double getAveragePrice(){return averagePrice;}
	/**
	 * The trade price of the group; price itself accumulates the traded quantity.
	 */
	public double getPrice(){return averagePrice;}
	/**
	 * Quantity is read from the price field, while both getAveragePrice and getPrice return
	 * averagePrice.
	 */
	public double getQuantity(){return price;}
	
	public String formatPrice(){
		return PriceConverter.formatValue(averagePrice, precision);
	}
	protected void updateKey(){
		StringBuilder builder=StringBuilderPool.borrow();
		// Because averagePrice is part of the key, updateKey has to be called again after
		// averagePrice changes, or toString will return the old key.
		builder.append(name).append("_").append(precision).append("_").append(side).append("_").append(averagePrice);		
		cachedKey=builder.toString();
		
		StringBuilderPool.recycle(builder);		
	}
	@Override
	public String toString(){
		// After release the key is null, so toString rebuilds it from the nulled name and side.
		if(cachedKey!=null) return cachedKey;
		updateKey();
		if(cachedKey!=null) return cachedKey;
		return "ASameContractSidePriceTrades";
	}
	public void setFont(Font font){
		this.font=font;
	}
	
	public void setColors(Color foreground, Color background){
		this.foreground=foreground;
		this.background=background;
	}
	
}
