/*
 * Holds one product column's pricing options (the position entry, an optional underlying contract,
 * a return-on-investment choice, a price update mode, a pricing model and a currency) and converts
 * them to and from an XML "product" node. toXml writes each set option as an attribute plus a
 * nested "roi" child. fromXml reads the same names back into an object built by the constructor,
 * so absent attributes keep the constructor's defaults. Both converters report any exception
 * instead of throwing it. Copying through copyFrom or the copy constructor shares the referenced
 * objects rather than duplicating them.
 */
package CVS.look.settings2;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.CurrencyCode;
import CVS.contract.ExchangeRegistry;
import CVS.contract.Security;
import CVS.pricing.columns.PositionEntry;
import CVS.pricing.columns.PriceMode;
import CVS.util.ErrorReporter;
import CVS.G.greeks.PricingModel;

public class ColumnDef extends LifecycleObject {

    private PositionEntry product;
    private Contract underlying;
    /**
     * Saved as "source" = "default" or "value"; fromXml treats any source other than exactly
     * "value" as default.
     */
    private boolean useDefaultRoi;
    /**
     * NaN means no explicit value: toXml then omits the "value" attribute, and fromXml puts NaN
     * back when the attribute is absent, so the state survives a round trip.
     */
    private double roiValue;
    private PriceMode updateMode;
    private PricingModel model;
    private CurrencyCode currency;

    /**
     * Builds a "product" node with the id from the product's source, update as "settle" or
     * "current", a "roi" child, and underlying, model and currency only when they are non-null.
     */
    public static CVS.xml.XmlNode toXml(ColumnDef cd) {
        CVS.xml.XmlNode xProd = new CVS.xml.XmlNode("product");
        try {
            xProd.setAttribute("id", cd.product.getSource().getId());
            if (cd.underlying != null) {
                xProd.setAttribute("underlying", cd.underlying.getName());
            }
            // Any mode other than WITH_SETTLEMENT, null included, is written as "current".
            if (cd.updateMode == PriceMode.WITH_SETTLEMENT) {
                xProd.setAttribute("update", "settle");
            } else {
                xProd.setAttribute("update", "current");
            }
            CVS.xml.XmlNode xRoi = new CVS.xml.XmlNode("roi");
            xRoi.setAttribute("source", cd.useDefaultRoi ? "default" : "value");
            if (!Double.isNaN(cd.roiValue)) {
                xRoi.setAttribute("value", String.valueOf(cd.roiValue));
            }
            xProd.addChild(xRoi);
            if (cd.model != null) {
                xProd.setAttribute("model", cd.model.getName());
            }
            if (cd.currency != null) {
                xProd.setAttribute("currency", cd.currency.getCode());
            }
        } catch (Throwable err) {
            ErrorReporter.report(err, ColumnDef.class, "PRM - save to XML");
        }
        return xProd;
    }

    /**
     * Rebuilds a ColumnDef from a node written by toXml; it returns null when the id attribute is
     * missing or the registry finds no contract for it.
     */
    public static ColumnDef fromXml(CVS.xml.XmlNode xProd) {
        String id = xProd.getAttribute("id");
        ExchangeRegistry exMgr = ExchangeRegistry.getInstance();
        Security prod = id == null ? null : exMgr.findContract(id);
        if (prod == null) {
            return null;
        }
        PositionEntry pe = new PositionEntry(prod);
        ColumnDef cd = new ColumnDef(pe);
        try {
            String underlyingId = xProd.getAttribute("underlying");
            if (underlyingId != null) {
                cd.underlying = ContractFactory.getInstance().findContract(underlyingId);
            }
            // A missing or unrecognised update value leaves the constructor's WITH_SETTLEMENT in
            // place.
            String update = xProd.getAttribute("update");
            if ((update != null) && (update.equals("settle"))) {
                cd.updateMode = PriceMode.WITH_SETTLEMENT;
            } else if ((update != null) && (update.equals("current"))) {
                cd.updateMode = PriceMode.WITH_CURRENT_PRICE;
            }

            CVS.xml.XmlNode xRoi = xProd.getChild("roi");
            if (xRoi != null) {
                String source = xRoi.getAttribute("source");
                String value = xRoi.getAttribute("value");
                if ((source != null) && (source.equals("value"))) {
                    cd.useDefaultRoi = false;
                } else {
                    cd.useDefaultRoi = true;
                }
                // A malformed number throws here; the catch below reports it, and cd keeps the
                // fields already read, with the later ones left as the constructor set them.
                cd.roiValue = value == null ? Double.NaN : Double.parseDouble(value);
            }

            String model = xProd.getAttribute("model");
            if (model != null) {
                cd.model = PricingModel.fromName(model);
            }

            String currency = xProd.getAttribute("currency");
            if (currency != null) {
                cd.currency = CurrencyCode.findByCode(currency);
            }
        } catch (Throwable err) {
            ErrorReporter.report(err, ColumnDef.class, "PRM - load from XML");
        }
        return cd;
    }

    /**
     * Starts with the default ROI, NaN as the explicit ROI, settlement updates, no underlying and
     * no model; fromXml keeps these values for any attribute it does not find.
     */
    public ColumnDef(PositionEntry pe) {
        product = pe;
        underlying = null;
        useDefaultRoi = true;
        roiValue = Double.NaN;
        updateMode = PriceMode.WITH_SETTLEMENT;
        model = null;
        currency = pe.getModel();
    }

    public ColumnDef(ColumnDef source) {
        copyFrom(source);
    }

    /**
     * Once released, further calls return early; only underlying and currency are cleared, while
     * product and model keep their references.
     */
    @Override
    public void release() {
        if (isReleased()) {
            return;
        }

        underlying = null;
        currency = null;
        super.release();
    }

    public PositionEntry getProduct() {
        return product;
    }

    public Contract getUnderlying() {
        return underlying;
    }

    public void setUnderlying(Contract underlying) {
        this.underlying = underlying;
    }

    public double getRoiValue() {
        return roiValue;
    }

    public void setRoiValue(double roiValue) {
        this.roiValue = roiValue;
    }

    public boolean isDefaultRoi() {
        return useDefaultRoi;
    }

    public PriceMode getUpdateMode() {
        return updateMode;
    }

    public void setUpdateMode(PriceMode update) {
        this.updateMode = update;
    }

    public PricingModel getModel() {
        return model;
    }

    public void setModel(PricingModel model) {
        this.model = model;
    }

    public CurrencyCode getCurrency() {
        return currency;
    }

    public void setCurrency(CurrencyCode currency) {
        this.currency = currency;
    }

    /**
     * Copies field references one for one, so both objects then share the same product,
     * underlying, model and currency instances; a null source throws NullPointerException.
     */
    public void copyFrom(ColumnDef source) {
        product = source.product;
        underlying = source.underlying;
        useDefaultRoi = source.useDefaultRoi;
        roiValue = source.roiValue;
        updateMode = source.updateMode;
        model = source.model;
        currency = source.currency;
    }
}
