package CVS.orderentry;

/**
    Whether the editor places a new order or replaces an existing one.

	@see OrderEditorPanel
*/
public enum OrderMode { PLACE_ORDER, REPLACE_ORDER }
