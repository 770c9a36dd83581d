package CVS.look.settings2;

import CVS.G.greeks.PricingModel;
import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.CurrencyCode;
import CVS.contract.ExchangesData;
import CVS.contract.Security;
import CVS.pricing.columns.PositionEntry;
import CVS.pricing.columns.PriceMode;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

/** the pricing choices made for one product: underlying, price, volatility, model and currency */
public class ProductSettings extends LifecycleObject
{
    private PositionEntry product;
    private Contract underlying;
    private PriceMode updateMode = PriceMode.WITH_CURRENT_PRICE;
    /** NaN while the default volatility applies */
    private double roiValue = Double.NaN;
    /** null while the default model of the product applies */
    private PricingModel model;
    /** null while the currency of the instrument applies */
    private CurrencyCode currency;

    public ProductSettings(PositionEntry product)
    {
        this.product = product;
    }

    public ProductSettings(ProductSettings source)
    {
        this.product = source.product;
        copyFrom(source);
    }

    @Override
    public void release()
    {
        super.release();
    }

    public PositionEntry getProduct()
    {
        return product;
    }

    public Contract getUnderlying()
    {
        return underlying;
    }

    public void setUnderlying(Contract underlying)
    {
        this.underlying = underlying;
    }

    public PriceMode getUpdateMode()
    {
        return updateMode;
    }

    public void setUpdateMode(PriceMode updateMode)
    {
        this.updateMode = updateMode;
    }

    public boolean isDefaultRoi()
    {
        return Double.isNaN(roiValue);
    }

    public double getRoiValue()
    {
        return roiValue;
    }

    public void setRoiValue(double roiValue)
    {
        this.roiValue = roiValue;
    }

    public PricingModel getModel()
    {
        return model;
    }

    public void setModel(PricingModel model)
    {
        this.model = model;
    }

    public CurrencyCode getCurrency()
    {
        return currency;
    }

    public void setCurrency(CurrencyCode currency)
    {
        this.currency = currency;
    }

    /** copies the choices; the product stays */
    public void copyFrom(ProductSettings source)
    {
        if (source == null || source == this)
        {
            return;
        }
        underlying = source.underlying;
        updateMode = source.updateMode;
        roiValue = source.roiValue;
        model = source.model;
        currency = source.currency;
    }

    /** the settings read from a "product" node, or null when its product is unknown */
    public static ProductSettings fromXml(XmlNode node)
    {
        try
        {
            final Security security = ExchangesData.getInstance().getProductById(node.getAttribute("symbol"));
            if (security == null)
            {
                return null;
            }

            final ProductSettings ps = new ProductSettings(new PositionEntry(security));
            final String underlying = node.getAttribute("underlying");
            if (underlying != null)
            {
                ps.underlying = ContractFactory.getInstance().findContract(underlying);
            }
            final String mode = node.getAttribute("price");
            if (mode != null)
            {
                ps.updateMode = PriceMode.valueOf(mode);
            }
            final String roi = node.getAttribute("roi");
            if (roi != null)
            {
                ps.roiValue = Double.parseDouble(roi);
            }
            ps.model = PricingModel.fromString(node.getAttribute("model"));
            final String currency = node.getAttribute("currency");
            if (currency != null)
            {
                ps.currency = CurrencyCode.findByCode(currency);
            }
            return ps;
        }
        catch (Throwable ex)
        {
            ErrorReporter.report(ex, ProductSettings.class, "PRM - load the product settings from XML");
        }
        return null;
    }

    /** a "product" node that fromXml reads back; unset choices are left out */
    public static XmlNode toXml(ProductSettings ps)
    {
        final XmlNode node = new XmlNode("product");
        node.setAttribute("symbol", ps.product.getSymbol());
        if (ps.underlying != null)
        {
            node.setAttribute("underlying", ps.underlying.getName());
        }
        if (ps.updateMode != null)
        {
            node.setAttribute("price", ps.updateMode.name());
        }
        if (!ps.isDefaultRoi())
        {
            node.setAttribute("roi", String.valueOf(ps.roiValue));
        }
        if (ps.model != null)
        {
            node.setAttribute("model", ps.model.getKey());
        }
        if (ps.currency != null)
        {
            node.setAttribute("currency", ps.currency.getCode());
        }
        return node;
    }
}
