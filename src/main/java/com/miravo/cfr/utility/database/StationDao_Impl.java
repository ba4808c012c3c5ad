/*
 * Maps rows of the stationmodel table to and from StationModel objects for an Android Room
 * database, and exposes each operation as an RxJava Completable, Maybe or Flowable. Writes use a
 * reusable insert adapter and a shared delete statement, and each write is wrapped in a database
 * transaction. Reads prepare a RoomSQLiteQuery, run it through DBUtil to get a Cursor, and rebuild
 * model objects column by column. The list columns (allowed country codes, markets, bumpers) go
 * through a single DataConverter in both directions, so the insert path and every read path depend
 * on the same string encoding. Flowable queries run again whenever Room reports a change to
 * stationmodel, while Maybe and Completable results run their work once for each subscription.
 */
package com.miravo.cfr.utility.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.miravo.cfr.utility.database.models.StationBumperModel;
import com.miravo.cfr.utility.database.models.StationFormatCategoryModel;
import com.miravo.cfr.utility.database.models.StationMarketModel;
import com.miravo.cfr.utility.database.models.StationModel;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements StationDao on the RoomDatabase given to the constructor. Completable and Maybe
 * results do their database work on whichever thread subscribes, because nothing here adds a
 * scheduler to them. The Flowable queries take their threading from RxRoom.createFlowable.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class StationDao_Impl implements StationDao {
  // Every statement, transaction and change-tracking Flowable in this class runs against this
  // database. It is also passed to the insert adapter and the delete statement so they compile
  // their SQL against it.
  private final RoomDatabase __db;

  // Compiles the INSERT text from createQuery and fills its placeholders for each StationModel
  // through bind. In this class only addStations calls it.
  private final EntityInsertionAdapter<StationModel> __insertionAdapterOfStationModel;

  // One converter is shared by the insert binding and every read path. The string it writes for
  // allowed countries, markets and bumpers is therefore the same string its matching
  // to...FromString methods receive when those rows are read back.
  private final DataConverter __dataConverter = new DataConverter();

  // Holds the compiled DELETE used by deleteStationsDB. Each acquire must be matched by a release
  // so the statement can be handed out again on the next call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteStationsDB;

  // Only builds the insert adapter and the delete statement. No SQL runs here, and no SQL runs
  // from the DAO methods until a returned Rx type is subscribed.
  public StationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The bind method below must fill placeholders 1 to 24 in exactly the column order listed in
    // createQuery. If a column is added to the SQL without a matching bind, values shift into the
    // wrong columns or a placeholder stays unbound.
    this.__insertionAdapterOfStationModel = new EntityInsertionAdapter<StationModel>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a dbKey of 0 into NULL, so a model whose key was never set leaves the
        // key for the table to fill in, while a nonzero dbKey is stored as given. OR ABORT makes a
        // constraint clash throw. Inside addStations's transaction, that throw rolls back the
        // whole batch. The table name is case-insensitive in SQLite, so `StationModel` here is the
        // same table as stationmodel in the queries.
        return "INSERT OR ABORT INTO `StationModel` (`dbKey`,`id`,`station_code`,`allowed_country_codes`,`feed_code`,`call_sign`,`frequency`,`name`,`skip_commercials`,`small_logo_url`,`big_logo_url`,`tile_url`,`stream_url`,`feed_type`,`station_genre`,`format`,`format_id`,`talk`,`explicit`,`partner`,`recently_added`,`in_current_market`,`markets`,`bumpers`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StationModel value) {
        // dbKey and id are bound as plain longs with no null handling, because the model returns
        // them as primitives. A dbKey of 0 reaches the nullif in the SQL.
        stmt.bindLong(1, value.getDbKey());
        stmt.bindLong(2, value.getId());
        // Android's SQLite binding rejects a null String in bindString, so each nullable text
        // column is checked first and gets an explicit bindNull. The same pattern repeats for
        // every String field down to format_id.
        if (value.getStationCode() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStationCode());
        }
        // The country code list is flattened into one TEXT value by the shared converter. A null
        // from the converter is stored as SQL NULL, and readers hand that NULL straight back to
        // toCountryCodeFromString.
        final String _tmp = __dataConverter.fromCountryCodesToString(value.getAllowedCountries());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        if (value.getFeedCode() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFeedCode());
        }
        if (value.getCallSign() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCallSign());
        }
        if (value.getFrequency() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFrequency());
        }
        if (value.getName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getName());
        }
        // Booleans are stored as INTEGER 1 or 0. The readers treat any nonzero value as true, so a
        // row holding 2 would still read back as true.
        final int _tmp_1 = value.getSkipCommercials() ? 1 : 0;
        stmt.bindLong(9, _tmp_1);
        if (value.getSmallLogoUrl() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSmallLogoUrl());
        }
        if (value.getBigLogoUrl() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getBigLogoUrl());
        }
        if (value.getTileUrl() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getTileUrl());
        }
        if (value.getStreamUrl() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getStreamUrl());
        }
        if (value.getFeedType() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getFeedType());
        }
        if (value.getStationGenre() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getStationGenre());
        }
        if (value.getStationFormat() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getStationFormat());
        }
        if (value.getStationFormatId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getStationFormatId());
        }
        // talk, explicit, partner and recently_added use the same 1/0 encoding as
        // skip_commercials. Their getters return primitives, so none of these four columns is ever
        // written as NULL.
        final int _tmp_2 = value.getTalk() ? 1 : 0;
        stmt.bindLong(18, _tmp_2);
        final int _tmp_3 = value.getExplicit() ? 1 : 0;
        stmt.bindLong(19, _tmp_3);
        final int _tmp_4 = value.getPartner() ? 1 : 0;
        stmt.bindLong(20, _tmp_4);
        final int _tmp_5 = value.getRecentlyAdded() ? 1 : 0;
        stmt.bindLong(21, _tmp_5);
        // in_current_market is the one three-state flag. A null Boolean becomes SQL NULL, true
        // becomes 1 and false becomes 0. The readers reverse this exactly, so null survives a
        // round trip instead of collapsing to false.
        final Integer _tmp_6;
        if (value.getInCurrentMarket() == null) {
          _tmp_6 = null;
        } else {
          _tmp_6 = (value.getInCurrentMarket()==null ? null : (value.getInCurrentMarket()  ? 1 : 0));
        }
        if (_tmp_6 == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindLong(22, _tmp_6);
        }
        // Markets are flattened with fromMarketsToString. The readers decode this column with
        // toMarketsFromString, so the two converter methods must stay inverse to each other or
        // stored markets come back changed.
        final String _tmp_7 = __dataConverter.fromMarketsToString(value.getMarkets());
        if (_tmp_7 == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, _tmp_7);
        }
        // Bumpers use the same flatten-and-restore pairing, with fromBumperToString here and
        // toBumperFromString in every reader.
        final String _tmp_8 = __dataConverter.fromBumperToString(value.getBumpers());
        if (_tmp_8 == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, _tmp_8);
        }
      }
    };
    // SharedSQLiteStatement keeps one compiled statement and reuses it across calls, so the DELETE
    // text is compiled once rather than on every deleteStationsDB.
    this.__preparedStmtOfDeleteStationsDB = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every station row is removed. Readers that use a Flowable
        // on stationmodel are told about the change and run their query again.
        final String _query = "DELETE FROM stationmodel";
        return _query;
      }
    };
  }

  // Inserts the whole list in one transaction. An empty list still opens and commits a transaction
  // that changes nothing. Any exception thrown by the insert reaches subscribers through onError
  // instead of being thrown to the caller.
  @Override
  public Completable addStations(final List<StationModel> stations) {
    // fromCallable is lazy: nothing is written until subscription, and each new subscription
    // inserts the list again.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // Order matters here. The transaction begins before the inserts, is marked successful only
        // after every row is in, and ends in finally. If any insert throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back the rows already
        // written.
        __db.beginTransaction();
        try {
          __insertionAdapterOfStationModel.insert(stations);
          __db.setTransactionSuccessful();
          // The Callable is typed Void, so null is the only value it can return. Completable
          // ignores it and only signals completion.
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  // Runs the shared DELETE in a transaction when subscribed. Each subscription deletes again,
  // which on an already empty table simply affects zero rows.
  @Override
  public Completable deleteStationsDB() {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The statement is taken from the shared slot before the transaction starts. It goes back
        // in the finally block after endTransaction, so a failed delete still returns it for the
        // next call.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteStationsDB.acquire();
        __db.beginTransaction();
        try {
          // The count of deleted rows returned here is dropped. Callers only learn that the delete
          // finished or failed.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteStationsDB.release(_stmt);
        }
      }
    });
  }

  // Emits the full station list, then emits it again each time Room's invalidation tracker reports
  // a change to stationmodel, for example after addStations or deleteStationsDB.
  @Override
  public Flowable<List<StationModel>> readAllStations() {
    final String _sql = "SELECT * FROM stationmodel";
    // The query is prepared once, when this method is called. The same RoomSQLiteQuery is then
    // reused every time the Flowable runs the callable again, and it is released only through
    // finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table-name array decides which writes trigger a new query; only changes to stationmodel
    // count. The false argument means the callable is not wrapped in a transaction.
    return RxRoom.createFlowable(__db, false, new String[]{"stationmodel"}, new Callable<List<StationModel>>() {
      @Override
      public List<StationModel> call() throws Exception {
        // The false argument asks DBUtil not to copy the cursor, and null means no cancellation
        // signal. The cursor is read straight from SQLite and closed in finally.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are resolved once per query by name rather than once per row.
          // getColumnIndexOrThrow throws if a column is missing, so a table that does not match
          // these names fails here before any row is read.
          final int _cursorIndexOfDbKey = CursorUtil.getColumnIndexOrThrow(_cursor, "dbKey");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfStationCode = CursorUtil.getColumnIndexOrThrow(_cursor, "station_code");
          final int _cursorIndexOfAllowedCountries = CursorUtil.getColumnIndexOrThrow(_cursor, "allowed_country_codes");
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
          final int _cursorIndexOfStationFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
          final int _cursorIndexOfStationFormatId = CursorUtil.getColumnIndexOrThrow(_cursor, "format_id");
          final int _cursorIndexOfTalk = CursorUtil.getColumnIndexOrThrow(_cursor, "talk");
          final int _cursorIndexOfExplicit = CursorUtil.getColumnIndexOrThrow(_cursor, "explicit");
          final int _cursorIndexOfPartner = CursorUtil.getColumnIndexOrThrow(_cursor, "partner");
          final int _cursorIndexOfRecentlyAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "recently_added");
          final int _cursorIndexOfInCurrentMarket = CursorUtil.getColumnIndexOrThrow(_cursor, "in_current_market");
          final int _cursorIndexOfMarkets = CursorUtil.getColumnIndexOrThrow(_cursor, "markets");
          final int _cursorIndexOfBumpers = CursorUtil.getColumnIndexOrThrow(_cursor, "bumpers");
          // The list is sized from getCount up front. An empty table gives an empty list, and the
          // Flowable emits that empty list rather than skipping the emission.
          final List<StationModel> _result = new ArrayList<StationModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final StationModel _item;
            final int _tmpDbKey;
            // dbKey and id are read with getInt, so the model receives them as 32-bit values
            // whatever width SQLite stored.
            _tmpDbKey = _cursor.getInt(_cursorIndexOfDbKey);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpStationCode;
            // Every nullable TEXT column is checked with isNull before getString, so SQL NULL
            // becomes Java null. This mirrors the bindNull calls in the insert adapter.
            if (_cursor.isNull(_cursorIndexOfStationCode)) {
              _tmpStationCode = null;
            } else {
              _tmpStationCode = _cursor.getString(_cursorIndexOfStationCode);
            }
            final List<String> _tmpAllowedCountries;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfAllowedCountries)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfAllowedCountries);
            }
            // The converter is called even when the column is NULL, with a null argument. What the
            // model then receives for allowed countries depends on how toCountryCodeFromString
            // handles null.
            _tmpAllowedCountries = __dataConverter.toCountryCodeFromString(_tmp);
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
            // The integer is turned back into a boolean by comparing with zero. For example, a
            // stored 1 gives true and a stored 0 gives false.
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
            final String _tmpStationFormat;
            if (_cursor.isNull(_cursorIndexOfStationFormat)) {
              _tmpStationFormat = null;
            } else {
              _tmpStationFormat = _cursor.getString(_cursorIndexOfStationFormat);
            }
            final String _tmpStationFormatId;
            if (_cursor.isNull(_cursorIndexOfStationFormatId)) {
              _tmpStationFormatId = null;
            } else {
              _tmpStationFormatId = _cursor.getString(_cursorIndexOfStationFormatId);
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
            // NULL stays null, while 0 and nonzero become false and true. This preserves the three
            // states written by the insert binding.
            _tmpInCurrentMarket = _tmp_6 == null ? null : _tmp_6 != 0;
            final List<StationMarketModel> _tmpMarkets;
            final String _tmp_7;
            if (_cursor.isNull(_cursorIndexOfMarkets)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(_cursorIndexOfMarkets);
            }
            // Markets and bumpers are decoded from their TEXT columns by the same converter
            // instance that encoded them during insert.
            _tmpMarkets = __dataConverter.toMarketsFromString(_tmp_7);
            final List<StationBumperModel> _tmpBumpers;
            final String _tmp_8;
            if (_cursor.isNull(_cursorIndexOfBumpers)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getString(_cursorIndexOfBumpers);
            }
            _tmpBumpers = __dataConverter.toBumperFromString(_tmp_8);
            // Arguments go to the StationModel constructor by position. Many are Strings, so
            // swapping two of them would still compile but would put values into the wrong fields.
            // The order must follow the constructor's parameter list.
            _item = new StationModel(_tmpDbKey,_tmpId,_tmpStationCode,_tmpAllowedCountries,_tmpFeedCode,_tmpCallSign,_tmpFrequency,_tmpName,_tmpSkipCommercials,_tmpSmallLogoUrl,_tmpBigLogoUrl,_tmpTileUrl,_tmpStreamUrl,_tmpFeedType,_tmpStationGenre,_tmpStationFormat,_tmpStationFormatId,_tmpTalk,_tmpExplicit,_tmpPartner,_tmpRecentlyAdded,_tmpInCurrentMarket,_tmpMarkets,_tmpBumpers);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally releases the cursor even when a converter or a column lookup throws
          // part way through the rows.
          _cursor.close();
        }
      }

      // The Flowable may run the callable any number of times and has no single point of last use.
      // The prepared query is therefore returned to Room's pool only when this callable object is
      // garbage collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Runs the same full-table query as readAllStations, but only once per subscription and with no
  // change tracking.
  @Override
  public Maybe<List<StationModel>> readAllStationsOnce() {
    final String _sql = "SELECT * FROM stationmodel";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The callable never returns null, because the list always exists. The Maybe therefore always
    // succeeds with a list, and an empty table gives an empty list rather than an empty Maybe.
    return Maybe.fromCallable(new Callable<List<StationModel>>() {
      @Override
      public List<StationModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDbKey = CursorUtil.getColumnIndexOrThrow(_cursor, "dbKey");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfStationCode = CursorUtil.getColumnIndexOrThrow(_cursor, "station_code");
          final int _cursorIndexOfAllowedCountries = CursorUtil.getColumnIndexOrThrow(_cursor, "allowed_country_codes");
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
          final int _cursorIndexOfStationFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
          final int _cursorIndexOfStationFormatId = CursorUtil.getColumnIndexOrThrow(_cursor, "format_id");
          final int _cursorIndexOfTalk = CursorUtil.getColumnIndexOrThrow(_cursor, "talk");
          final int _cursorIndexOfExplicit = CursorUtil.getColumnIndexOrThrow(_cursor, "explicit");
          final int _cursorIndexOfPartner = CursorUtil.getColumnIndexOrThrow(_cursor, "partner");
          final int _cursorIndexOfRecentlyAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "recently_added");
          final int _cursorIndexOfInCurrentMarket = CursorUtil.getColumnIndexOrThrow(_cursor, "in_current_market");
          final int _cursorIndexOfMarkets = CursorUtil.getColumnIndexOrThrow(_cursor, "markets");
          final int _cursorIndexOfBumpers = CursorUtil.getColumnIndexOrThrow(_cursor, "bumpers");
          final List<StationModel> _result = new ArrayList<StationModel>(_cursor.getCount());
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
            final List<String> _tmpAllowedCountries;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfAllowedCountries)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfAllowedCountries);
            }
            _tmpAllowedCountries = __dataConverter.toCountryCodeFromString(_tmp);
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
            final String _tmpStationFormat;
            if (_cursor.isNull(_cursorIndexOfStationFormat)) {
              _tmpStationFormat = null;
            } else {
              _tmpStationFormat = _cursor.getString(_cursorIndexOfStationFormat);
            }
            final String _tmpStationFormatId;
            if (_cursor.isNull(_cursorIndexOfStationFormatId)) {
              _tmpStationFormatId = null;
            } else {
              _tmpStationFormatId = _cursor.getString(_cursorIndexOfStationFormatId);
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
            _tmpInCurrentMarket = _tmp_6 == null ? null : _tmp_6 != 0;
            final List<StationMarketModel> _tmpMarkets;
            final String _tmp_7;
            if (_cursor.isNull(_cursorIndexOfMarkets)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(_cursorIndexOfMarkets);
            }
            _tmpMarkets = __dataConverter.toMarketsFromString(_tmp_7);
            final List<StationBumperModel> _tmpBumpers;
            final String _tmp_8;
            if (_cursor.isNull(_cursorIndexOfBumpers)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getString(_cursorIndexOfBumpers);
            }
            _tmpBumpers = __dataConverter.toBumperFromString(_tmp_8);
            _item = new StationModel(_tmpDbKey,_tmpId,_tmpStationCode,_tmpAllowedCountries,_tmpFeedCode,_tmpCallSign,_tmpFrequency,_tmpName,_tmpSkipCommercials,_tmpSmallLogoUrl,_tmpBigLogoUrl,_tmpTileUrl,_tmpStreamUrl,_tmpFeedType,_tmpStationGenre,_tmpStationFormat,_tmpStationFormatId,_tmpTalk,_tmpExplicit,_tmpPartner,_tmpRecentlyAdded,_tmpInCurrentMarket,_tmpMarkets,_tmpBumpers);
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

  // Gives one entry per distinct format_id, including a single entry for the group of rows whose
  // format_id is NULL. There is no ORDER BY, so the order of entries is whatever SQLite produces
  // for the GROUP BY.
  @Override
  public Maybe<List<StationFormatCategoryModel>> readDistinctStationCategoriesOnce() {
    // MIN(format) picks one display name per id as the lowest value in SQLite's text order. For
    // example, rows with format "Rock" and "Classic Rock" under the same format_id give "Classic
    // Rock". A group whose formats are all NULL gives a NULL name.
    final String _sql = "SELECT format_id AS formatId, MIN(format) AS format FROM stationmodel GROUP BY format_id ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Maybe.fromCallable(new Callable<List<StationFormatCategoryModel>>() {
      @Override
      public List<StationFormatCategoryModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Values are read by position, 0 for formatId and 1 for format, which relies on the
          // SELECT list order rather than on column names. Reordering the SELECT would swap the
          // two fields.
          final List<StationFormatCategoryModel> _result = new ArrayList<StationFormatCategoryModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final StationFormatCategoryModel _item;
            final String _tmpFormatId;
            if (_cursor.isNull(0)) {
              _tmpFormatId = null;
            } else {
              _tmpFormatId = _cursor.getString(0);
            }
            final String _tmpFormat;
            if (_cursor.isNull(1)) {
              _tmpFormat = null;
            } else {
              _tmpFormat = _cursor.getString(1);
            }
            // StationFormatCategoryModel takes the id first and the name second, matching the two
            // cursor positions read above.
            _item = new StationFormatCategoryModel(_tmpFormatId,_tmpFormat);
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
  public Maybe<List<StationFormatCategoryModel>> readStationFormatBrowseRowsOnce() {
    // Rows with a NULL or blank format_id (TRIM of "  " is '') are dropped before grouping. HAVING
    // then drops any group whose lowest name, lowercased, contains "jump back in"; only
    // MIN(format) is tested, not every row in the group. A group whose formats are all NULL is
    // also dropped, because the NOT LIKE test on NULL is not true. The rest are sorted by name
    // without regard to case, and at most 100 are returned.
    final String _sql = "SELECT format_id AS formatId, MIN(format) AS format FROM stationmodel WHERE format_id IS NOT NULL AND TRIM(format_id) != '' GROUP BY format_id HAVING LOWER(MIN(format)) NOT LIKE '%jump back in%' ORDER BY MIN(format) COLLATE NOCASE ASC LIMIT 100";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Maybe.fromCallable(new Callable<List<StationFormatCategoryModel>>() {
      @Override
      public List<StationFormatCategoryModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Even with the LIMIT, the list can be empty when no station has a usable format_id. In
          // that case the Maybe still succeeds with an empty list.
          final List<StationFormatCategoryModel> _result = new ArrayList<StationFormatCategoryModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final StationFormatCategoryModel _item;
            final String _tmpFormatId;
            if (_cursor.isNull(0)) {
              _tmpFormatId = null;
            } else {
              _tmpFormatId = _cursor.getString(0);
            }
            final String _tmpFormat;
            if (_cursor.isNull(1)) {
              _tmpFormat = null;
            } else {
              _tmpFormat = _cursor.getString(1);
            }
            _item = new StationFormatCategoryModel(_tmpFormatId,_tmpFormat);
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

  // Streams every station whose format_id matches the argument, and queries again after each
  // change to stationmodel. The argument is bound once, so the Flowable keeps filtering on the
  // same value for its whole life.
  @Override
  public Flowable<List<StationModel>> getStationsByFormat(final String stationFormatId) {
    // IS is used instead of =, so a null argument matches rows whose format_id is NULL. With =, a
    // NULL comparison never matches and no rows would come back.
    final String _sql = "SELECT * FROM stationmodel WHERE format_id IS ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument gets an explicit bindNull, because bindString does not accept null. Together
    // with IS in the SQL, this makes null a valid filter value.
    if (stationFormatId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, stationFormatId);
    }
    // Each time the table changes, the callable runs against the same bound statement. Every
    // emission is a complete list, never just the changed rows.
    return RxRoom.createFlowable(__db, false, new String[]{"stationmodel"}, new Callable<List<StationModel>>() {
      @Override
      public List<StationModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDbKey = CursorUtil.getColumnIndexOrThrow(_cursor, "dbKey");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfStationCode = CursorUtil.getColumnIndexOrThrow(_cursor, "station_code");
          final int _cursorIndexOfAllowedCountries = CursorUtil.getColumnIndexOrThrow(_cursor, "allowed_country_codes");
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
          final int _cursorIndexOfStationFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
          final int _cursorIndexOfStationFormatId = CursorUtil.getColumnIndexOrThrow(_cursor, "format_id");
          final int _cursorIndexOfTalk = CursorUtil.getColumnIndexOrThrow(_cursor, "talk");
          final int _cursorIndexOfExplicit = CursorUtil.getColumnIndexOrThrow(_cursor, "explicit");
          final int _cursorIndexOfPartner = CursorUtil.getColumnIndexOrThrow(_cursor, "partner");
          final int _cursorIndexOfRecentlyAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "recently_added");
          final int _cursorIndexOfInCurrentMarket = CursorUtil.getColumnIndexOrThrow(_cursor, "in_current_market");
          final int _cursorIndexOfMarkets = CursorUtil.getColumnIndexOrThrow(_cursor, "markets");
          final int _cursorIndexOfBumpers = CursorUtil.getColumnIndexOrThrow(_cursor, "bumpers");
          final List<StationModel> _result = new ArrayList<StationModel>(_cursor.getCount());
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
            final List<String> _tmpAllowedCountries;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfAllowedCountries)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfAllowedCountries);
            }
            _tmpAllowedCountries = __dataConverter.toCountryCodeFromString(_tmp);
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
            final String _tmpStationFormat;
            if (_cursor.isNull(_cursorIndexOfStationFormat)) {
              _tmpStationFormat = null;
            } else {
              _tmpStationFormat = _cursor.getString(_cursorIndexOfStationFormat);
            }
            final String _tmpStationFormatId;
            if (_cursor.isNull(_cursorIndexOfStationFormatId)) {
              _tmpStationFormatId = null;
            } else {
              _tmpStationFormatId = _cursor.getString(_cursorIndexOfStationFormatId);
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
            _tmpInCurrentMarket = _tmp_6 == null ? null : _tmp_6 != 0;
            final List<StationMarketModel> _tmpMarkets;
            final String _tmp_7;
            if (_cursor.isNull(_cursorIndexOfMarkets)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(_cursorIndexOfMarkets);
            }
            _tmpMarkets = __dataConverter.toMarketsFromString(_tmp_7);
            final List<StationBumperModel> _tmpBumpers;
            final String _tmp_8;
            if (_cursor.isNull(_cursorIndexOfBumpers)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getString(_cursorIndexOfBumpers);
            }
            _tmpBumpers = __dataConverter.toBumperFromString(_tmp_8);
            _item = new StationModel(_tmpDbKey,_tmpId,_tmpStationCode,_tmpAllowedCountries,_tmpFeedCode,_tmpCallSign,_tmpFrequency,_tmpName,_tmpSkipCommercials,_tmpSmallLogoUrl,_tmpBigLogoUrl,_tmpTileUrl,_tmpStreamUrl,_tmpFeedType,_tmpStationGenre,_tmpStationFormat,_tmpStationFormatId,_tmpTalk,_tmpExplicit,_tmpPartner,_tmpRecentlyAdded,_tmpInCurrentMarket,_tmpMarkets,_tmpBumpers);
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

  // Gives the same filtered list as getStationsByFormat, once per subscription and with no change
  // tracking. A format with no stations gives a successful empty list.
  @Override
  public Maybe<List<StationModel>> getStationsByFormatOnce(final String stationFormatId) {
    // As in the Flowable version, IS ? makes a null stationFormatId select the rows whose
    // format_id is NULL.
    final String _sql = "SELECT * FROM stationmodel WHERE format_id IS ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (stationFormatId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, stationFormatId);
    }
    return Maybe.fromCallable(new Callable<List<StationModel>>() {
      @Override
      public List<StationModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDbKey = CursorUtil.getColumnIndexOrThrow(_cursor, "dbKey");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfStationCode = CursorUtil.getColumnIndexOrThrow(_cursor, "station_code");
          final int _cursorIndexOfAllowedCountries = CursorUtil.getColumnIndexOrThrow(_cursor, "allowed_country_codes");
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
          final int _cursorIndexOfStationFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
          final int _cursorIndexOfStationFormatId = CursorUtil.getColumnIndexOrThrow(_cursor, "format_id");
          final int _cursorIndexOfTalk = CursorUtil.getColumnIndexOrThrow(_cursor, "talk");
          final int _cursorIndexOfExplicit = CursorUtil.getColumnIndexOrThrow(_cursor, "explicit");
          final int _cursorIndexOfPartner = CursorUtil.getColumnIndexOrThrow(_cursor, "partner");
          final int _cursorIndexOfRecentlyAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "recently_added");
          final int _cursorIndexOfInCurrentMarket = CursorUtil.getColumnIndexOrThrow(_cursor, "in_current_market");
          final int _cursorIndexOfMarkets = CursorUtil.getColumnIndexOrThrow(_cursor, "markets");
          final int _cursorIndexOfBumpers = CursorUtil.getColumnIndexOrThrow(_cursor, "bumpers");
          final List<StationModel> _result = new ArrayList<StationModel>(_cursor.getCount());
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
            final List<String> _tmpAllowedCountries;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfAllowedCountries)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfAllowedCountries);
            }
            _tmpAllowedCountries = __dataConverter.toCountryCodeFromString(_tmp);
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
            final String _tmpStationFormat;
            if (_cursor.isNull(_cursorIndexOfStationFormat)) {
              _tmpStationFormat = null;
            } else {
              _tmpStationFormat = _cursor.getString(_cursorIndexOfStationFormat);
            }
            final String _tmpStationFormatId;
            if (_cursor.isNull(_cursorIndexOfStationFormatId)) {
              _tmpStationFormatId = null;
            } else {
              _tmpStationFormatId = _cursor.getString(_cursorIndexOfStationFormatId);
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
            _tmpInCurrentMarket = _tmp_6 == null ? null : _tmp_6 != 0;
            final List<StationMarketModel> _tmpMarkets;
            final String _tmp_7;
            if (_cursor.isNull(_cursorIndexOfMarkets)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(_cursorIndexOfMarkets);
            }
            _tmpMarkets = __dataConverter.toMarketsFromString(_tmp_7);
            final List<StationBumperModel> _tmpBumpers;
            final String _tmp_8;
            if (_cursor.isNull(_cursorIndexOfBumpers)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getString(_cursorIndexOfBumpers);
            }
            _tmpBumpers = __dataConverter.toBumperFromString(_tmp_8);
            _item = new StationModel(_tmpDbKey,_tmpId,_tmpStationCode,_tmpAllowedCountries,_tmpFeedCode,_tmpCallSign,_tmpFrequency,_tmpName,_tmpSkipCommercials,_tmpSmallLogoUrl,_tmpBigLogoUrl,_tmpTileUrl,_tmpStreamUrl,_tmpFeedType,_tmpStationGenre,_tmpStationFormat,_tmpStationFormatId,_tmpTalk,_tmpExplicit,_tmpPartner,_tmpRecentlyAdded,_tmpInCurrentMarket,_tmpMarkets,_tmpBumpers);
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

  // Streams the station whose feed_code matches, including NULL when the argument is null. The
  // query runs again after every stationmodel change.
  @Override
  public Flowable<StationModel> getStationByFeedCode(final String stationFeedCode) {
    // There is no ORDER BY or LIMIT. If several rows share a feed_code, the single one returned is
    // whichever SQLite yields first, and that may differ between runs.
    final String _sql = "SELECT * FROM stationmodel WHERE feed_code IS ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (stationFeedCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, stationFeedCode);
    }
    return RxRoom.createFlowable(__db, false, new String[]{"stationmodel"}, new Callable<StationModel>() {
      @Override
      public StationModel call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDbKey = CursorUtil.getColumnIndexOrThrow(_cursor, "dbKey");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfStationCode = CursorUtil.getColumnIndexOrThrow(_cursor, "station_code");
          final int _cursorIndexOfAllowedCountries = CursorUtil.getColumnIndexOrThrow(_cursor, "allowed_country_codes");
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
          final int _cursorIndexOfStationFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
          final int _cursorIndexOfStationFormatId = CursorUtil.getColumnIndexOrThrow(_cursor, "format_id");
          final int _cursorIndexOfTalk = CursorUtil.getColumnIndexOrThrow(_cursor, "talk");
          final int _cursorIndexOfExplicit = CursorUtil.getColumnIndexOrThrow(_cursor, "explicit");
          final int _cursorIndexOfPartner = CursorUtil.getColumnIndexOrThrow(_cursor, "partner");
          final int _cursorIndexOfRecentlyAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "recently_added");
          final int _cursorIndexOfInCurrentMarket = CursorUtil.getColumnIndexOrThrow(_cursor, "in_current_market");
          final int _cursorIndexOfMarkets = CursorUtil.getColumnIndexOrThrow(_cursor, "markets");
          final int _cursorIndexOfBumpers = CursorUtil.getColumnIndexOrThrow(_cursor, "bumpers");
          final StationModel _result;
          // Only the first row is mapped; any further matching rows are ignored. Every field is
          // restored in the same way as in the list readers.
          if(_cursor.moveToFirst()) {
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
            final List<String> _tmpAllowedCountries;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfAllowedCountries)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfAllowedCountries);
            }
            _tmpAllowedCountries = __dataConverter.toCountryCodeFromString(_tmp);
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
            final String _tmpStationFormat;
            if (_cursor.isNull(_cursorIndexOfStationFormat)) {
              _tmpStationFormat = null;
            } else {
              _tmpStationFormat = _cursor.getString(_cursorIndexOfStationFormat);
            }
            final String _tmpStationFormatId;
            if (_cursor.isNull(_cursorIndexOfStationFormatId)) {
              _tmpStationFormatId = null;
            } else {
              _tmpStationFormatId = _cursor.getString(_cursorIndexOfStationFormatId);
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
            _tmpInCurrentMarket = _tmp_6 == null ? null : _tmp_6 != 0;
            final List<StationMarketModel> _tmpMarkets;
            final String _tmp_7;
            if (_cursor.isNull(_cursorIndexOfMarkets)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(_cursorIndexOfMarkets);
            }
            _tmpMarkets = __dataConverter.toMarketsFromString(_tmp_7);
            final List<StationBumperModel> _tmpBumpers;
            final String _tmp_8;
            if (_cursor.isNull(_cursorIndexOfBumpers)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getString(_cursorIndexOfBumpers);
            }
            _tmpBumpers = __dataConverter.toBumperFromString(_tmp_8);
            _result = new StationModel(_tmpDbKey,_tmpId,_tmpStationCode,_tmpAllowedCountries,_tmpFeedCode,_tmpCallSign,_tmpFrequency,_tmpName,_tmpSkipCommercials,_tmpSmallLogoUrl,_tmpBigLogoUrl,_tmpTileUrl,_tmpStreamUrl,_tmpFeedType,_tmpStationGenre,_tmpStationFormat,_tmpStationFormatId,_tmpTalk,_tmpExplicit,_tmpPartner,_tmpRecentlyAdded,_tmpInCurrentMarket,_tmpMarkets,_tmpBumpers);
          } else {
            // With no matching row the callable returns null. Room's Flowable drops null results
            // instead of emitting them, so subscribers get nothing until a matching station is
            // inserted, and nothing tells them when a station is deleted.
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

  // Streams the number of stations, and sends the number again after each change to stationmodel.
  @Override
  public Flowable<Integer> getCount() {
    // COUNT(id) counts only rows whose id is not NULL, and it always returns exactly one row. On
    // an empty table that row holds 0, so 0 is emitted rather than nothing.
    final String _sql = "SELECT COUNT(id) FROM stationmodel";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createFlowable(__db, false, new String[]{"stationmodel"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // Because COUNT always yields one non-NULL row, the moveToFirst and isNull checks
          // normally take the value branch. Their null results would be dropped by the Flowable
          // rather than emitted.
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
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

  // Reports that no type converters need to be supplied to this DAO from outside. DataConverter is
  // created directly in the field initializer instead.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
