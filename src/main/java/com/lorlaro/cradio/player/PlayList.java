/*
 * Holds a queue of stream URLs and fills it from plain text or from downloaded playlists. parse
 * downloads the playlist on a helper thread and blocks the caller until the text arrives or stop
 * is called. It then picks a parser from the URL's extension. split and each parser insert their
 * entries at the front of the queue, in file order and ahead of older entries, and pop takes from
 * the front.
 */
package com.lorlaro.cradio.player;

import com.lorlaro.cradio.common.Downloader;

import java.util.ArrayList;
import java.util.Locale;

public class PlayList {
	private ArrayList<String> urls = new ArrayList<String>();
	private DownThread downThread;
	
	public void setText(String text) {
		urls.clear();
		split(text);
	}
	
	public void addText(String text) {
		split(text);
	}
	
	public String pop() {
		String url = null;
		if (urls.size() > 0) {
			url = urls.get(0);
			urls.remove(0);
		}
		return url;
	}

	public int size() {
		return urls.size();
	}
	
	private void split(String text) {
		// Entries are separated by "||"; e.g. "a || b" added to a queue holding c gives a, b, c.
		String lines[] = text.split("\\|\\|");
		int i = 0;
		for (String url : lines) {
			url = url.trim();
			urls.add(i++, url);
		}
	}
	
	/**
	 * Collects every substring between start and end markers, e.g. "<ref href=x/>" yields "
	 * href=x". The markers are looked for in lowText, the lowercased text, and the substrings are
	 * taken from text as it is.
	 */
	private void getValues(String text, String lowText, String start, String end, ArrayList<String> list) {
		int i = 0;
		while (true) { 
			i = lowText.indexOf(start, i);
			if (i < 0) {
				break;
			}
			i += start.length();
			int j = lowText.indexOf(end, i);
			if (j > i) { 
				String s = text.substring(i, j);
				list.add(s);
				i = j + end.length();
			}
		}
	}
	
	public int parseASX(String text) {
		int count = 0;
		// Tags are matched in a lowercased copy, so in any case; the URLs keep theirs.
		String lowText = text.toLowerCase(Locale.getDefault());
		ArrayList<String> refs = new ArrayList<String>();
		getValues(text, lowText, "<ref", "/>", refs);
		for (String string : refs) {
			int p = string.indexOf("=");
			if (p > 0) {
				String url = string.substring(p+1).trim();
				if (url.length() >= 4) {
					if (url.charAt(0) == '"') {
						url = url.substring(1);
					}
					if (url.charAt(url.length()-1) == '"') {
						url = url.substring(0, url.length()-1);
					}
					urls.add(count++, url);
				}
			}
		}
		return count;
	}
	
	public int parsePLS(String text) {
		int count = 0;
		text = text.replace("\r", "");
		String lines[] = text.split("\n");
		for (String line : lines) {
			line = line.trim();
			if (line.length() <= 0) {
				continue;
			}
			if (line.toLowerCase(Locale.getDefault()).indexOf("file") != 0) {
				continue;
			}
			int p = line.indexOf("=");
			if (p > 0) {
				urls.add(count++, line.substring(p+1).trim());
			}
		}
		return count;
	}
	
	public int parseM3U(String text) {
		return parseLines(text);
	}
	
	public int parseLines(String text) {
		int count = 0;
		text = text.replace("\r", "");
		String lines[] = text.split("\n");
		for (String line : lines) {
			line = line.trim();
			if (line.length() <= 0) {
				continue;
			}
			// A line needs "://" after at least one character, so lines such as #EXTM3U are
			// skipped.
			if (line.indexOf("://") <= 0) {
				continue;
			}
			urls.add(count++, line);
		}
		return count;
	}
	
	public int parse(String m3uUrl) {
		String text;
		int count = 0;
		// An earlier download thread is told to stop, which releases a caller still waiting in its
		// getText.
		if (downThread != null) {
			downThread.myStop();
		}
		downThread = new DownThread();
		text = downThread.getText(m3uUrl);
		// The URL is matched lowercased, as needParse matches it.
		String lowUrl = m3uUrl.toLowerCase(Locale.getDefault());
		if (lowUrl.lastIndexOf(".asx") > 0) {
			count = parseASX(text);
		} else if (lowUrl.lastIndexOf(".pls") > 0) {
			count = parsePLS(text);
		} else if (lowUrl.lastIndexOf(".m3u") > 0 && lowUrl.lastIndexOf(".m3u8") < 0) {
			count = parseM3U(text);
		} else {
			count = parseLines(text);
		}
		return count;
	}
	
	public boolean needParse(String url) {
		url = url.toLowerCase(Locale.getDefault());
		if (url.lastIndexOf(".asx") > 0
				|| url.lastIndexOf(".pls") > 0
				|| (url.lastIndexOf(".m3u") > 0 && url.lastIndexOf(".m3u8") < 0) ) {
			return true;
		} else {
			return false;
		}
	}
	
	public void stop() {
		if (downThread != null) {
			downThread.myStop();
			downThread = null;
		}
	}
	
	private class DownThread extends Thread {
		private String url;
		protected volatile boolean stopped = false;
		private volatile boolean isDownloaded = false;
		private String text = "";

		public synchronized void myStop() {
			stopped = true;
			notify();
		}
		
		/**
		 * Starts the thread and waits on this object's monitor until downFinish or myStop notifies
		 * it. If stopped first, the empty initial text is returned. A thread can be started only
		 * once, so parse makes a new one per call.
		 */
		public synchronized String getText(String m3uUrl) {
			url = m3uUrl;
			start();
			while (!isDownloaded && !stopped) {
				try {
					wait();
				} catch (InterruptedException e) {
				}
			}
			return text;
		}
		
		public synchronized void downFinish() {
			isDownloaded = true;
			notify();
		}
		
		@Override
		public void run() {
			// Runs on the helper thread; downFinish then wakes the caller blocked in getText.
			text = Downloader.downText(url);
			downFinish();
		}
	}
}
