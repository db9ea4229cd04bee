/*
 * Downloads one URL into a local file in parallel parts. getDownloaderInfors starts a background
 * thread that gets the length through init and sizes the local file. It then splits the byte range
 * into threadcount parts and hands them to download, which starts one MyThread per part. Each
 * MyThread requests its part with an HTTP Range header, writes it at its own offset and posts
 * progress to mHandler. The shared state field lets pause stop every part, and the running counter
 * lets the last part to end reset state and report completion through the Callback.
 */
package com.belvotia.floatwindow.db$download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.belvotia.util.Util;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 多线程下载服务
 * 
 */
public class Downloader 
{
	
	/**
	 * Values kept in state: INIT before a run and after its last part ends, DOWNLOADING while
	 * parts run, PAUSE from pause until the last part ends.
	 */
	private static final int INIT		= 1;
	
	private static final int DOWNLOADING= 2;
	
	private static final int PAUSE		= 3;
	
	private String urlstr;			//下载的地址
	
	private String localfile;		//保存路径
	
	private int threadcount;		//线程数量
	
	private Handler mHandler;		//消息处理器

	private int state = INIT;   	//下载器状态
	
	/**
	 * One entry per part, built by getDownloaderInfors; each MyThread updates its entry's complete
	 * size so the last thread to end can sum them.
	 */
	private List<SqliteDownload> infos;
	
	/**
	 * Length reported by the server in init; it stays 0 until then and is compared with the summed
	 * parts at the end.
	 */
	private int fileSize;
	
	private Context mContext;
	
	private SQLiteHelper mSQLiteHelper;
	
	private Callback mCallback;
	
	/**
	 * Raised to the part count in download and lowered once per thread in its finally block.
	 */
	private AtomicInteger running = new AtomicInteger();	//还在运行的下载线程数

	/**
	 * 
	 * @param urlstr 下载路径
	 * @param localfile 文件保存路径
	 * @param threadcount 线程数
	 * @param context 上下文
	 * @param mHandler 消息处理器
	 * @param sQLiteHelper 数据库
	 */
	public Downloader(String urlstr, String localfile, int threadcount, Context context,Handler mHandler,SQLiteHelper sQLiteHelper) 
	{
		this.urlstr = urlstr;
		this.localfile = localfile;
		this.threadcount = threadcount;
		this.mHandler = mHandler;
		this.mContext = context;
		this.mSQLiteHelper = sQLiteHelper;
	}

	/**
	 * 判断是否正在下载
	 * @return
	 */
	public boolean isdownloading()
	{
		return state == DOWNLOADING;
	}
	
	/**
	 * 得到下载器状态信息
	 * @return
	 */
	public LoadInfo getDownloaderInforList()
	{
		return null;
	}
	
	/**
	 * 得到下载器状态信息
	 * @return
	 */
	public LoadInfo getDownloaderInfors()
	{
		//多线程下载的话，因为得到文件大小是一个耗时操作，所以也放在线程中执行
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.e("", "1");
				Log.v("TAG", urlstr + " isFirst" );
				if(init())
				{
					// Example: fileSize 10 and threadcount 3 give range 3, so the loop builds
					// parts 0-2 and 3-5, and the last part takes 6-9 including the remainder; end
					// positions are inclusive.
					int range = fileSize / threadcount;
					infos = new ArrayList<SqliteDownload>();
					for(int i = 0;i < threadcount -1;i++)
					{
						SqliteDownload info = new SqliteDownload();
						info.setThreadId(i);
						info.setStartPos(i * range);
						info.setEndPos((i + 1)* range - 1);
						info.setCompeleteSize(0);
						info.setUrl(urlstr);
						infos.add(info);
					}
					SqliteDownload info = new SqliteDownload();
					info.setThreadId(threadcount -1);
					info.setStartPos((threadcount -1) * range);
					info.setEndPos(fileSize - 1);
					info.setCompeleteSize(0);
					info.setUrl(urlstr);
					infos.add(info);
					download();
				}
			}
		}).start();
		return new LoadInfo(fileSize, 0, urlstr);
	}
	
	/**
	 * 初始化
	 */
	private boolean init()
	{
		// Returns true only when the server reported a positive length and the local file was
		// sized to it; a length of 0 or -1 (unknown) shows a toast instead, and any exception goes
		// to errorDown.
		boolean _result = false;
		try {
			URL url = new URL(urlstr);
			// 得到连接对象
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// 设置连接超时时长
			conn.setConnectTimeout(5 * 1000);
			// 设置请求类型
			conn.setRequestMethod("GET");
			// 得到文件的大小
			fileSize = conn.getContentLength();
			if(fileSize<=0)
			{
				// This runs on the worker thread started in getDownloaderInfors, so the Toast is
				// shown from the UI thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mContext,Util.getResID(mContext, "float_window_internet_error", "string"), Toast.LENGTH_SHORT).show();
					}
				});
			}
			else
			{
				// 创建一个与服务器端一样大文件
				File file = new File(localfile);
				if (!file.exists())
				{
					file.createNewFile();
				}
				// Setting the length up front lets each part thread seek straight to its own
				// offset; mode rwd writes content to storage synchronously.
				RandomAccessFile accessFile = new RandomAccessFile(file, "rwd");
				accessFile.setLength(fileSize);
				accessFile.close();
				conn.disconnect();
				_result =  true;
			}
		} catch (Exception e) {
			if(mCallback!=null)
			{
				mCallback.errorDown(e.getMessage());
			}
			e.printStackTrace();
		}
		return _result;
	}

	/**
	 * 判断是否是第一次下载
	 * @return
	 */
	private boolean isFirst(String urlstr) 
	{
		return mSQLiteHelper.hasNoInfors(urlstr);
	}

	/**
	 * 利用线程开始下载数据
	 */
	private void download() 
	{
		// Starts only if parts exist and no run is active. running is raised by the full part
		// count before any thread starts, so an early-finishing thread cannot bring it to zero
		// while others are still to start.
		if(infos!=null&&state!= DOWNLOADING)
		{
			state = DOWNLOADING;
			running.addAndGet(infos.size());
			for(SqliteDownload info : infos)
			{
				new MyThread(info).start();
			}
		}
	}

	/**
	 * 删除数据
	 * @param urlstr;
	 */
	public void delete(final String urlstr)
	{
		 mSQLiteHelper.delete(urlstr);
	}
	
	/**
	 * 暂停
	 */
	public void pause()
	{
		// Threads check this after each buffer they write, so each stops after at most one more
		// chunk of up to 1024 bytes, and its finally block still runs.
		state = PAUSE;
	}
	
	/**
	 * 重置
	 */
	public void reset() 
	{
		// Called by the last thread to end, so a paused or finished download returns to INIT and
		// can be started again.
		state = INIT;
	}
	
	/**
	 * 下载过程回调接口的职责方法
	 * 
	 */
	public interface Callback
	{
		/**
		 * Called from worker threads, possibly once per failing part, with an exception message
		 * that can be null.
		 */
		void errorDown(String message);
		
		void finishDown(String url);
	}
	
	public void setCallBack(Callback pCallback)
	{
		mCallback = pCallback;
	}
	
	/**
	 * 下载线程
	 * 
	 */
	public class MyThread extends Thread 
	{
		/**
		 * Shared with infos; the thread copies the positions into its own fields and writes
		 * progress back here as it goes.
		 */
		SqliteDownload mInfo;
		
		private int threadId;
		private int startPos;
		private int endPos;
		private int compeleteSize;
		private String urlstr;

		public MyThread(SqliteDownload info)
		{
			mInfo = info;
			this.threadId = mInfo.getThreadId();
			this.startPos = mInfo.getStartPos();
			this.endPos = mInfo.getEndPos();
			this.compeleteSize = mInfo.getCompeleteSize();
			this.urlstr = mInfo.getUrl();
		}

		@Override
		public void run() 
		{
			try 
			{
				// Waits one second before connecting; an interrupt is only printed and the
				// download goes on.
				sleep(1 * 1000);
			} catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
			
			HttpURLConnection conn = null;
			RandomAccessFile randomAccessFile = null;
			InputStream is = null;
			try 
			{
				URL url = new URL(urlstr);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5 * 1000);
				conn.setRequestMethod("GET");
				// A system property, so it applies to the whole process and not only to this
				// connection.
				System.setProperty("http.keepAlive", "false");
				// 设置下载的位置指定
				conn.setRequestProperty("Range","bytes=" + (startPos + compeleteSize) + "-" + endPos);// 下载资源里的字节范围
				// 服务器没有返回部分内容时不写入文件，并告知出错
				if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
				{
					// A non-206 reply returns here without writing; the finally block still closes
					// the connection and lowers running.
					if(mCallback!=null)
					{
						mCallback.errorDown(mContext.getString(Util.getResID(mContext, "float_window_internet_error", "string")));
					}
					return;
				}
				// 文件写入时的位置
				randomAccessFile = new RandomAccessFile(localfile, "rwd");
				// Resumes at the same offset asked for in the Range header: for part 3-5 with 1
				// byte done, the request is bytes=4-5 and writing starts at byte 4.
				randomAccessFile.seek(startPos + compeleteSize);
				// 将要下载的文件写到保存在保存路径下的文件中
				is = conn.getInputStream();

				byte[] buffer = new byte[1024];
				int length = -1;

				while ((length = is.read(buffer)) != -1) 
				{
					randomAccessFile.write(buffer, 0, length);
					// Counts bytes of this part written so far and is mirrored into mInfo, the
					// value the last thread sums.
					compeleteSize += length;
					mInfo.setCompeleteSize(compeleteSize);
					// 用消息将下载信息传给进度条，对进度条进行更新
					if(mHandler!=null)
					{
						Message message = Message.obtain();
						// arg1 carries only the bytes of this chunk, so the handler has to add
						// them up per URL, which is held in obj.
						message.what = 1;
						message.obj = urlstr;
						message.arg1 = length;
						mHandler.sendMessage(message);
					}

					// Checked after the write, so the chunk just read is already on disk and
					// counted before the thread stops.
					if (state == PAUSE) 
					{
						return;
					}
				}
			} catch (Exception e) 
			{
				if(mCallback!=null)
				{
					mCallback.errorDown(e.getMessage());
				}
				e.printStackTrace();
			} finally 
			{
				try 
				{
					if (is != null)
						is.close();
					if (randomAccessFile != null)
						randomAccessFile.close();
					conn.disconnect();
					// Only the last thread to end sets the state back to INIT and sums the parts;
					// the count is atomic, so that thread sees every other thread's progress.
					boolean _last = running.decrementAndGet() == 0;
					if(_last)
						reset();
					if(_last&&infos!=null&&infos.size() != 0)
					{
						// Summed from infos rather than from the file, so a paused or failed run
						// gives a smaller total and no finishDown.
						int _complete = 0;
						for(SqliteDownload info : infos)
						{
							_complete += info.getCompeleteSize();
						}
						Log.e("", "_complete= "+_complete+" fileSize= "+fileSize);
						// The file counts as finished only when the sum over all parts equals
						// fileSize exactly, so finishDown fires at most once.
						if(_complete == fileSize)
						{
							if(mCallback!=null)
							{
								mCallback.finishDown(urlstr);
							}
						}
					}
				} 
				catch (Exception e) 
				{
					if(mCallback!=null)
						mCallback.errorDown(e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}
}
