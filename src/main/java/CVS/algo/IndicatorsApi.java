/*
 * Gives algos access to chart indicators. available lists the registry's names, and both create
 * methods build an indicator from the IndicatorRegistry and wrap it in a ParamsIndicator. Each
 * AbstractIndicator they create is kept so release can return it to the registry. A ValueIndicator
 * text of the form Name(a, b, ...) is split on commas, the tokens are matched to the indicator's
 * parameters in order by type, and colors are set per component. valueFor turns a wrapped
 * indicator back into a ValueIndicator.
 */
package CVS.algo;

import CVS.LifecycleObject;
import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorRegistry;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.util.Iterator;

import qst.trading.bridge.IIndicator;
import qst.trading.bridge.IIndicatorsAPI;
import qst.trading.params.ConstrainsDouble;
import qst.trading.params.ConstrainsInt;
import qst.trading.params.ConstrainsLong;
import qst.trading.params.ConstrainsText;
import qst.trading.params.EParamType;
import qst.trading.params.Param;
import qst.trading.params.ParamDouble;
import qst.trading.params.ParamInt;
import qst.trading.params.ParamLong;
import qst.trading.params.ParamText;
import qst.trading.params.ParamsSet;
import qst.trading.params.ValueBool;
import qst.trading.params.ValueColor;
import qst.trading.params.ValueDouble;
import qst.trading.params.ValueIndicator;
import qst.trading.params.ValueInt;
import qst.trading.params.ValueLong;
import qst.trading.params.ValueText;

public class IndicatorsApi
	extends LifecycleObject
	implements IIndicatorsAPI {
	/* Attached indicators for this instance.
	*/
	private ObjectList indicators = new ObjectList(2);

/* Closes the object.
*/
@Override
public void release() {
	if (isReleased2()) return;

	/* Release indicators.
	*/
	IndicatorRegistry	r = IndicatorRegistry.getInstance();
	synchronized (indicators) {
		Iterator	iter = indicators.iterator();
		while (iter.hasNext()) {
			AbstractIndicator	aind = (AbstractIndicator)iter.next();
			r.releaseIndicator(aind);
		}
		indicators.clear();
	}

	/* Parent call.
	*/
	super.release();
}

/* Create the object instance.
*/
public IndicatorsApi() {
	super();
}

public String[] available() {
	IndicatorRegistry	r = IndicatorRegistry.getInstance();
	ObjectListView	p = r.getAllNames();

	/* Prepare the array.
	*/
	String[]	names = null;
	// Locks the registry's backing list so the size and the entries are read as one consistent
	// snapshot.
	synchronized (p.getList()) {
		names = new String[p.size()];
		for (int m = 0; m < p.size(); m++)
			names[m] = (String)p.get(m);
	}

	return names;
}

public IIndicator create(String name) {
	if (name == null) return null;

	IndicatorRegistry	r = IndicatorRegistry.getInstance();

	/* Create an indicator.
	*/
	AbstractIndicator	wind = r.newIndicator(name);
	// An unknown name gives null, and nothing is added to the tracked list.
	if (wind == null) return null;

	/* Decorate the indicator.
	*/
	indicators.add(wind);
	ParamsIndicator	pind = new ParamsIndicator(wind);

	return pind;
}

public IIndicator create(ValueIndicator v) {
	ParamsIndicator	pind = null;

	try {
		AbstractIndicator	wind = null;
		String	iname = v.value();

		/* Extract indicator name.
		*/
		int	bManagerVendor = iname.indexOf('(');
		String	wname = null;
		if (bManagerVendor < 0)
			wname = iname;
		else
			wname = iname.substring(0, bManagerVendor);

		/* Create an indicator.
		*/
		IndicatorRegistry	r = IndicatorRegistry.getInstance();
		wind = r.newIndicator(wname);
		if (wind != null) {
			/* Decorate the indicator.
			*/	
			indicators.add(wind);
			pind = new ParamsIndicator(wind);

			/* Extract parameters.
			*/
			if (bManagerVendor > 0) {
				// The parameter text runs from the first '(' to the last ')'. Without a ')' after
				// the '(', no parameter values are applied and the defaults stay.
				int	eManagerVendor = iname.lastIndexOf(')');
				if (eManagerVendor > bManagerVendor) {
					String	pp = iname.substring(bManagerVendor + 1, eManagerVendor);
					String[]	dd = splitParams(pp);

					/* Decode values.
					*/
					int	b = 0;
					ParamsSet	passed = pind.params();
					for (int m = 0; m < passed.size(); m++) {
						Param	p = passed.paramAt(m);
						if (p.type() == EParamType.BOOL) {
							int	bt = findBool(dd, b);
							if (bt >= b) {
								boolean	bv = parseBool(dd[bt]);
								pind.setValue(p, new ValueBool(bv));
								b = bt + 1;
							}
						} else if (p.type() == EParamType.INT) {
							ParamInt	pi = (ParamInt)p;
							int	it = findInt(dd, b, pi.constrains());
							if (it >= b) {
								int	iv = parseInt(dd[it]);
								pind.setValue(p, new ValueInt(iv));
								b = it + 1;
							}
						} else if (p.type() == EParamType.LONG) {
							ParamLong	pl = (ParamLong)p;
							int	lt = findLong(dd, b, pl.constrains());
							if (lt >= b) {
								long	lv = parseLong(dd[lt]);
								pind.setValue(p, new ValueLong(lv));
								b = lt + 1;
							}
						} else if (p.type() == EParamType.DOUBLE) {
							ParamDouble	pd = (ParamDouble)p;
							int	dt = findDouble(dd, b, pd.constrains());
							if (dt >= b) {
								double	dv = parseDouble(dd[dt]);
								pind.setValue(p, new ValueDouble(dv));
								b = dt + 1;
							}
						} else if (p.type() == EParamType.TEXT) {
							ParamText	pt = (ParamText)p;
							int	tt = findText(dd, b, pt.constrains());
							// For TEXT parameters, see findText for how a token is chosen.
							if(tt >= b) {
								pind.setValue(p, new ValueText(dd[tt]));
								b = tt + 1;
							}
						}
					}
				}
			}

			/* Set colors, if any.
			*/
			Color[]	colors = v.colors();
			if (colors != null && colors.length > 0) {
				ParamsSet	passed = pind.params();
				for (int p = 0; p < passed.size(); p++) {
					Param	pp = passed.paramAt(p);
					if (pp.type() != EParamType.COLOR) continue;

					// A parameter named exactly Color takes colors[0]. A parameter ending in Color
					// takes the color at the index of the component whose name equals the trimmed
					// prefix. Example: Signal Color uses the index of component Signal.
					if (pp.name().equals("Color")) {
						if (colors[0] != null)
							pind.setValue(pp, new ValueColor(colors[0]));
					} else {
						if (pp.name().endsWith("Color")) {
							String	cname = pp.name().substring(0, pp.name().length() - "Color".length()).trim();
							int	f = -1;
							for (int m = 0; m < wind.getComponentCount(); m++) {
								if (cname.equals(wind.getComponentNameAt(m))) {
									f = m;
									break;
								}
							}
							// A component index past the end of the colors array, or a null entry,
							// leaves that color unchanged.
							if (f >= 0 && colors.length > f && colors[f] != null)
								pind.setValue(pp, new ValueColor(colors[f]));
						}
					}
				}
			}
		}
	} catch (Throwable x) {
		// Any failure is reported, and the result is whatever pind holds by then: null if the
		// failure came before wrapping, otherwise a possibly partly configured indicator.
		ErrorReporter.report(x, getClass(), "TAG - create indicator");
	}

	return pind;
}

/**
 * Splits on commas and trims each piece, so a, b,,c gives a, b, an empty token and c. Empty input
 * gives one empty token. If nothing could be added, the raw text becomes the only token.
 */
private String[] splitParams(String pp) {
	/* Split parameters.
	*/
	ObjectList	dd = new ObjectList();
	try {
		int	f = 0;
		int	m = -1;
		while ((m = pp.indexOf(',', f)) >= 0) {
			String	w = pp.substring(f, m).trim();
			dd.add(w);
			f = m + 1;
		}

		/* Add last section.
		*/
		dd.add(pp.substring(f).trim());
	} catch (Throwable x) {
		ErrorReporter.report(x, getClass(), "TAG - parse indicator params");	
	}
		
	if (dd.size() == 0)
		dd.add(pp);
	String[]	vv = new String[dd.size()];
	for (int m = 0; m < dd.size(); m++)
		vv[m] = (String)dd.get(m);
	dd.clear();

	return vv;
}

private int findBool(String[] vv, int b) {
	int	r = -1;

	/* Process.
	*/
	for (int m = b; m < vv.length; m++) {
		if (isBoolean(vv[m])) {
			r = m;
			break;
		}
	}

	return r;
}

/**
 * Returns the first token at or after b that parses as an int and lies within the optional min and
 * max bounds. In-range checks skip ints that fall outside the bounds, and -1 means no token fits.
 */
private int findInt(String[] vv, int b, ConstrainsInt c) {
	int	r = -1;

	/* Process.
	*/
	for (int m = b; m < vv.length; m++) {
		String	test = vv[m];
		if (isInt(test)) {
			if (c != null) {
				int	checked = parseInt(test);
				if (c.minVal() != null && checked < c.minVal().value()) continue;
				if (c.maxVal() != null && checked > c.maxVal().value()) continue;
			}

			r = m;
			break;
		}
	}

	return r;
}

private int findLong(String[] vv, int b, ConstrainsLong c) {
	int	r = -1;

	/* Process.
	*/
	for (int m = b; m < vv.length; m++) {
		String	test = vv[m];
		if (isLong(test)) {
			if (c != null) {
				long	checked = parseLong(test);
				if (c.minVal() != null && checked < c.minVal().value()) continue;
				if (c.maxVal() != null && checked > c.maxVal().value()) continue;
			}

			r = m;
			break;
		}
	}

	return r;
}

/**
 * Uses Double.compare for the bounds. Because Double.compare treats NaN as greater than every
 * value, a NaN token fails a max bound but passes a min bound alone.
 */
private int findDouble(String[] vv, int b, ConstrainsDouble c) {
	int	r = -1;

	/* Process.
	*/
	for (int m = b; m < vv.length; m++) {
		String	test = vv[m];
		if (isDouble(test)) {
			if (c != null) {
				double	checked = parseDouble(test);
				if (c.minVal() != null && Double.compare(checked, c.minVal().value()) < 0) continue;
				if (c.maxVal() != null && Double.compare(checked, c.maxVal().value()) > 0) continue;
			}

			r = m;
			break;
		}
	}

	return r;
}

/**
 * With constraints, returns the first token equal, ignoring case, to any allowed value. Without
 * constraints, returns the first token that is not a number or a boolean.
 */
private int findText(String[] vv, int b, ConstrainsText c) {
	int	r = -1;

	/* Process.
	*/
	for (int m = b; m < vv.length; m++) {
		String	test = vv[m];
		if (c != null) {
			for (int d = 0; d < c.size(); d++) {
				ValueText	to = c.itemAt(d);
				if (to != null && test.equalsIgnoreCase(to.value())) {
					return m;
				}
			}
		} else {
			/* Verify the argument is not a number.
			*/
			if (!isDouble(test) && !isLong(test) && !isInt(test) && !isBoolean(test)) {
				r = m;
				break;
			}
		}
	} /* for (int m) */
	
	return r;
}

/**
 * Accepts only true or false, ignoring case.
 */
private boolean isBoolean(String v) {
	if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("false"))
		return true;

	return false;
}

private boolean parseBool(String v) {
	boolean	r = false;

	/* Process.
	*/
	try {
		r = Boolean.parseBoolean(v);
	} catch (Throwable x) {
		/* Keep the default value.
		 */
	}

	return r;
}

/**
 * Integer.parseInt rejects values outside the int range. Example: 3000000000 is not an int, but
 * isLong accepts it.
 */
private boolean isInt(String v) {
	boolean	r = true;

	/* Process.
	*/
	try {
		Integer.parseInt(v);
	} catch (Throwable x) {
		r = false;
	}

	return r;
}

private int parseInt(String v) {
	int	r = 0;

	/* Process.
	*/
	try {
		r = Integer.parseInt(v);
	} catch (Throwable x) {
		/* Keep the default value.
		 */
	}

	return r;
}

private boolean isLong(String v) {
	boolean	r = true;

	/* Process.
	*/
	try {
		Long.parseLong(v);
	} catch (Throwable x) {
		r = false;
	}

	return r;
}

private long parseLong(String v) {
	long	r = 0L;

	/* Process.
	*/
	try {
		r = Long.parseLong(v);
	} catch (Throwable x) {
		/* Keep the default value.
		 */
	}

	return r;
}

/**
 * Double.parseDouble also accepts forms such as 1e3 and NaN, so a DOUBLE parameter can take tokens
 * that the int and long checks reject.
 */
private boolean isDouble(String v) {
	boolean	r = true;

	/* Process.
	*/
	try {
		Double.parseDouble(v);
	} catch (Throwable x) {
		r = false;
	}

	return r;
}

private double parseDouble(String v) {
	double	r = 0.0;

	/* Process.
	*/
	try {
		r = Double.parseDouble(v);
	} catch (Throwable x) {
		/* Keep the default value.
		 */
	}

	return r;
}

/**
 * Only a ParamsIndicator gives a result; null or any other IIndicator gives null. The value
 * carries the wrapped indicator's getName text and one color per component, in component order.
 */
public ValueIndicator valueFor(IIndicator ind) {
	ValueIndicator v = null;
	
	try {
		if (ind != null && ind instanceof ParamsIndicator) {
			ParamsIndicator	pi = (ParamsIndicator)ind;
			AbstractIndicator	wind = pi.getIndicator();
			String	manager = wind.getName();
			Color[]	colors = new Color[wind.getComponentCount()];
			for (int m = 0; m < colors.length; m++)
				colors[m] = wind.getComponentColor(m);

			/* Build the value. */
			String	name = manager;
			v = new ValueIndicator(name, colors);
		}
	} catch (Throwable x) {
		ErrorReporter.report(x, getClass(), "TAG - value for indicator");
	}
	
	return v;
}
} /* IndicatorsApi */
