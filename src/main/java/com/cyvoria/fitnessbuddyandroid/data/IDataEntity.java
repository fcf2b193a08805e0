/*
 * Row object that writes itself through a Database and takes its key and UUID.
 */
package com.cyvoria.fitnessbuddyandroid.data;

public interface IDataEntity {
	public boolean update(Database db);
	public int insert(Database db);
	public void setPrimaryKey(Integer pkValue);

	public void setUUID(String UUIDValue);
}
