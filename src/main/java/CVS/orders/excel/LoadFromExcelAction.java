/*
 * Waiting action that imports orders from the given Excel file into the owning panel, showing a
 * loading message that names the file type.
 */
package CVS.orders.excel;

import CVS.ComponentsV2.state.WaitingThread;
import CVS.i18n.Messages;

import java.util.HashMap;
import java.util.Objects;

class LoadFromExcelAction extends WaitingThread{

   private final String filePath;
   final PlaceOrdersFromExcelPanel owner;

   public LoadFromExcelAction(final PlaceOrdersFromExcelPanel theOwner, final String filePath)
   {
      super(theOwner);
      owner = Objects.requireNonNull(theOwner);
      this.filePath = filePath;
      setMessage(createLabel());
   }

   private String createLabel()
   {
      HashMap tokens = new HashMap();
      tokens.put("excel_type", getExcelType(filePath));
      return Messages.getMessage("OrderEntry", "id_loading_from_excel_file_action", tokens);
   }

   /**
    * Only a path ending in ".xlsx", matched case-sensitively, is labelled .xlsx; every other path,
    * such as report.XLSX or data.csv, is labelled .xls.
    */
   private String getExcelType(final String filePath) {
      return (filePath.endsWith(".xlsx")?".xlsx":".xls");
   }

   @Override
   public void doWork()
   {
      owner.importOrders(filePath);
   }
}
