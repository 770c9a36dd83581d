package CVS.contract;

import CVS.util.WorkerThread;

import java.awt.Graphics;

class PageRenderThread extends WorkerThread {

   final PagePreview preview;
   
   private Graphics graphics;
   
   public PageRenderThread(PagePreview _owner, Graphics _g)
   {  super();
      this.preview = _owner;
      this.graphics = _g.create();
   }

   /**
    * Lays out pages outside paint, using a copy of the Graphics passed in from that paint call.
    */
   protected void doWork() 
   {  preview.drawPage(graphics);
   }
}
