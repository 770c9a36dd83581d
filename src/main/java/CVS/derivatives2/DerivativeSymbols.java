package CVS.derivatives2;

import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.contract.ExchangeDirectory;
import CVS.contract.Exchange3;
import CVS.contract.ExchangeSegment;
import CVS.contract.SecurityRecord;
import CVS.xml.XmlNode;

/**
 * Stateless helpers that translate between {@link Contract} instances and their
 * exchange-side string representation:
 *
 * <ul>
 *   <li>{@link #splitParts(String)} / {@link #countParts(String)} - tokenise the
 *       dot-separated parts in a descriptor string;</li>
 *   <li>{@link #toParts(StrikeQuote)} - render a derivative into the parts list
 *       expected for the given product type;</li>
 *   <li>{@link #buildDerivative(Contract, ProductType, String[])} - rebuild a typed
 *       derivative from a contract plus the parts list;</li>
 *   <li>helpers that format / parse the various components (option codes, ratios,
 *       sizes and maturity codes).</li>
 * </ul>
 */

class DerivativeSymbols {

	/// Private constructor preventing instantiation.

	private DerivativeSymbols() {}

	/// Parts decription

	/**
	 * Split a descriptor string into its dot-separated parts.
	 */
	public static String[] splitParts(String txt) {
		// The string is scanned twice: the first pass counts the dots to size the array, and the
		// second pass fills it. For example, "EC1250.250620.ABC:X" gives three parts, "a..b" gives
		// "a", "" and "b", and an empty string gives one empty part.
		String[] parts;
		int pos = -1;
		int cnt = 0;
		do {
			pos = txt.indexOf('.',pos + 1);
			cnt++;
		} while (pos >= 0);
		parts = new String[cnt];
		// Both counters restart at -1. That way `last + 1` starts at index 0, and the
		// pre-increment `++cnt` writes slot 0 first.
		pos = cnt = -1;
		do {
			int last = pos;
			pos = txt.indexOf('.',last + 1);
			if (pos < 0)
				parts[++cnt] = txt.substring(last + 1);
			else parts[++cnt] = txt.substring(last + 1,pos);
		} while (pos >= 0);
		return parts;
	}

	/**
	 * Count the dot-separated parts of a descriptor string.
	 */
	public static int countParts(String txt) {
		// This is the same counting pass as splitParts. The result is always at least 1, and each
		// dot adds one part.
		int pos = -1;
		int cnt = 0;
		do {
			pos = txt.indexOf('.',pos + 1);
			cnt++;
		} while (pos >= 0);
		return cnt;
	}

	/**
	 * Return the number of parts expected for a given derivative product type.
	 */
	public static int partCount(ProductType asset) {
		// The array indexes used in toParts, buildDescriptor and buildDerivative depend on these
		// counts. Any other product type gets 0, so toParts returns an empty array for it.
		int cnt;
		switch (asset) {
			case DERIVATIVE_CBB : cnt = 4; break;
			case DERIVATIVE_CW  : cnt = 2; break;
			case DERIVATIVE_DL  : cnt = 3; break;
			case DERIVATIVE_DW  : cnt = 3; break;
			case DERIVATIVE_IW  : cnt = 3; break;
			case DERIVATIVE_SW  : cnt = 3; break;
			default             : cnt = 0; break;
		}
		return cnt;
	}

	/**
	 * Render a derivative into the parts array used by the exchange to identify it.
	 */
	public static String[] toParts(StrikeQuote dvb) {

		/// Check the derivative
		
		if (dvb == null) return null;

		/// Return null for wrapped generic derivative

		if (dvb instanceof TypedDerivative) return null;

		/// Render the derivative
		
		ProductType asset = dvb.getLegs();
		String[] parts = new String[partCount(asset)];
		switch (asset) {
			case DERIVATIVE_CBB :
				CbbDerivative cbb = (CbbDerivative) dvb;
				// This writes a flag pair plus the strike, for example "EC1250". parseStrike reads
				// from index 2, so both the style and the right must be set for the text to parse
				// back.
				parts[0] = formatOptionCode(cbb.getExerciseStyle(),cbb.getOptionType(),
					cbb.getStrikeCode());
				// The expiry code is read back with parseInteger.
				parts[1] = formatIntAlt(cbb.getExpiryCode());
				parts[2] = formatMaturity(cbb.getSettlementDate());
				// This writes "code:issuer", or just the code when the issuer is null. beforeColon
				// and afterColon split it back.
				parts[3] = joinIssuer(cbb.getCode(),cbb.getIssuerName());
				break;
			case DERIVATIVE_CW :
				CwDerivative cw = (CwDerivative) dvb;
				parts[0] = formatInt(cw.getStrikeCode());
				parts[1] = formatMaturity(cw.getSettlementDate());
				break;
			case DERIVATIVE_DL :
				DlDerivative dl = (DlDerivative) dvb;
				// This writes the side letter plus the quantity, for example "L5". buildDescriptor
				// and buildDerivative read the number back as the ratio.
				parts[0] = formatSize(dl.getSide(),
					dl.getQuantity());
				parts[1] = formatMaturity(dl.getSettlementDate());
				parts[2] = joinIssuer(dl.getCode(),dl.getIssuerName());
				break;
			case DERIVATIVE_DW :
				DwDerivative dw = (DwDerivative) dvb;
				parts[0] = formatOptionCode(dw.getExerciseStyle(),dw.getOptionType(),
					dw.getStrikeCode());
				parts[1] = formatMaturity(dw.getSettlementDate());
				parts[2] = joinIssuer(dw.getCode(),dw.getIssuerName());
				break;
			case DERIVATIVE_IW :
				IwDerivative iw = (IwDerivative) dvb;
				// This writes, for example, "E1:10", which is read back by parseRatioNumerator and
				// parseRatioDenominator.
				parts[0] = formatRatio(iw.getExerciseStyle(),iw.getStrikeCode(),
					iw.getExpiryCode());
				parts[1] = formatMaturity(iw.getSettlementDate());
				parts[2] = joinIssuer(iw.getCode(),iw.getIssuerName());
				break;
			case DERIVATIVE_SW :
				SwDerivative sw = (SwDerivative) dvb;
				parts[0] = formatOptionCode(sw.getExerciseStyle(),sw.getOptionType(),
					sw.getStrikeCode());
				parts[1] = formatMaturity(sw.getSettlementDate());
				parts[2] = joinIssuer(sw.getCode(),sw.getIssuerName());
				break;
		}
		
		/// Return the result
		
		return parts;
		
	}

	/// Descriptor building

	/**
	 * Build a typed descriptor for the requested product type and parts list.
	 */
	private static DerivativeDescriptor buildDescriptor(ProductType asset, String[] parts) {
		// A CW descriptor carries only its type. The other kinds add an issuer, and DL also adds a
		// ratio. If parts is too short, or asset is null or not a derivative, the error is
		// reported and the result is null.
		DerivativeDescriptor desc = null;
		try {
			switch (asset) {
				case DERIVATIVE_CBB :
					desc = new DerivativeDescriptor(asset);
					desc.setAttribute("issuer",parts[3]);
					break;
				case DERIVATIVE_CW :
					desc = new DerivativeDescriptor(asset);
					break;
				case DERIVATIVE_DL :
					int ratio = parseLeadingInt(parts[0]);
					desc = new DerivativeDescriptor(asset);
					desc.setAttribute("ratio",String.valueOf(ratio));
					desc.setAttribute("issuer",parts[2]);
					break;
				case DERIVATIVE_DW :
					desc = new DerivativeDescriptor(asset);
					desc.setAttribute("issuer",parts[2]);
					break;
				case DERIVATIVE_IW :
					desc = new DerivativeDescriptor(asset);
					desc.setAttribute("issuer",parts[2]);
					break;
				case DERIVATIVE_SW :
					desc = new DerivativeDescriptor(asset);
					desc.setAttribute("issuer",parts[2]);
					break;
			}
		} catch (Throwable e) {
			ErrorReporter.report(e,DerivativeSymbols.class,
				"EQT - build " + asset + " descriptor for " + asset);
		}
		return desc;
	}

	/// Derivative building

	/**
	 * Look up a derivative symbol that already exists for the given contract and parts.
	 */
	private static DerivativeSymbol fetchSymbol(Contract cnt, ProductType asset, String[] parts) {

		DerivativeSymbol cpx;
		cpx = null;
		try {
			
			/// Build the descriptor
			
			DerivativeDescriptor desc = buildDescriptor(asset,parts);

			/// Look up the symbol
			
			if (desc != null) {
				// When the security names a segment, the segment is resolved and the security is
				// looked up again by code on the exchange. That record becomes the underlying key
				// for the cache.
				ExchangeDirectory directory = ExchangeDirectory.getInstance();
				SecurityRecord smb = cnt.getUnderlying();
				Exchange3 xcg = directory.getExchange(smb.getExchangeCode());
				ExchangeSegment sgm = null;
				if (smb.getDisplayName2() != null) {
					sgm = xcg.getSegment(smb.getDisplayName2());
					smb = directory.findSymbol(xcg,smb.getCode());
				}
				DerivativeSymbolCache cache = directory.getDerivativeIndex();
				// This returns null when nothing is cached. Callers then fall back to the
				// contract's own security in StrikeQuote.
				cpx = cache.lookup(xcg,sgm,smb,desc);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e,DerivativeSymbols.class,
				"EQT - fetch " + asset + " derivative symbol for " + cnt);
		}
		return cpx;
	}

	/**
	 * Build a derivative for the given contract, asset and parts list.
	 */
	public static StrikeQuote buildDerivative(Contract cnt, ProductType asset, String[] parts) {
		StrikeQuote dvb = null;
		// The symbol is looked up before parsing and may be null. The fallback below reuses it.
		DerivativeSymbol cpx = fetchSymbol(cnt,asset,parts);
		try {
			// A non-derivative asset matches no case and leaves dvb null. A null asset throws
			// here, and because the fallback needs a non-null asset, the result is still null.
			switch (asset) {
				case DERIVATIVE_CBB :
					ExerciseStyle2 esType = parseExerciseStyle(parts[0]);
					OptionType ocType = parseOptionRight(parts[0]);
					int strike = parseStrike(parts[0]);
					// For CBB, parts[1] is the expiry code and parts[2] is the maturity.
					int issue = parseInteger(parts[1]);
					SettlementDate matu = parseMaturity(parts[2]);
					String code = beforeColon(parts[3]);
					String name = afterColon(parts[3]);
					dvb = new CbbDerivative(cpx,cnt,esType,ocType,strike,
						issue,matu,code,name);
					break;
				case DERIVATIVE_CW :
					strike = parseCount(parts[0]);
					matu = parseMaturity(parts[1]);
					dvb = new CwDerivative(cpx,cnt,strike,matu);
					break;
				case DERIVATIVE_DL :
					DerivativeSide side = parseSize(parts[0]);
					// The ratio is the number after the side letter. For example, "S3" gives SHORT
					// and 3.
					int ratio = parseLeadingInt(parts[0]);
					matu = parseMaturity(parts[1]);
					code = beforeColon(parts[2]);
					name = afterColon(parts[2]);
					dvb = new DlDerivative(cpx,cnt,side,ratio,matu,
						code,name);
					break;
				case DERIVATIVE_DW :
					esType = parseExerciseStyle(parts[0]);
					ocType = parseOptionRight(parts[0]);
					strike = parseStrike(parts[0]);
					matu = parseMaturity(parts[1]);
					code = beforeColon(parts[2]);
					name = afterColon(parts[2]);
					dvb = new DwDerivative(cpx,cnt,esType,ocType,strike,
						matu,code,name);
					break;
				case DERIVATIVE_IW :
					esType = parseExerciseStyleAlt(parts[0]);
					int numerator = parseRatioNumerator(parts[0]);
					int denominator = parseRatioDenominator(parts[0]);
					matu = parseMaturity(parts[1]);
					code = beforeColon(parts[2]);
					name = afterColon(parts[2]);
					dvb = new IwDerivative(cpx,cnt,esType,numerator,
						denominator,matu,code,name);
					break;
				case DERIVATIVE_SW :
					esType = parseExerciseStyle(parts[0]);
					ocType = parseOptionRight(parts[0]);
					strike = parseStrike(parts[0]);
					matu = parseMaturity(parts[1]);
					code = beforeColon(parts[2]);
					name = afterColon(parts[2]);
					dvb = new SwDerivative(cpx,cnt,esType,ocType,strike,
						matu,code,name);
					break;
			}
		} catch (Throwable e) {
			ErrorReporter.report(e,DerivativeSymbols.class,"build " + asset +
				" derivative for " + cnt);
			// Any parse or index failure degrades to a TypedDerivative that keeps the contract and
			// asset. toParts returns null for that type.
			if ((cnt != null) && (asset != null)) {
				dvb = new TypedDerivative(cpx,cnt,asset);
			}
		}
		return dvb;
	}

	/// Parsing the parts

	/**
	 * Parse the exercise style flag from a parts entry.
	 */
	private static ExerciseStyle2 parseExerciseStyle(String part) {
		// An unknown flag letter yields null rather than an error.
		char chr = part.charAt(0);
		if (chr == 'E') return ExerciseStyle2.EUROPEAN;
		else if (chr == 'A') return ExerciseStyle2.AMERICAN;
		else return null;
	}

	/**
	 * Parse the exercise style flag from a parts entry.
	 */
	private static ExerciseStyle2 parseExerciseStyleAlt(String part) {
		char chr = part.charAt(0);
		if (chr == 'E') return ExerciseStyle2.EUROPEAN;
		else if (chr == 'A') return ExerciseStyle2.AMERICAN;
		else return null;
	}

	/**
	 * Parse the option right (put/call) from a parts entry.
	 */
	private static OptionType parseOptionRight(String part) {
		// The second character is the right, so the part must have at least two characters.
		char chr = part.charAt(1);
		if (chr == 'P') return OptionType.PUT;
		else if (chr == 'C') return OptionType.CALL;
		else return null;
	}
	
	/**
	 * Parse an integer value from a parts entry.
	 */
	private static int parseInteger(String part) {
		return Integer.parseInt(part);
	}
	
	/**
	 * Parse a strike code from a parts entry.
	 */
	private static int parseStrike(String part) {
		// The strike starts after the two flag characters. For example, "EC1250" gives 1250.
		return Integer.parseInt(part.substring(2));
	}

	/**
	 * Parse a count value from a parts entry.
	 */
	private static int parseCount(String part) {
		return Integer.parseInt(part);
	}

	/**
	 * Parse the numerator of a ratio from a parts entry.
	 */
	private static int parseRatioNumerator(String part) {
		String txt = null;
		// Without a colon, the whole text after the flag is used. Numerator and denominator are
		// then equal.
		int pos = part.indexOf(':');
		if (pos < 0) txt = part.substring(1);
		else txt = part.substring(1,pos);
		return Integer.parseInt(txt);
	}

	/**
	 * Parse the denominator of a ratio from a parts entry.
	 */
	private static int parseRatioDenominator(String part) {
		String txt = null;
		int pos = part.indexOf(':');
		if (pos < 0) txt = part.substring(1);
		else txt = part.substring(pos + 1);
		return Integer.parseInt(txt);
	}

	/**
	 * Parse the derivative side (long/short) from a parts entry.
	 */
	private static DerivativeSide parseSize(String part) {
		char chr = part.charAt(0);
		if (chr == 'L') return DerivativeSide.LONG;
		else if (chr == 'S') return DerivativeSide.SHORT;
		else return null;
	}

	/**
	 * Parse the leading integer from a parts entry.
	 */
	private static int parseLeadingInt(String part) {
		// The first character is a flag, so "L5" gives 5. An empty or non-numeric remainder
		// throws.
		return Integer.parseInt(part.substring(1));
	}

	/**
	 * Parse a YYMMDD-style maturity code into a {@link SettlementDate}.
	 */
	private static SettlementDate parseMaturity(String part) {
		// On any failure the error is reported and an IllegalArgumentException is thrown.
		SettlementDate matu = null;
		try {

			/// Retrieve components of the date

			String y = part.substring(0,2);
			// The day takes everything from index 4 on. For example, "250620" gives 2025, 6 and
			// 20.
			String m = part.substring(2,4);
			String d = part.substring(4);

			/// Strip a leading zero from each component

			if (y.charAt(0) == '0') y = y.substring(1);
			if (m.charAt(0) == '0') m = m.substring(1);
			if (d.charAt(0) == '0') d = d.substring(1);

			/// Build the date

			int year = 2000 + Integer.parseInt(y);
			int month = Integer.parseInt(m);
			int day = Integer.parseInt(d);
			matu = new SettlementDate(year,month,day);
		} catch (Throwable e) {
			ErrorReporter.report(e,DerivativeSymbols.class,
				"parse maturity date from: " + part);
			throw new IllegalArgumentException("maturity: " + part,e);
		}
		return matu;
	}
	
	/// Utility functions

	/**
	 * Return the substring of {@code part} that appears before the first colon.
	 */
	private static String beforeColon(String part) {
		int pos = part.indexOf(':');
		return (pos < 0 ? part : part.substring(0,pos));
	}
	
	/**
	 * Return the substring of {@code part} that appears after the first colon, or null.
	 */
	private static String afterColon(String part) {
		int pos = part.indexOf(':');
		return (pos < 0 ? null : part.substring(pos + 1));
	}
	
	/// Formatting routines

	/**
	 * Format an option code consisting of an exercise style, option right and strike.
	 */
	private static String formatOptionCode(ExerciseStyle2 esType,
			OptionType ocType, int prc) {
		StringBuilder bld = StringBuilderPool.borrow();
		if (esType == ExerciseStyle2.EUROPEAN) bld.append('E');
		else if (esType == ExerciseStyle2.AMERICAN) bld.append('A');
		if (ocType == OptionType.CALL) bld.append('C');
		else if (ocType == OptionType.PUT) bld.append('P');
		bld.append(prc);
		String str = bld.toString();
		StringBuilderPool.recycle(bld);
		return str;
	}
	
	/**
	 * Format a ratio code (exercise style flag plus numerator:denominator).
	 */
	private static String formatRatio(ExerciseStyle2 esType, int num, int den) {
		StringBuilder bld = StringBuilderPool.borrow();
		if (esType == ExerciseStyle2.EUROPEAN) bld.append('E');
		else if (esType == ExerciseStyle2.AMERICAN) bld.append('A');
		bld.append(num);
		bld.append(':');
		bld.append(den);
		String str = bld.toString();
		StringBuilderPool.recycle(bld);
		return str;
	}
	
	/**
	 * Render an integer as a string.
	 */
	private static String formatInt(int num) {
		return String.valueOf(num);
	}
	
	/**
	 * Render an integer as a string (alternate formatting variant).
	 */
	private static String formatIntAlt(int num) {
		return String.valueOf(num);
	}
	
	/**
	 * Render a {@link SettlementDate} as YYMMDD.
	 */
	private static String formatMaturity(SettlementDate date) {	
		StringBuilder bld = StringBuilderPool.borrow();
		// Years are stored relative to 2000, so 2005-03-07 renders as "050307". That is the exact
		// inverse of parseMaturity.
		int year = date.getYear() - 2000;
		if (year < 10) bld.append(0);
		bld.append(year);
		int month = date.getMonth();
		if (month < 10) bld.append('0');
		bld.append(month);
		int day = date.getDay();
		if (day < 10) bld.append('0');
		bld.append(day);
		String str = bld.toString();
		StringBuilderPool.recycle(bld);
		return str;
	}
	
	/**
	 * Append a colon-prefixed issuer code to {@code text}.
	 */
	private static String joinIssuer(String text, String issuer) {	
		// With a null issuer there is no colon, so afterColon later yields null.
		if (issuer == null) return text;
		StringBuilder bld = StringBuilderPool.borrow();
		bld.append(text);
		bld.append(':');
		bld.append(issuer);
		text = bld.toString();
		StringBuilderPool.recycle(bld);
		return text;
	}
	
	/**
	 * Build the size component (L/S prefix plus integer value).
	 */
	private static String formatSize(DerivativeSide side, int num) {
		StringBuilder bld = StringBuilderPool.borrow();
		if (side == DerivativeSide.LONG) bld.append('L');
		else if (side == DerivativeSide.SHORT) bld.append('S');
		bld.append(num);
		String str = bld.toString();
		StringBuilderPool.recycle(bld);
		return str;
	}

	/// Descriptor from XML - builds a descriptor from an XML node.

	 /**
     * Build a {@link DerivativeDescriptor} from an XML node.
     *
     * <p>The attributes pulled from the node depend on the derivative kind
     * named by its {@code asset} attribute.</p>
     *
     * @param node XML node describing a derivative;
     * @return matching descriptor, or {@code null} if the asset is not a
     *         derivative or the node is malformed.
     */
    public static DerivativeDescriptor descriptorFromXml(XmlNode node) {
        // A missing or unknown asset code, or a non-derivative kind, returns null. CW nodes get a
        // descriptor with no attributes.
        DerivativeDescriptor desc = null;
        try {
            String assetCode = node.getAttribute("asset");
            ProductType asset = (assetCode == null
                    ? null : ProductType.findByCode(assetCode));
            if ((asset != null)
                    && (asset.getKind()
                            == ProductKind.DERIVATIVE)) {
                desc = new DerivativeDescriptor(asset);
                switch (asset) {
                    case DERIVATIVE_CBB :
                        desc.setAttribute("issuer",
                            node.getAttribute("issuer"));
                        break;
                    case DERIVATIVE_DL :
                        // The XML attribute leverageFactor is stored under the key "ratio", the
                        // same key that buildDescriptor fills from the DL size part.
                        desc.setAttribute("ratio",
                            node.getAttribute("leverageFactor"));
                        desc.setAttribute("issuer",
                            node.getAttribute("issuer"));
                        break;
                    case DERIVATIVE_DW :
                        desc.setAttribute("issuer",
                            node.getAttribute("issuer"));
                        break;
                    case DERIVATIVE_IW :
                        desc.setAttribute("issuer",
                            node.getAttribute("issuer"));
                        break;
                    case DERIVATIVE_SW :
                        desc.setAttribute("issuer",
                            node.getAttribute("issuer"));
                        break;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e,DerivativeSymbols.class,
                "EQT - build derivative descriptor from XML");
        }
        return desc;
    }

}
