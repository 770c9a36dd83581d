package CVS.exchange.data;

/**
 * Contains information about available exchanges
 */
public class ExchangeInfo
{
    //	Exchange name/code
    
    private String name;
    private String code;
    
    //	Exchange type
    
    private String type;

    /**
	 * ExchangeInfo
	 */
    public ExchangeInfo()
    {
        // All three fields start null, and the getters return null until a setter is called.
        this( null, null, null);
    }
    
    /**
	 * ExchangeInfo
	 * 
	 * @param code String
	 * @param name String
	 * @param type String
	 */
    public ExchangeInfo( final String code, final String name, final String type)
    {
        // Argument order is code, name, type. The values are stored as given, with no checks.
        this.code = code;
        this.name = name;
        this.type = type;
    }
    
  	/**
	 * Set the exchange code
	 * 
  	 * @param code java.lang.String
	 */
    public void setCode( final String code)
    {
        this.code = code;
    }
    
  	/**
	 * Set the exchange name
	 * 
  	 * @param name java.lang.String
	 */
    public void setName( final String name)
    {
        this.name = name;
    }

  	/**
	 * Set the exchange type
	 * 
  	 * @param type java.lang.String
	 */
    public void setType( final String type)
    {
        this.type = type;
    }
    
  	/**
	 * Return the exchange code
	 * 
  	 * @return java.lang.String
	 */
    public String getCode()
    {
        return code;
    }

  	/**
	 * Return the exchange name
	 * 
  	 * @return java.lang.String
	 */
    public String getName()
    {
        return name;
    }

  	/**
	 * Return the exchange type, or null if not set
	 * 
  	 * @return java.lang.String
	 */
    public String getType()
    {
        return type;
    }
}
