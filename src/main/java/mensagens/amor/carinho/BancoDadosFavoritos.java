/*
 * Stores the user's favourite media ids both in a SQLite table and in an in-memory list, which
 * answers isFavorite and getFavoriteIdsCsv without database access. Construction queues a load
 * that replaces the list with the stored ids, newest first. add and remove update the list at once
 * and queue the matching INSERT or DELETE on the same single-thread executor, so the writes run
 * after the initial load and in call order. Every read or write of the list happens under
 * favoritosLock, because the background thread and the callers share it.
 */
package mensagens.amor.carinho;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class BancoDadosFavoritos extends SQLiteOpenHelper {

    /**
     * Holds Integer media ids. The loader swaps in a new list instance, so other code must not
     * keep a reference to it.
     */
    private ArrayList favoriteMidiaIds = new ArrayList();

    private final Object favoritosLock = new Object();

    private final ApplicationExecutors applicationExecutors = new ApplicationExecutors();

    public BancoDadosFavoritos(Context context) {
        super(context, "BDFavoritos", null, 1);
        // Until this task finishes, isFavorite returns false for stored ids that were not added in
        // this session.
        applicationExecutors.getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                BancoDadosFavoritos b = BancoDadosFavoritos.this;
                ArrayList carregados = b.loadFavoritesFromDb();
                synchronized (b.favoritosLock) {
                    b.favoriteMidiaIds = carregados;
                }
            }
        });
    }

    public void removeFavorite(int cod_midia) {
        synchronized (favoritosLock) {
            // remove(Object) with Integer.valueOf removes by value, whereas remove(int) would
            // remove by index.
            this.favoriteMidiaIds.remove(Integer.valueOf(cod_midia));
        }
        applicationExecutors.getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Removed again inside the task because the initial load, queued earlier, may have
                // brought the id back into the list after the first removal.
                synchronized (favoritosLock) {
                    favoriteMidiaIds.remove(Integer.valueOf(cod_midia));
                }
                SQLiteDatabase banco = getWritableDatabase();
                try {
                    banco.execSQL("DELETE FROM tb_favoritos WHERE cod_midia=" + Integer.valueOf(cod_midia).toString());
                } catch (Exception e) {
                }
                banco.close();
            }
        });
    }

    public String getFavoriteIdsCsv() {
        StringBuilder csv = new StringBuilder();
        synchronized (favoritosLock) {
            // Each id is followed by a comma, so ids 5 and 9 give "5,9," and an empty list gives
            // an empty string.
            Iterator<Integer> it = this.favoriteMidiaIds.iterator();
            while (it.hasNext()) {
                Integer item = it.next();
                csv.append(item);
                csv.append(",");
            }
        }
        return csv.toString();
    }

    public ArrayList loadFavoritesFromDb() {
        ArrayList list = new ArrayList<>();
        SQLiteDatabase banco = this.getReadableDatabase();
        // cod_favorito is autoincrement, so descending order puts the most recently added
        // favourite first.
        Cursor cursor = banco.rawQuery("SELECT * FROM tb_favoritos ORDER BY cod_favorito DESC", null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    // Column index 1 is cod_midia in the table created by onCreate.
                    list.add(cursor.getInt(1));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        banco.close();
        return list;
    }

    public void addFavorite(int cod_midia) {
        boolean novo;
        synchronized (favoritosLock) {
            // The int is autoboxed, so contains compares by value. An id that is already present
            // adds nothing and queues no insert.
            novo = !this.favoriteMidiaIds.contains(cod_midia);
            if (novo) {
                this.favoriteMidiaIds.add(cod_midia);
            }
        }
        if (novo) {
            applicationExecutors.getBackgroundExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (favoritosLock) {
                        // Added again if missing because the initial load may have replaced the
                        // list before this task ran, which would drop the earlier in-memory add.
                        if (!favoriteMidiaIds.contains(cod_midia)) {
                            favoriteMidiaIds.add(cod_midia);
                        }
                    }
                    ContentValues cv = new ContentValues();
                    cv.put("cod_midia", Integer.valueOf(cod_midia));
                    SQLiteDatabase banco = getWritableDatabase();
                    banco.insert("tb_favoritos", null, cv);
                    banco.close();
                }
            });
        }
    }

    public boolean isFavorite(int cod_midia) {
        synchronized (favoritosLock) {
            return this.favoriteMidiaIds.contains(cod_midia);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase objBanco) {
        // cod_midia has no unique constraint, so duplicates are kept out only by the contains
        // check in addFavorite.
        objBanco.execSQL("CREATE TABLE tb_favoritos(cod_favorito INTEGER PRIMARY KEY autoincrement,cod_midia INTEGER)");
        objBanco.execSQL("CREATE INDEX idx_cod_favorito ON tb_favoritos (cod_favorito)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase objBanco, int codigoVersaoAntiga, int codigoVersaoAtual) {

    }
}
