package CVS.opm.estimations;

import CVS.quotes.PriceConverter;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.deviations.table.TreeNode2;
import CVS.deviations.table.OrderItem;
import CVS.deviations.table.PositionItem;
import CVS.volatility.PricingContext;
import CVS.volatility.SpreadType;
import CVS.volatility.SpreadQuote;
import CVS.volatility.Statistics;
import CVS.volatility.PricingRequest;
import CVS.volatility.QuoteSource;
import CVS.volatility.SpreadStrategy;
import CVS.volatility.Sign2;
import CVS.volatility.PriceType;
import CVS.volatility.EstimationState;
import CVS.volatility.OutcomeRecord;
import CVS.volatility.PairEstimate;
import CVS.volatility.BracketEstimate;
import CVS.volatility.EstimateBase;
import CVS.volatility.VolatilityPoint2;
import CVS.volatility.ModelEstimate;
import CVS.volatility.EmptyEstimate;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.contract.ContractDetails;
import CVS.tooltip.QuoteContext;
import CVS.G.greeks.PricingModel;
import app.order.text.OrderText;
import app.order.text.OrderStatusHelper;

import java.io.File;
import java.io.FileWriter;

/**
 * Produces a human readable summary of volatility estimations.
 */
public class EstimationExporter extends LifecycleObject {

  /** System dependent newline sequence. */
  private static String NEWLINE = System.lineSeparator();

  /** Single item indentation. */
  private static String INDENT = "    ";

  /** Entries of type EstimationEntry. */
  private ObjectList estimations;

  /**
   * Initializes a new exporter instance.
   */
  public EstimationExporter() {
    // The list holds EstimationEntry objects only; saveToFile casts every element to that type.
    this.estimations = new ObjectList();
  }

  // LifecycleObject implementation

  @Override
  public void release() {
    // Releasing twice does nothing the second time. The list is released before the parent's
    // release runs.
    if (isReleased2()) {
      return;
    }
    this.estimations.release();
    super.release();
  }

  /**
   * Adds an estimation entity, the source data and computed volatilities.
   *
   * @param source Position or order displayed in the tree
   * @param quotes Estimated quotes for each of the OPM field
   */
  public void addEstimation(TreeNode2 source, QuoteContext[] quotes) {
    try {
      // Checks parameters
      if (quotes == null || quotes.length == 0 || quotes[0] == null) {
        return;
      }

      // Adds the new entry
      EstimationEntry entry = new EstimationEntry(this);
      entry.source = source;
      entry.quotes = quotes;
      this.estimations.add(entry);
    } catch (Throwable thr) {
      // Failures are reported and swallowed, so callers never see an exception and the entry is
      // simply not stored.
      ErrorReporter.report(thr, this.getClass(), "OPM - add estimations to data");
    }
  }

  /**
   * Saves the captured estimations to the specified file.
   *
   * @param file Where to save the estimation
   */
  public void saveToFile(File file) {
    // FileWriter(File) replaces any existing content and writes with the platform default charset.
    try {
      // Opens the file for writing
      FileWriter writer = new FileWriter(file);

      // This inner catch reports a failed write and then still reaches close, so a partly written
      // file is closed. Failures to open or close land in the outer catch.
      try {
        // Processes each of the estimation results
        for (int i = 0; i < this.estimations.size(); i++) {
          // Gets the next estimation
          EstimationEntry entry = (EstimationEntry)this.estimations.get(i);

          // Writes the position or order information
          if (entry.source instanceof PositionItem) {
            writer.write(describePosition((PositionItem)entry.source));
          } else if (entry.source instanceof OrderItem) {
            writer.write(describeOrder((OrderItem)entry.source));
          }

          // Writes the quote information
          writer.write(NEWLINE);
          writer.write(NEWLINE);
          // Only the first quote feeds the quote, estimated and details blocks.
          writer.write(describeQuote(entry.quotes[0]));

          // Writes the estimated value
          writer.write(NEWLINE);
          writer.write(NEWLINE);
          writer.write(describeEstimated(entry.quotes[0]));

          // Writes the computed details
          writer.write(NEWLINE);
          writer.write(NEWLINE);
          writer.write(describeDetails(entry.quotes[0]));
          writer.write(NEWLINE);

          // The methods section depends only on the first quote having an alternative model; later
          // quotes are read only inside describeMethods.
          if (entry.quotes[0].getAltModel() != null) {
            // Writes the alternative method details
            writer.write(NEWLINE);
            writer.write(describeMethods(entry.quotes));
            writer.write(NEWLINE);
          }

          // Separates the entries by a dashed line
          writer.write("--------------------------------------------------------------");

          // Adds a newline at the end of the entry
          writer.write(NEWLINE);
        }
      } catch (Throwable thr) {
        ErrorReporter.report(thr, this.getClass(), "OPM - save estimations - write to file");
      }

      // Closes the writer
      writer.close();
    } catch (Throwable thr) {
      ErrorReporter.report(thr, this.getClass(), "OPM - save estimations to file");
    }
  }

  /**
   * Builds an user readable description of the specified position.
   *
   * @param position Position item to describe
   * @return String representating the specified position
   */
  private String describePosition(PositionItem position) {
    StringBuilder builder = StringBuilderPool.borrow();
    try {
      // Adds the position text
      this.appendPadded("Position: ", builder, 15, false);
      builder.append(OrderText.describeOrder(position.getOrder()));
    } catch (Throwable thr) {
      ErrorReporter.report(thr, this.getClass(), "OPM - build position representation");
    }

    // Constructs the text
    String representation = builder.toString();
    // The text is read before the builder goes back to the pool; the builder must not be touched
    // after recycle. On error, whatever was appended before the failure is returned.
    StringBuilderPool.recycle(builder);
    return representation;
  }

  /**
   * Builds an user readable description of the specified order.
   *
   * @param order Order item to describe
   * @return String representation of the specified order
   */
  private String describeOrder(OrderItem order) {
    StringBuilder builder = StringBuilderPool.borrow();
    try {
      // Adds the order text
      this.appendPadded("Order: ", builder, 15, false);
      builder.append(OrderStatusHelper.describeOrder(order.getRawOrder()));
    } catch (Throwable thr) {
      ErrorReporter.report(thr, this.getClass(), "OPM - build order representation");
    }

    // Constructs the text
    String representation = builder.toString();
    StringBuilderPool.recycle(builder);
    return representation;
  }

  /**
   * Builds an user readable description of the original quote.
   *
   * @param quote Quote to describe
   * @return String representing the quoted prices
   */
  private String describeQuote(QuoteContext quote) {
    StringBuilder builder = StringBuilderPool.borrow();
    try {
      // Adds the label
      this.appendPadded("Quote: ", builder, 15 , false);

      // Retrieves the necessary information from the alternative model
      Contract contract = null;
      Statistics stats = null;
      EstimationState altModel = quote.getAltModel();
      if (altModel != null) {
        // The reference quote is cast to Contract; if it is not one, the error is reported and
        // only the label is returned.
        contract = (Contract)altModel.getReferenceQuote();
        stats = altModel.getOptionList();
      }

      // Retrieves the necessary information from the model
      PricingContext model = quote.getModel();
      // The model is read after the alternative model, so when both exist the model's contract and
      // statistics replace the earlier ones. For spread types other than the two listed, the
      // contract from the alternative model is kept but the statistics are still replaced.
      if (model != null) {
        SpreadType spreadType = model.getSpreadType();
        if (spreadType == SpreadType.CALENDAR_SPREAD) {
          contract = model.getStrategy().getInstrument();
        } else if (spreadType == SpreadType.DIFFERENTIAL) {
          contract = model.getSpreadQuote().getInstrument();
        }

        stats = model.getStatistics();
      }

      // With no contract or no statistics, only the padded "Quote: " label is returned.
      if (contract != null && stats != null) {
        // Adds the bid value
        builder.append(this.formatKey(contract, PriceType.BID));
        builder.append(" = ");

        // Each line prints a key, " = ", then a value taken from the statistics. Negative values
        // appear in parentheses through formatValue.
        double price = stats.getMinValue();
        builder.append(this.formatValue(contract, price));
        // The count in parentheses is printed only next to a real price. A NaN price shows only
        // its formatted value.
        if (!Double.isNaN(price)) {
          builder.append(" (");
          builder.append(stats.getTotalCount());
          builder.append(")");
        }

        builder.append(EstimationExporter.NEWLINE);
        // An empty string padded to 15 indents continuation lines to the value column of the
        // "Quote: " label.
        this.appendPadded("", builder, 15, false);

        // Adds the ask value
        builder.append(this.formatKey(contract, PriceType.ASK));
        builder.append(" = ");

        price = stats.getMedian();
        builder.append(this.formatValue(contract, price));
        if (!Double.isNaN(price)) {
          builder.append(" (");
          builder.append(stats.getTimestamp());
          builder.append(")");
        }

        builder.append(EstimationExporter.NEWLINE);
        this.appendPadded("", builder, 15, false);

        // Adds the LS value, or the ST value when not valid
        if (stats.isValid()) {
          builder.append(this.formatKey(contract, PriceType.LS));
          builder.append(" = ");

          price = stats.getMean();
          builder.append(this.formatValue(contract, price));
          if (!Double.isNaN(price)) {
            builder.append(" (");
            builder.append(stats.getCount());
            builder.append(")");
          }
        } else {
          builder.append(this.formatKey(contract, PriceType.ST));
          builder.append(" = ");

          builder.append(this.formatValue(contract, stats.getVariance()));
        }

        builder.append(EstimationExporter.NEWLINE);
        this.appendPadded("", builder, 15, false);

        // Adds the PS value
        builder.append(this.formatKey(contract, PriceType.PS));
        builder.append(" = ");
        builder.append(this.formatValue(contract, stats.getMaxValue()));
      }
    } catch (Throwable thr) {
      ErrorReporter.report(thr, this.getClass(), "OPM - build estimated representation");
    }

    // Constructs the text
    String representation = builder.toString();
    StringBuilderPool.recycle(builder);
    return representation;
  }

  /**
   * Builds the description of the estimated field.
   *
   * @param quote Data containing the estimation field
   * @return String representing the estimation field
   */
  private String describeEstimated(QuoteContext quote) {
    StringBuilder builder = StringBuilderPool.borrow();
    try {
      // Adds the label
      this.appendPadded("Estimated: ", builder, 15 , false);

      // Retrieves the necessary information from the alternative model
      Contract contract = null;
      PriceType priceType = null;
      double price = Double.NaN;
      EstimationState altModel = quote.getAltModel();
      if (altModel != null) {
        contract = (Contract)altModel.getReferenceQuote();
        priceType = altModel.getPriceType();
        price = altModel.getComputedVolatility();
      }

      // Retrieves the necessary information from the model
      PricingContext model = quote.getModel();
      // As in describeQuote, the model's contract, side and price replace those of the alternative
      // model when its spread type matches. With neither source, price stays NaN and nothing
      // follows the label.
      if (model != null) {
        SpreadType spreadType = model.getSpreadType();
        if (spreadType == SpreadType.CALENDAR_SPREAD) {
          SpreadStrategy strategy = model.getStrategy();
          contract = strategy.getInstrument();
          priceType = strategy.getSide();
          price = strategy.getPrice();
        } else if (spreadType == SpreadType.DIFFERENTIAL) {
          SpreadQuote spreadQuote = model.getSpreadQuote();
          contract = spreadQuote.getInstrument();
          priceType = spreadQuote.getSide();
          price = spreadQuote.getPrice();
        }
      }

      // A null price type still prints, as "?", through describePriceType.
      if (contract != null) {
        // Adds the estimated value
        builder.append(this.formatKey(contract, priceType));
        builder.append(" = ");

        builder.append(this.formatValue(contract, price));
      }
    } catch (Throwable thr) {
      ErrorReporter.report(thr, this.getClass(), "OPM - build estimated representation");
    }

    // Constructs the text
    String representation = builder.toString();
    StringBuilderPool.recycle(builder);
    return representation;
  }

  /**
   * Builds the description of the methods collection.
   *
   * @param quotes Data containing the alternative estimation methods
   * @return String representing the collection of estimation methods
   */
  private String describeMethods(QuoteContext[] quotes) {
    StringBuilder builder = StringBuilderPool.borrow();
    try {
      // Initializes the helpers
      QuoteSource previousType = null;

      // Adds the label
      this.appendPadded("Methods: ", builder, 15 , false);

      // Processes each of the methods
      for (int i = 0; i < quotes.length; i++) {
        // Retrieves the necessary information
        EstimationState altModel = quotes[i].getAltModel();
        // Quotes without an alternative model are skipped entirely; they neither print nor affect
        // the remembered source.
        if (altModel == null) {
          continue;
        }

        Contract contract = (Contract)altModel.getReferenceQuote();
        PriceType priceType = altModel.getPriceType();
        double price = altModel.getComputedVolatility();
        QuoteSource sourceType = altModel.getSource();

        // Skips the entries sharing the source of the first entry
        if (sourceType != previousType) {
          // Remembers the source of the first entry
          if (i == 0) {
            previousType = sourceType;
          }

          // An entry with no contract prints nothing, not even its method name, though its source
          // may still have been remembered at index 0.
          if (contract != null) {
            // Adds the new line indent if required
            if (i > 0) {
              builder.append(EstimationExporter.NEWLINE);
              this.appendPadded("", builder, 15 , false);
            }

            // Adds the formatted price
            builder.append(this.formatKey(contract, priceType));
            builder.append(" = ");

            builder.append(this.formatValue(contract, price));
            builder.append(" <- ");

            // A source outside these five prints the key and value followed by a bare " <- ".
            if (sourceType == QuoteSource.DIFFERENTIAL) {
              builder.append("Differential Method");
            } else if (sourceType == QuoteSource.EXTRAPOLATION) {
              builder.append("Extrapolation Method");
            } else if (sourceType == QuoteSource.INTERPOLATION) {
              builder.append("Interpolation Method");
            } else if (sourceType == QuoteSource.SETTLEMENT) {
              builder.append("Settlement Method");
            } else if (sourceType == QuoteSource.REGULAR) {
              builder.append("Fair Value Method");
            }
          }
        }
      }
    } catch (Throwable thr) {
      ErrorReporter.report(thr, this.getClass(), "OPM - build details set representation");
    }

    // Constructs the text
    String representation = builder.toString();
    StringBuilderPool.recycle(builder);
    return representation;
  }

  /**
   * Builds the description of the details field.
   *
   * @param quote Data containing the details field
   * @return String representing the estimation field
   */
  private String describeDetails(QuoteContext quote) {
    StringBuilder builder = StringBuilderPool.borrow();
    try {
      // Adds the label
      this.appendPadded("Details: ", builder, 15 , false);

      // Retrieves the necessary information from the alternative model
      EstimationState altModel = quote.getAltModel();
      if (altModel != null) {
        // Data from the source
        double volatility = Double.NaN;
        String title = "";
        String details = "";

        // Describes the method matching the source
        QuoteSource dataType = altModel.getSource();
        // Each method reads its own estimate object from the alternative model. A null estimate
        // for the matching source throws, is reported, and leaves only the label.
        if (dataType == QuoteSource.DIFFERENTIAL) {
          title = "Differential Method";

          OutcomeRecord differential = altModel.getOutcome();
          volatility = differential.getVolatility();

          details = this.describeDifferential(altModel, differential);
        } else if (dataType == QuoteSource.EXTRAPOLATION) {
          title = "Extrapolation Method";

          PairEstimate extrapolation = altModel.getPairEstimate();
          volatility = extrapolation.getVolatility();

          details = this.describeExtrapolation(extrapolation);
        } else if (dataType == QuoteSource.INTERPOLATION) {
          title = "Interpolation Method";

          BracketEstimate interpolation = altModel.getBracketEstimate();
          volatility = interpolation.getVolatility();

          details = this.describeInterpolation(altModel, interpolation);
        } else if (dataType == QuoteSource.SETTLEMENT) {
          title = "Settlement Method";

          EmptyEstimate settlement = altModel.getSection();
          volatility = settlement.getVolatility();

          details = this.describeSettlement(settlement);
        } else if (dataType == QuoteSource.REGULAR) {
          title = "Fair Value Method";

          ModelEstimate fairValue = altModel.getModelEstimate();
          volatility = fairValue.getVolatility();

          details = this.describeRegularMethod(fairValue);
        }

        // Describes the description
        if (title != "") {
          // The fair value block uses the volatility taken from the matching estimate, so it only
          // makes sense after a method matched.
          String fairVolatility = this.describeFairValue(altModel, volatility);

          builder.append(title);
          builder.append(EstimationExporter.NEWLINE);
          builder.append(EstimationExporter.NEWLINE);
          builder.append(details);
          builder.append(EstimationExporter.NEWLINE);
          builder.append(EstimationExporter.NEWLINE);
          builder.append(fairVolatility);
        }
      }

      // Retrieves the necessary information from the model
      PricingContext model = quote.getModel();
      // Unlike the block above, this one writes the title and the blank lines even when the spread
      // type matched neither case, which leaves an empty title.
      if (model != null) {
        // Data from the source
        String title = "";
        String details = "";

        // Describes the method matching the spread type
        SpreadType dataType = model.getSpreadType();
        if (dataType == SpreadType.CALENDAR_SPREAD) {
          title = "Calendar Spread Method";

          SpreadStrategy instance = model.getStrategy();
          details = this.describeCalendarSpread(instance);
        } else if (dataType == SpreadType.DIFFERENTIAL) {
          title = "Differential Method";

          SpreadQuote spreadQuote = model.getSpreadQuote();
          details = this.describeOutrightDifferential(spreadQuote);
        }

        // Describes the description
        builder.append(title);
        builder.append(EstimationExporter.NEWLINE);
        builder.append(EstimationExporter.NEWLINE);
        builder.append(details);
      }
    } catch (Throwable thr) {
      ErrorReporter.report(thr, this.getClass(), "OPM - build details representation");
    }

    // Constructs the text
    String representation = builder.toString();
    StringBuilderPool.recycle(builder);
    return representation;
  }

  /**
   * Describes the definition of an original quote.
   *
   * @param altModel Alternative model used
   * @param source Estimation providing the price type
   * @param point Original quote used to estimate a new volatility
   * @return String describing the specified original option
   */
  private String describeOptionReference(EstimationState altModel, EstimateBase source,
      VolatilityPoint2 point) {
    StringBuilder builder = StringBuilderPool.borrow();
    try {
      // Retrieves the necessary quotes
      ContractDetails quote = point.getQuote();
      Contract underlying = quote.getUnderlying();

      // Adds the quote title and definition
      builder.append(EstimationExporter.INDENT);
      // The volatility key uses the estimate's price type, not the point's own, so both points of
      // an interpolation are labelled with the same side. describeOptionReferenceAlt uses the
      // point's price type instead.
      this.appendPadded(formatVolKey(quote, source.getPriceType()), builder, 25, true);
      builder.append(" = Compute(");
      // The quote is cast to Contract. If it is not one, the ClassCastException is reported below
      // and the text built so far is returned.
      builder.append(this.formatKey((Contract)quote, point.getPriceType()));
      builder.append(", ");
      builder.append(this.formatKey(underlying, point.getSecondPriceType()));
      builder.append(", DTE, ROI, Model)");
      builder.append(EstimationExporter.NEWLINE);

      // Adds the value definition
      builder.append(EstimationExporter.INDENT);
      // Value lines are right-aligned in a 25-character column so the " = " of the key line and
      // the value line line up.
      this.appendPadded(this.formatPercentage2(point.getVolatility()), builder, 25, true);
      builder.append(" = Compute(");
      builder.append(this.formatValue((Contract)quote, point.getSpread()));
      builder.append(", ");
      builder.append(this.formatValue(underlying, point.getWeight()));
      builder.append(", ");
      builder.append(this.formatInt(altModel.getCount()));
      builder.append(", ");
      builder.append(this.formatPercentage4(altModel.getSpread()));
      builder.append(", ");
      builder.append(this.describeSource(altModel.getDateRule()));
      builder.append(")");
    } catch (Throwable thr) {
      ErrorReporter.report(thr, this.getClass(), "OPM - build option reference representation");
    }

    // Constructs the text
    String representation = builder.toString();
    StringBuilderPool.recycle(builder);
    return representation;
  }

  /**
   * Describes the definition of an original quote.
   *
   * @param altModel Alternative model used
   * @param reference Data containing the differential volatility
   * @param point Original quote used to estimate a new volatility
   * @return String describing the specified original option
   */
  private String describeOptionReferenceAlt(EstimationState altModel, OutcomeRecord reference,
      VolatilityPoint2 point) {
    StringBuilder builder = StringBuilderPool.borrow();
    try {
      // Retrieves the necessary quotes
      ContractDetails quote = point.getQuote();
      Contract underlying = quote.getUnderlying();

      // Adds the quote title and definition
      builder.append(EstimationExporter.INDENT);
      // Differential points keep their own price type in the key, because each of the three points
      // may be quoted on a different side.
      this.appendPadded(formatVolKey(quote, point.getPriceType()), builder, 25, true);
      builder.append(" = Compute(");
      builder.append(this.formatKey((Contract)quote, point.getPriceType()));
      builder.append(", ");
      builder.append(this.formatKey(underlying, point.getSecondPriceType()));
      builder.append(", DTE, ROI, Model)");
      builder.append(EstimationExporter.NEWLINE);

      // Adds the value definition
      builder.append(EstimationExporter.INDENT);
      this.appendPadded(this.formatPercentage2(point.getVolatility()), builder, 25, true);
      builder.append(" = Compute(");
      builder.append(this.formatValue((Contract)quote, point.getSpread()));
      builder.append(", ");
      builder.append(this.formatValue(underlying, point.getWeight()));
      builder.append(", ");
      builder.append(this.formatInt(altModel.getCount()));
      builder.append(", ");
      builder.append(this.formatPercentage4(altModel.getSpread()));
      builder.append(", ");
      builder.append(this.describeSource(altModel.getDateRule()));
      builder.append(")");
    } catch (Throwable thr) {
      ErrorReporter.report(thr, this.getClass(), "OPM - build option reference representation");
    }

    // Constructs the text
    String representation = builder.toString();
    StringBuilderPool.recycle(builder);
    return representation;
  }

  /**
   * Describes the definition of an interpolated option volatility.
   *
   * @param altModel Alternative model used
   * @param interpolation Data containing the interpolated volatility
   * @return String describing the specified interpolation method
   */
  private String describeInterpolation(EstimationState altModel, BracketEstimate interpolation) {
    StringBuilder builder = StringBuilderPool.borrow();
    try {
      // Retrieves the necessary volatility points
      VolatilityPoint2 point1 = interpolation.getFirstPoint();
      VolatilityPoint2 point2 = interpolation.getSecondPoint();

      // Checks validity of the input
      if (point1 != null && point2 != null) {
        // Adds the interpolation source points
        builder.append(this.describeOptionReference(altModel, interpolation, point1));
        builder.append(EstimationExporter.NEWLINE);
        builder.append(EstimationExporter.NEWLINE);

        builder.append(this.describeOptionReference(altModel, interpolation, point2));
        builder.append(EstimationExporter.NEWLINE);
        builder.append(EstimationExporter.NEWLINE);

        // Adds the quote title and definition
        builder.append(EstimationExporter.INDENT);
        this.appendPadded(formatKey((Contract) interpolation.getQuote(), interpolation.getPriceType()), builder,
            25, true);
        builder.append(" = Interpolation(");
        builder.append(this.formatVolKey(point1.getQuote(), interpolation.getPriceType()));
        builder.append(", ");
        builder.append(this.formatVolKey(point2.getQuote(), interpolation.getPriceType()));
        builder.append(")");
        builder.append(EstimationExporter.NEWLINE);

        // Adds the value definition
        builder.append(EstimationExporter.INDENT);
        this.appendPadded(this.formatPercentage2(interpolation.getVolatility()), builder, 25, true);
        builder.append(" = Interpolation(");
        builder.append(this.formatPercentage2(point1.getVolatility()));
        builder.append(", ");
        builder.append(this.formatPercentage2(point2.getVolatility()));
        builder.append(")");
      }
    } catch (Throwable thr) {
      ErrorReporter.report(thr, this.getClass(), "OPM - build option interpolation method representation");
    }

    // Constructs the text
    String representation = builder.toString();
    StringBuilderPool.recycle(builder);
    return representation;
  }

  /**
   * Describes the fair value model estimation method.
   *
   * @param regularMethod Estimation method used to describe
   * @return String describing the specified fair value method
   */
  private String describeRegularMethod(ModelEstimate regularMethod) {
    StringBuilder builder = StringBuilderPool.borrow();
    try {
      // Retrieves the underlying model used for pricing
      PricingRequest model = regularMethod.getModel();

      // Adds the estimated volatility description
      builder.append(EstimationExporter.INDENT);
      this.appendPadded("Volatility", builder, 25, true);
      builder.append(" = Compute(");
      // The instrument is cast to Contract; the underlying and fallback side give the second input
      // of the computation.
      builder.append(this.formatKey((Contract)model.instrument, model.side));
      builder.append(", ");
      builder.append(this.formatKey(model.underlying, model.fallbackSide));
      builder.append(", DTE, ROI, Model)");
      builder.append(EstimationExporter.NEWLINE);

      // Adds the estimated value definition
      builder.append(EstimationExporter.INDENT);
      this.appendPadded(this.formatPercentage2(model.volatility), builder, 25, true);
      builder.append(" = Compute(");
      builder.append(this.formatValue((Contract)model.instrument, model.price));
      builder.append(", ");
      builder.append(this.formatValue(model.underlying, model.fallbackPrice));
      builder.append(", ");
      // The arguments follow the key line's order: price, underlying price, quantity, weight as a
      // four-digit percentage, then the model.
      builder.append(this.formatInt(model.quantity));
      builder.append(", ");
      builder.append(this.formatPercentage4(model.weight));
      builder.append(", ");
      builder.append(this.describeSource(model.model));
      builder.append(")");
    } catch (Throwable thr) {
      ErrorReporter.report(thr, this.getClass(), "OPM - build option regular method representation");
    }

    // Constructs the text
    String representation = builder.toString();
    StringBuilderPool.recycle(builder);
    return representation;
  }

  /**
   * Describes the settlement estimation method.
   *
   * @param settlement Settlement data
   * @return String describing the settlement option pricing
   */
  private String describeSettlement(EmptyEstimate settlement) {
    StringBuilder builder = StringBuilderPool.borrow();
    try {
      // Adds the value definition
      builder.append(EstimationExporter.INDENT);
      // The estimated key is set equal to the settlement key of the same quote.
      this.appendPadded(this.formatKey((Contract) settlement.getQuote(), settlement.getPriceType()), builder,
          25, true);
      builder.append(" = ");
      builder.append(this.formatKey((Contract) settlement.getQuote(), PriceType.ST));
      builder.append(EstimationExporter.NEWLINE);

      // Adds the volatility definition
      builder.append(EstimationExporter.INDENT);
      // A settlement estimate shows the same volatility on both sides of the equation, since it is
      // taken as is and not computed.
      this.appendPadded(this.formatPercentage2(settlement.getVolatility()), builder, 25, true);
      builder.append(" = ");
      builder.append(this.formatPercentage2(settlement.getVolatility()));
    } catch (Throwable thr) {
      ErrorReporter.report(thr, this.getClass(), "OPM - build option settlement method representation");
    }

    // Constructs the text
    String representation = builder.toString();
    StringBuilderPool.recycle(builder);
    return representation;
  }

  /**
   * Describes the definition of an extrapolation option volatility.
   *
   * @param extrapolation Data containing the extrapolated volatility
   * @return String describing the specified extrapolation method
   */
  private String describeExtrapolation(PairEstimate extrapolation) {
    StringBuilder builder = StringBuilderPool.borrow();
    try {
      // Adds the quote title and definition
      builder.append(EstimationExporter.INDENT);
      this.appendPadded(formatKey((Contract) extrapolation.getQuote(), extrapolation.getPriceType()), builder,
          25, true);
      builder.append(" = Extrapolation(");
      // Start and end quotes are labelled with the estimate's price type, not their own.
      builder.append(this.formatKey((Contract) extrapolation.getStartQuote(), extrapolation.getPriceType()));
      builder.append(", ");
      builder.append(this.formatKey((Contract) extrapolation.getEndQuote(), extrapolation.getPriceType()));
      builder.append(")");
      builder.append(EstimationExporter.NEWLINE);

      // Adds the value definition
      builder.append(EstimationExporter.INDENT);
      this.appendPadded(this.formatPercentage2(extrapolation.getVolatility()), builder, 25, true);
      builder.append(" = Extrapolation(");
      builder.append(this.formatPercentage2(extrapolation.getStartVolatility()));
      builder.append(", ");
      builder.append(this.formatPercentage2(extrapolation.getEndVolatility()));
      builder.append(")");
    } catch (Throwable thr) {
      ErrorReporter.report(thr, this.getClass(), "OPM - build option extrapolation method representation");
    }

    // Constructs the text
    String representation = builder.toString();
    StringBuilderPool.recycle(builder);
    return representation;
  }

  /**
   * Describes the definition of a differential option volatility.
   *
   * @param altModel Alternative model used
   * @param outcome Data containing the differential volatility
   * @return String describing the specified differential method
   */
  private String describeDifferential(EstimationState altModel, OutcomeRecord outcome) {
    StringBuilder builder = StringBuilderPool.borrow();
    try {
      // Retrieves the necessary volatility points
      VolatilityPoint2 point1 = outcome.getPrimaryPoint();
      VolatilityPoint2 point2 = outcome.getSecondaryPoint();
      VolatilityPoint2 point3 = outcome.getTertiaryPoint();

      // Checks validity of the input
      if (point1 != null && point2 != null && point3 != null) {
        // Adds the differential source points
        builder.append(this.describeOptionReferenceAlt(altModel, outcome, point1));
        builder.append(EstimationExporter.NEWLINE);
        builder.append(EstimationExporter.NEWLINE);

        builder.append(this.describeOptionReferenceAlt(altModel, outcome, point2));
        builder.append(EstimationExporter.NEWLINE);
        builder.append(EstimationExporter.NEWLINE);

        builder.append(this.describeOptionReferenceAlt(altModel, outcome, point3));
        builder.append(EstimationExporter.NEWLINE);
        builder.append(EstimationExporter.NEWLINE);

        // Adds the quote title and definition
        builder.append(EstimationExporter.INDENT);
        this.appendPadded(formatKey((Contract) outcome.getQuote(), outcome.getPriceType()), builder, 25, true);
        builder.append(" = ");
        // The same two signs are printed on the key line and the value line, so each term lines up
        // with its value below it.
        builder.append(this.formatVolKey(point1.getQuote(), point1.getPriceType()));
        builder.append(" ");
        builder.append(this.signSymbol(outcome.getFirstSign()));
        builder.append(" ");
        builder.append(this.formatVolKey(point2.getQuote(), point2.getPriceType()));
        builder.append(" ");
        builder.append(this.signSymbol(outcome.getSecondSign()));
        builder.append(" ");
        builder.append(this.formatVolKey(point3.getQuote(), point3.getPriceType()));
        builder.append(EstimationExporter.NEWLINE);

        // Adds the value definition
        builder.append(EstimationExporter.INDENT);
        this.appendPadded(this.formatPercentage2(outcome.getVolatility()), builder, 25, true);
        builder.append(" = ");
        builder.append(this.formatPercentage2(point1.getVolatility()));
        builder.append(" ");
        builder.append(this.signSymbol(outcome.getFirstSign()));
        builder.append(" ");
        builder.append(this.formatPercentage2(point2.getVolatility()));
        builder.append(" ");
        builder.append(this.signSymbol(outcome.getSecondSign()));
        builder.append(" ");
        builder.append(this.formatPercentage2(point3.getVolatility()));
      }
    } catch (Throwable thr) {
      ErrorReporter.report(thr, this.getClass(), "OPM - build option differential method representation");
    }

    // Constructs the text
    String representation = builder.toString();
    StringBuilderPool.recycle(builder);
    return representation;
  }

  /**
   * Describes the description of the fair value computation based on the specified altModel.
   *
   * @param altModel Alternative model used
   * @param newVolatility Estimated volatility
   * @return String describing the new fair value volatility
   */
  private String describeFairValue(EstimationState altModel, double newVolatility) {
    StringBuilder builder = StringBuilderPool.borrow();
    try {
      // Adds the new volatility description
      builder.append(EstimationExporter.INDENT);
      // The reference quote is cast to Contract for both the key and the value; a different type
      // is reported and leaves the text built so far.
      this.appendPadded(
          this.formatKey((Contract)altModel.getReferenceQuote(), altModel.getPriceType()), builder,
          25, true);
      builder.append(" = Fair( Volatility, ");
      builder.append(this.formatKey(altModel.getQuote(), altModel.getSecondaryPriceType()));
      builder.append(", DTE, ROI, Model)");
      builder.append(EstimationExporter.NEWLINE);

      // Adds the new value description
      builder.append(EstimationExporter.INDENT);
      this.appendPadded(
          this.formatValue((Contract)altModel.getReferenceQuote(), altModel.getComputedVolatility()),
          builder, 25, true);
      builder.append(" = Fair( ");
      // The volatility passed in is printed as the input, while the left side shows the computed
      // value from the alternative model.
      builder.append(this.formatPercentage2(newVolatility));
      builder.append(", ");
      builder.append(this.formatValue(altModel.getQuote(), altModel.getSecondaryVolatility()));
      builder.append(", ");
      builder.append(this.formatInt(altModel.getCount()));
      builder.append(", ");
      builder.append(this.formatPercentage4(altModel.getSpread()));
      builder.append(", ");
      builder.append(this.describeSource(altModel.getDateRule()));
      builder.append(")");
    } catch (Throwable thr) {
      ErrorReporter.report(thr, this.getClass(), "OPM - build option fair value representation");
    }

    // Constructs the text
    String representation = builder.toString();
    StringBuilderPool.recycle(builder);
    return representation;
  }

  /**
   * Describes the definition of an outright calendar spread strategy.
   *
   * @param instance Strategy details
   * @return String describing the strategy definition
   */
  private String describeCalendarSpread(SpreadStrategy instance) {
    StringBuilder builder = StringBuilderPool.borrow();
    try {
      // Adds the first line
      builder.append(EstimationExporter.INDENT);
      // The strategy key sits in the right-aligned 25 column; the two legs follow with their own
      // terms.
      this.appendPadded(formatKey(instance.getInstrument(), instance.getSide()), builder, 25, true);
      builder.append(" = ");
      builder.append(this.formatKey(instance.getLegOne(), instance.getTerms()));
      builder.append(" ");
      // The engine sign is used between the two legs on both lines, so the key line and the value
      // line show the same operation.
      builder.append(this.signSymbol(instance.getEngine()));
      builder.append(" ");
      builder.append(this.formatKey(instance.getLegTwo(), instance.getSecondTerms()));

      // Adds the second line
      builder.append(EstimationExporter.NEWLINE);
      builder.append(EstimationExporter.INDENT);
      // The second line repeats the layout with prices, each formatted with its own leg's
      // contract.
      this.appendPadded(this.formatValue(instance.getInstrument(), instance.getPrice()), builder,
          25, true);
      builder.append(" = ");
      builder.append(this.formatValue(instance.getLegOne(), instance.getStrike()));
      builder.append(" ");
      builder.append(this.signSymbol(instance.getEngine()));
      builder.append(" ");
      builder.append(this.formatValue(instance.getLegTwo(), instance.getSecondStrike()));
    } catch (Throwable thr) {
      ErrorReporter.report(thr, this.getClass(), "OPM - build outright calendar spread representation");
    }

    // Constructs the text
    String representation = builder.toString();
    StringBuilderPool.recycle(builder);
    return representation;
  }

  /**
   * Describes the definition of an outright differential spread strategy.
   *
   * @param spreadQuote Strategy details
   * @return String describing the strategy definition
   */
  private String describeOutrightDifferential(SpreadQuote spreadQuote) {
    StringBuilder builder = StringBuilderPool.borrow();
    try {
      // Adds the first line
      builder.append(EstimationExporter.INDENT);
      this.appendPadded(formatKey(spreadQuote.getInstrument(), spreadQuote.getSide()), builder, 25,
          true);
      builder.append(" = ");
      builder.append(this.formatKey(spreadQuote.getNearInstrument(), spreadQuote.getNearSide()));
      builder.append(" ");
      // The estimation method sign joins the near and mid legs and the fallback method sign joins
      // the mid and far legs, on both lines.
      builder.append(this.signSymbol(spreadQuote.getEstimationMethod()));
      builder.append(" ");
      builder.append(this.formatKey(spreadQuote.getMidInstrument(), spreadQuote.getMidSide()));
      builder.append(" ");
      builder.append(this.signSymbol(spreadQuote.getFallbackMethod()));
      builder.append(" ");
      builder.append(this.formatKey(spreadQuote.getFarInstrument(), spreadQuote.getFarSide()));

      // Adds the second line
      builder.append(EstimationExporter.NEWLINE);
      builder.append(EstimationExporter.INDENT);
      // Each leg value is formatted with its own instrument so the price display matches that leg.
      this.appendPadded(this.formatValue(spreadQuote.getInstrument(), spreadQuote.getPrice()),
          builder, 25, true);
      builder.append(" = ");
      builder.append(this.formatValue(spreadQuote.getNearInstrument(), spreadQuote.getNearPrice()));
      builder.append(" ");
      builder.append(this.signSymbol(spreadQuote.getEstimationMethod()));
      builder.append(" ");
      builder.append(this.formatValue(spreadQuote.getMidInstrument(), spreadQuote.getMidPrice()));
      builder.append(" ");
      builder.append(this.signSymbol(spreadQuote.getFallbackMethod()));
      builder.append(" ");
      builder.append(this.formatValue(spreadQuote.getFarInstrument(), spreadQuote.getFarPrice()));
    } catch (Throwable thr) {
      ErrorReporter.report(thr, this.getClass(), "OPM - build outright differential representation");
    }

    // Constructs the text
    String representation = builder.toString();
    StringBuilderPool.recycle(builder);
    return representation;
  }

  /**
   * Formats the key of a contract price, as contract name and price type.
   *
   * @param contract Contract to describe
   * @param newType Price type to describe
   * @return Key of the contract price, or an empty string without contract
   */
  private String formatKey(Contract contract, PriceType newType) {
    // A null contract yields an empty key instead of failing, so callers may pass contracts that
    // were never set.
    if (contract == null) {
      return "";
    }
    // For example, a contract named "X" with BID gives "X.BD". Unmapped or null types give "X.?".
    return contract.getName() + "." + this.describePriceType(newType);
  }

  /**
   * Formats a contract price, placing negative values between parentheses.
   *
   * @param contract Contract of the price
   * @param newValue New value to format
   * @return Formatted price
   */
  private String formatValue(Contract contract, double newValue) {
    String value = PriceConverter.formatPrice(contract, newValue);
    // Double.compare treats -0.0 as less than 0.0, so -0.0 is wrapped too. NaN compares greater,
    // so it is never wrapped. For example, -1.5 comes out as its formatted price inside "(" and
    // ")".
    if (Double.compare(newValue, 0) < 0) {
      return "(" + value + ")";
    }
    return value;
  }

  /**
   * Gets a two letters description of this type.
   *
   * @param newType Type to describe
   * @return Two letter description
   */
  private String describePriceType(PriceType newType) {
    if (newType == PriceType.BID) {
      return "BD";
    } else if (newType == PriceType.ASK) {
      return "AK";
    } else if (newType == PriceType.ST) {
      return "ST";
    } else if (newType == PriceType.PS) {
      return "PS";
    } else if (newType == PriceType.LS) {
      return "LS";
    } else if (newType == PriceType.TRADING_ASK) {
      return "TA";
    } else if (newType == PriceType.TRADING_BID) {
      return "TB";
    } else if (newType == PriceType.AVG) {
      return "BA";
    }
    // Any type not listed above, including null, maps to "?" so the output never fails on a new
    // price type.
    return "?";
  }

  /**
   * Formats a volatility key description.
   *
   * @param details Contract details of the volatility
   * @param newType Price type used
   * @return String representation of the volatility key
   */
  private String formatVolKey(ContractDetails details, PriceType newType) {
    // A null details value prints as "?", giving for example "Vol(?.BD)".
    String detailsKey = details == null ? "?" : details.toString();
    return "Vol(" + detailsKey + "." + this.describePriceType(newType) + ")";
  }

  /**
   * Formats a percentage value with two digits.
   *
   * @param volatility Value to format as percentage
   * @return Rounded value with two digits
   */
  private String formatPercentage2(double volatility) {
    // The fraction is scaled to percent before formatting, so 0.2534 is passed as 25.34 with
    // format code '2'.
    return PriceCodec.formatValue('2', volatility * 100);
  }

  /**
   * Formats a percentage value with four digits.
   *
   * @param volatility Value to format as percentage
   * @return Rounded value with four digits
   */
  private String formatPercentage4(double volatility) {
    // Same scaling as formatPercentage2 with format code '4'. For example, 0.0125 is passed as
    // 1.25.
    return PriceCodec.formatValue('4', volatility * 100);
  }

  /**
   * Formats an integer value.
   *
   * @param value Integer value to format
   * @return Text of the value
   */
  private String formatInt(int value) {
    return String.valueOf(value);
  }

  /**
   * Describes the pricing model of a volatility quote.
   *
   * @param model Pricing model
   * @return String describing the model
   */
  private String describeSource(PricingModel model) {
    // A null model prints as "Unknown" so the Compute(...) line stays complete.
    return model == null ? "Unknown" : model.toString();
  }

  /**
   * Gets the ASCII character representing the specified sign.
   *
   * @param sign Sign to check
   * @return Symbol representing the specified sign
   */
  private String signSymbol(Sign2 sign) {
    if (sign == Sign2.PLUS) {
      return "+";
    } else if (sign == Sign2.MINUS) {
      return "-";
    } else {
      // Null and any sign other than plus or minus print as "?".
      return "?";
    }
  }

  /**
   * Appends padded text to the specified string builder.
   *
   * @param textToAppend Text to append to the string builder
   * @param builder String builder to append to
   * @param fieldWidth Number of characters to occupy
   * @param indentRight True to align the text to the right
   */
  private void appendPadded(String textToAppend, StringBuilder builder, int fieldWidth,
      boolean indentRight) {
    // Pads before the text
    int spacesNeeded = fieldWidth - textToAppend.length();
    if (indentRight) {
      for (int i = 0; i < spacesNeeded; i++) {
        builder.append(' ');
      }
    }

    // Adds the text
    builder.append(textToAppend);

    // Pads after the text
    if (!indentRight) {
      for (int i = 0; i < spacesNeeded; i++) {
        builder.append(' ');
      }
    }
  }
}
