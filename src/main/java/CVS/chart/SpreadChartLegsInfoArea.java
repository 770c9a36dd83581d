/*
 * Information strip above a spread chart. Its grid has one label column and then one column per
 * leg, with leg names in row 0, last prices in row 1 and net changes in row 2. setChart rebuilds
 * the per-leg name list and value fields from the spread settings. setCurrentPoint pushes a
 * point's leg bars into those fields, and paintContent draws them. setSource, setRenderer and
 * setTheme push the formatter, number format and colors into the fields and must follow setChart
 * to reach newly built fields.
 */
package CVS.chart;

import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.chart.currency.ValueFormatter;
import app.chart.popup.ChartColors;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.i18n.Messages;
import CVS.text.EmphasisManager;
import CVS.text.TextRenderer;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Map;
import javax.swing.SwingConstants;

/**
* InfoArea for spread charts.  Shows, for each leg, its name, the last price
* and the net change of the current point.
*/

class SpreadChartLegsInfoArea extends GridLayout2 {
	/**
	 * Upper bound for every loop over the three leg lists. Only setChart sets it.
	 */
	private int legCount;
	/**
	 * legNames, orderEntries and netChanges are filled together, so index i means the same leg in
	 * all three.
	 */
	private ObjectList legNames;
    private ObjectList orderEntries;
    private ObjectList netChanges;
    private Color infoColor;
    private Color highColor;
    private Color lowColor;
    private CharMapper source;
    private Rectangle legBounds;
    /**
     * Contract of the chart's own series; it selects the TextRenderer in paintContent.
     */
    private Contract symbol;

    public SpreadChartLegsInfoArea() {
	    setColumns(1);
	    setScrollOffset(3);
        legCount = 0;
	    legNames = new ObjectList(2);
        orderEntries = new ObjectList(2);
	    netChanges = new ObjectList(2);
		infoColor = Color.BLACK;
        highColor = Color.RED;
	    lowColor = Color.GREEN;
	    legBounds = new Rectangle();
    }      

    @Override
    public void release(){
	    legNames.release();
	    orderEntries.release();
	    netChanges.release();
	    super.release();
    }

    /**
    * Sets the CharMapper used to format the leg values.
    */
    public void setSource(CharMapper source){
	    this.source=source;
	    // Hands the new source to the fields that already exist.
	    refresh();
    }
  
  	/**
  	* Update the current point that is displayed in the infoarea.
  	*
  	* @param point
  	*/
  	public void setCurrentPoint(PriceBar point) {
		if (point==null) 
			return;
		
		SpreadPoint spreadPoint = null;
		try {
    		spreadPoint = (SpreadPoint)point;
		} catch (ClassCastException e) {
    		ErrorReporter.report(e, getClass(), "setCurrentPoint");
		}
		if (spreadPoint==null)
    		return;
		
		// Walks the point's own legs and matches them to fields by position.
		for (int i=0; i<spreadPoint.legs.length; i++) {
    		PriceBar legBar = spreadPoint.legs[i];
    		FormattedNumber lastField = (FormattedNumber)orderEntries.get(i);
    		if (lastField!=null) {
        		// A missing leg bar shows NaN.
        		lastField.setValue(legBar==null ? Double.NaN : legBar.last); 
          		// The contract is looked up by the leg's display name to decide on the suffix.
          		Contract contract = ContractFactory.getInstance().findContract((String)legNames.get(i)); 
        		if (contract!=null && contract.isPerpetual()) 
            		lastField.setSuffix("D");	
    		}
            ProfitValue netChange = (ProfitValue)netChanges.get(i);
    		if (netChange!=null) {
        		if (legBar==null) {
            		netChange.setValues(Double.NaN, Double.NaN);
        		} else {
            		// The change runs from the previous settlement to the last price.
            		netChange.setValues(legBar.prevSettlement, legBar.last);
        		}
    		}
		}
   	}    

	public void setChart(AbstractChart chart) { 
		try {
		   // Any exception, including a failed cast when the chart is not a SpreadChart,
		   // lands in the catch below.
		   SpreadChart staticSource = (SpreadChart)chart;
		   // A null chart casts to null and gives zero legs.
		   if (staticSource!=null)	{
		   		legCount = staticSource.getSpreadSettings().getLegCount();
		   } else {
		   		legCount = 0;
		   }
 		   legNames.clear();
                   orderEntries.clear();
                   netChanges.clear();
			for (int i=0; i<legCount; i++) {
			   Leg l = staticSource.getSpreadSettings().getLeg(i);
			   legNames.add(l.getDisplayName());
			   FormattedNumber lastField = new FormattedNumber(Messages.getMessage("OrderEntry", "Last"));
			   // The leg's side character becomes the pad character that paintContent passes to
			   // the renderer.
			   lastField.setPadChar(l.getSide());
			   orderEntries.add(lastField);
			   ProfitValue netChange = new ProfitValue(Messages.getMessage("Charts", "Net Chg"));
			   netChange.setPadChar(l.getSide());	    
			   netChanges.add(netChange);
			}	

			// The extra column holds the row labels. For example, 2 legs give 3 columns, with the
			// labels at pageOffset(0) and leg i at pageOffset(i+1).
			setColumns(legCount+1);
			// Gives the new fields the current source.
			refresh();	 

			if (staticSource==null) 
            	return;
            
			// Any of these early returns keeps the previous symbol.
			SeriesDescriptor descriptor = chart.getSymbolInfo();	
			if (descriptor==null) 
                return;
            
			String s = SeriesDescriptor.getDescriptorName(descriptor);	   
			if (s==null) 
            	return;
				
          		symbol = ContractFactory.getInstance().findContract(s);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "SpreadChartLegsInfoArea - setChart() - "+chart);
		}	
		} 

	/**
	* Returns a String that is a fitted version of given value.  
	*
	* @param value The string to fit
	* @param g The graphics context for fontmetrics
	* @param width target width to fit value
	* @return the String that fits into the given width
	*/
	private String fitText(String value, Graphics g, int width) {
    	FontMetrics fm = g.getFontMetrics();
    	if(fm.stringWidth(value) <= width) {
			return value;
		} else {
			String suffix = " ...";
			int suffixWidth = fm.stringWidth(suffix);

			// Cuts three characters at a time until the text plus " ..." fits or the text is
			// empty. An empty result still gets " ..." appended.
			while (value.length() > 0 && fm.stringWidth(value) + suffixWidth > width) 
        		value = value.substring(0, Math.max(0, value.length()-3));
		    return value.concat(" ...");
    	}
	}

 	/**
    * Paints the leg names, last prices and net changes.
    * @param g Graphics
    * @param pm InteractionMode
    */
    @Override
    public void paintContent(Graphics g, InteractionMode pm) {		
		RenderingHintsCache hintsCache = RenderingHintsCache.getInstance();
		Graphics2D g2 = (Graphics2D) g;
		// Saved so the hints can be restored once drawing ends.
		Map oldHints = hintsCache.getHints(g2);
        hintsCache.setHints(g2, hintsCache.getDesktopHints());
        Rectangle pos = getBounds();
        TextRenderer tr = EmphasisManager.getInstance().getRenderer(symbol);
	    legBounds.width = getBounds().width;
	    // Each value cell spans the area's width and one bold line in height.
	    legBounds.height = tr.measureHeight(getBoldFont());

        // Width of the label column, used to fit the row captions.
        int lblWidth = pageOffset(1)-pageOffset(0);

		String currentPointDate = "";


		g2.setFont(getBoldFont());
		// In selection mode the names are painted in the background color.
		if(pm==InteractionMode.SELECTION)
			g2.setColor(ChartColors.BACKGROUND); 
		else
			g2.setColor(infoColor);

	    	for (int i=0; i<legCount; i++) {
			g2.drawString((String)legNames.get(i),pos.x+pageOffset(i+1),pos.y+rowEnd(0));
   	     	}
						
        g2.setFont(getFont());
        if(pm==InteractionMode.SELECTION)
        	g2.setColor(ChartColors.BACKGROUND);
        else
        	g2.setColor(infoColor);
			
		g2.drawString(fitText(Messages.getMessage("OrderEntry","Last"), g2, lblWidth), pos.x+pageOffset(0), pos.y+rowEnd(1));
		g2.drawString(fitText(Messages.getMessage("Charts", "Net Chg"), g2, lblWidth), pos.x+pageOffset(0), pos.y+rowEnd(2));

        g2.setFont(getBoldFont());
		for (int i=0; i<legCount; i++) {
	   		// Shown when a leg has no field.
	   		String value = "N/A";
	   		String value2 = "N/A";

	   		Color hilo = infoColor;
	   		
           		FormattedNumber lastField = (FormattedNumber)orderEntries.get(i);
           		if (lastField!=null) 
               			value = lastField.getText();
			
	   		ProfitValue netChange = (ProfitValue)netChanges.get(i);
	   		if (netChange!=null) {
	       			value2 = netChange.getFormattedChange();
	   			// A positive change uses the high color, a negative one the low color, and zero
	   			// the info color.
	   			if (netChange.getChange()>0)
	           			hilo = highColor;
	       			else if (netChange.getChange()<0)
	           			hilo = lowColor;
	   		}
			if(pm==InteractionMode.SELECTION)
				g2.setColor(ChartColors.FOREGROUND);
		    else
				g2.setColor(hilo);	

	   		legBounds.x = pos.x+pageOffset(i+1);
	   		// Last price goes in row 1 of the leg's column; the net change then goes in row 2.
	   		legBounds.y = pos.y+rowEnd(1);	
           
            		char c = lastField==null ? ' ' : lastField.getPadChar();
	   		tr.drawTextInFont(g2, legBounds, getBoldFont(), SwingConstants.LEFT,SwingConstants.BOTTOM, g2.getColor(), c, value, true);
	
			// The net change is drawn in the info color, not in hilo.
			if(pm==InteractionMode.SELECTION)
		    	g2.setColor(ChartColors.FOREGROUND);
		    else
		    	g2.setColor(infoColor);
	   	
           		c = netChange==null ? ' ' : netChange.getPadChar();
	   		legBounds.y = pos.y+rowEnd(2);	
	   		tr.drawTextInFont(g2, legBounds, getBoldFont(), SwingConstants.LEFT,SwingConstants.BOTTOM, g2.getColor(), c, value2, true);    
		}			
		hintsCache.setHints(g2, oldHints);
    }
	
	/**
	* InfoArea theme handler.  Takes the info, high and low colors from the
	* drawing settings, adjusting any that match the box background.
	*
	* @param cs Chart Settings
	*/
	@Override
	public void setTheme(ChartSettings2 cs) {
    	super.setTheme(cs);
    	ChartSettings3 x = cs.getDrawing();
    	this.infoColor = x.getColor("Information");
    	this.highColor = x.getColor("HighValue");
    	this.lowColor = x.getColor("LowValue");

    	// Any color equal to the box background is darkened so the text stays visible on it.
    	Color tmp = x.getColor("BoxBg");
    	if (tmp.equals(infoColor)) 
        	infoColor = ColorUtil.darken(infoColor);
    	if (tmp.equals(highColor))
    		highColor = ColorUtil.darken(highColor);
    	if (tmp.equals(lowColor))
    		lowColor = ColorUtil.darken(lowColor);

    	refresh();
       }

	// Passes the current source to every leg's value fields.
	private void refresh() {
		// Only fields of the expected type receive the source.
		for (int i=0; i<legCount; i++) {
	    	TextHolder holder = (TextHolder)orderEntries.get(i);
	    	if (holder!=null && holder instanceof FormattedNumber)
    			((FormattedNumber)holder).setFormatter(source);
	    	holder = (TextHolder)netChanges.get(i);
	    	if (holder!=null && holder instanceof ProfitValue)
    			((ProfitValue)holder).setFormatter(source);
		}
	}

	@Override
	public void setRenderer(ValueFormatter vf) {
		super.setRenderer(vf);
		// The formatter also becomes the number format of every leg field.
		for (int i=0; i<legCount; i++) {
	    	TextHolder holder = (TextHolder)orderEntries.get(i);
	    	if (holder!=null && holder instanceof FormattedNumber)
    			((FormattedNumber)holder).setNumberFormat(vf);
	    	holder = (TextHolder)netChanges.get(i);
	    	if (holder!=null && holder instanceof ProfitValue)
    			((ProfitValue)holder).setCustomFormatter(vf);
		}
	}
}
