/*
 * Per-table sync operations: delete all rows, fetch rows by date range, look up key and date by
 * UUID.
 */
package com.cyvoria.fitnessbuddyandroid.data;

import java.util.ArrayList;
import java.util.Date;

public interface IDataSync {
	boolean deleteAllData(Database DB);
	ArrayList<? extends BaseDataEntity> getDataWithDateRange(Date startDate, Date endDate, Database DB);
	String[] getPrimayKeyModifiedDateOnUUID(String uuid, Database DB);
}
