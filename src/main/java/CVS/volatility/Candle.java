package CVS.volatility;

import java.util.Objects;

/**
 * 
 * 一根蜡烛K线
 *
 */
public class Candle{

    private double open;//开盘价
    private double high;//最高价
    private double low;//最低价
    private double close;//收盘价
    private long startTime;//起始时间
    private long endTime;//结束时间
    private long volume;//成交量

    //我们也可以将K线的相关数据称为"蜡烛" (Candles) 或 "条形" (Bars).
    Candle(PricingResult indicator){//构造
        // The indicator is only checked for null and is not kept; a null indicator throws
        // NullPointerException. All fields stay zero until update is called.
        Objects.requireNonNull(indicator);
    }

    /**
     * The parameter order is open, startTime, close, endTime, low, volume, high, not OHLC. Most
     * arguments share a type, so a wrong order compiles and silently swaps fields.
     */
    void update(double open, long startTime, double close, long endTime, double low, long volume, double high){
        this.open = open;
        this.startTime = startTime;
        this.close = close;
        this.endTime = endTime;
        this.low = low;
        this.volume = volume;
        this.high = high;
    }

    /**
     *
     * @return 开盘价
     */
    public double getOpen(){
        return this.open;
    }
    /**
     *
     * @return 最高价
     */
    public double getHigh(){
        return this.high;
    }
    /**
     *
     * @return 收盘价
     */
    public double getClose(){
        return this.close;
    }
    /**
     *
     * @return 最低价
     */
    public double getLow(){
        return this.low;
    }
    /**
     *
     * @return 开始时间
     */
    public long getStartTime(){
        return this.startTime;
    }
    /**
     *
     * @return 结束时间
     */
    public long getEndTime(){
        return this.endTime;
    }
    /**
     *
     * @return 成交量
     */
    public long getVolume(){
        return this.volume;
    }

}
