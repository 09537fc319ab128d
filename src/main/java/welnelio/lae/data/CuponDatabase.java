/*
 * Stores draw records (id, type, date, number, series and extra text) in a single SQLite table and
 * reads them back as lists of CuponBean. Callers must call open() first: it builds the helper and
 * keeps one writable database in mDb, which every later query and update shares until close().
 * Saving decides per bean by its id: an id of 0 or an id already present goes through an update of
 * number and extra text, and any other id is inserted. Reads return rows newest id first and drop
 * up to two pairs of type values, chosen by two boolean flags.
 */
package welnelio.lae.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import welnelio.lae.util.CuponUtil;

public class CuponDatabase {

    private static final String DEBUG_TAG = "CuponDatabase";

    /**
     * Passed to the helper; raising it makes the helper run onUpgrade, whose body is empty here,
     * so an existing table keeps its current columns.
     */
    private static final int DB_VERSION = 5;

    private static final String DB_NAME = "LOTERIASDB";

    public static final String TABLE_CUPON = "TABLE_SORTEOS";
    public static final String TABLE_CUPON_ID = "ID";
    public static final String TABLE_CUPON_TIPO = "TIPO";
    public static final String TABLE_CUPON_FECHA = "FECHA";
    public static final String TABLE_CUPON_NUMERO = "NUMERO";
    public static final String TABLE_CUPON_SERIE = "SERIE";
    public static final String TABLE_CUPON_ADIC = "ADIC";

    /**
     * ID is declared "integer PRIMARY KEY", so SQLite uses it as the rowid, and callers supply it
     * explicitly in insertItem. Type, date and number are NOT NULL, so a row missing any of them
     * cannot be inserted.
     */
    private static final String CREATE_TABLE_CUPON = "CREATE TABLE " + TABLE_CUPON + " (" + TABLE_CUPON_ID +
            " integer PRIMARY KEY , "
            + TABLE_CUPON_TIPO + " text NOT NULL, "
            + TABLE_CUPON_FECHA + " text NOT NULL, "
            + TABLE_CUPON_NUMERO + " text NOT NULL, "
            + TABLE_CUPON_SERIE + " text, "
            + TABLE_CUPON_ADIC + " text "
            +");";

    private static final String DB_SCHEMA = CREATE_TABLE_CUPON;

    private Context mCtx;

    /**
     * Both stay null until open() runs, so every data method depends on open() having been called
     * first.
     */
    private CuponDatabaseInternal mDbHelper = null;
    private SQLiteDatabase mDb = null;

    public CuponDatabase(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * getWritableDatabase creates the database file and runs onCreate the first time; it can throw
     * SQLException. Returning this lets a caller chain open() with a query.
     */
    public CuponDatabase open() throws android.database.SQLException {
        mDbHelper = new CuponDatabaseInternal(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closing the helper also closes the database it handed out, but mDb still refers to that
     * closed instance.
     */
    public void close() {
        mDbHelper.close();
    }

    /**
     * Deletes the cantidad rows with the smallest ids; for example, with ids 1 to 10 and cantidad
     * 3, ids 1, 2 and 3 go. SQL errors are printed and swallowed, so the caller cannot tell
     * whether anything was removed.
     */
    public void eliminarRegistrosAntiguos(long cantidad){
        try {
            mDb.execSQL("DELETE FROM " + TABLE_CUPON + " WHERE " + TABLE_CUPON_ID +
                    " IN (SELECT "+TABLE_CUPON_ID+" FROM " + TABLE_CUPON + " ORDER BY ID ASC LIMIT " + cantidad + ");");
        }catch(SQLException e){
            e.printStackTrace();
        }
    }

    /**
     * The comparison is strict, so the row whose id equals the argument is kept; with ids 1 to 10
     * and id 4, only 1, 2 and 3 are deleted.
     */
    public void eliminarRegistrosAntiguosAnterioresA(long id){
        try {
            mDb.execSQL("DELETE FROM " + TABLE_CUPON + " WHERE " + TABLE_CUPON_ID +
                    " < "+id+";");
        }catch(SQLException e){
            e.printStackTrace();
        }
    }

    public void eliminarSorteo(long id){
        try {
            mDb.execSQL("DELETE FROM " + TABLE_CUPON + " WHERE ID ="+id);
        }catch(SQLException e){
            e.printStackTrace();
        }
    }

    /**
     * Only the number and extra-text columns of the row with the bean's id change; type, date and
     * series stay as stored. When no row has that id, nothing changes and no error is raised. The
     * extra text is normalised the same way as in insertItem, so both paths store the same form.
     */
    public void updateCombinacion(CuponBean bean) {
        try {
            Log.i("CuponDatabase", "UPDATE "+TABLE_CUPON+" SET " +
                    TABLE_CUPON_NUMERO + " = '" + bean.getNumero() +
                    "' , " + TABLE_CUPON_ADIC + " = '" + bean.getAdic() +
                    "' WHERE ID ="+bean.getId());
            // Values are bound as arguments so quotes in the text cannot break the statement
            mDb.execSQL("UPDATE "+TABLE_CUPON+" SET " +
                    TABLE_CUPON_NUMERO + " = ? , " + TABLE_CUPON_ADIC + " = ?" +
                    " WHERE ID ="+bean.getId(),
                    new Object[] {bean.getNumero(), CuponUtil.normaliza(bean.getAdic())});
        }catch(SQLException e){
            e.printStackTrace();
        }
    }

    /**
     * Returns every row, highest id first; getCupones uses this when both flags are true.
     */
    private Cursor getItems() {
        return mDb.query(TABLE_CUPON, new String[] {
                        TABLE_CUPON_ID, TABLE_CUPON_TIPO, TABLE_CUPON_FECHA, TABLE_CUPON_NUMERO, TABLE_CUPON_SERIE,
                        TABLE_CUPON_ADIC}, null,
                null, null, null, TABLE_CUPON_ID + " DESC");
    }

    /**
     * Excludes the two type values given as arguments; getCupones uses this when only the second
     * flag is set.
     */
    private Cursor getItemsSinLototurf() {
        return mDb.query(TABLE_CUPON, new String[] {
                        TABLE_CUPON_ID, TABLE_CUPON_TIPO, TABLE_CUPON_FECHA, TABLE_CUPON_NUMERO, TABLE_CUPON_SERIE,
                        TABLE_CUPON_ADIC}, TABLE_CUPON_TIPO + "!=? AND " + TABLE_CUPON_TIPO + "!=?",
                new String[] {"Lototurf","Quíntuple Plus"}, null, null, TABLE_CUPON_ID + " DESC");
    }

    /**
     * Excludes the other pair of type values; getCupones uses this when only the first flag is
     * set.
     */
    private Cursor getItemsSinQuini() {
        return mDb.query(TABLE_CUPON, new String[] {
                        TABLE_CUPON_ID, TABLE_CUPON_TIPO, TABLE_CUPON_FECHA, TABLE_CUPON_NUMERO, TABLE_CUPON_SERIE,
                        TABLE_CUPON_ADIC}, TABLE_CUPON_TIPO + "!=? AND " + TABLE_CUPON_TIPO + "!=?",
                new String[] {"Quinigol","La Quiniela"}, null, null, TABLE_CUPON_ID + " DESC");
    }

    /**
     * Excludes all four type values; this is the default view used by getCupones().
     */
    private Cursor getItemsSinLototurfNiQuini() {
        return mDb.query(TABLE_CUPON, new String[] {
                        TABLE_CUPON_ID, TABLE_CUPON_TIPO, TABLE_CUPON_FECHA, TABLE_CUPON_NUMERO, TABLE_CUPON_SERIE,
                        TABLE_CUPON_ADIC},
                TABLE_CUPON_TIPO + "!=? AND " + TABLE_CUPON_TIPO + "!=? AND " + TABLE_CUPON_TIPO + "!=? AND " + TABLE_CUPON_TIPO + "!=?",
                new String[] {"Lototurf","Quíntuple Plus", "Quinigol","La Quiniela"}, null, null, TABLE_CUPON_ID + " DESC");
    }

    /**
     * The result comes from getCount alone, so the cursor moves do not affect it. The id is
     * compared as quoted text, but the column's integer affinity converts '5' to 5, so numeric ids
     * still match.
     */
    public boolean exists(long id){
        Cursor newCursor = null;
        try {
            boolean toRet = false;
            int size = 0;

            newCursor  = mDb.rawQuery("SELECT "+TABLE_CUPON_ID+" FROM "+TABLE_CUPON+" WHERE "+TABLE_CUPON_ID+" = '"+id+"'", null);
            int pos = newCursor.getPosition();
            if (pos < 0) newCursor.moveToFirst();
            else newCursor.moveToPosition(0);
            size = newCursor.getCount();

            if (size > 0) toRet = true;

            return toRet;
        } finally {
            if (newCursor != null) {
                newCursor.close();
            }
        }
    }

    /**
     * SQLiteDatabase.insert returns the new rowid, or -1 when the insert fails, for example on a
     * duplicate id or a null type, date or number.
     */
    private long insertItem(long id, String tipo, String fecha, String numero, String serie, String adic) {
        Log.i("CuponDatabase", ""+id+" " + tipo + " " + fecha + " " + numero + " " + serie + " " + adic);
        ContentValues values = new ContentValues();
        values.put(TABLE_CUPON_ID, id);
        values.put(TABLE_CUPON_TIPO, tipo);
        values.put(TABLE_CUPON_FECHA, fecha);
        values.put(TABLE_CUPON_NUMERO, numero);
        values.put(TABLE_CUPON_SERIE, serie);
        values.put(TABLE_CUPON_ADIC, CuponUtil.normaliza(adic));
        long row = mDb.insert(TABLE_CUPON, null, values);
        return row;
    }

    public ArrayList<CuponBean> getCupones(){
        return getCupones(false,false);
    }

    /**
     * Flag mapping: both true gives all rows, both false drops all four types, and when exactly
     * one is true only the other flag's pair is dropped. The loop reads rows in order: the first
     * pass finds position -1 and calls moveToFirst, and later passes move to index i.
     */
    public ArrayList<CuponBean> getCupones(boolean prefLototurf, boolean prefQuini) {
        Cursor newCursor;
        ArrayList<CuponBean> arrayCupones = new ArrayList<CuponBean>();

        if(prefLototurf && prefQuini)
            newCursor = getItems();
        else if(!prefLototurf && !prefQuini)
            newCursor = getItemsSinLototurfNiQuini();
        else if(!prefLototurf && prefQuini)
            newCursor = getItemsSinLototurf();
        else
            newCursor = getItemsSinQuini();
        try {
            int items = newCursor.getCount();

            for (int i = 0; i < items; i++) {
                int pos = newCursor.getPosition();
                if (pos < 0) newCursor.moveToFirst();
                else newCursor.moveToPosition(i);

                CuponBean cupon = new CuponBean();

                cupon.setId(newCursor.getLong(newCursor.getColumnIndexOrThrow(TABLE_CUPON_ID)));
                cupon.setTipo(newCursor.getString(newCursor.getColumnIndexOrThrow(TABLE_CUPON_TIPO)));
                cupon.setFecha(newCursor.getString(newCursor.getColumnIndexOrThrow(TABLE_CUPON_FECHA)));
                cupon.setNumero(newCursor.getString(newCursor.getColumnIndexOrThrow(TABLE_CUPON_NUMERO)));
                cupon.setSerie(newCursor.getString(newCursor.getColumnIndexOrThrow(TABLE_CUPON_SERIE)));
                cupon.setAdic(newCursor.getString(newCursor.getColumnIndexOrThrow(TABLE_CUPON_ADIC)));

                Log.i("#CUPONDATABASE#", newCursor.getLong(newCursor.getColumnIndexOrThrow(TABLE_CUPON_ID)) + " " + newCursor.getString(newCursor.getColumnIndexOrThrow(TABLE_CUPON_TIPO)) + " " + newCursor.getString(newCursor.getColumnIndexOrThrow(TABLE_CUPON_FECHA)) + " " +newCursor.getString(newCursor.getColumnIndexOrThrow(TABLE_CUPON_NUMERO)) + " " + newCursor.getString(newCursor.getColumnIndexOrThrow(TABLE_CUPON_ADIC)));
                // This entry is only for the log; it builds an HTML list item with "Lot." expanded
                // and the euro sign written as an HTML entity. Nothing here is stored or returned.
                Log.i("CuponDatabase", cupon.getId()+" <li>\n" +
                        "\t<h3>" + cupon.getTipo().replace("Lot.", "Lotería") + "</h3>\n" +
                        "\t<small>" + cupon.getFecha() + "</small>\n" +
                        "\t<p><strong>" + cupon.getNumero() + "</strong></p>\n" +
                        "\t<div class=\"contenedorIzq\"><small>" +
                        cupon.getAdic().replace("€", "&#8364;")
                                .replace("2º Prem.", "SEGUNDO PREMIO") +
                        "</small></div>\n" +
                        "</li>");

                arrayCupones.add(cupon);
            }
        } finally {
            // The finally block closes the cursor even if a column lookup throws.
            newCursor.close();
        }
        return arrayCupones;
    }


    /**
     * Only new inserts are counted. Updates are not counted, and beans with id 0 are skipped
     * entirely. For example, ids [0, 7 already stored, 9 new] produce one update and one insert,
     * and the method returns 1.
     */
    public long saveCupones(ArrayList<CuponBean> cupones) {

        long rows = 0;

        for (CuponBean cupon : cupones) {
            Log.i("CuponDatabase", "save "+cupon.getId()+" " + cupon.getNumero() + " " + cupon.getTipo());
            if(cupon.getId()==0 || exists(cupon.getId())) {
                if(cupon.getId()!=0)
                    updateCombinacion(cupon);
            }
            else if(insertItem(cupon.getId(), cupon.getTipo(), cupon.getFecha(), cupon.getNumero(), cupon.getSerie(), cupon.getAdic()) != -1)
                rows++;
        }

        return rows;
    }

    public void saveSorteo(CuponBean cupon){

        // Unlike saveCupones, an id of 0 also goes to updateCombinacion. That update targets WHERE
        // ID = 0, so it changes a row only if one with id 0 exists.
        if(cupon.getId()==0 || exists(cupon.getId()))
            updateCombinacion(cupon);
        else
            insertItem(cupon.getId(), cupon.getTipo(), cupon.getFecha(), cupon.getNumero(), cupon.getSerie(), cupon.getAdic());

    }

    public int getCountCupones(){
        Cursor newCursor = null;

        try {
            // ID is the rowid and never null, so COUNT(ID) equals the row count; an empty table
            // yields one row holding 0.
            newCursor = mDb.rawQuery("SELECT COUNT("+CuponDatabase.TABLE_CUPON_ID+") FROM "+CuponDatabase.TABLE_CUPON, null);

            int pos = newCursor.getPosition();
            if (pos < 0)
                newCursor.moveToFirst();
            else
                newCursor.moveToPosition(0);

            return newCursor.getInt(0);
        } finally {
            if (newCursor != null) {
                newCursor.close();
            }
        }
    }

    public String getLastId(){
        Cursor newCursor = null;

        try {
            // On an empty table MAX returns a single NULL, so getString gives null; otherwise it
            // gives the largest id as text.
            newCursor = mDb.rawQuery("SELECT MAX("+CuponDatabase.TABLE_CUPON_ID+") FROM "+CuponDatabase.TABLE_CUPON, null);

            int pos = newCursor.getPosition();
            if (pos < 0)
                newCursor.moveToFirst();
            else
                newCursor.moveToPosition(0);

            return newCursor.getString(0);
        } finally {
            if (newCursor != null) {
                newCursor.close();
            }
        }
    }

    /**
     * onCreate runs only when the database file does not exist yet. It creates the table and then
     * calls seedData, whose body is empty.
     */
    private static class CuponDatabaseInternal extends SQLiteOpenHelper {

        public CuponDatabaseInternal(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DB_SCHEMA);
            seedData(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        private void seedData(SQLiteDatabase db) {
        }
    }

}
