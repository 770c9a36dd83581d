/*
 * Editor modes, each carrying the label that EditorPanel shows as its titled border.
 */
package CVS.algo.ui.editor;

public enum  EditorMode {
  PREVIEW("Preview"),
  EDIT("Edit");

  private String label;

  EditorMode(String label){
    this.label = label;
  }

  public String getLabel(){
    return label;
  }
}
