/*
 * Runs the app's update check against a local HTTPS server that answers from an in-memory map of
 * paths to bodies. startServer builds the TLS context, starts the server on a free port, points
 * update.dat at it and publishes a default index and zip. serve rewrites the index so a test can
 * change the advertised size, checksum or app version. The handler counts data.zip requests, which
 * shows whether a check downloaded anything. check and awaitCheck start the check through
 * PlayerService and wait for its thread to finish, so assertions read the screen after its
 * message.
 */
package com.lorlaro.cradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.settings.IniParser;
import app.ui.UpdateDialogListener;

import app.util.AppUtils;
import app.util.FileDigest;
import com.lorlaro.cradio.player.PlayerService;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import storage.PlaylistStore;

/**
 * The update check against an HTTPS server on this machine, named in update.dat in the data
 * folder, with the key that the build makes for 127.0.0.1, which the app's connections trust.
 */
public class UpdateTest extends AppTest {
	/**
	 * The data version the index advertises. After a successful update, data.zip's modification
	 * time equals it.
	 */
	public static final String VERSION = "2026-12-01 10:00:00";
	public HttpsServer server;
	/**
	 * Maps a request path to its response body. A path not in the map is answered with 404.
	 */
	public final Map<String, byte[]> files = new HashMap<>();
	/**
	 * Atomic because the server's handler threads increment it while the test thread reads it.
	 */
	public final AtomicInteger zipRequests = new AtomicInteger();
	public byte[] zip;

	@Before
	public void startServer() throws Exception {
		char[] password = "localtls".toCharArray();
		// A single PKCS12 store gives both the server's key and the trust roots. Making its socket
		// factory the default for HttpsURLConnection lets connections in the same JVM accept this
		// server.
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("target/tls.p12")) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(keys);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		// Port 0 takes any free port; address() reads it back after binding.
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/", exchange -> {
			byte[] body = files.get(exchange.getRequestURI().getPath());
			// A data.zip request is counted even when it gets a 404.
			if (exchange.getRequestURI().getPath().endsWith("data.zip")) {
				zipRequests.incrementAndGet();
			}
			// A length of -1 sends a 404 with no body.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			// Closing the exchange completes the response.
			exchange.close();
		});
		server.start();
		// update.dat tells the app which server to ask, in an ini [set] section.
		write(AppUtils.dataDir + "update.dat", ("[set]\nservers=" + address()).getBytes());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The zip holds one list file, 11.txt, containing Default with Alpha FM.
		try (ZipOutputStream out = new ZipOutputStream(bytes)) {
			out.putNextEntry(new ZipEntry("11.txt"));
			out.write(("0/-1/-11/Default\n" + station(101, "Alpha FM")).getBytes());
		}
		zip = bytes.toByteArray();
		// The default index gives the zip's true size and app version 4.5, the same version the
		// about screen shows, so no app update is offered.
		serve(zip.length, "4.5");
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	public String address() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public static void write(String path, byte[] bytes) throws Exception {
		try (OutputStream out = new FileOutputStream(path)) {
			out.write(bytes);
		}
	}

	public void serve(int size, String appVersion) throws Exception {
		// The md5 is taken from a temporary copy because FileDigest.md5 reads a File.
		File local = File.createTempFile("data", ".zip");
		write(local.getPath(), zip);
		// The index names the same server again under [set]. [data] gives the zip's url relative
		// to the index, with its md5, size and version. [bin] gives the app version and a note,
		// whose <br/> becomes a line break in the dialog.
		files.put("/a1/a2/eng/a1.txt", ("[set]\nservers=" + address() + "\n[data]\nurl=data.zip\nmd5=" + FileDigest.md5(local)
				+ "\nsize=" + size + "\nver=" + VERSION + "\n[bin]\nver=" + appVersion + "\ntext=Faster<br/>Smaller\n").getBytes());
		files.put("/a1/a2/eng/data.zip", zip);
	}

	public static void check() throws Exception {
		PlayerService.sendCommand(9);
		awaitCheck();
	}

	public static void awaitCheck() throws Exception {
		// The check is over once PlayerService sets updateChecker back to null.
		waitFor("the check", () -> PlayerService.updateChecker == null);
	}

	public static boolean shows(PlayerActivity activity, String text) {
		return Start.texts(activity.coordinatorLayout).contains(text);
	}

	@Test
	public void newDataThenTheSameDataThenNoServer() throws Exception {
		// No list yet: the launch checks at once.
		PlayerActivity activity = launch();
		awaitCheck();
		assertTrue(shows(activity, "Station data updated to " + VERSION));
		// After the update the player's list is rebuilt from the downloaded data.
		assertEquals("Alpha FM", activity.radioList.entries.get(0).name);
		File data = new File(AppUtils.dataDir + "data.zip");
		// The downloaded file carries the index's version as its modification time.
		assertEquals(VERSION, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(data.lastModified()));
		// The same data is not fetched again, and says nothing unless the user asked.
		check();
		// There is still one zip request after the second check: the version matched, so nothing
		// was downloaded.
		assertEquals(1, zipRequests.get());
		assertFalse(shows(activity, activity.getString(R.string.update_fail)));
		// With the server gone the check fails. Because data exists, no failure message appears
		// and list 11 stays as it was.
		server.stop(0);
		check();
		assertFalse(shows(activity, activity.getString(R.string.update_fail)));
		assertTrue(PlaylistStore.readList(11).contains("Alpha FM"));
	}

	@Test
	public void pullToRefreshInDataMode1SaysUpToDate() throws Exception {
		write(AppUtils.dataDir + "data.zip", zip);
		list(11, "0/-1/-11/Default", station(101, "Alpha FM"));
		// Mode 1 skips the check at launch, so updateChecker is null and refresh is enabled.
		app.getSharedPreferences("cradio", 0).edit().putInt("dataMode", 1).commit();
		PlayerActivity activity = launch();
		assertNull(PlayerService.updateChecker);
		assertTrue(activity.swipeRefreshLayout.isEnabled());
		long time = SystemClock.uptimeMillis();
		// A drag from y 10 to y 400 is far enough to trigger the refresh. isUpdating stays set
		// until the check ends.
		activity.swipeRefreshLayout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
		activity.swipeRefreshLayout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, 400, 0));
		activity.swipeRefreshLayout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, 400, 0));
		assertTrue(activity.isUpdating);
		awaitCheck();
		assertTrue(shows(activity, "Station data is up to date: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
				.format(new File(AppUtils.dataDir + "data.zip").lastModified())));
		// The check reports the local data as current, so no zip is fetched.
		assertEquals(0, zipRequests.get());
		assertFalse(activity.isUpdating);
	}

	@Test
	public void aSizeOrMd5MismatchKeepsTheOldData() throws Exception {
		list(11, "0/-1/-11/Default", station(102, "Beta Radio"));
		// The advertised size is one byte more than the real zip. The zip is fetched once and then
		// rejected, so there is no data.zip and the old list remains.
		serve(zip.length + 1, "4.5");
		PlayerActivity activity = launch();
		awaitCheck();
		assertEquals(1, zipRequests.get());
		assertTrue(PlaylistStore.readList(11).contains("Beta Radio"));
		assertFalse(new File(AppUtils.dataDir + "data.zip").exists());
		assertFalse(shows(activity, "Station data updated to " + VERSION));
		// The right size with other bytes than the md5 names is not taken either.
		serve(zip.length, "4.5");
		byte[] other = zip.clone();
		// Flipping the last byte keeps the size but no longer matches the md5.
		other[other.length - 1] ^= 1;
		files.put("/a1/a2/eng/data.zip", other);
		check();
		assertEquals(2, zipRequests.get());
		assertTrue(PlaylistStore.readList(11).contains("Beta Radio"));
		assertFalse(new File(AppUtils.dataDir + "data.zip").exists());
	}

	@Test
	public void onlyANewerAppVersionIsOffered() throws Exception {
		serve(zip.length, "4.6");
		PlayerActivity activity = launch();
		awaitCheck();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The note's <br/> is split into separate lines below the version line.
		assertEquals("A newer version is available: 4.6\nFaster\nSmaller", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent store = shadowOf(activity).getNextStartedActivity();
		// Accepting opens the store page for the app's package.
		assertEquals("market://details?id=com.lorlaro.cradio", store.getDataString());
		serve(zip.length, "4.5");
		check();
		// 4.5 is not newer than the app's own version, so no new dialog appears and the latest
		// dialog is still the first.
		assertEquals(dialog, ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void aDownloadedPackageGoesToTheInstallerAsContentItMayRead() throws Exception {
		PlayerActivity activity = launch();
		awaitCheck();
		File apk = new File(AppUtils.dataDir + "cradio.apk");
		write(apk.getPath(), "package".getBytes());
		// Calls the listener directly with a fresh dialog and button index 0, so the file just
		// written stands in for a download.
		new UpdateDialogListener(activity, apk.getPath()).onClick(new AlertDialog.Builder(activity).create(), 0);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("content", install.getData().getScheme());
		// The installer gets a content uri with read permission granted. Reading that uri through
		// the resolver returns the bytes written above.
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
			assertEquals("package", AppUtils.readText(in));
		}
	}

	@Test
	public void aFailedCheckWithoutDataSaysSo() throws Exception {
		server.stop(0);
		PlayerActivity activity = launch();
		awaitCheck();
		// With no data and no server, the failure message is shown.
		assertTrue(shows(activity, activity.getString(R.string.update_fail)));
	}

	@Test
	public void iniValuesSplitAtTheFirstEqualsAndUnknownSectionsGiveEmpty() {
		// \r\n line ends are accepted. A key missing from a known section gives null, while a
		// section that doesn't exist gives an empty string.
		IniParser ini = new IniParser("[a]\r\nk=v=w\n[b]\nx=1");
		assertEquals("v=w", ini.getValue("a", "k"));
		assertNull(ini.getValue("a", "x"));
		assertEquals("", ini.getValue("c", "k"));
	}
}
