/*
 * Holds the single, process-wide list of pie chart templates, seeded with four built-in defaults
 * and then replaced by any templates found in the cached Account_Summary_Templates.xml response.
 * getInstance creates the registry lazily, and reset releases it so the next call builds a new
 * one. Loading and saving refuse to work on the event thread: there they enqueue a task on the
 * default context that calls the same method again. Templates are written with version V2 and only
 * a V2 document is read back, so what is saved can be reloaded.
 */
package CVS.accountsummary.model;

import CVS.FeatureGate;
import CVS.LifecycleObject;
import CVS.chart.view.ChartType;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.order.AccountField;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.util.ContextRegistry;
import CVS.util.ThreadSupport;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.util.Iterator;
import java.util.Vector;
import java.util.function.Consumer;

public class TemplateRegistry extends LifecycleObject {

	private ObjectList<PieChart> templates;
	
	/**
	 * Volatile so that the double-checked creation in getInstance hands other threads a fully
	 * built registry.
	 */
	private static volatile TemplateRegistry instance;
	
	/**
	 * Defaults go in first, so the list is usable even when loading finds nothing, fails, or is
	 * deferred to a queued task.
	 */
	private TemplateRegistry() {
		initModel();
		loadTemplates();
	}
	
	@Override
	protected void release() {
		if ( isReleased2() ) return;
		super.release();
		if ( templates != null ) {
			templates.release();
			templates = null;
		}
	}
	
	public static TemplateRegistry getInstance() {
		// The outer check avoids locking once the registry exists; the inner one stops two threads
		// that both saw null from each building one.
		if (instance == null) 
			synchronized ( TemplateRegistry.class ) {
				if (instance == null)
					instance = new TemplateRegistry();
			}
		return instance;	
	}
	
	/**
	 * Synchronized on the class, the same lock getInstance holds while creating the instance.
	 */
	public static synchronized void reset() {
		if (instance != null) {
			instance.release();
			instance = null;
		}
		
	}
	
	private void initModel() {
		this.templates = new ObjectList();
		this.templates.addAll( createDefaultTemplates() );
	}

	final void loadTemplates() {
		if ( ThreadSupport.isOnEventThread() )
			ContextRegistry.getOrCreateInstance().getDefaultContext().enqueue( 
				new TemplateLoadTask( this ) );
		else {
			// A queued task can run after reset has released the registry; this return keeps it
			// away from the nulled list.
			if ( isReleased2() ) return;
			
			try {
				final XmlNode src = ServiceLocator.getInstance().getCachedResponse( 
					"Account_Summary_Templates.xml" );
				// Exceptions from the fetch or the parse are reported, and the list is left as far
				// as parsing got.
				parseTemplates( src );
			}
			catch (final Exception e ) {
				ErrorReporter.report( e, getClass() );
			}
		}
	}
	
	private void parseTemplates( final XmlNode src ) {
		
		// No cached response leaves the current templates, such as the defaults, in place.
		if ( src == null ) 
			return;
		
		final String version = src.getAttribute( "version" );
		// A missing or different version attribute also keeps the current list instead of clearing
		// it.
		if ( !isSupportedVersion( version ) ) return;
			
		final Vector vector = src.getChildren();
		// Cleared only after the version check passes; if a PieChart constructor throws partway,
		// the list holds only the templates built before it.
		templates.clear();
		vector.forEach( (Consumer<XmlNode>) child -> {
			templates.add( new PieChart( child ) );
		} );
	}
	
	private boolean isSupportedVersion(final String candidate ) {
		return "V2".equals( candidate );
	}
	
	public void saveTemplates() {
		if ( ThreadSupport.isOnEventThread() )
			ContextRegistry.getOrCreateInstance().getDefaultContext().enqueue( new TemplateSaveTask( this ) );
		else {
			// Same released check as in loadTemplates, for a queued save that runs after reset.
			if ( isReleased2() ) return;
			
			try {
				final XmlNode src = toXml();
				// The whole list is sent as one document under the same name it is loaded from.
				ServiceLocator.getInstance().sendCachedRequest( "Account_Summary_Templates.xml", src );
			}
			catch ( final Exception e ) {
				ErrorReporter.report( e, getClass() );
			}
		}
	}
	
	private XmlNode toXml() {
		final XmlNode dst = new XmlNode( "templates" );
		// Matches isSupportedVersion, so parseTemplates accepts what this writes.
		dst.setAttribute( "version", "V2" );
		this.templates.forEach( (PieChart t) -> {
			final XmlNode templateNode = t.toXml();
			dst.addChild( templateNode );
		} );
		return dst;
	}
	
	public boolean containsTemplate(String title){
		if(templates == null || templates.size() == 0){
			return false;
		}
		try{
			final Iterator iterator = templates.iterator();
			while(iterator.hasNext()){
				final PieChart pieChart = (PieChart)iterator.next();
				// Titles are compared with equals; a stored template with a null title throws
				// here, which is reported and answered with false.
				if(pieChart.getTitle().equals(title)){
					return true;
				}
			}
			return false;
		}catch (Exception e) {
			ErrorReporter.report( e, getClass() );
			return false;
		}		
	}
	
	public void addTemplate(PieChart pieChart){
		// Ignored after release, when the list is null.
		if(this.templates != null){
			templates.add( pieChart );	
		}
		
	}
	
	/**
	 * Remove a template from the list of available templates.
	 * @param chart Instance to remove.
	 */
	public void removeTemplate( final PieChart chart ) {
		if ( templates == null || chart == null ) return;
		templates.removeIdentity(chart);		
	}
	
	/**
	 * Access the template model.
	 * @return The {@link ObjectListView} where the existing set of templates are
	 * kept.
	 */
	public ObjectListView getTemplateModel() {
		// Null after release.
		return templates == null ? null : templates.getView();
	
	}
	
	/**
	 * Create a {@link ObjectListView} instance containing a set of reasonable 
	 * default pie templates.
	 * 
	 * @return A non null object list view instance.
	 */
	public static ObjectListView createDefaultTemplates() {
		// Four templates are built in order: Net Liquidation Value as a pie, Current Account
		// Balance as a donut, Estimated Purchasing Power as a pie, and Margins as values only.
		final ObjectList defaults = new ObjectList(3);
		
		// First template
		
		PieChart pieChart = new PieChart("Net Liquidation Value");
		pieChart.setChartType( ChartType.PIE );
		Color sliceColor=new Color(235, 85, 61);
		pieChart.addSlice(AccountField.MTM_ENDING_BALANCE, sliceColor);
		
		sliceColor = new Color(60, 163, 65);
		pieChart.addSlice(AccountField.MTM_TOTAL_OPEN_TRADE_EQUITY, sliceColor);
		
		sliceColor=new Color(88, 80, 141);
		pieChart.addSlice(AccountField.EQUITIES_MARKET_VALUE, sliceColor);
		
		sliceColor=new Color(251, 214, 94);
		pieChart.addSlice(AccountField.NET_OPTION_VALUE, sliceColor);
		
		sliceColor=new Color(249, 28, 125);
		pieChart.addSlice(AccountField.SECURITIES_ON_DEPOSIT, sliceColor);
		
		defaults.add( pieChart );
		
		// Second template
		
		pieChart = new PieChart("Current Account Balance");
		pieChart.setChartType( ChartType.DONUT );
		sliceColor=new Color(46, 125, 50);
		pieChart.addSlice(AccountField.SOD_ENDING_BALANCE, sliceColor);
		
		// The three intraday and cash slices are added only when this gate returns true, so this
		// donut has either 6 or 3 slices.
		if ( FeatureGate.isNotBuildCode51Too() ) {
			sliceColor=new Color(173, 20, 87);
			pieChart.addSlice(AccountField.INTRADAY_COMMISSIONS_APPLIED, sliceColor);
			
			sliceColor=new Color(78, 52, 46);
			pieChart.addSlice(AccountField.INTRADAY_FEES_APPLIED, sliceColor);
			
			sliceColor=new Color(216, 67, 21);
			pieChart.addSlice(AccountField.NET_CASH_OPERATIONS, sliceColor);
		}
		
		sliceColor=new Color(60, 131, 143);
		pieChart.addSlice(AccountField.GROSS_FUTURES_PROFIT_LOSS, sliceColor);
		
		sliceColor=new Color(249, 168, 37);
		pieChart.addSlice(AccountField.NET_OPTION_PREMIUM, sliceColor);
		
		sliceColor=new Color(40, 53, 147);
		pieChart.addSlice(AccountField.EQUITIES_PURCHASE_SALE, sliceColor);
		
		defaults.add( pieChart );
		
		// Third template
		
		pieChart = new PieChart("Estimated Purchasing Power");
		pieChart.setChartType( ChartType.PIE );
		sliceColor=new Color(255, 166, 0);
		pieChart.addSlice(AccountField.NET_LIQUIDATION_VALUE, sliceColor);
			
		sliceColor=new Color(255, 114, 81);
		pieChart.addSlice(AccountField.MARGIN_CREDIT, sliceColor);
			
		sliceColor=new Color(53, 149, 60);
		// This slice and the next two use SUBTRACTION, so their values count against the total
		// instead of adding to it.
		pieChart.addSliceWithStyle(AccountField.CURRENT_INITIAL_MARGIN_INCL_ORDERS, sliceColor, BalanceRule.SUBTRACTION);		
			
		sliceColor=new Color(233, 84, 128);
		pieChart.addSliceWithStyle(AccountField.POTENTIAL_OPTION_PREMIUM_PURCHASE, sliceColor, BalanceRule.SUBTRACTION);
			
		sliceColor=new Color(93, 85, 150);
		pieChart.addSliceWithStyle(AccountField.POTENTIAL_EQUITY_PURCHASE, sliceColor, BalanceRule.SUBTRACTION);
			
		defaults.add( pieChart );
		
		// Fourth template : VALUES ONLY
		
		pieChart = new PieChart("Margins");
		pieChart.setChartType( ChartType.VALUES_ONLY );
		sliceColor=new Color(166, 10, 207);
		pieChart.addSlice(AccountField.CURRENT_INITIAL_MARGIN, sliceColor);
			
		sliceColor=new Color(253, 10, 100);
		pieChart.addSlice(AccountField.CURRENT_INITIAL_MARGIN_INCL_ORDERS, sliceColor);
			
		sliceColor=new Color(255, 235, 88);
		pieChart.addSlice(AccountField.CURRENT_MAINTENANCE_MARGIN, sliceColor);
			
		sliceColor=new Color(83, 65, 243);
		pieChart.addSlice(AccountField.CURRENT_MAINTENANCE_MARGIN_INCL_ORDERS, sliceColor);
			
		defaults.add( pieChart );
		
		return defaults.getView();
	}
	
}
