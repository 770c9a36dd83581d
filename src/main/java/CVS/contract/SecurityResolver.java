/*
 * Converts between text identifiers and Contract objects, and hands per-contract operations to a
 * helper class for each contract family. The three lookups (findByName, findByCode and findByKey)
 * upper-case the input, test it against a fixed chain of format checks and give it to the parser
 * of the first check that accepts it, returning null when none does. Every other method tests the
 * contract's runtime type in a fixed order and calls that family's helper, so the first matching
 * instanceof decides the result. Some methods build on others: shift falls back to getInverse, and
 * fromInstrument feeds findByName into getPrevious. The class has no fields, so calls share no
 * state.
 */
package CVS.contract;

import CVS.contracts.LegUtil;
import CVS.contracts.SpreadLeg;
import CVS.y.yields.ParYield;
import CVS.y.yields.ParYieldUtil;
import CVS.util.DateTime;

class SecurityResolver implements ContractService {

  SecurityResolver(ContractFactory appController) {
  }

  /**
   * Resolves display-side text to a Contract. The format checks run in the order written and the
   * first that accepts the text wins. If a string would satisfy both ContractTuples.isTuple and
   * ContractKeys.isValidKey, for example, it is parsed as a tuple, because that check comes first.
   * Reordering the checks can change which family an ambiguous string resolves to.
   */
  @Override
  public Contract findByName(String securityName) {
    // A null name gives null without reaching any helper.
    if (securityName == null)
      return null;
    // All checks and parsers below see only upper-case text, so "abc" and "ABC" resolve to the
    // same contract.
    securityName = securityName.toUpperCase();
    // The contract2 check runs before all others and returns directly, so any text it accepts
    // never reaches the later parsers.
    if (CVS.contract2.ContractUtil.isSupported(securityName))
      return CVS.contract2.ContractUtil.fromGUISideStr(securityName);
    else if (ContractUtils.isArithmeticSpread(securityName)) {
      // Unlike the other branches, a failed parse here does not end the lookup. If
      // ContractUtils.parse returns null, the text falls through to the tuple check and everything
      // after it.
      final FormulaInstrument formulaInstrument = ContractUtils.parse(securityName);
      if (formulaInstrument != null)
        return formulaInstrument;
    }
    // From here on, every branch whose check accepts the text returns that parser's result, even
    // if it is null.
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
    // Text that Strategies recognises is still skipped when InstrumentUtils reports it as
    // parsable, so that text goes on to the later checks.
    if (Strategies.isGuiString(securityName) && !InstrumentUtils.isParsableString(securityName))
      return Strategies.parseGui(securityName);
    if (StockContractParser.isGuiFormat(securityName)) {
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
    // ContractConverter's display format is tried last, so it only sees text that no other family
    // claimed.
    if(ContractConverter.isGuiStringValid(securityName)) {
      return ContractConverter.fromGuiString(securityName);
    }
    // Reached when no check accepts the text.
    return null;
  }

  /**
   * Resolves server-side code text to a Contract, using the same first-match-wins chain as
   * findByName but with the server-format checks of each family. It returns null for null input or
   * when no check matches.
   */
  @Override
  public Contract findByCode(String securityCode) {
    if (securityCode == null) {
      return null;
    }
    // Upper-casing makes the match case-insensitive for callers, as in findByName.
    securityCode = securityCode.toUpperCase();
    // InstrumentUtils is tried first here, whereas in findByName it comes after the tuple, key and
    // session-contract checks.
    if (InstrumentUtils.isSrvOrOutrightString(securityCode)) {
      return InstrumentUtils.parseSrvInstrument(securityCode);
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
    // ContractConverter is checked before the stock and Eris formats in this chain, which is the
    // reverse of the order in findByName.
    if(ContractConverter.isServerStringValid(securityCode)) {
      return ContractConverter.fromServerString(securityCode);
    }
    if (StockContractParser.isServerFormat(securityCode)) {
      return StockContractParser.parseStockContract(securityCode);
    }
    if (ErisContractFactory.isValidSrvString(securityCode)) {
      return ErisContractFactory.createSrv(securityCode);
    }
    // No server format matched.
    return null;
  }

  /**
   * Resolves key (alias) text to a Contract through a third chain of format checks, with the same
   * null handling and first-match rule as the other two lookups.
   */
  @Override
  public Contract findByKey(String securityKey) {
    if (securityKey == null) {
      return null;
    }
    // Keys are matched in upper case only, like names and codes.
    securityKey = securityKey.toUpperCase();
    // Strategy aliases are tried before all other families, so a key that also fits a later format
    // resolves as a strategy.
    if (Strategies.isServerAlias(securityKey)) {
      return Strategies.parseServerAlias(securityKey);
    }
    if (ContractUtil.isSrvNameAlias(securityKey)) {
      return ContractUtil.parseSrvContractAlias(securityKey);
    }
    if (FxContractFactory.isFxFormat(securityKey)) {
      return FxContractFactory.parseSrvText(securityKey);
    }
    if (CfdContracts.isSrvFormat(securityKey)) {
      return CfdContracts.parseSrvStringAlt(securityKey);
    }
    if (InstrumentUtils.isSrvOrOutrightSymbol(securityKey)) {
      return InstrumentUtils.parseInstrumentSymbol(securityKey);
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
    // No key format matched.
    return null;
  }

  /**
   * Produces the display text for a contract. Paired with findByName, the helper names suggest a
   * round trip, but whether the output parses back depends on the helpers.
   */
  @Override
  public String getDisplayName(Contract contract) {
    // A null contract gives null. A type that matches no branch also falls through to null at the
    // end.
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
      // ErisGuiContract is tested ahead of FxContract, CfdContract, Instrument2 and
      // WrappedContract. An object of two of these types is formatted by the first matching
      // helper.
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
    } else if(contract instanceof CVS.contract2.Contract) {
      // Fully qualified so that it refers to the contract2 package's type and helper, not the
      // Contract and ContractUtil visible in this package.
      return CVS.contract2.ContractUtil.toGUISideStr((CVS.contract2.Contract) contract);
    } else if(contract instanceof SpreadLeg) {
      return LegUtil.toCode((SpreadLeg) contract);
    }
    // Reached by null-free contracts of an unhandled type.
    return null;
  }

  /**
   * Produces the server-side symbol for a contract, with the same branch structure as
   * getDisplayName. It differs in one respect: StockInstrument is tested before TypedContract
   * here, while getDisplayName tests TypedContract first. A contract of both types is therefore
   * handled by different families in the two methods.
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
      return ContractUtils2.toDisplayText((SessionContract) contract);
    else if (contract instanceof SyntheticContract)
      return ContractTuples.describe((SyntheticContract) contract);
    else if (contract instanceof GoContract)
      return GoContractUtils.describe((GoContract) contract);
    else if (contract instanceof FormulaInstrument)
      return ContractUtils.toDisplayString((FormulaInstrument) contract);
    else if (contract instanceof StockInstrument)
      return StockContractParser.formatStockContract((StockInstrument)contract);
    else if (contract instanceof TypedContract) {
      // TypedContract uses the full form here, not the plain format used for display text.
      return ContractKeys.formatFull((TypedContract) contract);
    } else if (contract instanceof ErisGuiContract) {
      return ErisContractFactory.toSrvString((ErisGuiContract) contract);
    } else if (contract instanceof FxContract) {
      return FxContractFactory.toSrvString((FxContract) contract);
    } else if (contract instanceof CfdContract) {
      return CfdContracts.toSrvString((CfdContract) contract);
    } else if (contract instanceof Instrument2) {
      return InstrumentUtils.formatSrvInstrument((Instrument2) contract);
    } else if (contract instanceof WrappedContract) {
      return ContractUtil.formatSrvContract((WrappedContract) contract);
    } else if (contract instanceof ParYield) {
      // ParYield uses the same helper call as in getDisplayName, so its symbol and display text
      // are the same string.
      return ParYieldUtil.representYield((ParYield) contract);
    } else if(contract instanceof CVS.contract2.Contract) {
      return CVS.contract2.ContractUtil.toDisplayStr((CVS.contract2.Contract) contract);
    } else if(contract instanceof SpreadLeg) {
      return LegUtil.toLabel((SpreadLeg) contract);
    }
    // Reached when no branch matches.
    return null;
  }

  /**
   * Produces the key-style text for a contract, the counterpart of findByKey. Here WrappedContract
   * is tested before FxContract, CfdContract and Instrument2, and there is no ParYield branch. A
   * ParYield not caught by an earlier test therefore gets null.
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
      return ContractUtils2.toGuiText((SessionContract) contract);
    else if (contract instanceof SyntheticContract)
      return ContractTuples.toText((SyntheticContract) contract);
    else if (contract instanceof GoContract)
      return GoContractUtils.toText((GoContract) contract);
    else if (contract instanceof FormulaInstrument)
      return ContractUtils.serialize((FormulaInstrument) contract);
    else if (contract instanceof StockInstrument)
      return StockContractParser.formatDotted((StockInstrument)contract);
    else if (contract instanceof TypedContract) {
      // TypedContract gives its key string here. getDisplayName and getSymbol use other
      // ContractKeys formatters.
      return ContractKeys.toKey((TypedContract) contract);
    } else if (contract instanceof ErisGuiContract) {
      return ErisContractFactory.formatContract((ErisGuiContract) contract);
    } else if (contract instanceof WrappedContract) {
      // Because this branch precedes the Fx, Cfd and Instrument2 tests, an object that is also one
      // of those is formatted as a WrappedContract.
      return ContractUtil.formatSrvContractAlias((WrappedContract) contract);
    } else if (contract instanceof FxContract) {
      return FxContractFactory.toSrvText((FxContract) contract);
    } else if (contract instanceof CfdContract) {
      return CfdContracts.toSrvStringAlt((CfdContract) contract);
    } else if (contract instanceof Instrument2) {
      return InstrumentUtils.formatInstrumentSymbol((Instrument2) contract);
    } else if(contract instanceof CVS.contract2.Contract) {
      return CVS.contract2.ContractUtil.toShortStr((CVS.contract2.Contract) contract);
    } else if(contract instanceof SpreadLeg) {
      return LegUtil.toDisplay((SpreadLeg) contract);
    }
    // Null contracts and unhandled types end here.
    return null;
  }

  /**
   * Only ComContract and FormulaInstrument use termNumber. Every other contract, including null,
   * is passed to getInverse with termNumber ignored. For example, shift(strategy, 3) returns the
   * same as getInverse(strategy).
   */
  @Override
  public Contract shift(Contract contract, int termNumber) {
    // ComContract is tested first, so it never reaches the getInverse fallback.
    if (contract instanceof ComContract)
      return ContractConverter.toPerpetualWithFactor((ComContract) contract, termNumber);
    else if (contract instanceof FormulaInstrument) {
      // This helper is given the term number, unlike the ComContract helper's inverse counterpart
      // in getInverse.
      return ContractUtils.shiftByTerm((FormulaInstrument) contract, termNumber);
    }
    else
      return getInverse(contract);
  }

  /**
   * Maps a contract to a related contract through its family's helper. For a type without a
   * branch, including null, it returns the input itself, so callers get null back only for null
   * input or when a helper returns null.
   */
  @Override
  public Contract getInverse(Contract contract) {

    // ComContract branches in getInverse and shift call different ContractConverter methods. shift
    // adds the term factor.
    if (contract instanceof ComContract) {
      return ContractConverter.toPerpetualContract((ComContract) contract);
    } else if (contract instanceof Strategy) {
      return Strategies.toStandard((Strategy) contract);
    } else if (contract instanceof SessionContract) {
      return ContractUtils2.toStandard((SessionContract) contract);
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
      return ContractUtil.canonicalize((WrappedContract) contract);
    } else if(contract instanceof CVS.contract2.Contract) {
      return CVS.contract2.ContractUtil.toPerpetualContract((CVS.contract2.Contract) contract);
    } else if(contract instanceof SpreadLeg) {
      return LegUtil.resolve((SpreadLeg) contract);
    } else {
      // Identity fallback: unknown types and null come back unchanged.
      return contract;
    }
  }

  /**
   * Another per-family mapping with the same branch order as getInverse and the same identity
   * fallback for unhandled types and null.
   */
  @Override
  public Contract getNext(Contract contract) {

    if (contract instanceof ComContract) {
      return ContractConverter.toNonPerpetual((ComContract) contract);
    } else if (contract instanceof Strategy) {
      return Strategies.toAlternate((Strategy) contract);
    } else if (contract instanceof SessionContract) {
      return ContractUtils2.toAlternate((SessionContract) contract);
    } else if (contract instanceof SyntheticContract) {
      return ContractTuples.normalizeLocal((SyntheticContract) contract);
    } else if (contract instanceof GoContract) {
      return GoContractUtils.normalizeLocalContract((GoContract) contract);
    } else if (contract instanceof FormulaInstrument) {
      return ContractUtils.toUnderlyingForm((FormulaInstrument) contract);
    } else if (contract instanceof TypedContract) {
      return ContractKeys.resolveUnlisted((TypedContract) contract);
    } else if (contract instanceof ErisGuiContract) {
      // For ErisGuiContract this delegates to a helper named identity, so the result depends
      // entirely on that helper.
      return ErisContractFactory.identity((ErisGuiContract) contract);
    } else if (contract instanceof WrappedContract) {
      return ContractUtil.normalize((WrappedContract) contract);
    } else if(contract instanceof CVS.contract2.Contract) {
      return CVS.contract2.ContractUtil.toNonPerpetualContract((CVS.contract2.Contract) contract);
    } else if(contract instanceof SpreadLeg) {
      return LegUtil.normalize((SpreadLeg) contract);
    } else {
      // Unhandled types and null are returned as given.
      return contract;
    }
  }

  /**
   * Boolean test dispatched per family. Types without a branch, and null (instanceof is false for
   * null), give false.
   */
  @Override
  public boolean isIndex(Contract contract) {

    if (contract instanceof ComContract) {
      return ContractConverter.isPerpetual((ComContract) contract);
    } else if (contract instanceof Strategy) {
      return Strategies.containsAdjustable((Strategy) contract);
    } else if (contract instanceof SessionContract) {
      return ContractUtils2.containsAdjustable((SessionContract) contract);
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
      return ContractUtil.canResolve((WrappedContract) contract);
    } else if(contract instanceof CVS.contract2.Contract) {
      return CVS.contract2.ContractUtil.isPerpetual((CVS.contract2.Contract) contract);
    } else if(contract instanceof SpreadLeg) {
      return LegUtil.isCancelled((SpreadLeg) contract);
    }  else {
      // Default for null and unknown types.
      return false;
    }
  }

  /**
   * Boolean test with the same type order as isIndex. Null and unhandled types give false.
   */
  @Override
  public boolean isSpread(Contract contract) {

    if (contract instanceof ComContract) {
      return ContractConverter.isPerpetualResolved((ComContract) contract);
    } else if (contract instanceof Strategy) {
      return Strategies.allAdjustable((Strategy) contract);
    } else if (contract instanceof SessionContract) {
      return ContractUtils2.allAdjustable((SessionContract) contract);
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
      return ContractUtil.isTradable((WrappedContract) contract);
    } else if(contract instanceof CVS.contract2.Contract) {
      return CVS.contract2.ContractUtil.isSpread((CVS.contract2.Contract) contract);
    } else if(contract instanceof SpreadLeg) {
      return LegUtil.isSettled((SpreadLeg) contract);
    } else {
      // Default for null and unknown types.
      return false;
    }
  }

  /**
   * Boolean test per family. Here FormulaInstrument is tested second, before Strategy and
   * SessionContract, whereas isIndex and isSpread test it after them. A contract of more than one
   * of these types may take a different branch here.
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
      return ContractUtils2.containsDerived((SessionContract) contract);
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
    } else if(contract instanceof CVS.contract2.Contract) {
      return CVS.contract2.ContractUtil.isExpiring((CVS.contract2.Contract) contract);
    } else if(contract instanceof SpreadLeg) {
      return LegUtil.isPending((SpreadLeg) contract);
    }else {
      // Default for null and unknown types.
      return false;
    }
  }

  /**
   * Maps a contract through its family's helper, using the same type order as isExpired. Unlike
   * getInverse and getNext, an unhandled type gives null rather than the input.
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
      return ContractUtils2.toMapped((SessionContract) c);
    } else if (c instanceof SyntheticContract) {
      return ContractTuples.toExchange((SyntheticContract) c);
    } else if (c instanceof GoContract) {
      return GoContractUtils.toExchangeContract((GoContract) c);
    } else if (c instanceof TypedContract) {
      return ContractKeys.resolveRegistered((TypedContract) c);
    } else if (c instanceof ErisGuiContract) {
      return ErisContractFactory.withoutSession((ErisGuiContract) c);
    } else if (c instanceof WrappedContract) {
      return ContractUtil.toBaseContract((WrappedContract) c);
    } else if(c instanceof CVS.contract2.Contract) {
      return CVS.contract2.ContractUtil.toSpreadContract((CVS.contract2.Contract) c);
    } else if(c instanceof SpreadLeg) {
      // SpreadLeg is the last handled family.
      return LegUtil.simplify((SpreadLeg) c);
    } else {
      // Null input and unknown types both give null.
      return null;
    }
  }

  /**
   * Builds a Contract from a Security. ContractData securities are converted directly. Any other
   * security is looked up by its name text and then passed through getPrevious, so the result is
   * what getPrevious makes of the parsed contract, not the parsed contract itself.
   */
  @Override
  public Contract fromInstrument(Security security) {

    // A null security gives null before any name lookup.
    if (security == null) {
      return null;
    } else if(security instanceof ContractData) {
      // This uses the ContractConverter.toIndexContract overload that takes ContractData, not the
      // ComContract one that getPrevious calls.
      return ContractConverter.toIndexContract((ContractData)security);
    } else {
      // The security's name is treated as display-side text, so it goes through findByName's
      // upper-casing and format chain.
      String s = security.getName();
      // If no format matches, contract is null.
      Contract contract = findByName(s);
      // A null contract reaches getPrevious's final else and gives null, so an unrecognised name
      // yields null overall.
      return getPrevious(contract);
    }
  }

  /**
   * Compares two contracts only when both are of the same family, using that family's helper. A
   * mixed pair such as a Strategy and a FxContract, or any null argument, gives false. The
   * families are tested in order, so two objects that share several types are compared by the
   * first matching helper.
   */
  @Override
  public boolean isSameSeries(Contract contract1, Contract contract2) {

    if (contract1 instanceof ComContract && contract2 instanceof ComContract) {
      // Both arguments must pass the same instanceof test. One ComContract and one
      // FormulaInstrument fall through to the next pair test and, if nothing matches, to false.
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
      // StockInstrument is tested before Instrument2, so a pair of objects that are both are
      // compared by StockContractParser.
      return StockContractParser.areEqual((StockInstrument) contract1, (StockInstrument) contract2);
    } else if (contract1 instanceof Instrument2 && contract2 instanceof Instrument2) {
      return InstrumentUtils.sameInstrument((Instrument2) contract1, (Instrument2) contract2);
    } else if (contract1 instanceof ParYield && contract2 instanceof ParYield) {
      return ParYieldUtil.equalsIgnoringSession((ParYield) contract1, (ParYield) contract2);
    } else if (contract1 instanceof CVS.contract2.Contract && contract2 instanceof CVS.contract2.Contract) {
      return CVS.contract2.ContractUtil.equalsIgnoringSession((CVS.contract2.Contract) contract1, (CVS.contract2.Contract) contract2);
    } else if (contract1 instanceof SpreadLeg && contract2 instanceof SpreadLeg) {
      return LegUtil.sameLeg((SpreadLeg) contract1, (SpreadLeg) contract2);
    } else {
      // No common family: the contracts are not treated as the same series.
      return false;
    }
  }

  /**
   * Returns the contract re-derived at precision d. The contract must not be null, because its
   * instrument's precision is read before any type test. When the precision already equals d, the
   * same object is returned with no helper call. Otherwise the first matching family builds the
   * result.
   */
  @Override
  public Contract withOffset(Contract c, byte d) {

    // Already at the requested precision
    if(c.getInstrument().getPrecision() == d)
      return c;
    else if (c instanceof ComContract) {
      // For example, with the instrument at precision 2 and d = 4, a ComContract reaches this call
      // with d = 4.
      return ContractConverter.deriveContract((ComContract) c, d);
    } else if (c instanceof Strategy) {
      return Strategies.deriveContract((Strategy) c, d);
    } else if (c instanceof FormulaInstrument) {
      return ContractUtils.deriveContract((FormulaInstrument) c, d);
    } else if (c instanceof SessionContract) {
      return ContractUtils2.derive((SessionContract) c, d);
    } else if (c instanceof SyntheticContract) {
      return ContractTuples.deriveContract((SyntheticContract) c, d);
    } else if (c instanceof GoContract) {
      return GoContractUtils.deriveContract((GoContract) c, d);
    } else if (c instanceof TypedContract) {
      return ContractKeys.deriveContract((TypedContract) c, d);
    } else if (c instanceof ErisGuiContract) {
      return ErisContractFactory.withSession((ErisGuiContract) c, d);
    } else if (c instanceof WrappedContract) {
      return ContractUtil.applyMode((WrappedContract) c,d);
    } else if(c instanceof ParYield) {
      return ParYieldUtil.convertYield((ParYield) c, d);
    } else if(c instanceof CVS.contract2.Contract) {
      return CVS.contract2.ContractUtil.withSessionCode((CVS.contract2.Contract) c, d);
    } else if(c instanceof SpreadLeg) {
      return LegUtil.scale((SpreadLeg) c, d);
    } else {
      // Types without a branch here, such as FxContract, CfdContract, StockInstrument and
      // Instrument2 not caught earlier, give null even though their precision differs. That is
      // unlike getAtm, which would return the input.
      return null;
    }
  }

  /**
   * Builds option details from an underlying contract. SpreadLeg is tested before Strategy. Only
   * the StockInstrument helper receives backMonth; the other helpers get the root, option type and
   * maturity date only. Any other type, or null, gives null.
   */
  @Override
  public ContractDetails createLeg(Contract baseUnderlying, OptionRoot root, DateTime backMonth, OptionType optionType, long optionMaturityDate) {

      // ComContract comes first, so a contract that is also a SpreadLeg or Strategy uses the
      // ComContract helper.
      if(baseUnderlying instanceof ComContract)
        return ContractConverter.deriveToOptions((ComContract)baseUnderlying, root, optionType, optionMaturityDate);
      else if(baseUnderlying instanceof SpreadLeg)
        return LegUtil.bind((SpreadLeg) baseUnderlying, root, optionType, optionMaturityDate);
      else if (baseUnderlying instanceof Strategy)
        return Strategies.deriveToOptions((Strategy)baseUnderlying, root, optionType, optionMaturityDate);
      else if(baseUnderlying instanceof StockInstrument)
        return StockContractParser.deriveToOptionsContract((StockInstrument)baseUnderlying, backMonth, root, optionType, optionMaturityDate);
      else
        return null;

  }

  /**
   * Overload keyed by Maturity instead of OptionRoot. Only a ComContract underlying produces a
   * result.
   */
  @Override
  public ContractDetails createLeg(Contract baseUnderlying, Maturity maturity, DateTime strike, OptionType optionType, long date) {

    // The ComContract helper receives the maturity, option type and date. Every other underlying,
    // and null, gives null.
    if(baseUnderlying instanceof ComContract)
      return ContractConverter.deriveToOptionsByMaturity((ComContract)baseUnderlying, maturity, optionType, date);
    else
      return null;

  }

  /**
   * Maps a contract to another form through its family's helper. Any unhandled type, including
   * null, is returned unchanged.
   */
  @Override
  public Contract getAtm(Contract contract) {

    if (contract instanceof ComContract) {
      return ContractConverter.toExplicitExchange((ComContract) contract);
    } else if (contract instanceof Strategy) {
      return Strategies.toExplicitExchange((Strategy) contract);
    } else if (contract instanceof SessionContract) {
      return ContractUtils2.toExplicitExchange((SessionContract) contract);
    } else if (contract instanceof SyntheticContract) {
      return ContractTuples.normalize((SyntheticContract) contract);
    } else if (contract instanceof GoContract) {
      return GoContractUtils.normalizeContract((GoContract) contract);
    } else if (contract instanceof FormulaInstrument) {
      return ContractUtils.toStandardForm((FormulaInstrument) contract);
    } else if (contract instanceof TypedContract) {
      return ContractKeys.resolveAlternate((TypedContract) contract);
    } else if (contract instanceof WrappedContract) {
      // WrappedContract is tested before FxContract, CfdContract, StockInstrument and Instrument2,
      // so an object of two of these types is mapped by ContractUtil.
      return ContractUtil.toNearestExpiryIfNotPerpetual((WrappedContract) contract);
    } else if (contract instanceof FxContract) {
      return FxContractFactory.toExplicit((FxContract) contract);
    } else if (contract instanceof CfdContract) {
      return CfdContracts.toExplicitExchange((CfdContract) contract);
    } else if (contract instanceof StockInstrument) {
      return StockContractParser.toExplicitExchange((StockInstrument) contract);
    } else if (contract instanceof Instrument2) {
      return InstrumentUtils.toExplicitInstrument((Instrument2) contract);
    } else if (contract instanceof ParYield) {
      return ParYieldUtil.toMirroredYield((ParYield) contract);
    } else if (contract instanceof CVS.contract2.Contract) {
      return CVS.contract2.ContractUtil.toFuturesContract((CVS.contract2.Contract) contract);
    } else if (contract instanceof SpreadLeg) {
      return LegUtil.toExplicit((SpreadLeg) contract);
    } else {
      // Identity fallback for null and unknown types.
      return contract;
    }
  }

  /**
   * Maps a contract through its family's helper, with the same type order as getAtm. The helper
   * names pair the two methods (explicit and implicit exchange, mirrored and reversed yield,
   * if-not-perpetual and if-perpetual). Unhandled types and null are returned as given.
   */
  @Override
  public Contract getForward(Contract contract) {

    if (contract instanceof ComContract) {
      return ContractConverter.toImplicitExchange((ComContract) contract);
    } else if (contract instanceof Strategy) {
      return Strategies.toImplicitExchange((Strategy) contract);
    } else if (contract instanceof SessionContract) {
      return ContractUtils2.toImplicitExchange((SessionContract) contract);
    } else if (contract instanceof SyntheticContract) {
      return ContractTuples.toLocalExchange((SyntheticContract) contract);
    } else if (contract instanceof GoContract) {
      return GoContractUtils.toLocalExchangeContract((GoContract) contract);
    } else if (contract instanceof FormulaInstrument) {
      return ContractUtils.toSwappedForm((FormulaInstrument) contract);
    } else if (contract instanceof TypedContract) {
      return ContractKeys.resolveOther((TypedContract) contract);
    } else if (contract instanceof WrappedContract) {
      return ContractUtil.toNearestExpiryIfPerpetual((WrappedContract) contract);
    } else if (contract instanceof FxContract) {
      return FxContractFactory.toImplicit((FxContract) contract);
    } else if (contract instanceof CfdContract) {
      return CfdContracts.toImplicitExchange((CfdContract) contract);
    } else if (contract instanceof StockInstrument) {
      return StockContractParser.toImplicitExchange((StockInstrument) contract);
    } else if (contract instanceof Instrument2) {
      return InstrumentUtils.toImplicitInstrument((Instrument2) contract);
    } else if (contract instanceof ParYield) {
      return ParYieldUtil.toReversedYield((ParYield) contract);
    } else if (contract instanceof CVS.contract2.Contract) {
      return CVS.contract2.ContractUtil.toOptionContract((CVS.contract2.Contract) contract);
    } else if (contract instanceof SpreadLeg) {
      return LegUtil.toImplicit((SpreadLeg) contract);
    } else {
      // Identity fallback for null and unknown types.
      return contract;
    }
  }

  /**
   * Boolean test per family. FormulaInstrument is checked second, right after ComContract, as in
   * isExpired. Null and unhandled types give false.
   */
  @Override
  public boolean isTradable(Contract contract) {

    if (contract instanceof ComContract) {
      return ContractConverter.hasExplicitExchange((ComContract) contract);
    } else if (contract instanceof FormulaInstrument) {
      return ContractUtils.containsOption((FormulaInstrument) contract);
    } else if (contract instanceof Strategy) {
      return Strategies.hasExchange((Strategy) contract);
    } else if (contract instanceof SessionContract) {
      return ContractUtils2.hasExchange((SessionContract) contract);
    } else if (contract instanceof SyntheticContract) {
      return ContractTuples.hasLocalLeg((SyntheticContract) contract);
    } else if (contract instanceof GoContract) {
      return GoContractUtils.hasLocalLeg((GoContract) contract);
    } else if (contract instanceof TypedContract) {
      return ContractKeys.isPrimary((TypedContract) contract);
    } else if (contract instanceof WrappedContract) {
      // For WrappedContract the answer comes from ContractUtil.isPerpetual, whatever the method
      // name suggests.
      return ContractUtil.isPerpetual((WrappedContract) contract);
    } else if (contract instanceof FxContract) {
      return FxContractFactory.isExplicit((FxContract) contract);
    } else if (contract instanceof CfdContract) {
      return CfdContracts.hasExplicitExchange((CfdContract) contract);
    } else if (contract instanceof StockInstrument) {
      return StockContractParser.hasExplicitExchange((StockInstrument) contract);
    } else if (contract instanceof Instrument2) {
      return InstrumentUtils.isDirtyInstrument((Instrument2) contract);
    } else if (contract instanceof ParYield) {
      return ParYieldUtil.isMirrored((ParYield) contract);
    } else if (contract instanceof CVS.contract2.Contract) {
      return CVS.contract2.ContractUtil.isOption((CVS.contract2.Contract) contract);
    } else if (contract instanceof SpreadLeg) {
      return LegUtil.isListed((SpreadLeg) contract);
    } else {
      // Default for null and unknown types.
      return false;
    }
  }

  /**
   * Boolean test per family with the same type order as isTradable. Null and unhandled types give
   * false.
   */
  @Override
  public boolean isActive(Contract contract) {

    if (contract instanceof ComContract) {
      return ContractConverter.isDefaultExchange((ComContract) contract);
    } else if (contract instanceof FormulaInstrument) {
      return ContractUtils.hasOnlyOptional((FormulaInstrument) contract);
    } else if (contract instanceof Strategy) {
      return Strategies.hasFlaggedExchange((Strategy) contract);
    } else if (contract instanceof SessionContract) {
      return ContractUtils2.hasFlaggedExchange((SessionContract) contract);
    } else if (contract instanceof SyntheticContract) {
      return ContractTuples.hasExchangeOnly((SyntheticContract) contract);
    } else if (contract instanceof GoContract) {
      return GoContractUtils.hasExchangeOnly((GoContract) contract);
    } else if (contract instanceof TypedContract) {
      return ContractKeys.isSecondary((TypedContract) contract);
    } else if (contract instanceof WrappedContract) {
      // For WrappedContract the result is ContractUtil.isTransient, so the helper, not this
      // method's name, defines what true means.
      return ContractUtil.isTransient((WrappedContract) contract);
    } else if (contract instanceof FxContract) {
      return FxContractFactory.isCanonical((FxContract) contract);
    } else if (contract instanceof CfdContract) {
      return CfdContracts.isNearestMonth((CfdContract) contract);
    } else if (contract instanceof StockInstrument) {
      return StockContractParser.isDefaultExchange((StockInstrument) contract);
    } else if (contract instanceof Instrument2) {
      return InstrumentUtils.isTradableInstrument((Instrument2) contract);
    } else if (contract instanceof ParYield) {
      return ParYieldUtil.isReversed((ParYield) contract);
    } else if (contract instanceof CVS.contract2.Contract) {
      return CVS.contract2.ContractUtil.isFuture((CVS.contract2.Contract) contract);
    } else if (contract instanceof SpreadLeg) {
      return LegUtil.isExchangeMatch((SpreadLeg) contract);
    } else {
      // Default for null and unknown types.
      return false;
    }
  }

}
