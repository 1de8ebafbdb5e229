/*
 * Backs up and restores the app database file as one whole entity under the key db. performBackup
 * reads the file into memory and writes it as a single entity. restoreEntity reads that entity
 * back in full before replacing the database file with it. readFully serves both directions, and a
 * restore that comes back short is dropped so the current database stays.
 */
package com.lanvetra.android.ccapp.backup;

import android.app.backup.BackupDataInputStream;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.lanvetra.android.ccapp.CardUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Overrides both backup and restore itself, so no file names are passed to the superclass.
 */
public class DBBackupHelper extends FileBackupHelper {
    private final Context context;

    public DBBackupHelper(Context context) {
        super(context);
        this.context = context;
    }
    
    /**
     * Reads until the buffer is full or the stream has no more, each chunk after the last, and
     * returns the count read. A BackupDataInputStream gives 0, not -1, once its entity is used up.
     */
    private static int readFully(InputStream in, byte[] buf) throws IOException {
        int read = 0;
        int count = 0;
        while (read < buf.length && (count = in.read(buf, read, buf.length - read)) > 0) {
            read += count;
        }
        return read;
    }

    @Override
    public void performBackup(ParcelFileDescriptor oldState,
            BackupDataOutput data, ParcelFileDescriptor newState) {
        CardUtils.logDebug("DBBackupHelper", "performBackup()");
        // A missing database is only logged, and nothing is written for this helper.
        File dbFile = context.getDatabasePath("ccapp");
        if (!dbFile.exists()) {
            CardUtils.logError("DBBackupHelper", "no database file available for backup");
        } else {

            if (!dbFile.canRead()) {
                CardUtils.logError("DBBackupHelper", "can not read db file");
                return;
            }

            // The whole file is held in one array sized by its length, e.g. a 40960-byte database
            // gives a 40960-byte entity.
            int size = (int) dbFile.length();

            try {
                BufferedInputStream in = new BufferedInputStream(
                        new FileInputStream(dbFile));
                try {
                    byte[] buf = new byte[size];

                    // read the database file into the buffer
                    readFully(in, buf);

                    // The header announces buf.length bytes, matching the data written right
                    // after. restoreEntity sizes its buffer from data.size().
                    data.writeEntityHeader("db", buf.length);
                    data.writeEntityData(buf, buf.length);
                } finally {
                    in.close();
                }
                CardUtils.logDebug("DBBackupHelper", "Backup completed.");

            } catch (IOException e) {
                // I/O failures are printed and swallowed, so the backup pass itself never throws
                // here.
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public void restoreEntity(BackupDataInputStream data) {
        String key = data.getKey();
        CardUtils.logDebug("DBBackupHelper", "restoreEntity() key=" + key);
        // Entities under other keys are ignored, and the key match is case-insensitive.
        if (key.equalsIgnoreCase("db")) {
            byte[] buf = new byte[data.size()];
            try {
                // A short read, such as 1000 of 4096 bytes, returns before the current database is
                // deleted.
                if (readFully(data, buf) < buf.length) {
                    CardUtils.logError("DBBackupHelper", "restored database is incomplete");
                    return;
                }
            } catch (IOException e) {
                // the existing database is kept
                e.printStackTrace();
                return;
            }

            String dbLoc = context.getDatabasePath("ccapp").getPath();
            File dbFile = new File(dbLoc);

            CardUtils.logDebug("DBBackupHelper", "dbFileName=" + dbLoc);

            if (dbFile.exists()) {
                // Deleting first lets createNewFile succeed, and its result gates the write.
                dbFile.delete();
            }

            try {
                // Recreates the databases directory in case it is missing. mkdir makes only that
                // one level.
                new File(dbFile.getParent()).mkdir();
                boolean create = dbFile.createNewFile();
                // If the file could not be created, nothing is written and no error is logged.
                if (create) {
                    FileOutputStream fout = new FileOutputStream(dbFile);
                    BufferedOutputStream bo = new BufferedOutputStream(fout);
                    try {
                        bo.write(buf);
                        bo.flush();
                    } finally {
                        bo.close();
                    }
                    CardUtils.logDebug("DBBackupHelper", "Restored database completely");
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
