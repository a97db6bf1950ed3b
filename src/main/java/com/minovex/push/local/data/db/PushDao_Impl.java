/*
 * Stores scheduled pushes and their notification contents in two SQLite tables, `push` and
 * `push_content`, and reads them back as PushEntity and NotificationContentEntity objects. The
 * constructor builds reusable insert, delete and shared-delete statements once against the
 * RoomDatabase, and every write method later binds an entity to one of them inside its own
 * transaction. Read methods instead acquire a pooled RoomSQLiteQuery, run it, copy each cursor row
 * column by column into a fresh entity, and always close the cursor and release the query in a
 * finally block. Each call to the database is checked not to run inside a suspending transaction.
 * The contents list and extension map of a push cross the column boundary as strings through
 * ListConverter and MapConverter.
 */
package com.minovex.push.local.data.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements PushDao on top of one RoomDatabase; every field is final and set in the constructor,
 * so the statement adapters are built once and shared by all later calls on the same instance.
 */
public final class PushDao_Impl implements PushDao {
  /**
   * Database that owns the connection and transactions; every method here opens, commits and ends
   * its transactions through this object.
   */
  private final RoomDatabase __db;

  /**
   * Upserts rows of `push`; used for both the single save, which needs the new row id, and the
   * batch save.
   */
  private final EntityInsertionAdapter<PushEntity> __insertionAdapterOfPushEntity;

  /**
   * Upserts rows of `push_content`; used only by saveContents.
   */
  private final EntityInsertionAdapter<NotificationContentEntity> __insertionAdapterOfNotificationContentEntity;

  /**
   * Deletes `push` rows by their id only, so just the id of a passed entity matters and its other
   * fields are ignored.
   */
  private final EntityDeletionOrUpdateAdapter<PushEntity> __deletionAdapterOfPushEntity;

  /**
   * Deletes `push_content` rows by contentId only; the remaining fields of a passed entity play no
   * part in matching.
   */
  private final EntityDeletionOrUpdateAdapter<NotificationContentEntity> __deletionAdapterOfNotificationContentEntity;

  /**
   * Reusable compiled statement for deleteContent, which deletes by a bare string key rather than
   * by an entity.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteContent;

  /**
   * Builds all statement adapters eagerly; none of them touches the database until a DAO method
   * uses it, so construction itself runs no SQL.
   */
  public PushDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Each adapter supplies its SQL once and binds an entity field by field on every insert,
    // reusing the compiled statement across rows of a batch.
    this.__insertionAdapterOfPushEntity = new EntityInsertionAdapter<PushEntity>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE removes any existing row whose key collides and writes the new one.
        // nullif(?, 0) turns an id of 0 into NULL, so an entity that was never stored, with id 0,
        // gets a key chosen by SQLite when id is an integer primary key, while a non-zero id
        // overwrites that row.
        return "INSERT OR REPLACE INTO `push` (`id`,`createTime`,`pushTime`,`randomDelayInterval`,`eventId`,`repeatCount`,`repeatTime`,`status`,`contents`,`extension`,`disturbType`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PushEntity value) {
        // Bind positions 1 to 11 must match the column order in the INSERT text above; moving a
        // column in one place without the other would write values into the wrong columns.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getCreateTime());
        stmt.bindLong(3, value.getPushTime());
        stmt.bindLong(4, value.getRandomDelayInterval());
        // Object-typed fields are checked for null before binding, since a null string is written
        // as SQL NULL through bindNull rather than passed to bindString.
        if (value.getEventId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getEventId());
        }
        stmt.bindLong(6, value.getRepeatCount());
        stmt.bindLong(7, value.getRepeatTime());
        stmt.bindLong(8, value.getStatus());
        // The contents list is stored as the single string ListConverter produces; a null result
        // from the converter becomes SQL NULL in column 9.
        final String _tmp = ListConverter.converterList(value.getContents());
        if (_tmp == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp);
        }
        // The extension map is flattened to one string by MapConverter and stored in column 10, or
        // NULL when the converter yields null.
        final String _tmp_1 = MapConverter.converterMap(value.getExtension());
        if (_tmp_1 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_1);
        }
        // disturbType is a primitive-valued getter bound with bindLong, so it is never NULL in a
        // row written by this adapter.
        stmt.bindLong(11, value.getDisturbType());
      }
    };
    // Twenty-six bind positions map to the twenty-six columns listed in the INSERT below, in the
    // same order, with numeric fields bound directly and string fields null-checked.
    this.__insertionAdapterOfNotificationContentEntity = new EntityInsertionAdapter<NotificationContentEntity>(__db) {
      @Override
      public String createQuery() {
        // Unlike the push insert there is no nullif here, so contentId is written exactly as
        // given; a second save with the same contentId replaces the earlier row if contentId is a
        // primary or unique key.
        return "INSERT OR REPLACE INTO `push_content` (`contentId`,`title`,`content`,`largeIconRes`,`largeIconResName`,`largeIconFilePath`,`contentImageRes`,`contentImageResName`,`contentImageFilePath`,`sound`,`vibration`,`bgColor`,`btnBgColor`,`btnContent`,`bgImageRes`,`bgImageResName`,`bgImageFilePath`,`largeTitle`,`largeContent`,`leftBtnText`,`rightBtnText`,`styleTemplate`,`smallContentColor`,`largeTitleColor`,`largeContentColor`,`largeBtnTextColor`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NotificationContentEntity value) {
        // contentId is the key used by every delete and lookup on `push_content`; a null one is
        // stored as SQL NULL and cannot later be matched by the `contentId = ?` queries in this
        // class.
        if (value.getContentId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getContentId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getContent() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getContent());
        }
        // Resource-id fields such as largeIconRes are numbers bound with bindLong, so they are
        // stored as integers, never NULL.
        stmt.bindLong(4, value.getLargeIconRes());
        if (value.getLargeIconResName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLargeIconResName());
        }
        if (value.getLargeIconFilePath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLargeIconFilePath());
        }
        stmt.bindLong(7, value.getContentImageRes());
        if (value.getContentImageResName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getContentImageResName());
        }
        if (value.getContentImageFilePath() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getContentImageFilePath());
        }
        if (value.getSound() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSound());
        }
        // vibration is numeric and bound directly; it comes back through getInt in the read
        // methods.
        stmt.bindLong(11, value.getVibration());
        if (value.getBgColor() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getBgColor());
        }
        if (value.getBtnBgColor() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getBtnBgColor());
        }
        if (value.getBtnContent() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getBtnContent());
        }
        stmt.bindLong(15, value.getBgImageRes());
        if (value.getBgImageResName() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getBgImageResName());
        }
        if (value.getBgImageFilePath() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getBgImageFilePath());
        }
        if (value.getLargeTitle() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getLargeTitle());
        }
        if (value.getLargeContent() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getLargeContent());
        }
        if (value.getLeftBtnText() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getLeftBtnText());
        }
        if (value.getRightBtnText() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getRightBtnText());
        }
        // styleTemplate is a number bound with bindLong, so every row written here has a value,
        // never NULL, in that column.
        stmt.bindLong(22, value.getStyleTemplate());
        if (value.getSmallContentColor() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getSmallContentColor());
        }
        if (value.getLargeTitleColor() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getLargeTitleColor());
        }
        if (value.getLargeContentColor() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getLargeContentColor());
        }
        if (value.getLargeBtnTextColor() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getLargeBtnTextColor());
        }
      }
    };
    // Per-entity delete for `push`, driven by handle for one entity and handleMultiple for a list.
    this.__deletionAdapterOfPushEntity = new EntityDeletionOrUpdateAdapter<PushEntity>(__db) {
      @Override
      public String createQuery() {
        // Only the id decides which row goes; an entity with id 0 matches no row unless a row with
        // id 0 exists, since nullif is not applied here.
        return "DELETE FROM `push` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PushEntity value) {
        // Binds the id alone; the rest of the PushEntity is not consulted.
        stmt.bindLong(1, value.getId());
      }
    };
    // Per-entity delete for `push_content`, matched by contentId.
    this.__deletionAdapterOfNotificationContentEntity = new EntityDeletionOrUpdateAdapter<NotificationContentEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `push_content` WHERE `contentId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NotificationContentEntity value) {
        // A null contentId binds NULL, and `contentId = NULL` is never true in SQL, so such an
        // entity deletes nothing.
        if (value.getContentId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getContentId());
        }
      }
    };
    // Shared statement reused across deleteContent calls; acquire and release hand the same
    // compiled statement out to one caller at a time.
    this.__preparedStmtOfDeleteContent = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same effect as the entity delete adapter for contents, but keyed by a plain string, so
        // callers need no entity to remove a row.
        final String _query = "DELETE FROM push_content WHERE contentId = ?";
        return _query;
      }
    };
  }

  /**
   * Upserts one push and returns the row id from insertAndReturnId; with an id of 0 that is the id
   * SQLite just assigned, so callers can learn the key of a new row.
   */
  @Override
  public long save(final PushEntity entity) {
    // Throws if called from inside a suspending transaction; the same check opens every method in
    // this class.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
      // insert back before the exception leaves the method.
      long _result = __insertionAdapterOfPushEntity.insertAndReturnId(entity);
      // Marking success must come after the insert and before endTransaction; without it
      // endTransaction would discard the written row.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on success and failure alike, so the transaction is always closed and the database is
      // not left with an open transaction.
      __db.endTransaction();
    }
  }

  /**
   * Upserts every push in the list inside one transaction, so either all rows are written or, if
   * any insert fails, none are; an empty list commits an empty transaction.
   */
  @Override
  public void save(final List<PushEntity> entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Reuses one compiled statement for all entities, binding each in turn; ids of new rows are
      // not returned by this overload.
      __insertionAdapterOfPushEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Upserts all contents in one transaction; a failure on any entity rolls back the whole batch.
   */
  @Override
  public void saveContents(final List<NotificationContentEntity> notificationContentEntities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each entity replaces any row that collides with its key, so saving duplicates within the
      // same list leaves the last one written.
      __insertionAdapterOfNotificationContentEntity.insert(notificationContentEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes each listed push by id in one transaction; ids that match no row are skipped, and a
   * failure rolls back deletions already made in the batch.
   */
  @Override
  public void deleteAllAlarm(final List<PushEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple binds and runs the delete once per entity in list order.
      __deletionAdapterOfPushEntity.handleMultiple(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes each listed content by contentId in one transaction, with the same all-or-nothing
   * behaviour as deleteAllAlarm.
   */
  @Override
  public void deleteAllContents(final List<NotificationContentEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Entities with a null contentId delete nothing, as explained in the delete adapter.
      __deletionAdapterOfNotificationContentEntity.handleMultiple(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes one push by its id inside a transaction; no row count is returned, so a missing row is
   * indistinguishable from a deleted one.
   */
  @Override
  public void delete(final PushEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the entity id and runs the DELETE for that single row.
      __deletionAdapterOfPushEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the content row with the given contentId; a null argument binds NULL and so removes
   * nothing.
   */
  @Override
  public void deleteContent(final String contentId) {
    __db.assertNotSuspendingTransaction();
    // The statement must be released after use, which the finally block below does even when the
    // delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteContent.acquire();
    int _argIndex = 1;
    // Arguments are bound before the transaction starts; only execution happens inside it.
    if (contentId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, contentId);
    }
    // Wraps the single DELETE in a transaction so a failure leaves no partial change and commits
    // only after setTransactionSuccessful.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction so the shared statement is handed back only once this
      // call is fully done with it.
      __preparedStmtOfDeleteContent.release(_stmt);
    }
  }

  /**
   * Returns the push whose eventId equals the argument, built from the first matching row only, or
   * null when no row matches; a null eventId never matches and always yields null.
   */
  @Override
  public PushEntity query(final String eventId) {
    final String _sql = "SELECT * FROM push WHERE eventId = ?";
    // Pooled query with one argument slot; it is returned to the pool by release in the finally
    // block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binding NULL makes the WHERE clause `eventId = NULL`, which matches no row in SQL, so a null
    // argument reaches the empty-result branch below.
    if (eventId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, eventId);
    }
    // Checked just before the read, after binding, so no cursor is opened from a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    // Runs the query directly on the database; false asks for the cursor as returned rather than a
    // copied one, and null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before reading rows; getColumnIndexOrThrow
      // throws if the table lacks any of these columns, so a schema without one of them fails here
      // rather than reading wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfPushTime = CursorUtil.getColumnIndexOrThrow(_cursor, "pushTime");
      final int _cursorIndexOfRandomDelayInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "randomDelayInterval");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
      final int _cursorIndexOfRepeatCount = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatCount");
      final int _cursorIndexOfRepeatTime = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatTime");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfContents = CursorUtil.getColumnIndexOrThrow(_cursor, "contents");
      final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
      final int _cursorIndexOfDisturbType = CursorUtil.getColumnIndexOrThrow(_cursor, "disturbType");
      final PushEntity _result;
      // moveToFirst is false on an empty result, which leads to returning null; when several rows
      // share the eventId only the first one the cursor yields is used.
      if(_cursor.moveToFirst()) {
        _result = new PushEntity();
        // id is read back with getInt, while the time fields use getLong.
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _result.setPushTime(_cursor.getLong(_cursorIndexOfPushTime));
        _result.setRandomDelayInterval(_cursor.getLong(_cursorIndexOfRandomDelayInterval));
        final String _tmpEventId;
        if (_cursor.isNull(_cursorIndexOfEventId)) {
          _tmpEventId = null;
        } else {
          _tmpEventId = _cursor.getString(_cursorIndexOfEventId);
        }
        _result.setEventId(_tmpEventId);
        _result.setRepeatCount(_cursor.getInt(_cursorIndexOfRepeatCount));
        _result.setRepeatTime(_cursor.getLong(_cursorIndexOfRepeatTime));
        _result.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfContents)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfContents);
        }
        // The stored contents string is turned back into a list by ListConverter.revertData; a
        // NULL column passes null into revertData, and what that yields depends on the converter.
        _result.setContents(ListConverter.revertData(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfExtension)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfExtension);
        }
        // The extension string is rebuilt into a map by MapConverter.revertData, with a NULL
        // column passed in as null.
        _result.setExtension(MapConverter.revertData(_tmp_1));
        _result.setDisturbType(_cursor.getInt(_cursorIndexOfDisturbType));
      } else {
        // No matching row: callers receive null, not an empty entity, and must check for it.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to the pool whether mapping succeeded or
      // threw.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the push with the given id, or null when none exists; the row is mapped into
   * PushEntity exactly as in the eventId lookup.
   */
  @Override
  public PushEntity query(final int entityId) {
    final String _sql = "SELECT * FROM push WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // An int id is bound with bindLong and widened without loss; an id of 0 matches only a row
    // actually stored with id 0.
    _statement.bindLong(_argIndex, entityId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfPushTime = CursorUtil.getColumnIndexOrThrow(_cursor, "pushTime");
      final int _cursorIndexOfRandomDelayInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "randomDelayInterval");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
      final int _cursorIndexOfRepeatCount = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatCount");
      final int _cursorIndexOfRepeatTime = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatTime");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfContents = CursorUtil.getColumnIndexOrThrow(_cursor, "contents");
      final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
      final int _cursorIndexOfDisturbType = CursorUtil.getColumnIndexOrThrow(_cursor, "disturbType");
      final PushEntity _result;
      // id is the key of this lookup, so at most the first row is used and an absent id yields
      // null below.
      if(_cursor.moveToFirst()) {
        _result = new PushEntity();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _result.setPushTime(_cursor.getLong(_cursorIndexOfPushTime));
        _result.setRandomDelayInterval(_cursor.getLong(_cursorIndexOfRandomDelayInterval));
        final String _tmpEventId;
        if (_cursor.isNull(_cursorIndexOfEventId)) {
          _tmpEventId = null;
        } else {
          _tmpEventId = _cursor.getString(_cursorIndexOfEventId);
        }
        _result.setEventId(_tmpEventId);
        _result.setRepeatCount(_cursor.getInt(_cursorIndexOfRepeatCount));
        _result.setRepeatTime(_cursor.getLong(_cursorIndexOfRepeatTime));
        _result.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfContents)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfContents);
        }
        _result.setContents(ListConverter.revertData(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfExtension)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfExtension);
        }
        _result.setExtension(MapConverter.revertData(_tmp_1));
        _result.setDisturbType(_cursor.getInt(_cursorIndexOfDisturbType));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists every push whose repeatCount is not 0 and whose status is not 1, in whatever order
   * SQLite returns them, as a list that is empty rather than null when nothing matches.
   */
  @Override
  public List<PushEntity> queryAllPush() {
    // Example rows: repeatCount -1 with status 0 is included, repeatCount 3 with status 2 is
    // included, repeatCount 0 is excluded, and any row with status 1 is excluded. Rows with NULL
    // in either column are also excluded, since a comparison with NULL is never true.
    final String _sql = "SELECT * FROM push WHERE (repeatCount != 0) and status != 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfPushTime = CursorUtil.getColumnIndexOrThrow(_cursor, "pushTime");
      final int _cursorIndexOfRandomDelayInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "randomDelayInterval");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
      final int _cursorIndexOfRepeatCount = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatCount");
      final int _cursorIndexOfRepeatTime = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatTime");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfContents = CursorUtil.getColumnIndexOrThrow(_cursor, "contents");
      final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
      final int _cursorIndexOfDisturbType = CursorUtil.getColumnIndexOrThrow(_cursor, "disturbType");
      // Capacity is taken from getCount so the list does not grow while rows are added.
      final List<PushEntity> _result = new ArrayList<PushEntity>(_cursor.getCount());
      // moveToNext starts before the first row, so the loop visits each row exactly once and does
      // nothing for an empty result.
      while(_cursor.moveToNext()) {
        final PushEntity _item;
        _item = new PushEntity();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _item.setPushTime(_cursor.getLong(_cursorIndexOfPushTime));
        _item.setRandomDelayInterval(_cursor.getLong(_cursorIndexOfRandomDelayInterval));
        final String _tmpEventId;
        if (_cursor.isNull(_cursorIndexOfEventId)) {
          _tmpEventId = null;
        } else {
          _tmpEventId = _cursor.getString(_cursorIndexOfEventId);
        }
        _item.setEventId(_tmpEventId);
        _item.setRepeatCount(_cursor.getInt(_cursorIndexOfRepeatCount));
        _item.setRepeatTime(_cursor.getLong(_cursorIndexOfRepeatTime));
        _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfContents)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfContents);
        }
        _item.setContents(ListConverter.revertData(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfExtension)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfExtension);
        }
        _item.setExtension(MapConverter.revertData(_tmp_1));
        _item.setDisturbType(_cursor.getInt(_cursorIndexOfDisturbType));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists every push whose repeatCount is exactly -1, mapped the same way as queryAllPush; an
   * empty result gives an empty list.
   */
  @Override
  public List<PushEntity> queryRepeatAlarm() {
    // SQLite treats == the same as =, so only rows storing -1 match; repeatCount 0, positive
    // counts and NULL are all left out.
    final String _sql = "SELECT * FROM push WHERE repeatCount == -1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfPushTime = CursorUtil.getColumnIndexOrThrow(_cursor, "pushTime");
      final int _cursorIndexOfRandomDelayInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "randomDelayInterval");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
      final int _cursorIndexOfRepeatCount = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatCount");
      final int _cursorIndexOfRepeatTime = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatTime");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfContents = CursorUtil.getColumnIndexOrThrow(_cursor, "contents");
      final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
      final int _cursorIndexOfDisturbType = CursorUtil.getColumnIndexOrThrow(_cursor, "disturbType");
      // The list starts sized to the row count and receives one new PushEntity per row in cursor
      // order.
      final List<PushEntity> _result = new ArrayList<PushEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PushEntity _item;
        _item = new PushEntity();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _item.setPushTime(_cursor.getLong(_cursorIndexOfPushTime));
        _item.setRandomDelayInterval(_cursor.getLong(_cursorIndexOfRandomDelayInterval));
        final String _tmpEventId;
        if (_cursor.isNull(_cursorIndexOfEventId)) {
          _tmpEventId = null;
        } else {
          _tmpEventId = _cursor.getString(_cursorIndexOfEventId);
        }
        _item.setEventId(_tmpEventId);
        _item.setRepeatCount(_cursor.getInt(_cursorIndexOfRepeatCount));
        _item.setRepeatTime(_cursor.getLong(_cursorIndexOfRepeatTime));
        _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfContents)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfContents);
        }
        _item.setContents(ListConverter.revertData(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfExtension)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfExtension);
        }
        _item.setExtension(MapConverter.revertData(_tmp_1));
        _item.setDisturbType(_cursor.getInt(_cursorIndexOfDisturbType));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads every row of `push_content` with no filter and maps each to a NotificationContentEntity;
   * an empty table gives an empty list.
   */
  @Override
  public List<NotificationContentEntity> queryAllContents() {
    // The query has no arguments, so the pooled statement is acquired with zero argument slots.
    final String _sql = "SELECT * FROM push_content";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfLargeIconRes = CursorUtil.getColumnIndexOrThrow(_cursor, "largeIconRes");
      final int _cursorIndexOfLargeIconResName = CursorUtil.getColumnIndexOrThrow(_cursor, "largeIconResName");
      final int _cursorIndexOfLargeIconFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "largeIconFilePath");
      final int _cursorIndexOfContentImageRes = CursorUtil.getColumnIndexOrThrow(_cursor, "contentImageRes");
      final int _cursorIndexOfContentImageResName = CursorUtil.getColumnIndexOrThrow(_cursor, "contentImageResName");
      final int _cursorIndexOfContentImageFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "contentImageFilePath");
      final int _cursorIndexOfSound = CursorUtil.getColumnIndexOrThrow(_cursor, "sound");
      final int _cursorIndexOfVibration = CursorUtil.getColumnIndexOrThrow(_cursor, "vibration");
      final int _cursorIndexOfBgColor = CursorUtil.getColumnIndexOrThrow(_cursor, "bgColor");
      final int _cursorIndexOfBtnBgColor = CursorUtil.getColumnIndexOrThrow(_cursor, "btnBgColor");
      final int _cursorIndexOfBtnContent = CursorUtil.getColumnIndexOrThrow(_cursor, "btnContent");
      final int _cursorIndexOfBgImageRes = CursorUtil.getColumnIndexOrThrow(_cursor, "bgImageRes");
      final int _cursorIndexOfBgImageResName = CursorUtil.getColumnIndexOrThrow(_cursor, "bgImageResName");
      final int _cursorIndexOfBgImageFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "bgImageFilePath");
      final int _cursorIndexOfLargeTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "largeTitle");
      final int _cursorIndexOfLargeContent = CursorUtil.getColumnIndexOrThrow(_cursor, "largeContent");
      final int _cursorIndexOfLeftBtnText = CursorUtil.getColumnIndexOrThrow(_cursor, "leftBtnText");
      final int _cursorIndexOfRightBtnText = CursorUtil.getColumnIndexOrThrow(_cursor, "rightBtnText");
      final int _cursorIndexOfStyleTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "styleTemplate");
      final int _cursorIndexOfSmallContentColor = CursorUtil.getColumnIndexOrThrow(_cursor, "smallContentColor");
      final int _cursorIndexOfLargeTitleColor = CursorUtil.getColumnIndexOrThrow(_cursor, "largeTitleColor");
      final int _cursorIndexOfLargeContentColor = CursorUtil.getColumnIndexOrThrow(_cursor, "largeContentColor");
      final int _cursorIndexOfLargeBtnTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "largeBtnTextColor");
      // One entity is created per row, with string columns null-checked and numeric columns read
      // through getInt.
      final List<NotificationContentEntity> _result = new ArrayList<NotificationContentEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NotificationContentEntity _item;
        _item = new NotificationContentEntity();
        final String _tmpContentId;
        // String columns are read only after isNull, so SQL NULL becomes a Java null rather than
        // being passed to getString.
        if (_cursor.isNull(_cursorIndexOfContentId)) {
          _tmpContentId = null;
        } else {
          _tmpContentId = _cursor.getString(_cursorIndexOfContentId);
        }
        _item.setContentId(_tmpContentId);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.setTitle(_tmpTitle);
        final String _tmpContent;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmpContent = null;
        } else {
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
        }
        _item.setContent(_tmpContent);
        // Numeric resource ids are read with getInt; a NULL in such a column would read as 0,
        // though the insert adapter never writes NULL there.
        _item.setLargeIconRes(_cursor.getInt(_cursorIndexOfLargeIconRes));
        final String _tmpLargeIconResName;
        if (_cursor.isNull(_cursorIndexOfLargeIconResName)) {
          _tmpLargeIconResName = null;
        } else {
          _tmpLargeIconResName = _cursor.getString(_cursorIndexOfLargeIconResName);
        }
        _item.setLargeIconResName(_tmpLargeIconResName);
        final String _tmpLargeIconFilePath;
        if (_cursor.isNull(_cursorIndexOfLargeIconFilePath)) {
          _tmpLargeIconFilePath = null;
        } else {
          _tmpLargeIconFilePath = _cursor.getString(_cursorIndexOfLargeIconFilePath);
        }
        _item.setLargeIconFilePath(_tmpLargeIconFilePath);
        _item.setContentImageRes(_cursor.getInt(_cursorIndexOfContentImageRes));
        final String _tmpContentImageResName;
        if (_cursor.isNull(_cursorIndexOfContentImageResName)) {
          _tmpContentImageResName = null;
        } else {
          _tmpContentImageResName = _cursor.getString(_cursorIndexOfContentImageResName);
        }
        _item.setContentImageResName(_tmpContentImageResName);
        final String _tmpContentImageFilePath;
        if (_cursor.isNull(_cursorIndexOfContentImageFilePath)) {
          _tmpContentImageFilePath = null;
        } else {
          _tmpContentImageFilePath = _cursor.getString(_cursorIndexOfContentImageFilePath);
        }
        _item.setContentImageFilePath(_tmpContentImageFilePath);
        final String _tmpSound;
        if (_cursor.isNull(_cursorIndexOfSound)) {
          _tmpSound = null;
        } else {
          _tmpSound = _cursor.getString(_cursorIndexOfSound);
        }
        _item.setSound(_tmpSound);
        _item.setVibration(_cursor.getInt(_cursorIndexOfVibration));
        final String _tmpBgColor;
        if (_cursor.isNull(_cursorIndexOfBgColor)) {
          _tmpBgColor = null;
        } else {
          _tmpBgColor = _cursor.getString(_cursorIndexOfBgColor);
        }
        _item.setBgColor(_tmpBgColor);
        final String _tmpBtnBgColor;
        if (_cursor.isNull(_cursorIndexOfBtnBgColor)) {
          _tmpBtnBgColor = null;
        } else {
          _tmpBtnBgColor = _cursor.getString(_cursorIndexOfBtnBgColor);
        }
        _item.setBtnBgColor(_tmpBtnBgColor);
        final String _tmpBtnContent;
        if (_cursor.isNull(_cursorIndexOfBtnContent)) {
          _tmpBtnContent = null;
        } else {
          _tmpBtnContent = _cursor.getString(_cursorIndexOfBtnContent);
        }
        _item.setBtnContent(_tmpBtnContent);
        _item.setBgImageRes(_cursor.getInt(_cursorIndexOfBgImageRes));
        final String _tmpBgImageResName;
        if (_cursor.isNull(_cursorIndexOfBgImageResName)) {
          _tmpBgImageResName = null;
        } else {
          _tmpBgImageResName = _cursor.getString(_cursorIndexOfBgImageResName);
        }
        _item.setBgImageResName(_tmpBgImageResName);
        final String _tmpBgImageFilePath;
        if (_cursor.isNull(_cursorIndexOfBgImageFilePath)) {
          _tmpBgImageFilePath = null;
        } else {
          _tmpBgImageFilePath = _cursor.getString(_cursorIndexOfBgImageFilePath);
        }
        _item.setBgImageFilePath(_tmpBgImageFilePath);
        final String _tmpLargeTitle;
        if (_cursor.isNull(_cursorIndexOfLargeTitle)) {
          _tmpLargeTitle = null;
        } else {
          _tmpLargeTitle = _cursor.getString(_cursorIndexOfLargeTitle);
        }
        _item.setLargeTitle(_tmpLargeTitle);
        final String _tmpLargeContent;
        if (_cursor.isNull(_cursorIndexOfLargeContent)) {
          _tmpLargeContent = null;
        } else {
          _tmpLargeContent = _cursor.getString(_cursorIndexOfLargeContent);
        }
        _item.setLargeContent(_tmpLargeContent);
        final String _tmpLeftBtnText;
        if (_cursor.isNull(_cursorIndexOfLeftBtnText)) {
          _tmpLeftBtnText = null;
        } else {
          _tmpLeftBtnText = _cursor.getString(_cursorIndexOfLeftBtnText);
        }
        _item.setLeftBtnText(_tmpLeftBtnText);
        final String _tmpRightBtnText;
        if (_cursor.isNull(_cursorIndexOfRightBtnText)) {
          _tmpRightBtnText = null;
        } else {
          _tmpRightBtnText = _cursor.getString(_cursorIndexOfRightBtnText);
        }
        _item.setRightBtnText(_tmpRightBtnText);
        _item.setStyleTemplate(_cursor.getInt(_cursorIndexOfStyleTemplate));
        final String _tmpSmallContentColor;
        if (_cursor.isNull(_cursorIndexOfSmallContentColor)) {
          _tmpSmallContentColor = null;
        } else {
          _tmpSmallContentColor = _cursor.getString(_cursorIndexOfSmallContentColor);
        }
        _item.setSmallContentColor(_tmpSmallContentColor);
        final String _tmpLargeTitleColor;
        if (_cursor.isNull(_cursorIndexOfLargeTitleColor)) {
          _tmpLargeTitleColor = null;
        } else {
          _tmpLargeTitleColor = _cursor.getString(_cursorIndexOfLargeTitleColor);
        }
        _item.setLargeTitleColor(_tmpLargeTitleColor);
        final String _tmpLargeContentColor;
        if (_cursor.isNull(_cursorIndexOfLargeContentColor)) {
          _tmpLargeContentColor = null;
        } else {
          _tmpLargeContentColor = _cursor.getString(_cursorIndexOfLargeContentColor);
        }
        _item.setLargeContentColor(_tmpLargeContentColor);
        final String _tmpLargeBtnTextColor;
        if (_cursor.isNull(_cursorIndexOfLargeBtnTextColor)) {
          _tmpLargeBtnTextColor = null;
        } else {
          _tmpLargeBtnTextColor = _cursor.getString(_cursorIndexOfLargeBtnTextColor);
        }
        _item.setLargeBtnTextColor(_tmpLargeBtnTextColor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the content whose contentId equals the argument, mapped from the first matching row,
   * or null when no row matches; a null contentId never matches and always yields null.
   */
  @Override
  public NotificationContentEntity queryContent(final String contentId) {
    final String _sql = "SELECT * FROM push_content WHERE contentId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binding NULL here makes `contentId = NULL`, so a null argument leads to the null result
    // below.
    if (contentId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contentId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfLargeIconRes = CursorUtil.getColumnIndexOrThrow(_cursor, "largeIconRes");
      final int _cursorIndexOfLargeIconResName = CursorUtil.getColumnIndexOrThrow(_cursor, "largeIconResName");
      final int _cursorIndexOfLargeIconFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "largeIconFilePath");
      final int _cursorIndexOfContentImageRes = CursorUtil.getColumnIndexOrThrow(_cursor, "contentImageRes");
      final int _cursorIndexOfContentImageResName = CursorUtil.getColumnIndexOrThrow(_cursor, "contentImageResName");
      final int _cursorIndexOfContentImageFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "contentImageFilePath");
      final int _cursorIndexOfSound = CursorUtil.getColumnIndexOrThrow(_cursor, "sound");
      final int _cursorIndexOfVibration = CursorUtil.getColumnIndexOrThrow(_cursor, "vibration");
      final int _cursorIndexOfBgColor = CursorUtil.getColumnIndexOrThrow(_cursor, "bgColor");
      final int _cursorIndexOfBtnBgColor = CursorUtil.getColumnIndexOrThrow(_cursor, "btnBgColor");
      final int _cursorIndexOfBtnContent = CursorUtil.getColumnIndexOrThrow(_cursor, "btnContent");
      final int _cursorIndexOfBgImageRes = CursorUtil.getColumnIndexOrThrow(_cursor, "bgImageRes");
      final int _cursorIndexOfBgImageResName = CursorUtil.getColumnIndexOrThrow(_cursor, "bgImageResName");
      final int _cursorIndexOfBgImageFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "bgImageFilePath");
      final int _cursorIndexOfLargeTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "largeTitle");
      final int _cursorIndexOfLargeContent = CursorUtil.getColumnIndexOrThrow(_cursor, "largeContent");
      final int _cursorIndexOfLeftBtnText = CursorUtil.getColumnIndexOrThrow(_cursor, "leftBtnText");
      final int _cursorIndexOfRightBtnText = CursorUtil.getColumnIndexOrThrow(_cursor, "rightBtnText");
      final int _cursorIndexOfStyleTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "styleTemplate");
      final int _cursorIndexOfSmallContentColor = CursorUtil.getColumnIndexOrThrow(_cursor, "smallContentColor");
      final int _cursorIndexOfLargeTitleColor = CursorUtil.getColumnIndexOrThrow(_cursor, "largeTitleColor");
      final int _cursorIndexOfLargeContentColor = CursorUtil.getColumnIndexOrThrow(_cursor, "largeContentColor");
      final int _cursorIndexOfLargeBtnTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "largeBtnTextColor");
      final NotificationContentEntity _result;
      // An empty cursor skips straight to the null result; otherwise all twenty-six columns are
      // copied from the first row.
      if(_cursor.moveToFirst()) {
        _result = new NotificationContentEntity();
        final String _tmpContentId;
        if (_cursor.isNull(_cursorIndexOfContentId)) {
          _tmpContentId = null;
        } else {
          _tmpContentId = _cursor.getString(_cursorIndexOfContentId);
        }
        _result.setContentId(_tmpContentId);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _result.setTitle(_tmpTitle);
        final String _tmpContent;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmpContent = null;
        } else {
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
        }
        _result.setContent(_tmpContent);
        _result.setLargeIconRes(_cursor.getInt(_cursorIndexOfLargeIconRes));
        final String _tmpLargeIconResName;
        if (_cursor.isNull(_cursorIndexOfLargeIconResName)) {
          _tmpLargeIconResName = null;
        } else {
          _tmpLargeIconResName = _cursor.getString(_cursorIndexOfLargeIconResName);
        }
        _result.setLargeIconResName(_tmpLargeIconResName);
        final String _tmpLargeIconFilePath;
        if (_cursor.isNull(_cursorIndexOfLargeIconFilePath)) {
          _tmpLargeIconFilePath = null;
        } else {
          _tmpLargeIconFilePath = _cursor.getString(_cursorIndexOfLargeIconFilePath);
        }
        _result.setLargeIconFilePath(_tmpLargeIconFilePath);
        _result.setContentImageRes(_cursor.getInt(_cursorIndexOfContentImageRes));
        final String _tmpContentImageResName;
        if (_cursor.isNull(_cursorIndexOfContentImageResName)) {
          _tmpContentImageResName = null;
        } else {
          _tmpContentImageResName = _cursor.getString(_cursorIndexOfContentImageResName);
        }
        _result.setContentImageResName(_tmpContentImageResName);
        final String _tmpContentImageFilePath;
        if (_cursor.isNull(_cursorIndexOfContentImageFilePath)) {
          _tmpContentImageFilePath = null;
        } else {
          _tmpContentImageFilePath = _cursor.getString(_cursorIndexOfContentImageFilePath);
        }
        _result.setContentImageFilePath(_tmpContentImageFilePath);
        final String _tmpSound;
        if (_cursor.isNull(_cursorIndexOfSound)) {
          _tmpSound = null;
        } else {
          _tmpSound = _cursor.getString(_cursorIndexOfSound);
        }
        _result.setSound(_tmpSound);
        _result.setVibration(_cursor.getInt(_cursorIndexOfVibration));
        final String _tmpBgColor;
        if (_cursor.isNull(_cursorIndexOfBgColor)) {
          _tmpBgColor = null;
        } else {
          _tmpBgColor = _cursor.getString(_cursorIndexOfBgColor);
        }
        _result.setBgColor(_tmpBgColor);
        final String _tmpBtnBgColor;
        if (_cursor.isNull(_cursorIndexOfBtnBgColor)) {
          _tmpBtnBgColor = null;
        } else {
          _tmpBtnBgColor = _cursor.getString(_cursorIndexOfBtnBgColor);
        }
        _result.setBtnBgColor(_tmpBtnBgColor);
        final String _tmpBtnContent;
        if (_cursor.isNull(_cursorIndexOfBtnContent)) {
          _tmpBtnContent = null;
        } else {
          _tmpBtnContent = _cursor.getString(_cursorIndexOfBtnContent);
        }
        _result.setBtnContent(_tmpBtnContent);
        _result.setBgImageRes(_cursor.getInt(_cursorIndexOfBgImageRes));
        final String _tmpBgImageResName;
        if (_cursor.isNull(_cursorIndexOfBgImageResName)) {
          _tmpBgImageResName = null;
        } else {
          _tmpBgImageResName = _cursor.getString(_cursorIndexOfBgImageResName);
        }
        _result.setBgImageResName(_tmpBgImageResName);
        final String _tmpBgImageFilePath;
        if (_cursor.isNull(_cursorIndexOfBgImageFilePath)) {
          _tmpBgImageFilePath = null;
        } else {
          _tmpBgImageFilePath = _cursor.getString(_cursorIndexOfBgImageFilePath);
        }
        _result.setBgImageFilePath(_tmpBgImageFilePath);
        final String _tmpLargeTitle;
        if (_cursor.isNull(_cursorIndexOfLargeTitle)) {
          _tmpLargeTitle = null;
        } else {
          _tmpLargeTitle = _cursor.getString(_cursorIndexOfLargeTitle);
        }
        _result.setLargeTitle(_tmpLargeTitle);
        final String _tmpLargeContent;
        if (_cursor.isNull(_cursorIndexOfLargeContent)) {
          _tmpLargeContent = null;
        } else {
          _tmpLargeContent = _cursor.getString(_cursorIndexOfLargeContent);
        }
        _result.setLargeContent(_tmpLargeContent);
        final String _tmpLeftBtnText;
        if (_cursor.isNull(_cursorIndexOfLeftBtnText)) {
          _tmpLeftBtnText = null;
        } else {
          _tmpLeftBtnText = _cursor.getString(_cursorIndexOfLeftBtnText);
        }
        _result.setLeftBtnText(_tmpLeftBtnText);
        final String _tmpRightBtnText;
        if (_cursor.isNull(_cursorIndexOfRightBtnText)) {
          _tmpRightBtnText = null;
        } else {
          _tmpRightBtnText = _cursor.getString(_cursorIndexOfRightBtnText);
        }
        _result.setRightBtnText(_tmpRightBtnText);
        _result.setStyleTemplate(_cursor.getInt(_cursorIndexOfStyleTemplate));
        final String _tmpSmallContentColor;
        if (_cursor.isNull(_cursorIndexOfSmallContentColor)) {
          _tmpSmallContentColor = null;
        } else {
          _tmpSmallContentColor = _cursor.getString(_cursorIndexOfSmallContentColor);
        }
        _result.setSmallContentColor(_tmpSmallContentColor);
        final String _tmpLargeTitleColor;
        if (_cursor.isNull(_cursorIndexOfLargeTitleColor)) {
          _tmpLargeTitleColor = null;
        } else {
          _tmpLargeTitleColor = _cursor.getString(_cursorIndexOfLargeTitleColor);
        }
        _result.setLargeTitleColor(_tmpLargeTitleColor);
        final String _tmpLargeContentColor;
        if (_cursor.isNull(_cursorIndexOfLargeContentColor)) {
          _tmpLargeContentColor = null;
        } else {
          _tmpLargeContentColor = _cursor.getString(_cursorIndexOfLargeContentColor);
        }
        _result.setLargeContentColor(_tmpLargeContentColor);
        final String _tmpLargeBtnTextColor;
        if (_cursor.isNull(_cursorIndexOfLargeBtnTextColor)) {
          _tmpLargeBtnTextColor = null;
        } else {
          _tmpLargeBtnTextColor = _cursor.getString(_cursorIndexOfLargeBtnTextColor);
        }
        _result.setLargeBtnTextColor(_tmpLargeBtnTextColor);
      } else {
        // Missing content is reported as null, so callers must check before using the entity.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list, so no converter instances are requested for this DAO; ListConverter and
   * MapConverter are called here only through static methods.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
