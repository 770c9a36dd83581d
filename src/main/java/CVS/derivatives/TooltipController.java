/*
 * Produces the detail rows and tooltip text shown for a strategy contract, extending DetailsModel
 * with an activation-date row and a formula row. loadQuote fills in trading times, the activation
 * date and the formula text, then attaches a tooltip built from the quote's underlying contract.
 * Tooltip building branches on the contract's kind: formula instruments list their ordered legs,
 * cadenced series become a pack description, resolved contracts get a covered-strategy
 * description, and other strategies list each leg with a buy or sell quantity. Quantities come
 * from the effective formula the strategy cache resolves, rounded to whole numbers, where a
 * negative coefficient means sell.
 */
package CVS.derivatives;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.Language;
import CVS.GeneralSettings;
import CVS.ProductConfig;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.CadencedSeries;
import CVS.contract.Cadence;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.FormulaInstrument;
import CVS.contract.FutureMonthCode;
import CVS.contract.OptionRoot;
import CVS.contract.OptionType;
import CVS.contract.Period;
import CVS.contract.ResolvedContract;
import CVS.contract.Strategies;
import CVS.contract.Strategy;
import CVS.contract.TimeBasis;
import CVS.contract.YearCode;
import CVS.i18n.Messages;
import CVS.quotes.OrderCodeEntry;
import CVS.quotes.QuoteModel;
import CVS.quotes.ResolvedExpression;
import CVS.quotes.ServerAPI;
import CVS.quotes.StrategyManager;
import CVS.schedule.SessionHours;
import CVS.schedule.SessionSchedule;
import CVS.util.ErrorReporter;
import CVS.util.QuoteStatus;
import CVS.util.StringBuilderPool;

import javax.swing.JLabel;

public class TooltipController extends DetailsModel {
   
   /**
    * Set by the constructor and cleared by release; after release, loadQuote fails inside its
    * catch block and only reports the error.
    */
   private Strategy strategy;
       
   public TooltipController(Strategy p_strategy) {
      super(p_strategy);
      strategy = p_strategy;
   }

   @Override
   public void release() {
      strategy = null;
   }

   @Override
   protected void initLabels() {
      // Capacity 15 is enough for the fourteen keys added below; the last two are the
      // strategy-specific keys that addSpecificDefaults gives defaults to.
      labels = new ObjectList(15);
      labels.add("Exchange:");
      labels.add("Instrument value:");
      labels.add("Minimum tick:");
      labels.add("Minimum tick value:");
      labels.add("id_CD_DHL");
      labels.add("Trading time");
      labels.add("Settlement time:");
      labels.add("Weekend open time");
      labels.add("Weekend close time");
      labels.add("Initial margin");
      labels.add("Maintenance margin");
      labels.add("Expiration date:");
      labels.add("Activation Date");
      labels.add("Formula");
   }

   @Override
   protected void addSpecificDefaults() {
      defaults.put("Activation Date", Messages.getMessage("General", "Activation Date"));
      defaults.put("Formula", Messages.getMessage("General", "Formula"));
   }

   @Override
   protected void loadQuote(QuoteModel p_quote) {    
      // Any failure is reported and ends the update, so steps after the failing one are skipped
      // for this quote.
      try {
         refreshTimes();
         putValue("Activation Date", getActivationDate());
         putValue("Formula", getFormulaText());
         putExtra("Formula", describeQuote(p_quote));
      } catch (Throwable e) {
         ErrorReporter.report(e, getClass(), "Quotes - ContractDetailsDialog - StrategyModel - Update info");
      }
   }
   
   private void refreshTimes() {
      // When no combined session exists, both primary and secondary hours are passed to
      // updateTimes as null.
      SessionSchedule session = strategy.buildCombinedPrice();
      SessionHours primary = session == null ? null : session.getPrimary();
      SessionHours secondary= session == null ? null : session.getSecondary();
      TimeBasis basis = GeneralSettings.getInstance().getTimestampMode();
      updateTimes(primary,secondary,strategy.getInstrument().getShortCode(),strategy.getExchange(),basis,strategy.getAge());
   }
   
	private String getFormulaText() {
		StrategyManager manager = ServerAPI.getInstance().getQuoteHandler().getOptions().getCache();
		String text = null;
		try {
			ResolvedExpression e = manager.getEffectiveFormula(strategy);
			// The text stays null when there is no formula or it has no coefficients, so the
			// formula row receives null.
			if (e != null && e.getCoefCount() > 0) 
				text = buildFormula(e,strategy.getLegs());
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "display strategy formula");
		}
		return text;
	}
   
	/**
	 * Coefficient i belongs to leg i. With coefficients 1, -2, 1 on legs A, B, C, the loop yields
	 * "Buy 1 A | Sell 2 B | " then a line break and "Buy 1 C", because a newline follows the
	 * separator before every even, non-first leg. Math.round sends -1.5 to -1 (Sell 1) and 2.5 to
	 * 3.
	 */
	private String buildFormula(ResolvedExpression p_expr, ObjectListView p_legs) {
		StringBuilder builder = StringBuilderPool.borrow();
		for (int i = 0; i < p_legs.size(); i++) {
			boolean isEven = (i % 2 == 0);
			if (i != 0) {
				builder.append(" | ");
				if (isEven && i != p_legs.size())
					builder.append("\n");
			}
			Contract g = (Contract) p_legs.get(i);
			int q = (int) Math.round(p_expr.getCoef(i));
			if (q >= 0) {
				builder.append(Messages.getMessage("General", "Buy"));
				builder.append(" ");
				builder.append(q);
			} else {
				builder.append(Messages.getMessage("General", "Sell"));
				builder.append(" ");
				builder.append(-q);
			}
			builder.append(" ");
			builder.append(g.getName());
		}
		String result = builder.toString();
		// The text is copied out before the builder goes back to the pool, since the pool may hand
		// the builder out again.
		StringBuilderPool.recycle(builder);
		return result;
	}
   
	private String getActivationDate() {
		String date = null;
		if (quote == null) 
			date = notAvailable;
		else
			date = quote.getDateText("dtact").equals("") ? Messages.getMessage("General", "N/A") : quote.getDateText("dtact");
		if (ProductConfig.getLanguage() != Language.LANGUAGE_EN) 
			return getLocalizedExpiration();
		else 
			return date;
	}
   
	public String describeQuote(QuoteModel p_quote) {
		return buildTooltip(p_quote.getUnderlying(),QuoteStatus.getQuoteText(p_quote));
	}
   
   /**
    * When resolving with defaults gives a different contract, the method recurses with that
    * contract. When it gives null, g is formatted as a single expiration. Only when the resolved
    * contract equals g does it branch on the contract's kind.
    */
   private String buildTooltip(Contract g, String status) {
      String tooltip = "";
      Contract resolved = ContractFactory.getInstance().resolveWithDefaults(g);
      if (resolved != null && resolved.equals(g)) 
         try {
            if (g instanceof FormulaInstrument) {
               ObjectListView legs = ((FormulaInstrument) g).getOrderedLegs();
               // Without a status, a formula instrument adds no leg text and the tooltip stays
               // empty.
               if (status != null)
                  for (Contract underlying : (Iterable<Contract>) legs) {
                     if (underlying instanceof Strategy) {
                        // The index restarts for each inner strategy so it matches that strategy's
                        // own formula coefficients.
                        int i = 0;
                        for (Contract lg : (Iterable<Contract>) ((Strategy) underlying).getLegs()) 
                           tooltip += describeLeg(lg,describeLegQuantity((Strategy) underlying,i++));
                     } else  
                        tooltip += formatExpiration(underlying);
                     // Underlyings are separated by newlines, with none after the last one.
                     if (!legs.last().equals(underlying)) 
                        tooltip += "\n";
               }
            } else if (g instanceof Strategy) {
               if (g instanceof CadencedSeries) 
                  tooltip += describePack((CadencedSeries) g);
               else if (g instanceof ResolvedContract) 
                  tooltip += buildStrategyName((ResolvedContract) g);
               else {
                  ObjectListView legs = ((Strategy) g).getLegs();
                  int i = 0;
                  for (Contract lg : (Iterable<Contract>) legs) {
                     if (lg instanceof CadencedSeries) 
                        tooltip += describePack((CadencedSeries) lg);
                     else
                      tooltip += describeLeg(lg,describeLegQuantity((Strategy) g,i++));
                     // A newline follows every leg, including the last, so any status text starts
                     // on its own line.
                     tooltip += "\n";
                  }
               }
            }
         } catch (Throwable e) {
            ErrorReporter.report(e,getClass());
         }
      else if (resolved != null)
         return buildTooltip(resolved, status);
      else 
         tooltip += formatExpiration(g);
      // The status text, when given, is added at the very end of the tooltip.
      if (status != null) {
         JLabel label = new JLabel(status);
         label.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
         tooltip += label.getText();
      }
      return tooltip;
   }
   
	/**
	 * Looks up the strategy's effective formula on every call and returns an empty string when
	 * there is none. Example: a coefficient of -0.6 rounds to -1 and gives the Sell message, a
	 * space and 1.
	 */
	private String describeLegQuantity(Strategy p_strategy, int i) {
		String text = "";
		try {
			StrategyManager manager = ServerAPI.getInstance().getQuoteHandler().getOptions().getCache();
			ResolvedExpression e = manager.getEffectiveFormula(p_strategy);
			if (e != null && e.getCoefCount() > 0) {
				int q = (int) Math.round(e.getCoef(i));
				if (q >= 0) {
					text += Messages.getMessage("General", "Buy");
					text += " ";
					text += q;
				} else {
					text += Messages.getMessage("General", "Sell");
					text += " ";
					text += -q;
				}
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "display strategy formula");
		}
		return text;
	}
   
	/**
	 * Builds the instrument name without "(Electronic)", then appends the month name, the year
	 * and, for option details, "Call" or "Put" followed by the timestamp. Any failure falls back
	 * to g.toString().
	 */
	private String describeLeg(Contract g, String p_quantity) {
		String name;
		try {
			String tmpname = g.getInstrument().getName();
			if (tmpname.contains("(Electronic)"))
				tmpname = tmpname.replaceAll("\\(Electronic\\)", "");
			FutureMonthCode code = g.getPricing();
			if (code != null)
				tmpname = tmpname + " " + code.getMonthName();
			YearCode cycle = g.getSettings();
			if (cycle != null)
				tmpname = tmpname + " " + String.valueOf(cycle.getYear());
			if (g instanceof ContractDetails) {
				String type = "Call";
				ContractDetails oit = (ContractDetails) g;
				if (oit.getOptionType().equals(OptionType.P)) 
					type = "Put";
				tmpname += " " + type;
				tmpname = tmpname + " " + String.valueOf(oit.getTimestamp());
			}
			name = tmpname;
		} catch (Throwable e) {
			name = g.toString();
		}
		return p_quantity  + " " + name;
	}

   
	/**
	 * Differs from describeLeg: it skips the month when the code is "Y", adds the settlement name
	 * or the default chain's option-root name, prints the option type as it is, and puts a delay
	 * notice in front of perpetual contracts.
	 */
	private String formatExpiration(Contract g) {
		String delayWarning = null;
		String name;
		try {
			String tmpname = g.getInstrument().getName();
			if (tmpname.contains("(Electronic)"))
				tmpname = tmpname.replaceAll("\\(Electronic\\)", "");
			FutureMonthCode code = g.getPricing();
			if (code != null && !"Y".equals(code.getCode()))
				tmpname = tmpname + " " + code.getMonthName();
			YearCode cycle = g.getSettings();
			if (cycle != null)
				tmpname = tmpname + " " + String.valueOf(cycle.getYear());
			if (g instanceof ContractDetails) {
				ContractDetails oit = (ContractDetails) g;
				if (oit.getSettlement() != null)
					tmpname += " " + oit.getSettlement().getName();
				else {
					// fall back to the option root known for the product
					OrderCodeEntry ent = ServerAPI.getInstance().getContractsHandler().getPerpetualMapper().getDefaultChain(g.getInstrument());
					OptionRoot ot = null;
					if (ent != null) 
						ot = ent.getDetails();
					if (ot != null) 
						tmpname += " " + ot.getName();
				}
				tmpname += " " + oit.getOptionType();
				tmpname = tmpname + " " + String.valueOf(oit.getTimestamp());
			}
			name = tmpname;
			if (g.isPerpetual()) {
				// The lifetime is divided by 60000, so it is treated as milliseconds. Integer
				// division truncates, so 900000 gives 15 minutes and 90000 gives 1.
				long minutes = (g.getLifetime() / 60000L);
				delayWarning = "data delayed " +  minutes + " minutes";
			}
		} catch (Throwable e) {
			name = g.toString();
		}
		if (g.isPerpetual()) {
			name = delayWarning + " " + name;
		}
		return name;
	}
   
	/**
	 * Only the first leg names the pack. For example, a monthly cadence with count 3 gives the
	 * name, month and year, then " - 3 Months Pack", while count 1 gives " Month Pack". Any period
	 * other than monthly uses Year or Years.
	 */
	private String describePack(CadencedSeries cbc) {
		String packname = "";
		StringBuilder builder = StringBuilderPool.borrow();
		try {
			Cadence schedule = Strategies.getSession(cbc);
			if (schedule != null) {
				String month = " Month Pack";
				String year = " Year Pack";
				ObjectListView maturities = cbc.getLegs();
				if (maturities != null) {
					Contract g = (Contract) maturities.first();

					String name = g.getInstrument().getName();
					if (name.contains("(Electronic)"))
						name = name.replaceAll("\\(Electronic\\)", "");
					builder.append(name);
					builder.append(" ");
					builder.append(describeMonthYear(g));
					builder.append(" - ");
					builder.append(schedule.getCount());
					if (schedule.getPeriod().equals(Period.MONTHLY)) {
						if (schedule.getCount() != 1) 
							month = " Months Pack";
						builder.append(month);
					} else {
						if (schedule.getCount() != 1)		
							year = " Years Pack";
						builder.append(year);  
					}
				}
			}
			// When the contract has no cadence or no legs, the builder is still empty and the pack
			// name is "".
			packname = builder.toString();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Tooltip - create packed strategy details");
		}
		StringBuilderPool.recycle(builder);
      ComponentPanel panel = new ComponentPanel();
		panel.setOpaque(false);
		return packname;
	}

   /**
    * Appends the month name, then " 20" and the short year. When pricing is null, the text begins
    * with that space.
    */
   private String describeMonthYear(Contract g) {
		String period = "";
		StringBuilder builder = StringBuilderPool.borrow();
		try {
			if (g.getPricing() != null)
				builder.append(g.getPricing().getMonthName());
			if (g.getSettings() != null) {
				builder.append(" 20");
				builder.append(g.getSettings().getShortYear());
			}
			period = builder.toString();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Tooltip - get month and year");
		}
		StringBuilderPool.recycle(builder);
		return period;
	}
   
	/**
	 * Returns the first leg's description followed by a "covered by" list of the later legs'
	 * month/year and cover price. A failure in either part is reported, and that part is left as
	 * it stood before the failure.
	 */
	private String buildStrategyName(Strategy p_strategy) {
      String packname = ""; 
		ObjectListView maturities = p_strategy.getLegs();
		Contract g = (Contract) maturities.first();
		StringBuilder builder = StringBuilderPool.borrow();
		try {
			if (g instanceof Strategy) {
				Strategy ug = (Strategy) g;
				// For a non-bundle strategy, the first pass of the outer loop lists every inner
				// leg with its quantity and then breaks. Bundles are described as a pack.
				if (!Strategies.isBundle(ug)) {
					for (Contract lg : (Iterable<Contract>) ug.getLegs()) {
                  if (ug instanceof Strategy) {
                     int i = 0;
                     for (Contract lg2 : (Iterable<Contract>) ug.getLegs()) {
                        packname += describeLeg(lg2,describeLegQuantity(ug,i++)) + "\n";
                     }
                     break;
                  } else    
                     packname += formatExpiration(lg) + "\n";
                  
                  
					}
				} else
					packname += describePack((CadencedSeries) ug) + "\n";
			} else
				packname += formatExpiration(g) + "\n";
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "TooltipController - update covered strategy details - first leg");
		}
      StringBuilderPool.recycle(builder);
      String covered = "";
      StringBuilder builder1 = StringBuilderPool.borrow();
		try {
			builder1.append("covered by ");
         // the name lists the legs separated by '|', the cover price follows '@'
         String[] legs = ((ResolvedContract) p_strategy).getName().split("\\|");
			int i = 0;
			for (Contract lg : (Iterable<Contract>) maturities) {
				// Compares by identity, so only the first leg object itself is skipped.
				if (lg != maturities.first()) {
               i++;
               String text = builder1.toString();
               String monyear = describeMonthYear(lg);
               // A month/year already in the text is not repeated, but i still advances so later
               // legs stay matched to their name segments.
               if (text != null && !text.contains(monyear)) {
                  builder1.append(monyear);
                  String[] tmp = legs[i].split("\\@");
                  builder1.append(" @");
                  builder1.append(tmp[1]);
                  if (lg != maturities.last()) 
                     builder1.append(" and ");
               }
				}
         }
         // An exception, such as a segment with no '@', skips this assignment, so covered stays
         // empty and only the first-leg text is returned.
         covered = builder1.toString();
      } catch (Throwable e1) {
         ErrorReporter.report(e1, getClass(), "TooltipController - update covered strategy details - cover legs");
      }
      StringBuilderPool.recycle(builder1);
		return packname + covered;
	}
   		
}
