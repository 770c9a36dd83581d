package CVS.contract;

import CVS.contracts.LegUtil;
import CVS.contract.contracts.SpreadLeg;
import CVS.contract.generic.ContractUtil2;
import CVS.contract.generic.GenericContract;
import CVS.y.yields.ParYield;
import CVS.y.yields.ParYieldUtil;
import CVS.util.DateTime;

/**
 * Routes each contract operation to the helper class for the contract's family. Each method tests
 * the families in its own fixed order, and the first matching branch wins. An object that matches
 * several types is handled by whichever branch comes first in that method.
 */
class SecurityResolver implements ContractService {

  /**
   * appController is accepted but not kept, so the resolver holds no state.
   */
  SecurityResolver(AppController appController) {
  }

  /**
   * Parses a name in display form. Null input, or a string no recognizer accepts, gives null.
   * Otherwise the first recognizer that accepts the string decides the result, so reordering the
   * checks changes which family a name fitting two formats parses into.
   */
  @Override
  public Contract findByName(String securityName) {
    if (securityName == null)
      return null;
    // Every recognizer below sees the upper-cased text, so mixed-case input parses the same as
    // upper case.
    securityName = securityName.toUpperCase();
    // ContractUtil2 is checked before everything else, so a name it accepts never reaches the
    // spread, tuple or later parsers.
    if (ContractUtil2.isSupported(securityName))
      return ContractUtil2.fromGUISideStr(securityName);
    else if (ContractUtils.isArithmeticSpread(securityName)) {
      // A name that looks like an arithmetic spread but fails to parse is not rejected here. It
      // falls through to the remaining recognizers.
      final FormulaInstrument formulaInstrument = ContractUtils.parse(securityName);
      if (formulaInstrument != null)
        return formulaInstrument;
    }
    if (ContractTuples.isTuple(securityName)) {
      return ContractTuples.parse(securityName);
    }
    if (ContractUtils2.isContractString(securityName)) {
      return ContractUtils2.parseContract(securityName);
    }
    if (GoContractUtils.isGoContract(securityName)) {
      return GoContractUtils.parse(securityName);
    }
    if (ContractKeys.isValidKey(securityName)) {
      return ContractKeys.parse(securityName);
    }
    if (InstrumentUtils.isInstrumentString(securityName)) {
      return InstrumentUtils.parseInstrument(securityName);
    }
    // Strings the instrument parser excludes are kept away from the strategy parser even when they
    // match its format, and go on to the later checks.
    if (Strategies.isGuiString(securityName) && !InstrumentUtils.isExcluded(securityName))
      return Strategies.parseGui(securityName);
    if (StockContractParser.isGuiString(securityName)) {
      return StockContractParser.parseGuiString(securityName);
    }
    if (ErisContractFactory.isIrsfString(securityName)) {
      return ErisContractFactory.createIrsf(securityName);
    }
    if (ContractUtil.isBlkName(securityName)) {
      return (ContractUtil.parseContract(securityName));
    }
    if (FxContractFactory.isGuiFxString(securityName)) {
      return FxContractFactory.parseGui(securityName);
    }
    if (CfdContracts.isGuiString(securityName)) {
      return CfdContracts.parseGuiString(securityName);
    }
    if (ParYieldUtil.isParYieldString(securityName)) {
      return ParYieldUtil.parseParYield(securityName);
    }
    if (LegUtil.isKnownCode(securityName)) {
      return LegUtil.parseLeg(securityName);
    }
    if(ContractConverter.isGuiStringValid(securityName)) {
      return ContractConverter.fromGuiString(securityName);
    }
    return null;
  }

  /**
   * Parses the server code form with the same rules as findByName: null in gives null, the input
   * is upper-cased, the first accepting parser wins, and null comes back when none accept.
   */
  @Override
  public Contract findByCode(String securityCode) {
    if (securityCode == null) {
      return null;
    }
    securityCode = securityCode.toUpperCase();
    if (InstrumentUtils.isInstrumentAlt(securityCode)) {
      return InstrumentUtils.parseInstrumentAlt(securityCode);
    }
    if (Strategies.isServerString(securityCode)) {
      return Strategies.parseServer(securityCode);
    }
    if (ContractUtil.isSrvName(securityCode)) {
      return ContractUtil.parseSrvContract(securityCode);
    }
    if (FxContractFactory.isFxPrefixed(securityCode)) {
      return FxContractFactory.parseSrv(securityCode);
    }
    if (CfdContracts.isSrvString(securityCode)) {
      return CfdContracts.parseSrvString(securityCode);
    }
    if(ContractConverter.isServerStringValid(securityCode)) {
      return ContractConverter.fromServerString(securityCode);
    }
    if (StockContractParser.isServerFormat(securityCode)) {
      return StockContractParser.parseStockContract(securityCode);
    }
    if (ErisContractFactory.isValidSrvString(securityCode)) {
      return ErisContractFactory.createSrv(securityCode);
    }
    return null;
  }

  /**
   * Parses the key form with the same rules: null in gives null, the input is upper-cased, the
   * first accepting parser wins, and null comes back when none match.
   */
  @Override
  public Contract findByKey(String securityKey) {
    if (securityKey == null) {
      return null;
    }
    securityKey = securityKey.toUpperCase();
    if (Strategies.isServerAlias(securityKey)) {
      return Strategies.parseServerAlias(securityKey);
    }
    if (ContractUtil.isAltContract(securityKey)) {
      return ContractUtil.parseAltContract(securityKey);
    }
    if (FxContractFactory.isFxFormat(securityKey)) {
      return FxContractFactory.parseSrvText(securityKey);
    }
    if (CfdContracts.isSrvFormat(securityKey)) {
      return CfdContracts.parseSrvStringAlt(securityKey);
    }
    if (InstrumentUtils.isInstrumentSuffix(securityKey)) {
      return InstrumentUtils.parseInstrumentSuffix(securityKey);
    }
    if(ContractConverter.isContractString(securityKey)) {
      return ContractConverter.parseContract(securityKey);
    }
    if (StockContractParser.hasStockPrefix(securityKey)) {
      return StockContractParser.parseDotted(securityKey);
    }
    if (ErisContractFactory.isParsable(securityKey)) {
      return ErisContractFactory.parseContract(securityKey);
    }
    return null;
  }

  /**
   * Formats a contract in display form. Null, or a type no branch matches, gives null.
   */
  @Override
  public String getDisplayName(Contract contract) {
    if (contract == null)
      return null;
    else if (contract instanceof ComContract)
      return ContractConverter.toGuiString((ComContract) contract);
    else if (contract instanceof Strategy)
      return Strategies.toGuiString((Strategy) contract);
    else if (contract instanceof SessionContract)
      return ContractUtils2.formatContract((SessionContract) contract);
    else if (contract instanceof SyntheticContract)
      return ContractTuples.format((SyntheticContract) contract);
    else if (contract instanceof GoContract)
      return GoContractUtils.format((GoContract) contract);
    else if (contract instanceof FormulaInstrument)
      return ContractUtils.toSerialString((FormulaInstrument) contract);
    else if (contract instanceof TypedContract)
      return ContractKeys.format((TypedContract) contract);
    else if (contract instanceof StockInstrument)
      return StockContractParser.formatGuiString((StockInstrument) contract);
    else if (contract instanceof ErisGuiContract) {
      return ErisContractFactory.toIrsfString((ErisGuiContract) contract);
    } else if (contract instanceof FxContract) {
      return FxContractFactory.toGuiString((FxContract) contract);
    } else if (contract instanceof CfdContract) {
      return CfdContracts.toGuiString((CfdContract) contract);
    } else if (contract instanceof Instrument2) {
      return InstrumentUtils.formatInstrument((Instrument2) contract);
    } else if (contract instanceof WrappedContract) {
      return ContractUtil.formatContract((WrappedContract) contract);
    } else if (contract instanceof ParYield) {
      return ParYieldUtil.representYield((ParYield) contract);
    } else if(contract instanceof GenericContract) {
      return ContractUtil2.toGUISideStr((GenericContract) contract);
    } else if(contract instanceof SpreadLeg) {
      return LegUtil.toCode((SpreadLeg) contract);
    }
    return null;
  }

  /**
   * Formats the symbol form. StockInstrument is tested before TypedContract here but after it in
   * getDisplayName, so an object of both types is formatted by a different family in each method.
   * Null or an unmatched type gives null.
   */
  @Override
  public String getSymbol(Contract contract) {

    if (contract == null)
      return null;
    else if (contract instanceof ComContract)
      return ContractConverter.toServerString((ComContract) contract);
    else if (contract instanceof Strategy)
      return Strategies.toServerString((Strategy) contract);
    else if (contract instanceof SessionContract)
      return ContractUtils2.formatSymbol((SessionContract) contract);
    else if (contract instanceof SyntheticContract)
      return ContractTuples.describe((SyntheticContract) contract);
    else if (contract instanceof GoContract)
      return GoContractUtils.describe((GoContract) contract);
    else if (contract instanceof FormulaInstrument)
      return ContractUtils.toDisplayString((FormulaInstrument) contract);
    else if (contract instanceof StockInstrument)
      return StockContractParser.formatStockContract((StockInstrument)contract);
    else if (contract instanceof TypedContract) {
      return ContractKeys.formatFull((TypedContract) contract);
    } else if (contract instanceof ErisGuiContract) {
      return ErisContractFactory.toSrvString((ErisGuiContract) contract);
    } else if (contract instanceof FxContract) {
      return FxContractFactory.toSrvString((FxContract) contract);
    } else if (contract instanceof CfdContract) {
      return CfdContracts.toSrvString((CfdContract) contract);
    } else if (contract instanceof Instrument2) {
      return InstrumentUtils.toInstrumentAlt((Instrument2) contract);
    } else if (contract instanceof WrappedContract) {
      return ContractUtil.formatSrvContract((WrappedContract) contract);
    } else if (contract instanceof ParYield) {
      // ParYield uses the same formatter as in getDisplayName, so both forms are identical for it.
      return ParYieldUtil.representYield((ParYield) contract);
    } else if(contract instanceof GenericContract) {
      return ContractUtil2.toDisplayStr((GenericContract) contract);
    } else if(contract instanceof SpreadLeg) {
      return LegUtil.toLabel((SpreadLeg) contract);
    }
    return null;
  }

  /**
   * Formats the code form. Null or an unmatched type gives null. WrappedContract is tested before
   * FxContract, CfdContract and Instrument2 here, unlike in the two formatters above.
   */
  @Override
  public String getCodeOf(Contract contract) {
    if (contract == null)
      return null;
    else if (contract instanceof ComContract)
      return ContractConverter.formatContract((ComContract) contract);
    else if (contract instanceof Strategy)
      return Strategies.toServerAlias((Strategy) contract);
    else if (contract instanceof SessionContract)
      return ContractUtils2.formatCode((SessionContract) contract);
    else if (contract instanceof SyntheticContract)
      return ContractTuples.toText((SyntheticContract) contract);
    else if (contract instanceof GoContract)
      return GoContractUtils.toText((GoContract) contract);
    else if (contract instanceof FormulaInstrument)
      return ContractUtils.serialize((FormulaInstrument) contract);
    else if (contract instanceof StockInstrument)
      return StockContractParser.formatDotted((StockInstrument)contract);
    else if (contract instanceof TypedContract) {
      return ContractKeys.toKey((TypedContract) contract);
    } else if (contract instanceof ErisGuiContract) {
      return ErisContractFactory.formatContract((ErisGuiContract) contract);
    } else if (contract instanceof WrappedContract) {
      return ContractUtil.formatAltContract((WrappedContract) contract);
    } else if (contract instanceof FxContract) {
      return FxContractFactory.toSrvText((FxContract) contract);
    } else if (contract instanceof CfdContract) {
      return CfdContracts.toSrvStringAlt((CfdContract) contract);
    } else if (contract instanceof Instrument2) {
      return InstrumentUtils.toInstrumentSuffix((Instrument2) contract);
    } else if(contract instanceof GenericContract) {
      return ContractUtil2.toShortStr((GenericContract) contract);
    } else if(contract instanceof SpreadLeg) {
      return LegUtil.toDisplay((SpreadLeg) contract);
    }
    return null;
  }

  /**
   * Only ComContract and FormulaInstrument use termNumber. Every other contract, including null,
   * gets the getInverse result and the term is ignored.
   */
  @Override
  public Contract shift(Contract contract, int termNumber) {
    if (contract instanceof ComContract)
      return ContractConverter.toPerpetualWithFactor((ComContract) contract, termNumber);
    else if (contract instanceof FormulaInstrument) {
      return ContractUtils.shiftByTerm((FormulaInstrument) contract, termNumber);
    }
    else
      return getInverse(contract);
  }

  /**
   * Unmatched types and null come back unchanged. FxContract, CfdContract, StockInstrument,
   * Instrument2 and ParYield have no branch, so they are returned as is.
   */
  @Override
  public Contract getInverse(Contract contract) {

    if (contract instanceof ComContract) {
      return ContractConverter.toPerpetualContract((ComContract) contract);
    } else if (contract instanceof Strategy) {
      return Strategies.toStandard((Strategy) contract);
    } else if (contract instanceof SessionContract) {
      return ContractUtils2.toDerived((SessionContract) contract);
    } else if (contract instanceof SyntheticContract) {
      return ContractTuples.toLocal((SyntheticContract) contract);
    } else if (contract instanceof GoContract) {
      return GoContractUtils.toLocalContract((GoContract) contract);
    } else if (contract instanceof FormulaInstrument) {
      return ContractUtils.toDerivedForm((FormulaInstrument) contract);
    } else if (contract instanceof TypedContract) {
      return ContractKeys.resolveListed((TypedContract) contract);
    } else if (contract instanceof ErisGuiContract) {
      return ErisContractFactory.getUnderlying((ErisGuiContract) contract);
    } else if (contract instanceof WrappedContract) {
      return ContractUtil.toLocalContract((WrappedContract) contract);
    } else if(contract instanceof GenericContract) {
      return ContractUtil2.toPerpetualContract((GenericContract) contract);
    } else if(contract instanceof SpreadLeg) {
      return LegUtil.resolve((SpreadLeg) contract);
    } else {
      return contract;
    }
  }

  /**
   * Same shape as getInverse: unmatched types and null are returned unchanged.
   */
  @Override
  public Contract getNext(Contract contract) {

    if (contract instanceof ComContract) {
      return ContractConverter.toNonPerpetual((ComContract) contract);
    } else if (contract instanceof Strategy) {
      return Strategies.toAlternate((Strategy) contract);
    } else if (contract instanceof SessionContract) {
      return ContractUtils2.toNonSession((SessionContract) contract);
    } else if (contract instanceof SyntheticContract) {
      return ContractTuples.normalizeLocal((SyntheticContract) contract);
    } else if (contract instanceof GoContract) {
      return GoContractUtils.normalizeLocalContract((GoContract) contract);
    } else if (contract instanceof FormulaInstrument) {
      return ContractUtils.toUnderlyingForm((FormulaInstrument) contract);
    } else if (contract instanceof TypedContract) {
      return ContractKeys.resolveUnlisted((TypedContract) contract);
    } else if (contract instanceof ErisGuiContract) {
      return ErisContractFactory.identity((ErisGuiContract) contract);
    } else if (contract instanceof WrappedContract) {
      return ContractUtil.toAltContract((WrappedContract) contract);
    } else if(contract instanceof GenericContract) {
      return ContractUtil2.toNonPerpetualContract((GenericContract) contract);
    } else if(contract instanceof SpreadLeg) {
      return LegUtil.resolveNext((SpreadLeg) contract);
    } else {
      return contract;
    }
  }

  /**
   * Null and unmatched types give false.
   */
  @Override
  public boolean isIndex(Contract contract) {

    if (contract instanceof ComContract) {
      return ContractConverter.isPerpetual((ComContract) contract);
    } else if (contract instanceof Strategy) {
      return Strategies.containsAdjustable((Strategy) contract);
    } else if (contract instanceof SessionContract) {
      return ContractUtils2.isSessionFlag((SessionContract) contract);
    } else if (contract instanceof SyntheticContract) {
      return ContractTuples.containsSessionLeg((SyntheticContract) contract);
    } else if (contract instanceof GoContract) {
      return GoContractUtils.hasSessionLeg((GoContract) contract);
    } else if (contract instanceof FormulaInstrument) {
      return ContractUtils.containsDerived((FormulaInstrument) contract);
    } else if (contract instanceof TypedContract) {
      return ContractKeys.isListed((TypedContract) contract);
    } else if (contract instanceof ErisGuiContract) {
      return ErisContractFactory.needsRefresh((ErisGuiContract) contract);
    } else if (contract instanceof WrappedContract) {
      return ContractUtil.isBlockContract((WrappedContract) contract);
    } else if(contract instanceof GenericContract) {
      return ContractUtil2.isPerpetual((GenericContract) contract);
    } else if(contract instanceof SpreadLeg) {
      return LegUtil.isIndexLeg((SpreadLeg) contract);
    }  else {
      return false;
    }
  }

  /**
   * Null and unmatched types give false.
   */
  @Override
  public boolean isSpread(Contract contract) {

    if (contract instanceof ComContract) {
      return ContractConverter.isPerpetualResolved((ComContract) contract);
    } else if (contract instanceof Strategy) {
      return Strategies.allAdjustable((Strategy) contract);
    } else if (contract instanceof SessionContract) {
      return ContractUtils2.isSessionless((SessionContract) contract);
    } else if (contract instanceof SyntheticContract) {
      return ContractTuples.allSessionless((SyntheticContract) contract);
    } else if (contract instanceof GoContract) {
      return GoContractUtils.isSessionless((GoContract) contract);
    } else if (contract instanceof FormulaInstrument) {
      return ContractUtils.allDerivedFlagged((FormulaInstrument) contract);
    } else if (contract instanceof TypedContract) {
      return ContractKeys.isTradable((TypedContract) contract);
    } else if (contract instanceof ErisGuiContract) {
      return ErisContractFactory.isTradable((ErisGuiContract) contract);
    } else if (contract instanceof WrappedContract) {
      return ContractUtil.isActiveContract((WrappedContract) contract);
    } else if(contract instanceof GenericContract) {
      return ContractUtil2.isSpread((GenericContract) contract);
    } else if(contract instanceof SpreadLeg) {
      return LegUtil.isSpreadLeg((SpreadLeg) contract);
    } else {
      return false;
    }
  }

  /**
   * FormulaInstrument is tested before Strategy here, unlike in the index and spread checks. Null
   * and unmatched types give false.
   */
  @Override
  public boolean isExpired(Contract contract) {

    if (contract instanceof ComContract) {
      return ContractConverter.isIndexContract((ComContract) contract);
    } else if (contract instanceof FormulaInstrument) {
      return ContractUtils.containsIndexed((FormulaInstrument) contract);
    } else if (contract instanceof Strategy) {
      return Strategies.containsDerived((Strategy) contract);
    } else if (contract instanceof SessionContract) {
      return ContractUtils2.hasExchange((SessionContract) contract);
    } else if (contract instanceof SyntheticContract) {
      return ContractTuples.hasExchangeLeg((SyntheticContract) contract);
    } else if (contract instanceof GoContract) {
      return GoContractUtils.isExchange((GoContract) contract);
    } else if (contract instanceof TypedContract) {
      return ContractKeys.isRegisteredContract((TypedContract) contract);
    } else if (contract instanceof ErisGuiContract) {
      return ErisContractFactory.isSessionDependent((ErisGuiContract) contract);
    } else if (contract instanceof WrappedContract) {
      return ContractUtil.isInSession((WrappedContract) contract);
    } else if(contract instanceof GenericContract) {
      return ContractUtil2.isExpiredContract((GenericContract) contract);
    } else if(contract instanceof SpreadLeg) {
      return LegUtil.isExpiredLeg((SpreadLeg) contract);
    }else {
      return false;
    }
  }

  /**
   * Unlike getInverse and getNext, unmatched types give null rather than the input.
   */
  @Override
  public Contract getPrevious(Contract c) {

    if (c instanceof ComContract) {
      return ContractConverter.toIndexContract((ComContract) c);
    } else if (c instanceof FormulaInstrument) {
      return ContractUtils.toLegacyForm((FormulaInstrument) c);
    } else if (c instanceof Strategy) {
      return Strategies.toMapped((Strategy) c);
    } else if (c instanceof SessionContract) {
      return ContractUtils2.toExchangeForm((SessionContract) c);
    } else if (c instanceof SyntheticContract) {
      return ContractTuples.toExchange((SyntheticContract) c);
    } else if (c instanceof GoContract) {
      return GoContractUtils.toExchangeContract((GoContract) c);
    } else if (c instanceof TypedContract) {
      return ContractKeys.resolveRegistered((TypedContract) c);
    } else if (c instanceof ErisGuiContract) {
      return ErisContractFactory.withoutSession((ErisGuiContract) c);
    } else if (c instanceof WrappedContract) {
      return ContractUtil.toDerivedContract((WrappedContract) c);
    } else if(c instanceof GenericContract) {
      return ContractUtil2.toSpreadContract((GenericContract) c);
    } else if(c instanceof SpreadLeg) {
      return LegUtil.resolvePrevious((SpreadLeg) c);
    } else {
      return null;
    }
  }

  /**
   * ContractData is converted directly. Anything else goes through its name: it is parsed with
   * findByName and then mapped by getPrevious. An unparsable name yields null, because getPrevious
   * of null is null.
   */
  @Override
  public Contract fromInstrument(Security security) {

    if (security == null) {
      return null;
    } else if(security instanceof ContractData) {
      return ContractConverter.contractFromProduct((ContractData)security);
    } else {
      String s = security.getName();
      Contract contract = findByName(s);
      return getPrevious(contract);
    }
  }

  /**
   * Both arguments must belong to the same family to be compared. Mixed families, or a null on
   * either side, give false. The first family both match decides which comparison runs.
   */
  @Override
  public boolean isSameSeries(Contract contract1, Contract contract2) {

    if (contract1 instanceof ComContract && contract2 instanceof ComContract) {
      return ContractConverter.equalsIgnoringSession((ComContract) contract1, (ComContract) contract2);
    } else if (contract1 instanceof Strategy && contract2 instanceof Strategy) {
      return Strategies.equalsIgnoringSession((Strategy) contract1, (Strategy) contract2);
    } else if (contract1 instanceof FormulaInstrument && contract2 instanceof FormulaInstrument) {
      return ContractUtils.equalsIgnoringSession((FormulaInstrument) contract1, (FormulaInstrument) contract2);
    } else if (contract1 instanceof SessionContract && contract2 instanceof SessionContract) {
      return ContractUtils2.equalsIgnoringSession((SessionContract) contract1, (SessionContract) contract2);
    } else if (contract1 instanceof SyntheticContract && contract2 instanceof SyntheticContract) {
      return ContractTuples.equalsIgnoringSession((SyntheticContract) contract1, (SyntheticContract) contract2);
    } else if (contract1 instanceof GoContract && contract2 instanceof GoContract) {
      return GoContractUtils.equalsIgnoringSession((GoContract) contract1, (GoContract) contract2);
    } else if (contract1 instanceof TypedContract && contract2 instanceof TypedContract) {
      return ContractKeys.equalsIgnoringSession((TypedContract) contract1, (TypedContract) contract2);
    } else if (contract1 instanceof ErisGuiContract && contract2 instanceof ErisGuiContract) {
      return ErisContractFactory.equalsIgnoringSession((ErisGuiContract) contract1, (ErisGuiContract) contract2);
    } else if (contract1 instanceof WrappedContract && contract2 instanceof WrappedContract) {
      return ContractUtil.equalsIgnoringSession((WrappedContract) contract1, (WrappedContract) contract2);
    } else if (contract1 instanceof FxContract && contract2 instanceof FxContract) {
      return FxContractFactory.sameContract((FxContract) contract1, (FxContract) contract2);
    } else if (contract1 instanceof CfdContract && contract2 instanceof CfdContract) {
      return CfdContracts.sameContract((CfdContract) contract1, (CfdContract) contract2);
    } else if (contract1 instanceof StockInstrument && contract2 instanceof StockInstrument) {
      return StockContractParser.sameContract((StockInstrument) contract1, (StockInstrument) contract2);
    } else if (contract1 instanceof Instrument2 && contract2 instanceof Instrument2) {
      return InstrumentUtils.equalsIgnoringSession((Instrument2) contract1, (Instrument2) contract2);
    } else if (contract1 instanceof ParYield && contract2 instanceof ParYield) {
      return ParYieldUtil.equalsIgnoringSession((ParYield) contract1, (ParYield) contract2);
    } else if (contract1 instanceof GenericContract && contract2 instanceof GenericContract) {
      return ContractUtil2.equalsIgnoringSession((GenericContract) contract1, (GenericContract) contract2);
    } else if (contract1 instanceof SpreadLeg && contract2 instanceof SpreadLeg) {
      return LegUtil.sameLeg((SpreadLeg) contract1, (SpreadLeg) contract2);
    } else {
      return false;
    }
  }

  /**
   * c must not be null, because its instrument's precision is read before any type test.
   * FxContract, CfdContract, StockInstrument and Instrument2 have no branch here and yield null
   * unless the precision already equals d.
   */
  @Override
  public Contract withOffset(Contract c, byte d) {

    // Already at the requested precision
    if(c.getInstrument().getPrecision() == d)
      return c;
    else if (c instanceof ComContract) {
      return ContractConverter.deriveContract((ComContract) c, d);
    } else if (c instanceof Strategy) {
      return Strategies.deriveContract((Strategy) c, d);
    } else if (c instanceof FormulaInstrument) {
      return ContractUtils.deriveContract((FormulaInstrument) c, d);
    } else if (c instanceof SessionContract) {
      return ContractUtils2.deriveContract((SessionContract) c, d);
    } else if (c instanceof SyntheticContract) {
      return ContractTuples.deriveContract((SyntheticContract) c, d);
    } else if (c instanceof GoContract) {
      return GoContractUtils.deriveContract((GoContract) c, d);
    } else if (c instanceof TypedContract) {
      return ContractKeys.deriveContract((TypedContract) c, d);
    } else if (c instanceof ErisGuiContract) {
      return ErisContractFactory.withSession((ErisGuiContract) c, d);
    } else if (c instanceof WrappedContract) {
      return ContractUtil.deriveContract((WrappedContract) c,d);
    } else if(c instanceof ParYield) {
      return ParYieldUtil.convertYield((ParYield) c, d);
    } else if(c instanceof GenericContract) {
      return ContractUtil2.withSessionCode((GenericContract) c, d);
    } else if(c instanceof SpreadLeg) {
      return LegUtil.scale((SpreadLeg) c, d);
    } else {
      return null;
    }
  }

  /**
   * Only ComContract, SpreadLeg, Strategy and StockInstrument underlyings are handled; others and
   * null give null. backMonth is passed on only for StockInstrument.
   */
  @Override
  public OptionContract createLeg(Contract baseUnderlying, OptionRoot root, DateTime backMonth, OptionType optionType, long optionMaturityDate) {

      if(baseUnderlying instanceof ComContract)
        return ContractConverter.deriveToOptions((ComContract)baseUnderlying, root, optionType, optionMaturityDate);
      else if(baseUnderlying instanceof SpreadLeg)
        return LegUtil.bind((SpreadLeg) baseUnderlying, root, optionType, optionMaturityDate);
      else if (baseUnderlying instanceof Strategy)
        return Strategies.deriveToOptions((Strategy)baseUnderlying, root, optionType, optionMaturityDate);
      else if(baseUnderlying instanceof StockInstrument)
        return StockContractParser.deriveToOptionsContract2((StockInstrument)baseUnderlying, backMonth, root, optionType, optionMaturityDate);
      else
        return null;

  }

  /**
   * Only a ComContract underlying is handled; anything else gives null. strike is not passed on.
   */
  @Override
  public OptionContract createLeg(Contract baseUnderlying, Maturity maturity, DateTime strike, OptionType optionType, long date) {

    if(baseUnderlying instanceof ComContract)
      return ContractConverter.deriveToOptionsByMaturity((ComContract)baseUnderlying, maturity, optionType, date);
    else
      return null;

  }

  /**
   * Null and unmatched types, including ErisGuiContract, which has no branch here, are returned
   * unchanged.
   */
  @Override
  public Contract getDisplayName2(Contract contract) {

    if (contract instanceof ComContract) {
      return ContractConverter.toDisplayName2((ComContract) contract);
    } else if (contract instanceof Strategy) {
      return Strategies.toDisplayName2((Strategy) contract);
    } else if (contract instanceof SessionContract) {
      return ContractUtils2.toDisplayName2((SessionContract) contract);
    } else if (contract instanceof SyntheticContract) {
      return ContractTuples.toDisplayName2((SyntheticContract) contract);
    } else if (contract instanceof GoContract) {
      return GoContractUtils.toDisplayName2((GoContract) contract);
    } else if (contract instanceof FormulaInstrument) {
      return ContractUtils.toDisplayName2((FormulaInstrument) contract);
    } else if (contract instanceof TypedContract) {
      return ContractKeys.toDisplayName2((TypedContract) contract);
    } else if (contract instanceof WrappedContract) {
      return ContractUtil.toDisplayName2((WrappedContract) contract);
    } else if (contract instanceof FxContract) {
      return FxContractFactory.toDisplayName2((FxContract) contract);
    } else if (contract instanceof CfdContract) {
      return CfdContracts.toDisplayName2((CfdContract) contract);
    } else if (contract instanceof StockInstrument) {
      return StockContractParser.toDisplayName2((StockInstrument) contract);
    } else if (contract instanceof Instrument2) {
      return InstrumentUtils.toDisplayName2((Instrument2) contract);
    } else if (contract instanceof ParYield) {
      return ParYieldUtil.toDisplayName2((ParYield) contract);
    } else if (contract instanceof GenericContract) {
      return ContractUtil2.toDisplayName2((GenericContract) contract);
    } else if (contract instanceof SpreadLeg) {
      return LegUtil.toDisplayName2((SpreadLeg) contract);
    } else {
      return contract;
    }
  }

  /**
   * Null and unmatched types, including ErisGuiContract, come back unchanged.
   */
  @Override
  public Contract getCounterpart(Contract contract) {

    if (contract instanceof ComContract) {
      return ContractConverter.toCounterpart((ComContract) contract);
    } else if (contract instanceof Strategy) {
      return Strategies.toCounterpart((Strategy) contract);
    } else if (contract instanceof SessionContract) {
      return ContractUtils2.toCounterpart((SessionContract) contract);
    } else if (contract instanceof SyntheticContract) {
      return ContractTuples.toCounterpart((SyntheticContract) contract);
    } else if (contract instanceof GoContract) {
      return GoContractUtils.toCounterpart((GoContract) contract);
    } else if (contract instanceof FormulaInstrument) {
      return ContractUtils.toCounterpart((FormulaInstrument) contract);
    } else if (contract instanceof TypedContract) {
      return ContractKeys.toCounterpart((TypedContract) contract);
    } else if (contract instanceof WrappedContract) {
      return ContractUtil.toCounterpart((WrappedContract) contract);
    } else if (contract instanceof FxContract) {
      return FxContractFactory.toCounterpart((FxContract) contract);
    } else if (contract instanceof CfdContract) {
      return CfdContracts.toCounterpart((CfdContract) contract);
    } else if (contract instanceof StockInstrument) {
      return StockContractParser.toCounterpart((StockInstrument) contract);
    } else if (contract instanceof Instrument2) {
      return InstrumentUtils.toCounterpart((Instrument2) contract);
    } else if (contract instanceof ParYield) {
      return ParYieldUtil.toCounterpart((ParYield) contract);
    } else if (contract instanceof GenericContract) {
      return ContractUtil2.toCounterpart((GenericContract) contract);
    } else if (contract instanceof SpreadLeg) {
      return LegUtil.toCounterpart((SpreadLeg) contract);
    } else {
      return contract;
    }
  }

  /**
   * Null and unmatched types, including ErisGuiContract, give false.
   */
  @Override
  public boolean isConvertible(Contract contract) {

    if (contract instanceof ComContract) {
      return ContractConverter.isConvertible((ComContract) contract);
    } else if (contract instanceof FormulaInstrument) {
      return ContractUtils.isConvertible((FormulaInstrument) contract);
    } else if (contract instanceof Strategy) {
      return Strategies.isConvertible((Strategy) contract);
    } else if (contract instanceof SessionContract) {
      return ContractUtils2.isConvertible((SessionContract) contract);
    } else if (contract instanceof SyntheticContract) {
      return ContractTuples.isConvertible((SyntheticContract) contract);
    } else if (contract instanceof GoContract) {
      return GoContractUtils.isConvertible((GoContract) contract);
    } else if (contract instanceof TypedContract) {
      return ContractKeys.isConvertible((TypedContract) contract);
    } else if (contract instanceof WrappedContract) {
      return ContractUtil.isConvertible((WrappedContract) contract);
    } else if (contract instanceof FxContract) {
      return FxContractFactory.isConvertible((FxContract) contract);
    } else if (contract instanceof CfdContract) {
      return CfdContracts.isConvertible((CfdContract) contract);
    } else if (contract instanceof StockInstrument) {
      return StockContractParser.isConvertible((StockInstrument) contract);
    } else if (contract instanceof Instrument2) {
      return InstrumentUtils.isConvertible((Instrument2) contract);
    } else if (contract instanceof ParYield) {
      return ParYieldUtil.isConvertible((ParYield) contract);
    } else if (contract instanceof GenericContract) {
      return ContractUtil2.isConvertible((GenericContract) contract);
    } else if (contract instanceof SpreadLeg) {
      return LegUtil.isConvertible((SpreadLeg) contract);
    } else {
      return false;
    }
  }

  /**
   * Null and unmatched types, including ErisGuiContract, give false.
   */
  @Override
  public boolean hasCounterpart(Contract contract) {

    if (contract instanceof ComContract) {
      return ContractConverter.hasCounterpart((ComContract) contract);
    } else if (contract instanceof FormulaInstrument) {
      return ContractUtils.hasCounterpart((FormulaInstrument) contract);
    } else if (contract instanceof Strategy) {
      return Strategies.hasCounterpart((Strategy) contract);
    } else if (contract instanceof SessionContract) {
      return ContractUtils2.hasCounterpart((SessionContract) contract);
    } else if (contract instanceof SyntheticContract) {
      return ContractTuples.hasCounterpart((SyntheticContract) contract);
    } else if (contract instanceof GoContract) {
      return GoContractUtils.hasCounterpart((GoContract) contract);
    } else if (contract instanceof TypedContract) {
      return ContractKeys.hasCounterpart((TypedContract) contract);
    } else if (contract instanceof WrappedContract) {
      return ContractUtil.hasCounterpart((WrappedContract) contract);
    } else if (contract instanceof FxContract) {
      return FxContractFactory.hasCounterpart((FxContract) contract);
    } else if (contract instanceof CfdContract) {
      return CfdContracts.hasCounterpart((CfdContract) contract);
    } else if (contract instanceof StockInstrument) {
      return StockContractParser.hasCounterpart((StockInstrument) contract);
    } else if (contract instanceof Instrument2) {
      return InstrumentUtils.hasCounterpart((Instrument2) contract);
    } else if (contract instanceof ParYield) {
      return ParYieldUtil.hasCounterpart((ParYield) contract);
    } else if (contract instanceof GenericContract) {
      return ContractUtil2.hasCounterpart((GenericContract) contract);
    } else if (contract instanceof SpreadLeg) {
      return LegUtil.hasCounterpart((SpreadLeg) contract);
    } else {
      return false;
    }
  }

}
