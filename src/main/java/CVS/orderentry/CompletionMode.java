package CVS.orderentry;

/**
  Specifies the layout of the size editor: complete or simplified.
	
	@see OrderEditorPanel
	@see OrderQuantityPanel
*/
public enum CompletionMode { COMPLETE, SIMPLIFIED }
