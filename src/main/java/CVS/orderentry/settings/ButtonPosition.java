/*
 * Three layouts for the buy and sell buttons, each with the string key used to save and load the
 * setting.
 */
package CVS.orderentry.settings;

public enum ButtonPosition {
     
    SELL_ON_BID_BUY_ON_ASK("sell_on_bid_buy_on_ask"),
    BUY_ON_BID_SELL_ON_ASK("buy_on_bid_sell_on_ask"),
    UNDEFINED("undefined");    

    private final String _key;

    ButtonPosition(String key){
        _key = key;
    }

    public String getKey(){
        return _key;
    }    

}
