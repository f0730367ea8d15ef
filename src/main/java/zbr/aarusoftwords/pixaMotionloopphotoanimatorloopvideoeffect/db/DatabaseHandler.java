/*
 * Stores animation projects in a SQLite database reached through one shared helper instance. On
 * first creation it builds the project and point tables, and on any version change, up or down, it
 * drops both tables and rebuilds them empty, so stored rows are lost. getProject reads one project
 * row by id, turns its stored mask bytes into an editable bitmap, asks the project to load its
 * points through this helper, and then closes the cursor and the database.
 */
package zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.net.Uri;

import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.model.Point;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.model.Project;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.utils.AAEUSOFTWORDS_Utils;

public class DatabaseHandler extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME = "MOTION_PHOTO";
	/**
	 * Created on the first getInstance call with the context passed then, and returned to every
	 * later caller.
	 */
	private static DatabaseHandler instance;

	public static DatabaseHandler getInstance(Context context)
	{
		if (DatabaseHandler.instance == null)
		{
			DatabaseHandler.instance = new DatabaseHandler(context);
		}

		return DatabaseHandler.instance;
	}

	private DatabaseHandler(Context context)
	{
		super(context, DATABASE_NAME, null, 2);
	}

	@Override
    public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(Project.CREATE_TABLE);
		db.execSQL(Point.CREATE_TABLE);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// A downgrade is handled like an upgrade, so both tables are dropped and recreated and all
		// stored rows are lost.
		onUpgrade(db, oldVersion, newVersion);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{		
		db.execSQL(Point.DROP_TABLE);
		db.execSQL(Project.DROP_TABLE);
		onCreate(db);
	}

	public Project getProject(long id)
	{
		Project m = null;

		SQLiteDatabase db = this.getReadableDatabase();

		// The order of this projection fixes the indexes read below: 0 id, 1 descricao, 2 mascara
		// as a blob, 3 uri, 4 resolucao, 5 tempo.
		Cursor c = db.query("tb_projeto", new String[]{"id", "descricao", "mascara", "uri", "resolucao", "tempo"}, "id=?",     new String[] {String.valueOf(id)}, null, null, "id", null);

		if (c != null && c.moveToFirst())
		{
			// The project starts with a null mask, which is set below only when the blob column
			// holds bytes.
			m = new Project(Integer.parseInt(c.getString(0)), c.getString(1), null, Uri.parse(c.getString(3)),c.getInt(4),c.getInt(5));
			
			if(c.getBlob(2) != null)
			{
				// Bitmaps decoded from bytes are immutable, so the mask is copied as a mutable
				// ARGB_8888 bitmap that can be drawn on later.
				m.setMascara(AAEUSOFTWORDS_Utils.bytesToBitmap(c.getBlob(2)).copy(Bitmap.Config.ARGB_8888, true));
				
			}
						
			m.carregarPontos(this);
		}

		c.close();
		db.close();

		// Null when no row has this id.
		return m;
	}
	
}
