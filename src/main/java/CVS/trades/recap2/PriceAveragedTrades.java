/*
 * Abstract base for fills of one contract, precision code and side that are averaged together. It
 * holds a running sum and a price that starts as NaN, a side color from SideStyle, display
 * styling, and a name_precision_side key returned by toString. formatPrice turns the price into
 * text, using the value from setPricePrecision as a fallback precision. Subclasses supply
 * addTrade, the panel and the CSV and HTML output.
 */
package CVS.trades.recap2;

import CVS.LifecycleObject;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.contract.PriceCodec;
import CVS.order.Side;
import CVS.quotes.PriceConverter;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.awt.Color;
import java.awt.Font;

abstract class PriceAveragedTrades extends LifecycleObject implements TextExportable {

	protected String name;
	protected char precision;
	protected Side side;
	protected double sum;
	protected double price;
	protected Color sideColor;
	private String cachedKey=null;
	
	/**
	 * This defaults to 0 until setPricePrecision is called, which makes formatPrice's fallback
	 * precision the char '0'.
	 */
	protected  int pricePrecision; //for average prices
	protected Color foreground;
	protected Color background;
	protected Font font;
	
	
	protected PriceAveragedTrades(String contractName, char precision, Side side){
		
		name=contractName;
		this.precision=precision;
		this.side=side;
		sum=0;
		price=Double.NaN;
		
		sideColor=SideStyle.sideColor(side);
		foreground=Color.BLACK;
		background=Color.WHITE;
		font=FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		
		updateKey();
		
	}
	
	/**
	 * Builds the same key as updateKey, inline, and starts sum at 0 and price at NaN just like the
	 * other constructor.
	 */
	protected PriceAveragedTrades(TradeRow trade){
		name=trade.getContractName();
		precision=trade.getPrecision();
		this.side=trade.getSide();
		sum=0;
		price=Double.NaN;
		sideColor=SideStyle.sideColor(side);
		StringBuilder builder=StringBuilderPool.borrow();
		builder.append(name).append("_").append(precision).append("_").append(side);
		this.cachedKey=builder.toString();
		StringBuilderPool.recycle(builder);	
	}
  @Override
	protected void release() {
		if(isReleased2()) return;
		name=null;
		side=null;
		sideColor=null;
		cachedKey=null;
		super.release();
	}	
	//----------------------------------------------------------------------------
	public abstract  void addTrade(TradeRow trade);
	public abstract ComponentPanel createPanel();
	protected abstract void appendCsv(StringBuilder builder, int indent, char separator);
	protected abstract void appendHtml(StringBuilder builder, int indent, int level);
	
	/**
	 * Up to three attempts are made: the precision-code format if it round-trips, then a format
	 * with an adjusted code, then the raw double text. NaN yields "N/A".
	 */
	public String formatPrice(){
		if(!Double.isNaN(price)){
			
			try{
				/*----------------------------
				 * first attempt: use the formatted price only if it parses back to the same value
				 -----------------------------*/
				String formatedPrice=PriceConverter.formatValue(price, precision);
				// The formatted text is accepted only if parsing it back with the same code gives
				// exactly the same double.
				double parsedPrice=PriceConverter.parsePrice(formatedPrice, precision);
				
				if(Double.compare(price, parsedPrice)==0)
					return formatedPrice;
			}
			catch(Throwable th){
				ErrorReporter.report(th, getClass(), "exception formating price with PFI for "+this);
			}
			try{
				/*-----------------------------------------------						
				 second attempt: format with the precision derived from the average price precision
				 ----------------------------------*/
				char maxPfi=(char)(pricePrecision+(int)'0');
				char pfi=precision;
				if(precision <= maxPfi || precision >= '9')
					pfi=maxPfi;
				return PriceCodec.formatValue(pfi, price);
			}
			catch(Throwable th){
				ErrorReporter.report(th, getClass(), "exception formating price with PFI for "+this);
			}
			// Reached only when both formatting attempts threw.
			return ""+price;
		}
		else{			
			return "N/A";
		}
		
	}
	protected void updateKey(){
		StringBuilder builder=StringBuilderPool.borrow();
		builder.append(name).append("_").append(precision).append("_").append(side);
		cachedKey=builder.toString();
		
		StringBuilderPool.recycle(builder);		
	}
	@Override
	public String toString(){
		if(cachedKey!=null) return cachedKey;
		updateKey();
		if(cachedKey!=null) return cachedKey;
		return "APriceAveragedSameContractSideTrades";
	}
	
	public void setPricePrecision(int precision){			
			pricePrecision=precision;
	}
	
	public void setColors(Color foreground, Color background){
		this.foreground=foreground;
		this.background=background;
		
	}
	
	public void setFont(Font font){
		this.font=font;
	}
	
}
