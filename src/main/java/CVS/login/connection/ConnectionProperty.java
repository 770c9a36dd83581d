/*
 * Names the known connection settings, each with the label under which ConnectionProperties stores
 * it. A static list of all constants backs label lookups, and getDefaults picks the two entries
 * that firstDifference compares.
 */
package CVS.login.connection;

import java.util.Vector;

@SuppressWarnings( "rawtypes" )
public enum ConnectionProperty
{
  PROP_PEG_SPRED_FILLS_TO_PREVIOUS_SETTLEMENT_PRICE("Peg spread fills to previous settlement price for the front month"),
  PROP_DISPLAY_FILLS_AS_REPORTED_OR_UNREPORTED(     "Display fills as reported/unreported"),
  PROP_SHOW_SALES_CODE_IN_ACCOUNT_DROP_DOWN_BOX(    "Show Sales Code in account drop down box"),
  PROP_ALLOWED_FCMS_OVERRIDE(                       "Allowed FCMs Override"),
  P_START_PORT(                                     "start_port"),
  P_END_PORT(                                       "end_port"),
  P_PRIMARY_HOST(                                   "primary_host"),
  P_SECONDARY_HOST(                                 "secondary_host"),
  P_PRIMARY_PORT(                                   "primary_port"),
  P_SECONDARY_PORT(                                 "secondary_port"),
  P_CONNECTION_POINT(                               "connection_point");

  /**
   * Filled once in the static block with every constant in declaration order; isKnown scans it.
   */
  private static Vector allProperties = null;

  static
  {
    allProperties = new Vector();
    for ( ConnectionProperty prop : ConnectionProperty.values() )
    {
      allProperties.add( prop );
    }
  }

  private String label;


  private ConnectionProperty( String label )
  {
    this.label = label;
  }


  String getLabel()
  {
    return this.label;
  }


  /**
   * Linear, case-sensitive match on labels; a null name matches nothing, because equals(null) is
   * false.
   */
  static boolean isKnown( String name )
  {
    for ( ConnectionProperty prop : (Vector<ConnectionProperty>) allProperties )
    {
      if ( prop.label.equals( name ) )
      {
        return true;
      }
    }
    return false;
  }


  /**
   * Builds a new array on each call, so callers never share or alter one.
   */
  static ConnectionProperty[] getDefaults()
  {
    return new ConnectionProperty[] { ConnectionProperty.PROP_PEG_SPRED_FILLS_TO_PREVIOUS_SETTLEMENT_PRICE,
                                      ConnectionProperty.PROP_DISPLAY_FILLS_AS_REPORTED_OR_UNREPORTED, };
  }
}
