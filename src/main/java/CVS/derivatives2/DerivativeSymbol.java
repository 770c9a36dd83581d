package CVS.derivatives2;

import CVS.quotes.Adjustment;
import CVS.contract.QuoteMode;
import CVS.contract.Money;
import CVS.contract.SecurityRecord;
import CVS.contract.BookTypeSet;

/**
 * Exchange-side symbol descriptor for a listed derivative.
 *
 * <p>A {@code DerivativeSymbol} extends {@link SecurityRecord} (so it looks
 * like any other instrument) and adds the derivative-specific fields: a
 * pointer to the {@link #getUnderlying underlying symbol} and a
 * {@link #getDescriptor descriptor} that disambiguates the contract within
 * an exchange.</p>
 *
 * <p>Instances are looked up through {@link DerivativeSymbolCache#lookup}.</p>
 */

public class DerivativeSymbol extends SecurityRecord {

	/// Instance data

	private SecurityRecord underlying;     /// underlying security
	private DerivativeDescriptor descriptor; /// derivative descriptor

	/// Constructor

	/**
	 * Builds a derivative symbol from the {@link SecurityRecord} fields and
     * additionally captures the underlying {@link SecurityRecord} and
     * {@link DerivativeDescriptor}.
     */
    public DerivativeSymbol(SecurityRecord underlying,
			DerivativeDescriptor descriptor, ProductType asset, String cde,
			String nme, String lnm, String smb, char rate, double rtc,
			char std, double spc, QuoteMode smd, QuoteMode tmd, long ids,
			boolean dvd, BookTypeSet flags, byte dpc, String ptr,
			String pnm, String vap, Money ptb, long rlt, String sfu,
			String qfu, String tfu, String uid, Adjustment dwm) {
		// All listing fields go to SecurityRecord. Only the underlying and the descriptor are kept
		// here.
		super(asset,cde,nme,lnm,smb,rate,rtc,std,spc,smd,tmd,ids,dvd,
			flags,dpc,ptr,pnm,vap,ptb,rlt,sfu,qfu,tfu,uid,dwm);
		this.underlying = underlying;
		this.descriptor = descriptor;
	}

	/// Cloning

	/**
	 * Creates a private copy from current derivative.
     *
     * @return derivative copy instance.
     */
    @Override
    public Object clone() {
		// The copy shares the same underlying and descriptor objects, because the getters return
		// the fields themselves.
		return new DerivativeSymbol(getUnderlying(),getDescriptor(),
			getExchange(),getName(),getNameDefault(),getNameShort(),getExchangeCode(),
			getRateCode(),getRateValue(),getSpreadCode(),getSpreadValue(),
			getQuoteFeed(),getTradeFeed(),getTimestamp(),isHalted(),
			getSource(),getPrecision(),getShortCode(),getDisplayName2(),
			getDescription(),getPrice(),getUpdateTime(),getNote(),
			getSymbol(),getDisplayName(),getMarketCode(),getSchedule());
	}

	/// Accessors

	/**
	 * Returns the underlying symbol.
	 *
	 * @return underlying symbol.
	 */
	public SecurityRecord getUnderlying() {
		// This is the value passed in at construction and may be null.
		return underlying;
	}

	/**
	 * Returns the derivative descriptor.
	 *
	 * @return derivative descriptor.
	 */
	public DerivativeDescriptor getDescriptor() {
		return descriptor;
	}

	/// Initialisation

	/**
	 * Starts the derivative's extra attributes from those of its underlying; the attributes
	 * read from the derivative's own node afterwards override them.
	 */
	public void initialize() {
		if (underlying != null) {
			getExtras().copyFrom(underlying.getExtras());
		}
	}

}
