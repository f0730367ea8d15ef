/*
 * Keeps one animated photo and its points in memory and mirrors them to SQLite: project fields go
 * to tb_projeto and each point to tb_ponto, linked by id_projeto. A new project has id -1 until
 * addProjeto inserts it, and point rows are written with the current id, so points should be saved
 * only after that insert. carregarPontos reads the points back ordered by row id, and
 * reloadBitmapUri decodes the image again from the stored uri. The point list is a
 * CopyOnWriteArrayList, so code iterating it while points are added or removed works on a
 * snapshot.
 */
package zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.db.DatabaseHandler;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.utils.AAEUSOFTWORDS_Utils;

/**
 * A photo being animated: its image (kept as a file at uri), the freeze mask, the points and the
 * save settings, stored in tb_projeto and tb_ponto.
 */
public class Project {
    public static final String TABLE = "tb_projeto";
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "descricao TEXT, mascara BLOB, uri TEXT, resolucao INTEGER, tempo INTEGER)";
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE;
    private static final int TEMPO_INIT = 5000;

    private int id;
    private String titulo;
    private Bitmap imagem;
    private Bitmap mascara;
    private Uri uri;
    private int resolucaoSave;
    private int tempoSave;
    private List<Point> listaPoints = new CopyOnWriteArrayList<>();

    public Project(int id, String titulo, Bitmap imagem, Uri uri, int resolucao, int tempo) {
        this.id = id;
        this.titulo = titulo;
        this.imagem = imagem;
        this.uri = uri;
        this.resolucaoSave = resolucao;
        this.tempoSave = tempo;
    }

    public Project(String titulo, Bitmap imagem, Uri uri) {
        // Resolution defaults to the longer side, so a 1920 x 1080 image gives 1920; tempo
        // defaults to TEMPO_INIT, which is 5000.
        this(-1, titulo, imagem, uri, Math.max(imagem.getWidth(), imagem.getHeight()), TEMPO_INIT);
    }

    private ContentValues valores() {
        ContentValues v = new ContentValues();
        v.put("descricao", titulo);
        // The mask is stored as compressed bytes only when one is set; otherwise the column is
        // written as null.
        v.put("mascara", mascara != null ? AAEUSOFTWORDS_Utils.bitmapToBytes(mascara, 100) : null);
        v.put("uri", uri.toString());
        v.put("resolucao", resolucaoSave);
        v.put("tempo", tempoSave);
        return v;
    }

    public void addProjeto(DatabaseHandler db) {
        // insert returns the new row id, or -1 on failure, and that value becomes this project's
        // id.
        id = (int) db.getWritableDatabase().insert(TABLE, null, valores());
    }

    public void updateProjeto(DatabaseHandler db) {
        db.getWritableDatabase().update(TABLE, valores(), "id=?", new String[]{String.valueOf(id)});
    }

    public void deleteProjeto(DatabaseHandler db) {
        SQLiteDatabase d = db.getWritableDatabase();
        // Points are deleted first, so no tb_ponto row is left pointing at a project that has been
        // removed.
        d.delete(Point.TABLE, "id_projeto=?", new String[]{String.valueOf(id)});
        d.delete(TABLE, "id=?", new String[]{String.valueOf(id)});
    }

    public void refreshTempoResolucao(DatabaseHandler db) {
        Cursor c = db.getReadableDatabase().query(TABLE, new String[]{"resolucao", "tempo"}, "id=?",
                new String[]{String.valueOf(id)}, null, null, null);
        // If no row matches, the current values stay unchanged.
        if (c.moveToFirst()) {
            resolucaoSave = c.getInt(0);
            tempoSave = c.getInt(1);
        }
        c.close();
    }

    private ContentValues valores(Point p) {
        ContentValues v = new ContentValues();
        // Uses this project's current id, so a point saved before addProjeto is filed under -1.
        v.put("id_projeto", id);
        v.put("x_inicial", p.getXInit());
        v.put("y_inicial", p.getYInit());
        v.put("x_final", p.getXFim());
        v.put("y_final", p.getYFim());
        v.put("estatico", p.isEstatico() ? 1 : 0);
        return v;
    }

    public void addPonto(DatabaseHandler db, Point p) {
        p.setId(db.getWritableDatabase().insert(Point.TABLE, null, valores(p)));
        listaPoints.add(p);
    }

    public void updatePonto(DatabaseHandler db, Point p) {
        db.getWritableDatabase().update(Point.TABLE, valores(p), "id=?", new String[]{String.valueOf(p.getId())});
    }

    public void deletePontos(DatabaseHandler db, List<Point> pontos) {
        SQLiteDatabase d = db.getWritableDatabase();
        for (Point p : pontos) {
            d.delete(Point.TABLE, "id=?", new String[]{String.valueOf(p.getId())});
            // remove matches by Point.equals, so it drops the first listed point that has the same
            // start position.
            listaPoints.remove(p);
        }
    }

    public void carregarPontos(DatabaseHandler db) {
        // Clearing first keeps repeated loads from duplicating points.
        listaPoints.clear();
        Cursor c = db.getReadableDatabase().query(Point.TABLE,
                new String[]{"id", "x_inicial", "y_inicial", "x_final", "y_final", "estatico"}, "id_projeto=?",
                new String[]{String.valueOf(id)}, null, null, "id");
        while (c.moveToNext()) {
            // For a still point the setDestino on the next line is ignored, so its end stays on
            // its start, just as when it was saved.
            Point p = new Point(c.getFloat(1), c.getFloat(2), c.getInt(5) == 1);
            p.setDestino(c.getFloat(3), c.getFloat(4));
            p.setId(c.getLong(0));
            listaPoints.add(p);
        }
        c.close();
    }

    /** Decodes the image again from the stored uri (a plain path or a content/file uri). */
    public boolean reloadBitmapUri(Context context, DatabaseHandler db) {
        Bitmap b = null;
        try {
            // A uri with no scheme is treated as a bare file path; any other uri is opened through
            // the content resolver.
            if (uri.getScheme() == null) {
                b = BitmapFactory.decodeFile(uri.getPath());
            } else {
                InputStream is = context.getContentResolver().openInputStream(uri);
                b = BitmapFactory.decodeStream(is);
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (b == null) {
            return false;
        }
        // The result is a mutable ARGB_8888 copy; on any failure the method returns false and the
        // previous image is kept.
        imagem = b.copy(Bitmap.Config.ARGB_8888, true);
        return true;
    }

    /**
     * Project-image pixels per pixel of the bitmap the editor shows: the editor shows the project
     * image itself, so touches, points and mask share one pixel grid.
     */
    public float getProporcaoApresentacao() {
        return 1f;
    }

    public int getId() {
        return id;
    }

    public String getTitulo() {
        return titulo;
    }

    public Bitmap getImagem() {
        return imagem;
    }

    public int getWidth() {
        // getWidth and getHeight read the current image, so their values change after
        // reloadBitmapUri.
        return imagem.getWidth();
    }

    public int getHeight() {
        return imagem.getHeight();
    }

    public Bitmap getMascara() {
        return mascara;
    }

    public void setMascara(Bitmap mascara) {
        this.mascara = mascara;
    }

    public int getTempoSave() {
        return tempoSave;
    }

    public void setTempoSave(int tempoSave) {
        this.tempoSave = tempoSave;
    }

    public int getResolucaoSave() {
        return resolucaoSave;
    }

    public void setResolucaoSave(int resolucaoSave) {
        this.resolucaoSave = resolucaoSave;
    }

    public List<Point> getListaPoints() {
        return listaPoints;
    }
}
