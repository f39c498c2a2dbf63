/*
 * Gives access to SQLite databases bundled as app assets by copying each one into a "database"
 * folder under the app's files directory and opening the copy, keeping opened handles in a map by
 * name. Before each copy it runs a migration that moves an older processwhite.db from that folder
 * into the app's standard databases location. The folder path is held in a static field set by the
 * constructor, so an instance must be built before that path is used.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final class AssetDatabaseManager {
    private static String TAG = "AssetsDatabase";
    /**
     * Static and overwritten by every constructor call; it stays empty when getFilesDir returns
     * null, and paths built from it then begin directly with "/".
     */
    private static String databaseDirTemplate = "";
    private static AssetDatabaseManager instance;
    private Context context;
    /**
     * Maps an asset name to the handle most recently opened by getDatabase; a repeated name
     * replaces the earlier entry.
     */
    private Map<String, SQLiteDatabase> databases;

    public AssetDatabaseManager(Context ctx) {
        super();
        this.databases = new HashMap<String, SQLiteDatabase>();
        this.context = null;
        this.context = ctx;
        File filesDir = ctx.getFilesDir();
        if (filesDir != null) {
            AssetDatabaseManager.databaseDirTemplate = filesDir.getAbsolutePath().toString() + "/database";
        }
    }

    private String getDatabaseDir() {
        return String.format(AssetDatabaseManager.databaseDirTemplate, this.context.getApplicationInfo().packageName);
    }

    /**
     * Streams the asset into destPath in 1024-byte chunks, replacing any existing file; any
     * exception, such as a missing asset, yields false, and whichever streams were opened are
     * closed either way.
     */
    private boolean copyAssetToFile(String assetPath, String destPath) {
        InputStream input = null;
        FileOutputStream output = null;
        try {
            input = this.context.getAssets().open(assetPath);
            output = new FileOutputStream(destPath);
            byte[] buffer = new byte[1024];
            while (true) {
                int read = input.read(buffer);
                // read returns -1 at end of stream, and a zero count is also taken as the end
                // here.
                if (read <= 0) {
                    break;
                }
                output.write(buffer, 0, read);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when there is no context, the folder cannot be created or the copy fails;
     * otherwise it opens the fresh copy at folder/dbName.
     */
    public final SQLiteDatabase getDatabase(String dbName) {
        if (this.context == null) {
            return null;
        }

        odbuptonewdb();
        String dbDir = this.getDatabaseDir();
        String dbPath = this.getDatabaseDir() + "/" + dbName;
        new File(dbPath);
        File dirFile = new File(dbDir);
        if (!dirFile.exists() && !dirFile.mkdirs()) {
            return null;
        }

        // The asset is copied again on every call, so changes written to an earlier copy are
        // replaced by the bundled version.
        if (!this.copyAssetToFile(dbName, dbPath)) {
            return null;
        }

        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, 16);
        if (database != null) {
            this.databases.put(dbName, database);
        }
        return database;
    }

    // Moves an old processwhite.db into the app's lionigoredb database, unless the patch marker exists.
    public final void odbuptonewdb() {
        String oldDBName;
        // The target path is built from the package name under /data/data, not from the folder
        // that getDatabase uses.
        String newDBName = "/data/data/" + this.context.getPackageName() + "/databases/lionigoredb";
        oldDBName = AssetDatabaseManager.databaseDirTemplate + "/processwhite.db";
        File ifile = new File("indbstrpatch");
        File ofile = new File(oldDBName);
        // The move happens only while the marker file is absent and the old file exists; once the
        // old file is deleted, later calls do nothing until it reappears.
        if (!ifile.exists()) {
            if (ofile.exists()) {
                try {
                    InputStream inputStream = new FileInputStream(ofile.getAbsolutePath());
                    FileOutputStream outputStream = new FileOutputStream(newDBName);
                    byte[] bytes = new byte[1444];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(bytes)) != -1) {
                        outputStream.write(bytes, 0, bytesRead);
                    }
                    inputStream.close();
                    outputStream.close();
                    // Deletion happens only after the whole copy finishes, since an IOException
                    // skips this line and leaves the old file in place.
                    ofile.delete();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
