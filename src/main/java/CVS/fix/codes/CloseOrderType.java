/*
 * Ties three numeric close-order codes to the OrderType values of the same name. fromCode and
 * toString convert between code and constant, and toDirection and fromDirection convert between
 * constant and OrderType, so a code read from a message can become an order type and back.
 */
package CVS.fix.codes;

import CVS.order.OrderType;

public enum CloseOrderType{

    MOC("101"),
    LOD("102"),
    HOD("103"),
    ;

    private String code;

    CloseOrderType(String szCode){
        code = szCode;
    }

    @Override
    public String toString(){
        return code;
    }

    public static CloseOrderType fromCode(String szCode){
        if ( szCode == null ){
            return null;
        }

        CloseOrderType values[] = CloseOrderType.values();
        for(int iIter = 0; iIter < values.length; iIter++){
            if ( szCode.equals(values[iIter].code) ){
                return values[iIter];
            }
        }

        return null;
    }

    /**
     * Each constant maps to the OrderType of the same name; the final null return is reached by
     * none of the three constants.
     */
    public OrderType toDirection(){
        if ( this == MOC ){
            return OrderType.MOC;
        } else if ( this == LOD ){
            return OrderType.LOD;
        } else if ( this == HOD ){
            return OrderType.HOD;
        }

        return null;
    }

    /**
     * A null or any OrderType other than MOC, LOD or HOD yields null.
     */
    public static CloseOrderType fromDirection(OrderType dir){
        if ( dir == null ){
            return null;
        }

        if ( OrderType.MOC == dir ){
            return MOC;
        }
        else if ( OrderType.LOD == dir ){
            return LOD;
        }
        else if ( OrderType.HOD == dir ){
            return HOD;
        }

        return null;
    }
}
