/*
 * Maps short indicator codes such as "SMA" or "CDLH" to concrete indicator classes, builds and
 * configures instances, and answers category and listing questions for the chart layer. A lazily
 * created singleton wraps an IndicatorRegistry2 table of IndicatorEntry descriptors, which decides
 * which codes are enabled and which modes allow them. A fixed static list of built-in codes,
 * together with a provisioning feature check, decides whether indicators from
 * IndicatorBuilderManager join the lookups. Bare instances come from newIndicator; createIndicator
 * adds the descriptor checks, a numbered label and settings-cache registration, and
 * createFromDescription parses a "CODE(v1,v2,...)" string on top of that. An instance obtained
 * through createIndicator is handed back to releaseIndicator, which undoes the cache registration
 * and disposes it.
 */
package CVS.chart;

import CVS.Provisioning;
import CVS.ProductConfig;
import CVS.indicator.builder.IndicatorBuilderManager;
import CVS.indicators.AccumulationDistributionIndicator;
import CVS.indicators.AlligatorIndicator;
import CVS.indicators.AllMonthsVolumeOpenInterest;
import CVS.indicators.AroonStudy;
import CVS.indicators.Vis1Indicator;
import CVS.indicators.Vis2Indicator;
import CVS.indicators.AtmVolatilityStudy;
import CVS.indicators.AverageTrueRange;
import CVS.indicators.BalanceOfPowerIndicator;
import CVS.indicators.BandIndicator;
import CVS.indicators.BetaIndicator;
import CVS.indicators.BollingerBandWidth;
import CVS.indicators.BollingerBands;
import CVS.indicators.BollingerPercentB;
import CVS.indicators.CamarillaPivots;
import CVS.indicators.CashIndexChart;
import CVS.indicators.ColorBarMovingAverage;
import CVS.indicators.CommodityChannelIndex;
import CVS.indicators.CotIndicator;
import CVS.indicators.DailySimpleMovingAverage;
import CVS.indicators.DailyWeightedMovingAverage;
import CVS.indicators.DirectionalMovementIndicator;
import CVS.indicators.DonchianChannels;
import CVS.indicators.ElderAutoEnvelope;
import CVS.indicators.ElderForceIndexIndicator;
import CVS.indicators.ElderImpulseColorBar;
import CVS.indicators.ElderMacdHistogramIndicator;
import CVS.indicators.ElliottWaveOscillator;
import CVS.indicators.EmaSignalIndicator;
import CVS.indicators.EmaTrackIndicator;
import CVS.indicators.EmaTrendIndicator;
import CVS.indicators.Envelopes;
import CVS.indicators.FastStochastics;
import CVS.indicators.FastStochasticsIndicator;
import CVS.indicators.FeltonMacd;
import CVS.indicators.FeltonStochastics;
import CVS.indicators.Fractal;
import CVS.indicators.FullStochastics;
import CVS.indicators.HeikenAshi;
import CVS.indicators.HeikenAshiColorBar;
import CVS.indicators.FormulaField;
import CVS.indicators.HighLowMovingAverage;
import CVS.indicators.HighLowPreviousSettlement;
import CVS.indicators.HighestHighIndicator;
import CVS.indicators.HighestHighLowestLowIndicator;
import CVS.indicators.HistoricalVolatilityStudy;
import CVS.indicators.IchimokuCloudIndicator;
import CVS.indicators.ImpliedVolatility;
import CVS.indicators.ItiMiddleBand;
import CVS.indicators.ItiRsi;
import CVS.indicators.KaufmanAmaBinaryWave;
import CVS.indicators.KcdIndicator;
import CVS.indicators.KdjIndicator;
import CVS.indicators.KeltnerChannel;
import CVS.indicators.LinearRegressionAngle;
import CVS.indicators.LinearRegressionIntercept;
import CVS.indicators.LowestLowIndicator;
import CVS.indicators.MacdIndicator;
import CVS.indicators.MacdIndicator2;
import CVS.indicators.MacdXoverIndicator;
import CVS.indicators.MomentumIndicator;
import CVS.indicators.MoneyFlowIndexIndicator;
import CVS.indicators.NormalizedAverageTrueRangeIndicator;
import CVS.indicators.OnBalanceVolumeIndicator;
import CVS.indicators.OpenInterestIndicator;
import CVS.indicators.ParabolicSarIndicator;
import CVS.indicators.PercentIndicator;
import CVS.indicators.PivotPoints;
import CVS.indicators.PriceChannelIndicator;
import CVS.indicators.RateOfChange;
import CVS.indicators.RegressionLineSlope;
import CVS.indicators.RegressionLines;
import CVS.indicators.RelativeStrengthIndex;
import CVS.indicators.SlowStochastics;
import CVS.indicators.SlowStochastics2;
import CVS.indicators.SpHourlyAdvisory;
import CVS.indicators.StandardDeviationBands;
import CVS.indicators.StandardDeviationIndicator;
import CVS.indicators.StochasticRsiIndicator;
import CVS.indicators.SwinglinesIndicator;
import CVS.indicators.TdReiIndicator;
import CVS.indicators.TrixIndicator;
import CVS.indicators.TrsiIndicator;
import CVS.indicators.TsfIndicator;
import CVS.indicators.TwapIndicator;
import CVS.indicators.TwapPropertiesDialog;
import CVS.indicators.UpDownVolumeStudy;
import CVS.indicators.VolumeOpenInterestStudy;
import CVS.indicators.VwapIndicator;
import CVS.indicators.VwapPropertyHandler;
import CVS.indicators.WeightedClose;
import CVS.indicators.WildersAdx;
import CVS.indicators.WilliamsAccumulationDistribution;
import CVS.indicators.WilliamsPercentR;
import CVS.indicators.WoodiesCci;
import CVS.indicators.YieldStudy;
import CVS.indicators.movingaverage.DoubleExponentialMovingAverage;
import CVS.indicators.movingaverage.ExponentialMovingAverage;
import CVS.indicators.movingaverage.KaufmanAdaptiveMovingAverage;
import CVS.indicators.movingaverage.SimpleMovingAverage;
import CVS.indicators.movingaverage.SmoothedMovingAverage;
import CVS.indicators.movingaverage.T3MovingAverage;
import CVS.indicators.movingaverage.TriangularMovingAverage;
import CVS.indicators.movingaverage.TripleExponentialMovingAverage;
import CVS.indicators.movingaverage.VariableMovingAverage;
import CVS.indicators.movingaverage.WeightedMovingAverage;
import CVS.candle.pattern2.AdvanceBlock;
import CVS.candle.pattern2.BearishAbandonedBabyPattern;
import CVS.candle.pattern2.BearishBeltHoldPattern;
import CVS.candle.pattern2.BearishBreakawayPattern;
import CVS.candle.pattern2.BearishClosingMarubozuPattern;
import CVS.candle.pattern2.BearishCounterattackPattern;
import CVS.candle.pattern2.BearishDojiStarPattern;
import CVS.candle.pattern2.BearishDragonflyDojiPattern;
import CVS.candle.pattern2.BearishEngulfingPattern;
import CVS.candle.pattern2.BearishGravestoneDojiPattern;
import CVS.candle.pattern2.BearishHaramiCrossPattern;
import CVS.candle.pattern2.BearishHaramiPattern;
import CVS.candle.pattern2.BearishHikkakePattern;
import CVS.candle.pattern2.BearishKickingPattern;
import CVS.candle.pattern2.BearishMarubozuPattern;
import CVS.candle.pattern2.BearishModifiedHikkake;
import CVS.candle.pattern2.BearishSeparatingLines;
import CVS.candle.pattern2.BearishStalled;
import CVS.candle.pattern2.BearishStickSandwich;
import CVS.candle.pattern2.BearishThreeLineStrike;
import CVS.candle.pattern2.BearishThrusting;
import CVS.candle.pattern2.BearishTriStar;
import CVS.candle.pattern2.BlackSpinningTop;
import CVS.candle.pattern2.BullishAbandonedBaby;
import CVS.candle.pattern2.BullishBeltHold;
import CVS.candle.pattern2.BullishBreakaway;
import CVS.candle.pattern2.BullishClosingMarubozu;
import CVS.candle.pattern2.BullishCounterattack;
import CVS.candle.pattern2.BullishDojiStar;
import CVS.candle.pattern2.BullishDragonflyDoji;
import CVS.candle.pattern2.BullishEngulfing;
import CVS.candle.pattern2.BullishGravestoneDoji;
import CVS.candle.pattern2.BullishHarami;
import CVS.candle.pattern2.BullishHaramiCross;
import CVS.candle.pattern2.BullishHikkake;
import CVS.candle.pattern2.BullishKicking;
import CVS.candle.pattern2.BullishMarubozu;
import CVS.candle.pattern2.BullishModifiedHikkake;
import CVS.candle.pattern2.BullishSeparatingLines;
import CVS.candle.pattern2.BullishStalled;
import CVS.candle.pattern2.BullishStickSandwich;
import CVS.candle.pattern2.BullishThreeLineStrike;
import CVS.candle.pattern2.BullishThrusting;
import CVS.candle.pattern2.BullishTriStar;
import CVS.candle.pattern2.ConcealingBabySwallow;
import CVS.candle.pattern2.DarkCloudCover;
import CVS.candle.pattern2.Doji;
import CVS.candle.pattern2.DownGapSideBySideWhiteLines;
import CVS.candle.pattern2.DownsideGapThreeMethods;
import CVS.candle.pattern2.DownsideTasukiGap;
import CVS.candle.pattern2.EveningDojiStar;
import CVS.candle.pattern2.EveningStar;
import CVS.candle.pattern2.FallingThreeMethods;
import CVS.candle.pattern2.Hammer;
import CVS.candle.pattern2.HangingMan;
import CVS.candle.pattern2.HighWaveCandle;
import CVS.candle.pattern2.HomingPigeon;
import CVS.candle.pattern2.IdenticalThreeCrows;
import CVS.candle.pattern2.InNeck;
import CVS.candle.pattern2.InvertedHammer;
import CVS.candle.pattern2.LadderBottom;
import CVS.candle.pattern2.LadderTopPattern;
import CVS.candle.pattern2.LongLeggedDojiPattern;
import CVS.candle.pattern2.LongLineCandlePattern;
import CVS.candle.pattern2.MatHoldPattern;
import CVS.candle.pattern2.MatchingHighPattern;
import CVS.candle.pattern2.MatchingLowPattern;
import CVS.candle.pattern2.MorningDojiStarPattern;
import CVS.candle.pattern2.MorningStarPattern;
import CVS.candle.pattern2.OnNeckPattern;
import CVS.candle.pattern2.PiercingLinePattern;
import CVS.candle.pattern2.RickshawManPattern;
import CVS.candle.pattern2.RisingThreeMethodsPattern;
import CVS.candle.pattern2.ShootingStarPattern;
import CVS.candle.pattern2.ShortLineCandlePattern;
import CVS.candle.pattern2.ThreeBlackCrowsPattern;
import CVS.candle.pattern2.ThreeInsideDownPattern;
import CVS.candle.pattern2.ThreeInsideUpPattern;
import CVS.candle.pattern2.ThreeOutsideDown;
import CVS.candle.pattern2.ThreeOutsideUp;
import CVS.candle.pattern2.ThreeStarsInTheSouth;
import CVS.candle.pattern2.ThreeWhiteSoldiers;
import CVS.candle.pattern2.TwoCrows;
import CVS.candle.pattern2.UniqueThreeRiver;
import CVS.candle.pattern2.UpGapSideBySideWhiteLines;
import CVS.candle.pattern2.UpsideGapThreeMethods;
import CVS.candle.pattern2.UpsideGapTwoCrows;
import CVS.candle.pattern2.UpsideTasukiGap;
import CVS.candle.pattern2.WhiteSpinningTop;
import CVS.q.c.m.mbox.MboxHistogram;
import CVS.q.c.m.mbox.MboxWave;
import CVS.q.c.m.oscillators.AroonOscillator;
import CVS.q.c.m.oscillators.AwesomeOscillator;
import CVS.q.c.m.oscillators.ChaikinOscillator;
import CVS.q.c.m.oscillators.ChandeMomentumOscillator;
import CVS.q.c.m.oscillators.DetrendedPriceOscillator;
import CVS.q.c.m.oscillators.ExponentialOscillator;
import CVS.q.c.m.oscillators.KasePeakOscillator;
import CVS.q.c.m.oscillators.LineOscillator;
import CVS.q.c.m.oscillators.Oscillator;
import CVS.q.c.m.oscillators.PpoOscillator;
import CVS.q.c.m.oscillators.SmoothedOscillator;
import CVS.q.c.m.oscillators.UltimateOscillator;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;
import CVS.util.StringSplitter;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * The mutable state is the descriptor table and the label counter, and the listing and creation
 * methods synchronize on the singleton while using them. getCategory and getIndicatorNames read no
 * instance field at all; they work only from string comparisons, the static list and provisioning.
 */
public class IndicatorRegistry {
    /**
     * The single shared registry, created on the first getInstance call. Being volatile and set
     * inside the synchronized accessor, every thread that reads it sees the same fully constructed
     * object.
     */
    private static volatile IndicatorRegistry instance = null;
    /**
     * The descriptor table consulted for enablement, mode permission, titles and types, where each
     * IndicatorEntry pairs an internal code with those settings. reset reloads it in place, so
     * this field is never replaced after construction.
     */
    private IndicatorRegistry2 indicators = new IndicatorRegistry2();
    /**
     * The suffix for labels assigned by createIndicator. It runs from 0 to 99999 and then wraps
     * back to 0, so labels repeat after 100000 creations and cannot serve as unique identifiers.
     */
    private long nameCounter = 0;
    /**
     * The built-in codes known without any provisioning, held in the insertion order of the static
     * block. getIndicatorNames hands it out as is, while getAllNames copies it, merges builder
     * names and sorts the result.
     */
    private static final ObjectListView indicatorNames;

    static {
        // The order of additions here is the order getIndicatorNames exposes. Codes are compared
        // case sensitively elsewhere, so each string must match its branch in newIndicator
        // character for character, or the listed code creates nothing.
        ObjectList names = new ObjectList();
        names.add("ALGT");
        names.add("AO");
        names.add("BB");
        names.add("BB%");
        names.add("BBW");
        names.add("CPVP");
        names.add("CCI");
        names.add("DMI");
        names.add("DPO");
        names.add("DSMA");
        names.add("DWMA");
        names.add("EMA");
        names.add("ENV");
        names.add("EOSC");
        names.add("EWO");
        names.add("FLTMACD");
        names.add("FLTSTO");
        names.add("FSTSTO");
        names.add("HH");
        names.add("HLMA");
        names.add("KC");
        names.add("LL");
        names.add("LOSC");
        names.add("MACD");
        names.add("MACDX");
        names.add("EMACD");
        names.add("EFI");
        names.add("KPO");
        names.add("KCD");
        names.add("MOM");
        names.add("OBV");
        names.add("OSC");
        names.add("PAR");
        names.add("PCT");
        names.add("PVP");
        names.add("PC");
        names.add("PPO");
        names.add("RL");
        names.add("RLS");
        names.add("ROC");
        names.add("RSI");
        names.add("SDB");
        names.add("SHMA");
        names.add("SLWSTO");
        names.add("SMA");
        names.add("SOSC");
        names.add("SSTO");
        names.add("STO");
        names.add("SWG");
        names.add("TMA");
        names.add("TRIX");
        names.add("TRSI");
        names.add("VMA");
        names.add("VOL");
        names.add("VOLTATM");
        names.add("VOLT");
        names.add("IVOLT");
        names.add("WAD");
        names.add("WADX");
        names.add("WMA");
        names.add("WPR");
        names.add("WTCL");
        names.add("CHY");
        names.add("COT");
        names.add("SPH");
        names.add("CB_MA");
        names.add("ATR");
        names.add("HA");
        names.add("HAS");
        names.add("CB_HA");
        names.add("CB_EIS");
        names.add("ITIEMASGN");
        names.add("ITIEMATRK");
        names.add("ITIEMATRD");
        names.add("ITIMIDBND");
        names.add("ITIBND");
        names.add("ITIMACD");
        names.add("ITISTO");
        names.add("ITIRSI");
        names.add("IC");
        names.add("KAMA");
        names.add("DEMA");
        names.add("TEMA");
        names.add("T3MA");
        names.add("STD");
        names.add("KAMABW");
        names.add("AVOI");
        names.add("TDREI");
        names.add("AD");
        names.add("DC");
        names.add("CO");
        names.add("CMO");
        names.add("AROON");
        names.add("AROSC");
        names.add("BOP");
        names.add("ULTOSC");
        names.add("STORSI");
        names.add("MFI");
        names.add("TSF");
        names.add("NATR");
        names.add("LRA");
        names.add("LRI");
        names.add("BETA");
        names.add("EAE");
        names.add("WCCI");
        names.add("OI");
        names.add("UDV");
        names.add("YIELD");
        names.add("ASV1");
        names.add("ASV2");
        names.add("FRACTAL");
        // Codes beginning with CDL are candlestick patterns. getCategory recognises them only by
        // comparing against its own explicit list, so a new CDL code must be added there as well
        // as to newIndicator, or it is reported as "Classic".
        names.add("CDLD");
        names.add("CDL2C");
        names.add("CDL3BC");
        names.add("CDL3WS");
        names.add("CDLBLE");
        names.add("CDLBRE");
        names.add("CDL3IU");
        names.add("CDL3ID");
        names.add("CDL3OU");
        names.add("CDL3OD");
        names.add("CDLBL3");
        names.add("CDLBR3");
        names.add("CDLBLBH");
        names.add("CDLBRBH");
        names.add("CDLBLB");
        names.add("CDLBRB");
        names.add("CDLBLCM");
        names.add("CDLBRCM");
        names.add("CDLBLM");
        names.add("CDLBRM");
        names.add("CDLCBS");
        names.add("CDLBLC");
        names.add("CDLBRC");
        names.add("CDLBLDS");
        names.add("CDLBRDS");
        names.add("CDLBLDD");
        names.add("CDLBRDD");
        names.add("CDLEDS");
        names.add("CDLMDS");
        names.add("CDLES");
        names.add("CDLMS");
        names.add("CDLBRGD");
        names.add("CDLBLGD");
        names.add("CDLBLHR");
        names.add("CDLBRHR");
        names.add("CDLBLHRC");
        names.add("CDLBRHRC");
        names.add("CDLHP");
        names.add("CDLBLAB");
        names.add("CDLBRAB");
        names.add("CDL3SS");
        names.add("CDLDCC");
        names.add("CDLAB");
        names.add("CDLI3C");
        names.add("CDLIN");
        names.add("CDLON");
        names.add("CDLDGW");
        names.add("CDLUGW");
        names.add("CDLH");
        names.add("CDLHM");
        names.add("CDLML");
        names.add("CDLMH");
        names.add("CDLHW");
        names.add("CDLIH");
        names.add("CDLSS");
        names.add("CDLPL");
        names.add("CDLRM");
        names.add("CDLR3M");
        names.add("CDLF3M");
        names.add("CDLBLSL");
        names.add("CDLBRSL");
        names.add("CDLMHO");
        names.add("CDLBLK");
        names.add("CDLBRK");
        names.add("CDLLB");
        names.add("CDLLT");
        names.add("CDLLLD");
        names.add("CDLWST");
        names.add("CDLBST");
        names.add("CDLUG2C");
        names.add("CDLUG3M");
        names.add("CDLDG3M");
        names.add("CDLU3R");
        names.add("CDLBLTS");
        names.add("CDLBRTS");
        names.add("CDLBLTH");
        names.add("CDLBRTH");
        names.add("CDLBLSTS");
        names.add("CDLBRSTS");
        names.add("CDLBLSP");
        names.add("CDLBRSP");
        names.add("CDLUTG");
        names.add("CDLDTG");
        names.add("CDLLLC");
        names.add("CDLSLC");
        names.add("CDLBLHK");
        names.add("CDLBRHK");
        names.add("CDLBLHKM");
        names.add("CDLBRHKM");
        names.add("HLPS");
        names.add("KDJ");
        names.add("TWAP");
        names.add("VWAP");
        names.add("HHLL");
        // The two MBOX codes contain a space and are matched verbatim in newIndicator.
        // createFromDescription still handles them, because it cuts the code at the first '('
        // rather than at whitespace.
        names.add("MBOX Wave");
        names.add("MBOX Histogram");

        // getView wraps the filled list, and nothing in this class adds to it afterwards. Every
        // caller of getIndicatorNames therefore shares the same fixed set of built-in codes.
        indicatorNames = names.getView();
    }

    /**
     * Lazy creation under the class lock: the first caller constructs the registry, and with it
     * the descriptor table. Every later caller receives that same object.
     */
    public static synchronized IndicatorRegistry getInstance() {
        if (instance == null)
            instance = new IndicatorRegistry();

        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain a registry.
     */
    private IndicatorRegistry() {
    }

    /**
     * Asks the descriptor table to reload. This changes what isRegistered, listNames,
     * listNamesByType and createIndicator see from then on. This class does not revisit indicators
     * already created, which keep the enabled flag copied at their creation.
     */
    public void reset() {
        indicators.reloadIndicators();
    }

    /**
     * checks if a given indicator is registered and allowed to be used
     *
     * @param name name of the indicator
     * @return whether it is registered and allowed
     */
    public boolean isRegistered(String name) {
        // Delegates entirely to the descriptor table's enablement check and takes no mode. A code
        // can appear in indicatorNames and still report false here, and a true result does not
        // mean createIndicator will accept it for every mode.
        return indicators.isEnabled(name);
    }

    /**
     * list all currently registered indicators
     *
     * @param type the name of the type you want
     * @param mode the type of indicators
     * @return an enumeration of indicator names
     */
    public synchronized Enumeration listNames(String type, byte mode) {
        // A fresh Vector on each call, sized to the descriptor count. The returned Enumeration
        // walks this private copy, so a later reset does not change what the caller iterates.
        Vector names = new Vector(indicators.getCount());

        for (int i = 0; i < indicators.getCount(); i++) {
            IndicatorEntry descriptor = indicators.getIndicator(i);
            // Matches on the descriptor's title unless type is the literal "All", which accepts
            // every title; both branches still require the mode to be allowed. Example:
            // listNames("All", m) yields every code whose descriptor allows m. type must not be
            // null, because type.equals is reached whenever the title does not match.
            if ((descriptor.getTitle().equals(type) || type.equals("All")) && descriptor.isSettingAllowed(mode)) {
                names.addElement(descriptor.getName());
            }
        }

        // The names come out in the descriptor table's index order; no sorting happens here.
        return names.elements();
    }

    /**
     * creates and initializes an indicator from the signature of its internal name and all parameters
     *
     * @param nameAndParams the indicator specification
     * @return the initialized indicator or null on any error
     */
    public synchronized AbstractIndicator createFromDescription(String nameAndParams) {
        // Declared outside the try so the catch block can release an indicator that was created
        // but failed during configuration.
        AbstractIndicator indicator = null;

        try {
            //extract the internal name
            int pos = nameAndParams.indexOf('(');
            // Text before the first '(' is the code, or the whole string when there is none. Mode
            // 0 is always passed, so a descriptor that disallows mode 0 makes this return null.
            // Example: "SMA(14,close)" gives pos 3 and code "SMA"; a plain "SMA" creates an
            // indicator with default settings and skips parameter parsing.
            indicator = createIndicator(pos >= 0 ? nameAndParams.substring(0, pos) : nameAndParams, (byte) 0);

            // Parameters are applied only when a '(' was present and creation succeeded. A null
            // from createIndicator falls straight through to return null, and no error is
            // reported.
            if (indicator != null && pos >= 0) {
                // The closing ')' is optional: "SMA(14,close)" and "SMA(14,close" both yield the
                // parameter text "14,close". Only a ')' in the final position is stripped, so
                // "SMA(14)x" yields "14)x".
                String params = null;

                //extract the parameter string
                if (nameAndParams.charAt(nameAndParams.length() - 1) == ')')
                    params = nameAndParams.substring(pos + 1, nameAndParams.length() - 1);
                else
                    params = nameAndParams.substring(pos + 1);

                //split parameters
                StringSplitter st = new StringSplitter(params, ',');
                // Tokens are stored by position. The i-th token is later paired with the i-th name
                // part, so an omitted or reordered slot shifts every following value onto the
                // wrong property.
                ObjectList l = new ObjectList(st.countTokens());

                while (st.hasMore()) l.add(st.nextToken());

                // All tokens are in l at this point, so the splitter is released before the
                // property loop and is not used again.
                st.release(); st = null;

                // The factory is consulted only for each property's type name, which selects how
                // the token text is parsed.
                PropertyFactory factory = PropertyFactory.getInstance();
                // The index into the token list. It advances once per name part whether or not
                // that part is applied, which keeps names and values aligned.
                int idx = 0;

                //iterate over the property names in order and apply the matching values to the indicator
                for (Iterator iter = indicator.iterateNameParts(); iter.hasNext();) {
                    String key = (String)iter.next();
                    String value = (String)l.get(idx++);
                    // A null token leaves that property at its default; idx has already advanced,
                    // so alignment is kept.
                    if (value == null) continue;

                    Property property = indicator.getProperty(key);
                    // A name with no matching property is skipped instead of failing the whole
                    // description.
                    if (property == null) continue;

                    // Reset on each pass, so a type name that matches no branch, or a parse that
                    // fails, leaves nothing to apply.
                    Object parsed = null;

                    try {
                        // The type name picks the parser. "bool", "int", "double" and "price" are
                        // parsed from text, "string" is used unchanged, "color" values are
                        // discarded, and any other type name leaves parsed null so the value is
                        // ignored.
                        String ptype = factory.typeName(property);

                        // Boolean.parseBoolean never throws. Anything other than "true" in some
                        // letter case gives false, so a mistyped flag becomes false without any
                        // report.
                        if (ptype.equals("bool"))
                            parsed = Boolean.parseBoolean(value);
                        else if (ptype.equals("int"))
                            parsed = Integer.parseInt(value);
                        else if (ptype.equals("double"))
                            parsed = Double.parseDouble(value);
                        else if (ptype.equals("string"))
                            parsed = value;
                        else if (ptype.equals("color"))
                            parsed = null; //ignored
                        else if (ptype.equals("price"))
                            parsed = Double.parseDouble(value);
                    } catch (Throwable t) {
                        // A bad number, for example "abc" for an int, is reported and only that
                        // property is skipped. The indicator is still configured with its
                        // remaining values and returned.
                        ErrorReporter.report(t, getClass(), "parse property value:" + value);
                    }

                    if (parsed == null) continue;

                    // Reached only with a non-null parsed value, so defaults survive for skipped,
                    // unparseable and colour entries.
                    property.setValue(parsed);
                }

                // The token list is no longer needed once the values are applied, so it is
                // released here.
                l.release(); l = null;
            }
        } catch (Throwable t) {
            // Any failure outside the per-value parsing, such as a null description or a setValue
            // that throws, is reported here. An indicator already created is released, so its
            // settings-cache registration is undone before null is returned.
            ErrorReporter.report(t, getClass(), "create indicator based on description");
            if (indicator != null) releaseIndicator(indicator);
            indicator = null;
        }

        return indicator;
    }

    /**
     * create a new indicator based on its internal name
     *
     * @param name the indicator name
     * @return a newly created indicator or null
     */
    public synchronized AbstractIndicator createIndicator(String name, byte mode) {
        // Looks up the exact code in the descriptor table. An unknown code, or one whose
        // descriptor disallows the mode, returns null before any object is built.
        IndicatorEntry descriptor = indicators.findIndicator(name);
        AbstractIndicator newIndi = null;

        //the indicator doesn't exist or isn't allowed for the mode
        if (descriptor == null) return null;
        else if (!descriptor.isSettingAllowed(mode)) return null;

        try {
            // The descriptor table only gates the code; the class itself comes from the name chain
            // in newIndicator. A descriptor with no matching branch there therefore still yields
            // null.
            newIndi = newIndicator(name);
            if (newIndi == null) return null;

            //assign a numbered label
            newIndi.setLabel(newIndi.getTypeName() + " " + String.valueOf(nameCounter));

            // The label uses the counter value from before the increment. The first indicator gets
            // "<type name> 0" and the 100000th gets "<type name> 99999", after which the counter
            // returns to 0. A null from newIndicator returns earlier, so failed creations use up
            // no number.
            if (++nameCounter == 100000) nameCounter = 0;
        } catch (Throwable t) {
            // A throw during construction leaves newIndi null and the method returns null. A throw
            // from setLabel leaves the instance set, so it is still enabled and registered below,
            // just without its numbered label.
            ErrorReporter.report(t, getClass(), "create indicator for: " + name);
        }

        if (newIndi != null) {
            // The enabled flag is copied from the descriptor once, at creation time.
            newIndi.setEnabled(descriptor.isEnabled());

            // Settings-cache registration depends on the product type. releaseIndicator tests the
            // same condition, so every register here has a matching unregister there.
            if (ProductConfig.getProductType() != 1)
                IndicatorSettingsCache.getInstance().register(newIndi);
        }

        return newIndi;
    }

    /**
     * dispose of an indicator in a safe way.
     *
     * @param listener the indicator to dispose of
     */
    public synchronized void releaseIndicator(AbstractIndicator listener) {
        // Guarded by isDisposed, so releasing the same instance a second time does nothing.
        // listener must not be null, because it is dereferenced before anything else.
        if (listener.isDisposed()) return;

        if (ProductConfig.getProductType() != 1)
            IndicatorSettingsCache.getInstance().unregister(listener);
        // The cache entry is removed before dispose runs, so the cache is never left holding an
        // indicator that is already disposed.
        listener.dispose();
    }

    public String getTypeName(AbstractIndicator indicator) {
        // Categorises by the instance's type name. The result differs from "Classic" only when
        // getTypeName returns one of the codes compared in getCategory, or the name of a builder
        // indicator.
        return getCategory(indicator.getTypeName());
    }

    /**
     * returns the corresponding type name of the indicator with the specified name
     *
     * @param indicatorName name of a registered indicator
     * @return the corresponding indicator type, "Classic" if none of the other categories applies
     */
    public String getCategory(String indicatorName) {
        // Pure string comparison in three stages. First, a few fixed codes map to "Show" or "Color
        // Bar". Next, if the provisioning feature is present, a name known to
        // IndicatorBuilderManager maps to "Custom". Finally, the CDL pattern codes map to "Candle
        // Pattern" and everything else to "Classic". Example: "HH" gives "Show", "CDLH" gives
        // "Candle Pattern", and "RSI" gives "Classic" unless a builder indicator of that name
        // exists.
        if (indicatorName.equals("HH"))
            return "Show";
        else if (indicatorName.equals("LL"))
            return "Show";
        else if (indicatorName.equals("ASV1"))
            return "Show";
        else if (indicatorName.equals("ASV2"))
            return "Show";
        else if (indicatorName.equals("PCT"))
            return "Show";
        else if (indicatorName.equals("FRACTAL"))
            return "Show";
        else if (indicatorName.equals("SPH"))
            return "Show";
        else if (indicatorName.equals("CB_MA"))
            return "Color Bar";
        else if (indicatorName.equals("CB_HA"))
            return "Color Bar";
        else if (indicatorName.equals("CB_EIS"))
            return "Color Bar";
        else if (Provisioning.getInstance().hasFeature(6917529027642130432L)) {
                // Only a positive match returns here. With the feature present but no builder
                // indicator of that name, control falls through to the candle checks below. A
                // builder indicator that shares a CDL code is therefore reported as "Custom".
                if (IndicatorBuilderManager.getInstance().hasIndicator(indicatorName))
                   return "Custom";
            }

        // A separate if, not part of the chain above, so every name that the first chain did not
        // return for reaches it.
        if (indicatorName.equals("CDLD"))
            return "Candle Pattern";
        else if (indicatorName.equals("CDL2C"))
            return "Candle Pattern";
        else if (indicatorName.equals("CDL3BC"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDL3WS"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLBLE"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLBRE"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDL3IU"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDL3ID"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDL3OU"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDL3OD"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLBL3"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLBR3"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLBLBH"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLBRBH"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLBLB"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLBRB"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLBLCM"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLBRCM"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLBLM"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLBRM"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLCBS"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLBLC"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLBRC"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLBLDS"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLBRDS"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLBLDD"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLBRDD"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLEDS"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLMDS"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLES"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLMS"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLBRGD"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLBLGD"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLBLHR"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLBRHR"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLBLHRC"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLBRHRC"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLHP"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLBLAB"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLBRAB"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDL3SS"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLDCC"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLAB"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLI3C"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLIN"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLON"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLDGW"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLUGW"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLH"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLHM"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLML"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLMH"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLHW"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLIH"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLSS"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLPL"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLRM"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLR3M"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLF3M"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLBLSL"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLBRSL"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLMHO"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLBLK"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLBRK"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLLB"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLLT"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLLLD"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLWST"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLBST"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLUG2C"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLUG3M"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLDG3M"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLU3R"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLBLTS"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLBRTS"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLBLTH"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLBRTH"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLBLSTS"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLBRSTS"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLBLSP"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLBRSP"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLUTG"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLDTG"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLLLC"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLSLC"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLBLHK"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLBRHK"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLBLHKM"))
            return "Candle Pattern";
        else if( indicatorName.equals("CDLBRHKM"))
            return "Candle Pattern";
        else
            return "Classic";
    }

    public static ObjectListView getIndicatorNames() {
        // Returns the shared static view built once at class load. It holds only built-in codes,
        // in declaration order, with no builder indicators and no enablement filtering.
        return indicatorNames;
    }

    /**
     * returns the indicator type of the specified indicator
     *
     * @param indicatorName internal indicator name
     * @return the type of the indicator
     */
    public IndicatorGroup getIndicatorType(String indicatorName) {
        // Builder indicators are answered as CUSTOM without building anything. Here a builder name
        // wins over a built-in code with the same name, which is the opposite of the order in
        // newIndicator.
        if (Provisioning.getInstance().hasFeature(6917529027642130432L)) {
            if (IndicatorBuilderManager.getInstance().hasIndicator(indicatorName))
                return IndicatorGroup.CUSTOM;
        }

        // Otherwise a temporary instance is built through newIndicator just to read its category.
        // This bypasses the descriptor table, so the answer does not depend on enablement or mode,
        // and no label number is used.
        AbstractIndicator indicator = newIndicator(indicatorName);
        // An unknown code falls back to OTHERS rather than null.
        if (indicator == null) return IndicatorGroup.OTHERS;

        IndicatorGroup type = indicator.getCategory();
        // The temporary instance is disposed through releaseIndicator before the category is
        // returned.
        releaseIndicator(indicator);

        return type;
    }

    /**
     * list all currently registered indicators
     *
     * @param type the type you want
     * @param mode the type of indicators
     * @return an enumeration of indicator names
     */
    public synchronized Enumeration listNamesByType(IndicatorGroup type, byte mode) {
        // A null type yields null rather than an empty Enumeration, so callers must check for it.
        if (type == null) return null;
        Vector names = new Vector(indicators.getCount());

        for (int i = 0; i < indicators.getCount(); i++) {
            IndicatorEntry descriptor = indicators.getIndicator(i);
            // Types are compared by reference, so type must be the same IndicatorGroup object the
            // descriptor holds, such as the CUSTOM or OTHERS constants used elsewhere here. As in
            // listNames, the mode must also be allowed.
            if (descriptor.getType() == type && descriptor.isSettingAllowed(mode))
                names.addElement(descriptor.getName());
        }

        return names.elements();
    }

    public ObjectListView getAllNames() {
        // A new list on each call, so sorting never disturbs the order of the shared
        // indicatorNames view.
        ObjectList names = new ObjectList();

        names.addAll(indicatorNames);

        // Builder names are appended only when the provisioning feature is present. No duplicate
        // check is made, so a builder name equal to a built-in code appears twice.
        if (Provisioning.getInstance().hasFeature(6917529027642130432L))
            names.addAll(IndicatorBuilderManager.getInstance().getIndicatorNames());

        // Sorted with Sorter after the merge, so built-in codes and builder names end up
        // interleaved in a single order.
        Sorter.sort(names);
        return names.getView();
    }

    /**
     * create a new indicator instance
     *
     * @param name internal indicator name
     * @return the indicator instance or null
     */
    public AbstractIndicator newIndicator(String name) {
        // Exact, case-sensitive match on the code, testing one branch after another, so a miss or
        // a builder name walks the whole chain. Each call returns a new bare instance that is not
        // labelled, not enabled from a descriptor and not registered in the settings cache;
        // createIndicator adds those steps. Built-in codes are tried first, so a builder indicator
        // can never replace one of them here.
        if (name.equals("ALGT"))
            return new AlligatorIndicator();
        else if (name.equals("AO"))
            return new AwesomeOscillator();
        else if (name.equals("BB"))
            return new BollingerBands();
        else if (name.equals("BB%"))
            return new BollingerPercentB();
        else if (name.equals("BBW"))
            return new BollingerBandWidth();
        else if (name.equals("CCI"))
            return new CommodityChannelIndex();
        else if (name.equals("CPVP"))
            return new CamarillaPivots();
        else if (name.equals("DMI"))
            return new DirectionalMovementIndicator();
        else if (name.equals("DPO"))
            return new DetrendedPriceOscillator();
        else if (name.equals("DSMA"))
            return new DailySimpleMovingAverage();
        else if (name.equals("DWMA"))
            return new DailyWeightedMovingAverage();
        else if (name.equals("EMA"))
            return new ExponentialMovingAverage();
        else if (name.equals("ENV"))
            return new Envelopes();
        else if (name.equals("EWO"))
            return new ElliottWaveOscillator();
        else if (name.equals("EOSC"))
            return new ExponentialOscillator();
        else if (name.equals("FLTMACD"))
            return new FeltonMacd();
        else if (name.equals("FLTSTO"))
            return new FeltonStochastics();
        else if (name.equals("FSTSTO"))
            return new FastStochastics();
        else if (name.equals("HH"))
            return new HighestHighIndicator();
        else if (name.equals("HLMA"))
            return new HighLowMovingAverage();
        else if (name.equals("KC"))
            return new KeltnerChannel();
        else if (name.equals("LL"))
            return new LowestLowIndicator();
        else if (name.equals("LOSC"))
            return new LineOscillator();
        else if (name.equals("MACD"))
            return new MacdIndicator();
        else if (name.equals("MACDX"))
            return new MacdXoverIndicator();
        else if (name.equals("EMACD"))
            return new ElderMacdHistogramIndicator();
        else if (name.equals("EFI"))
            return new ElderForceIndexIndicator();
        else if (name.equals("KPO"))
            return new KasePeakOscillator();
        else if (name.equals("KCD"))
            return new KcdIndicator();
        else if (name.equals("MOM"))
            return new MomentumIndicator();
        else if (name.equals("OBV"))
            return new OnBalanceVolumeIndicator();
        else if (name.equals("OSC"))
            return new Oscillator();
        else if (name.equals("PAR"))
            return new ParabolicSarIndicator();
        else if (name.equals("PCT"))
            return new PercentIndicator();
        else if (name.equals("PVP"))
            return new PivotPoints();
        else if (name.equals("PC"))
            return new PriceChannelIndicator();
        else if (name.equals("PPO"))
            return new PpoOscillator();
        else if (name.equals("RL"))
            return new RegressionLines();
        else if (name.equals("RLS"))
            return new RegressionLineSlope();
        else if (name.equals("ROC"))
            return new RateOfChange();
        else if (name.equals("RSI"))
            return new RelativeStrengthIndex();
        else if (name.equals("SDB"))
            return new StandardDeviationBands();
        else if (name.equals("SHMA"))
            return new SmoothedMovingAverage();
        else if (name.equals("SLWSTO"))
            return new SlowStochastics2();
        else if (name.equals("SMA"))
            return new SimpleMovingAverage();
        else if (name.equals("SOSC"))
            return new SmoothedOscillator();
        else if (name.equals("SSTO"))
            return new FullStochastics();
        else if (name.equals("STO"))
            return new FastStochasticsIndicator();
        else if (name.equals("SWG"))
            return new SwinglinesIndicator();
        else if (name.equals("TMA"))
            return new TriangularMovingAverage();
        else if (name.equals("TRIX"))
            return new TrixIndicator();
        else if (name.equals("TRSI"))
            return new TrsiIndicator();
        else if (name.equals("VMA"))
            return new VariableMovingAverage();
        else if (name.equals("VOL"))
            return new VolumeOpenInterestStudy();
        else if (name.equals("VOLTATM"))
            return new AtmVolatilityStudy();
        else if (name.equals("VOLT"))
            return new HistoricalVolatilityStudy();
        else if (name.equals("IVOLT"))
            return new ImpliedVolatility();
        else if (name.equals("WAD"))
            return new WilliamsAccumulationDistribution();
        else if (name.equals("WADX"))
            return new WildersAdx();
        else if (name.equals("WMA"))
            return new WeightedMovingAverage();
        else if (name.equals("WPR"))
            return new WilliamsPercentR();
        else if (name.equals("WTCL"))
            return new WeightedClose();
        else if (name.equals("CHY"))
            return new CashIndexChart();
        else if (name.equals("COT"))
            return new CotIndicator();
        else if (name.equals("SPH"))
            return new SpHourlyAdvisory();
        else if (name.equals("CB_MA"))
            return new ColorBarMovingAverage();
        else if (name.equals("CB_EIS"))
            return new ElderImpulseColorBar();
        else if (name.equals("ATR"))
           return new AverageTrueRange();
        else if (name.equals("HA"))
            return new HeikenAshi();
        else if (name.equals("HAS"))
            return new FormulaField();
        else if (name.equals("CB_HA"))
            return new HeikenAshiColorBar();
        else if (name.equals("ITIEMASGN"))
            return new EmaSignalIndicator();
        else if (name.equals("ITIEMATRK"))
            return new EmaTrackIndicator();
        else if (name.equals("ITIEMATRD"))
            return new EmaTrendIndicator();
        else if (name.equals("ITIMIDBND"))
            return new ItiMiddleBand();
        else if (name.equals("ITIBND"))
            return new BandIndicator();
        else if (name.equals("ITIMACD"))
            return new MacdIndicator2();
        else if (name.equals("ITISTO"))
            return new SlowStochastics();
        else if (name.equals("ITIRSI"))
            return new ItiRsi();
        else if (name.equals("IC"))
            return new IchimokuCloudIndicator();
        else if (name.equals("KAMA"))
            return new KaufmanAdaptiveMovingAverage();
        else if (name.equals("DEMA"))
            return new DoubleExponentialMovingAverage();
        else if (name.equals("TEMA"))
            return new TripleExponentialMovingAverage();
        else if (name.equals("T3MA"))
            return new T3MovingAverage();
        else if (name.equals("STD"))
            return new StandardDeviationIndicator();
        else if (name.equals("KAMABW"))
            return new KaufmanAmaBinaryWave();
        else if (name.equals("AVOI"))
            return new AllMonthsVolumeOpenInterest();
        else if (name.equals("TDREI"))
            return new TdReiIndicator();
        else if (name.equals("AD"))
            return new AccumulationDistributionIndicator();
        else if (name.equals("DC"))
            return new DonchianChannels();
        else if (name.equals("CO"))
            return new ChaikinOscillator();
        else if (name.equals("CMO"))
            return new ChandeMomentumOscillator();
        else if (name.equals("AROON"))
            return new AroonStudy();
        else if (name.equals("AROSC"))
            return new AroonOscillator();
        else if (name.equals("BOP"))
            return new BalanceOfPowerIndicator();
        else if (name.equals("ULTOSC"))
            return new UltimateOscillator();
        else if (name.equals("STORSI"))
            return new StochasticRsiIndicator();
        else if (name.equals("MFI"))
            return new MoneyFlowIndexIndicator();
        else if (name.equals("TSF"))
            return new TsfIndicator();
        else if (name.equals("NATR"))
            return new NormalizedAverageTrueRangeIndicator();
        else if (name.equals("LRA"))
            return new LinearRegressionAngle();
        else if (name.equals("LRI"))
            return new LinearRegressionIntercept();
        else if (name.equals("BETA"))
            return new BetaIndicator();
        else if (name.equals("EAE"))
            return new ElderAutoEnvelope();
        else if (name.equals("WCCI"))
            return new WoodiesCci();
        else if (name.equals("OI"))
            return new OpenInterestIndicator();
        else if (name.equals("UDV"))
            return new UpDownVolumeStudy();
        else if (name.equals("YIELD"))
            return new YieldStudy();
        else if (name.equals("ASV1"))
            return new Vis1Indicator();
        else if (name.equals("ASV2"))
            return new Vis2Indicator();
        else if (name.equals("FRACTAL"))
            return new Fractal();

        else if (name.equals("CDLD"))
            return new Doji();
        else if (name.equals("CDL2C"))
            return new TwoCrows();
        else if (name.equals("CDL3BC"))
            return new ThreeBlackCrowsPattern();
        else if( name.equals("CDL3WS"))
            return new ThreeWhiteSoldiers() ;
        else if( name.equals("CDLBLE"))
            return new BullishEngulfing();
        else if( name.equals("CDLBRE"))
            return new BearishEngulfingPattern();
        else if( name.equals("CDL3IU"))
            return new ThreeInsideUpPattern();
        else if( name.equals("CDL3ID"))
            return new ThreeInsideDownPattern();
        else if( name.equals("CDL3OU"))
            return new ThreeOutsideUp();
        else if( name.equals("CDL3OD"))
            return new ThreeOutsideDown();
        else if( name.equals("CDLBL3"))
            return new BullishThreeLineStrike();
        else if( name.equals("CDLBR3"))
            return new BearishThreeLineStrike();
        else if( name.equals("CDLBLBH"))
            return new BullishBeltHold();
        else if( name.equals("CDLBRBH"))
            return new BearishBeltHoldPattern();
        else if( name.equals("CDLBLB"))
            return new BullishBreakaway();
        else if( name.equals("CDLBRB"))
            return new BearishBreakawayPattern();
        else if( name.equals("CDLBLCM"))
            return new BullishClosingMarubozu();
        else if( name.equals("CDLBRCM"))
            return new BearishClosingMarubozuPattern();
        else if( name.equals("CDLBLM"))
            return new BullishMarubozu();
        else if( name.equals("CDLBRM"))
            return new BearishMarubozuPattern();
        else if( name.equals("CDLCBS"))
            return new ConcealingBabySwallow();
        else if( name.equals("CDLBLC"))
            return new BullishCounterattack();
        else if( name.equals("CDLBRC"))
            return new BearishCounterattackPattern();
        else if( name.equals("CDLBLDS"))
            return new BullishDojiStar();
        else if( name.equals("CDLBRDS"))
            return new BearishDojiStarPattern();
        else if( name.equals("CDLBLDD"))
            return new BullishDragonflyDoji();
        else if( name.equals("CDLBRDD"))
            return new BearishDragonflyDojiPattern();
        else if( name.equals("CDLEDS"))
            return new EveningDojiStar();
        else if( name.equals("CDLMDS"))
            return new MorningDojiStarPattern();
        else if( name.equals("CDLES"))
            return new EveningStar();
        else if( name.equals("CDLMS"))
            return new MorningStarPattern();
        else if( name.equals("CDLBRGD"))
            return new BearishGravestoneDojiPattern();
        else if( name.equals("CDLBLGD"))
            return new BullishGravestoneDoji();
        else if( name.equals("CDLBLHR"))
            return new BullishHarami();
        else if( name.equals("CDLBRHR"))
            return new BearishHaramiPattern();
        else if( name.equals("CDLBLHRC"))
            return new BullishHaramiCross();
        else if( name.equals("CDLBRHRC"))
            return new BearishHaramiCrossPattern();
        else if( name.equals("CDLHP"))
            return new HomingPigeon();
        else if( name.equals("CDLBLAB"))
            return new BullishAbandonedBaby();
        else if( name.equals("CDLBRAB"))
            return new BearishAbandonedBabyPattern();
        else if( name.equals("CDL3SS"))
            return new ThreeStarsInTheSouth();
        else if( name.equals("CDLDCC"))
            return new DarkCloudCover();
        else if( name.equals("CDLAB"))
            return new AdvanceBlock();
        else if( name.equals("CDLI3C"))
            return new IdenticalThreeCrows();
        else if( name.equals("CDLIN"))
            return new InNeck();
        else if( name.equals("CDLON"))
            return new OnNeckPattern();
        else if( name.equals("CDLDGW"))
            return new DownGapSideBySideWhiteLines();
        else if( name.equals("CDLUGW"))
            return new UpGapSideBySideWhiteLines();
        else if( name.equals("CDLH"))
            return new Hammer();
        else if( name.equals("CDLHM"))
            return new HangingMan();
        else if( name.equals("CDLML"))
            return new MatchingLowPattern();
        else if( name.equals("CDLMH"))
            return new MatchingHighPattern();
        else if( name.equals("CDLHW"))
            return new HighWaveCandle();
        else if( name.equals("CDLIH"))
            return new InvertedHammer();
        else if( name.equals("CDLSS"))
            return new ShootingStarPattern();
        else if( name.equals("CDLPL"))
            return new PiercingLinePattern();
        else if( name.equals("CDLRM"))
            return new RickshawManPattern();
        else if( name.equals("CDLR3M"))
            return new RisingThreeMethodsPattern();
        else if( name.equals("CDLF3M"))
            return new FallingThreeMethods();
        else if( name.equals("CDLBLSL"))
            return new BullishSeparatingLines();
        else if( name.equals("CDLBRSL"))
            return new BearishSeparatingLines();
        else if( name.equals("CDLMHO"))
            return new MatHoldPattern();
        else if( name.equals("CDLBLK"))
            return new BullishKicking();
        else if( name.equals("CDLBRK"))
            return new BearishKickingPattern();
        else if( name.equals("CDLLB"))
            return new LadderBottom();
        else if( name.equals("CDLLT"))
            return new LadderTopPattern();
        else if( name.equals("CDLLLD"))
            return new LongLeggedDojiPattern();
        else if( name.equals("CDLWST"))
            return new WhiteSpinningTop();
        else if( name.equals("CDLBST"))
            return new BlackSpinningTop();
        else if( name.equals("CDLUG2C"))
            return new UpsideGapTwoCrows();
        else if( name.equals("CDLUG3M"))
            return new UpsideGapThreeMethods();
        else if( name.equals("CDLDG3M"))
            return new DownsideGapThreeMethods();
        else if( name.equals("CDLU3R"))
            return new UniqueThreeRiver();
        else if( name.equals("CDLBLTS"))
            return new BullishTriStar();
        else if( name.equals("CDLBRTS"))
            return new BearishTriStar();
        else if( name.equals("CDLBLTH"))
            return new BullishThrusting();
        else if( name.equals("CDLBRTH"))
            return new BearishThrusting();
        else if( name.equals("CDLBLSTS"))
            return new BullishStickSandwich();
        else if( name.equals("CDLBRSTS"))
            return new BearishStickSandwich();
        else if( name.equals("CDLBLSP"))
            return new BullishStalled();
        else if( name.equals("CDLBRSP"))
            return new BearishStalled();
        else if( name.equals("CDLUTG"))
            return new UpsideTasukiGap();
        else if( name.equals("CDLDTG"))
            return new DownsideTasukiGap();
        else if( name.equals("CDLLLC"))
            return new LongLineCandlePattern();
        else if( name.equals("CDLSLC"))
            return new ShortLineCandlePattern();
        else if( name.equals("CDLBLHK"))
            return new BullishHikkake();
        else if( name.equals("CDLBRHK"))
            return new BearishHikkakePattern();
        else if( name.equals("CDLBLHKM"))
            return new BullishModifiedHikkake();
        else if( name.equals("CDLBRHKM"))
            return new BearishModifiedHikkake();
        else if( name.equals("HLPS"))
            return new HighLowPreviousSettlement();
        else if( name.equals("KDJ"))
            return new KdjIndicator();
        else if( name.equals("VWAP"))
            return new VwapIndicator();
        else if( name.equals("TWAP"))
            return new TwapIndicator();
        else if( name.equals("HHLL"))
            return new HighestHighLowestLowIndicator();
        else if (name.equals("MBOX Wave"))
            return new MboxWave();
        else if (name.equals("MBOX Histogram"))
            return new MboxHistogram();

        else if (Provisioning.getInstance().hasFeature(6917529027642130432L))
            return IndicatorBuilderManager.getInstance().getIndicatorSeries(name);

        // Reached for unknown codes when the provisioning feature is absent. createIndicator and
        // getIndicatorType both treat this null as "no such indicator".
        return null;
    }

    /**
     * Chooses the properties dialog for an indicator. VWAP and TWAP indicators get their own
     * dialog classes, and every other indicator gets the generic IndicatorPropertiesDialog.
     */
    public IndicatorPropertiesDialog createRenderer(AbstractIndicator indicator) {
        // The tests use instanceof, so subclasses of VwapIndicator or TwapIndicator also receive
        // these specialised dialogs. The VWAP check runs first.
        if (indicator instanceof VwapIndicator)
            return new VwapPropertyHandler((VwapIndicator)indicator);
        else if (indicator instanceof TwapIndicator)
            return new TwapPropertiesDialog((TwapIndicator)indicator);
        else
            return new IndicatorPropertiesDialog(indicator);
    }
}
