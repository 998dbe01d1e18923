/*
 * Runs the main player screen: it binds the play, record, favorite and navigation controls, shows
 * the channel list and mirrors the state held in PlayerService's static fields (current track,
 * settings, stream player). onCreate loads settings from shared preferences into
 * PlayerService.settings only when none are loaded yet. onResume rebuilds the list, points
 * PlayerService.callback at this activity and restores the last channel, and onPause clears that
 * callback again. Update-check results arrive through handleUpdateStatus and are reported in a
 * snackbar that showSnackbar builds and queues with the shared BarManager.
 */
package com.lorlaro.cradio;

import app.playlist.ListEntry;
import app.playlist.PlayerCallback;
import app.playlist.PlaylistLoader;
import app.settings.RadioSettings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import access.AccessibilityTimeouts;

import bars.BarCallback;
import bars.BarLayout;
import bars.BarManager;
import bars.BarRecord;
import bars.TransientSnackbar;

import callback.AboutResultCallback;

import status.StatusListener;

import com.lorlaro.cradio.player.PlayerService;
import com.lorlaro.cradio.player.StreamPlayer;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import app.util.AppUtils;
import com.google.android.material.snackbar.SnackbarContentLayout;

import compat.BaseActivity;
import app.ui.compat.ButtonClickListener;

import contract.StartForResult;

import coordinator.CoordinatorParams;

import storage.PlaylistStore;

import refresh.RefreshListener;

import java.io.IOException;
import java.util.Locale;

import app.ui.AdInitListener;
import app.ui.DismissDialogListener;
import app.ui.PlayerItemClickListener;
import app.ui.PostedTask;
import app.ui.RadioListAdapter;
import app.ui.UpdateDialogListener;

public class PlayerActivity extends BaseActivity implements StatusListener, PlayerCallback, RefreshListener {
   public static final int STATE_NONE = 0;
   public CoordinatorLayout coordinatorLayout;
   /**
    * Display width, recorded in onCreate and refreshed on each configuration change.
    */
   public int lastWidth = 0;
   /**
    * Set by exit menu item 6 and by onExitRequested; onDestroy stops PlayerService only when it is
    * true, so other ways of finishing leave the service running.
    */
   public boolean isExiting = false;
   public ImageButton recordButton;
   public ImageButton playButton;
   public TextView recordStatusView;
   public TextView playStatusView;
   public TextView playTimeView;
   public TextView recordTimeView;
   public TextView radioNameView;
   public final ActivityResultLauncher aboutLauncher;
   /**
    * The last snackbar shown; showSnackbar dismisses it before building a new one.
    */
   public TransientSnackbar snackbar = null;
   public PlaylistLoader radioList;
   public RadioListAdapter listAdapter;
   public ListView listView;
   public ImageButton favoriteButton;
   public LinearLayout adLayout;
   public AdView adView;
   /**
    * Set by pull-to-refresh; status 2 ("up to date") is reported only while it is true, and status
    * 4 clears it.
    */
   public boolean isUpdating = false;
   public SwipeRefreshLayout swipeRefreshLayout;
   public final PlayerItemClickListener itemClickListener = new PlayerItemClickListener(this);
   public final ButtonClickListener buttonClickListener;

   /**
    * The launcher is registered here at construction, because an ActivityResultRegistry launcher
    * tied to a lifecycle owner must be registered before that owner reaches STARTED.
    */
   public PlayerActivity() {
      StartForResult contract = new StartForResult();
      AboutResultCallback resultCallback = new AboutResultCallback(this);
      // The shared counter makes each key unique, so the first registration uses "activity_rq#0",
      // the next "activity_rq#1", and so on.
      String key = "activity_rq#" + nextRequestCode.getAndIncrement();
      this.aboutLauncher = activityResultRegistry.register(key, this, contract, resultCallback);
      this.buttonClickListener = new ButtonClickListener(3, this);
   }

   /**
    * PlayerService.currentTrack must be non-null here, since its fields are read without a check;
    * onResume guards the call.
    */
   public final void updateRadioName() {
      ListEntry entry = PlayerService.currentTrack;
      int channelId = entry.id;
      String name = entry.name;
      // Names of channels in this id range are '|'-separated; show the first and third parts
      if(channelId > 200000 && channelId < 300000) {
         String[] parts = name.split("\\|");
         // With id 250000 and name "A|B|C|D", the split gives four parts and the view shows "A
         // C". A name with fewer than four parts, or any id outside 200001–299999, is shown
         // unchanged.
         if(parts.length >= 4) {
            name = parts[0] + "  " + parts[2];
         }
      }

      this.radioNameView.setText(name);
   }

   /**
    * Returns the view so callers can cast it to its widget type; an id missing from the layout
    * fails at setOnClickListener.
    */
   public final View bindClick(int id, ButtonClickListener listener) {
      View view = this.findViewById(id);
      view.setOnClickListener(listener);
      return view;
   }

   /**
    * The loader is created once and kept. A reload loads list 99 when it exists. If the result
    * then holds at most one entry, list 11 is loaded instead. The adapter is rebuilt on every
    * call, and entries are editable only while list 99 is current.
    */
   public final void loadRadioList(boolean reload) {
      boolean created = radioList == null;
      if(created) {
         radioList = new PlaylistLoader(this);
      }

      if(reload && PlaylistStore.listExists(99)) {
         radioList.loadBrowse("", 99);
      }

      if(radioList.entries.size() <= 1 && PlaylistStore.listExists(11)) {
         radioList.loadBrowse("", 11);
      }

      RadioListAdapter adapter = new RadioListAdapter(radioList, this);
      listAdapter = adapter;
      adapter.editable = radioList.currentId == 99;
      listView.setAdapter(adapter);
      // The no-favorite notice appears only on the call that created the loader, and only when
      // that first load ended on list 11.
      if(created && radioList.currentId == 11) {
         showSnackbar(getString(R.string.no_favorite));
      }
   }

   /**
    * Dismisses any earlier snackbar, finds a host view, inflates the bar content, centres it, then
    * hands its timing to BarManager under its lock.
    */
   public final void showSnackbar(String text) {
      if(snackbar != null) {
         snackbar.dispatchDismiss(3);
      }

      // Find the view that will host the snackbar: a CoordinatorLayout, else the content frame or the outermost FrameLayout
      View view = coordinatorLayout;
      ViewGroup parent = null;
      // Walks up from coordinatorLayout. A CoordinatorLayout or the content FrameLayout stops the
      // walk. Any other FrameLayout is remembered and the walk goes on, so the outermost one wins.
      // Since coordinatorLayout is itself a CoordinatorLayout, the loop normally stops on its
      // first pass.
      while(true) {
         if(view instanceof CoordinatorLayout) {
            parent = (ViewGroup) view;
            break;
         }

         if(view instanceof FrameLayout) {
            if(view.getId() == android.R.id.content) {
               parent = (ViewGroup) view;
               break;
            }

            parent = (ViewGroup) view;
         }

         if(view != null) {
            ViewParent viewParent = view.getParent();
            if(viewParent instanceof View) {
               view = (View) viewParent;
            } else {
               view = null;
            }
         }

         if(view == null) {
            break;
         }
      }

      // Reached when coordinatorLayout is null, because the walk then starts and ends with no
      // view.
      if(parent == null) {
         throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
      }

      Context context = parent.getContext();
      LayoutInflater inflater = LayoutInflater.from(context);
      TypedArray attributes = context.obtainStyledAttributes(TransientSnackbar.THEME_ATTRS);
      int firstResourceId = attributes.getResourceId(0, -1);
      int secondResourceId = attributes.getResourceId(1, -1);
      attributes.recycle();
      // The mtrl layout is used only when both theme attributes resolve to a resource; otherwise
      // the design layout is inflated.
      SnackbarContentLayout content = (SnackbarContentLayout) inflater.inflate(firstResourceId != -1 && secondResourceId != -1
            ? R.layout.mtrl_layout_snackbar_include
            : R.layout.design_layout_snackbar_include, parent, false);
      TransientSnackbar bar = new TransientSnackbar(context, parent, content, content);
      ((SnackbarContentLayout) bar.view.getChildAt(0)).getMessageView().setText(text);
      bar.duration = -1;
      snackbar = bar;
      BarLayout barView = bar.view;
      CoordinatorParams params = new CoordinatorParams();
      // The bar is centred inside its coordinator parent rather than docked at the bottom.
      params.gravity = Gravity.CENTER;
      barView.setLayoutParams(params);

      TransientSnackbar shown = snackbar;
      BarManager manager = BarManager.getInstance();
      int duration = shown.duration;
      // A duration of -2 is passed through unchanged. On API 29 and later, any other value is
      // replaced by the accessibility service's recommended timeout.
      if(duration != -2 && Build.VERSION.SDK_INT >= 29) {
         duration = AccessibilityTimeouts.recommendedTimeout(shown.accessibilityManager, duration);
      }

      BarCallback callback = shown.managerCallback;
      // If this bar is already current, only its duration changes and its timeout is rescheduled.
      // Otherwise it becomes the pending record, reusing an existing pending record for the same
      // callback rather than queueing a second one.
      synchronized(manager.lock) {
         if(manager.isCurrent(callback)) {
            BarRecord current = manager.currentRecord;
            current.duration = duration;
            manager.handler.removeCallbacksAndMessages(current);
            manager.scheduleTimeout(manager.currentRecord);
         } else {
            BarRecord next = manager.nextRecord;
            if(next != null && callback != null && next.callback.get() == callback) {
               manager.nextRecord.duration = duration;
            } else {
               manager.nextRecord = new BarRecord(duration, callback);
            }

            BarRecord current = manager.currentRecord;
            // When cancelRecord returns true for the current record, currentRecord is left as is
            // and showNext is not called here. With no current record, or a refused cancel, the
            // pending bar is shown at once.
            if(current == null || !manager.cancelRecord(current, 4)) {
               manager.currentRecord = null;
               manager.showNext();
            }
         }
      }
   }

   /**
    * Recording is disabled for local channels. The add-favorite button is visible only for
    * non-local channels not already in favorites, and hidden otherwise. Nothing changes when
    * no track is current.
    */
   public final void updateFavoriteButton() {
      ListEntry entry = PlayerService.currentTrack;
      if(entry != null) {
         int channelId = entry.id;
         boolean local = PlaylistStore.isRecord(channelId);
         recordButton.setEnabled(!local);
         int visibility;
         if(!local) {
            // Favorites are read from list 99 the first time they are needed, then kept in
            // PlaylistStore.favoriteIds.
            if(PlaylistStore.favoriteIds == null) {
               PlaylistStore.loadFavorites(PlaylistStore.readList(99));
            }

            if(!PlaylistStore.favoriteIds.contains(channelId)) {
               visibility = View.VISIBLE;
            } else {
               visibility = View.GONE;
            }
         } else {
            visibility = View.GONE;
         }

         favoriteButton.setVisibility(visibility);
      }
   }

   @Override
   public final void handleUpdateStatus(int status, String link, String version) {
      String message;
      if(status == 0) {
         if(PlaylistStore.listExists(11)) {
            return;
         }

         message = this.getString(R.string.updating);
      } else if(status == 1) {
         StreamPlayer.reloadDatabase();
         this.loadRadioList(true);
         message = this.getString(R.string.updated_to) + " " + version;
      } else if(status == 2) {
         if(!isUpdating) {
            return;
         }

         message = this.getString(R.string.up_to_date) + " " + version;
      } else if(status == 3) {
         AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
         dialogBuilder.setTitle(R.string.upgrade_title);
         dialogBuilder.setMessage(this.getString(R.string.upgrade_message) + version);
         // The positive button gets the download link; the negative button only dismisses the
         // dialog.
         UpdateDialogListener okListener = new UpdateDialogListener(this, link);
         dialogBuilder.setPositiveButton(R.string.upgrade_ok, okListener);
         DismissDialogListener cancelListener = new DismissDialogListener(0);
         dialogBuilder.setNegativeButton(R.string.upgrade_cancel, cancelListener);
         dialogBuilder.create().show();
         return;
      } else if(status == 4) {
         if(!PlaylistStore.listExists(11)) {
            showSnackbar(this.getString(R.string.update_fail));
         }

         // Cleared on failure so that a later status 2 from an automatic check stays silent.
         isUpdating = false;
         return;
      } else {
         return;
      }

      this.showSnackbar(message);
   }

   @Override
   public final void onConfigurationChanged(Configuration configuration) {
      // lastWidth is updated before super handles the new configuration.
      int width = this.getWindowManager().getDefaultDisplay().getWidth();
      if(width != lastWidth) {
         lastWidth = width;
      }

      super.onConfigurationChanged(configuration);
   }

   @Override
   public final void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      this.setContentView(R.layout.player);
      lastWidth = this.getWindowManager().getDefaultDisplay().getWidth();
      this.coordinatorLayout = this.findViewById(R.id.myCoordinatorLayout);

      // After the layout is set, so that an error has a place to be shown.
      try {
         AppUtils.initDirs(this);
      } catch (IOException e) {
         e.printStackTrace();
         showSnackbar(e.toString());
      }
      ButtonClickListener listener = this.buttonClickListener;
      this.radioNameView = (TextView)this.bindClick(R.id.txtRadioName, listener);
      this.playStatusView = this.findViewById(R.id.txtPlayStatus);
      this.playTimeView = this.findViewById(R.id.txtPlayTime);
      this.recordStatusView = this.findViewById(R.id.txtRecordStatus);
      this.recordTimeView = this.findViewById(R.id.txtRecordTime);
      this.bindClick(R.id.imgLogo, listener);
      this.favoriteButton = (ImageButton)this.bindClick(R.id.btnAddFavo, listener);
      this.playButton = (ImageButton)this.bindClick(R.id.btnPlay, listener);
      this.recordButton = (ImageButton)this.bindClick(R.id.btnRecord, listener);
      this.bindClick(R.id.btnSetup, listener);
      this.bindClick(R.id.btnList, listener);
      this.listView = this.findViewById(R.id.listRadio);
      this.listView.setOnItemClickListener(this.itemClickListener);
      // The application context is stored, not the activity, so PlayerService does not hold on to
      // this screen.
      Context context = PlayerService.appContext = this.getApplicationContext();
      // Settings are read from preferences only once per process. Later creations reuse the loaded
      // object, including changes SettingActivity made to it.
      if(PlayerService.settings == null) {
         RadioSettings loaded = new RadioSettings();
         PlayerService.settings = loaded;
         SharedPreferences prefs = context.getSharedPreferences("cradio", Context.MODE_PRIVATE);
         loaded.timingPlay = prefs.getBoolean("isTimingPlay", false);
         loaded.timingRecord = prefs.getBoolean("isTimingRecord", false);
         loaded.timingPlayTime = prefs.getInt("timingPlayTime", 0);
         loaded.timingStop = prefs.getBoolean("isTimingStop", false);
         loaded.timingStopTime = prefs.getInt("timingStopTime", 0);
         loaded.curRadioId = prefs.getInt("curRadioId", 0);
         loaded.curRadioName = prefs.getString("curRadioName", "");
         // The default is the field's own value in a fresh RadioSettings, so a missing key leaves
         // it unchanged.
         loaded.playerStarted = prefs.getBoolean("playerStarted", loaded.playerStarted);
         loaded.bufferTimeMS = prefs.getInt("bufferTimeMS", 5000);
         loaded.dataMode = prefs.getInt("dataMode", 0);
         loaded.language = prefs.getString("language", "");
         if(loaded.language.isEmpty()) {
            loaded.language = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();
            // Only when no language is stored: Chinese in TW or HK gives "cht", any other Chinese
            // region gives "chs", and every other locale gives "eng".
            loaded.language = loaded.language.equals("zh") ? !country.equals("TW") && !country.equals("HK") ? "chs" : "cht" : "eng";
         }

         // Sent only after PlayerService.settings has been filled; SettingActivity sends the same
         // command after saving.
         PlayerService.sendCommand(8);
      }

      int dataMode = PlayerService.settings.dataMode;
      // The update check is asked for without the flag when list 11 is absent or dataMode is 0.
      // onResume asks with the flag when no check is running.
      if(!PlaylistStore.listExists(11) || dataMode == 0) {
         PlayerService.requestUpdateCheck(false);
      }

      this.swipeRefreshLayout = this.findViewById(R.id.swipeRefresh);
      this.swipeRefreshLayout.setOnRefreshListener(this);
      // Pull-to-refresh works only when dataMode is 1.
      this.swipeRefreshLayout.setEnabled(dataMode == 1);
      MobileAds.initialize(this, new AdInitListener());
      this.adLayout = this.findViewById(R.id.adLayout);
      // View.post queues the task on the UI thread instead of running it inside onCreate.
      this.adLayout.post(new PostedTask(12, this));
   }

   @Override
   public final void onDestroy() {
      AdView view = adView;
      if(view != null) {
         view.destroy();
      }

      if(isExiting) {
         Intent intent = new Intent(this, PlayerService.class);
         this.stopService(intent);
      }

      super.onDestroy();
   }

   @Override
   public final boolean onOptionsItemSelected(MenuItem item) {
      int itemId = item.getItemId();
      if(itemId != 2) {
         if(itemId != 3) {
            if(itemId != 4) {
               if(itemId != 5) {
                  if(itemId == 6) {
                     this.isExiting = true;
                     this.finish();
                  }
               } else {
                  this.finish();
               }
            } else {
               this.startActivity(new Intent(this, SettingActivity.class));
            }
         } else {
            this.startActivity(new Intent(this, MainActivity.class));
         }
      } else {
         Intent intent = new Intent(this, AboutActivity.class);
         intent.putExtra("dataMode", PlayerService.settings.dataMode);
         this.aboutLauncher.launch(intent);
      }

      return false;
   }

   @Override
   public final void onPause() {
      AdView view = adView;
      if(view != null) {
         view.pause();
      }

      // From here until onResume, PlayerService has no screen to report to.
      PlayerService.callback = null;
      super.onPause();
   }

   @Override
   public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      // Recording starts once the first permission of request 1 is granted.
      if(requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
         PlayerService.sendCommand(6);
      }

   }

   @Override
   public final void onResume() {
      super.onResume();
      boolean autoStarted = false;
      this.loadRadioList(true);
      if(PlayerService.updateChecker == null && !PlaylistStore.listExists(11)) {
         PlayerService.requestUpdateCheck(true);
      }

      PlayerService.callback = this;
      PlaylistLoader list = radioList;
      // Restores the saved channel when no track is current. For example, if curRadioId 42 sits at
      // index 3, playlistIndex becomes 3. If it is not found, or no list exists, a bare ListEntry
      // is built from the saved name and id.
      if(PlayerService.currentTrack == null && PlayerService.settings.curRadioId > 0) {
         PlayerService.playlist = list;
         findEntry: {
            if(list != null) {
               for(int index = 0; index < PlayerService.playlist.entries.size(); index++) {
                  ListEntry entry = PlayerService.playlist.entries.get(index);
                  if(entry.id == PlayerService.settings.curRadioId) {
                     PlayerService.playlistIndex = index;
                     PlayerService.currentTrack = entry;
                     break findEntry;
                  }
               }
            }

            RadioSettings settings = PlayerService.settings;
            PlayerService.currentTrack = new ListEntry(settings.curRadioName, settings.curRadioId);
         }

         // After an automatic start, the play button and status are left for the service's
         // callbacks instead of being reset below.
         if(PlayerService.settings.playerStarted) {
            PlayerService.sendCommand(1);
            autoStarted = true;
         }
      }

      if(!autoStarted) {
         if(PlayerService.isPlaying()) {
            this.playButton.setImageResource(R.drawable.ic_pause);
         } else {
            this.playStatusView.setText(R.string.stopped);
            this.playButton.setImageResource(R.drawable.ic_play);
         }
      }

      StreamPlayer player = PlayerService.streamPlayer;
      // With no stream player the record views are reset as state 0.
      this.updateRecordState(player != null ? player.state : 0);
      if(PlayerService.currentTrack != null) {
         this.updateRadioName();
      }

      this.updateFavoriteButton();
      AdView view = adView;
      if(view != null) {
         view.resume();
      }

   }

   @Override
   public final void onRadioListChanged() {
      this.listAdapter.notifyDataSetChanged();
   }

   @Override
   public final void onStreamStatus(long playTime, long recordTime, boolean playing) {
      if(playing) {
         this.playStatusView.setText(R.string.playing);
         this.playTimeView.setText(AppUtils.formatDuration(playTime));
         StreamPlayer player = PlayerService.streamPlayer;
         if((player != null ? player.state : 0) == 2) {
            this.recordTimeView.setText(AppUtils.formatDuration(recordTime));
         }
      }

   }

   @Override
   public final void refreshList() {
      this.listAdapter.notifyDataSetChanged();
   }

   /** Pull-to-refresh is the user's own update check, so "up to date" is shown too. */
   @Override
   public final void onRefresh() {
      this.isUpdating = true;
      PlayerService.sendCommand(9);
   }

   @Override
   public final void onExitRequested() {
      this.isExiting = true;
      this.finish();
   }

   @Override
   public final void showBuffering(int percent) {
      this.playStatusView.setText(R.string.buffering);
      this.playTimeView.setText(percent + "%");
   }

   @Override
   public final void showConnecting() {
      this.updateRadioName();
      this.playStatusView.setText(R.string.connecting);
      this.playTimeView.setText("");
      this.playButton.setEnabled(true);
      this.playButton.setImageResource(R.drawable.ic_pause);
      this.updateRecordState(0);
   }

   @Override
   public final void showStopped() {
      // The record view visibility and recordTimeView text are left as they were.
      this.recordStatusView.setText("");
      this.playTimeView.setText("");
      this.playButton.setEnabled(true);
      this.playStatusView.setText(R.string.stopped);
      this.playButton.setImageResource(R.drawable.ic_play);
   }

   @Override
   public final void showWaiting() {
      this.playStatusView.setText(R.string.waiting);
      this.playTimeView.setText("");
   }

   @Override
   public final void updateRecordState(int state) {
      ListEntry entry = PlayerService.currentTrack;
      boolean recordable = false;
      if(entry != null) {
         recordable = !PlaylistStore.isRecord(entry.id);
      }

      if(state == 2) {
         this.recordStatusView.setVisibility(View.VISIBLE);
         this.recordTimeView.setVisibility(View.VISIBLE);
         this.recordStatusView.setText(R.string.recording);
         this.recordButton.setEnabled(recordable);
         this.recordButton.setImageResource(R.drawable.ic_recording);
      } else if(state == 0) {
         this.recordStatusView.setVisibility(View.GONE);
         this.recordTimeView.setVisibility(View.GONE);
         this.recordTimeView.setText("");
         this.recordButton.setEnabled(recordable);
         this.recordButton.setImageResource(R.drawable.ic_record);
      }

   }

   @Override
   public final boolean onCreateOptionsMenu(Menu menu) {
      menu.add(0, 2, 1, this.getString(R.string.about));
      menu.add(0, 3, 2, this.getString(R.string.list));
      menu.add(0, 4, 3, this.getString(R.string.settings));
      menu.add(0, 5, 4, this.getString(R.string.exit_hide));
      menu.add(0, 6, 5, this.getString(R.string.exit_ok));
      return true;
   }

   @Override
   public final boolean onKeyDown(int keyCode, KeyEvent event) {
      // The activity finishes but the service keeps running, and the key is still passed to super.
      if(keyCode == KeyEvent.KEYCODE_BACK) {
         this.finish();
      }

      return super.onKeyDown(keyCode, event);
   }
}
