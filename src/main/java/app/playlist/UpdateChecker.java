/*
 * Runs as a separate thread, started with start(), that refreshes downloaded data and looks for a
 * newer app version. It builds an ordered, duplicate-free server list from the cached servers in
 * update.dat followed by a built-in list. It tries each server until one returns an ini containing
 * a [data] section. If the ini's md5 differs from the local data.zip, it downloads the data to
 * data.tmp and checks its size and md5. It then unzips it into the data directory and renames it
 * to data.zip with a modification time taken from the ini's version. Its [bin] version is compared
 * with the app's own, and the listener always receives status 4 at the end.
 */
package app.playlist;

import app.settings.IniParser;
import app.util.AppUtils;
import app.util.FileDigest;

import playback.StatusListener;

import com.lorlaro.cradio.player.PlayerService;
import com.lorlaro.cradio.player.StreamPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * Background check for new data and a newer app version.
 *
 * <p>Fetches an ini file from the update servers, downloads data.zip when the local
 * copy's md5 differs, stores the server list and reports progress through
 * {@link StatusListener}.
 */
public final class UpdateChecker extends Thread {

    /**
     * Compared against the ini's [bin] ver to decide whether status 3 is reported.
     */
    public final String version;
    // status codes: 0 start, 1 new data, 2 current data, 3 app update, 4 done.
    public final StatusListener listener;

    public UpdateChecker(StatusListener listener) {
        this.listener = listener;
        version = "4.5";
    }

    // server list stored in update.dat by a previous update check.
    public static String readCachedServers() {
        // AppUtils.dataDir must end with a path separator for update.dat to land inside it.
        String updateFile = AppUtils.dataDir + "update.dat";
        String servers = "";
        if (new File(updateFile).exists()) {
            // update.dat holds the encoded text exactly as downloaded, so it is decoded before
            // being parsed. When the file is missing, the result is "".
            String iniStr = StreamPlayer.decodeText(AppUtils.readFile(updateFile));
            servers = new IniParser(iniStr).getValue("set", "servers");
        }
        return servers;
    }

    // > 0 when version a is newer than b: parts of digits compare as numbers, so 4.10 is newer than 4.5.
    public static int compareVersions(String a, String b) {
        String[] as = a.split("\\."), bs = b.split("\\.");
        for (int i = 0; i < as.length && i < bs.length; i++) {
            // For "4.5" against "4.5.1", every shared part is equal, so the result is 2 - 3 = -1.
            // Parts that are not all digits compare as strings, so "4.b" is newer than "4.a".
            int c = as[i].length() != bs[i].length() && as[i].matches("\\d+") && bs[i].matches("\\d+")
                    ? as[i].length() - bs[i].length() : as[i].compareTo(bs[i]);
            if (c != 0) {
                return c;
            }
        }
        return as.length - bs.length;
    }

    @Override
    public void run() {
        if (listener != null) {
            // Status 0 is sent before any network access.
            listener.onStatus(0, null, null);
        }
        try {
            String updateStr = "";
            InputStream inputStream;
            String dataDir = AppUtils.dataDir;
            // The settings language becomes a path segment of every request URL.
            String cat = PlayerService.settings.language;
            String cachedServers = readCachedServers();
            String serverList = StreamPlayer.decodeText("F6A5CD2967BD7F77A2009A2004E68116FEE3816C2AEA3170C877ED4D219BE13983C2A25917DC400FC47E");
            if (cachedServers.length() > 0) {
                // Cached servers are placed first so they are tried before the built-in ones.
                serverList = cachedServers + "," + serverList;
            }
            ArrayList<String> list = new ArrayList<>();
            // This keeps the first occurrence of each server in order, so "x,y,x" becomes [x, y].
            for (String s : serverList.split(",")) {
                boolean exists = false;
                if (list.contains(s)) {
                    exists = true;
                }
                if (!exists) {
                    list.add(s);
                }
            }
            String urlStr = "";
            String iniText = "";
            Iterator<String> it = list.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                String server = it.next();
                String updateURL = "https://" + server;
                if (!server.contains("a1.")) {
                    updateURL = updateURL + "/a1";
                }
                urlStr = updateURL + "/a2/" + cat + "/";
                updateStr = AppUtils.downloadText(urlStr + "a1.txt");
                if (updateStr.length() > 0) {
                    iniText = StreamPlayer.decodeText(updateStr);
                    // The first server whose decoded reply contains [data] wins. If none does,
                    // iniText and urlStr keep the values from the last server that answered.
                    if (iniText.contains("[data]")) {
                        break;
                    }
                }
            }
            IniParser iniParser = new IniParser(iniText);
            String servers = iniParser.getValue("set", "servers");
            // update.dat is rewritten only when the server list changes. An empty list deletes the
            // file so later runs use the built-in list alone.
            if (servers != null && !servers.equals(cachedServers)) {
                if (servers.length() > 0) {
                    String updateFile = dataDir + "update.dat";
                    try {
                        FileOutputStream fos = new FileOutputStream(updateFile);
                        fos.write(updateStr.getBytes());
                        fos.flush();
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    String updateFile = dataDir + "update.dat";
                    new File(updateFile).delete();
                }
            }
            String dataFile = iniParser.getValue("data", "url");
            if (dataFile != null && dataFile.length() > 0) {
                String zipPath = dataDir + "data.zip";
                String tmpPath = dataDir + "data.tmp";
                File zipFile = new File(zipPath);
                // A matching md5 skips the download. The reported version is the file's
                // modification time, which an earlier install set from the ini's ver.
                if (zipFile.exists() && iniParser.getValue("data", "md5").equals(FileDigest.md5(zipFile))) {
                    String ver = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(zipFile.lastModified()));
                    if (listener != null) {
                        listener.onStatus(2, zipPath, ver);
                    }
                } else {
                    // fileSize stays -1 unless the copy loop finishes, so a failed download cannot
                    // pass the size check.
                    int fileSize = -1;
                    // A url not starting with "http" is taken as relative to the directory of the
                    // server that answered.
                    if (dataFile.indexOf("http") != 0) {
                        dataFile = urlStr + dataFile;
                    }
                    File tmpFile = new File(tmpPath);
                    try {
                        inputStream = AppUtils.openConnection(dataFile).getInputStream();
                        try (FileOutputStream fileOut = new FileOutputStream(tmpFile)) {
                            byte[] buff = new byte[4096];
                            int total = 0;
                            while (true) {
                                int b = inputStream.read(buff);
                                if (b == -1) {
                                    break;
                                }
                                fileOut.write(buff, 0, b);
                                total += b;
                            }
                            fileOut.flush();
                            fileSize = total;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // the download must have the size and the md5 that the ini gives.
                    if (fileSize == Integer.parseInt(iniParser.getValue("data", "size"))
                            && iniParser.getValue("data", "md5").equals(FileDigest.md5(tmpFile))) {
                        boolean unzipped = false;
                        try {
                            // The data is extracted from data.tmp first. data.zip is replaced only
                            // after a successful unzip, so a failed update keeps the old md5 check
                            // valid.
                            unzipped = AppUtils.unzip(new FileInputStream(tmpPath), dataDir);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        if (unzipped) {
                            String newVer = iniParser.getValue("data", "ver");
                            if (zipFile.exists()) {
                                // This clears the rename target before moving data.tmp into its
                                // place.
                                zipFile.delete();
                            }
                            if (tmpFile.renameTo(zipFile)) {
                                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                                // If ver cannot be parsed, time stays 0 and the modification time
                                // is set to the epoch.
                                long time = 0;
                                try {
                                    Date d = format.parse(newVer);
                                    if (d != null) {
                                        time = d.getTime();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                zipFile.setLastModified(time);
                            }
                            if (listener != null) {
                                listener.onStatus(1, zipPath, newVer);
                            }
                        }
                    }
                }
            }
            String appver = iniParser.getValue("bin", "ver");
            if (appver != null && compareVersions(appver, this.version) > 0) {
                // The status text is the new version on its first line, followed by the ini's
                // [bin] text with each "<br/>" turned into a line break.
                String status = appver + "\n" + iniParser.getValue("bin", "text").replaceAll("<br/>", "\n");
                if (listener != null) {
                    listener.onStatus(3, "", status);
                }
            }
        } catch (Exception e) {
            // Any exception skips the remaining steps, but the final status below is still sent.
            e.printStackTrace();
        }
        if (listener != null) {
            listener.onStatus(4, null, null);
        }
    }
}
