/*
 * Builds Security copies by passing every constructor argument straight to the Security
 * constructor, and implements clone by rebuilding a new instance from the current object's getters
 * instead of through Object.clone. The constructor always adds null as the final Security
 * argument, so that value is never carried into a copy.
 */
package CVS.contract;

public class ContractClone extends Security
{
    /**
     * Package-private, so only code in CVS.contract can create instances; the parameters are
     * forwarded unchanged and in the same order.
     */
    ContractClone(String nameshort,
                  String namecall,
                  String nameput,
                  String namelong,
                  String nameoption,
                  String exchange,
                  String nametype1,
                  String nametype2,
                  String nametype0,
                  char   ratetype,
                  char   yieldtype,
                  char   spreadtype,
                  double ratefrom,
                  double yieldfrom,
                  double spreadfrom,
                  QuoteMode  ratemode,
                  QuoteMode  yieldmode,
                  long ratetime,
                  boolean rateactive,
                  boolean ratehalt,
                  BookTypeSet bookset,
                  byte id1,
                  String id2,
                  Money group,
                  Money uiotype,
                  long id3,
                  String id4,
                  NamedCurrency holder)
    {
        // The trailing null fills the last Security parameter, which this class does not take as a
        // constructor argument.
        super(nameshort,
              namecall,
              nameput,
              namelong,
              nameoption,
              exchange,
              nametype1,
              nametype2,
              nametype0,
              ratetype,
              yieldtype,
              spreadtype,
              ratefrom,
              yieldfrom,
              spreadfrom,
              ratemode,
              yieldmode,
              ratetime,
              rateactive,
              ratehalt,
              bookset,
              id1,
              id2,
              group,
              uiotype,
              id3,
              id4,
              holder,
              null);
    }

    /**
     * Builds a fresh ContractClone rather than calling super.clone, so no
     * CloneNotSupportedException can come from here.
     */
    @Override
    public Object clone()
    {
        // Each getter result fills the constructor parameter at the same position, so any change
        // to the constructor's parameter order must be matched here; for example,
        // getNameFor(OptionType.CALL) feeds namecall and getTimestamp feeds ratetime. Values are
        // passed as returned, with no copying done in this method.
        return new ContractClone(getName(),
                                 getNameFor(OptionType.CALL),
                                 getNameFor(OptionType.PUT),
                                 getNameDefault(),
                                 getNameShort(),
                                 getExchangeCode(),
                                 getNameOfType((byte) 1),
                                 getNameOfType((byte) 2),
                                 getNameOfType((byte) 0),
                                 getRateCode(),
                                 getYieldCode(),
                                 getSpreadCode(),
                                 getRateValue(),
                                 getYieldValue(),
                                 getSpreadValue(),
                                 getQuoteFeed(),
                                 getTradeFeed(),
                                 getTimestamp(),
                                 isActive(),
                                 isHalted(),
                                 getSource(),
                                 getPrecision(),
                                 getShortCode(),
                                 getPrice(),
                                 getFee(),
                                 getUpdateTime(),
                                 getNote(),
                                 getDetail());
    }
}
