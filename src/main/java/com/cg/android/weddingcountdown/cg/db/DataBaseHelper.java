/*
 * Opens the SQLite file CountDown.db through ORMLite and creates the countdown and image tables
 * the first time the file is made. It hands out one cached data-access object per entity. Callers
 * take DAOs from getCountdownDao and getImageDao, and initializeDb opens a writable database once
 * and closes it so the create step runs early. The upgrade hook is empty, so raising the version
 * leaves the existing tables unchanged.
 */
package com.cg.android.weddingcountdown.cg.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cg.android.weddingcountdown.cg.models.CountdownEntity;
import com.cg.android.weddingcountdown.cg.models.ImageEntity;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DataBaseHelper extends OrmLiteSqliteOpenHelper {

    public static final String COUNTDOWN_DATABASE_NAME = "CountDown.db";
    /**
     * When this is higher than the version stored in the file, the open helper calls onUpgrade
     * instead of onCreate.
     */
    private static final int DATABASE_VERSION = 3;

    /**
     * Built on the first getter call and then reused; null only until then.
     */
    private RuntimeExceptionDao<CountdownEntity, Integer> countdownDao = null;
    private RuntimeExceptionDao<ImageEntity, Integer> imageDao = null;


    private Context _context = null;

    public DataBaseHelper(Context context) {
        super(context, COUNTDOWN_DATABASE_NAME, null, DATABASE_VERSION);
        _context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {

        try {
            // The countdown table goes first because rows in the image table point back at a
            // countdown row.
            TableUtils.createTable(connectionSource, CountdownEntity.class);
            TableUtils.createTable(connectionSource, ImageEntity.class);
        } catch (Exception e) {
            // The overridden signature allows no checked exceptions, so a failed create surfaces
            // as an unchecked error and the database open fails.
            throw new RuntimeException(e);
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

    }

    @Override
    public void close() {
        super.close();

    }

    public boolean initializeDb() {

        // Asking for a writable database runs onCreate if the file does not exist yet; the handle
        // is only needed for that side effect.
        SQLiteDatabase db = this.getWritableDatabase();

        db.close();
        return true;
    }

    /**
     * Returns the same DAO on every call after the first.
     */
    public RuntimeExceptionDao<CountdownEntity, Integer> getCountdownDao() throws SQLException {
        if (countdownDao == null) {
            countdownDao = getRuntimeExceptionDao(CountdownEntity.class);
        }
        return countdownDao;
    }

    public RuntimeExceptionDao<ImageEntity, Integer> getImageDao() throws SQLException {
        if (imageDao == null) {
            imageDao = getRuntimeExceptionDao(ImageEntity.class);
        }
        return imageDao;
    }


}
