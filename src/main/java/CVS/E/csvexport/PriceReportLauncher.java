package CVS.E.csvexport;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Launcher for the price report export functionality.
 * This class provides a static entry point to start the export.
 */
public class PriceReportLauncher {

   /**
    * Launch the price report export.
    *
    * @param panel Report panel to display output
    * @param directory Directory where files will be saved
    * @param running Atomic boolean to track if operation is running
    */
   public static void launch(ReportPanel panel, File directory, AtomicBoolean running) {
      // Each launch builds a new ReportWriter, which borrows its own output buffer and starts its
      // own repeating flusher in its constructor.
      ReportWriter writer = new ReportWriter(panel, directory, running);
      writer.startDefault();
   }
}
