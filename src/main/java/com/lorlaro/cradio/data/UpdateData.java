/*
 * Runs once on its own thread: it fetches an INI description of the newest data package and
 * client, then downloads whichever is out of date. Progress goes through PlayerCallback.updateData
 * with a code: 0 at start, 4 with the ad text, 1 with the data file and its version, 2 with the
 * apk path and notes, and 3 at the end. A download is accepted only when both its size and its MD5
 * match the INI values. Any exception stops the remaining steps, but the end notification is still
 * sent.
 */
package com.lorlaro.cradio.data;

import android.util.Log;

import com.lorlaro.cradio.common.AppConst;
import com.lorlaro.cradio.common.CommFuns;
import com.lorlaro.cradio.common.Downloader;
import com.lorlaro.cradio.common.FileUtils;
import com.lorlaro.cradio.common.IniReader;
import com.lorlaro.cradio.common.MD5;
import com.lorlaro.cradio.player.PlayerCallback;

import java.io.File;
import java.util.Locale;

/**
 * 用于自动检查并下载数据包和新版本的apk，结果通过PlayerCallback通知。
 */
public class UpdateData extends Thread {
	private static final String tag = "UpdateData";

	private PlayerCallback playerCallback = null; //播放器回调对象
	/**
	 * Current client version, compared as a string with the INI's bin ver.
	 */
	private String version;
	
	public UpdateData(PlayerCallback callback, String version) {
		super();
		this.playerCallback = callback;
		this.version = version;
	}

	public PlayerCallback getPlayerCallback() {
		return playerCallback;
	}

	public void setPlayerCallback(PlayerCallback playerCallback) {
		this.playerCallback = playerCallback;
	}

	public void run() {
		Log.d(tag, "check & update ...");

		//升级开始
		if (playerCallback!=null) playerCallback.updateData(0, null, null);
		
		try {
            String lng=Locale.getDefault().getLanguage();
            String loc=Locale.getDefault().getCountry();
            // Picks the INI folder from the device locale: Chinese in TW or HK gives "cht", other
            // Chinese gives "chs", and any other language gives "eng".
            if (lng.equals("zh")) //当前语言
            {
            	if (loc.equals("TW")||loc.equals("HK"))
            		lng="cht"; //台湾或香港
            	else 
            		lng="chs";
            }
            else
            	lng="eng";
	
			String urlRoot = "https://update1.example/a2/" + lng+"/";
			String iniTexts = Downloader.downText(urlRoot); //先从主站下载
			// A reply without a [data] section counts as a failed primary fetch, so the backup
			// host is tried once; its reply is used whatever it holds.
			if (iniTexts.indexOf("[data]") < 0) //内容中没有[data]节，则从备用地址再取一次
			{
				urlRoot = "https://update2.example/a2/" + lng+"/";
				iniTexts = Downloader.downText(urlRoot);
			}
			
			IniReader reader = new IniReader(iniTexts);
			
			if (playerCallback!=null)
			{	//读取广告文字
				String ad = reader.getValue("set", "ad").trim();
				// Sent before any download, so the text can be shown while the rest runs.
				playerCallback.updateData(4, ad, "");
			}

			// 下载数据包
			String fileUrl;
			int fsize;
			File orgFile;
			String dataPath;
			fileUrl = reader.getValue("data", "url");
			if (fileUrl != null && fileUrl.length() > 0) {
				dataPath = AppConst.dataPath();
				FileUtils.createDir(dataPath);
				String filename = dataPath + "data.zip";
				String dwnfile = dataPath+"data.tmp";
				orgFile = new File(filename);
				String ver;
				
				// An existing data.zip whose MD5 matches the INI needs no download.
				if (orgFile.exists() && reader.getValue("data", "md5").equals(MD5.md5sum(orgFile))) //已存在且md5匹配
				{
					Log.d(tag, "data is the latest: " + reader.getValue("data", "ver"));
				} 
				else //找到新的数据包
				{
					// A url that does not start with "http" is taken as relative to the folder the
					// INI came from.
					if (fileUrl.indexOf("http") != 0) fileUrl = urlRoot + fileUrl; //相对地址补全为完整地址
					// Downloads to data.tmp, so data.zip is replaced only after the checks below
					// pass.
					fsize = Downloader.downFile(fileUrl, dwnfile);
					if (fsize == Integer.parseInt(reader.getValue("data", "size"))
							&& reader.getValue("data", "md5").equals(MD5.md5sum(new File(dwnfile)))) //大小和md5都要匹配
					{
						// The verified archive is first unpacked into the data folder and then
						// kept as data.zip, so the next run's MD5 check can skip it. Code 1 is
						// sent once unpacking succeeds, whether or not the rename does.
						if (FileUtils.upZipFile(dwnfile, dataPath)) 
						{
							ver = reader.getValue("data", "ver"); //数据包版本
							if (FileUtils.renameFile(new File(dwnfile), orgFile))
							{
								Log.d(tag, "data updated: " + ver);
							    orgFile.setLastModified(CommFuns.timeStrToLong(ver)); //改变文件日期，使之与版本内容一致
							}
							if (playerCallback!=null) playerCallback.updateData(1, filename, ver);
						}
					}
				}
			}
			
			// 下载最新的客户端
            fileUrl=reader.getValue("bin", "url");
            if(fileUrl!=null && fileUrl.length()>0)
            {    //有SD卡时放在SD卡的程序目录，否则放在程序目录下的app中
            	String newVer;
            	String apkPath;
            	// With external storage the apk goes to the app's SD folder; otherwise it goes to
            	// app/ under the app path. Nothing is attempted if the folder still does not exist
            	// after creation.
            	boolean issd = AppConst.checkSDCard();
        		File apk;
                if (issd)
            		apkPath=AppConst.appSDcard();
                else
                	apkPath=AppConst.appPath()+"app/";
                
                FileUtils.createDir(apkPath);
                if (FileUtils.dirExists(apkPath))
                {
                    String apkFile = apkPath + "cradio.apk";
                    newVer=reader.getValue("bin", "ver");
                	apk=new File(apkFile);
                    // Lexical string order, so a newer client only counts as newer when its
                    // version string sorts after the current one.
                    if (newVer.compareTo(version)>0) //则表明有新版本
                    {
                        String txt= reader.getValue("bin", "text");
                        // Notes start with the new version on its own line, and each <br/> becomes
                        // a line break.
                        txt = newVer+"\n"+txt.replaceAll("<br/>","\n");

                        // An apk already on disk that matches the MD5 is offered without
                        // downloading it again.
                        if (apk.exists()&&reader.getValue("bin", "md5").equals(MD5.md5sum(apk)))
                        {	//新的apk已经下载，直接通知
                        	checkUpdate(issd, apkPath, apkFile, txt);
                        }
                        else
                        {
                            if (fileUrl.indexOf("http") != 0) fileUrl = urlRoot + fileUrl;
                            fsize = Downloader.downFile(fileUrl, apk);
                            if (fsize == Integer.parseInt(reader.getValue("bin", "size"))
                                    && reader.getValue("bin", "md5").equals(MD5.md5sum(apk))) //大小和md5都要匹配
                            {
                                Log.d(tag, "cradio.apk downloaded, " + reader.getValue("data", "ver"));
                            	checkUpdate(issd, apkPath, apkFile, txt);
                            }
                        }
                    }
                    else
                    {
                        Log.d(tag, "is the latest version, " + reader.getValue("data", "ver"));
                    }
                }
                else
                {
                	Log.d(tag, "no apkpath, can't upgrade!");
                }
            }
		} catch (Exception e) {
			e.printStackTrace();
		}

		//升级完成
		if (playerCallback!=null) playerCallback.updateData(3, null, null);
		
		Log.d(tag, "check & update end.");
	}

	// 通知新的apk可以安装；不在SD卡上时先修改目录和文件的权限，使安装程序可以读取
	private void checkUpdate(boolean issd, String apkPath, String apkFile, String txt)
	{		
		// An apk on external storage is offered as it is. In internal storage, the folder gets
		// mode 705 and the file 604, so other users can traverse the folder and read the file.
		if (issd) {
			if (playerCallback != null)
				playerCallback.updateData(2, apkFile, txt);
		} else {
			String[] cmd1 = { "chmod", "705", apkPath }; // 设置目录权限
			String s1 = FileUtils.exec(cmd1);
			// Output of exactly "\n" counts as success; any other non-empty output is logged and
			// code 2 is not sent, and empty output does neither.
			if (s1.equals("\n")) {
				String[] cmd2 = { "chmod", "604", apkFile };
				s1 = FileUtils.exec(cmd2); // 设置文件权限
				if (s1.equals("\n")) { // 返回的只有\n，说明没有错误
					if (playerCallback != null)
						playerCallback.updateData(2, apkFile, txt); // 使用应用安装
				} else if (s1.length() > 0)
					Log.d(tag, s1);
			} else if (s1.length() > 0)
				Log.d(tag, s1);
		}
	}
	
}
