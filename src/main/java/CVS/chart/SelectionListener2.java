package CVS.chart;

/**
   <p>Title: Selection Listener</p>
   <p>Description: This listener is notified when some chart graphics are
   clicked with the mouse.</p>   
   
*/
interface SelectionListener2 {

  /**
     Method called when some indicator is selected.
     @param indicator indicator chart
  */       
  void onGraphicSelected(AbstractIndicator indicator);
  
  /**
     Method called when some text is selected
     @param text text string selected.
  */    
  void onTextSelected(String text);
}
