/*
 * Describes a spread-legger order of up to twelve legs, keeping each leg's side, contract,
 * account, quantities, order type, offset and BID_ASK_LAST value in parallel arrays. setContract
 * fills those arrays from a formula instrument's weighted legs, or fills only leg one for a plain
 * contract, and getLegCount decides how many legs are active. The generic setField and getField
 * address a leg through an indexed OrderParameter whose 1-based number picks the array slot.
 * copyFrom, getFields and getTotalQuantity all walk the active legs through that same keying.
 */
package CVS.order.algo;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.FormulaInstrument;
import CVS.contract.WeightedLeg;
import CVS.r.order.MessageView;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.orderentry2.AccountDescription;
import CVS.contingency.OrderParameter;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;

public class SpreadLeggerDescriptor extends BuySellOrder {

    /**
     * NaN until a value is set through ACTIVATION_TRIGGER.
     */
    private double activationTrigger;
    private int activationTicks;
    /**
     * Every per-leg array has exactly 12 slots; slot i belongs to leg i + 1, and slots past
     * getLegCount keep their values but are skipped by getFields, getTotalQuantity and copyFrom.
     */
    private Side buySides[];
    private Contract[] contracts;
    private MessageView[] accounts;
    private int[] quantities;
    private int[] incrementQuantities;
    private int[] minimumQuantities;
    private OrderType[] orderTypes;
    private int[] offsets;
    private String[] bidAskLastValues;
    private boolean icebergFlag;
    private String specialInstructions;
    

    public SpreadLeggerDescriptor() {
        super(CVS.contingency.OrderType.SPREAD_LEGGER);

        buySides = new Side[12];
        contracts = new Contract[12];
        accounts = new MessageView[12];
        quantities = new int[12];
        incrementQuantities = new int[12];
        minimumQuantities = new int[12];
        orderTypes = new OrderType[12];
        offsets = new int[12];
        bidAskLastValues = new String[12];

        activationTrigger = Double.NaN;

        icebergFlag = false;

        // Defaults for every slot: quantity, increment and offset 1, minimum 0, market order type,
        // and the string "ls" for BID_ASK_LAST.
        for(int i = 0; i < 12; i ++) {
            quantities[i] = 1;
            incrementQuantities[i] = 1;
            minimumQuantities[i] = 0;
            orderTypes[i] = OrderType.MKT;
            offsets[i] = 1;
            bidAskLastValues[i] = "ls";
        }
    }


    /**
     * A plain contract counts as one leg and a FormulaInstrument counts its ordered legs; after
     * clamping, 0 legs reports 1 and 15 legs reports 12.
     */
    public int getLegCount() {
        int i = 1;

        Contract contract = getContract();

        if(contract instanceof FormulaInstrument) {
            FormulaInstrument formula =(FormulaInstrument)contract;

            i = formula.getOrderedLegs().size();
        }

        // clamped to the 1..12 legs the arrays hold
        return i <1 ? 1 : i > 12 ? 12 : i;
    }


    @Override
    public int getTotalQuantity() {
        // Sums the QUANTITY of legs 1 through getLegCount, skipping null results; quantities 2 and
        // 3 on two legs give 5. getLegCount is evaluated again on each pass of the loop.
        int i1,i =0;

        for(i1 = 0; i1 < getLegCount(); i1 ++) {
            Integer integer =(Integer)getField(OrderParameter.withIndex(OrderParameter.QUANTITY, i1 + 1));

            if(integer!= null) {
                i += integer.intValue();
            }
        }

        return i;
    }


    @Override
    public void setContract(Contract contract) {
        // The superclass records the contract first; any exception while deriving the legs is
        // reported rather than thrown, and slots already written stay in place.
        super.setContract(contract);

        try {
            Contract contractCopy = contract;

            if(contractCopy instanceof FormulaInstrument) {
                FormulaInstrument formula =(FormulaInstrument)contractCopy;

                ObjectListView legs = formula.getWeightedLegs();

                // Only the first 12 weighted legs are copied; null legs and legs beyond the arrays
                // leave their slots unchanged.
                if(legs!= null && legs.size() > 0) {
                    for(int i = 0; i < legs.size(); i ++) {
                        WeightedLeg leg =(WeightedLeg)legs.get(i);

                        if(leg!= null && i < 12) {
                            contracts[i] = leg.getSecurity();

                            double weight = leg.getWeight();

                            // The weight's sign picks the side: negative means SELL, and zero or
                            // positive means BUY.
                            if(weight < 0.0)
                                buySides[i] =Side.SELL;
                            else
                                buySides[i] =Side.BUY;

                            // The magnitude is rounded to whole units and a result of 0 becomes 1,
                            // so weight -2.4 gives SELL with 2 and weight 0.3 gives BUY with 1,
                            // before scaleUpQuantity converts the count for that leg's security.
                            int i1 = (int)Math.round(Math.abs(weight));

                            if(i1 == 0) {
                                i1 = 1;
                            }

                            quantities[i] =OrderEntryUtilities.scaleUpQuantity(leg.getSecurity(), (double) i1);

                            // Each leg steps by one unit of its own security, scaled the same way.
                            incrementQuantities[i] =OrderEntryUtilities.scaleUpQuantity(leg.getSecurity(), 1.0);
                        }
                    }
                }
            } else {
                // A contract that is not a FormulaInstrument fills only slot 0, with one scaled
                // unit as both quantity and increment.
                contracts[0] = contractCopy;
                quantities[0] =OrderEntryUtilities.scaleUpQuantity(contractCopy, 1.0);
                incrementQuantities[0] =OrderEntryUtilities.scaleUpQuantity(contractCopy, 1.0);
            }
        } catch(Throwable e) {
           ErrorReporter.report(e, getClass(), "SpreadLeggarContingencyDescriptor.setContract() " + contract);
        }
    }


    @Override
    public ObjectListView getFields(CVS.contingency.OrderType orderType) {
        // The ten order-level keys come first, then nine indexed keys per active leg, so two legs
        // give 28 entries; copyFrom builds the same list and must stay in step with it.
        ObjectList m = new ObjectList();
        
        m.add(OrderParameter.PREVIEW_WHEN_PLACING_ORDER_FLAG);
        m.add(OrderParameter.PREVIEW_WHEN_CXLR_ORDER_FLAG);
        m.add(OrderParameter.PREVIEW_WHEN_CXL_ORDER_FLAG);
        m.add(OrderParameter.CONTRACT);
        m.add(OrderParameter.BUY_SELL);
        m.add(OrderParameter.TOTAL_QUANTITY);
        m.add(OrderParameter.ACTIVATION_TRIGGER);
        m.add(OrderParameter.ACTIVATION_TICKS_FROM_MARKET);
        m.add(OrderParameter.ICEBERG_FLAG);
        m.add(OrderParameter.SPECIAL_INSTRUCTIONS);

        for(int i = 0; i < getLegCount(); i ++) {
            int i1 = i + 1;

            m.add(OrderParameter.withIndex(OrderParameter.BUY_SELL, i1));
            m.add(OrderParameter.withIndex(OrderParameter.CONTRACT, i1));
            m.add(OrderParameter.withIndex(OrderParameter.ACCOUNT, i1));
            m.add(OrderParameter.withIndex(OrderParameter.QUANTITY, i1));
            m.add(OrderParameter.withIndex(OrderParameter.INCREMENT_QUANTITY, i1));
            m.add(OrderParameter.withIndex(OrderParameter.MINIMUM_QUANTITY, i1));
            m.add(OrderParameter.withIndex(OrderParameter.ORDER_TYPE, i1));
            m.add(OrderParameter.withIndex(OrderParameter.OFFSET, i1));
            m.add(OrderParameter.withIndex(OrderParameter.BID_ASK_LAST, i1));
        }

        return m.getView();
    }


    @Override
    public void setField(CVS.contingency.OrderType orderType, OrderParameter field, Object value) {
        try {
            // A non-null base marks an indexed per-leg key; a null base means a plain order-level
            // key.
            OrderParameter base = OrderParameter.baseOf(field);


            if(base!= null) {
                // per-leg fields carry a 1-based leg number
                int index =OrderParameter.indexOf(field) - 1;

                // ACCOUNT accepts a MessageView, or an AccountDescription whose descriptor is
                // stored; a value of any other type, including null, leaves the slot unchanged.
                if(base == OrderParameter.ACCOUNT) {
                    if(value instanceof MessageView) {
                        accounts[index] =(MessageView)value;
                    }

                    if(value instanceof AccountDescription) {
                        accounts[index] = (( AccountDescription ) value ).getDescriptor();
                    }
                }

                if(base == OrderParameter.CONTRACT) {
                    // The remaining per-leg keys are cast directly, so a wrong value type, a null
                    // number or a leg outside 1..12 throws; the catch below reports it and the
                    // slot keeps its old value.
                    contracts[index] =(Contract)value;
                }

                if(base == OrderParameter.BUY_SELL) {
                    buySides[index] =(Side)value;
                }

                if(base == OrderParameter.QUANTITY) {
                    quantities[index] =(Integer)value;
                }

                if(base == OrderParameter.INCREMENT_QUANTITY) {
                    incrementQuantities[index] =(Integer)value;
                }

                if(base == OrderParameter.MINIMUM_QUANTITY) {
                    minimumQuantities[index] =(Integer)value;
                }

                if(base == OrderParameter.ORDER_TYPE) {
                    orderTypes[index] =(OrderType)value;
                }

                if(base == OrderParameter.OFFSET) {
                    offsets[index] =(Integer)value;
                }

                if(base == OrderParameter.BID_ASK_LAST) {
                    bidAskLastValues[index] =(String)value;
                }
            } else {
                // Plain keys not stored here go to BuySellOrder, while an indexed key whose base
                // matches none of the checks above never reaches it and is ignored.
                if(field == OrderParameter.ACTIVATION_TRIGGER)
                    activationTrigger =(Double)value;
                else if(field == OrderParameter.ACTIVATION_TICKS_FROM_MARKET)
                    activationTicks =(Integer)value;
                else if(field == OrderParameter.ICEBERG_FLAG)
                    icebergFlag =(Boolean)value;
                else if(field == OrderParameter.SPECIAL_INSTRUCTIONS)
                    specialInstructions =(String)value;
                else
                    super.setField(orderType, field, value);
            }
        } catch(Throwable e) {
            // Every failure is reported and swallowed, so the caller gets no sign that the value
            // was not stored.
            ErrorReporter.report(e, getClass(), "setAttribute");
        }
    }


    @Override
    public Object getField(CVS.contingency.OrderType orderType, OrderParameter field) {
        try {
            OrderParameter base = OrderParameter.baseOf(field);


            if(base!= null) {
                int index =OrderParameter.indexOf(field) - 1;

                if(base == OrderParameter.ACCOUNT) {
                    return accounts[index];
                }

                if(base == OrderParameter.CONTRACT) {
                    return contracts[index];
                }

                if(base == OrderParameter.BUY_SELL) {
                    return buySides[index];
                }

                if(base == OrderParameter.QUANTITY) {
                    return quantities[index];
                }

                if(base == OrderParameter.INCREMENT_QUANTITY) {
                    return incrementQuantities[index];
                }

                if(base == OrderParameter.MINIMUM_QUANTITY) {
                    return minimumQuantities[index];
                }

                if(base == OrderParameter.ORDER_TYPE) {
                    return orderTypes[index];
                }

                if(base == OrderParameter.OFFSET) {
                    return offsets[index];
                }

                if(base == OrderParameter.BID_ASK_LAST) {
                    return bidAskLastValues[index];
                }
            }

            // An indexed key whose base matches none of the checks above falls through to these
            // plain checks and then to the superclass.
            if(field == OrderParameter.ACTIVATION_TRIGGER) {
                return activationTrigger;
            }

            if(field == OrderParameter.ACTIVATION_TICKS_FROM_MARKET) {
                return activationTicks;
            }

            // TOTAL_QUANTITY and NUMBER_OF_LEVELS are computed from the legs on each call, so
            // setting either one passes to the superclass and does not change what this method
            // returns.
            if(field == OrderParameter.TOTAL_QUANTITY) {
                return getTotalQuantity();
            }

            if(field == OrderParameter.ICEBERG_FLAG) {
                return icebergFlag;
            }

            if(field == OrderParameter.SPECIAL_INSTRUCTIONS) {
                return specialInstructions;
            }

            if(field == OrderParameter.NUMBER_OF_LEVELS) {
                return getLegCount();
            }

            return super.getField(orderType, field);
        } catch(Throwable e) {
            // Errors become a null result, which getTotalQuantity skips.
            ErrorReporter.report(e, getClass(), "getAttribute");

            return null;
        }
    }


    @Override
    public void copyFrom(AbstractOrder other) {
        // The superclass copies its own state first, and the leg count used below is then taken
        // from this object, not from other.
        super.copyFrom(other);

        ObjectList m = new ObjectList();

        m.add(OrderParameter.PREVIEW_WHEN_PLACING_ORDER_FLAG);
        m.add(OrderParameter.PREVIEW_WHEN_CXLR_ORDER_FLAG);
        m.add(OrderParameter.PREVIEW_WHEN_CXL_ORDER_FLAG);
        m.add(OrderParameter.CONTRACT);
        m.add(OrderParameter.BUY_SELL);
        m.add(OrderParameter.TOTAL_QUANTITY);
        m.add(OrderParameter.ACTIVATION_TRIGGER);
        m.add(OrderParameter.ACTIVATION_TICKS_FROM_MARKET);
        m.add(OrderParameter.ICEBERG_FLAG);
        m.add(OrderParameter.SPECIAL_INSTRUCTIONS);

        for(int i = 0; i < getLegCount(); i ++) {
            int i1 = i + 1;

            m.add(OrderParameter.withIndex(OrderParameter.BUY_SELL, i1));
            m.add(OrderParameter.withIndex(OrderParameter.CONTRACT, i1));
            m.add(OrderParameter.withIndex(OrderParameter.ACCOUNT, i1));
            m.add(OrderParameter.withIndex(OrderParameter.QUANTITY, i1));
            m.add(OrderParameter.withIndex(OrderParameter.INCREMENT_QUANTITY, i1));
            m.add(OrderParameter.withIndex(OrderParameter.MINIMUM_QUANTITY, i1));
            m.add(OrderParameter.withIndex(OrderParameter.ORDER_TYPE, i1));
            m.add(OrderParameter.withIndex(OrderParameter.OFFSET, i1));
            m.add(OrderParameter.withIndex(OrderParameter.BID_ASK_LAST, i1));
        }

        // Each key is read from other and written here through the generic accessors, so no cast
        // of other happens in this method.
        for(OrderParameter field: (Iterable<OrderParameter>) m) {
            setField(field, other.getField(field));
        }

        m.release();
    }


    /**
     * A null contract schedules the error popup through ThreadSupport.invokeLater and returns
     * false straight away.
     */
    public boolean validateContract(Contract contract) {
        if(contract == null) {
            ThreadSupport.invokeLater(new MissingContractError(this));

            return false;
        }

        return true;
    }


    @Override
    public void scale(int n) {
        // Multiplies all 12 slots of the three quantity arrays, active legs or not: with n = 3 a
        // quantity of 2 becomes 6 and a minimum of 0 stays 0. Plain int multiplication applies, so
        // overflow wraps.
        int i1;

        for(i1 = 0; i1 < quantities.length; i1 ++) {
            quantities[i1] = quantities[i1] * n;
        }

        for(i1 = 0; i1 < incrementQuantities.length; i1 ++) {
            incrementQuantities[i1] = incrementQuantities[i1] * n;
        }

        for(i1 = 0; i1 < minimumQuantities.length; i1 ++) {
            minimumQuantities[i1] = minimumQuantities[i1] * n;
        }
    }
}
