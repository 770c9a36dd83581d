/*
 * Wraps one cell's content and classifies it by runtime class into a CellValueType, collapsing
 * contract lists of zero or one element to NULL or to that element. The type then decides equality
 * in sameValueAs, the display text in toString and the list form in asFeatureList. fromString goes
 * the other way, turning a semicolon-separated list of names back into contracts.
 */
package app.quote.book;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.FormulaInstrument;
import CVS.contract.OptionContract;
import mimevo.loader.ContractOps;

public class CellValue{

  /**
   * Stays consistent with type, because setValue is the only place either field is assigned.
   */
  private Object value;
  private CellValueType type;
	
  public CellValue(){
    this(null);
    }
  
  public CellValue(Object value){
    setValue(value);
    }
  
  public void setValue(Object value){
    this.value=value;
    if(value==null)
      type=CellValueType.NULL;
    else if(value instanceof ObjectListView){
      ObjectListView cursor=(ObjectListView)value;
      // A zero- or one-element list is replaced by its content through a recursive call, so an
      // empty list ends as NULL with value null and a single contract ends as FEATURE, OPTION or
      // FORMULA rather than CURSOR.
      if(cursor.size()==0)
        setValue(null);
      else if(cursor.size()==1)
        setValue(cursor.get(0));
      else
        type=CellValueType.CURSOR;
      }
    else if(value instanceof FormulaInstrument)
      type=CellValueType.FORMULA;
    else if(value instanceof OptionContract)
      type=CellValueType.OPTION;
    else if(value instanceof Contract)
      type=CellValueType.FEATURE;
    else
      type=CellValueType.UNKNOWN;
    }
  
  public Object getValue(){
    return value;
    }
    
  public CellValueType getType(){
    return type;
    }
  
  /**
   * Only values of the same type can match, and CURSOR and UNKNOWN values never compare equal, not
   * even to themselves. FEATURE compares instruments, OPTION needs both second contracts present
   * with the same option type, and FORMULA uses equals.
   */
  public boolean sameValueAs(CellValue cell){
    if(type==CellValueType.NULL){
      if(cell.type==CellValueType.NULL)
        return true;
      }
    if(type==CellValueType.FEATURE){
      if(cell.type==CellValueType.FEATURE){
        Contract feature1=(Contract)value;
        Contract feature2=(Contract)cell.value;
        if(feature1.getInstrument().equals(feature2.getInstrument()))
          return true;
        }
      }
    if(type==CellValueType.OPTION){
      if(cell.type==CellValueType.OPTION){
        OptionContract option1=(OptionContract)value;
        OptionContract option2=(OptionContract)cell.value;
        if(option1.getContract2()!=null&&option2.getContract2()!=null)
          if(option1.getOptionType()==option2.getOptionType()){
            if(option1.getContract2().equals(option2.getContract2()))
              return true;
            }
        }
      }
    if(type==CellValueType.FORMULA){
      if(cell.type==CellValueType.FORMULA){
        Contract feature1=(Contract)value;
        Contract feature2=(Contract)cell.value;
        if(feature1.equals(feature2))
          return true;
        }
      }
    
    return false;
    }
  
  @Override
  public String toString(){
    if(type==CellValueType.NULL)
      return "";
    if(type==CellValueType.OPTION){
      OptionContract option=(OptionContract)value;
      return option.getContract2().getName()+option.getOptionType();
      }
    if(type==CellValueType.FORMULA)
      return ((Contract)value).getName();
    if(type==CellValueType.FEATURE)
      return ((Contract)value).getInstrument().getSymbol();
    // Joins the names of all listed contracts with semicolons; for example, three contracts named
    // A, B and C give A;B;C.
    if(type==CellValueType.CURSOR){
      StringBuffer buffer=new StringBuffer();
      ObjectListView cursor=(ObjectListView)value;
      for(int i=0;i<cursor.size();i++){
        Contract feature=(Contract)cursor.get(i);
        buffer.append(feature.getName());
        if(i<cursor.size()-1)
          buffer.append(";");
        }
      return buffer.toString();
      }
    return "";
    }
  
  public ObjectListView asFeatureList(){
    if(type==CellValueType.FEATURE||type==CellValueType.OPTION||type==CellValueType.FORMULA){
      ObjectList list=new ObjectList();
      list.add((Contract)value);
      return list.getView();
      }
    // Returns the stored list view itself rather than a new list.
    if(type==CellValueType.CURSOR)
      return (ObjectListView)value;
    return new ObjectList().getView();
    }

  public static CellValue fromString(String string){
    if(string==null)
      return new CellValue();
    if(string==null||string.equals(""))
      return new CellValue();
    // Names that ContractOps cannot resolve are dropped, and the constructor then collapses the
    // result: "A;B" with only A found gives a single-contract value, and no matches gives NULL.
    String[] features=string.split(";");
    if(features==null)
      return new CellValue();
    ObjectList list=new ObjectList();
    for(int i=0;i<features.length;i++){
      Contract feature=ContractOps.findContractByName(features[i]);
      if(feature!=null)
        list.add(feature);
      }
    return new CellValue(list.getView());
    }
  
}
