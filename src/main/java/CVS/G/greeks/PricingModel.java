package CVS.G.greeks;

/**
 * The option pricing models that ModelRegistry can build. Each model has a display name, used in
 * settings and property lists, and a short key, used in saved configurations.
 */
public enum PricingModel
{
    BLACK76("Black'76", "black76"),
    BLACK_SCHOLES("Black Scholes", "blackscholes"),
    BINOMIAL("Binomial", "binomial"),
    TRINOMIAL("Trinomial", "trinomial"),
    WHALEY("Whaley", "whaley"),
    BJERKSUND_STENSLAND("Bjerksund-Stensland'02", "bjerksund"),
    BACHELIER("Bachelier", "bachelier");

    private final String name;
    private final String key;

    private PricingModel(String name, String key)
    {
        this.name = name;
        this.key = key;
    }

    public String getName()
    {
        return name;
    }

    public String getLabel()
    {
        return name;
    }

    public String getKey()
    {
        return key;
    }

    /**
     * The model with this display name (or constant name), or null when none matches.
     */
    public static PricingModel fromName(String name)
    {
        if (name == null)
            return null;
        for (PricingModel m : values())
        {
            if (m.name.equals(name) || m.name().equals(name))
                return m;
        }
        return null;
    }

    /**
     * The model with this key (or constant name), or null when none matches.
     */
    public static PricingModel fromString(String key)
    {
        if (key == null)
            return null;
        for (PricingModel m : values())
        {
            if (m.key.equals(key) || m.name().equals(key))
                return m;
        }
        return null;
    }

    /**
     * The model matching a model named by the server, or null for null.
     */
    public static PricingModel of(CVS.quotes.PricingModel model)
    {
        if (model == null)
            return null;
        switch (model)
        {
            case BLACK_76:
                return BLACK76;
            case BLACK_SCHOLES:
                return BLACK_SCHOLES;
            case BINOMIAL:
                return BINOMIAL;
            case TRINOMIAL:
                return TRINOMIAL;
            case BJERKSUND_STENSTAND_02:
                return BJERKSUND_STENSLAND;
            case BARONE_ADESI_WHALEY:
                return WHALEY;
            case BACHELIER:
                return BACHELIER;
            default:
                return null;
        }
    }
}
