/*
 * ORMLite open helper for the download_info database, which stores one SqliteDownload row per part
 * of a URL. initDownloadDao creates the DAO once and returns the helper so calls can be chained.
 * Most query, update and delete methods check the DAO and fall back to a default result when it is
 * missing, while saveInfos and insert use it directly and need initDownloadDao to have run first.
 * SQL errors are caught and printed rather than thrown, except from initDownloadDao.
 */
package com.belvotia.floatwindow.db$download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载数据库
 * 
 */
public class SQLiteHelper extends OrmLiteSqliteOpenHelper 
{
	public static final String DATABASE_NAME = "download_info.db";
	
	com.j256.ormlite.dao.Dao<SqliteDownload, Integer> mDownloadDao = null;
	
	public SQLiteHelper(Context context)
	{
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) 
	{
		try 
		{
			TableUtils.createTable(connectionSource, SqliteDownload.class);
		} catch (SQLException e) 
		{
			Log.e(SQLiteHelper.class.getName(), "Failed to create database!");
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database,
			ConnectionSource connectionSource, int oldVersion, int newVersion) 
	{
		try 
		{
			// Drops the table, ignoring errors if it is missing, and recreates it, so every stored
			// part is lost on a version change.
			TableUtils.dropTable(connectionSource, SqliteDownload.class, true);
			onCreate(database, connectionSource);
		} catch (SQLException e) 
		{
			e.printStackTrace();
		}
	}
	
	public SQLiteHelper initDownloadDao() throws SQLException
	{
		if(mDownloadDao == null)
		{
			mDownloadDao = getDao(SqliteDownload.class);
		}
		return this;
	}
	
	/**
	 * 查询该地址是否还没有下载记录，没有记录时返回true
	 * @param urlstr
	 * @return
	 */
	public boolean hasNoInfors(String urlstr) 
	{
		// Stays false when the DAO is missing or the query fails, so those cases read as if
		// records exist.
		boolean _result = false;
		if(mDownloadDao!=null)
		{
			try 
			{
				List<SqliteDownload> _list = mDownloadDao.queryForEq("url", urlstr);
				if(_list.size() == 0)
				{
					_result = true;
				}
			} catch (SQLException e) 
			{
				e.printStackTrace();
			}
		}
		return _result;
	}
	
	/**
	 * 保存下载的相关信息
	 * @param infos
	 */
	public int saveInfos(List<SqliteDownload> infos) 
	{
		int _result = 0;
		for (SqliteDownload info : infos)
		{
			try 
			{
				// create returns the rows added; a failing row is printed and skipped, so the
				// total can be lower than the list size.
				_result += mDownloadDao.create(info);
			} catch (SQLException e) 
			{
				e.printStackTrace();
			}
		}
		return _result;
	}
	/**
	 * 添加数据
	 * @param info
	 */
	public int insert(SqliteDownload info) 
	{
		// Stays -1 when the insert throws.
		int i = -1;
		try 
		{
			i = mDownloadDao.create(info);
		} catch (SQLException e) 
		{
			e.printStackTrace();
		}
		return i;
	}
	
	/**
	 * 得到下载具体信息
	 * @param urlstr
	 * @return
	 */
	public List<SqliteDownload> getInfos(String urlstr)
	{
		List<SqliteDownload> _list = new ArrayList<SqliteDownload>();
		if(mDownloadDao!=null)
		{
			try 
			{
				_list = mDownloadDao.queryForEq("url", urlstr);
			} catch (SQLException e) 
			{
				e.printStackTrace();
			}
		}
		return _list;
	}
	
	/**
	 * 更新数据库中的下载信息
	 */
	public int updataInfos(int threadId, int compeleteSize, String urlstr) 
	{
		int _result = 0;
		if(mDownloadDao!=null)
		{
			try 
			{
				// Only the URL is bound as a parameter; both ints are written into the SQL text.
				// Returns the number of rows changed, 0 if none matched.
				_result = mDownloadDao.updateRaw("update download_info set compelete_size = "+compeleteSize+" where thread_id = "+threadId+" and url = ?", urlstr);
			} catch (SQLException e) 
			{
				e.printStackTrace();
			}
		}
		return _result;
	}
	
	/**
	 * 删除
	 * @param url
	 */
	public int delete(String url) 
	{
		int _result = -1;
		if(mDownloadDao!=null)
		{
			try 
			{
				// Removes every part row for the URL at once; -1 is returned when the DAO is
				// missing or the statement throws.
				_result = mDownloadDao.executeRaw("delete from download_info where url = ?", url);
			} catch (SQLException e) 
			{
				e.printStackTrace();
			}
		}
		return _result;
	}
	
	/**
	 * 删除
	 * @param _download
	 */
	public int delete(SqliteDownload _download)
	{
		int _result = 0;
		if(mDownloadDao!=null)
		{
			try 
			{
				// ORMLite deletes by the object's generated id, so the entry passed in must carry
				// the id it got when saved.
				_result = mDownloadDao.delete(_download);
			} catch (SQLException e) 
			{
				e.printStackTrace();
			}
		}
		return _result;
	}
}
