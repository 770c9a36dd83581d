/*
 * Tracks the chart controllers of stock contracts for one owner, and suspends or reloads them as
 * the owner moves between the back and front layers. onElementAdded and onElementRemoved keep the
 * charts list, and expand a StaticDataSource into its leg charts. setFrontState records the layer
 * and schedules an EnableChartsTask or DisableChartsTask on the "FRONT_CHART" context; those tasks
 * call resumeCharts (runReloadTask) or pauseCharts (suspend). isSettingsApplicable separately
 * tells whether a saved template refers to a stock. Errors are reported to ErrorReporter rather
 * than thrown.
 */
package CVS.chart;

import CVS.CVSApplication;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.xml.XmlNode;

class FrontChartHelper extends CVS.LifecycleObject implements DataKind {
    /**
     * Its label appears in the debug lines and error text; release sets it to null.
     */
    private ChartOwner owner;
    /**
     * Fixed at construction; the debug lines are printed only in GUI mode.
     */
    private boolean debugLogging;
    /**
     * Starts as null, so the first setFrontState call takes effect whatever layer it passes;
     * onElementAdded reads it to decide whether to suspend a new chart.
     */
    private Layer frontState;
    /**
     * Holds only AbstractChartController instances with stock contracts, which is why the casts in
     * resumeCharts and pauseCharts hold. The add, remove, resume and pause paths all share it.
     */
    private CVS.collections.ObjectList charts;

    public FrontChartHelper(ChartOwner owner)
    {
    	debugLogging = CVSApplication.isGuiMode();
        this.owner = owner;
        this.charts = new CVS.collections.ObjectList(1);
    }
    
    @Override
    public void release()
    {
    	// A second release call returns here, so the charts list is released only once.
    	if(isReleased2())
    		return;
    	charts.release();
    	owner = null;
    	super.release();
    }
    
    /**
     * Returns true only when the template's descriptor names a contract that the factory classes
     * as a stock. A null descriptor, an unknown code, an unknown contract or a thrown error gives
     * false.
     */
    public boolean isSettingsApplicable(ChartTemplate settings)
    {
    	try
    	{
    		XmlNode xmlDescriptor = settings.getDescriptor();
    		if(xmlDescriptor == null)
    			return false;
    		if(xmlDescriptor.getCode().equals("chart"))
    		{
    			ChartDescriptor descriptor = ChartDescriptor.fromXml(xmlDescriptor);
    			if(descriptor == null)
    				return false;
    			CVS.contract.ContractFactory factory = CVS.contract.ContractFactory.getInstance();
    			CVS.contract.Contract c = factory.findContract(descriptor.getName());
    			if(c == null)
    				return false;
    			return factory.isStock(c);
    		}
    		if(xmlDescriptor.getCode().equals("pfchart"))
    		{
    			// A "pfchart" descriptor is read through PFChartSpec and is checked by its single
    			// name, as for "chart".
    			PFChartSpec descriptor = PFChartSpec.addChild(xmlDescriptor);
    			if(descriptor == null)
    				return false;
    			CVS.contract.ContractFactory factory = CVS.contract.ContractFactory.getInstance();
    			CVS.contract.Contract c = factory.findContract(descriptor.getName());
    			if(c == null)
    				return false;
    			return factory.isStock(c);
    		}
    		if(xmlDescriptor.getCode().equals("spread"))
    		{
    			SpreadDescriptor descriptor = SpreadDescriptor.fromXml(xmlDescriptor);
    			if(descriptor == null)
    				return false;
    			CVS.contract.ContractFactory factory = CVS.contract.ContractFactory.getInstance();
    			// A spread is applicable as soon as any leg is a stock; for legs [non-stock,
    			// stock], the loop returns true at the second leg.
    			for(int i = 0; i < descriptor.getLegCount(); i++)
    			{
    				CVS.contract.Contract c = factory.findContract(descriptor.getLeg(i).getSymbolName());
    				if(c != null && factory.isStock(c))
    					return true;
    			}
    			return false;
    		}
    	}
    	catch(Throwable t)
    	{
    		// After the error is reported, control falls through to return false.
    		ErrorReporter.report(t, getClass(), "analyse non applied settings for [" + owner.getLabel() + "]");
    	}
    	return false;
    }
    
    @Override
    public void onElementAdded(AbstractChart chart)
    {
    	if(chart == null)
    		return;
    	try
    	{
    		CVS.contract.ContractFactory factory = CVS.contract.ContractFactory.getInstance();
    		// A single controller is tracked only when its contract is non-null and is a stock;
    		// other charts are ignored.
    		if(chart instanceof AbstractChartController)
    		{
    			AbstractChartController chartController = (AbstractChartController)chart;
    			CVS.contract.Contract c = chartController.getContract();
    			if(c != null && factory.isStock(c))
    			{
    				charts.add(chartController);
    				// setFrontState schedules a pause only when the layer changes, so a chart that
    				// joins while the layer is already BACK must be suspended here.
    				if(frontState == Layer.BACK)
    				{
    					if(debugLogging)
    					{
	    					StringBuilder sb = StringBuilderPool.borrow();
    				        sb.append("[.]CHART (");
    				        sb.append(owner.getLabel());
    				        sb.append("): stop updates for: ");
    				        sb.append(c);
    				        ConsoleLogger.println(sb.toString());
    				        StringBuilderPool.recycle(sb);
    					}
    					chartController.suspend();
    				}
    			}
    		}
    		else if(chart instanceof StaticDataSource)
    		{
    			StaticDataSource dataSource = (StaticDataSource)chart;
    			// This local array shadows the field, which is why the field is written as
    			// this.charts below.
    			AbstractChart charts[] = dataSource.getLegCharts();
    			for(int i = 0; i < charts.length; i++)
    			{
    				AbstractChart legChart = charts[i];
    				// Legs that are not controllers cannot be suspended or reloaded, so they are
    				// skipped.
    				if(!(legChart instanceof AbstractChartController))
    					continue;
    				AbstractChartController legChartController = (AbstractChartController)legChart;
    				CVS.contract.Contract c = legChartController.getContract();
    				if(c != null && factory.isStock(c))
        			{
        				this.charts.add(legChartController);
        				if(frontState == Layer.BACK)
        				{
        					if(debugLogging)
        					{
    	    					StringBuilder sb = StringBuilderPool.borrow();
        				        sb.append("[.]CHART (");
        				        sb.append(owner.getLabel());
        				        sb.append("): stop updates for: ");
        				        sb.append(c);
        				        ConsoleLogger.println(sb.toString());
        				        StringBuilderPool.recycle(sb);
        					}
        					legChartController.suspend();
        				}
        			}
    			}
    			
    		}
    	}
    	catch(Throwable t)
    	{
    		// A failure while handling one chart is reported with its symbol info; any legs not
    		// yet handled are not tracked.
    		ErrorReporter.report(t, getClass(), "Front Chart Helper: preparing to create chart " + chart.getSymbolInfo());
    	}
    }
    
    @Override
    public void onElementRemoved(AbstractChart chart)
    {
    	if(chart == null)
    		return;
    	try
    	{
    		CVS.contract.ContractFactory factory = CVS.contract.ContractFactory.getInstance();
    		// Removal uses the same stock filter as onElementAdded and matches by identity, not by
    		// equals.
    		if(chart instanceof AbstractChartController)
    		{
    			AbstractChartController chartController = (AbstractChartController)chart;
    			CVS.contract.Contract c = chartController.getContract();
    			if(c != null && factory.isStock(c))
    				charts.removeIdentity(chartController);
    		}
    		else if(chart instanceof StaticDataSource)
    		{
    			StaticDataSource dataSource = (StaticDataSource)chart;
    			// This local array shadows the field here as well.
    			AbstractChart charts[] = dataSource.getLegCharts();
    			for(int i = 0; i < charts.length; i++)
    			{
    				AbstractChart legChart = charts[i];
    				if(!(legChart instanceof AbstractChartController))
    					continue;
    				AbstractChartController legChartController = (AbstractChartController)legChart;
    				CVS.contract.Contract c = legChartController.getContract();
    				if(c != null && factory.isStock(c))
    					this.charts.removeIdentity(legChartController);
    			}
    			
    		}
    	}
    	catch(Throwable t)
    	{
    		ErrorReporter.report(t, getClass(), "Front Chart Helper: preparing to release chart " + chart.getSymbolInfo());
    	}
    }
    
    /**
     * Runs from EnableChartsTask and reloads each tracked controller in list order. The try wraps
     * the whole loop, so a throwable ends it and any later charts are not reloaded.
     */
    final void resumeCharts()
    {
    	try
    	{
	    	for(int i = 0; i < charts.size(); i++)
	    	{
	    		AbstractChartController chartController = (AbstractChartController)charts.get(i);
	    		if(debugLogging)
	    		{
	    			StringBuilder sb = StringBuilderPool.borrow();
			        sb.append("[.]CHART (");
			        sb.append(owner.getLabel());
			        sb.append("): start updates for: ");
			        sb.append(chartController.getContract());
			        ConsoleLogger.println(sb.toString());
			        StringBuilderPool.recycle(sb);
	    		}
	    		chartController.runReloadTask();
	    	}
    	}
    	catch(Throwable t)
    	{
    		ErrorReporter.report(t, getClass(), "Front Chart Helper: enable all charts");
    	}
    }
    
    /**
     * Runs from DisableChartsTask and suspends each tracked controller; as in resumeCharts, a
     * throwable ends the loop.
     */
    final void pauseCharts()
    {
    	try
    	{
	    	for(int i = 0; i < charts.size(); i++)
	    	{
	    		AbstractChartController chartController = (AbstractChartController)charts.get(i);
	    		if(debugLogging)
	    		{
	    			StringBuilder sb = StringBuilderPool.borrow();
			        sb.append("[.]CHART (");
			        sb.append(owner.getLabel());
			        sb.append("): stop updates for: ");
			        sb.append(chartController.getContract());
			        ConsoleLogger.println(sb.toString());
			        StringBuilderPool.recycle(sb);
	    		}
	    		chartController.suspend();
	    	}
    	}
    	catch(Throwable t)
    	{
    		ErrorReporter.report(t, getClass(), "Front Chart Helper: disable all charts");
    	}
    }
    
    public void setFrontState(Layer frontState)
    {
    	// The same layer again schedules no task.
    	if(this.frontState == frontState)
    		return;
    	this.frontState = frontState;
    	// With no tracked charts, the layer is still recorded, so charts added later are suspended
    	// if it is BACK.
    	if(charts.size() == 0)
    		return;
		// FORE schedules a reload; any other layer, BACK included, schedules a pause. Either way
		// the work runs through the "FRONT_CHART" context, not inline.
		if(frontState == Layer.FORE)
			CVS.util.ContextRegistry.getOrCreateInstance().getContext("FRONT_CHART").schedule(new EnableChartsTask(this));
		else
			CVS.util.ContextRegistry.getOrCreateInstance().getContext("FRONT_CHART").schedule(new DisableChartsTask(this));
    }
}
