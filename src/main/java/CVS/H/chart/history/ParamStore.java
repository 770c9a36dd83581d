/*
 * Converts trading parameter definitions and their current values to and from XmlNode trees, so
 * they can be stored and rebuilt later. toElement writes one "param" element that holds the
 * parameter name, a type keyword, any min/max or allowed-item constraints, the default and the
 * current value. loadParam rebuilds the definition from such an element, and loadValue reads back
 * only its "value" part. Each value type has a private put/load pair that must agree on format:
 * scalar values live in attributes, while text and indicator values live in child elements. The
 * class holds no state besides its single instance, which is obtained through getInstance.
 */
package CVS.H.chart.history;

import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.StringSplitter;
import CVS.util.Timestamps;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.util.Date;
import java.util.Vector;

import qst.trading.params.ConstrainsCurrency;
import qst.trading.params.ConstrainsDate;
import qst.trading.params.ConstrainsDouble;
import qst.trading.params.ConstrainsIndicator;
import qst.trading.params.ConstrainsIndicator.ESet;
import qst.trading.params.ConstrainsInt;
import qst.trading.params.ConstrainsLong;
import qst.trading.params.ConstrainsPrice;
import qst.trading.params.ConstrainsText;
import qst.trading.params.ECurrencyType;
import qst.trading.params.Param;
import qst.trading.params.ParamBool;
import qst.trading.params.ParamColor;
import qst.trading.params.ParamCurrency;
import qst.trading.params.ParamDate;
import qst.trading.params.ParamDouble;
import qst.trading.params.ParamIndicator;
import qst.trading.params.ParamInt;
import qst.trading.params.ParamLong;
import qst.trading.params.ParamPrice;
import qst.trading.params.ParamText;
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

public class ParamStore {
    ////////////////////////////////////////////
    // VARIABLES : SINGLETON                  //
    ////////////////////////////////////////////
    private static volatile ParamStore instance = null;

    /**
     * Uses double-checked locking. The volatile field lets a thread that sees a non-null instance
     * outside the lock also see it fully constructed. The second null test inside the lock stops
     * two threads that both saw null from each creating an instance.
     */
    public static ParamStore getInstance() {
        if (instance==null) {
            synchronized(ParamStore.class) {
                if (instance==null) instance = new ParamStore();
            }
        }
        return instance;
    }

    /**
     * Private, so callers can only obtain the instance through getInstance.
     */
    private ParamStore() {
    }

    ////////////////////////////////////////////
    // METHODS : PUBLIC                       //
    ////////////////////////////////////////////
    public XmlNode toElement(Param param, Value val) {
        // Nothing is built when either argument is missing, and the caller gets null rather than
        // an empty element.
        if (param==null || val==null) return null;
        // Requiring equal types makes every cast of val below match its case. The casts of param
        // rely on its class agreeing with param.type(), for example an INT parameter being a
        // ParamInt.
        if (param.type()!=val.type()) return null;
        // The element name is always "param". The type keyword written in each case is the string
        // that loadParam and loadValue compare against, so the two lists must stay identical.
        XmlNode element = new XmlNode("param");
        element.setAttribute("name", param.name());
        try {
            // A type with no case here leaves the element with only a name attribute. loadParam
            // and loadValue then return null for it because the type attribute is absent.
            switch (param.type()) {
                // Bool and color parameters carry no constraints, so only the default and value
                // attributes are written.
                case BOOL: {
                    element.setAttribute("type", "bool");
                    putBool("default", (ValueBool)param.defaultVal(), element);
                    putBool("value", (ValueBool)val, element);
                    break;
                }
                case INT: {
                    element.setAttribute("type", "int");
                    // Constraints are written as "min" and "max" attributes next to "default" and
                    // "value". The four attribute names are distinct, so the bounds never
                    // overwrite the values.
                    putIntConstrains(((ParamInt)param).constrains(), element);
                    putInt("default", (ValueInt)param.defaultVal(), element);
                    putInt("value", (ValueInt)val, element);
                    break;
                }
                case LONG: {
                    element.setAttribute("type", "long");
                    putLongConstrains(((ParamLong)param).constrains(), element);
                    putLong("default", (ValueLong)param.defaultVal(), element);
                    putLong("value", (ValueLong)val, element);
                    break;
                }
                case DOUBLE: {
                    element.setAttribute("type", "double");
                    putDoubleConstrains(((ParamDouble)param).constrains(), element);
                    putDouble("default", (ValueDouble)param.defaultVal(), element);
                    putDouble("value", (ValueDouble)val, element);
                    break;
                }
                // Price writes two attributes per value, such as "value" and "value_txt". The min
                // and max bounds therefore also produce "min_txt" and "max_txt".
                case PRICE: {
                    element.setAttribute("type", "price");
                    putPriceConstrains(((ParamPrice)param).constrains(), element);
                    putPrice("default", (ValuePrice)param.defaultVal(), element);
                    putPrice("value", (ValuePrice)val, element);
                    break;
                }
                case DATE: {
                    element.setAttribute("type", "date");
                    putDateConstrains(((ParamDate)param).constrains(), element);
                    putDate("default", (ValueDate)param.defaultVal(), element);
                    putDate("value", (ValueDate)val, element);
                    break;
                }
                case COLOR: {
                    element.setAttribute("type", "color");
                    putColor("default", (ValueColor)param.defaultVal(), element);
                    putColor("value", (ValueColor)val, element);
                    break;
                }
                case CURRENCY: {
                    element.setAttribute("type", "currency");
                    putCurrencyConstrains(((ParamCurrency)param).constrains(), element);
                    putCurrency("default", (ValueCurrency)param.defaultVal(), element);
                    putCurrency("value", (ValueCurrency)val, element);
                    break;
                }
                // Text values do not fit an attribute scheme. They go into child elements named
                // "default" and "value", plus one "constrains" child.
                case TEXT: {
                    element.setAttribute("type", "text");
                    putTextConstrains(((ParamText)param).constrains(), element);
                    putText("default", (ValueText)param.defaultVal(), element);
                    putText("value", (ValueText)val, element);
                    break;
                }
                // Indicator values are written as child elements as well, each holding a
                // descriptor attribute and its colors.
                case INDICATOR: {
                    element.setAttribute("type", "indicator");
                    putIndicatorConstrains(((ParamIndicator)param).constrains(), element);
                    putIndicator("default", (ValueIndicator)param.defaultVal(), element);
                    putIndicator("value", (ValueIndicator)val, element);
                    break;
                }
            }
        } catch (Throwable e) {
            // Any failure, including a bad cast, is only reported. The element is still returned,
            // so any attribute or child that would have been written after the failure is silently
            // absent.
            ErrorReporter.report(e, getClass(), "TAG - save param");
        }
        return element;
    }

    ///////////////////////////////////////////////////////////////////////////////
    // saving bool
    ///////////////////////////////////////////////////////////////////////////////
    private void putBool(String name, ValueBool bool, XmlNode element) {
        // A null value writes nothing. The missing attribute later makes loadBool return null
        // instead of failing.
        if (bool==null) return;
        // Writes "true" or "false", which Boolean.parseBoolean in loadBool reads back.
        element.setAttribute(name, String.valueOf(bool.value()));
    }

    ///////////////////////////////////////////////////////////////////////////////
    // saving int
    ///////////////////////////////////////////////////////////////////////////////
    private void putInt(String name, ValueInt value, XmlNode element) {
        // A null value leaves the attribute out, which loadInt turns back into null.
        if (value==null) return;
        element.setAttribute(name, String.valueOf(value.value()));
    }
    /**
     * Each bound goes through putInt, so a null bound is simply omitted. loadIntConstrains
     * rebuilds the constraint as long as at least one bound is present.
     */
    private void putIntConstrains(ConstrainsInt constrains, XmlNode element) {
        if (constrains==null) return;
        putInt("min", constrains.minVal(), element);
        putInt("max", constrains.maxVal(), element);
    }

    ///////////////////////////////////////////////////////////////////////////////
    // saving long
    ///////////////////////////////////////////////////////////////////////////////
    private void putLong(String name, ValueLong value, XmlNode element) {
        if (value==null) return;
        element.setAttribute(name, String.valueOf(value.value()));
    }
    /**
     * Same scheme as the int bounds, but with long values.
     */
    private void putLongConstrains(ConstrainsLong constrains, XmlNode element) {
        if (constrains==null) return;
        putLong("min", constrains.minVal(), element);
        putLong("max", constrains.maxVal(), element);
    }

    ///////////////////////////////////////////////////////////////////////////////
    // saving double
    ///////////////////////////////////////////////////////////////////////////////
    private void putDouble(String name, ValueDouble value, XmlNode element) {
        if (value==null) return;
        element.setAttribute(name, String.valueOf(value.value()));
    }
    /**
     * Same scheme as the int bounds. Doubles are written with String.valueOf, which
     * Double.parseDouble reads back exactly.
     */
    private void putDoubleConstrains(ConstrainsDouble constrains, XmlNode element) {
        if (constrains==null) return;
        putDouble("min", constrains.minVal(), element);
        putDouble("max", constrains.maxVal(), element);
    }

    ///////////////////////////////////////////////////////////////////////////////
    // saving price
    ///////////////////////////////////////////////////////////////////////////////
    private void putPrice(String name, ValuePrice value, XmlNode element) {
        if (value==null) return;
        // The numeric attribute is the one parsed back. For a price of 1.5 stored under "value",
        // the element gets value="1.5".
        element.setAttribute(name, String.valueOf(value.value()));
        // The "_txt" companion stores the value's toString() output. loadPrice hands this text
        // back to the ValuePrice constructor unparsed.
        element.setAttribute(name+"_txt", value.toString());
    }
    private void putPriceConstrains(ConstrainsPrice constrains, XmlNode element) {
        if (constrains==null) return;
        putPrice("min", constrains.minVal(), element);
        putPrice("max", constrains.maxVal(), element);
    }

    ///////////////////////////////////////////////////////////////////////////////
    // saving date
    ///////////////////////////////////////////////////////////////////////////////
    private void putDate(String name, ValueDate value, XmlNode element) {
        if (value==null) return;
        // The date is written from its epoch milliseconds. loadDate reads it with
        // Timestamps.parseCompactTimestamp, so the two formats must stay matched; a null Date here
        // throws, and toElement catches it.
        element.setAttribute(name, Timestamps.timestampFor(value.value().getTime()));
    }
    private void putDateConstrains(ConstrainsDate constrains, XmlNode element) {
        if (constrains==null) return;
        putDate("min", constrains.minVal(), element);
        putDate("max", constrains.maxVal(), element);
    }

    ///////////////////////////////////////////////////////////////////////////////
    // saving color
    ///////////////////////////////////////////////////////////////////////////////
    private void putColor(String name, ValueColor value, XmlNode element) {
        if (value==null) return;
        // A null Color throws on the first getRed call, and the surrounding try in toElement
        // reports it.
        Color color = value.value();
        // Produces "(r,g,b,a)" in decimal. For example, opaque pure red becomes "(255,0,0,255)",
        // the form that loadColor expects.
        StringBuilder s = StringBuilderPool.borrow();
        s.append("(");
        s.append(color.getRed());
        s.append(",");
        s.append(color.getGreen());
        s.append(",");
        s.append(color.getBlue());
        s.append(",");
        s.append(color.getAlpha());
        s.append(")");
        // The string is taken before the builder is recycled, because the pooled builder may be
        // handed out again after recycle.
        String value_s = s.toString();
        StringBuilderPool.recycle(s);
        element.setAttribute(name, value_s);
    }

    ///////////////////////////////////////////////////////////////////////////////
    // saving currency
    ///////////////////////////////////////////////////////////////////////////////
    private void putCurrency(String name, ValueCurrency value, XmlNode element) {
        if (value==null) return;
        // Produces the currency id, one space, then the amount; id ABC with 12.5 gives "ABC 12.5".
        // loadCurrency splits at the first space, so an id must not contain a space to be read
        // back.
        StringBuilder s = StringBuilderPool.borrow();
        s.append(value.currency().getId());
        s.append(" ");
        s.append(value.value());
        String s_value = s.toString();
        StringBuilderPool.recycle(s);
        element.setAttribute(name, s_value);
    }
    /**
     * Follows the same min/max scheme as the other bounds, with each bound formatted by
     * putCurrency.
     */
    private void putCurrencyConstrains(ConstrainsCurrency constrains, XmlNode element) {
        if (constrains==null) return;
        putCurrency("min", constrains.minVal(), element);
        putCurrency("max", constrains.maxVal(), element);
    }

    ///////////////////////////////////////////////////////////////////////////////
    // saving text
    ///////////////////////////////////////////////////////////////////////////////
    private void putText(String name, ValueText value, XmlNode element) {
        // Writes a child element named after the slot ("default", "value" or "cons[i]") and stores
        // the text as its content. Unlike attributes, child content does not need escaping inside
        // an attribute value.
        if (value==null) return;
        XmlNode e = new XmlNode(name);
        e.setText(value.value());
        element.addChild(e);
    }
    /**
     * The allowed texts go under one "constrains" child as "cons[0]", "cons[1]" and so on.
     * loadTextConstrains looks them up by these index-based names.
     */
    private void putTextConstrains(ConstrainsText constrains, XmlNode element) {
        if (constrains==null) return;
        XmlNode e = new XmlNode("constrains");
        for (int i=0;i<constrains.size();i++) {
            ValueText value = constrains.itemAt(i);
            putText("cons["+i+"]", value, e);
        }
        element.addChild(e);
    }

    ///////////////////////////////////////////////////////////////////////////////
    // saving indicator
    ///////////////////////////////////////////////////////////////////////////////
    private void putIndicator(String name, ValueIndicator val, XmlNode element) {
        // Writes a child named after the slot, holding a "descriptor" attribute and one "color"
        // child per color in array order.
        if (val==null) return;
        Color[] colors = val.colors();
        String id = val.value();
        XmlNode e = new XmlNode(name);
        e.setAttribute("descriptor", id);
        // A null color array writes no color children, and loadIndicator then returns a
        // ValueIndicator with a null color array.
        if (colors!=null) {
            for (int i=0;i<colors.length;i++) {
                Color color = colors[i];
                // Uses the same "(r,g,b,a)" text as putColor. The string is taken before the
                // builder is recycled.
                StringBuilder s = StringBuilderPool.borrow();
                s.append("(");
                s.append(color.getRed());
                s.append(",");
                s.append(color.getGreen());
                s.append(",");
                s.append(color.getBlue());
                s.append(",");
                s.append(color.getAlpha());
                s.append(")");
                String s_value = s.toString();
                StringBuilderPool.recycle(s);
                XmlNode c = new XmlNode("color");
                c.setText(s_value);
                e.addChild(c);
            }
        }
        element.addChild(e);
    }
    /**
     * Writes either an explicit list or a named set, never both. When custom() is non-null it
     * wins, and the "set" attribute is left out.
     */
    private void putIndicatorConstrains(ConstrainsIndicator constrains, XmlNode element) {
        if (constrains==null) return;
        XmlNode e = new XmlNode("constrains");
        if (constrains.custom()!=null) {
            ValueIndicator[] istocks = constrains.custom();
            // Each allowed indicator becomes a "cons[i]" child with its own descriptor and colors.
            for (int i=0;i<istocks.length;i++) {
                ValueIndicator indicator = istocks[i];
                putIndicator("cons["+i+"]",indicator, e);
            }
        } else {
            ESet set = constrains.set();
            // Writes the enum constant's name as text. loadIndicatorConstrains matches these exact
            // strings, so a new ESet constant needs a case in both places.
            switch (set) {
                case ALL_NOT_ON_CHART_SCALE: {
                    e.setAttribute("set","ALL_NOT_ON_CHART_SCALE");
                    break;
                }
                case ALL_ON_CHART_SCALE: {
                    e.setAttribute("set","ALL_ON_CHART_SCALE");
                    break;
                }
                case ALL: {
                    e.setAttribute("set","ALL");
                    break;
                }
                case ONLY_MOVING_AVERAGES: {
                    e.setAttribute("set","ONLY_MOVING_AVERAGES");
                    break;
                }
                case ONLY_OSCILATORS: {
                    e.setAttribute("set","ONLY_OSCILATORS");
                    break;
                }
            }
        }
        element.addChild(e);
    }
 
    /**
     * Both "type" and "name" are required. An unrecognised type string falls through every branch,
     * leaving the result null.
     */
    public Param loadParam(XmlNode element) {
        if (element==null) return null;
        String type = element.getAttribute("type");
        if (type==null) return null;
        String name = element.getAttribute("name");
        if (name==null) return null;
        Param param = null;
        // Reads only the "default" value and the constraints; the stored "value" is ignored here.
        // Because each branch assigns the result only after every load has succeeded, any
        // exception leaves null rather than a partial parameter.
        try {
            if (type.equals("bool")){
                // Bool and color parameters are built without constraints, matching toElement,
                // which writes none for them.
                ValueBool val = loadBool("default",element);
                param = new ParamBool(name, val);
            } else if (type.equals("int")) {
                ValueInt val = loadInt("default",element);
                ConstrainsInt constrains = loadIntConstrains(element);
                param = new ParamInt(name, constrains, val);
            } else if (type.equals("long")) {
                ValueLong val = loadLong("default",element);
                ConstrainsLong constrains = loadLongConstrains(element);
                param = new ParamLong(name, constrains, val);
            } else if (type.equals("double")) {
                ValueDouble val = loadDouble("default",element);
                ConstrainsDouble constrains = loadDoubleConstrains(element);
                param = new ParamDouble(name, constrains, val);
            } else if (type.equals("price")) {
                ValuePrice val = loadPrice("default",element);
                ConstrainsPrice constrains = loadPriceConstrains(element);
                param = new ParamPrice(name, constrains, val);
            } else if (type.equals("date")) {
                ValueDate val = loadDate("default",element);
                ConstrainsDate constrains = loadDateConstrains(element);
                param = new ParamDate(name, constrains, val);
            } else if (type.equals("color")) {
                ValueColor val = loadColor("default",element);
                param = new ParamColor(name, val);
            } else if (type.equals("currency")) {
                ValueCurrency val = loadCurrency("default",element);
                ConstrainsCurrency constrains = loadCurrencyConstrains(element);
                param = new ParamCurrency(name, constrains, val);
            } else if (type.equals("text")) {
                ValueText val = loadText("default",element);
                ConstrainsText constrains = loadTextConstrains(element);
                param = new ParamText(name, constrains, val);
            } else if (type.equals("indicator")) {
                ValueIndicator val = loadIndicator("default",element);
                ConstrainsIndicator constrains = loadIndicatorConstrains(element);
                param = new ParamIndicator(name, constrains, val);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "TAG - load param");
        }
        return param;
    }
 
    /**
     * Unlike loadParam, no name attribute is needed. The value is read from the same element under
     * the "value" attribute or child.
     */
    public Value loadValue(XmlNode element) {
        if (element==null) return null;
        String type = element.getAttribute("type");
        if (type==null) return null;
        Value value = null;
        // If a value was never written, the matching load method returns null, and so does this
        // method. A parse failure is reported and also yields null.
        try {
            if (type.equals("bool")){
                ValueBool val = loadBool("value",element);
                value = val;
            } else if (type.equals("int")) {
                ValueInt val = loadInt("value",element);
                value = val;
            } else if (type.equals("long")) {
                ValueLong val = loadLong("value",element);
                value = val;
            } else if (type.equals("double")) {
                ValueDouble val = loadDouble("value",element);
                value = val;
            } else if (type.equals("price")) {
                ValuePrice val = loadPrice("value",element);
                value = val;
            } else if (type.equals("date")) {
                ValueDate val = loadDate("value",element);
                value = val;
            } else if (type.equals("color")) {
                ValueColor val = loadColor("value",element);
                value = val;
            } else if (type.equals("currency")) {
                ValueCurrency val = loadCurrency("value",element);
                value = val;
            } else if (type.equals("text")) {
                ValueText val = loadText("value",element);
                value = val;
            } else if (type.equals("indicator")) {
                ValueIndicator val = loadIndicator("value",element);
                value = val;
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "TAG - load value");
        }
        return value;
    }

    private ValueBool loadBool(String name, XmlNode element) {
        if (element==null) return null;
        String text = element.getAttribute(name);
        if (text==null) return null;
        // Boolean.parseBoolean gives true only for "true", ignoring case. Any other text becomes
        // false rather than an error.
        boolean val = Boolean.parseBoolean(text);
        return new ValueBool(val);
    }

    ///////////////////////////////////////////////////////////////////////////////
    // loading int
    ///////////////////////////////////////////////////////////////////////////////
    private ValueInt loadInt(String name, XmlNode element) {
        if (element==null) return null;
        String text = element.getAttribute(name);
        if (text==null) return null;
        // A malformed number throws NumberFormatException to the calling public method. That
        // method reports it and returns null for the whole parameter or value.
        int val = Integer.parseInt(text);
        return new ValueInt(val);
    }
    private ConstrainsInt loadIntConstrains(XmlNode element) {
        ValueInt min = loadInt("min", element);
        ValueInt max = loadInt("max", element);
        // Either bound may be missing; the constraint is dropped only when both are. For example,
        // with only min="0" present, the result has a min of 0 and a null max.
        if (min==null && max==null) return null;
        return new ConstrainsInt(min, max);
    }

    ///////////////////////////////////////////////////////////////////////////////
    // loading long
    ///////////////////////////////////////////////////////////////////////////////
    private ValueLong loadLong(String name, XmlNode element) {
        if (element==null) return null;
        String text = element.getAttribute(name);
        if (text==null) return null;
        long val = Long.parseLong(text);
        return new ValueLong(val);
    }
    /**
     * Follows the same both-absent rule as loadIntConstrains.
     */
    private ConstrainsLong loadLongConstrains(XmlNode element) {
        ValueLong min = loadLong("min", element);
        ValueLong max = loadLong("max", element);
        if (min==null && max==null) return null;
        return new ConstrainsLong(min, max);
    }

    ///////////////////////////////////////////////////////////////////////////////
    // loading double
    ///////////////////////////////////////////////////////////////////////////////
    private ValueDouble loadDouble(String name, XmlNode element) {
        if (element==null) return null;
        String text = element.getAttribute(name);
        if (text==null) return null;
        double val = Double.parseDouble(text);
        return new ValueDouble(val);
    }
    /**
     * Follows the same both-absent rule as loadIntConstrains.
     */
    private ConstrainsDouble loadDoubleConstrains(XmlNode element) {
        ValueDouble min = loadDouble("min", element);
        ValueDouble max = loadDouble("max", element);
        if (min==null && max==null) return null;
        return new ConstrainsDouble(min, max);
    }

    ///////////////////////////////////////////////////////////////////////////////
    // loading price
    ///////////////////////////////////////////////////////////////////////////////
    private ValuePrice loadPrice(String name, XmlNode element) {
        if (element==null) return null;
        String text = element.getAttribute(name);
        if (text==null) return null;
        // The companion text is read even when absent and is then passed on as null. Only the
        // numeric attribute is required.
        String text_txt = element.getAttribute(name+"_txt");
        double val = Double.parseDouble(text);
        return new ValuePrice(val, text_txt);
    }
    /**
     * Follows the same both-absent rule, with each bound carrying its own "_txt" text.
     */
    private ConstrainsPrice loadPriceConstrains(XmlNode element) {
        ValuePrice min = loadPrice("min", element);
        ValuePrice max = loadPrice("max", element);
        if (min==null && max==null) return null;
        return new ConstrainsPrice(min, max);
    }

    ///////////////////////////////////////////////////////////////////////////////
    // loading date
    ///////////////////////////////////////////////////////////////////////////////
    private ValueDate loadDate(String name, XmlNode element) {
        if (element==null) return null;
        String text = element.getAttribute(name);
        if (text==null) return null;
        // Must read the format that Timestamps.timestampFor wrote in putDate. A parse failure
        // propagates to the caller's catch.
        long time = Timestamps.parseCompactTimestamp(text);
        Date val = new Date(time);
        return new ValueDate(val);
    }
    /**
     * Follows the same both-absent rule as loadIntConstrains.
     */
    private ConstrainsDate loadDateConstrains(XmlNode element) {
        ValueDate min = loadDate("min", element);
        ValueDate max = loadDate("max", element);
        if (min==null && max==null) return null;
        return new ConstrainsDate(min, max);
    }

    ///////////////////////////////////////////////////////////////////////////////
    // loading color
    ///////////////////////////////////////////////////////////////////////////////
    private ValueColor loadColor(String name, XmlNode element) {
        if (element==null) return null;
        String text = element.getAttribute(name);
        if (text==null) return null;
        // Text without the surrounding parentheses is treated as no color rather than as an error.
        if (!text.startsWith("(")) return null;
        if (!text.endsWith(")")) return null;
        // Strips the parentheses and splits on commas. For "(10, 20, 30, 255)", the tokens trimmed
        // to "10", "20", "30" and "255" give a Color with alpha 255.
        StringSplitter ss = new StringSplitter(text.substring(1, text.length()-1),',');
        // The array is sized from countTokens before any token is read, so every token fills
        // exactly one slot.
        String[] items = new String[ss.countTokens()];
        int i=0;
        while (ss.hasMore()) {
            String s = ss.nextToken().trim();
            items[i++] = s;
        }
        ss.release();
        // Any token count other than four yields null. Components outside 0 to 255 make the Color
        // constructor throw, which the calling public method reports.
        if (items.length==4) {
            int r = Integer.parseInt(items[0]);
            int g = Integer.parseInt(items[1]);
            int b = Integer.parseInt(items[2]);
            int a = Integer.parseInt(items[3]);
            Color c = new Color(r,g,b,a);
            return new ValueColor(c);
        }
        return null;
    }

    ///////////////////////////////////////////////////////////////////////////////
    // loading currency
    ///////////////////////////////////////////////////////////////////////////////
    private ValueCurrency loadCurrency(String name, XmlNode element) {
        if (element==null) return null;
        String text = element.getAttribute(name);
        if (text==null) return null;
        // Requiring idx>0 rejects text that has no space or that starts with one, because an empty
        // id cannot match. For "ABC 12.5", idx is 3, giving id "ABC" and amount "12.5".
        int idx = text.indexOf(' ');
        if (idx>0) {
            String currencyS = text.substring(0, idx);
            String valueS = text.substring(idx+1);
            ECurrencyType currency = null;
            // Finds the currency whose getId equals the stored id. An id with no match leaves
            // currency null, so null is returned.
            for (ECurrencyType cType : ECurrencyType.values()) {
                if (cType.getId().equals(currencyS)) {
                    currency = cType;
                    break;
                }
            }
            // The amount is parsed before the currency check, so a bad number throws even when the
            // id is unknown. An explicit "NaN" amount parses but is rejected below.
            double val = Double.parseDouble(valueS);
            if (currency!=null && !Double.isNaN(val)) {
                return new ValueCurrency(currency, val);
            }
        }
        return null;
    }
    /**
     * Follows the same both-absent rule as the other bound loaders.
     */
    private ConstrainsCurrency loadCurrencyConstrains(XmlNode element) {
        ValueCurrency min = loadCurrency("min", element);
        ValueCurrency max = loadCurrency("max", element);
        if (min==null && max==null) return null;
        return new ConstrainsCurrency(min, max);
    }

    ///////////////////////////////////////////////////////////////////////////////
    // loading text
    ///////////////////////////////////////////////////////////////////////////////
    private ValueText loadText(String name, XmlNode element) {
        if (element==null) return null;
        // Looks for a child element named after the slot. A missing child or missing text gives
        // null.
        XmlNode e = element.getChild(name);
        if (e==null) return null;
        String text = e.getText();
        if (text==null) return null;
        return new ValueText(text);
    }
    private ConstrainsText loadTextConstrains(XmlNode element) {
        // Every child of "constrains" is counted and then looked up as "cons[i]". A missing index
        // leaves a null slot in the array.
        XmlNode e = element.getChild("constrains");
        if (e!=null) {
            int count = e.getChildCount();
            ValueText[] consts = new ValueText[count];
            for (int i=0;i<count;i++) {
                consts[i] = loadText("cons["+i+"]", e);
            }
            return new ConstrainsText(consts);
        }
        return null;
    }

    ///////////////////////////////////////////////////////////////////////////////
    // loading indicator
    ///////////////////////////////////////////////////////////////////////////////
    private ValueIndicator loadIndicator(String name, XmlNode element) {
        if (element==null) return null;
        XmlNode e = element.getChild(name);
        if (e==null) return null;
        // The descriptor is mandatory; without it the whole indicator value is null even if colors
        // are present.
        String descriptor = e.getAttribute("descriptor");
        if (descriptor==null) return null;
        Color[] loadedColors = null;
        ObjectList colors = new ObjectList();
        if (e.getChildCount()>0) {
            // getChildren is cast unchecked to a Vector of XmlNode. Only children coded "color"
            // are considered.
            for (XmlNode c : (Vector<XmlNode>) e.getChildren()) {
                if (c.getCode().equals("color")) {
                    String color_s = c.getText();
                    // Color texts without parentheses are skipped. Texts with the wrong number of
                    // parts are also dropped, so only well-formed colors are kept in their
                    // original order.
                    if (!color_s.startsWith("(")) continue;
                    if (!color_s.endsWith(")")) continue;
                    StringSplitter ss = new StringSplitter(color_s.substring(1, color_s.length()-1),',');
                    String[] items = new String[ss.countTokens()];
                    int i=0;
                    while (ss.hasMore()) {
                        String s = ss.nextToken().trim();
                        items[i++] = s;
                    }
                    ss.release();
                    if (items.length==4) {
                        // A non-numeric part throws here, and the exception leaves this loader,
                        // failing the whole indicator rather than just this color.
                        int r = Integer.parseInt(items[0]);
                        int g = Integer.parseInt(items[1]);
                        int b = Integer.parseInt(items[2]);
                        int a = Integer.parseInt(items[3]);
                        Color color = new Color(r,g,b,a);
                        colors.add(color);
                    }
                }
            }
        }
        // Copies the collected colors into an array. If none were collected the array stays null,
        // which matches what putIndicator writes for a null color array.
        if (colors.size()>0) {
            loadedColors = new Color[colors.size()];
            for (int i=0;i<colors.size();i++) {
                Color color = (Color)colors.get(i);
                loadedColors[i] = color;
            }
        }
        // The list is released only after its colors have been copied out.
        colors.release();
        return new ValueIndicator(descriptor, loadedColors);
    }
    private ConstrainsIndicator loadIndicatorConstrains(XmlNode element) {
        XmlNode e = element.getChild("constrains");
        if (e!=null) {
            ConstrainsIndicator cons = null;
            String set = e.getAttribute("set");
            // A missing "set" attribute means an explicit list. Each "cons[i]" child is read by
            // index, and any child that cannot be read leaves a null slot.
            if (set==null) {
                int count = e.getChildCount();
                ValueIndicator[] consts = new ValueIndicator[count];
                for (int i=0;i<count;i++) {
                    consts[i] = loadIndicator("cons["+i+"]", e);
                }
                cons = new ConstrainsIndicator(consts);
            } else {
                // Only the five names written by putIndicatorConstrains are recognised. Any other
                // name leaves dset null, so no constraint is built and null is returned.
                ESet dset = null;
                if (set.equals("ALL_NOT_ON_CHART_SCALE")) {
                    dset = ESet.ALL_NOT_ON_CHART_SCALE;
                } else if (set.equals("ALL_ON_CHART_SCALE")) {
                    dset = ESet.ALL_ON_CHART_SCALE;
                } else if (set.equals("ALL")) {
                    dset = ESet.ALL;
                } else if (set.equals("ONLY_MOVING_AVERAGES")) {
                    dset = ESet.ONLY_MOVING_AVERAGES;
                } else if (set.equals("ONLY_OSCILATORS")) {
                    dset = ESet.ONLY_OSCILATORS;
                }
                if (dset!=null) cons = new ConstrainsIndicator(dset);
            }
            return cons;
        }
        return null;
    }
}
