// Stand-in for the qst.trading parameter API, which no registry serves: written from this project's calls.
package qst.trading.params;

/**
 * Parameters defined by name, each with a current value that starts as the default given to define.
 * The typed getters give null for a name that is not defined or holds a value of another type.
 */
public class ExternalValues {
    private final ParamsSet params = new ParamsSet();
    private final ValuesSet values = new ValuesSet();

    public void define(String name, ValueBool value) { define(new ParamBool(name, value), value); }
    public void define(String name, ValueColor value) { define(new ParamColor(name, value), value); }
    public void define(String name, ValueInt value) { define(name, (ConstrainsInt) null, value); }
    public void define(String name, ValueDouble value) { define(name, (ConstrainsDouble) null, value); }
    public void define(String name, ValueText value) { define(name, (ConstrainsText) null, value); }
    public void define(String name, ValueLong value) { define(new ParamLong(name, null, value), value); }
    public void define(String name, ValuePrice value) { define(new ParamPrice(name, null, value), value); }
    public void define(String name, ValueDate value) { define(name, (ConstrainsDate) null, value); }
    public void define(String name, ValueCurrency value) { define(name, (ConstrainsCurrency) null, value); }
    public void define(String name, ValueIndicator value) { define(new ParamIndicator(name, null, value), value); }
    public void define(String name, ConstrainsInt c, ValueInt value) { define(new ParamInt(name, c, value), value); }
    public void define(String name, ConstrainsDouble c, ValueDouble value) { define(new ParamDouble(name, c, value), value); }
    public void define(String name, ConstrainsText c, ValueText value) { define(new ParamText(name, c, value), value); }
    public void define(String name, ConstrainsDate c, ValueDate value) { define(new ParamDate(name, c, value), value); }
    public void define(String name, ConstrainsCurrency c, ValueCurrency value) { define(new ParamCurrency(name, c, value), value); }

    private void define(Param param, Value value) {
        params.add(param);
        values.put(param, value);
    }

    public ParamsSet params() {
        return params;
    }

    public ValuesSet values() {
        return values;
    }

    public Value getValue(String name) {
        return values.get(name);
    }

    public ValueBool getBool(String name) { return typed(name, ValueBool.class); }
    public ValueInt getInt(String name) { return typed(name, ValueInt.class); }
    public ValueDouble getDouble(String name) { return typed(name, ValueDouble.class); }
    public ValueText getText(String name) { return typed(name, ValueText.class); }
    public ValueColor getColor(String name) { return typed(name, ValueColor.class); }

    private <V extends Value> V typed(String name, Class<V> type) {
        Value v = values.get(name);
        return type.isInstance(v) ? type.cast(v) : null;
    }

    /** Sets the value of a defined parameter of the same type; anything else is ignored. */
    public void update(Param param, Value value) {
        if (param == null || value == null) return;
        Param own = params.param(param.name());
        if (own != null && own.type() == value.type()) values.put(own, value);
    }

    /** Takes every value the set holds for a defined parameter. */
    public void update(ValuesSet from) {
        if (from == null) return;
        for (int i = 0; i < params.size(); i++) {
            Param p = params.paramAt(i);
            update(p, from.get(p));
        }
    }

    public void release() {
        values.release();
        params.clear();
    }
}
