/*
 * Shows an about screen: the dataMode int from the starting intent picks one of three data-mode
 * strings, a fixed app version is shown, and the last-modified time of data.zip in the data
 * directory is shown when that file exists. Four views share one click listener, and pressing back
 * returns dataMode to the caller with RESULT_OK.
 */
package com.lorlaro.cradio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.util.AppUtils;

import app.ui.ButtonClickListener;

import compat.BaseActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AboutActivity extends BaseActivity
{
	public static final int defaultMode = 0;
	
	public int dataMode = defaultMode;

	public final ButtonClickListener clickListener = new ButtonClickListener(0, this);

	@Override
	public void onBackPressed()
	{
		Intent ret = new Intent();
		ret.putExtra("dataMode", dataMode);
		// The caller receives the current dataMode back.
		setResult(RESULT_OK,ret);
		finish();
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must come before setContentView, or Android throws when the window feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.about);
		
		dataMode = getIntent().getIntExtra("dataMode",defaultMode);

		TextView txt = findViewById(R.id.txtDataMode);
		// dataMode indexes a three-element array, so only 0, 1 and 2 work; any other value from
		// the intent throws ArrayIndexOutOfBoundsException.
		txt.setText(new int[]{R.string.data_version,R.string.data_manual,R.string.data_locked}[dataMode]);

		txt = findViewById(R.id.txtAppVer);
		txt.setText("4.5");
		
		txt = findViewById(R.id.txtDataVer);
		// Stays empty when data.zip is missing, which leaves the version text blank.
		String ver = "";
		File file = new File(AppUtils.dataDir + "data.zip");
		if(file.exists()) {
			long timestamp = file.lastModified();

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			Date date = new Date(timestamp);
			// System Default Time Zone
			ver =sdf.format(date);
		}
		txt.setText(ver);
		
		findViewById(R.id.layoutDataVer).setOnClickListener(this.clickListener);
		findViewById(R.id.txtWebsite).setOnClickListener(this.clickListener);
		findViewById(R.id.txtEmail).setOnClickListener(this.clickListener);
		findViewById(R.id.btnBack).setOnClickListener(this.clickListener);
	}
}
