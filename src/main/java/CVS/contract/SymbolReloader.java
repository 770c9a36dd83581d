package CVS.contract;

import CVS.AppVersion;
import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.derivatives2.DerivativeSymbol;
import CVS.exchange.data.ExchangeInfo;
import CVS.quotes.Adjustment;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

/**
 * SymbolReloader reloads the fields of a symbol from the exchanges data. When
 * the schedule of the reloaded symbol doesn't match the expected one, the
 * reload fails. Otherwise the old symbol is updated in place, so references to
 * it stay valid.
 *
 * @see CVS.contract.Security
 */
class SymbolReloader extends LifecycleObject {
	/**
	 * The symbol is never replaced; a successful reload copies the fresh fields into this object.
	 */
	private Security symbol;
	private Adjustment target;

	/**
	 * Constructs a new SymbolReloader for the given symbol.
	 * 
	 * @param symbol Contract object to reload.
	 * @param target Expected Adjustment of the symbol. The reloaded data must
	 *               match this Adjustment object in order for the reload
	 *               action to proceed.
	 */
	public SymbolReloader(Security symbol, Adjustment target) {
		this.symbol = symbol;
		this.target = target;
	}

	/**
	 * Returns early on a second call so the base release runs only once.
	 */
	@Override
	public void release() {
		if (isReleased2())
			return;
		super.release();
	}

	/**
	 * Asks the server for one symbol of the symbol's exchange. Returns null if the reply or any of
	 * the exchangesData, exchange or symbol levels is missing.
	 */
	private XmlNode findInExchanges(Security c) {
		ServerAPI server = ServerAPI.getInstance();

		XmlNode request = new XmlNode("exchangesData");
		request.setAttribute("exchange", c.getShortCode());
		request.setAttribute("symbol", c.getSymbol());

		XmlNode exchange = server.sendMessage(server.parseQuote(request));
		if (exchange == null)
			return null;
		exchange = exchange.getChild("exchangesData");
		if (exchange == null)
			return null;

		XmlNode sym = exchange.getChild("exchange");
		if (sym == null)
			return null;

		sym = sym.getChild("symbol");
		if (sym == null)
			return null;

		// A reply whose id differs from the requested symbol name is rejected, not reloaded.
		String edit = sym.getAttribute("id");
		if (edit == null || !edit.equals(c.getSymbol()))
			return null;

		return sym;
	}

	/**
	 * Uses the file only when its root has enabled="true" and a symbol attribute equal to this
	 * symbol's name; otherwise returns null so the caller falls back to the server.
	 */
	private XmlNode findInTestSettings(Security c) {
		// for testing, read the sample data from the file instead of server
		XmlFile xml = new XmlFile(CVSApplication.getSettingsFolder() + "test_reload_symbols.xml");
		XmlNode settings = xml.load();
		if (settings == null)
			return null;

		String s = settings.getAttribute("enabled");
		if (s == null || !s.equals("true"))
			return null;

		s = settings.getAttribute("symbol");
		if (s == null || !s.equals(c.getSymbol()))
			return null;

		// isolate <symbol/> block
		XmlNode exchange = settings.getChild("exchangesData");
		if (exchange == null)
			return null;

		exchange = exchange.getChild("exchange");
		if (exchange == null)
			return null;

		exchange = exchange.getChild("symbol");
		if (exchange == null)
			return null;

		return exchange;
	}

	/**
	 * Synchronously reload symbol fields.
	 * 
	 * @return True if new contract specification is found, false if reload has
	 *         failed.
	 */
	public boolean reloadSymbol(ConfigContext symCtx) {
		if (symbol == null)
			return false;
		// With no expected Adjustment the schedule is set to null and the reload counts as done
		// without fetching anything.
		if (target == null) {
			symbol.setSchedule(target);
			return true;
		}

		try {
			// fetch the symbol definition from the test settings file or from
			// the server
			XmlNode root = null;
			// Devel and test builds try the settings file first; any other build, or a miss in the
			// file, goes to the server.
			if (AppVersion.isDevelOrTest())
				root = findInTestSettings(symbol);

			// not found in test file, get it from the server
			if (root == null)
				root = findInExchanges(symbol);

			if (root == null)
				return false;

			// reload symbol definition
			Security c;

			// The first matching type decides which registry builds the replacement. A symbol
			// matching none of them ends with false.
			if (symbol instanceof ContractData || symbol instanceof SynthProduct) {
				ExchangesData data = ExchangesData.getInstance();
				c = data.buildProduct(root, data.determineExchange(symbol),
						new ExchangeInfo(symbol.getNameOfType((byte) 1), symbol.getNameOfType((byte) 2),
								symbol.getNameOfType((byte) 0)),
						symCtx);

				// Identity check: the rebuilt contract must hold the very same Adjustment object.
				// On a mismatch the old symbol is left untouched.
				if (c.getSchedule() != target)
					return false;

				// Copying in place keeps every existing reference to the symbol valid.
				symbol.copyFrom(c);
				return true;
			}

			if (symbol instanceof CfdSymbol) {
				CfdRegistry reg = CfdRegistry.getInstance();
				c = reg.createSymbol(root, reg.getExchange(symbol.getShortCode()), symCtx);

				if (c.getSchedule() != target)
					return false;

				symbol.copyFrom(c);
				return true;
			}

			if (symbol instanceof ScaledContract) {
				ExchangeRegistry reg = ExchangeRegistry.getInstance();
				c = reg.parseContract(root, reg.getExchange(symbol.getShortCode()), symCtx);

				if (c.getSchedule() != target)
					return false;

				symbol.copyFrom(c);
				return true;
			}

			if (symbol instanceof ExchangeSymbol) {
				SymbolRegistry reg = SymbolRegistry.getInstance();
				c = reg.parseSymbol(root, reg.getExchange(symbol.getShortCode()), symCtx);

				if (c.getSchedule() != target)
					return false;

				symbol.copyFrom(c);
				return true;
			}

			if (symbol instanceof DerivativeSymbol) {
				DerivativeSymbol derivative = (DerivativeSymbol) symbol;
				ExchangeDirectory reg = ExchangeDirectory.getInstance();
				// A missing exchange record throws inside this block, is reported below and yields
				// false.
				Exchange3 exchangeRec = reg.getExchange(symbol.getShortCode());

				c = reg.createDerivative(root, exchangeRec, exchangeRec.getSegment(derivative.getDisplayName2()),
						derivative.getUnderlying(), derivative.getDescriptor(), symCtx);

				if (c.getSchedule() != target)
					return false;

				symbol.copyFrom(c);
				return true;
			}

			if (symbol instanceof SecurityRecord) {
				ExchangeDirectory reg = ExchangeDirectory.getInstance();
				Exchange3 exchangeRec = reg.getExchange(symbol.getShortCode());
				c = reg.createSymbol(root, exchangeRec, symCtx);

				if (c.getSchedule() != target)
					return false;

				symbol.copyFrom(c);
				return true;
			}
		} catch (Throwable ouch) {
			ErrorReporter.report(ouch, getClass(), "Exchanges Data - reload symbol: " + symbol);
		}

		return false;
	}

}
