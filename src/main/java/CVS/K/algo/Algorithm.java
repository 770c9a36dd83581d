/*
 * Wraps a named algorithm model and its run controller: the constructor builds a fresh Algorithm2
 * definition from the name and an AlgorithmController bound to this object. The accessors expose
 * the definition's parameters, blocks and per-kind connections. start validates and initializes
 * the definition before handing control to the controller, while stop and the listener methods
 * delegate to it. Failures in start and stop are reported through ErrorReporter instead of being
 * thrown.
 */
package CVS.K.algo;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;

public class Algorithm 
extends LifecycleObject
{	
	// name
	private String name;
	
	// model
	private Algorithm2 definition;
	
	// run support
	private AlgorithmController runner;
	
	// reference
	private AlgoDescriptor parent;
	
	public Algorithm(String name, AlgoDescriptor parent, XmlLookup lookup) {
		this.name = name;
		this.parent = parent;
		this.definition = new Algorithm2(name);
		this.runner = new AlgorithmController(this);
	}
	
	@Override
	public void release()
	{
		// Skips the work when isReleased2 reports an earlier release; the runner is released
		// before the definition.
		if(isReleased2())
			return;
		
		runner.release();
		definition.release();
		
		super.release();
	}
	
	public String getName() {
		return name;
	}
	
	public AlgoDescriptor getParent() {
		return parent;
	}
	
	public AlgoConfigurable getModel() {
		return definition;
	}
	
	public BlockInputs getParams() {
		return definition.getParameters();
	}
	
	public BlockRegistry getSignals() {
		return definition.getBlocks();
	}
	
	public ValueProvider getPort(PortKind kind) {
		return definition.getConnections(kind);
	}
	
	//==================
	// control runtime
	//==================
	
	public void start()
	{
		if(isReleased2())
			return;
		
		try {
			AlgorithmLogger logger = runner.getLog();
			logger.logSeparator();
			
			// Any status other than VALID aborts the start. A null registry is logged as a model
			// needing a rebuild, otherwise the definition's toString is logged as the reason, and
			// the runner is then put into ERROR with an AlgorithmException.
			if(definition.getConfig() != ValidationStatus.VALID) {
				// print reasons
				if(definition.getRegistry() == null) {
					logger.log("Error: the model must be rebuilt!");
				}
				else {
					logger.log(definition.toString());
				}
				
				// exit
				runner.changeStateWithResult(LifecycleState.ERROR, new AlgorithmException("Invalid model"));
				logger.logSeparator();
				return;
			}
			
			// initialize the model
			logger.log("Initialize the model.");
			// Initialization and the logging of parameters, blocks and both connection kinds
			// happen before runner.start, which is reached only with a VALID status.
			definition.initialize();

			logger.logParameters(getParams());
			logger.logBlocks(getSignals());
			logger.logDataConnections(getPort(PortKind.DATA));
			logger.logSignalConnections(getPort(PortKind.SIGNAL));
			
			// start
			logger.log("Start the runtime.");
			runner.start();
		} 
		catch (Throwable ex) {
			// Any Throwable is reported and swallowed, so callers get no failure signal from
			// start.
			ErrorReporter.report(ex, getClass(), "ALGO - start the algorithm: " + getName());
		}
	}
	
	public void stop()
	{
		// Unlike start, stop does not check isReleased2 before using the runner.
		try {
			AlgorithmLogger logger = runner.getLog();
			logger.log("Stop the runtime.");
			
			runner.stop();
		} 
		catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "ALGO - stop the algorithm: " + getName());
		}
	}

	//==================
	// listeners
	//==================
	
	public void addListener(AlgorithmListener listener)
	{
		runner.addListener(listener);
	}
	
	public void removeListener(AlgorithmListener listener)
	{
		runner.removeListener(listener);
	}
}
