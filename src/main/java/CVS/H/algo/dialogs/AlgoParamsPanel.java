/*
 * Builds one editor component per algo parameter and moves values between those editors and Value
 * objects. The constructor walks the ParamsSet in order and lets createComponent pick an editor
 * class from each param's type. It stores the editor in a Hashtable keyed by param name.
 * readValue, writeValue, setContext and setEnabled find editors through that table, and the first
 * two choose the getter or setter from the editor's runtime class. release disposes each editor
 * and clears the table.
 */
package CVS.H.algo.dialogs;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.util.ErrorReporter;

import java.awt.Component;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import qst.trading.params.ConstrainsCurrency;
import qst.trading.params.ConstrainsDate;
import qst.trading.params.ConstrainsDouble;
import qst.trading.params.ConstrainsIndicator;
import qst.trading.params.ConstrainsInt;
import qst.trading.params.ConstrainsLong;
import qst.trading.params.ConstrainsPrice;
import qst.trading.params.ConstrainsText;
import qst.trading.params.EParamType;
import qst.trading.params.Param;
import qst.trading.params.ParamCurrency;
import qst.trading.params.ParamDate;
import qst.trading.params.ParamDouble;
import qst.trading.params.ParamIndicator;
import qst.trading.params.ParamInt;
import qst.trading.params.ParamLong;
import qst.trading.params.ParamPrice;
import qst.trading.params.ParamText;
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
import qst.trading.params.ValuesSet;

public class AlgoParamsPanel extends LifecycleObject {

  /**
   * Nulled by release, so a later release skips the dispose loop.
   */
  private ParamsSet params;
  /**
   * Maps param name to its editor. Hashtable rejects null keys and values, so a null param name or
   * a null editor makes put throw.
   */
  private Hashtable components;
  /**
   * Handed only to price editors, when they are created.
   */
  private Contract context;

  public AlgoParamsPanel(final Contract context, final ParamsSet params) {
    this(context, params, null);
  }

  /**
   * values may be null; then, and for any param it has no value for, the editor starts from the
   * param's default.
   */
  public AlgoParamsPanel(final Contract context, final ParamsSet params, final ValuesSet values) {
    this.params = params;
    this.context = context;

    components = new Hashtable();

    // for each param
    for (int i = 0; i < params.size(); i++) {
      Param param = params.paramAt(i);
      Value val = (values == null ? null : values.get(param));
      Component comp = createComponent(param, val);

      // A param whose name repeats an earlier one replaces that entry, so only the later editor
      // stays reachable by name.
      components.put(param.name(), comp);
    }
  }

  @Override
  public void release() {
    if (isReleased2())
      return;

    // for each param
    if (params != null) {
      for (int i = 0; i < params.size(); i++) {
        Param param = params.paramAt(i);
        Component comp = (Component) components.get(param.name());
        disposeComponent(param, comp);
      }

      params = null;
    }
    components.clear();

    super.release();
  }

  /**
   * Returns null for a param whose name has no editor.
   */
  public Component componentFor(Param param) {
    return (Component) components.get(param.name());
  }

  /**
   * Returns the editor's current value, or the param's default when no editor class matches or the
   * editor gives null. It returns null only when param is null or that default is null.
   */
  public Value readValue(Param param) {
    if (param == null)
      return null;

    Component comp = componentFor(param);

    Object value = null;

    // Checks run in this order and the first match wins, so an editor extending two of these
    // classes is read by the earlier branch.
    if (comp instanceof BooleanParamEditor) { // boolean param
      BooleanParamEditor pe = (BooleanParamEditor) comp;
      value = pe.getValue();
    } else if (comp instanceof IntParamPanel) {
      IntParamPanel pe = (IntParamPanel) comp;
      value = pe.getIntValue();
    } else if (comp instanceof LongParamPanel) {
      LongParamPanel pe = (LongParamPanel) comp;
      value = pe.getLongValue();
    } else if (comp instanceof DoubleParamEditor) {
      DoubleParamEditor pe = (DoubleParamEditor) comp;
      value = pe.getDoubleValue();
    } else if (comp instanceof TextParamPanel) {
      TextParamPanel pe = (TextParamPanel) comp;
      value = pe.getTextValue();
    } else if (comp instanceof ColorParamEditor) {
      ColorParamEditor pe = (ColorParamEditor) comp;
      value = pe.getValue();
    } else if (comp instanceof PriceParamPanel) {
      PriceParamPanel pe = (PriceParamPanel) comp;
      value = pe.getPriceValue();
    } else if (comp instanceof CurrencyParamEditor) {
      CurrencyParamEditor pe = (CurrencyParamEditor) comp;
      value = pe.getValue();
    } else if (comp instanceof DateRangeEditor) {
      DateRangeEditor pe = (DateRangeEditor) comp;
      value = pe.getDateValue();
    } else if (comp instanceof IndicatorParamEditor) {
      IndicatorParamEditor pe = (IndicatorParamEditor) comp;
      value = pe.getIndicatorValue();
    }

    if (value == null)
      value = param.defaultVal();

    // The cast assumes each editor getter returns a Value subclass.
    return (Value) value;
  }

  /**
   * A null param or value is ignored. Each branch casts val to its editor's value type; a
   * mismatched Value subclass throws ClassCastException, which is reported with the value's text
   * and otherwise ignored.
   */
  public void writeValue(Param param, Value val) {
    if (param == null)
      return;
    if (val == null)
      return;

    try {
      Component c = componentFor(param);
      if (c instanceof BooleanParamEditor) {
        BooleanParamEditor prm = (BooleanParamEditor) c;
        prm.setValue((ValueBool) val);
      } else if (c instanceof IntParamPanel) {
        IntParamPanel prm = (IntParamPanel) c;
        prm.setIntValue((ValueInt) val);
      } else if (c instanceof LongParamPanel) {
        LongParamPanel prm = (LongParamPanel) c;
        prm.setLongValue((ValueLong) val);
      } else if (c instanceof DoubleParamEditor) {
        DoubleParamEditor prm = (DoubleParamEditor) c;
        prm.setDoubleValue((ValueDouble) val);
      } else if (c instanceof TextParamPanel) {
        TextParamPanel prm = (TextParamPanel) c;
        prm.setTextValue((ValueText) val);
      } else if (c instanceof ColorParamEditor) {
        ColorParamEditor prm = (ColorParamEditor) c;
        prm.setValue((ValueColor) val);
      } else if (c instanceof PriceParamPanel) {
        PriceParamPanel prm = (PriceParamPanel) c;
        prm.setPriceValue((ValuePrice) (Object) val);
      } else if (c instanceof CurrencyParamEditor) {
        CurrencyParamEditor prm = (CurrencyParamEditor) c;
        prm.setValue((ValueCurrency) val);
      } else if (c instanceof DateRangeEditor) {
        DateRangeEditor prm = (DateRangeEditor) c;
        prm.setDateValue((ValueDate) val);
      } else if (c instanceof IndicatorParamEditor) {
        IndicatorParamEditor prm = (IndicatorParamEditor) c;
        prm.setIndicatorValue((ValueIndicator) (Object) val);
      }

    } catch (Throwable e) {
      ErrorReporter.report( e, getClass(), "TAG - update field with value: " + val );
    }

  }

  /**
   * Maps EParamType to an editor. A missing value takes the param's default, and a type with no
   * branch yields null. Most editors also receive constraints, read by casting the param to its
   * typed subclass. Example: an INT param with no value gets defaultVal() cast to ValueInt and
   * ParamInt's constraints, producing an IntParamPanel.
   */
  private Component createComponent(Param param, Value value) {
    if (param == null)
      return null;
    if (value == null)
      value = param.defaultVal();

    if (param.type() == EParamType.BOOL) {
      BooleanParamEditor pe = new BooleanParamEditor(param.name(), (ValueBool) value);
      return pe;
    }
    if (param.type() == EParamType.INT) {
      ValueInt val = (ValueInt) value;
      ConstrainsInt cnstr = ((ParamInt) (Object) param).constrains();
      IntParamPanel pe = new IntParamPanel(param.name(), cnstr, val);
      return pe;
    }
    if (param.type() == EParamType.LONG) {
      ValueLong val = (ValueLong) value;
      ConstrainsLong cnstr = ((ParamLong) (Object) param).constrains();
      LongParamPanel pe = new LongParamPanel(param.name(), cnstr, val);
      return pe;
    }
    if (param.type() == EParamType.DOUBLE) {
      ValueDouble val = (ValueDouble) value;
      ConstrainsDouble cnstr = ((ParamDouble) (Object) param).constrains();
      DoubleParamEditor pe = new DoubleParamEditor(param.name(), cnstr, val);
      return pe;
    }
    if (param.type() == EParamType.TEXT) {
      ValueText val = (ValueText) value;
      ConstrainsText cnstr = ((ParamText) (Object) param).constrains();
      TextParamPanel pe = new TextParamPanel(param.name(), cnstr, val);
      return pe;
    }
    if (param.type() == EParamType.COLOR) {
      ValueColor val = (ValueColor) value;
      ColorParamEditor pe = new ColorParamEditor(param.name(), val);
      return pe;
    }
    if (param.type() == EParamType.PRICE) {
      ValuePrice val = (ValuePrice) (Object) value;
      ConstrainsPrice cnstr = ((ParamPrice) (Object) param).constrains();
      // Only the price editor receives the contract given to the constructor.
      PriceParamPanel pe = new PriceParamPanel(this.context, param.name(), cnstr, val);
      return pe;
    }
    if (param.type() == EParamType.CURRENCY) {
      ValueCurrency val = (ValueCurrency) value;
      ConstrainsCurrency cnstr = ((ParamCurrency) (Object) param).constrains();
      CurrencyParamEditor pe = new CurrencyParamEditor(param.name(), cnstr, val);
      return pe;
    }
    if (param.type() == EParamType.DATE) {
      ValueDate val = (ValueDate) value;
      ConstrainsDate cnstr = ((ParamDate) (Object) param).constrains();
      DateRangeEditor pe = new DateRangeEditor(param.name(), cnstr, val);
      return pe;
    }
    if (param.type() == EParamType.INDICATOR) {
      ValueIndicator val = (ValueIndicator) (Object) value;
      ConstrainsIndicator cnstr = ((ParamIndicator) (Object) param).constrains();
      IndicatorParamEditor pe = new IndicatorParamEditor(param.name(), cnstr, val);
      return pe;
    }

    return null;
  }

  /**
   * Nulls are ignored, and a component of any class not listed here is not disposed.
   */
  private void disposeComponent(Param param, Component comp) {
    if (param == null || comp == null)
      return;

    if (comp instanceof BooleanParamEditor) {
      BooleanParamEditor pe = (BooleanParamEditor) comp;
      pe.dispose();
      return;
    }
    if (comp instanceof IntParamPanel) {
      IntParamPanel pe = (IntParamPanel) comp;
      pe.dispose();
      return;
    }
    if (comp instanceof LongParamPanel) {
      LongParamPanel pe = (LongParamPanel) comp;
      pe.dispose();
      return;
    }
    if (comp instanceof DoubleParamEditor) {
      DoubleParamEditor pe = (DoubleParamEditor) comp;
      pe.dispose();
      return;
    }
    if (comp instanceof TextParamPanel) {
      TextParamPanel pe = (TextParamPanel) comp;
      pe.dispose();
      return;
    }
    if (comp instanceof ColorParamEditor) {
      ColorParamEditor pe = (ColorParamEditor) comp;
      pe.dispose();
      return;
    }
    if (comp instanceof PriceParamPanel) {
      PriceParamPanel pe = (PriceParamPanel) comp;
      pe.dispose();
      return;
    }
    if (comp instanceof CurrencyParamEditor) {
      CurrencyParamEditor pe = (CurrencyParamEditor) comp;
      pe.dispose();
      return;
    }
    if (comp instanceof DateRangeEditor) {
      DateRangeEditor pe = (DateRangeEditor) comp;
      pe.dispose();
      return;
    }
    if (comp instanceof IndicatorParamEditor) {
      IndicatorParamEditor pe = (IndicatorParamEditor) comp;
      pe.dispose();
      return;
    }

  }

  /**
   * Applies the new contract's price format to existing price editors only; the context field
   * keeps the constructor's contract.
   */
  public void setContext(Contract contract) {
    Collection col = components.values();
    for (Iterator i = col.iterator(); i.hasNext();) {
      Component c = (Component) i.next();
      if (c instanceof PriceParamPanel) {
        PriceParamPanel p = (PriceParamPanel) c;
        p.setPriceFormat(contract);
      }
    }
  }

  /**
   * Every stored editor must implement ParamComponent; otherwise the cast throws, and this loop
   * has no catch.
   */
  public void setEnabled(boolean enabled) {
    Collection col = components.values();
    for (Iterator i = col.iterator(); i.hasNext();) {
      ParamComponent c = (ParamComponent) i.next();
      c.setInputEnabled(enabled);
    }
  }

}
