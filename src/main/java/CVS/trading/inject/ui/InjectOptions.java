package CVS.trading.inject.ui;

/**
 * Options that an inject dialog hands to a trading session (TradingSession.setOption); a
 * session that takes no options ignores them.
 */
public interface InjectOptions {
}
