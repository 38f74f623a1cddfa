package mensagens.amor.carinho;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of the recommended items the user has seen (table tb_vistos: item id and the time it
 * was seen). refresh drops the entries older than one day.
 */
public class DBRecommendViewed extends SQLiteOpenHelper {

    private static final long ONE_DAY_MS = 24 * 60 * 60 * 1000L;

    public DBRecommendViewed(Context context) {
        super(context, "BDRecommendViewed", null, 1);
    }

    public void refresh() {
        SQLiteDatabase banco = getWritableDatabase();
        banco.delete("tb_vistos", "data < ?", new String[]{Long.toString(System.currentTimeMillis() - ONE_DAY_MS)});
    }

    @Override
    public void onCreate(SQLiteDatabase banco) {
        banco.execSQL("CREATE TABLE tb_vistos(cod_midia INTEGER PRIMARY KEY, data INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase banco, int versaoAntiga, int versaoAtual) {
    }
}
