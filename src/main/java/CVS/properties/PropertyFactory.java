/*
 * Builds every concrete property type and converts properties to and from XML property elements.
 * On reading, a short type tag and a string value are parsed into the matching subclass, with
 * optional constraints from a nested constrains element. Writing is the reverse, using the same
 * tags from typeName. Every parse failure is swallowed and surfaces as a null property or null
 * constraints, so callers must check results.
 */
package CVS.properties;

import CVS.util.DoubleStrings;
import CVS.util.TextUtils;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Vector;

/**
* Used for creating a variety of property subclasses.
*/

public class PropertyFactory
{

/**
 * Created on first use. The factory holds no other state.
 */
private static PropertyFactory instance = null;

private PropertyFactory() { }

public static PropertyFactory getInstance()
{
  if (instance == null)
    instance = new PropertyFactory();
  return instance;
}

// --------------------------- XML-Related Methods ----------------------------

public Property propertyFromElement(XmlNode el)
{
  // Constraints in the element are ignored on this path.
  return propertyFromElement(el, false);
}

/**
* @param el The XmlNode from which the Property
* should be instantiated.
* @param readConstrains True if property constraints
* contained in the XmlNode should be instantiated as well.
* @return null if the XmlNode does not contain enough information
* to construct/instantiate a properly initialized Property instance.
*/
@SuppressWarnings("unchecked")
public Property propertyFromElement(XmlNode el, boolean readConstrains)
{
  // Type, name and value are each required, and a missing one yields null rather than a partially
  // built property.
  String       type = el.getAttribute("type");
  if (type == null)
    return null;
  String       name = DoubleStrings.unescapePseudoAscii(el.getAttribute("name"));
  if (name == null)
    return null;
  name = TextUtils.copyString(name);
  String      value = el.getAttribute("value");
  // String properties may carry their value as element text instead of an attribute, which is how
  // propertyToElement writes them.
  if (type.equals("string") && value == null)
    value = DoubleStrings.unescapePseudoAscii(el.getValue());
  if (value == null)
    return null;
  PropertyAttributes cons = null;
  // Missing or unreadable constraints leave cons null, and the constructor receives null.
  if (readConstrains) {
    XmlNode co = el.getChild("constrains");
    if (co != null)
      cons = constraintsFromElement(co);
  }
  // When the flag is absent it defaults to true. Only bool properties use it, as their monitored
  // flag.
  boolean shouldApplyDefaultSize = true;
  String defSize = el.getAttribute("shouldDefaultSize");
  if (defSize != null)
    shouldApplyDefaultSize = Boolean.parseBoolean(defSize);
  
  // Bad numbers or mismatched constraints inside createProperty also end in null.
  return createProperty(type, name, value, cons, shouldApplyDefaultSize);
}

public XmlNode propertyToElement(Property p)
{
  // Attributes are not written on this path.
  return propertyToElement(p, false);
}

/**
* Writes the Property into an XmlNode that can later
* be used to instantiate a new property via the corresponding
* "element" constructor of this factory class.
* @param storeAttrs True if the current property attributes should
* be written out as well.
*/
public XmlNode propertyToElement(Property p, boolean storeAttrs)
{
  // For example, a true bool property named grid gets type="bool", name="grid", value="true" and
  // shouldDefaultSize from isMonitored.
  XmlNode el = new XmlNode("property");
  el.setAttribute("type", typeName(p));
  el.setAttribute("name", p.getName());
  // A null value writes neither attribute nor text. propertyFromElement then rejects it, except
  // for strings, which fall back to the element text.
  String val = valueToString(p.getValue());
  if (val != null) {
    // String values go into element text, and every other type goes into the value attribute.
    if (typeName(p).equals("string"))
      el.setCdata(val);
    else
      el.setAttribute("value", val);
  }
  if (storeAttrs) {
    XmlNode co = constraintsToElement(p.getAttributes());
    if (co != null)
      el.addChild(co);
  }
  // Written for every type, although only bool reads it back.
  el.setAttribute("shouldDefaultSize", String.valueOf(p.isMonitored()));
  return el;
}
  
/**
 * Maps the tag to a subclass and parses value. cons is cast to the class that type expects, so
 * constraints of another kind, or a malformed number, throw; the exception is swallowed and the
 * result is null. Align ignores cons and parses its label with Alignment.fromLabel, so any unknown
 * label gives RIGHT.
 */
@SuppressWarnings("unchecked")
private Property createProperty(String type, String name, String value,
  PropertyAttributes cons, boolean shouldApplyDefaultSize)
{
  Property p = null;
  try {
    if (type.equals("string"))
      p = new ComboProperty(name, value, (StringConstraints)cons);
    else if (type.equals("int"))
      p = new IntegerSpinnerProperty(name, Integer.parseInt(value),
        (IntConstraints)cons);
    else if (type.equals("double"))
      p = new BoundedDoubleProperty(name, Double.parseDouble(value),
        (DoubleConstraints)cons);
    else if (type.equals("bool"))
      p = new BoolProperty(name, Boolean.valueOf(value), (BoolConstraints)cons,
        shouldApplyDefaultSize);
    else if (type.equals("color")) {
      // Reverses valueToString: the signed packed int keeps alpha. For example, opaque black is
      // stored as -16777216 and comes back with alpha 255.
      Color col = new Color(Integer.parseInt(value), true);
      p = new ColorProperty(name, col, (ColorConstraints)cons);
    } else if (type.equals("price"))
      p = new DoubleSpinnerProperty(name, Double.parseDouble(value),
        (PriceConstraints)cons);
    else if (type.equals("align"))
p = new AlignmentProperty(name, Alignment.fromLabel(value));
    else if (type.equals("radio"))
      p = new RadioProperty(name, value, (StringConstraints)cons);
  } catch (Throwable ex) { }
  // An unknown tag leaves p null.
  return p;
}

/**
* @return One of the following strings: "int", "double", "string", "bool",
* "color", "price", "align", "radio", "object".
*/
public String typeName(Property p)
{
  // These tags match those createProperty reads, except "object". createProperty cannot rebuild
  // it, so such properties are skipped when loading.
  if (p instanceof ComboProperty)
    return "string";
  else if (p instanceof IntegerSpinnerProperty)
    return "int";
  else if (p instanceof BoundedDoubleProperty)
    return "double";
  else if (p instanceof BoolProperty)
    return "bool";
  else if (p instanceof ColorProperty)
    return "color";
  else if (p instanceof DoubleSpinnerProperty)
    return "price";
  else if (p instanceof AlignmentProperty)
    return "align";
  else if (p instanceof RadioProperty)
    return "radio";
  else
    return "object";
}

/**
 * Colors become their packed ARGB int in decimal, so createProperty can rebuild them with alpha.
 * Other values use toString, for example "true" for a Boolean and the label for an Alignment.
 */
private String valueToString(Object value)
{
  if (value == null)
    return null;
  else if (value instanceof Color col)
    return String.valueOf(col.getRGB());
  else
    return value.toString();
}

/**
 * Reads the format constraintsToElement writes, with the short tags int, dbl, str and prc. A
 * missing attribute, a missing type, a bad number or an unknown tag yields null. Styles are not
 * read, so rebuilt int and string constraints have the DEFAULT style.
 */
@SuppressWarnings("unchecked")
private PropertyAttributes constraintsFromElement(XmlNode el)
{
  if (el == null)
    return null;
  String type = el.getAttribute("type");
  try {
    if (type.equals("int")) {
      IntConstraints attrs = new IntConstraints();
      attrs.min = Integer.parseInt(el.getAttribute("min"));
      attrs.max = Integer.parseInt(el.getAttribute("max"));
      return attrs;
    } else if (type.equals("dbl")) {
      DoubleConstraints attrs = new DoubleConstraints();
      attrs.min = Double.parseDouble(el.getAttribute("min"));
      attrs.max = Double.parseDouble(el.getAttribute("max"));
      return attrs;
    } else if (type.equals("str")) {
      StringConstraints attrs = new StringConstraints();
      Vector ch = el.getChildren();
      String value;
      // With no child elements, options stays null rather than becoming an empty vector.
      if (ch != null && ch.size() > 0) {
        attrs.options = new Vector(ch.size());
        for (int i = 0;  i < ch.size();  i++) {
          value = DoubleStrings.unescapePseudoAscii(
            ((XmlNode)ch.elementAt(i)).getAttribute("id"));
          attrs.options.addElement(value);
        }
      }
      return attrs;
    } else if (type.equals("prc")) {
      PriceConstraints attrs = new PriceConstraints();
      // Only the first character of PFI is used, and an empty attribute throws and yields null.
      attrs.fractionChar = el.getAttribute("PFI").charAt(0);
      attrs.minPriceVariation = Double.parseDouble(el.getAttribute("minPriceVar"));
      return attrs;
    } else
      return null;
  } catch (Throwable ex) {
    return null;
  }
}

private XmlNode constraintsToElement(PropertyAttributes cons)
{
  // Attribute classes other than the four handled here, such as bool and color constraints,
  // produce null, so their styles are never stored.
  if (cons == null)
    return null;
  XmlNode el = new XmlNode("constrains");
  try {
    if (cons instanceof IntConstraints attrs) {
      el.setAttribute("type", "int");
      el.setAttribute("min", String.valueOf(attrs.min));
      el.setAttribute("max", String.valueOf(attrs.max));
    } else if (cons instanceof DoubleConstraints attrs) {
      el.setAttribute("type", "dbl");
      el.setAttribute("min", String.valueOf(attrs.min));
      el.setAttribute("max", String.valueOf(attrs.max));
    } else if (cons instanceof StringConstraints attrs) {
      el.setAttribute("type", "str");
      if (attrs.options != null) {
        String opt;
        XmlNode ch;
        for (int i = 0;  i < attrs.options.size();  i++) {
          // Each option becomes a value child with an id attribute. A non-String option throws and
          // drops the whole element.
          opt = ((String)attrs.options.elementAt(i)).toString();
          ch  = new XmlNode("value");
          ch.setAttribute("id", opt);
          el.addChild(ch);
        }
      }
    } else if (cons instanceof PriceConstraints attrs) {
      el.setAttribute("type", "prc");
      // The fraction character is written as a one-character string, which the reader recovers
      // with charAt(0).
      el.setAttribute("PFI", String.valueOf(attrs.fractionChar));
      el.setAttribute("minPriceVar", String.valueOf(attrs.minPriceVariation));
    } else
      el = null;
  } catch (Throwable ex) {
    el = null;
  }
  return el;
}

// ---------------------------- Contructors -----------------------------------

public Property intProperty(String name, int value)
{
  return new IntegerSpinnerProperty(name, value, null);
}

public Property intProperty(String name, int value, int min, int max)
{
  IntConstraints cons = new IntConstraints();
  cons.min = min;
  cons.max = max;
  return new IntegerSpinnerProperty(name, value, cons);
}

/**
 * Same bounds as intProperty, but with the INLINED style.
 */
public Property inlinedIntProperty(String name, int value, int min, int max)
{
  IntConstraints cons = new IntConstraints(IntStyle.INLINED);
  cons.max = max;
  cons.min = min;
  return new IntegerSpinnerProperty(name, value, cons);
}

public Property doubleProperty(String name, double value)
{
  return new BoundedDoubleProperty(name, value, null);
}

public Property doubleProperty(String name, double value, double min,
  double max)
{
  DoubleConstraints cons = new DoubleConstraints();
  cons.min = min;
  cons.max = max;
  return new BoundedDoubleProperty(name, value, cons);
}

/**
 * An empty enumeration leaves options null rather than an empty vector. A non-String element
 * throws ClassCastException.
 */
public Property stringProperty(String name, String value,
  Enumeration options)
{
  StringConstraints cons = new StringConstraints();
  cons.options = null;
  while (options.hasMoreElements()) {
    if (cons.options == null)
      cons.options = new Vector(2);
    cons.options.addElement((String)options.nextElement());
  }
  return new ComboProperty(name, value, cons);
}

public Property stringProperty(String name, String value,
  String[] options)
{
  StringConstraints cons = new StringConstraints();
  cons.options = null;
  // A null array throws here, and an empty array leaves options null.
  for (int i = 0;  i < options.length;  i++) {
    if (cons.options == null)
      cons.options = new Vector(2);
    cons.options.addElement(options[i]);
  }
  return new ComboProperty(name, value, cons);
}

public Property inlinedStringProperty(String name, String value,
  Enumeration options)
{
  StringConstraints cons = new StringConstraints(StringStyle.INLINED);
  cons.options = null;
  while (options.hasMoreElements()) {
    if (cons.options == null)
      cons.options = new Vector(2);
    cons.options.addElement((String)options.nextElement());
  }
  return new ComboProperty(name, value, cons);
}

/**
 * Passes null constraints, so no option list is supplied.
 */
public Property stringProperty(String name, String value)
{
  return new ComboProperty(name, value, null);
}

public Property stringProperty(String name, String value,
  StringConstraints cons)
{
  return new ComboProperty(name, value, cons);
}

public Property boolProperty(String name, boolean value)
{
  // Defaults to true, which becomes the monitored flag that triggers BoolProperty's fixed height.
  return boolProperty(name, value, true);
}

public Property boolProperty(String name, boolean value,
  boolean shouldApplyDefaultSize)
{
  return new BoolProperty(name, value, new BoolConstraints(),
    shouldApplyDefaultSize);
}

public Property boolProperty(String name, boolean value,
  boolean shouldApplyDefaultSize, BoolStyle style)
{
  return new BoolProperty(name, value, new BoolConstraints(style),
    shouldApplyDefaultSize);
}

public Property inlinedBoolProperty(String name, boolean value)
{
  // Inlined booleans are never monitored, so they get no fixed height. BoolProperty also gives
  // them an unlabeled switch.
  return new BoolProperty(name, value, new BoolConstraints(BoolStyle.INLINED),
    false);
}

public Property radioProperty(String name, String value)
{
  return radioProperty(name, value, (StringConstraints)null);
}

public Property radioProperty(String name, String value,
  StringConstraints constraints)
{
  return new RadioProperty(name, value, constraints);
}

public Property colorProperty(String name, Color color)
{
  // The default style gives the plain, offset swatch.
  return new ColorProperty(name, color, new ColorConstraints());
}

public Property inlinedColorProperty(String name, Color color)
{
  return new ColorProperty(name, color, new ColorConstraints(ColorStyle.INLINED));
}

public Property priceProperty(String name, char fractionChar,
  double minPriceVariation, double value)
{
  // The minimum variation given here replaces the PriceCodec default.
  PriceConstraints cons = new PriceConstraints();
  cons.fractionChar     = fractionChar;
  cons.minPriceVariation = minPriceVariation;
  return new DoubleSpinnerProperty(name, value, cons);
}

public Property alignProperty(String name, Alignment alignment)
{
  return new AlignmentProperty(name, alignment);
}

/**
 * Exposes release to callers outside this package, since release has package access.
 */
public void disposeProperty(Property p)
{
  p.release();
}

// ----------------------------------------------------------------------------
/**
* Creates a new Property instance that is essentially
* identical to the passed Property instance.
*/
@SuppressWarnings("unchecked")
public Property copyProperty(Property other)
{
  // copy() rebuilds a property from its name, value and attributes, so the disabled state is
  // carried over separately here.
  Property cp = other.copy();
  cp.setDisabled(other.isDisabled());
  return cp;
}

}
