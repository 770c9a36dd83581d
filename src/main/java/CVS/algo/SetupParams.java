/*
 * Holds the setup choices for an algo run: a store of named, constrained values plus the
 * instrument, chart resolution and account descriptor. The constructor defines eight values with
 * defaults and starts at a one-unit intraday resolution. changeResolution later rebuilds that
 * resolution from a bridge resolution type and the current instrument's name. AlgoSetup looks up
 * "Cross Event", "Max Trades Sequence" and "Max Net Position" by name, so renaming them here
 * breaks that lookup.
 */
package CVS.algo;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.chart.ChartDescriptor;
import CVS.chart.ChartFactory;
import CVS.chart.LookbackLimit;
import CVS.orderentry2.AccountDescription;

import qst.trading.bridge.EResolutionType;
import qst.trading.params.ConstrainsInt;
import qst.trading.params.ConstrainsText;
import qst.trading.params.ECurrencyType;
import qst.trading.params.ExternalValues;
import qst.trading.params.Param;
import qst.trading.params.ParamsSet;
import qst.trading.params.Value;
import qst.trading.params.ValueBool;
import qst.trading.params.ValueInt;
import qst.trading.params.ValueText;
import qst.trading.params.ValuesSet;

public class SetupParams
	extends LifecycleObject
	implements AlgoSettings {
	
	private ExternalValues values=new ExternalValues();
	private Contract instrument;
	private ChartDescriptor resolution;
	private AccountDescription descriptor;
	
	public SetupParams() {
		values.define("Base Currency",currencyConstraint(),defaultCurrency());
		values.define("Max Trades Sequence",maxTradesConstraint(),defaultMaxTrades());
		values.define("Max Net Position",maxNetPositionConstraint(),defaultMaxNetPosition());
		values.define("Cross Event",crossEventConstraint(),defaultCrossEvent());
		// The four boolean values are defined without a constraint argument, unlike the text and
		// integer values above them.
		values.define("Offset At Stop",defaultOffsetAtStop());
		values.define("Cancel At Stop",defaultCancelAtStop());
		values.define("Show Realized Profit",defaultShowRealizedProfit());
		values.define("Show Unrealized Profit",defaultShowUnrealizedProfit());
		String code="intraday";
		int multiplier=1;
		LookbackLimit limit=ChartFactory.buildPeriod(code,multiplier);
		// No instrument is set yet, so the descriptor gets a null name. Instrument and account
		// descriptor stay null until their setters are called.
		this.resolution=new ChartDescriptor(null,code,multiplier,limit);
	}
	
	/**
	 * - soft release
	 */
	@Override
	public void release() {
		if (isReleased2()) return;
		
		values.release();
		super.release();
	}
	
	public ExternalValues getValues() {
		return values;
	}
	
	public boolean isEditable() {
		return true;
	}
	
	@Override
	public AccountDescription getDescriptor() {
		return descriptor;
	}
	
	public void setDescriptor(AccountDescription descriptor) {
		this.descriptor=descriptor;
	}
	
	@Override
	public Contract getInstrument() {
		return instrument;
	}
	
	public void setInstrument(Contract instrument) {
		this.instrument=instrument;
	}
	
	@Override
	public ChartDescriptor getResolution() {
		return resolution;
	}
	
	public void setResolution(ChartDescriptor resolution) {
		this.resolution=resolution;
	}
	
	public ParamsSet getParams() {
		return values.params();
	}
	
	/**
	 * - get param by name
	 * 
	 * In: param name
	 * Out: Param
	 */
	public Param findParam(String name) {
		return values.params().param(name);
	}
	
	/**
	 * - get value for the specified param
	 * 
	 * In: Param
	 * Out: Value
	 */
	public Value getValue(Param param) {
		// A null param returns null without a lookup, so getValue(findParam(name)) does not fail
		// on a null param.
		return (param==null) ? null : values.getValue(param.name());
	}
	
	public void updateValues(ValuesSet values) {
		this.values.update(values);
	}
	
	/**
	 * Maps each bridge resolution type to the chart code that AlgoSetup maps back. For example,
	 * WEEKLY with multis 2 gives code "week" with multiplier 2. A type not listed keeps the
	 * current code. The new descriptor takes the instrument's name, or null when no instrument is
	 * set.
	 */
	public void changeResolution(EResolutionType type, int multis) {
		String code=getResolution().getCode();
		if (type==EResolutionType.DAILY) {
			code="day";
		} else if (type==EResolutionType.MINUTELY) {
			code="intraday";
		} else if (type==EResolutionType.WEEKLY) {
			code="week";
		} else if (type==EResolutionType.MONTHLY) {
			code="month";
		} else if (type==EResolutionType.QUARTERLY) {
			code="quarterly";
		} else if (type==EResolutionType.YEARLY) {
			code="yearly";
		}
		Contract c=getInstrument();
		String name=(c!=null) ? c.getName() : null;
		LookbackLimit limit=ChartFactory.buildPeriod(code,multis);
		ChartDescriptor descr=new ChartDescriptor(name,code,multis,limit);
		setResolution(descr);
	}
	
	private ValueText defaultCurrency() {
		return new ValueText(ECurrencyType.USD.getId());
	}
	
	private ConstrainsText currencyConstraint() {
		// Builds one allowed choice from the id of each ECurrencyType constant, so the list of
		// currencies follows the enum.
		ECurrencyType[] currencies=ECurrencyType.values();
		ValueText[] properties=new ValueText[currencies.length];
		for (int i=0;i<currencies.length;i++)
			properties[i]=new ValueText(currencies[i].getId());
		return new ConstrainsText(properties);
	}
	
	private ValueInt defaultMaxTrades() {
		return new ValueInt(20);
	}
	
	/**
	 * Max trades sequence and max net position both range from 1 to 100. They default to 20 and
	 * 10.
	 */
	private ConstrainsInt maxTradesConstraint() {
		return new ConstrainsInt(
			new ValueInt(1),new ValueInt(100));
	}
	
	private ValueInt defaultMaxNetPosition() {
		return new ValueInt(10);
	}
	
	private ConstrainsInt maxNetPositionConstraint() {
		return new ConstrainsInt(
			new ValueInt(1),new ValueInt(100));
	}
	
	private ValueText defaultCrossEvent() {
		return new ValueText("At Start Of Next Bar");
	}
	
	/**
	 * These strings must match exactly the text AlgoSetup compares against. Only the first one
	 * turns its cross-once flag on.
	 */
	private ConstrainsText crossEventConstraint() {
		return new ConstrainsText(
			new ValueText[] {
				new ValueText("At First Cross In Bar"),
				new ValueText("For Every Cross In Bar"),
				new ValueText("At Start Of Next Bar")
			});
	}
	
	private ValueBool defaultOffsetAtStop() {
		return new ValueBool(true);
	}
	
	private ValueBool defaultCancelAtStop() {
		return new ValueBool(true);
	}
	
	private ValueBool defaultShowRealizedProfit() {
		return new ValueBool(true);
	}
	
	private ValueBool defaultShowUnrealizedProfit() {
		return new ValueBool(true);
	}

}
