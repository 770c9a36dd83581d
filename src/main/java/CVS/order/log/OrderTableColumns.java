/*
 * Holds the localized column header strings of the order log and builds filter fields from them.
 * The static headers first come from the message lookup when the class loads, and loadHeaders
 * reassigns them, which callers do before comparing names. A single instance is created on the
 * first getInstance call. getColumns rebuilds its five fields on every call, so each field carries
 * the header text current at that moment.
 */
package CVS.order.log;

import CVS.i18n.Messages;
import CVS.filter.ColumnType;
import CVS.filter.FilterField;

import java.util.Vector;

public class OrderTableColumns
{


  public static String DATE_TIME_HEADER = Messages.getMessage("TableHeaders","Date Time");
  public static String ACCOUNT_HEADER = Messages.getMessage("TableHeaders","Account#");
  public static String ORDER_HEADER = Messages.getMessage("TableHeaders","Order#");
  public static String MESSAGE_ID_HEADER = Messages.getMessage("TableHeaders","id_message");
  public static String ENTERED_BY_HEADER = Messages.getMessage("TableHeaders","id_entered_by");

  /**
   * Holds the filter fields in display order: account, date/time, order, message id and
   * entered-by. The date/time field uses the TIMESTAMP type and the others use STRING. Each
   * getColumns call replaces the list.
   */
  private Vector columns;
  
  private static OrderTableColumns instance;


  private OrderTableColumns()
  { 
    loadHeaders();
    FilterField dateTime = new FilterField(DATE_TIME_HEADER, ColumnType.TIMESTAMP);
    FilterField strAccount = new FilterField(ACCOUNT_HEADER, ColumnType.STRING);
    FilterField strOrder = new FilterField(ORDER_HEADER, ColumnType.STRING);
    FilterField strMessageId = new FilterField(MESSAGE_ID_HEADER, ColumnType.STRING);
    FilterField strEnteredBy = new FilterField(ENTERED_BY_HEADER, ColumnType.STRING);

    this.columns = new Vector();

    columns.add(strAccount);
    columns.add(dateTime);
    columns.add(strOrder);
    columns.add(strMessageId);
    columns.add(strEnteredBy);
  }
	
	public Vector getColumns()
  {
    loadHeaders();
    FilterField dateTime = new FilterField(DATE_TIME_HEADER, ColumnType.TIMESTAMP);
    FilterField strAccount = new FilterField(ACCOUNT_HEADER, ColumnType.STRING);
    FilterField strOrder = new FilterField(ORDER_HEADER, ColumnType.STRING);
    FilterField strMessageId = new FilterField(MESSAGE_ID_HEADER, ColumnType.STRING);
    FilterField strEnteredBy = new FilterField(ENTERED_BY_HEADER, ColumnType.STRING);

    this.columns = new Vector();

    columns.add(strAccount);
    columns.add(dateTime);
    columns.add(strOrder);
    columns.add(strMessageId);
    columns.add(strEnteredBy);
    return this.columns;
  }
	
	
	public static OrderTableColumns getInstance()
  {
		// The instance is created on the first call, and every later call returns that same
		// object.
		if (instance==null)
		{
			instance = new OrderTableColumns();
		}    
		return instance;
  }
	
	
	/**
	 * Re-reads all five headers from the TableHeaders messages, so any change in what the lookup
	 * returns shows up after the next call.
	 */
	public static void loadHeaders()
  {
    DATE_TIME_HEADER = Messages.getMessage("TableHeaders","Date Time");
    ACCOUNT_HEADER = Messages.getMessage("TableHeaders","Account#");
    ORDER_HEADER = Messages.getMessage("TableHeaders","Order#");
    MESSAGE_ID_HEADER = Messages.getMessage("TableHeaders","id_message");
    ENTERED_BY_HEADER = Messages.getMessage("TableHeaders","id_entered_by");
  }
}
