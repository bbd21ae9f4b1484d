// Stand-in for android.test.RenamingDelegatingContext from the Android test library, which is in
// neither android-all nor a served jar: a ContextWrapper that puts a prefix before the names of
// the databases it opens.
package android.test;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;

/**
 * Delegates to the given context, with every database name prefixed (SQLiteOpenHelper opens its
 * database at getDatabasePath).
 */
public class RenamingDelegatingContext extends ContextWrapper {

	private final String filePrefix;

	public RenamingDelegatingContext(Context context, String filePrefix) {
		super(context);
		this.filePrefix = filePrefix;
	}

	/**
	 * Files keep their names here, unlike in the real class.
	 */
	@Override
	public File getDatabasePath(String name) {
		return super.getDatabasePath(filePrefix + name);
	}
}
