/*
 * Browses a radio station list through a navigation stack kept in the static history list, which
 * outlives each activity instance together with searchMode and lastKeyword. Each entry holds a
 * name and an id. showEntry loads an entry into the PlaylistLoader, refreshes the adapter and
 * updates the titles. goBack pops the stack, and search keeps one keyword entry with id -94 on
 * top. onCreate wires the listeners, seeds the stack with a root entry of id 0, then either reruns
 * the last search or shows the top entry.
 */
package com.lorlaro.cradio;

import app.playlist.ListEntry;
import app.playlist.PlaylistLoader;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.RadioListAdapter;
import app.ui.SearchKeyListener;
import app.ui.SearchTextWatcher;
import app.ui.StationItemClickListener;
import app.ui.ViewTouchListener;

import compat.BaseActivity;
import app.ui.compat.ButtonClickListener;

import java.util.ArrayList;

public class MainActivity extends BaseActivity
{
	public ListView radioList;
	public PlaylistLoader radioSource = null;
	public RadioListAdapter radioAdapter;

	public final StationItemClickListener itemClickListener = new StationItemClickListener(this);
	public final ButtonClickListener buttonClickListener = new ButtonClickListener(2, this);
	public final SearchKeyListener keyListener = new SearchKeyListener(this);
	public final SearchTextWatcher textWatcher = new SearchTextWatcher(this);
	public final ViewTouchListener touchListener = new ViewTouchListener(0, this);

	public View searchBar;
	public View titleBar;
	public TextView titleText;
	public Button backButton;
	public EditText keywordInput;

	/**
	 * Static, so a recreated activity restores the search state and the navigation stack.
	 */
	public static boolean searchMode = false;
	public static String lastKeyword = "";
	public static final ArrayList<ListEntry> history = new ArrayList<>();

	/**
	 * A non-empty keyword filters the list and keeps at most one search entry on top, so searching
	 * "a" then "ab" leaves one entry "ab". A null or empty keyword leaves search through goBack
	 * when a search entry is on top, or else reshows the top entry. Both branches read the last
	 * history entry, so history must not be empty.
	 */
	public final void search(String keyword)
	{
		ArrayList<ListEntry> list = MainActivity.history;
		if(keyword != null && keyword.length() > 0)
		{
			// search
			radioSource.loadFiltered(keyword, 0);
			radioAdapter.notifyDataSetChanged();
			if(list.get(list.size() - 1).id == -94)
			{
				list.remove(list.size() - 1);
			}

			list.add(new ListEntry(keyword,-94));
			this.updateTitles();

			lastKeyword = keyword;
		}
		else
		{
			if(list.get(list.size() - 1).id == -94)
			{
				goBack();
			}
			else
			{
				showEntry(list.get(list.size() - 1));
			}
		}
	}	

	/**
	 * The title shows the top entry's name and the back button shows the entry below it; for
	 * example history [All, Rock] gives title Rock and back All. With one entry or none the back
	 * button shows the home string.
	 */
	public final void updateTitles()
	{
		ArrayList<ListEntry> list = history;
		int len = list.size();
		if(len > 0)
		{
			titleText.setText(list.get(len - 1).name);
		}
		if(len >= 2)
		{
			backButton.setText(list.get(len - 2).name);
		}
		else
		{
			backButton.setText(R.string.home);
		}
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.main);

		radioList = findViewById(R.id.listRadio);
		radioList.setOnItemClickListener(itemClickListener);
		searchBar = findViewById(R.id.layoutSearchBar);
		titleBar = findViewById(R.id.layoutTitleBar);
		titleBar.setOnTouchListener(touchListener);

		titleText = findViewById(R.id.txtTitle);
		backButton = findViewById(R.id.btnBack);
		backButton.setOnClickListener(buttonClickListener);
		findViewById(R.id.btnSearch).setOnClickListener(this.buttonClickListener);

		keywordInput = findViewById(R.id.edtKeyword);
		// Set before the watcher is added, so restoring the text does not trigger a search.
		keywordInput.setText(lastKeyword);
		keywordInput.addTextChangedListener(textWatcher);
		keywordInput.setOnKeyListener(keyListener);

		radioList.setOnTouchListener(touchListener);
		titleText.setOnTouchListener(touchListener);
		
		radioSource = new PlaylistLoader(null);
		radioAdapter = new RadioListAdapter(radioSource, this);
		radioList.setAdapter(radioAdapter);

		ArrayList<ListEntry> list = MainActivity.history;
		// Seeds the root entry only on first use; later instances reuse the existing stack.
		if(list.size() <= 0)
		{
			list.add(new ListEntry(getString(R.string.all_radio), 0));
		}

		if(searchMode)
		{
			searchBar.setVisibility(View.VISIBLE);
			search(lastKeyword);
		}
		else
		{
			searchBar.setVisibility(View.GONE);
			showEntry(list.get(list.size() - 1));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig); 
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onPause()
	{			
		super.onPause(); 
	}

	@Override 
	public void onResume()
	{			
		super.onResume(); 
	} 

	/**
	 * Pops the top entry and shows the one beneath it. If that empties the stack, or the stack was
	 * already empty, the activity finishes.
	 */
	public final void goBack()
	{
		searchMode = false;
		ArrayList<ListEntry> list = history;
		int len = list.size();
		if(len > 0)
		{
			list.remove(--len);
			if(len > 0)
			{
				showEntry(list.get(len - 1));
			}
			else
			{
				finish();
			}
		}
		else
		{
			finish();
		}
	}

	/**
	 * Acts only while the keyword field has focus.
	 */
	public final void hideKeyboard()
	{
		if(keywordInput.isFocused())
		{
			keywordInput.clearFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if(imm != null && imm.isActive())
			{
				// Hides the keyboard if it is shown; a hidden one stays hidden.
				imm.hideSoftInputFromWindow(keywordInput.getWindowToken(), 0);
			}
		}
	}

	public final void showEntry(ListEntry entry) 
	{
		ArrayList<ListEntry> list = MainActivity.history;
		// The filter mode follows the first entry below the root, and is 0 at the root itself.
		if(list.size() > 1)
		{
			// negative ids of the first entry below the root select the filter mode
			int id = list.get(1).id;
			// For example history [All, X(-3), Y] gives filterMode 3, while a zero or positive id
			// at index 1 gives 0.
			radioSource.filterMode = id < 0 ? -id : 0;
		}
		else
		{
			radioSource.filterMode = 0;
		}
		radioSource.loadBrowse(entry.name, entry.id);
		// Notified after loading so the list redraws with the new data before the titles change.
		radioAdapter.notifyDataSetChanged();
		updateTitles();
	}
}
