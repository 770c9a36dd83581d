package CVS.k.b.a.a.histo;

/**
* A historical bar as loaded by HistoCache and read by HistoFunction.
* Prices start as NaN, so a field the quote did not fill reads as missing.
*/

public class PriceBar{

    public double open1 = Double.NaN;
    public double open2 = Double.NaN;
    public double high = Double.NaN;
    public double low = Double.NaN;
    public double close1 = Double.NaN;
    public double close2 = Double.NaN;
    public double settlement = Double.NaN;
    public double prevSettlement = Double.NaN;
    public long volume;
    public long openInterest;
    public long timestamp;
}
