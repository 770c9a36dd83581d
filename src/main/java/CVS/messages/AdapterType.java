package CVS.messages;

/**
 * A new constant also needs a settings file name in MessageTranslator's constructor and a resource
 * prefix in getResourceFile.
 */
public enum AdapterType {
  OE_ADAPTER,            		// name for the OE adapter
  OE_PAPER_TRADING_ADAPTER,     // name for the paper trading adapter
  OE_RAN_ADAPTER,				// name for the RAN adapter
  OE_TT_ADAPTER					// name for the TT adapter
}
