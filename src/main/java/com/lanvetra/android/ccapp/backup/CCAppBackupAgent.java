/*
 * Registers two backup helpers with the Android backup service, one for the default shared
 * preferences and one for the database file. Each backup and restore pass runs while holding
 * MainActivity.dbLock.
 */
package com.lanvetra.android.ccapp.backup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;

import com.lanvetra.android.ccapp.MainActivity;

import java.io.IOException;

public class CCAppBackupAgent extends BackupAgentHelper {

    public static String packageName = "com.lanvetra.android.ccapp";

    @Override
    public void onCreate() {
        // Matches the default shared preferences file name, the package name followed by
        // _preferences.
        String prefsName = packageName + "_preferences";
        SharedPreferencesBackupHelper helper1 = new SharedPreferencesBackupHelper(this, prefsName);
        DBBackupHelper helper2 = new DBBackupHelper(this);

        // These keys prefix each helper's entities in the backup set, so renaming them would stop
        // earlier backups from reaching the matching helper.
        addHelper("prefs", helper1);
        addHelper("db", helper2);
    }


    /**
     * Runs under the same lock as MainActivity.
     */
    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
        synchronized (MainActivity.dbLock) {
            super.onRestore(data, appVersionCode, newState);
        }
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {
        // Takes the same lock as onRestore, so a backup pass never overlaps a restore pass.
        synchronized (MainActivity.dbLock) {
            super.onBackup(oldState, data, newState);
        }
    }
}
