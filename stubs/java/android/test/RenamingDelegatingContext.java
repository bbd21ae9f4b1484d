// Stand-in for android.test.RenamingDelegatingContext from the Android test library, which is in
// neither android-all nor a served jar: a ContextWrapper that puts a prefix before the names of
// the databases and files it opens.
package android.test;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Delegates to the given context, with every database and file name prefixed.
 */
public class RenamingDelegatingContext extends ContextWrapper {

	private final String filePrefix;

	public RenamingDelegatingContext(Context context, String filePrefix) {
		super(context);
		this.filePrefix = filePrefix;
	}

	@Override
	public File getDatabasePath(String name) {
		return super.getDatabasePath(filePrefix + name);
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
		return super.openOrCreateDatabase(filePrefix + name, mode, factory);
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,
			DatabaseErrorHandler errorHandler) {
		return super.openOrCreateDatabase(filePrefix + name, mode, factory, errorHandler);
	}

	@Override
	public boolean deleteDatabase(String name) {
		return super.deleteDatabase(filePrefix + name);
	}

	@Override
	public FileInputStream openFileInput(String name) throws FileNotFoundException {
		return super.openFileInput(filePrefix + name);
	}

	@Override
	public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
		return super.openFileOutput(filePrefix + name, mode);
	}

	@Override
	public boolean deleteFile(String name) {
		return super.deleteFile(filePrefix + name);
	}

	@Override
	public File getFileStreamPath(String name) {
		return super.getFileStreamPath(filePrefix + name);
	}
}
