package CVS.news.ui;

//listener used by model in order to notify GUI that different rows have been affected
interface RowsListener {
    //new rows have been added in the model
    public void rowsInserted(int firstRow, int lastRow);
}
