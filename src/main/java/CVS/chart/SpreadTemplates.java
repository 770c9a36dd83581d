/*
 * Holds spread templates in one shared instance: an ordered list of names plus a name-to-values
 * table, kept in step by putTemplate, removeTemplate and moveTemplate. Templates read from XML are
 * either regular, with up to three legs and multipliers, or expression based. While parsing, legs
 * or contracts traded outside the electronic session are remapped to their type 2 names. Save
 * writes the whole set as XML to the server settings and then empties both collections. The
 * readOnly attribute is carried in the LegValues enabled flag, which also blocks removal.
 */
package CVS.chart;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ExchangesData;
import CVS.contract.Security;
import CVS.contract.TradingMode;
import CVS.G.expression.Expression2;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.xml.XmlNode;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class SpreadTemplates
{
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static SpreadTemplates instance = null;
    Vector templateIds = new Vector(1);
    Hashtable templatesById = new Hashtable(1);
    /**
     * Save proceeds only while this is false and then sets it, so a second save does nothing
     * unless the flag is cleared elsewhere.
     */
    boolean loaded;
    private ObjectList listeners = new ObjectList(1);

    private SpreadTemplates() {
        this.loaded = false;
    }

    public static SpreadTemplates getInstance() {
        if (instance == null)
            instance = new SpreadTemplates();
        return instance;
    }

    public void startLoading() {
        // Loading is handed to a TemplateLoadTask queued on the event thread rather than done
        // inline.
        SwingUtils.invokeLater(new TemplateLoadTask(this));
    }

    public void save() {
        if (this.loaded)
            return;
        this.loaded = true;

        XmlNode response = new XmlNode("templates");
        // Templates are written in list order, each tagged with its name as the id attribute.
        for (int index = 0; index < this.templateIds.size(); index++) {
            String name = (String)this.templateIds.elementAt(index);
            XmlNode leg = toXml((LegValues)this.templatesById.get(name));
            leg.setAttribute("id", name);
            response.addChild(leg);
        }

        if (response != null) {
            ServerAPI.getInstance().writeSettings("Spread_Templates.xml", true, response);
        }
        // Both collections are emptied after writing, so the set must be loaded again before it is
        // used.
        clearAll();
    }

    LegValues parseTemplate(XmlNode template)
    {
        if (template == null)
            return null;

        // A missing type or "regular" selects the leg form; any other value is treated as an
        // expression.
        String style = template.getAttribute("type");
        if ((style == null) || (style.equals("regular")))
        {
            return parseRegularTemplate(template);
        }
        return parseExpressionTemplate(template);
    }

    // Maps a leg symbol to its type 2 name when the product is not electronic and that name is known.
    private String patchLeg(String text)
    {
        String result = text;
        try {
            if (text == null) {
                return result;
            }

            // HU is replaced by RBO before the product lookup, so both the lookup and the result
            // use the new symbol.
            if (text.equals("HU")) {
                result = "RBO";
            }

            ExchangesData data = ExchangesData.getInstance();
            Security found = data.getProductById(result);
            TradingMode mode = data.determineSession(found);
            // The symbol switches only when the type 2 name differs and is itself a known product;
            // otherwise it stays as it was.
            if ((found != null) && (mode != TradingMode.ELECTRONIC)) {
                String code = found.getNameOfType((byte)2);
                if ((code != null) && (!code.equals(result)) && (data.getProductById(code) != null))
                {
                    result = code;
                }
            }
        } catch (Throwable e) {
            // On failure the symbol computed so far is returned, which may still be the input.
            ErrorReporter.report(e, getClass(), "Spreads - patch a leg from template");
        }
        return result;
    }

    private LegValues parseRegularTemplate(XmlNode template)
    {
        try {
            String leg1 = patchLeg(template.getAttribute("leg1"));
            String leg2 = patchLeg(template.getAttribute("leg2"));
            String leg3 = patchLeg(template.getAttribute("leg3"));
            // A template that names no leg yields null.
            if ((leg1 == null) && (leg2 == null) && (leg3 == null)) {
                return null;
            }

            // Multipliers default to NaN and are parsed only for legs that are present, so a bad
            // or missing multiplier on a present leg lands in the catch and the template is
            // dropped.
            double coeff1 = (0.0D / 0.0D);
            double coeff2 = (0.0D / 0.0D);
            double coeff3 = (0.0D / 0.0D);
            if (leg1 != null) {
                coeff1 = Double.parseDouble(template.getAttribute("leg1Mult"));
            }
            if (leg2 != null) {
                coeff2 = Double.parseDouble(template.getAttribute("leg2Mult"));
            }
            if (leg3 != null) {
                coeff3 = Double.parseDouble(template.getAttribute("leg3Mult"));
            }

            String id = template.getAttribute("id");
            String val = template.getAttribute("readOnly");

            String origLeg1 = template.getAttribute("leg1");
            String origLeg2 = template.getAttribute("leg2");

            // For read-only templates whose id contains Financial and whose first two legs were
            // both remapped, the id in the XML node is rewritten by swapping in the new leg names;
            // legs A and B remapped to A2 and B2 turn "Financial A-B" into "Financial A2-B2".
            if ( (id != null) && (val != null) && (id.contains("Financial")) && (val.equals("true")) && (!leg1.equals(origLeg1)) && (!leg2.equals(origLeg2)) ) {
                String res = id.replace(origLeg1, leg1).replace(origLeg2, leg2);
                template.removeAttribute("id");
                template.setAttribute("id", res);
            }

            LegValues values = new LegValues(leg1, coeff1, leg2, coeff2, leg3, coeff3);
            // ReadOnly, when present, is parsed with Boolean.valueOf, so anything other than
            // "true" in any letter case gives false.
            if (val != null) {
                values.setEnabled(Boolean.valueOf(val).booleanValue());
            }
            return values;
        } catch (Throwable ex) {
        }
        // Reached only through the catch above; parse errors are not reported.
        return null;
    }

    private String patchExpression(String expr)
    {
        String result = expr;
        try {
            Expression2 expression = new Expression2(expr);

            // Names are copied into a list before any rename, so the renames don't act on the
            // enumeration still being read.
            ObjectList tokens = new ObjectList(expression.size());
            for (Enumeration en = expression.getNames(); en.hasMoreElements(); ) {
                String token = (String)en.nextElement();
                tokens.add(token);
            }
            boolean changed = false;
            ExchangesData data = ExchangesData.getInstance();
            ContractFactory factory = ContractFactory.getInstance();
            for (int i = 0; i < tokens.size(); i++) {
                String token = (String)tokens.get(i);
                Contract contract = factory.findContract(token);
                // Unknown contracts and electronic-session ones are left as they are.
                if ((contract == null) || (data.determineSession(contract.getInstrument()) == TradingMode.ELECTRONIC)) {
                }
                else {
                    // Non-electronic contracts are mapped to mode 2 and renamed in the expression
                    // only when the mapped contract differs.
                    Contract updated = factory.applyMode(contract, (byte)2);
                    if ((updated != null) && (!updated.equals(contract))) {
                        expression.renameVariable(token, updated.getName());
                        changed = true;
                    }
                }
            }
            tokens.release();

            // The canonical form is produced only after a rename, so unchanged expressions keep
            // their original text; on an exception the original text is returned.
            if (changed)
                result = expression.getCanonicalForm();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Spreads - patch the expression in a template");
        }
        return result;
    }

    private LegValues parseExpressionTemplate(XmlNode template)
    {
        try {
            String expression = template.getAttribute("expression");
            if (expression == null) {
                return null;
            }
            expression = patchExpression(expression);
            LegValues values = new LegValues(expression);
            String readOnly = template.getAttribute("readOnly");
            if (readOnly != null)
                values.setEnabled(Boolean.valueOf(readOnly).booleanValue());
            return values;
        }
        catch (Throwable ex)
        {
        }
        return null;
    }

    /**
     * A valid LegValues is written as a regular template: getName/getValue go to leg1,
     * getLabel/getLimit to leg2 and getCode/getAmount to leg3, each only when its name is
     * non-null. Anything else is written as an expression.
     */
    private XmlNode toXml(LegValues values)
    {
        XmlNode template = new XmlNode("template");
        if (values.isValid()) {
            template.setAttribute("type", "regular");
            if (values.getName() != null) {
                template.setAttribute("leg1", values.getName());
                template.setAttribute("leg1Mult", String.valueOf(values.getValue()));
            }
            if (values.getLabel() != null) {
                template.setAttribute("leg2", values.getLabel());
                template.setAttribute("leg2Mult", String.valueOf(values.getLimit()));
            }
            if (values.getCode() != null) {
                template.setAttribute("leg3", values.getCode());
                template.setAttribute("leg3Mult", String.valueOf(values.getAmount()));
            }
        }
        else {
            template.setAttribute("type", "expression");
            if (values.getText() != null) {
                template.setAttribute("expression", values.getText());
            }
        }
        template.setAttribute("readOnly", String.valueOf(values.isEnabled()));
        return template;
    }

    public Enumeration getTemplateNames() {
        return this.templateIds.elements();
    }

    /**
     * Builds a template marked not read-only but does not store it; storing needs a separate
     * putTemplate call.
     */
    public LegValues addRegularTemplate(String name1, double coeff1, String name2, double coeff2, String name3, double coeff3)
    {
        LegValues result = new LegValues(name1, coeff1, name2, coeff2, name3, coeff3);
        result.setEnabled(false);
        return result;
    }

    public LegValues addExpressionTemplate(String expression)
    {
        LegValues result = new LegValues(expression);
        result.setEnabled(false);
        return result;
    }

    public LegValues getTemplate(String name) {
        return (LegValues)this.templatesById.get(name);
    }

    /**
     * A new name goes to the front of the order; replacing an existing name keeps its position.
     */
    public void putTemplate(String name, LegValues values)
    {
        if (this.templatesById.get(name) == null) {
            this.templateIds.insertElementAt(name, 0);
        }
        this.templatesById.put(name, values);
    }

    /**
     * Unknown names and read-only (enabled) templates are left in place.
     */
    public void removeTemplate(String name) {
        LegValues list = (LegValues)this.templatesById.get(name);
        if ((list == null) || (list.isEnabled())) {
            return;
        }
        this.templateIds.removeElement(name);
        this.templatesById.remove(name);
    }

    final void clearAll() {
        this.templateIds.clear();
        this.templatesById.clear();
    }

    /**
     * Position counts after the name is taken out: moving a in [a, b, c] to 2 gives [b, c, a], and
     * a position past the shortened size makes Vector throw.
     */
    public void moveTemplate(String name, int position)
    {
        LegValues list = (LegValues)this.templatesById.get(name);
        if (list == null) {
            return;
        }
        this.templateIds.removeElement(name);
        this.templatesById.remove(name);
        if (position == this.templateIds.size())
            this.templateIds.add(name);
        else {
            this.templateIds.insertElementAt(name, position);
        }
        this.templatesById.put(name, list);
    }

    public void addListener(TemplateChangeListener listener) {
        // A listener that is already present is not added twice.
        if (this.listeners.indexOf(listener) >= 0) {
            return;
        }
        this.listeners.add(listener);
    }

    public void removeListener(TemplateChangeListener listener) {
        this.listeners.removeIdentity(listener);
    }

    final void notifyListeners() {
        // Calls onChanged on each registered listener in list order.
        for (TemplateChangeListener listener : (Iterable<TemplateChangeListener>)this.listeners)
            listener.onChanged();
    }
}
