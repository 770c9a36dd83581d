package CVS.oak;

import CVS.contract.BookedContract;
import CVS.contract.ComContract;
import CVS.contract.Contract;
import CVS.contract.ContractConverter;
import CVS.contract.ContractFactory;
import CVS.contract.FutureMonthCode;
import CVS.contract.OptionContract;
import CVS.contract.PriceCodec;
import CVS.contract.Strategy;
import CVS.collections.ObjectList;
import CVS.fix.codes.SessionInfo;
import CVS.order.FeedSource;
import CVS.order.entry3.ContractUtil;
import CVS.order.text.OeLogger;
import CVS.quotes.ExchangeKind;
import CVS.quotes.OrderEntryCode;
import CVS.quotes.ServerAPI;
import CVS.quotes.ServerTime;
import CVS.r.api.ErrorCode;
import CVS.r.api.ErrorOrigin;
import CVS.r.api.SessionException;
import CVS.r.order.MultiLegOrder;
import CVS.table.ClippedDigits;
import CVS.table.PriceFraction;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import lombok.SneakyThrows;

import java.math.BigDecimal;
import java.util.StringTokenizer;

/**
 * this class contains static methods that are used for converting
 * between Oak/FixExchange symbols to CVS contracts and back
 */
public class OakUtils
{

	/**
	 * Decides how ':' or '-' symbols resolve: true uses the order-entry code table, false uses
	 * OakStrategyResolver.
	 */
	public static boolean useOakSymbols = false;


	/**
	 * this method tries to resolve the OakSecurity to a CVSContract
	 */
	public static Contract getCvsContract(String oakSecurity)
	{
		// Without a description, an expired recent contract has no description year to fall back
		// to.
		return resolveOakSymbolWithCode(oakSecurity, null);
	}


	/**
	 * this method tries to resolve the OakSecurity to a CVSContract
	 * using the OakContract name to determine the right year for the futures style contracts
	 *
	 * @param oakSecurity
	 * @param oakContractDescriptionMaybe String 'GBP    JUN07  DIV.ENDOR(GBFJULIQ)'
	 * @return
	 */
	public static Contract resolveOakSymbolWithCode(String oakSecurity, String oakContractDescriptionMaybe)
	{
		String qstSymbol = "";
		String [] splitSec = null;
		String side = "";			//S
		String month = "";			//H
		String year = "";				//1
		String tradedSymbol = "";	//WNZ
		SessionInfo oec = null;
		try
		{
			//*** If we see a ':' or '-' char in the symbol, we should already be dealing with an exchange prefered symbol. Simply resolve it into a contract.
			if (oakSecurity.contains(":") || oakSecurity.contains("-")) {
				return useOakSymbols ? ServerAPI.getInstance().getOrderEntryCodes().getContract(new OrderEntryCode(ExchangeKind.OAK, oakSecurity)) :
						OakStrategyResolver.getInstance().getOrConvertStrategy(oakSecurity);
			}
		}
		catch(Exception e)
		{
			ErrorReporter.report(e,OakUtils.class, "Exception in OakUtils when converting OAK symbol to QST symbol");
		}

		try
		{
			//first try splitting on space
			splitSec = oakSecurity.split(" ");
			if(splitSec==null)
				return null;
			final int zeroLen = splitSec[0].length();

			//read the different parts of the contract, for example WNZ1:
			//the last character is the year digit, the one before it the month code,
			//the rest is the traded symbol
			year = splitSec[0].substring(zeroLen - 1);
			month = splitSec[0].substring(zeroLen - 2, zeroLen - 1);
			tradedSymbol = splitSec[0].substring(0, zeroLen - 2);
			boolean splitOnloss = true;
			try
			{
				// A digit in the month position means the symbol may end in a two-digit year. For
				// example, WNZ21 gives year "21", month "Z" and traded symbol "WN". This path is
				// taken only when the char before the digits is a valid, non-cash month code and
				// some traded symbol is left; otherwise the one-digit parse stands.
				if ((month != null) && (month.length() == 1) && (Character.isDigit(month.charAt(0))))
				{
					String year2Dig = splitSec[0].substring(zeroLen - 2);
					// Parsing only checks that both trailing chars are digits. A
					// NumberFormatException falls back to the one-digit year.
					int yr = Integer.parseInt(year2Dig);

					String monthMy = splitSec[0].substring(zeroLen - 3, zeroLen - 2);
					if ((monthMy != null) && (FutureMonthCode.isValidCode(monthMy)) && !FutureMonthCode.isCashCode(monthMy))
					{
						String tradedSymbol2Dig = splitSec[0].substring(0, zeroLen - 3);
						if ((tradedSymbol2Dig != null) && (tradedSymbol2Dig.length() > 0))
						{
							splitOnloss = false;
							year = year2Dig;
							month = monthMy;
							tradedSymbol = tradedSymbol2Dig;
							oec = OakOrderEntryConfig.findByTradedSymbol(tradedSymbol,true);
							if(oec==null)
							{
								OeLogger.logger.log("Exception: OAK symbol " + tradedSymbol + " is not configured in order_entry_config.xml! oakSecurity=" + oakSecurity);
								return null;
							}
							qstSymbol = oec.side + month + year;
						}
					}
				}
			}
			catch (NumberFormatException nfe)
			{
				//not a problem we default back to 1 digit year
				splitOnloss = true;
			}
			catch (Throwable t)
			{
				ErrorReporter.report(t,OakUtils.class, "OAKUtils.getCvsContract() - try reading 2 digits for the year for " + oakSecurity );
				splitOnloss = true;
			}
			// The one-digit year is widened by putting a decade digit in front, taken from
			// currentYear. With currentYear 2021 in month 5: "1" with the March code gives "31",
			// unless the month passed recently enough to check the "21" contract. "8" gives "28",
			// and "0" gives "30".
			if (splitOnloss)
			{
				// "2" is the decade digit kept when the date lookup or month code throws, since
				// that exception is only reported.
				String year2Add = "2";
				oec = OakOrderEntryConfig.findByTradedSymbol(tradedSymbol,true);
				if(oec==null)
				{
					OeLogger.logger.log("Exception: OAK symbol " + tradedSymbol + " is not configured in order_entry_config.xml! oakSecurity=" + oakSecurity);
					return null;
				}
				try
				{
					int yr = Integer.parseInt(year);
					//we determine the year based on the current time
					long currentTime = ServerTime.getInstance().currentServerTime();
					DateTime calendar = new DateTime(currentTime);
					int currentYear = calendar.getYear();
					int currentYearDig = currentYear % 10;
					int yearPart = (currentYear % 100) / 10;
					int monthNum = Integer.valueOf(new FutureMonthCode(month).getMonthNumber());
					int currentMonth = calendar.getMonth();
					int pastMonths = OakOrderEntryConfig.getMaxPastMonthsForExpiration(oec.side);
					// pastMonths is clamped to 1..12, so the months-back tests allow at least one
					// month and never more than a year.
					if (pastMonths < 1) {
						pastMonths = 1;
					}
					if (pastMonths > 12) {
						pastMonths = 12;
					}
					// When the digit matches, a month still ahead this year stays in this decade.
					// A month already passed moves to the next decade. The exception is a month
					// that passed within pastMonths, where resolveOakYear finds the current-decade
					// contract unexpired or reads a year from the description.
					if (yr == currentYearDig) //OK, same year 2009 => 9, or 1 => 1
					{
						year2Add = String.valueOf(yearPart);
						if (monthNum < currentMonth) //Expired month this year, so it may belong to the next decade
						{
							year2Add = String.valueOf(yearPart + 1);//We must add 1 to the decade digit
							if (currentMonth - monthNum <= pastMonths && currentMonth - monthNum > 0) {
								try
								{
									//we can have expired futures, especially when we are rolling over
									String possibleName = resolveOakYear(oec.side, month, yearPart, yr, oakContractDescriptionMaybe);
									if (possibleName != null && possibleName.length() > 0) {
										year2Add = possibleName;
									}
								}
								catch (Throwable t)
								{
									ErrorReporter.report(t,OakUtils.class,"OAKUtils exception determining if currentYear applies to " + oakSecurity);
								}
							}
						}
						else
						{
							year2Add = String.valueOf(yearPart);
						}
					}
					else if (yr > currentYearDig)//This is the case when we get (8 with 1)
					{
						year2Add = String.valueOf(yearPart);
						if (yr == 9 && currentYearDig == 0) {
							if (12 - (monthNum - currentMonth) <= pastMonths && 12 - (monthNum - currentMonth) >= 0) {
								try
								{
									//we can have expired futures, especially when we are rolling over
									String possibleName = resolveOakYear(oec.side, month, yearPart - 1, yr, oakContractDescriptionMaybe);
									if (possibleName != null && possibleName.length() > 0) {
										year2Add = possibleName;
									}
								}
								catch (Throwable t)
								{
									ErrorReporter.report(t,OakUtils.class,"OAKUtils exception determining decade for " + oakSecurity);
								}
							}
						}
					}
					else //e.g. 2009 vs 0
					{
						year2Add = String.valueOf(yearPart + 1);//We must add 1 to the decade digit
						if (currentYearDig - yr == 1) {
							if (12 - (monthNum - currentMonth) <= pastMonths && 12 - (monthNum - currentMonth) >= 0) {
								try
								{
									//we can have expired futures, especially when we are rolling over
									String possibleName = resolveOakYear(oec.side, month, yearPart, yr, oakContractDescriptionMaybe);
									if (possibleName != null && possibleName.length() > 0) {
										year2Add = possibleName;
									}
								}
								catch (Throwable t)
								{
									ErrorReporter.report(t,OakUtils.class,"OAKUtils exception determining decade for " + oakSecurity);
								}
							}
						}
					}
				}
				catch (Exception e)
				{
					ErrorReporter.report(e,OakUtils.class,"Exception in OakUtils when converting OAK contract year to QST year for " + oakSecurity);
				}
				year = year2Add + year;
				//**** For all cases of futures not involving strategies ****
				qstSymbol = oec.side + month + year;
			}
		}
		catch(Exception e)
		{
			ErrorReporter.report(e,OakUtils.class,"Exception in OakUtils when converting OAK symbol to QST symbol");
		}
		// One token is a future. Two tokens are an option, whose second token is the put/call
		// letter followed by the strike. Any other count, or an option that fails to parse, ends
		// in a lookup of the raw Oak symbol.
		if(splitSec.length == 1)
		{
			try
			{
				//**** For all cases of futures not involving strategies ****
				Contract cont = ContractFactory.getInstance().findContract(qstSymbol);
				return cont;
			}
			catch(Exception e)
			{
				ErrorReporter.report(e,OakUtils.class,"Exception: could not resolve contract: " + splitSec[0]);
				return null;
			}
		}

		else if (splitSec.length == 2)
		{
			try
			{
				//**** For all cases of options not involving strategies ****
				String spStr1 = splitSec[1].substring(0,1);	//C or P
				String spStr3 = splitSec[1].substring(1); //100.0 or 18432 etc.
				try
				{
				// The strike is shifted by adjustDigs, its clipped digits are restored, then it is
				// shifted back, so restorePrice sees the shifted value. This mirrors the trimPrice
				// steps in toOakSymbol.
				PriceFraction clippedDigingRule = OakOrderEntryConfig.getStrikeClippedDigitsRule(oec.side);
					if(clippedDigingRule != null && !clippedDigingRule.equals(PriceFraction.NO_RULE))
					{
						int adjustDigs = OakOrderEntryConfig.getStrikeAdjustmentDigits(oec.side);
						spStr3 = applyStrikeAdjustment(adjustDigs, spStr3);
						spStr3 = ClippedDigits.restorePrice(spStr3,clippedDigingRule);
						spStr3 = applyStrikeAdjustment(0 - adjustDigs, spStr3);
					}

				}
				catch(Exception e)
				{
					ErrorReporter.report(e,OakUtils.class,"Exception in OakUtils when adjusting OAK strike for: " + oakSecurity);
				}
				String strike = oakStrikeToCvs(Double.valueOf(spStr3),String.valueOf(oec.timeInForce));
				// Whole strikes lose their ".0", e.g. 100.0 becomes 100, to match the CVS symbol
				// text.
				if(strike.endsWith(".0"))
					strike = strike.substring(0,strike.length()-2);
				String ss = qstSymbol + spStr1 + strike;
				return ContractFactory.getInstance().findContract(ss);
			}
			catch(Exception e)
			{
				ErrorReporter.report(e,OakUtils.class,"Exception in OakUtils when converting OAK symbol to QST symbol");
			}
		} //end option
		//anything else is resolved directly
		return ContractFactory.getInstance().findContract(oakSecurity);

	} //end method


	/**
	 * Builds tradedSymbol + month + yearPart + yr, e.g. ("XY", "H", 2, 1) gives "XYH21". Returns
	 * yearPart when that contract is not expired, otherwise the first digit of the two-digit year
	 * from the description. Returns null when neither applies, and the caller then keeps its
	 * decade.
	 */
	private static String resolveOakYear(String tradedSymbol, String month, int yearPart, int yr, String oakContractDescriptionMaybe)
	{
		 StringBuilder name = StringBuilderPool.borrow();
			  name.append(tradedSymbol).append(month);
			  name.append(yearPart).append(yr);
			  String contractName = name.toString();
			  // toString has already copied the text, so the builder goes back to the pool before
			  // the lookup. It must not be used after this.
			  StringBuilderPool.recycle(name);
			  Contract c = ContractFactory.getInstance().findContract(contractName);
			  if(!ContractUtil.isContractExpired(c))
			  {
				  return String.valueOf(yearPart);
			  }
			  else
			  {
				  String parsedYear = parseContractYear(oakContractDescriptionMaybe);
				  if(parsedYear != null && parsedYear.length() > 0)
				  {
					 return parsedYear.substring(0,1);
					 }
			  }
			  return null;
	  }

	/**
	* finds the first two-digit token (the year) in the contract description
	*
	* 'GBP    JUN07  DIV.ENDOR(GBFJULIQ)'
	* @param oakContractDescription String
	* @return String
	*/
	private static String parseContractYear(String oakContractDescription)
	{
	  // Only tokens before the last are checked, and empty tokens from repeated spaces are
	  // skipped. Returns null for a null or empty description, or when no token is exactly two
	  // digits.
	  if(oakContractDescription != null && oakContractDescription.length() > 0)
	  {
		   try
		   {
		   String [] segments = oakContractDescription.split(" ");
		   if(segments != null && segments.length > 0)
		   {
			 l:
			 for (int i = 0; i < (segments.length - 1); i++)
			 {
				 String token = segments[i];
				 if(token == null || token.trim().length() == 0)
				 {
					 continue l;
				 }
				 else
				 {
					 if(token.trim().length() == 2)
					 {
						 char y1 = token.charAt(0);
						 char y2 = token.charAt(1);
						 if(Character.isDigit(y1) && Character.isDigit(y2))
						 {
							 return token;
						 }
					 }
					 continue l;
				 }
			 }
		   }

		   }
		   catch(Throwable t)
		   {
			   ErrorReporter.report(t,OakUtils.class,"OAKUtils - exception determining the contract year from oakContractDescription: " + oakContractDescription);
		   }

		}
	  return null;
  }


	/**
	 * return the OAK symbol for the given order
	 * @param order MultiLegOrder
	 * @return String
	 */
	@SneakyThrows
	public static String getOakSymbolForOrder(MultiLegOrder order)
	{
		// Only single-leg orders map to a symbol. More than one leg throws a SessionException, and
		// zero legs give null.
		if(order == null)
			return null;
		if(order.getLegCount() == 1)
		{
			return toOakSymbol(order.getCurrentLegSecurity());
		}
		else
		if(order.getLegCount() > 1)
		{
			throw new SessionException(ErrorOrigin.ADAPTER, FeedSource.OAK,
				ErrorCode.INVALID_COMMODITY,
				"Multileg orders are not supported. Please use the exchange defined strategy equivalent. \nOrder not placed.");
		}
		return null;
	} //end getOakSymbolForOrder


	/**
	* convert CVSContract to Oak contract symbol
	* @param cvsContract CVSContract
	* @return String
	*/
	public static String toOakSymbol(Contract cvsContract)
	 {
		if (cvsContract == null)
			return null;

		String result = "";


		// Legs are converted in order and joined with '-', e.g. "A-B". The result is registered
		// with OakStrategyResolver, so a symbol containing '-' resolves back to this strategy. A
		// null leg makes the whole result null.
		if(cvsContract instanceof Strategy)
		{
		   ObjectList options = new ObjectList();
		   options.addAll(((Strategy)cvsContract).getLegs());

		   for (Contract co : (Iterable<Contract>) options)
		   {
				if(result.equals(""))
				{
					result = toOakSymbol(co);
					if(result==null)
					{
						return null;
					}
				}
				else
				{
				  String leg = toOakSymbol(co);
				  if(leg == null)
				  {
					  return null;
				  }
				  result+= "-" + leg;
				}
			}

		   if(result != null)
		   {
			 OakStrategyResolver.getInstance().putStrategy((Strategy)cvsContract, result);
		   }
		   return result;
		}

		if(cvsContract instanceof ComContract)
		{
			cvsContract = ContractConverter.fromChainTypeToSymbol((ComContract)cvsContract);
		}

		// a 2-digit year code is kept only for years at least ten years ahead, otherwise the last digit is used
		String yearCode = cvsContract.getSettings().getShortYear();
		if(yearCode.length() == 2)  //* if the year is a 2 digit year * then decide if we need to drop a digit for OAK **/
		{
		   int tenPlusYears = 0;
		   try
		   {
				long currentTime = ServerTime.getInstance().currentServerTime();
				DateTime calendar = new DateTime(currentTime);
				int currentYear = calendar.getYear();
				currentYear = currentYear % 100;
				// With currentYear % 100 of 21, year 2031 gives diff 10 and keeps "31", while year
				// 2025 gives diff 4 and becomes "5". A failure here keeps the single digit.
				int diff = cvsContract.getSettings().getYear() % 100;
				diff = diff - currentYear;
				if (diff >= 10)
				{
					tenPlusYears = 1;
				}
		  }
		  catch (Throwable t)
		  {
			tenPlusYears = 0;
			ErrorReporter.report(t,OakUtils.class, "OakUtils.getOakContract() exception trying to construct 2 digits year");
		  }

		  if(tenPlusYears == 0)
		  {
			yearCode = yearCode.substring(1);
		  }
	  }
		SessionInfo oec = OakOrderEntryConfig.findForCvsSymbol(cvsContract.getInstrument().getSymbol());
		if(oec==null)
		{
			OeLogger.logger.log("Exception: CVS symbol " + cvsContract.getInstrument().getSymbol() + " is not configured in order_entry_confg.xml !");
			return null;
		}

		if(cvsContract instanceof BookedContract)
		{
			String oakSymbol = oec.exchange + cvsContract.getPricing().getCode() +  yearCode;
			return oakSymbol;
		}
		else if (cvsContract instanceof OptionContract)
		{
			// Options are written as routeId + instrument code + year code, a space, the option
			// type and the strike. This is the two-token form that resolveOakSymbolWithCode parses
			// back.
			String oakSymbol = oec.routeId +  cvsContract.getPricing().getCode() +  yearCode;
			 oakSymbol += " ";
			 oakSymbol += String.valueOf(((OptionContract)cvsContract).getOptionType());
			String strike = cvsStrikeToOak(Double.valueOf(((OptionContract)cvsContract).getTimestamp()), String.valueOf(oec.timeInForce));
			try
			{
				PriceFraction clippedDigingRule = OakOrderEntryConfig.getStrikeClippedDigitsRule(cvsContract.getInstrument().getSymbol());
				if(clippedDigingRule != null && !clippedDigingRule.equals(PriceFraction.NO_RULE))
				{
					int adjustDigs = OakOrderEntryConfig.getStrikeAdjustmentDigits(cvsContract.getInstrument().getSymbol());
					// Shift, trim clipped digits, shift back. This is the reverse of the restore
					// step used when reading Oak strikes.
					strike = applyStrikeAdjustment(adjustDigs, strike);
					strike = ClippedDigits.trimPrice(strike,clippedDigingRule);
					strike = applyStrikeAdjustment(0 - adjustDigs, strike);
				}

			}
			catch(Exception e)
			{
				ErrorReporter.report(e,OakUtils.class,"Exception in OakUtils when adjusting OAK strike for: " + cvsContract);
			}

			if(strike.endsWith(".0"))
					strike = strike.substring(0,strike.length()-2);


			try
			{
				// A strike shorter than the configured width gets leading zeros, e.g. width 5
				// turns "975" into "00975". Longer strikes are left alone, and a width of 0 or
				// less means no padding.
				int strPadding = OakOrderEntryConfig.getStrikePaddingZeros(cvsContract.getInstrument().getSymbol());
				if(strPadding > 0)
				{
					int strLen = strike.length();
					if(strLen < strPadding)
					{
						int diff = strPadding - strLen;
						char [] zeros = new char[diff];
						for(int i = 0; i < diff; i++)
						{
							zeros[i] = '0';
						}
						String addWithZeros =  new String(zeros);
						strike = addWithZeros + strike;
					}
				}

			}
			catch(Throwable t)
			{
				ErrorReporter.report(t,OakUtils.class,"exception when trying to pad the strike with leading zeros in OakUtils.getOakContract() for CVSContract " + cvsContract);
			}

		   oakSymbol += strike;
		   return oakSymbol;

		}
		return null;
  }




  /**
   * convert a CVS price to an Oak price
   * @param cvsContract CVSContract
   * @param cvsPrice String
   * @param cvsPriceScale String
   * @return String
   */
   public static String cvsPriceToOak(Contract cvsContract, String cvsPrice, String cvsPriceScale)
   {
	   try
	   {
		   // A price that does not parse is reported and gives an empty string.
		   return cvsPriceToOak(cvsContract, Double.parseDouble(cvsPrice), cvsPriceScale);
	   }
	   catch(NumberFormatException nfe)
	   {
		   ErrorReporter.report(nfe,OakUtils.class,"OakUtils - fromCvsPriceToOak for contract: " + cvsContract + " price: " + cvsPrice + " param: " + cvsPriceScale);
		   return "";
	   }
  }


  /**
   * convert a CVS price to an Oak price
   * @param cvsContract CVSContract
   * @param cvsPrice double
   * @param cvsPriceScale String
   * @return String
   */
  public static String cvsPriceToOak(Contract cvsContract, double cvsPrice, String cvsPriceScale)
  {
	  double scale = 1.0;
	  try
	  {
		  scale = Double.parseDouble(cvsPriceScale);
	  }
	  catch(Throwable t)
	  {
		  ErrorReporter.report(t,OakUtils.class,"OakUtils - fromCvsPriceToOak - exception converting param " + cvsPriceScale);
	  }

	  double price = cvsPrice;
	  // The scale is taken as a power of ten, and its rounded exponent is how far the point moves.
	  // With scale 100, 1.25 gives "125" and 1.255 gives "125.5". A scale that fails to parse
	  // stays 1, so the price is not shifted.
	  int QSTbias = (int) Math.round(Math.log10(scale));

	  String d = BigDecimal.valueOf(price).movePointRight(QSTbias).toPlainString();

	  StringTokenizer st2 = new StringTokenizer(d,".");
	  // A fraction of only zeros is dropped, e.g. "125.00" becomes "125". toPlainString never
	  // gives an exponent, so '.' is the only split.
	  if(st2.countTokens() == 2)
	  {
		  String start = st2.nextToken();
		  String end   = st2.nextToken();
		  try
		  {

			  if(end != null && Long.parseLong(end) == 0L )
			  {
				  d = start;
			  }
		  }
		  catch(Exception e)
		  {
			  //do nothing
		  }
	  }

	  try
	  {
		// Clipped digits are trimmed after scaling. convertOakPrice restores them before
		// unscaling, which keeps the two steps inverse.
		PriceFraction clippedDigingRule = OakOrderEntryConfig.getClippedDigitsRule(cvsContract);

		if(clippedDigingRule != null && !clippedDigingRule.equals(PriceFraction.NO_RULE))
		{
			int adjustDigs = OakOrderEntryConfig.getPriceAdjustmentDigits(cvsContract);
			d = applyStrikeAdjustment(adjustDigs, d);
			d = ClippedDigits.trimPrice(d,clippedDigingRule);
			d = applyStrikeAdjustment(0 - adjustDigs, d);
		}
		if(d.endsWith(".0"))
			d = d.substring(0,d.length()-2);

	  }
	  catch(Exception e)
	  {
		ErrorReporter.report(e,OakUtils.class,"Exception in OakUtils when converting CVS price to OAK price for a contract which doesn't support quarter prices.");
	  }


	  return d;
  }

	  /**
		* convert a CVS strike to an Oak strike
		* @param cvsStrikePrice double
		* @param cvsStrikeScale String
		* @return String
		*/
	  public static String cvsStrikeToOak(double cvsStrikePrice, String cvsStrikeScale)
	  {
		  double scale = 1.0;
		  try
		  {
			  scale = Double.parseDouble(cvsStrikeScale);
		  }
		  catch(Throwable t)
		  {
			  ErrorReporter.report(t,OakUtils.class,"OakUtils - fromCvsStrikeToOak - exception converting param " + cvsStrikeScale);
		  }

		  double strike = cvsStrikePrice;
		  // This is the same power-of-ten shift as for prices, e.g. 184.32 with scale 100 gives
		  // "18432".
		  int QSTbias = (int) Math.round(Math.log10(scale));
		  String d = BigDecimal.valueOf(strike).movePointRight(QSTbias).toPlainString();
		  StringTokenizer st2 = new StringTokenizer(d,".");
		  if(st2.countTokens() == 2)
		  {
			  String start = st2.nextToken();
			  String end   = st2.nextToken();
			  try
			  {

				  if(end != null && Long.parseLong(end) == 0L )
				  {
					  d = start;
				  }
			  }
			  catch(Exception e)
			  {
				  //do nothing
			  }
		  }
		  return d;
	  }

		/**
		* convert a Oak strike to a CVS strike
		* @param oakStrike double
		* @param cvsStrikeScale String
		* @return String
		*/
		public static String oakStrikeToCvs(double oakStrike, String cvsStrikeScale)
		{
			double scale = 1;
			try
			{
				scale = Double.parseDouble(cvsStrikeScale);
			}
			catch(Throwable t)
			{
				ErrorReporter.report(t,OakUtils.class,"OakUtils - fromOakStrikeToCvs - exception converting param " + cvsStrikeScale);
			}

			int QSTbias = (int) Math.round(Math.log10(scale));
			// This is the inverse shift, e.g. 18432 with scale 100 gives "184.32".
			String d = BigDecimal.valueOf(oakStrike).movePointLeft(QSTbias).toPlainString();
			StringTokenizer st2 = new StringTokenizer(d,".");
			if(st2.countTokens() == 2)
			{
			  String start = st2.nextToken();
			  String end   = st2.nextToken();
			  try
			  {
				if(end != null && Long.parseLong(end) == 0L )
				{
					  d = start;
				}
			  }
			  catch(Exception e)
			  {
				  //do nothing
			  }
			}
			return d;
	  }

	  public static String oakPriceToCvs(Contract cvsContract, double oakPrice, String cvsPriceScale)
	  {
		  return convertOakPrice(cvsContract, oakPrice, cvsPriceScale, true);
	  }

	/**
	 *
	 * @param cvsContract CVSContract
	 * @param oakPrice double
	 * @param cvsPriceScale String
	 * @param applyFractions boolean
	 * @return String
	 */
	public static String convertOakPrice(Contract cvsContract, double oakPrice,
                                         String cvsPriceScale, boolean applyFractions)
	{

	  double price = oakPrice;

	  // The clipped-digit rule is applied to the Oak value before the scale is undone, mirroring
	  // cvsPriceToOak, which trims after scaling.
	  if(applyFractions)
	  {
		  try
		  {
			PriceFraction clippedDigingRule = OakOrderEntryConfig.getClippedDigitsRule(cvsContract);

			if(clippedDigingRule != null && !clippedDigingRule.equals(PriceFraction.NO_RULE))
			{
				 String priceStr = Double.toString(price);
			  int adjustDigs = OakOrderEntryConfig.getPriceAdjustmentDigits(cvsContract);
			  priceStr = applyStrikeAdjustment(adjustDigs, priceStr);
			  priceStr = ClippedDigits.restorePrice(priceStr,clippedDigingRule);
			  priceStr = applyStrikeAdjustment(0 - adjustDigs, priceStr);
			  price = Double.parseDouble(priceStr);
			}

		  }
		  catch(Exception e)
		  {
			ErrorReporter.report(e,OakUtils.class,"Exception in OakUtils when converting OAK price to CVS price for a contract which doesn't support quarter prices.");
		  }
	  }


	  double scale = 1.0;
	  try
	  {
		  scale = Double.parseDouble(cvsPriceScale);
	  }
	  catch(Throwable t)
	  {
		  ErrorReporter.report(t,OakUtils.class,"OakUtils - fromOakPriceToCvs - exception converting param " + cvsPriceScale);
	  }

	  int QSTbias = (int) Math.round(Math.log10(scale));
	  String d = BigDecimal.valueOf(price).movePointLeft(QSTbias).toPlainString();
	  StringTokenizer st2 = new StringTokenizer(d,".");
	  if(st2.countTokens() == 2)
	  {
		  String start = st2.nextToken();
		  String end   = st2.nextToken();

		  try
		  {
		  if(end != null && Long.parseLong(end) == 0L )
		  {
				d = start;
		  }
		  }
		  catch(Exception e)
		  {
			  //do nothing
		  }
	  }
	  return d;

  } //end convertOakPrice


  /**
   * @param oakMultiLegOrderForPriceLeg MultiLegOrder
   * @param cvsPrice double
   * @return String
   */
  public static String cvsPriceToOakItc(MultiLegOrder oakMultiLegOrderForPriceLeg, double cvsPrice)
  {
	String oakItcStr = null;
	if(cvsPrice == 0.0)
	{
		//a zero price is sent as plain "0"
		return "0";
	}
	try
	{
		String sPrice = PriceCodec.formatPrice(oakMultiLegOrderForPriceLeg.getCurrentLegSecurity().getPriceSymbol(), cvsPrice);
		// The formatted price is read as two leading chars, the digits, a sign char and one final
		// char. This is the layout oakPriceToCvsItc builds before parsing. Only a '-' sign is
		// kept, as a prefix, and a failure returns null.
		String sOakDP = sPrice.substring(sPrice.length() - 2, sPrice.length() - 1);
		String sOakStringReversed2 = sPrice.substring(2, sPrice.length() - 2);

		//trim leading zeros
		while (sOakStringReversed2.startsWith("0"))
		{  sOakStringReversed2 = sOakStringReversed2.substring(1); }

		oakItcStr = sOakStringReversed2;
		if(sOakDP.equals("-"))
		  oakItcStr = sOakDP + oakItcStr;
	}
	catch(Exception e)
	{
	   ErrorReporter.report(e,OakUtils.class,"OakUtils - convertCvsPriceToOakUsingITC for price " + cvsPrice);
	}
	return oakItcStr;
  }


  public static double oakPriceToCvsItc(Contract oakContract, String oakItcValue)
  {
	if(oakContract == null || oakItcValue == null)
		return Double.NaN;
	double price = Double.NaN;
	try
	{
	  String oakCode = oakContract.getPriceSymbol() + " ";
	  String dpLocator = "+";
	  if(oakItcValue.startsWith("-"))
	  {
		dpLocator = "-";
		oakItcValue = oakItcValue.substring(1);
	  }
	  // Digits are left-padded to seven, so "-125" with price symbol X becomes "X 0000125-T", with
	  // the sign moved after the digits. Longer values are not cut. Null input or a parse failure
	  // gives NaN.
	  while(oakItcValue.length() < 7)
	  {
		oakItcValue = "0" + oakItcValue;
	  }
	  oakCode = oakCode + oakItcValue + dpLocator + "T";
	  price = PriceCodec.parsePrice(oakCode);
	}
	catch(Exception e)
	{
	 ErrorReporter.report(e,OakUtils.class,"OakUtils - convertOakPriceToCVSUsingICT for " + oakItcValue );
	}
	return price;
  }

  /**
   *
   * @param priceFormatIdentifier char
   * @param oakPrice String
   * @return double
   */
  public static double oakPriceToCvsItc(char priceFormatIdentifier, String oakPrice)
  {
	if(oakPrice == null )
	  return Double.NaN;
	double price = Double.NaN;
	try
	{
	  String oakCode = priceFormatIdentifier + " ";
	  String dpLocator = "+";
	  if(oakPrice.startsWith("-"))
	  {
		dpLocator = "-";
		oakPrice = oakPrice.substring(1);
	  }
	  // This uses the same layout as the Contract overload, with the price format identifier given
	  // directly.
	  while(oakPrice.length() < 7)
	  {
		oakPrice = "0" + oakPrice;
	  }
	  oakCode = oakCode + oakPrice + dpLocator + "T";
	  price = PriceCodec.parsePrice(oakCode);
	}
	catch(Exception e)
	{
	 ErrorReporter.report(e,OakUtils.class,"OakUtils - convertOakPriceToCVSUsingICT for " + oakPrice + " and PFI " + priceFormatIdentifier);
	}
	return price;
  }

  /**
   * shift the decimal point of the price left (positive digit) or right (negative digit)
   * @param digit int
   * @param price String
   * @return String
   */
  private static String applyStrikeAdjustment(final int digit, String price)
  {
	  try
	  {
		  BigDecimal strikePrice = BigDecimal.valueOf(Double.parseDouble(price));
		  // Each step divides or multiplies by ten exactly, so digit 2 turns "12345" into "123.45"
		  // and digit -2 turns that back into "12345.00". Digit 0 returns the text unchanged, and
		  // a price that does not parse is reported and returned as given.
		  if(digit > 0)
		  {
			  int adust = digit;
			  while(adust != 0)
			  {
				  adust--;
				  strikePrice = strikePrice.divide(BigDecimal.valueOf(10));
			  }
			  return String.valueOf(strikePrice);
		}
		else if(digit < 0)
		{
			int adust = digit;
		  while(adust != 0)
		  {
			  adust++;
			  strikePrice = strikePrice.multiply(new BigDecimal(10));
		  }
		  return String.valueOf(strikePrice);
		}
		else
		{
			return price;
		}
	  }
	  catch(Throwable t)
	  {
		ErrorReporter.report(t,OakUtils.class,"Exception in OakUtils when applying or restoring adjustment digit for price: " + price);
		return price;
	  }
  }


}
