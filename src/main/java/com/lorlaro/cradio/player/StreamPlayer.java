/*
 * Plays and optionally records a network audio stream through a native codec library addressed by
 * a numeric handle. connect opens the URL with retries and runs readLoop on the calling thread,
 * which fills the codec and tracks buffering and status. Meanwhile a StreamRunner thread drives
 * playLoop, which pulls PCM and hands it to an AudioWriter. The two loops share the volatile
 * buffering, status, state and stopped flags and use this object's monitor for buffer waits. stop
 * can end both loops from any thread.
 */
package com.lorlaro.cradio.player;

import app.playlist.ListEntry;

import playback.AudioWriter;
import playback.PcmSource;
import playback.StatusListener;
import playback.StreamRunner;

import app.util.AppUtils;

import storage.PlaylistStore;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

//流播放器
public class StreamPlayer implements PcmSource
{
	public Thread worker = null;
	public String url;
	public ListEntry station;
	/**
	 * Recording state: 1 asks playLoop to start recording, 2 means recording, 3 asks it to stop,
	 * and 0 is idle.
	 */
	public volatile int state = 0;
	public String recordPath;
	public int recordId = 0;
	/**
	 * Native codec handle; 0 means there is no codec, and synchronized methods check it before
	 * calling into the library.
	 */
	public volatile long handle = 0;
	public volatile boolean stopped = false;
	public volatile int bufferTime;
	public final AudioConfig config;
	public boolean active;
	public volatile boolean buffering = false;
	/**
	 * Set by readLoop: 0 after data, 1 after -2, 2 after -5, and 3 once it exits; playLoop stops
	 * after a write once it is 2 or more.
	 */
	public volatile int status = 0;
	public StatusListener listener;
	
	public StreamPlayer(StatusListener listener, int time)
	{
		this.listener = listener;
		bufferTime = time;
		config = new AudioConfig();
		status = 0;
	}
	
	/**
	 * Loads the native library once, before any native method of this class can run.
	 */
	static
	{
		System.loadLibrary("cradio");
	}
	
	/**
	 * 调用本地库解码字符串
	 *
	 * @return 返回解码后的文本
	 */
	public static String decodeText(String text)
	{
		return decText(text);
	}
	
	/**
	 * 初始化库，使用data.dat数据文件。
	 */
	public static void initLibrary()
	{
		try
		{
			StreamPlayer.initLib(AppUtils.dataDir + "data.dat");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 重新加载数据库。
	 */
	public static void reloadDatabase()
	{
		try
		{
			StreamPlayer.reloadDb();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 反初始化库。
	 */
	public static void uninitLibrary()
	{
		try
		{
			StreamPlayer.unInitLib();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static void connect(StreamPlayer player)
	{
		player.active = true;
		if (player.listener != null)
			player.listener.onConnecting();
		// A recorded entry gets one attempt, a live station three, so a failed record is not
		// retried.
		int max = 3;
		int retry = 0;
		try
		{
			if (PlaylistStore.isRecord(player.station.id))
				max = 1;
			player.handle = player.newCodec(player.bufferTime);
			while (!player.stopped && retry < max)
			{
				retry++;
				if (player.openUrl(player.handle, player.url, player.config) == 1)
				{
					// readLoop runs on this thread while StreamRunner plays the PCM. abortQueue must
					// come before join so that a worker blocked on the queue can return.
					if (!player.stopped)
					{
						player.worker = new Thread(new StreamRunner(player, 1));
						player.worker.start();
						player.readLoop();
						try
						{
							player.abortQueue(player.handle);
							player.worker.join();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					//关闭后若未停止且还有重试次数则重新连接
					player.closeUrl(player.handle);
				}
				else if (!player.stopped && retry < max)
				{
					if (player.listener != null)
						player.listener.onStopped();
					player.waitMillis(1000);
					if (player.listener != null)
						player.listener.onRetry();
					player.waitMillis(3000);
				}
				else
					break;
			}
			// handle is cleared before freeCodec, so getDuration and setBufferTime skip the native
			// call once the codec is gone; both happen under the lock that stop() and these two
			// hold, so none of them can call into a codec that is being freed.
			synchronized (player)
			{
				long handle = player.handle;
				player.handle = 0;
				player.freeCodec(handle);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		player.active = false;
		if (player.listener != null)
			player.listener.onStopped();
	}
	
	public static void playLoop(StreamPlayer player)
	{
		// Three buffers rotate so each read goes into a different array from the one just passed
		// to the writer.
		int bufferSize = player.config.bufferSizeInBytes() * 2;
		int bufferCount = 3;
		byte[][] buffers = new byte[bufferCount][];
		for (int i = 0; i < bufferCount; i++)
			buffers[i] = new byte[bufferSize];
		int index = 0;
		int size = -1;
		byte[] buffer = buffers[index];
		AudioWriter writer = new AudioWriter(player.config.sampleRateInHz(),
		                                     player.config.getChannels(), player.config.bufferSizeInBytes(), player);
		writer.start();
		player.startBuffering();
		while (!player.stopped)
		{
			if (player.buffering && !player.waitForBuffer())
				break;
			try
			{
				size = player.readPCM(player.handle, buffer, 0, bufferSize);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				size = -1;
			}
			if (player.stopped)
				break;
			switch (player.state)
			{
				case 1:
					long time = System.currentTimeMillis();
					String suffix = ".wma";
					int fmt = 0;
					// Any format other than 1, 2, 3 or 5 keeps fmt 0 and the .wma suffix.
					switch (player.config.getFileFormat())
					{
						case 1:
							fmt = 1;
							break;
						case 2:
							fmt = 1;
							suffix = ".flv";
							break;
						case 3:
							fmt = 1;
							suffix = ".mp3";
							break;
						case 5:
							fmt = 1;
							suffix = ".ts";
							break;
					}
					String dir = AppUtils.recordDir;
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss", Locale.getDefault());
					String filename = sdf.format(new Date(time));
					// Characters not allowed in file names become underscores, so station "A/B"
					// gives "A_B " followed by the yyyy-MM-dd HH.mm.ss timestamp and the suffix.
					filename = dir + player.station.name.replace('\\', '_').replace('/', '_')
							.replace(':', '_').replace('*', '_').replace('?', '_').replace('"', '_')
							.replace('<', '_').replace('>', '_').replace('|', '_') + " " + filename + suffix;
					player.recordPath = filename;
					int ret = -1;
					try
					{
						//ts格式以m3u8文件录制
						String recFile = filename;
						int dot = recFile.lastIndexOf(".");
						if (recFile.substring(dot, recFile.length()).equals(".ts"))
							recFile = recFile.substring(0, dot) + ".m3u8";
						ret = player.startRecording(player.handle, recFile, fmt);
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					if (ret == 0)
					{
						// The stored record keeps the .ts name even when the library writes a
						// .m3u8 file.
						player.recordId = PlaylistStore.addRecord(player.station, filename);
						
						player.state = 2;
						if (player.listener != null)
							player.listener.onStateChanged(player.state);
					}
					else
					{
						// Not recording after all: the state goes back, and the screen is told.
						player.state = 0;
						if (player.listener != null)
							player.listener.onStateChanged(player.state);
					}
					break;
				case 3:
					player.finishRecording();
					break;
			}
			if (size > 0)
			{
				writer.write(size, buffer);
				if (player.status >= 2)
					break;
				index++;
				buffer = buffers[index % bufferCount];
			}
			else if (size == 0)
				player.startBuffering();
			else if (size == -4 || size == -6)
				player.waitMillis(100);
			else
			{
				// On any other negative result, one full buffer of silence is written unless the
				// player was stopped, and playback ends.
				if (!player.stopped)
				{
					for (int i = 0; i < buffer.length; i++)
						buffer[i] = 0;
					writer.write(buffer.length, buffer);
				}
				break;
			}
		}
		// This runs even when nothing was recorded, so state always ends at 0 and the listener is
		// told.
		player.finishRecording();
		// Sets finished under the writer's own lock so a writer waiting on that monitor wakes and
		// ends; join then waits for it.
		synchronized (writer)
		{
			writer.finished = true;
			writer.notify();
		}
		try
		{
			writer.join();
		}
		catch (InterruptedException e)
		{
		}
	}
	
	/**
	 * Returns 0 when there is no codec or the native call throws.
	 */
	public final synchronized long getDuration()
	{
		long time = 0;
		if (handle != 0)
		{
			try
			{
				time = getRecDuration(handle);
			}
			catch (Exception e)
			{
			}
		}
		return time;
	}
	
	/**
	 * Sleeps in 100 ms slices so stop is noticed quickly; 1050 ms is ten 100 ms sleeps plus a
	 * final 50 ms, and an interrupt ends the wait silently.
	 */
	public final void waitMillis(long time)
	{
		try
		{
			long div = time / 100;
			while (!stopped && div-- > 0)
				Thread.sleep(100);
			if (!stopped)
			{
				long mod = time % 100;
				if (mod > 0)
					Thread.sleep(mod);
			}
		}
		catch (InterruptedException e)
		{
		}
	}
	
	public final void readLoop()
	{
		int size = 0;
		int percent = 0;
		while (!stopped)
		{
			try
			{
				// A positive result is a buffer fill level in which 100 or more means full; e.g.
				// 40 then 70 reports two progress steps, then 100 releases waitForBuffer.
				size = readData(handle);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				size = -1;
			}
			if (size > 0)
			{
				// Progress is only reported while buffering, and only when it rises.
				if (listener != null && size > percent && buffering)
				{
					percent = size;
					listener.onBuffering(percent);
				}
				if (size >= 100)
				{
					if (buffering)
					{
						synchronized (this)
						{
							if (buffering)
							{
								buffering = false;
								notify();
							}
						}
					}
					percent = 0;
				}
				status = 0;
			}
			else if (size == 0)
				startBuffering();
			else if (size == -4)
			{
				//继续读取
			}
			else if (size == -2)
				status = 1;
			else if (size == -5)
			{
				status = 2;
				break;
			}
			else if (size == -6)
			{
				//继续读取
			}
			else
				break;
		}
		status = 3;
	}
	
	/**
	 * The native call is made only when the value changes and a codec exists; otherwise the new
	 * time just waits for the next newCodec.
	 */
	public final synchronized void setBufferTime(int bufferTime)
	{
		if (this.bufferTime != bufferTime)
		{
			this.bufferTime = bufferTime;
			if (handle != 0)
			{
				try
				{
					setBufTime(handle, this.bufferTime);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * onBuffering(0) fires only on the change from not buffering to buffering.
	 */
	public final synchronized void startBuffering()
	{
		if (!buffering)
		{
			buffering = true;
			if (listener != null)
				listener.onBuffering(0);
		}
	}
	
	/**
	 * notify wakes a thread in waitForBuffer, and abortUrl unblocks native reads; holding the lock
	 * keeps the codec from being freed during the call.
	 */
	public final synchronized void stop()
	{
		stopped = true;
		notify();
		if (handle != 0)
		{
			try
			{
				abortUrl(handle);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public final void finishRecording()
	{
		try
		{
			stopRecording(handle);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		//修改录音列表中该项的时长
		PlaylistStore.updateRecord(recordId, getDuration());
		
		state = 0;
		if (listener != null)
			listener.onStateChanged(state);
	}
	
	public final synchronized boolean waitForBuffer()
	{
		boolean cancelled = false;
		// 900 waits of 100 ms give a limit of about 90 seconds; a timeout leaves count at -1,
		// which aborts the URL and makes the method return false.
		int count = 1800 / 2;
		buffering = true;
		// The wait also ends when readLoop clears buffering, sets status back to 0, or stop is
		// called.
		while (count-- > 0 && buffering && status != 0 && !stopped)
		{
			try
			{
				wait(100);
			}
			catch (InterruptedException e)
			{
			}
		}
		buffering = true;
		if (count <= 0)
		{
			try
			{
				abortUrl(handle);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			cancelled = true;
		}
		return !cancelled;
	}
	
	/**
	 * Native codec calls taking a handle expect one returned by newCodec and not yet passed to
	 * freeCodec.
	 */
	private native long newCodec(int bufTime);
	
	private native int openUrl(long handle, String url, AudioConfig aconfig);
	
	private native void closeUrl(long handle) throws IOException;
	
	private native void freeCodec(long handle);
	
	private native int readData(long handle) throws IOException;
	
	private native int readPCM(long handle, byte[] pcm, int offset, int len) throws IOException;
	
	private native void abortUrl(long handle) throws IOException;
	
	private native void abortQueue(long handle);
	
	private static native void initLib(String dat);
	
	private static native void reloadDb();
	
	private static native void unInitLib();
	
	private static native String decText(String s);
	
	private native void setBufTime(long handle, int bufTime) throws IOException;
	
	private native long getRecDuration(long handle);
	
	private native int startRecording(long handle, String s, int fmt) throws IOException;
	
	private native void stopRecording(long handle) throws IOException;
}
