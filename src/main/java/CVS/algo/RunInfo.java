package CVS.algo;

import CVS.contract.Contract;
import CVS.chart.ChartDescriptor;
import CVS.orderentry2.AccountDescription;

import qst.trading.params.ParamsSet;
import qst.trading.params.ValuesSet;

/**
 * - various data to save with algo run, to create a report
 * 
 * In: nothing
 * Out: nothing
 * 
 */
public class RunInfo {
	
	private TradingId session;
	private RunMode mode;
	private String algoId;
	private String algoName;
	private String version;
	private String description;
	private String bridgeVersion;
	/**
	 * Wall-clock milliseconds taken in AlgoSession's scheduleActions and processActions.
	 */
	private long startTime;
	private long stopTime;
	private AccountDescription descriptor;
	private Contract instrument;
	private ChartDescriptor resolution;
	/**
	 * As AlgoSession passes them, params and values hold the algo's params and values, while
	 * algoParams and algoValues hold the setup params and values. The field names do not say which
	 * is which.
	 */
	private ParamsSet params;
	private ValuesSet values;
	private ParamsSet algoParams;
	private ValuesSet algoValues;
	
	/**
	 * - a new set
	 * 
	 * In: algo id, name, start/stop time, algo and setup params and values
	 * Out: nothing
	 */
	public RunInfo(TradingId session,
		RunMode mode,
		String algoId,
		String algoName,
		String version,
		String description,
		String bridgeVersion,
		long startTime,
		long stopTime,
		AccountDescription descriptor,
		Contract instrument,
		ChartDescriptor resolution,
		ParamsSet params,
		ValuesSet values,
		ParamsSet algoParams,
		ValuesSet algoValues) {
		
		// All references are stored exactly as passed.
		this.session=session;
		this.mode=mode;
		this.algoId=algoId;
		this.algoName=algoName;
		this.version=version;
		this.description=description;
		this.bridgeVersion=bridgeVersion;
		this.startTime=startTime;
		this.stopTime=stopTime;
		this.descriptor=descriptor;
		this.instrument=instrument;
		this.resolution=resolution;
		this.params=params;
		this.values=values;
		this.algoParams=algoParams;
		this.algoValues=algoValues;
	}
	
	public TradingId getSession() {
		return session;
	}
	
	public RunMode getMode() {
		return mode;
	}
	
	public String getAlgoId() {
		return algoId;
	}
	
	public String getAlgoName() {
		return algoName;
	}
	
	public String getVersion() {
		return version;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getBridgeVersion() {
		return bridgeVersion;
	}
	
	public long getStartTime() {
		return startTime;
	}
	
	public long getStopTime() {
		return stopTime;
	}
	
	public AccountDescription getDescriptor() {
		return descriptor;
	}
	
	public Contract getInstrument() {
		return instrument;
	}
	
	public ChartDescriptor getResolution() {
		return resolution;
	}
	
	/**
	 * - get the algo parameters set
	 * 
	 * In: nothing
	 * Out: ParamsSet
	 */
	public ParamsSet getParams() {
		return params;
	}
	
	/**
	 * - get values provided for the algo parameters
	 * 
	 * In: nothing
	 * Out: ValuesSet
	 */
	public ValuesSet getValues() {
		return values;
	}
	
	/**
	 * - get the setup parameters set
	 * 
	 * In: nothing
	 * Out: ParamsSet
	 */
	public ParamsSet getAlgoParams() {
		return algoParams;
	}
	
	/**
	 * - get values corresponding to the setup parameters
	 * 
	 * In: nothing
	 * Out: ValuesSet
	 */
	public ValuesSet getAlgoValues() {
		return algoValues;
	}

}
