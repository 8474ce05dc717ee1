package mtg.pwc.utils.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Runs its own queries on a database that a helper hands it.
 */
public interface SearchVisitor
{
	void visit(SQLiteDatabase db, SQLiteOpenHelper helper);
}
