/*
 * Turns a session context into the setup the trading bridge reads. It wraps the context's
 * instrument and account, converts the chart resolution code to a bridge resolution type, and
 * copies three setup values into its own store. All of this happens once in the constructor. A
 * failure is reported and leaves every field not yet built as null, so later getters may return
 * null.
 */
package CVS.algo;

import CVS.LifecycleObject;
import CVS.chart.ChartDescriptor;
import CVS.H.order.bridge.AccountAdapter;
import CVS.util.ErrorReporter;

import qst.trading.bridge.EResolutionType;
import qst.trading.bridge.IAccount;
import qst.trading.bridge.IInstrument;
import qst.trading.bridge.ISetup;
import qst.trading.bridge.Resolution;
import qst.trading.params.ExternalValues;
import qst.trading.params.Param;
import qst.trading.params.ParamsSet;
import qst.trading.params.ValueBool;
import qst.trading.params.ValueInt;
import qst.trading.params.ValueText;
import qst.trading.params.ValuesSet;

public class AlgoSetup
	extends LifecycleObject
	implements ISetup {
	
	private IInstrument instrument;
	private Resolution resolution;
	private IAccount account;
	private ExternalValues setupStore = new ExternalValues();
	private ValuesSet algoInput;
	
	public AlgoSetup(SessionContext context) {
		try {
			// build instrument object
			instrument=new InstrumentAdapter(context.getSetup().getInstrument());
			// build account object
			account=new AccountAdapter(context.getSetup().getDescriptor());
			// build resolution
			ChartDescriptor desc=context.getSetup().getResolution();
			// A code other than the six listed leaves type null, and null is passed to Resolution
			// as is.
			EResolutionType type=null;
			String code=desc.getCode();
			if (code.equals("day")) {
				type=EResolutionType.DAILY;
			} else if (code.equals("intraday")) {
				type=EResolutionType.MINUTELY;
			} else if (code.equals("week")) {
				type=EResolutionType.WEEKLY;
			} else if (code.equals("month")) {
				type=EResolutionType.MONTHLY;
			} else if (code.equals("quarterly")) {
				type=EResolutionType.QUARTERLY;
			} else if (code.equals("yearly")) {
				type=EResolutionType.YEARLY;
			}
			resolution=new Resolution(type,desc.resolve());
			
			// get provided values
			algoInput=context.getAlgoValues();
			
			// get setup values
			SetupParams params=context.getSetupParams();
			// bar mode
			Param param=params.findParam("Cross Event");
			ValueText val1=(ValueText)params.getValue(param);
			// Only "At First Cross In Bar" gives true. "For Every Cross In Bar" and "At Start Of
			// Next Bar" both give false, so the three-way choice becomes a single flag.
			boolean crossOnce=val1.value().equals("At First Cross In Bar");
			setupStore.define("Cross Once Per Bar",new ValueBool(crossOnce));
			// max trades sequence
			param=params.findParam("Max Trades Sequence");
			ValueInt val2=(ValueInt)params.getValue(param);
			// The value is stored under a different name, "Max Same Side Trades", so readers of
			// setupParams must look it up by that name.
			setupStore.define("Max Same Side Trades",val2);
			// max net position
			param=params.findParam("Max Net Position");
			ValueInt val3=(ValueInt)params.getValue(param);
			setupStore.define("Max Net Position",val3);
		} catch (Throwable t) {
			ErrorReporter.report(t,getClass(),"TAG - build setup for the runtime");
		}
	}
	
	/**
	 * - soft release
	 */
	@Override
	public void release() {
		// Releases only the store built here. Instrument, account and algo input are left alone.
		if (isReleased2()) return;
		
		setupStore.release();
		super.release();
	}
	
	@Override
	public IInstrument instrument() {
		return instrument;
	}
	
	public Resolution resolution() {
		return resolution;
	}
	
	public IAccount account() {
		return account;
	}
	
	public ParamsSet setupParams() {
		return setupStore.params();
	}
	
	public ValuesSet setupValues() {
		return setupStore.values();
	}
	
	public ValuesSet algoValues() {
		return algoInput;
	}

}
