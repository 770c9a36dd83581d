/*
 * A static data source that starts its reload task as soon as it is constructed.
 */
package CVS.chart;

class ChartStreamLoader extends StaticDataSource {

    public ChartStreamLoader(SpreadDescriptor sprsp,DataSource2 pvt,ChartSettings2 set) {
        super(sprsp, pvt, set);
        startReloadTask();
    }

}
