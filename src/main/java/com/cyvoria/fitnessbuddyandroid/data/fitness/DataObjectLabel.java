/*
 * Stores and syncs labels, such as favorites, that tie a workout or exercise (by object_uuid and
 * object_type) to a label type, keeping them in the object_labels table. Rows are read into
 * objects through toObject, and written back through getContentValues by insert and update.
 * Lookups find a single label by object and type, or list labels that are not deleted, in
 * sort_order then updated_on order. getAllDataForObjectType also loads the workout or exercise
 * each label points to. toJSONObject and InitWithJSONObject convert between an instance and the
 * sync payload, with uuid sent as remoteid and server_id read from the payload's id.
 */
package com.cyvoria.fitnessbuddyandroid.data.fitness;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.cyvoria.fitnessbuddyandroid.data.BaseDataEntity;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.IDataSync;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DataObjectLabel extends BaseDataEntity implements IDataSync {

	/**
	 * Stays -1 until a row is loaded or setPrimaryKey is called; update uses it to find the row to
	 * rewrite.
	 */
	public Integer object_label_id = -1;
	public String label_type = "";
	public String object_type = "";
    public String object_uuid = "";
	public String uuid = "";
	public Integer sort_order = -1;
	public String server_id = "";
	/**
	 * Copied nowhere by getContentValues or toObject, so it only lives in memory.
	 */
	public Boolean dirty = false;
	public Date updated_on = new Date();
	public Date created_on = new Date();
	/**
	 * Null means not deleted; it is stored as 0, and the list queries filter on deleted_on=0.
	 */
	public Date deleted_on = null;

	public Integer primary_key;
    public String uniqueIdentifier;

    /**
     * Filled only by getAllDataForObjectType, for workout labels.
     */
    public DataFitnessWorkout workout;
	/**
	 * Filled only by getAllDataForObjectType, for exercise labels, as a custom or search exercise.
	 */
	public DataFitnessExercise exercise;

	public DataObjectLabel() {
	}

	/**
	 * Loads the favorite label for one exercise, whether or not it is deleted; if there is no such
	 * row, every field keeps its default, so object_label_id stays -1.
	 */
	public DataObjectLabel(String exerciseId, Database DB) {
		String sql = "Select object_label_id,object_uuid,label_type,object_type,sort_order,created_on,updated_on, deleted_on,server_id,uuid from object_labels where object_uuid=?  and object_type=\'exercise\' and label_type=\'favorite\'";            
		Cursor c = DB.getReadableDatabase().rawQuery(sql,
				new String[] { exerciseId });
		if (c.getCount() > 0) {
			c.moveToFirst();
			// Only the first matching row is used if there are duplicates.
			toObject(c, this);
		}
		c.close();
	}

	/**
	 * General form of the favorite lookup: it matches object, object type and label type exactly,
	 * including deleted rows.
	 */
	public DataObjectLabel(String o_uuid, String o_type, String Label, Database DB) {
		String sql = "Select object_label_id,object_uuid,label_type,object_type,sort_order,created_on,updated_on, deleted_on,server_id,uuid from object_labels where object_uuid=?  and object_type=? and label_type=?";
		Cursor c = DB.getReadableDatabase().rawQuery(sql,
				new String[] {o_uuid,o_type,Label});
		if (c.getCount() > 0) {
			c.moveToFirst();
			toObject(c, this);
		}
		c.close();
	}

	@Override
	public int insert(Database DB) {
		long newId = DB.getWritableDatabase().insert("object_labels", null,
				getContentValues(false));
		return (int) newId;
	}

	@Override
	public boolean update(Database DB) {
		boolean Result = false;
		try {
            // An empty server_id is refilled from the stored row first, so an update made before a
            // sync reply does not erase a server id already saved.
            if (server_id.length()<1)
                server_id = getServer_ID(DB);
			DB.getWritableDatabase().update("object_labels",
					getContentValues(true), "object_label_id=?",
					new String[] { object_label_id.toString() });
			Result = true;
		} catch (Exception e) {
			Log.e("Update-object_labels", e.getMessage());
		}
		return Result;
	}

	@Override
	public void setPrimaryKey(Integer pk) {
		object_label_id = pk;
	}

	@Override
	public void setUUID(String UUID) {
		object_uuid = UUID;
	}

	/**
	 * Covers every object type that shares the label type; an aggregate query always yields one
	 * row, so the guard only protects against an empty cursor.
	 */
	public int getMaxSortOrder(String type, Database DB) {
		String sql = "SELECT max(sort_order)  FROM object_labels where label_type=?";            
		Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[] { type });
		int ret = 0;
		if (c.getCount() > 0) {
			c.moveToLast();
			ret = c.getInt(0);
		}
		c.close();
		return ret;
	}

	public boolean exerciseExistsInFavorite(String exerciseId, Database DB) {
		// Unlike the constructors, this check ignores soft-deleted favorites.
		String sql = "Select object_label_id from object_labels where object_uuid=? and deleted_on=0 and object_type=\'exercise\' and label_type=\'favorite\'";
		Cursor c = DB.getReadableDatabase().rawQuery(sql,
				new String[] { exerciseId });
		boolean exists = (c.getCount() > 0);
		c.close();
		return exists;
	}

	public ArrayList<DataObjectLabel> getAllDataForObject(String type,Database DB) {
		String sql = "Select object_label_id,object_uuid,label_type,object_type,sort_order,created_on,updated_on,deleted_on,server_id,uuid from object_labels where deleted_on=0 and object_type=?  order by sort_order,updated_on";
		Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[] {type});
		ArrayList<DataObjectLabel> returnValue = new ArrayList<DataObjectLabel>();
		while (c.moveToNext()) {
			DataObjectLabel log = new DataObjectLabel();

			toObject(c, log);
			returnValue.add(log);
		}
		c.close();
		return returnValue;

	}
    public ArrayList<DataObjectLabel> getAllDataForObjectUUID(String uuid, Database DB) {
        String sql = "Select object_label_id,object_uuid,label_type,object_type,sort_order,created_on,updated_on,deleted_on,server_id,uuid from object_labels where deleted_on=0 and object_uuid=?  order by sort_order,updated_on";
        Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[] {uuid});
        ArrayList<DataObjectLabel> returnValue = new ArrayList<DataObjectLabel>();
        while (c.moveToNext()) {
            DataObjectLabel log = new DataObjectLabel();

            toObject(c, log);
            returnValue.add(log);
        }
        c.close();
        return returnValue;

    }

	/**
	 * Example: type "exercise" with object_uuid "42" loads search exercise 42, while a uuid longer
	 * than 20 characters loads a custom exercise. Object types other than workout or exercise add
	 * nothing to the result.
	 */
	public ArrayList<DataObjectLabel> getAllDataForObjectType(String type, String labelType,Database DB, Boolean isPro) {
		String sql = "Select object_label_id,object_uuid,label_type,object_type,sort_order,created_on,updated_on,deleted_on,server_id,uuid from object_labels where deleted_on=0 and object_type=? and label_type=? order by sort_order,updated_on";
		Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[] {type,labelType});
		ArrayList<DataObjectLabel> returnValue = new ArrayList<DataObjectLabel>();
		while (c.moveToNext()) {
			DataObjectLabel log = new DataObjectLabel();

			toObject(c, log);
            if(type.equalsIgnoreCase("workout")) {
                log.workout = new DataFitnessWorkout(log.object_uuid,DB);
                returnValue.add(log);
            }else if (type.equalsIgnoreCase("exercise")){
                if(log.object_uuid.length()>20)
                    log.exercise=new DataFitnessCustomExercises(log.object_uuid, DB);
                else
                    log.exercise = new DataFitnessSearchExercises(DB, Integer.parseInt(log.object_uuid));

                // custom exercises are only listed for pro users
                if(!(log.object_uuid.length()>20 && !isPro))
                {
                    // skip exercises that could not be loaded
                    if(null!=log.exercise&&null!=log.exercise.exercise_name&&log.exercise.exercise_name.length()>1)
                        returnValue.add(log);
                }


            }

		}
		c.close();
		return returnValue;

	}

	/**
	 * Fills the given object, not necessarily this one, so list methods can reuse a single
	 * instance as the reader. Column positions are looked up by name, so the SELECT order does not
	 * matter, but every named column except object_label_id must be present.
	 */
	public void toObject(Cursor c, DataObjectLabel object) {

		if (cIndex(c, "object_label_id") > -1)
			object.setPrimaryKey(c.getInt(cIndex(c, "object_label_id")));
		object.object_uuid = c.getString(cIndex(c, "object_uuid"));
		object.label_type = c.getString(cIndex(c, "label_type"));
		object.object_type = c.getString(cIndex(c, "object_type"));
		object.sort_order = c.getInt(cIndex(c, "sort_order"));
		object.server_id = c.getString(cIndex(c, "server_id"));
		object.created_on = new Date(c.getLong(cIndex(c, "created_on")));
		object.updated_on = new Date(c.getLong(cIndex(c,"updated_on")));
		object.deleted_on = new Date(c.getLong(cIndex(c,"deleted_on")));
		// A stored 0 or a negative value maps back to null, matching the 0 that getContentValues
		// writes for a live label.
		if (c.getLong(cIndex(c, "deleted_on")) <= 0) {
			object.deleted_on = null;
		} else {
			object.deleted_on = new Date(c.getLong(cIndex(c, "deleted_on")));
		}

		object.server_id = c.getString(cIndex(c, "server_id"));
		object.uuid = c.getString(cIndex(c, "uuid"));

		// A NULL column becomes "", so the length check in update and the sync code never see
		// null.
		if (object.server_id == null)
			object.server_id = "";
	}

	@Override
	public String[] getPrimayKeyModifiedDateOnUUID(String UUID, Database DB) {
		return getPrimayKeyModifiedDate("Select object_label_id,updated_on from object_labels where uuid=?", UUID, DB);
	}
	@Override
	public boolean deleteAllData(Database DB) {
		boolean Result = false;
		try {
			String sql = "delete  from object_labels";
			DB.getWritableDatabase().execSQL(sql);
			Result = true;
		} catch (Exception e) {
			Log.e("Delete-object_labels", e.getMessage());
		}
		return Result;
	}



	@Override
	public ArrayList<DataObjectLabel> getDataWithDateRange(Date fromDate,
			Date toDate, Database DB) {

		// Both bounds are exclusive and compare epoch milliseconds; deleted rows are included so
		// that deletions sync too.
		String sql = "Select object_label_id,object_uuid,label_type,object_type,sort_order,created_on,updated_on, deleted_on,server_id, uuid from object_labels where (updated_on>? and updated_on<?)"; 


		double from = (double) fromDate.getTime();
		double to = (double) toDate.getTime();

		Cursor c = DB.getReadableDatabase().rawQuery(
				sql,
				new String[] { String.valueOf(from),
						String.valueOf(to) });
		ArrayList<DataObjectLabel> returnValue = new ArrayList<DataObjectLabel>();
		while (c.moveToNext()) {
			DataObjectLabel log = new DataObjectLabel();

			toObject(c, log);
			returnValue.add(log);
		}
		c.close();

		return returnValue;

	}

	/**
	 * Dates are stored as epoch milliseconds; the key and the flag play no part in the values.
	 */
	public ContentValues getContentValues(boolean isUpdating) {

		ContentValues cp = new ContentValues();
		cp.put("label_type", label_type);
		cp.put("object_uuid", object_uuid);
		cp.put("object_type", object_type);
		cp.put("sort_order", sort_order);
		cp.put("updated_on", updated_on.getTime());
		if (deleted_on != null)
			cp.put("deleted_on", deleted_on.getTime());
		else
			cp.put("deleted_on", 0);

		cp.put("created_on", created_on.getTime());
		cp.put("server_id", server_id);
		cp.put("uuid", uuid);

		return cp;

	}

	public Date getDeleted_on() {
		return deleted_on;
	}
	/**
	 * Reads the server id saved for this row, or "" when the row is missing or its value is NULL;
	 * without a database it returns the in-memory value.
	 */
	public String getServer_ID(Database DB) {
		if(null==DB)return server_id;

		String sql = "SELECT server_id from object_labels where object_label_id=?";
		Cursor c = DB.getReadableDatabase().rawQuery(sql,
				new String[] { object_label_id.toString() });
		String sId = "";
		if (c.getCount() > 0) {
			c.moveToFirst();
			sId = c.getString(cIndex(c, "server_id"));
			if(null==sId)sId="";
		}
		c.close();
		return sId;
	}

    public JSONObject toJSONObject() throws JSONException {
        JSONObject dic = new JSONObject();
        dic.put("type", "object_label");
        // Offset from UTC in hours, for now rather than for created_on; for example, +5:30 gives
        // 19800000 / 3600000 = 5.5, formatted by %g as "5.50000".
        double t = (((double) TimeZone.getDefault().getOffset(
                new Date().getTime())) / 3600000);
        dic.put("timezone", String.format(Locale.US, "%g", t));

        dic.put("remoteid", uuid);


        dic.put("object_uuid", object_uuid);
        dic.put("object_type", object_type);
        dic.put("label_type", label_type);
        dic.put("sort_order", sort_order);

        dic.put("timestamp", created_on.getTime());

        if (deleted_on != null) {
            // getYear counts from 1900, so only dates in or before 1900 are sent as 0.
            if (deleted_on.getYear() > 0)
                dic.put("deleted_on", deleted_on.getTime());
            else
                dic.put("deleted_on", 0);
        } else {
            dic.put("deleted_on", 0);
        }

        return dic;
    }

    /**
     * Fields are overwritten only when their key is present, and updated_on is not read.
     */
    public void InitWithJSONObject(JSONObject dic) throws JSONException {
        if (dic.has("remoteid")) {
            uuid = dic.getString("remoteid");
        }
        if (dic.has("id"))
            server_id = dic.getString("id");


        if (dic.has("label_type"))
            label_type = dic.getString("label_type");

        if (dic.has("object_type"))
            object_type = dic.getString("object_type");

        if (dic.has("object_uuid"))
            object_uuid = dic.getString("object_uuid");

        if (dic.has("sort_order"))
            sort_order =  dic.getInt("sort_order");


        if (dic.has("timestamp")) {
            Long ts = dic.getLong("timestamp");
            created_on = new Date(ts);
        }

        // Read deleted_on
        deleted_on = null;
        // A positive deleted_on marks the label deleted, but the date stored is taken from the
        // payload's modified value.
        if (dic.has("deleted_on"))
            if (dic.getLong("deleted_on") > 0) {
                Date deleted_on_server = new Date(dic.getLong("modified"));
                deleted_on = deleted_on_server;
            }
    }

}
