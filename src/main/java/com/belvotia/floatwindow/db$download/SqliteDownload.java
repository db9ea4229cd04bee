/*
 * ORMLite entity for one row of download_info: one part of a download, identified by URL and
 * thread id, with its inclusive byte range and how many of its bytes are done. SQLiteHelper uses
 * these column names in raw SQL and queries, so they must stay in step.
 */
package com.belvotia.floatwindow.db$download;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "download_info")
public class SqliteDownload 
{
	/**
	 * Filled in by the database on create; there is no setter, only getmId.
	 */
	@DatabaseField(generatedId = true, columnName = "_id")
	private int mId;
	
	@DatabaseField(columnName ="thread_id")
	private int mThread_id;
	
	/**
	 * start_pos and end_pos are inclusive file offsets, so a part holds end - start + 1 bytes.
	 */
	@DatabaseField(columnName ="start_pos")
	private int mStart_pos;
	
	@DatabaseField(columnName ="end_pos")
	private int mEnd_pos;
	
	/**
	 * Bytes written from start_pos onward; the next write and Range request begin at start_pos
	 * plus this value.
	 */
	@DatabaseField(columnName ="compelete_size")
	private int mCompelete_size;
	
	@DatabaseField(columnName ="url")
	private String mUrl;
	
	public int getThreadId() 
	{
		return mThread_id;
	}
	
	public void setThreadId(int threadId) 
	{
		this.mThread_id = threadId;
	}
	
	public int getStartPos() 
	{
		return mStart_pos;
	}
	
	public void setStartPos(int startPos) 
	{
		this.mStart_pos = startPos;
	}
	
	public int getEndPos() 
	{
		return mEnd_pos;
	}
	
	public void setEndPos(int endPos) 
	{
		this.mEnd_pos = endPos;
	}
	
	public int getCompeleteSize() {
		return mCompelete_size;
	}
	
	public void setCompeleteSize(int compeleteSize) 
	{
		this.mCompelete_size = compeleteSize;
	}
	
	public String getUrl() 
	{
		return mUrl;
	}
	
	public void setUrl(String url) 
	{
		this.mUrl = url;
	}
	
	public int getmId() {
		return mId;
	}
}
