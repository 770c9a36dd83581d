/*
 * Static pricing helpers. resolveModelType maps the pricing model configured for an entry's
 * default option chain to the Greeks library's model enum. calculatePrice looks up a rate value
 * from the contracts helper, by the key's underlying and valuation date when both are set, or else
 * by a quote's currency and expiry. Both return fixed defaults instead of null or NaN.
 */
package CVS.q.v.positions;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.CurrencyCode;
import CVS.pricing.columns.PositionEntry;
import CVS.quotes.BidAskMode;
import CVS.quotes.ContractsApi;
import CVS.quotes.OptionChainCache;
import CVS.quotes.OrderCodeEntry;
import CVS.quotes.PricingModel;
import CVS.quotes.PricingModelSource;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServiceLocator;
import CVS.util.DateTime;

public class PricingUtils {

	public static final CVS.G.greeks.PricingModel resolveModelType(final PositionEntry entry) {

		CVS.G.greeks.PricingModel dest = null;

		if (entry != null) {

			final OptionChainCache chainCache;
			final OrderCodeEntry orderCode;
			final PricingModelSource pricingSource;
			final PricingModel pricingModel;

			// The default chain may be null, in which case getParams receives null details.
			chainCache = ServiceLocator.getInstance().getContractsHandler().getPerpetualMapper();

			orderCode = chainCache.getDefaultChain(entry.getSource());

			pricingSource = chainCache.getParams(entry.getSource(), orderCode == null ? null : orderCode.getDetails());

			if (pricingSource != null) {

				pricingModel = pricingSource.getPricingModel();

				if (pricingModel != null) {

					// Each quote-side model maps to the Greeks enum member of the same kind; any
					// other value leaves dest null.
					switch (pricingModel) {

					case BACHELIER:

						dest = CVS.G.greeks.PricingModel.BACHELIER;

						break;

					case BARONE_ADESI_WHALEY:

						dest = CVS.G.greeks.PricingModel.WHALEY;

						break;

					case BJERKSUND_STENSTAND_02:

						dest = CVS.G.greeks.PricingModel.BJERKSUND_STENSLAND;

						break;

					case BINOMIAL:

						dest = CVS.G.greeks.PricingModel.BINOMIAL;

						break;

					case BLACK_76:

						dest = CVS.G.greeks.PricingModel.BLACK76;

						break;

					case BLACK_SCHOLES:

						dest = CVS.G.greeks.PricingModel.BLACK_SCHOLES;

						break;

					case TRINOMIAL:

						dest = CVS.G.greeks.PricingModel.TRINOMIAL;

						break;
					default:

						break;

					}

				}// Model

			} // Pricing Source

		} // Entry

		// A null entry, a missing pricing source or model, or an unmapped model all end up as
		// BLACK76.
		if (dest == null) {

			dest = CVS.G.greeks.PricingModel.BLACK76;

		}

		return dest;
	}

	public static final double calculatePrice(final PositionEntry entry, final Contract contract, final PositionKey key) {

		final double dest;

		double value = Double.NaN;

		if (entry != null) {
			final DateTime valuation;
			final CurrencyCode underlying;
			final ContractsApi contracts;
			Contract src;

			// A null key behaves like a key with neither valuation nor underlying and sends the
			// lookup down the quote path.
			valuation = key != null ? key.getValuation() : null;
			underlying = key != null ? key.getUnderlying() : null;

			contracts = ServiceLocator.getInstance().getContractsHandler();

			if (valuation != null && underlying != null) {
				value = contracts.getPerpetualMapper().getHelper().getRoi(underlying.getCode(), valuation);
			} else {

				// Contract lookup order: the given contract, then a contract created from the source
				// symbol.
				src = contract;

				// Without a contract, one is created from the symbol of the entry's source.
				if (src == null)
					src = ContractFactory.getInstance().createContract(entry.getSource().getSymbol());

				final QuoteModel quote;

				quote = ServiceLocator.getInstance().getQuoteHandler().findQuote(src, BidAskMode.NO_BID_ASK);

				if (quote != null) {
					DateTime expiry;
					final CurrencyCode quoteCurrency;

					expiry = quote.getExpiry();

					// A quote with no expiry is looked up at a freshly constructed DateTime
					// instead.
					if (expiry == null)
						expiry = new DateTime();

					quoteCurrency = quote.getUnderlying().getCurrency().getCurrency();

					value = contracts.getPerpetualMapper().getHelper().getRoi(quoteCurrency.getCode(), expiry);

				} // quote
			}


		}

		// NaN or exactly zero, which includes a null entry or a missing quote, becomes 5; for
		// example, a getRoi result of 0.0 is returned as 5.0, while negative values pass through
		// unchanged.
		if (Double.isNaN(value) || Double.compare(value, 0) == 0) {
			value = 5;
		}

		dest = value;

		return dest;
	}

	public PricingUtils() {
	}

}
