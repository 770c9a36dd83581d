/*
 * Builds setup parameters from a stored history entry. The constructor copies the instrument, the
 * resolution and the inner descriptor from the entry's descriptor. It then defines each parameter
 * of the entry's set that the inherited values lack, casting the stored value to the class that
 * matches its type. Finally it updates the values from the entry. Any throwable along the way is
 * reported and not rethrown, so a partly filled setup can remain.
 */
package CVS.H.chart.history;

import CVS.util.ErrorReporter;
import CVS.algo.SetupParams;

import qst.trading.params.EParamType;
import qst.trading.params.Param;
import qst.trading.params.ParamsSet;
import qst.trading.params.Value;
import qst.trading.params.ValueBool;
import qst.trading.params.ValueColor;
import qst.trading.params.ValueCurrency;
import qst.trading.params.ValueDate;
import qst.trading.params.ValueDouble;
import qst.trading.params.ValueIndicator;
import qst.trading.params.ValueInt;
import qst.trading.params.ValueLong;
import qst.trading.params.ValuePrice;
import qst.trading.params.ValueText;

public class HistorySetup extends SetupParams {

	public HistorySetup(HistoryEntry entry) {
		try {
			// инструмент
			setInstrument(entry.getDescriptor().getInstrument());
			// графическое разрешение
			setResolution(entry.getDescriptor().getResolution());
			// счёт
			setDescriptor(entry.getDescriptor().getDescriptor());
			// итоговые наборы: определяем параметры, которых ещё нет
			ParamsSet paramsSet = entry.getDescriptor().getParams();
			for(int i = 0; i < paramsSet.size(); ++i) {
				Param param = paramsSet.paramAt(i);
				// Names that already have a value are skipped, so each parameter is defined here
				// at most once.
				if(getValues().getValue(param.name()) == null) {
					Value value = entry.getDescriptor().getValues().get(param);
					// A parameter whose type matches none of the listed branches is left
					// undefined.
					if(param.type() == EParamType.BOOL)
						getValues().define(param.name(), (ValueBool)value);
					else if(param.type() == EParamType.INT)
						getValues().define(param.name(), (ValueInt)value);
					else if(param.type() == EParamType.LONG)
						getValues().define(param.name(), (ValueLong)value);
					else if(param.type() == EParamType.DOUBLE)
						getValues().define(param.name(), (ValueDouble)value);
					else if(param.type() == EParamType.PRICE)
						getValues().define(param.name(), (ValuePrice)(Object)value);
					else if(param.type() == EParamType.CURRENCY)
						getValues().define(param.name(), (ValueCurrency)value);
					else if(param.type() == EParamType.COLOR)
						getValues().define(param.name(), (ValueColor)value);
					else if(param.type() == EParamType.DATE)
						getValues().define(param.name(), (ValueDate)value);
					else if(param.type() == EParamType.TEXT)
						getValues().define(param.name(), (ValueText)value);
					else if(param.type() == EParamType.INDICATOR)
						getValues().define(param.name(), (ValueIndicator)(Object)value);
				}
			}
			// This runs after the loop so that the entry's parameters missing from the setup are
			// defined first.
			updateValues(entry.getDescriptor().getValues());
		} catch(Throwable e) {
			ErrorReporter.report(e, this.getClass(), "TAG - define the history setup");
		}
	}
}
