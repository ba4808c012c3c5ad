/*
 * Stores per-feed-code playback state (a last-played time and a bookmark flag) in the
 * stationstatemodel table, and joins it with stationmodel rows to return station records. Writes
 * use insert and delete adapters and three shared update statements that the constructor builds
 * once, and each write runs inside a database transaction. insertStationState, updateBookMarked,
 * updateLastPlayed and getStationStateByFeedCode run on the caller's thread, while delete and
 * reconcileStationState return Completables that do nothing until subscribed. The Observable and
 * Flowable reads run their query again whenever either table changes, and map every cursor row
 * column by column, with list-valued columns decoded through one shared DataConverter. The two
 * upsert methods pass control to the interface's default bodies.
 */
package com.miravo.cfr.utility.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.miravo.cfr.utility.database.models.StationBumperModel;
import com.miravo.cfr.utility.database.models.StationMarketModel;
import com.miravo.cfr.utility.database.models.StationModel;
import com.miravo.cfr.utility.database.models.StationStateModel;
import com.miravo.cfr.utility.database.models.StationWithStateClass;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements StationStateDao against a single RoomDatabase. Every adapter and shared statement is
 * created once in the constructor and reused by every later call, so they live as long as this
 * instance.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class StationStateDao_Impl implements StationStateDao {
  // Database handle behind every transaction and query here, and behind the table-invalidation
  // tracking that makes the Observable and Flowable reads emit again after writes.
  private final RoomDatabase __db;

  // Insert adapter for state rows. Its bind method fills the three placeholders in the same column
  // order as its SQL: feed_code, last_played, bookmarked.
  private final EntityInsertionAdapter<StationStateModel> __insertionAdapterOfStationStateModel;

  // Delete adapter whose WHERE clause uses only feed_code, so the last_played and bookmarked
  // values of the model passed to delete are never read.
  private final EntityDeletionOrUpdateAdapter<StationStateModel> __deletionAdapterOfStationStateModel;

  // Each SharedSQLiteStatement holds one compiled statement that is handed out by acquire and must
  // be given back with release, which is why the methods that use them release in a finally block.
  private final SharedSQLiteStatement __preparedStmtOfUpdateBookMarked;

  private final SharedSQLiteStatement __preparedStmtOfUpdateLastPlayed;

  private final SharedSQLiteStatement __preparedStmtOfReconcileStationState;

  // Decodes the allowed_country_codes, markets and bumpers text columns into lists. It is created
  // here rather than supplied by the database, which is why getRequiredConverters returns an empty
  // list.
  private final DataConverter __dataConverter = new DataConverter();

  // Only defines SQL and binding logic. Nothing is compiled or run against the database until one
  // of the methods below is called.
  public StationStateDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStationStateModel = new EntityInsertionAdapter<StationStateModel>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE means an insert that breaks a table constraint is dropped silently, and the
        // existing row keeps its last_played and bookmarked values instead of being replaced.
        return "INSERT OR IGNORE INTO `StationStateModel` (`feed_code`,`last_played`,`bookmarked`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StationStateModel value) {
        // Placeholder 1 is the feed code. A null code is stored as SQL NULL and is not rejected
        // here.
        if (value.getFeedCode() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFeedCode());
        }
        // A null last-played time is stored as NULL. Such a row never appears in the in-progress
        // queries below, because NULL minus a number is NULL and fails the "> 0" test.
        if (value.getLastPlayed() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getLastPlayed());
        }
        final int _tmp;
        // The boolean is stored as the integer 1 or 0. Readers in this class treat any nonzero
        // value as true, while getStationsStateBookmarked matches only the exact value 1.
        _tmp = value.getBookmarked() ? 1 : 0;
        stmt.bindLong(3, _tmp);
      }
    };
    this.__deletionAdapterOfStationStateModel = new EntityDeletionOrUpdateAdapter<StationStateModel>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by feed_code alone. A null code binds NULL, and "feed_code = NULL" is
        // never true in SQL, so that call deletes nothing.
        return "DELETE FROM `StationStateModel` WHERE `feed_code` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StationStateModel value) {
        if (value.getFeedCode() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFeedCode());
        }
      }
    };
    this.__preparedStmtOfUpdateBookMarked = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The order of the placeholders sets the binding order in updateBookMarked: the flag goes
        // at index 1 and the feed code at index 2.
        final String _query = " UPDATE stationstatemodel SET bookmarked = ? WHERE feed_code = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLastPlayed = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The new time binds to placeholder 1 and the feed code to placeholder 2, matching the
        // order used in updateLastPlayed.
        final String _query = "UPDATE stationstatemodel SET last_played = ? WHERE feed_code = ?";
        return _query;
      }
    };
    this.__preparedStmtOfReconcileStationState = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes state rows whose feed code no longer exists in stationModel. If the subquery
        // returns any NULL feed_code, NOT IN evaluates to NULL for every row and nothing is
        // deleted. A state row whose own feed_code is NULL is kept unless stationModel is empty.
        final String _query = "DELETE FROM stationstatemodel WHERE feed_code NOT IN (SELECT feed_code FROM stationModel)";
        return _query;
      }
    };
  }

  @Override
  public long insertStationState(final StationStateModel stationState) {
    // Blocking call: Room throws here if it is invoked from inside a coroutine-based transaction,
    // rather than blocking on the database from that context.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id. Android's insert reports -1 when no row is written, so an insert
      // skipped by OR IGNORE returns -1 and leaves the stored row unchanged.
      long _result = __insertionAdapterOfStationStateModel.insertAndReturnId(stationState);
      // Marks the transaction for commit. If the insert throws, this line is skipped and
      // endTransaction in the finally block rolls the transaction back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Completable delete(final StationStateModel stationState) {
    // The delete is deferred: nothing happens until subscription, each new subscription runs it
    // again, and it runs on whatever scheduler the subscriber chooses. Exceptions reach the
    // subscriber through onError.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          // Binds the model's feed code and runs the DELETE. The number of rows removed is
          // dropped, so the Completable finishes the same way whether zero or one row went.
          __deletionAdapterOfStationStateModel.handle(stationState);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public int updateBookMarked(final String feedCode, final boolean bookmark) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared compiled statement. If another call is still holding it, a fresh statement
    // is compiled for this call instead.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateBookMarked.acquire();
    int _argIndex = 1;
    final int _tmp;
    // Example: bookmark true binds 1 and false binds 0, the same encoding the insert adapter uses.
    _tmp = bookmark ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    // A null feed code binds NULL, which matches no row, so the method returns 0.
    if (feedCode == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, feedCode);
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete reports the number of rows the UPDATE touched, and that number becomes
      // the method's return value.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Release runs after endTransaction and inside finally, so the statement goes back to the
      // shared slot even if the update throws, and the next call can reuse it without compiling
      // again.
      __preparedStmtOfUpdateBookMarked.release(_stmt);
    }
  }

  @Override
  public int updateLastPlayed(final String feedCode, final long time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastPlayed.acquire();
    int _argIndex = 1;
    // The time is bound as a long at index 1, matching the first placeholder of the UPDATE.
    _stmt.bindLong(_argIndex, time);
    _argIndex = 2;
    if (feedCode == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, feedCode);
    }
    __db.beginTransaction();
    try {
      // Returns 0 when no state row exists for the code, so the last-played time is then recorded
      // nowhere.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLastPlayed.release(_stmt);
    }
  }

  @Override
  public Completable reconcileStationState() {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The statement has no placeholders, so it is acquired and run with no binding.
        final SupportSQLiteStatement _stmt = __preparedStmtOfReconcileStationState.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          __preparedStmtOfReconcileStationState.release(_stmt);
        }
      }
    });
  }

  @Override
  public StationStateModel getStationStateByFeedCode(final String feedCode) {
    final String _sql = "SELECT * FROM StationStateModel WHERE feed_code = ?";
    // Takes a pooled query object with one argument slot. The finally block releases it after the
    // cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (feedCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, feedCode);
    }
    __db.assertNotSuspendingTransaction();
    // The false argument means the cursor is read directly without being copied first, and the
    // null argument means the query cannot be cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before any row is read. A missing column throws
      // at this point instead of the code reading the wrong data.
      final int _cursorIndexOfFeedCode = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_code");
      final int _cursorIndexOfLastPlayed = CursorUtil.getColumnIndexOrThrow(_cursor, "last_played");
      final int _cursorIndexOfBookmarked = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmarked");
      final StationStateModel _result;
      // Only the first row is mapped. If several rows shared this feed code, the rest would be
      // ignored.
      if(_cursor.moveToFirst()) {
        final String _tmpFeedCode;
        if (_cursor.isNull(_cursorIndexOfFeedCode)) {
          _tmpFeedCode = null;
        } else {
          _tmpFeedCode = _cursor.getString(_cursorIndexOfFeedCode);
        }
        final Long _tmpLastPlayed;
        if (_cursor.isNull(_cursorIndexOfLastPlayed)) {
          _tmpLastPlayed = null;
        } else {
          _tmpLastPlayed = _cursor.getLong(_cursorIndexOfLastPlayed);
        }
        final boolean _tmpBookmarked;
        final int _tmp;
        // The bookmarked column is read as a non-null int: 1 becomes true and 0 becomes false. The
        // model's flag is primitive here, unlike the nullable Boolean in the joined classes.
        _tmp = _cursor.getInt(_cursorIndexOfBookmarked);
        _tmpBookmarked = _tmp != 0;
        _result = new StationStateModel(_tmpFeedCode,_tmpLastPlayed,_tmpBookmarked);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query object goes back to the pool, so the pooled object
      // is never reused while a cursor still depends on it.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Maybe<StationWithStateClass> getStationsStateClassById(final String id) {
    // With an INNER JOIN, a station that has no state row yields no row at all. Only
    // ssm.last_played and ssm.bookmarked come from the state table, so the name feed_code appears
    // once in the result, from sm.
    final String _sql = "SELECT sm.*, ssm.last_played, ssm.bookmarked FROM stationmodel AS sm INNER JOIN stationstatemodel AS ssm ON sm.feed_code = ssm.feed_code WHERE sm.id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The argument is bound at the time of the call. The query itself runs later, each time the
    // Maybe is subscribed.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    return Maybe.fromCallable(new Callable<StationWithStateClass>() {
      @Override
      public StationWithStateClass call() throws Exception {
        // Runs on the subscribing thread, with no suspending-transaction check and no invalidation
        // tracking, so it is a one-shot read per subscription.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Every name looked up below must be present in the SELECT list. Renaming a station
          // column requires changing this list and the query together.
          final int _cursorIndexOfDbKey = CursorUtil.getColumnIndexOrThrow(_cursor, "dbKey");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfStationCode = CursorUtil.getColumnIndexOrThrow(_cursor, "station_code");
          final int _cursorIndexOfAllowedCountryCodes = CursorUtil.getColumnIndexOrThrow(_cursor, "allowed_country_codes");
          final int _cursorIndexOfFeedCode = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_code");
          final int _cursorIndexOfCallSign = CursorUtil.getColumnIndexOrThrow(_cursor, "call_sign");
          final int _cursorIndexOfFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfSkipCommercials = CursorUtil.getColumnIndexOrThrow(_cursor, "skip_commercials");
          final int _cursorIndexOfSmallLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "small_logo_url");
          final int _cursorIndexOfBigLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "big_logo_url");
          final int _cursorIndexOfTileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "tile_url");
          final int _cursorIndexOfStreamUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_url");
          final int _cursorIndexOfFeedType = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_type");
          final int _cursorIndexOfStationGenre = CursorUtil.getColumnIndexOrThrow(_cursor, "station_genre");
          final int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
          final int _cursorIndexOfFormatId = CursorUtil.getColumnIndexOrThrow(_cursor, "format_id");
          final int _cursorIndexOfTalk = CursorUtil.getColumnIndexOrThrow(_cursor, "talk");
          final int _cursorIndexOfExplicit = CursorUtil.getColumnIndexOrThrow(_cursor, "explicit");
          final int _cursorIndexOfPartner = CursorUtil.getColumnIndexOrThrow(_cursor, "partner");
          final int _cursorIndexOfRecentlyAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "recently_added");
          final int _cursorIndexOfInCurrentMarket = CursorUtil.getColumnIndexOrThrow(_cursor, "in_current_market");
          final int _cursorIndexOfMarkets = CursorUtil.getColumnIndexOrThrow(_cursor, "markets");
          final int _cursorIndexOfBumpers = CursorUtil.getColumnIndexOrThrow(_cursor, "bumpers");
          final int _cursorIndexOfLastPlayed = CursorUtil.getColumnIndexOrThrow(_cursor, "last_played");
          final int _cursorIndexOfBookmarked = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmarked");
          final StationWithStateClass _result;
          // If the cursor is empty, the callable returns null, and Maybe.fromCallable then
          // completes without emitting a value instead of failing.
          if(_cursor.moveToFirst()) {
            final int _tmpDbKey;
            // dbKey and id are read as plain ints without a null check.
            _tmpDbKey = _cursor.getInt(_cursorIndexOfDbKey);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpStationCode;
            if (_cursor.isNull(_cursorIndexOfStationCode)) {
              _tmpStationCode = null;
            } else {
              _tmpStationCode = _cursor.getString(_cursorIndexOfStationCode);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfAllowedCountryCodes)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfAllowedCountryCodes);
            }
            final List<String> _tmpAllowedCountryCodes;
            // The raw text, possibly null, goes to the converter, which builds the country code
            // list. How a null is handled is decided by DataConverter.
            _tmpAllowedCountryCodes = __dataConverter.toCountryCodeFromString(_tmp);
            final String _tmpFeedCode;
            if (_cursor.isNull(_cursorIndexOfFeedCode)) {
              _tmpFeedCode = null;
            } else {
              _tmpFeedCode = _cursor.getString(_cursorIndexOfFeedCode);
            }
            final String _tmpCallSign;
            if (_cursor.isNull(_cursorIndexOfCallSign)) {
              _tmpCallSign = null;
            } else {
              _tmpCallSign = _cursor.getString(_cursorIndexOfCallSign);
            }
            final String _tmpFrequency;
            if (_cursor.isNull(_cursorIndexOfFrequency)) {
              _tmpFrequency = null;
            } else {
              _tmpFrequency = _cursor.getString(_cursorIndexOfFrequency);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final boolean _tmpSkipCommercials;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSkipCommercials);
            // Non-null flag columns are decoded by comparing with 0, so any nonzero stored value
            // reads as true.
            _tmpSkipCommercials = _tmp_1 != 0;
            final String _tmpSmallLogoUrl;
            if (_cursor.isNull(_cursorIndexOfSmallLogoUrl)) {
              _tmpSmallLogoUrl = null;
            } else {
              _tmpSmallLogoUrl = _cursor.getString(_cursorIndexOfSmallLogoUrl);
            }
            final String _tmpBigLogoUrl;
            if (_cursor.isNull(_cursorIndexOfBigLogoUrl)) {
              _tmpBigLogoUrl = null;
            } else {
              _tmpBigLogoUrl = _cursor.getString(_cursorIndexOfBigLogoUrl);
            }
            final String _tmpTileUrl;
            if (_cursor.isNull(_cursorIndexOfTileUrl)) {
              _tmpTileUrl = null;
            } else {
              _tmpTileUrl = _cursor.getString(_cursorIndexOfTileUrl);
            }
            final String _tmpStreamUrl;
            if (_cursor.isNull(_cursorIndexOfStreamUrl)) {
              _tmpStreamUrl = null;
            } else {
              _tmpStreamUrl = _cursor.getString(_cursorIndexOfStreamUrl);
            }
            final String _tmpFeedType;
            if (_cursor.isNull(_cursorIndexOfFeedType)) {
              _tmpFeedType = null;
            } else {
              _tmpFeedType = _cursor.getString(_cursorIndexOfFeedType);
            }
            final String _tmpStationGenre;
            if (_cursor.isNull(_cursorIndexOfStationGenre)) {
              _tmpStationGenre = null;
            } else {
              _tmpStationGenre = _cursor.getString(_cursorIndexOfStationGenre);
            }
            final String _tmpFormat;
            if (_cursor.isNull(_cursorIndexOfFormat)) {
              _tmpFormat = null;
            } else {
              _tmpFormat = _cursor.getString(_cursorIndexOfFormat);
            }
            final String _tmpFormatId;
            if (_cursor.isNull(_cursorIndexOfFormatId)) {
              _tmpFormatId = null;
            } else {
              _tmpFormatId = _cursor.getString(_cursorIndexOfFormatId);
            }
            final boolean _tmpTalk;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfTalk);
            _tmpTalk = _tmp_2 != 0;
            final boolean _tmpExplicit;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfExplicit);
            _tmpExplicit = _tmp_3 != 0;
            final boolean _tmpPartner;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfPartner);
            _tmpPartner = _tmp_4 != 0;
            final boolean _tmpRecentlyAdded;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfRecentlyAdded);
            _tmpRecentlyAdded = _tmp_5 != 0;
            // in_current_market keeps three states: NULL becomes null, 0 becomes false, and any
            // other integer becomes true.
            final Boolean _tmpInCurrentMarket;
            final Integer _tmp_6;
            if (_cursor.isNull(_cursorIndexOfInCurrentMarket)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getInt(_cursorIndexOfInCurrentMarket);
            }
            if (_tmp_6 == null) {
              _tmpInCurrentMarket = null;
            } else {
              _tmpInCurrentMarket = _tmp_6 != 0;
            }
            final String _tmp_7;
            if (_cursor.isNull(_cursorIndexOfMarkets)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(_cursorIndexOfMarkets);
            }
            final List<StationMarketModel> _tmpMarkets;
            // The markets text is decoded into StationMarketModel items by the same converter
            // instance that the list queries use.
            _tmpMarkets = __dataConverter.toMarketsFromString(_tmp_7);
            final String _tmp_8;
            if (_cursor.isNull(_cursorIndexOfBumpers)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getString(_cursorIndexOfBumpers);
            }
            final List<StationBumperModel> _tmpBumpers;
            // The bumpers text is decoded into StationBumperModel items by the same converter.
            _tmpBumpers = __dataConverter.toBumperFromString(_tmp_8);
            final Long _tmpLastPlayed;
            if (_cursor.isNull(_cursorIndexOfLastPlayed)) {
              _tmpLastPlayed = null;
            } else {
              _tmpLastPlayed = _cursor.getLong(_cursorIndexOfLastPlayed);
            }
            // Read as a nullable Boolean with the same three-way rule as in_current_market,
            // although the INNER JOIN means a matching state row always exists.
            final Boolean _tmpBookmarked;
            final Integer _tmp_9;
            if (_cursor.isNull(_cursorIndexOfBookmarked)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getInt(_cursorIndexOfBookmarked);
            }
            if (_tmp_9 == null) {
              _tmpBookmarked = null;
            } else {
              _tmpBookmarked = _tmp_9 != 0;
            }
            // The arguments are positional and must follow the constructor's parameter order
            // exactly. Swapping two String fields would compile and still store the values in the
            // wrong fields.
            _result = new StationWithStateClass(_tmpDbKey,_tmpId,_tmpStationCode,_tmpAllowedCountryCodes,_tmpFeedCode,_tmpCallSign,_tmpFrequency,_tmpName,_tmpSkipCommercials,_tmpSmallLogoUrl,_tmpBigLogoUrl,_tmpTileUrl,_tmpStreamUrl,_tmpFeedType,_tmpStationGenre,_tmpFormat,_tmpFormatId,_tmpTalk,_tmpExplicit,_tmpPartner,_tmpRecentlyAdded,_tmpInCurrentMarket,_tmpMarkets,_tmpBumpers,_tmpLastPlayed,_tmpBookmarked);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Observable<List<StationModel>> getStationsInProgress(final long newerThanMillis) {
    // "last_played - ? > 0" keeps only rows strictly newer than the argument. Example with 1000:
    // 1500 gives 500 and is kept, 1000 gives 0 and is dropped, and NULL is dropped. The comma join
    // with the equality in WHERE acts as an inner join, and only station columns are selected.
    final String _sql = "SELECT sm.* FROM stationmodel AS sm, stationstatemodel AS ssm WHERE sm.feed_code = ssm.feed_code AND ssm.last_played - ? > 0 ORDER BY ssm.last_played DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The threshold is bound once here, so every re-run caused by an invalidation uses this same
    // value instead of a fresh current time.
    _statement.bindLong(_argIndex, newerThanMillis);
    // Watches both named tables. The false flag means the query runs outside a transaction, and
    // each run happens on Room's query executor instead of the caller's thread.
    return RxRoom.createObservable(__db, false, new String[]{"stationmodel","stationstatemodel"}, new Callable<List<StationModel>>() {
      @Override
      public List<StationModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDbKey = CursorUtil.getColumnIndexOrThrow(_cursor, "dbKey");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfStationCode = CursorUtil.getColumnIndexOrThrow(_cursor, "station_code");
          final int _cursorIndexOfAllowedCountryCodes = CursorUtil.getColumnIndexOrThrow(_cursor, "allowed_country_codes");
          final int _cursorIndexOfFeedCode = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_code");
          final int _cursorIndexOfCallSign = CursorUtil.getColumnIndexOrThrow(_cursor, "call_sign");
          final int _cursorIndexOfFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfSkipCommercials = CursorUtil.getColumnIndexOrThrow(_cursor, "skip_commercials");
          final int _cursorIndexOfSmallLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "small_logo_url");
          final int _cursorIndexOfBigLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "big_logo_url");
          final int _cursorIndexOfTileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "tile_url");
          final int _cursorIndexOfStreamUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_url");
          final int _cursorIndexOfFeedType = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_type");
          final int _cursorIndexOfStationGenre = CursorUtil.getColumnIndexOrThrow(_cursor, "station_genre");
          final int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
          final int _cursorIndexOfFormatId = CursorUtil.getColumnIndexOrThrow(_cursor, "format_id");
          final int _cursorIndexOfTalk = CursorUtil.getColumnIndexOrThrow(_cursor, "talk");
          final int _cursorIndexOfExplicit = CursorUtil.getColumnIndexOrThrow(_cursor, "explicit");
          final int _cursorIndexOfPartner = CursorUtil.getColumnIndexOrThrow(_cursor, "partner");
          final int _cursorIndexOfRecentlyAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "recently_added");
          final int _cursorIndexOfInCurrentMarket = CursorUtil.getColumnIndexOrThrow(_cursor, "in_current_market");
          final int _cursorIndexOfMarkets = CursorUtil.getColumnIndexOrThrow(_cursor, "markets");
          final int _cursorIndexOfBumpers = CursorUtil.getColumnIndexOrThrow(_cursor, "bumpers");
          // The list is sized to the row count up front. An empty cursor gives an empty list,
          // never null, so the Observable still emits.
          final List<StationModel> _result = new ArrayList<StationModel>(_cursor.getCount());
          // Starting before the first row, moveToNext visits every row once, in last_played
          // descending order as set by the SQL.
          while(_cursor.moveToNext()) {
            final StationModel _item;
            final int _tmpDbKey;
            _tmpDbKey = _cursor.getInt(_cursorIndexOfDbKey);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpStationCode;
            if (_cursor.isNull(_cursorIndexOfStationCode)) {
              _tmpStationCode = null;
            } else {
              _tmpStationCode = _cursor.getString(_cursorIndexOfStationCode);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfAllowedCountryCodes)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfAllowedCountryCodes);
            }
            final List<String> _tmpAllowedCountryCodes;
            _tmpAllowedCountryCodes = __dataConverter.toCountryCodeFromString(_tmp);
            final String _tmpFeedCode;
            if (_cursor.isNull(_cursorIndexOfFeedCode)) {
              _tmpFeedCode = null;
            } else {
              _tmpFeedCode = _cursor.getString(_cursorIndexOfFeedCode);
            }
            final String _tmpCallSign;
            if (_cursor.isNull(_cursorIndexOfCallSign)) {
              _tmpCallSign = null;
            } else {
              _tmpCallSign = _cursor.getString(_cursorIndexOfCallSign);
            }
            final String _tmpFrequency;
            if (_cursor.isNull(_cursorIndexOfFrequency)) {
              _tmpFrequency = null;
            } else {
              _tmpFrequency = _cursor.getString(_cursorIndexOfFrequency);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final boolean _tmpSkipCommercials;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSkipCommercials);
            _tmpSkipCommercials = _tmp_1 != 0;
            final String _tmpSmallLogoUrl;
            if (_cursor.isNull(_cursorIndexOfSmallLogoUrl)) {
              _tmpSmallLogoUrl = null;
            } else {
              _tmpSmallLogoUrl = _cursor.getString(_cursorIndexOfSmallLogoUrl);
            }
            final String _tmpBigLogoUrl;
            if (_cursor.isNull(_cursorIndexOfBigLogoUrl)) {
              _tmpBigLogoUrl = null;
            } else {
              _tmpBigLogoUrl = _cursor.getString(_cursorIndexOfBigLogoUrl);
            }
            final String _tmpTileUrl;
            if (_cursor.isNull(_cursorIndexOfTileUrl)) {
              _tmpTileUrl = null;
            } else {
              _tmpTileUrl = _cursor.getString(_cursorIndexOfTileUrl);
            }
            final String _tmpStreamUrl;
            if (_cursor.isNull(_cursorIndexOfStreamUrl)) {
              _tmpStreamUrl = null;
            } else {
              _tmpStreamUrl = _cursor.getString(_cursorIndexOfStreamUrl);
            }
            final String _tmpFeedType;
            if (_cursor.isNull(_cursorIndexOfFeedType)) {
              _tmpFeedType = null;
            } else {
              _tmpFeedType = _cursor.getString(_cursorIndexOfFeedType);
            }
            final String _tmpStationGenre;
            if (_cursor.isNull(_cursorIndexOfStationGenre)) {
              _tmpStationGenre = null;
            } else {
              _tmpStationGenre = _cursor.getString(_cursorIndexOfStationGenre);
            }
            final String _tmpFormat;
            if (_cursor.isNull(_cursorIndexOfFormat)) {
              _tmpFormat = null;
            } else {
              _tmpFormat = _cursor.getString(_cursorIndexOfFormat);
            }
            final String _tmpFormatId;
            if (_cursor.isNull(_cursorIndexOfFormatId)) {
              _tmpFormatId = null;
            } else {
              _tmpFormatId = _cursor.getString(_cursorIndexOfFormatId);
            }
            final boolean _tmpTalk;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfTalk);
            _tmpTalk = _tmp_2 != 0;
            final boolean _tmpExplicit;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfExplicit);
            _tmpExplicit = _tmp_3 != 0;
            final boolean _tmpPartner;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfPartner);
            _tmpPartner = _tmp_4 != 0;
            final boolean _tmpRecentlyAdded;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfRecentlyAdded);
            _tmpRecentlyAdded = _tmp_5 != 0;
            final Boolean _tmpInCurrentMarket;
            final Integer _tmp_6;
            if (_cursor.isNull(_cursorIndexOfInCurrentMarket)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getInt(_cursorIndexOfInCurrentMarket);
            }
            if (_tmp_6 == null) {
              _tmpInCurrentMarket = null;
            } else {
              _tmpInCurrentMarket = _tmp_6 != 0;
            }
            final String _tmp_7;
            if (_cursor.isNull(_cursorIndexOfMarkets)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(_cursorIndexOfMarkets);
            }
            final List<StationMarketModel> _tmpMarkets;
            _tmpMarkets = __dataConverter.toMarketsFromString(_tmp_7);
            final String _tmp_8;
            if (_cursor.isNull(_cursorIndexOfBumpers)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getString(_cursorIndexOfBumpers);
            }
            final List<StationBumperModel> _tmpBumpers;
            _tmpBumpers = __dataConverter.toBumperFromString(_tmp_8);
            // Only station fields are mapped. The state columns are not selected by this query, so
            // the last-played time used for filtering and ordering is not part of the result.
            _item = new StationModel(_tmpDbKey,_tmpId,_tmpStationCode,_tmpAllowedCountryCodes,_tmpFeedCode,_tmpCallSign,_tmpFrequency,_tmpName,_tmpSkipCommercials,_tmpSmallLogoUrl,_tmpBigLogoUrl,_tmpTileUrl,_tmpStreamUrl,_tmpFeedType,_tmpStationGenre,_tmpFormat,_tmpFormatId,_tmpTalk,_tmpExplicit,_tmpPartner,_tmpRecentlyAdded,_tmpInCurrentMarket,_tmpMarkets,_tmpBumpers);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Observable<List<StationWithStateClass>> getStationsStateInProgress(
      final long newerThanMillis) {
    // An explicit INNER JOIN replaces the comma join. Threshold example with 2000: a last_played
    // of 2001 is kept and 2000 is not.
    final String _sql = "SELECT sm.*, ssm.last_played, ssm.bookmarked FROM stationmodel AS sm INNER JOIN stationstatemodel AS ssm ON sm.feed_code = ssm.feed_code WHERE ssm.last_played - ? > 0 ORDER BY ssm.last_played DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // As in getStationsInProgress, the threshold is fixed when the Observable is created.
    _statement.bindLong(_argIndex, newerThanMillis);
    return RxRoom.createObservable(__db, false, new String[]{"stationmodel","stationstatemodel"}, new Callable<List<StationWithStateClass>>() {
      @Override
      public List<StationWithStateClass> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDbKey = CursorUtil.getColumnIndexOrThrow(_cursor, "dbKey");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfStationCode = CursorUtil.getColumnIndexOrThrow(_cursor, "station_code");
          final int _cursorIndexOfAllowedCountryCodes = CursorUtil.getColumnIndexOrThrow(_cursor, "allowed_country_codes");
          final int _cursorIndexOfFeedCode = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_code");
          final int _cursorIndexOfCallSign = CursorUtil.getColumnIndexOrThrow(_cursor, "call_sign");
          final int _cursorIndexOfFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfSkipCommercials = CursorUtil.getColumnIndexOrThrow(_cursor, "skip_commercials");
          final int _cursorIndexOfSmallLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "small_logo_url");
          final int _cursorIndexOfBigLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "big_logo_url");
          final int _cursorIndexOfTileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "tile_url");
          final int _cursorIndexOfStreamUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_url");
          final int _cursorIndexOfFeedType = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_type");
          final int _cursorIndexOfStationGenre = CursorUtil.getColumnIndexOrThrow(_cursor, "station_genre");
          final int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
          final int _cursorIndexOfFormatId = CursorUtil.getColumnIndexOrThrow(_cursor, "format_id");
          final int _cursorIndexOfTalk = CursorUtil.getColumnIndexOrThrow(_cursor, "talk");
          final int _cursorIndexOfExplicit = CursorUtil.getColumnIndexOrThrow(_cursor, "explicit");
          final int _cursorIndexOfPartner = CursorUtil.getColumnIndexOrThrow(_cursor, "partner");
          final int _cursorIndexOfRecentlyAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "recently_added");
          final int _cursorIndexOfInCurrentMarket = CursorUtil.getColumnIndexOrThrow(_cursor, "in_current_market");
          final int _cursorIndexOfMarkets = CursorUtil.getColumnIndexOrThrow(_cursor, "markets");
          final int _cursorIndexOfBumpers = CursorUtil.getColumnIndexOrThrow(_cursor, "bumpers");
          final int _cursorIndexOfLastPlayed = CursorUtil.getColumnIndexOrThrow(_cursor, "last_played");
          final int _cursorIndexOfBookmarked = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmarked");
          // An empty match gives an empty list, so subscribers receive [] instead of nothing after
          // every write that changes no matching row.
          final List<StationWithStateClass> _result = new ArrayList<StationWithStateClass>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final StationWithStateClass _item;
            final int _tmpDbKey;
            _tmpDbKey = _cursor.getInt(_cursorIndexOfDbKey);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpStationCode;
            if (_cursor.isNull(_cursorIndexOfStationCode)) {
              _tmpStationCode = null;
            } else {
              _tmpStationCode = _cursor.getString(_cursorIndexOfStationCode);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfAllowedCountryCodes)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfAllowedCountryCodes);
            }
            final List<String> _tmpAllowedCountryCodes;
            _tmpAllowedCountryCodes = __dataConverter.toCountryCodeFromString(_tmp);
            final String _tmpFeedCode;
            if (_cursor.isNull(_cursorIndexOfFeedCode)) {
              _tmpFeedCode = null;
            } else {
              _tmpFeedCode = _cursor.getString(_cursorIndexOfFeedCode);
            }
            final String _tmpCallSign;
            if (_cursor.isNull(_cursorIndexOfCallSign)) {
              _tmpCallSign = null;
            } else {
              _tmpCallSign = _cursor.getString(_cursorIndexOfCallSign);
            }
            final String _tmpFrequency;
            if (_cursor.isNull(_cursorIndexOfFrequency)) {
              _tmpFrequency = null;
            } else {
              _tmpFrequency = _cursor.getString(_cursorIndexOfFrequency);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final boolean _tmpSkipCommercials;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSkipCommercials);
            _tmpSkipCommercials = _tmp_1 != 0;
            final String _tmpSmallLogoUrl;
            if (_cursor.isNull(_cursorIndexOfSmallLogoUrl)) {
              _tmpSmallLogoUrl = null;
            } else {
              _tmpSmallLogoUrl = _cursor.getString(_cursorIndexOfSmallLogoUrl);
            }
            final String _tmpBigLogoUrl;
            if (_cursor.isNull(_cursorIndexOfBigLogoUrl)) {
              _tmpBigLogoUrl = null;
            } else {
              _tmpBigLogoUrl = _cursor.getString(_cursorIndexOfBigLogoUrl);
            }
            final String _tmpTileUrl;
            if (_cursor.isNull(_cursorIndexOfTileUrl)) {
              _tmpTileUrl = null;
            } else {
              _tmpTileUrl = _cursor.getString(_cursorIndexOfTileUrl);
            }
            final String _tmpStreamUrl;
            if (_cursor.isNull(_cursorIndexOfStreamUrl)) {
              _tmpStreamUrl = null;
            } else {
              _tmpStreamUrl = _cursor.getString(_cursorIndexOfStreamUrl);
            }
            final String _tmpFeedType;
            if (_cursor.isNull(_cursorIndexOfFeedType)) {
              _tmpFeedType = null;
            } else {
              _tmpFeedType = _cursor.getString(_cursorIndexOfFeedType);
            }
            final String _tmpStationGenre;
            if (_cursor.isNull(_cursorIndexOfStationGenre)) {
              _tmpStationGenre = null;
            } else {
              _tmpStationGenre = _cursor.getString(_cursorIndexOfStationGenre);
            }
            final String _tmpFormat;
            if (_cursor.isNull(_cursorIndexOfFormat)) {
              _tmpFormat = null;
            } else {
              _tmpFormat = _cursor.getString(_cursorIndexOfFormat);
            }
            final String _tmpFormatId;
            if (_cursor.isNull(_cursorIndexOfFormatId)) {
              _tmpFormatId = null;
            } else {
              _tmpFormatId = _cursor.getString(_cursorIndexOfFormatId);
            }
            final boolean _tmpTalk;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfTalk);
            _tmpTalk = _tmp_2 != 0;
            final boolean _tmpExplicit;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfExplicit);
            _tmpExplicit = _tmp_3 != 0;
            final boolean _tmpPartner;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfPartner);
            _tmpPartner = _tmp_4 != 0;
            final boolean _tmpRecentlyAdded;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfRecentlyAdded);
            _tmpRecentlyAdded = _tmp_5 != 0;
            final Boolean _tmpInCurrentMarket;
            final Integer _tmp_6;
            if (_cursor.isNull(_cursorIndexOfInCurrentMarket)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getInt(_cursorIndexOfInCurrentMarket);
            }
            if (_tmp_6 == null) {
              _tmpInCurrentMarket = null;
            } else {
              _tmpInCurrentMarket = _tmp_6 != 0;
            }
            final String _tmp_7;
            if (_cursor.isNull(_cursorIndexOfMarkets)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(_cursorIndexOfMarkets);
            }
            final List<StationMarketModel> _tmpMarkets;
            _tmpMarkets = __dataConverter.toMarketsFromString(_tmp_7);
            final String _tmp_8;
            if (_cursor.isNull(_cursorIndexOfBumpers)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getString(_cursorIndexOfBumpers);
            }
            final List<StationBumperModel> _tmpBumpers;
            _tmpBumpers = __dataConverter.toBumperFromString(_tmp_8);
            final Long _tmpLastPlayed;
            if (_cursor.isNull(_cursorIndexOfLastPlayed)) {
              _tmpLastPlayed = null;
            } else {
              // last_played is read as a nullable Long, although rows whose value is NULL have
              // already been removed by the WHERE clause.
              _tmpLastPlayed = _cursor.getLong(_cursorIndexOfLastPlayed);
            }
            final Boolean _tmpBookmarked;
            final Integer _tmp_9;
            if (_cursor.isNull(_cursorIndexOfBookmarked)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getInt(_cursorIndexOfBookmarked);
            }
            if (_tmp_9 == null) {
              _tmpBookmarked = null;
            } else {
              _tmpBookmarked = _tmp_9 != 0;
            }
            // Same constructor order as in getStationsStateClassById. Any change to the
            // StationWithStateClass fields must be made in all three mapping blocks.
            _item = new StationWithStateClass(_tmpDbKey,_tmpId,_tmpStationCode,_tmpAllowedCountryCodes,_tmpFeedCode,_tmpCallSign,_tmpFrequency,_tmpName,_tmpSkipCommercials,_tmpSmallLogoUrl,_tmpBigLogoUrl,_tmpTileUrl,_tmpStreamUrl,_tmpFeedType,_tmpStationGenre,_tmpFormat,_tmpFormatId,_tmpTalk,_tmpExplicit,_tmpPartner,_tmpRecentlyAdded,_tmpInCurrentMarket,_tmpMarkets,_tmpBumpers,_tmpLastPlayed,_tmpBookmarked);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released when the callable is garbage-collected, for the same reason as in the other
        // streaming reads.
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<List<StationWithStateClass>> getStationsStateBookmarked() {
    // "bookmarked = 1" matches only the exact value 1. In SQLite, NULL sorts below every value, so
    // under DESC the bookmarked stations that were never played come last.
    final String _sql = "SELECT sm.*, ssm.last_played, ssm.bookmarked FROM stationmodel sm INNER JOIN stationstatemodel ssm ON sm.feed_code = ssm.feed_code WHERE ssm.bookmarked = 1 ORDER BY ssm.last_played DESC";
    // No placeholders, so the pooled query is acquired with zero argument slots and nothing is
    // bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createFlowable(__db, false, new String[]{"stationmodel","stationstatemodel"}, new Callable<List<StationWithStateClass>>() {
      @Override
      public List<StationWithStateClass> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDbKey = CursorUtil.getColumnIndexOrThrow(_cursor, "dbKey");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfStationCode = CursorUtil.getColumnIndexOrThrow(_cursor, "station_code");
          final int _cursorIndexOfAllowedCountryCodes = CursorUtil.getColumnIndexOrThrow(_cursor, "allowed_country_codes");
          final int _cursorIndexOfFeedCode = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_code");
          final int _cursorIndexOfCallSign = CursorUtil.getColumnIndexOrThrow(_cursor, "call_sign");
          final int _cursorIndexOfFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfSkipCommercials = CursorUtil.getColumnIndexOrThrow(_cursor, "skip_commercials");
          final int _cursorIndexOfSmallLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "small_logo_url");
          final int _cursorIndexOfBigLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "big_logo_url");
          final int _cursorIndexOfTileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "tile_url");
          final int _cursorIndexOfStreamUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_url");
          final int _cursorIndexOfFeedType = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_type");
          final int _cursorIndexOfStationGenre = CursorUtil.getColumnIndexOrThrow(_cursor, "station_genre");
          final int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
          final int _cursorIndexOfFormatId = CursorUtil.getColumnIndexOrThrow(_cursor, "format_id");
          final int _cursorIndexOfTalk = CursorUtil.getColumnIndexOrThrow(_cursor, "talk");
          final int _cursorIndexOfExplicit = CursorUtil.getColumnIndexOrThrow(_cursor, "explicit");
          final int _cursorIndexOfPartner = CursorUtil.getColumnIndexOrThrow(_cursor, "partner");
          final int _cursorIndexOfRecentlyAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "recently_added");
          final int _cursorIndexOfInCurrentMarket = CursorUtil.getColumnIndexOrThrow(_cursor, "in_current_market");
          final int _cursorIndexOfMarkets = CursorUtil.getColumnIndexOrThrow(_cursor, "markets");
          final int _cursorIndexOfBumpers = CursorUtil.getColumnIndexOrThrow(_cursor, "bumpers");
          final int _cursorIndexOfLastPlayed = CursorUtil.getColumnIndexOrThrow(_cursor, "last_played");
          final int _cursorIndexOfBookmarked = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmarked");
          // Each emission is a new list built from a fresh cursor, so earlier emitted lists are
          // not changed afterwards.
          final List<StationWithStateClass> _result = new ArrayList<StationWithStateClass>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final StationWithStateClass _item;
            final int _tmpDbKey;
            _tmpDbKey = _cursor.getInt(_cursorIndexOfDbKey);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpStationCode;
            if (_cursor.isNull(_cursorIndexOfStationCode)) {
              _tmpStationCode = null;
            } else {
              _tmpStationCode = _cursor.getString(_cursorIndexOfStationCode);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfAllowedCountryCodes)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfAllowedCountryCodes);
            }
            final List<String> _tmpAllowedCountryCodes;
            _tmpAllowedCountryCodes = __dataConverter.toCountryCodeFromString(_tmp);
            final String _tmpFeedCode;
            if (_cursor.isNull(_cursorIndexOfFeedCode)) {
              _tmpFeedCode = null;
            } else {
              _tmpFeedCode = _cursor.getString(_cursorIndexOfFeedCode);
            }
            final String _tmpCallSign;
            if (_cursor.isNull(_cursorIndexOfCallSign)) {
              _tmpCallSign = null;
            } else {
              _tmpCallSign = _cursor.getString(_cursorIndexOfCallSign);
            }
            final String _tmpFrequency;
            if (_cursor.isNull(_cursorIndexOfFrequency)) {
              _tmpFrequency = null;
            } else {
              _tmpFrequency = _cursor.getString(_cursorIndexOfFrequency);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final boolean _tmpSkipCommercials;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSkipCommercials);
            _tmpSkipCommercials = _tmp_1 != 0;
            final String _tmpSmallLogoUrl;
            if (_cursor.isNull(_cursorIndexOfSmallLogoUrl)) {
              _tmpSmallLogoUrl = null;
            } else {
              _tmpSmallLogoUrl = _cursor.getString(_cursorIndexOfSmallLogoUrl);
            }
            final String _tmpBigLogoUrl;
            if (_cursor.isNull(_cursorIndexOfBigLogoUrl)) {
              _tmpBigLogoUrl = null;
            } else {
              _tmpBigLogoUrl = _cursor.getString(_cursorIndexOfBigLogoUrl);
            }
            final String _tmpTileUrl;
            if (_cursor.isNull(_cursorIndexOfTileUrl)) {
              _tmpTileUrl = null;
            } else {
              _tmpTileUrl = _cursor.getString(_cursorIndexOfTileUrl);
            }
            final String _tmpStreamUrl;
            if (_cursor.isNull(_cursorIndexOfStreamUrl)) {
              _tmpStreamUrl = null;
            } else {
              _tmpStreamUrl = _cursor.getString(_cursorIndexOfStreamUrl);
            }
            final String _tmpFeedType;
            if (_cursor.isNull(_cursorIndexOfFeedType)) {
              _tmpFeedType = null;
            } else {
              _tmpFeedType = _cursor.getString(_cursorIndexOfFeedType);
            }
            final String _tmpStationGenre;
            if (_cursor.isNull(_cursorIndexOfStationGenre)) {
              _tmpStationGenre = null;
            } else {
              _tmpStationGenre = _cursor.getString(_cursorIndexOfStationGenre);
            }
            final String _tmpFormat;
            if (_cursor.isNull(_cursorIndexOfFormat)) {
              _tmpFormat = null;
            } else {
              _tmpFormat = _cursor.getString(_cursorIndexOfFormat);
            }
            final String _tmpFormatId;
            if (_cursor.isNull(_cursorIndexOfFormatId)) {
              _tmpFormatId = null;
            } else {
              _tmpFormatId = _cursor.getString(_cursorIndexOfFormatId);
            }
            final boolean _tmpTalk;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfTalk);
            _tmpTalk = _tmp_2 != 0;
            final boolean _tmpExplicit;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfExplicit);
            _tmpExplicit = _tmp_3 != 0;
            final boolean _tmpPartner;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfPartner);
            _tmpPartner = _tmp_4 != 0;
            final boolean _tmpRecentlyAdded;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfRecentlyAdded);
            _tmpRecentlyAdded = _tmp_5 != 0;
            final Boolean _tmpInCurrentMarket;
            final Integer _tmp_6;
            if (_cursor.isNull(_cursorIndexOfInCurrentMarket)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getInt(_cursorIndexOfInCurrentMarket);
            }
            if (_tmp_6 == null) {
              _tmpInCurrentMarket = null;
            } else {
              _tmpInCurrentMarket = _tmp_6 != 0;
            }
            final String _tmp_7;
            if (_cursor.isNull(_cursorIndexOfMarkets)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(_cursorIndexOfMarkets);
            }
            final List<StationMarketModel> _tmpMarkets;
            _tmpMarkets = __dataConverter.toMarketsFromString(_tmp_7);
            final String _tmp_8;
            if (_cursor.isNull(_cursorIndexOfBumpers)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getString(_cursorIndexOfBumpers);
            }
            final List<StationBumperModel> _tmpBumpers;
            _tmpBumpers = __dataConverter.toBumperFromString(_tmp_8);
            final Long _tmpLastPlayed;
            if (_cursor.isNull(_cursorIndexOfLastPlayed)) {
              _tmpLastPlayed = null;
            } else {
              _tmpLastPlayed = _cursor.getLong(_cursorIndexOfLastPlayed);
            }
            final Boolean _tmpBookmarked;
            final Integer _tmp_9;
            if (_cursor.isNull(_cursorIndexOfBookmarked)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getInt(_cursorIndexOfBookmarked);
            }
            if (_tmp_9 == null) {
              _tmpBookmarked = null;
            } else {
              // A bookmarked value of 1 becomes true. Rows with other values never reach this
              // point because the WHERE clause filters them out.
              _tmpBookmarked = _tmp_9 != 0;
            }
            // Same positional construction as the other joined reads. The fields stay in step with
            // the SELECT through the column indexes looked up above.
            _item = new StationWithStateClass(_tmpDbKey,_tmpId,_tmpStationCode,_tmpAllowedCountryCodes,_tmpFeedCode,_tmpCallSign,_tmpFrequency,_tmpName,_tmpSkipCommercials,_tmpSmallLogoUrl,_tmpBigLogoUrl,_tmpTileUrl,_tmpStreamUrl,_tmpFeedType,_tmpStationGenre,_tmpFormat,_tmpFormatId,_tmpTalk,_tmpExplicit,_tmpPartner,_tmpRecentlyAdded,_tmpInCurrentMarket,_tmpMarkets,_tmpBumpers,_tmpLastPlayed,_tmpBookmarked);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object upsertStationStateLastPlayed(final String feedCode,
      final Continuation<? super Unit> $completion) {
    return StationStateDao.DefaultImpls.upsertStationStateLastPlayed(this, feedCode, $completion);
  }

  @Override
  public Object upsertStationStateBookmarked(final String feedCode, final boolean isBookmarked,
      final Continuation<? super Unit> $completion) {
    return StationStateDao.DefaultImpls.upsertStationStateBookmarked(this, feedCode, isBookmarked, $completion);
  }

  // Returns an empty list because the only converter is constructed directly in the field above,
  // so the database has to supply none.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
