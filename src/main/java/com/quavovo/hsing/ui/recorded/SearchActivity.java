/*
 * Song search screen with a toolbar search box, a grid of hot keywords, a list of recent keywords
 * and a paged result list. Hot keywords come from a per-day SharedPrefUtil cache or, when that is
 * missing, from SongSearchApi.fetchHotKeywords. That fetch and searchSongs both answer through
 * onResult, told apart by code 1 and 2. search() requests the current page, advances page, and
 * rewrites a history file of keywords joined by the split_symbol string. Results are marked with
 * download state from SongDao and SongDownloadManager, and the activity stays registered with the
 * download manager and for event 2002 until onDestroy.
 */
package com.quavovo.hsing.ui.recorded;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.HotSearchAdapter;
import com.quavovo.hsing.activity.BasicActivity;
import com.quavovo.hsing.activity.FeedbackMusicActivity;
import com.quavovo.hsing.database.SongDao;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.event.SongListener;
import com.quavovo.hsing.listener.OnSimpleListener;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.utils.FileUtils;
import com.quavovo.hsing.utils.KeyboardUtils;
import com.quavovo.hsing.utils.SharedPrefUtil;
import com.quavovo.hsing.utils.SongDownloadManager;
import com.quavovo.hsing.utils.SongSearchApi;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.ActionMenu;
import com.quavovo.hsing.views.ListDialogs;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class SearchActivity extends BasicActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, EventDispatcher.EventListener, SongListener,
		OnSimpleListener, HttpHelper2.ResultCallback {

	private EditText keywordInput;
	private MenuItem cancelMenuItem;
	private NoDataView2 noDataView;
	private TextView feedbackButton;

	private TextView hotSearchTitle;
	private GridView hotSearchGrid;
	TextView historyTitle;
	ListView historyList;
	private HotSearchAdapter hotSearchAdapter;
	private HotSearchAdapter historyAdapter;
    ActionMenu optionDialog;
	private String[] hotKeywords;
	private String[] historyKeywords;
	private RecyclerView resultRecycler;
    RecordedSongAdapter resultAdapter;
	LoadingDialog loadingDialog = null;
	ArrayList<Song> songs = null;
	/**
	 * Next page to request. search() sends the current value and then increments it, so after the
	 * first request of a new search it is 1.
	 */
	private int page = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

        // Event 2002 carries the id of a song that becomes owned; see onEvent.
        EventDispatcher.getInstance().subscribe(this, 2002);

		// These set up the search bar, hot keyword grid, history list and result list in order;
		// hotSearchAdapter must exist before the cache branch below uses it.
		onEmojiClick();
		onStopped();
		onRetry();
		initResults();

        SongDownloadManager.getInstance().addListener(this);

		// hot keywords are cached per day of the year
		String hotSearchPreSaved = SharedPrefUtil.getInstance().getString3("save_hot_search_" + Calendar.getInstance().get(Calendar.DAY_OF_YEAR), null);
		// No cache for today: show the loading dialog and fetch, and onResult with code 1 fills
		// the grid and writes the cache.
		if (hotSearchPreSaved == null) {
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(this);
			}
			loadingDialog.show();
			SongSearchApi.fetchHotKeywords(this);
		} else {
			hotKeywords = SongSearchApi.parseKeywords(hotSearchPreSaved);
			// A cached value that parses to no keywords hides the hot search section instead of
			// showing an empty grid.
			if (hotKeywords == null || hotKeywords.length <= 0) {
				hideHotSearch();
			} else {
				SharedPrefUtil.getInstance().putString3("save_hot_search_" + Calendar.getInstance().get(Calendar.DAY_OF_YEAR), hotSearchPreSaved);
				hotSearchAdapter.setItems(hotKeywords);
				hotSearchAdapter.notifyDataSetChanged();
			}
		}
	}

	private void onEmojiClick() {
		keywordInput = ToolbarUtils.addSearchBarNoMargin(getToolbar(), this);
		keywordInput.setOnEditorActionListener(new SearchEditorActionListener(this));
		keywordInput.setHint(R.string.input_search);
		keywordInput.setInputType(InputType.TYPE_CLASS_TEXT);
		// Opens the soft keyboard after a delay, so the search box is ready for typing when the
		// screen appears.
		KeyboardUtils.showKeyboardDelayed(keywordInput);
	}

	private void onStopped() {
		hotSearchTitle = (TextView) findViewById(R.id.hot_search_tv);
		hotSearchGrid = (GridView) findViewById(R.id.hot_search_grid_view);
		// hotKeywords is still null here; the grid is filled later through setItems.
		hotSearchAdapter = new HotSearchAdapter(hotKeywords, 1);
		hotSearchGrid.setAdapter(hotSearchAdapter);
		hotSearchGrid.setOnItemClickListener(this);
	}

	private void onRetry() {
		historyTitle = (TextView) findViewById(R.id.search_history_tv);
		historyList = (ListView) findViewById(R.id.search_history_listview);
		// History is a plain file in the download directory holding keywords joined by the
		// split_symbol string, oldest first, since new ones are appended.
		File searchHistoryFile = new File(FileUtils.getDownloadDir() + "/local_search_history");
		String historyString = FileUtils.readFileToString(searchHistoryFile);
		String split = getString(R.string.split_symbol);
		// split takes a regular expression, and an empty file yields a single empty string, which
		// the check below treats as no history.
		historyKeywords = historyString.split(split);
		// keep only the five most recent keywords
		if (historyKeywords.length > 5) {
			// Keeps the last five entries. With 7 keywords dif is 2, so indexes 2 to 6 are joined
			// and the file is overwritten.
			int dif = historyKeywords.length - 5;
			String newHistoryString = "";
			for (int i = dif; i < historyKeywords.length; i++) {
				// This condition equals i == dif, so the first kept keyword starts the string
				// without a leading separator.
				if (i == historyKeywords.length - 5) {
					newHistoryString = historyKeywords[i];
				} else {
					newHistoryString += getString(R.string.split_symbol) + historyKeywords[i];
				}
			}

			FileUtils.writeLine(searchHistoryFile, newHistoryString, false);
			historyKeywords = newHistoryString.split(split);
		}
		if (historyKeywords.length > 0 && !historyKeywords[0].isEmpty()) {
			historyTitle.setVisibility(View.VISIBLE);
			historyList.setVisibility(View.VISIBLE);
			historyAdapter = new HotSearchAdapter(historyKeywords, 2);
			historyList.setAdapter(historyAdapter);
			historyList.setOnItemClickListener(this);
		} else {
			hideHistory();
		}
	}

	private void initResults() {
		resultRecycler = (RecyclerView) findViewById(R.id.search_rv);
		songs = new ArrayList<>();
		resultAdapter = new RecordedSongAdapter(this, songs, 0);
		resultAdapter.setListener(this);
		resultRecycler.setLayoutManager(new LinearLayoutManager(this));
		resultRecycler.setAdapter(resultAdapter);
		resultRecycler.setItemAnimator(null);
		resultRecycler.setHasFixedSize(true);

		noDataView = (NoDataView2) findViewById(R.id.search_no_data);
		noDataView.setNoDataText(R.string.no_data_search_for_song);
		noDataView.setBackgroundImg(R.drawable.load_no_search);
		feedbackButton = (TextView) findViewById(R.id.feedback_action_btn);
		feedbackButton.setOnClickListener(this);
	}

	final void search(boolean init, String keyWord) {
		// When offline, a toast is shown and the method returns before page, the loading dialog or
		// the history file are touched.
		if (!NetworkUtils.isNetworkConnected()) {
			ToastUtils.show(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
			return;
		}

		// init true starts a new search from page 0; false continues paging.
		if (init) {
			page = 0;
		}

		// An empty argument, as passed by onSimple, means the trimmed text of the search box is
		// used.
		if (keyWord.isEmpty()) {
			keyWord = keywordInput.getText().toString().trim();
		}
		// If the box is empty too, a hint toast is shown and nothing is sent.
		if (keyWord == null || keyWord.equals("")) {
			ToastUtils.show(this, null, null, R.string.input_singer_tips);
			return;
		}

		hideKeyboard(keywordInput);

		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.show();
		// Post-increment: the request uses the current page, for example 0 for a new search, and
		// page then becomes 1.
		SongSearchApi.searchSongs(page++, keyWord, this);

		File searchHistoryFile = new File(FileUtils.getDownloadDir() + "/local_search_history");
		String historyString = FileUtils.readFileToString(searchHistoryFile);
		String split = getString(R.string.split_symbol);
		String[] keywords = historyString.split(split);
		// An empty file gets the keyword alone, a known keyword moves to the end, and a new one is
		// appended after a separator.
		if (!keywords[0].isEmpty()) {
			int len = keywords.length;
			boolean keywordExists = false;
			int pos = -1;
			for (int i = 0; i < len; i++) {
				if (keywords[i].equals(keyWord)) {
					keywordExists = true;
					pos = i;
					break;
				}
			}
			if (keywordExists) {
				// move the repeated keyword to the end of the history
				String[] newHistory = new String[len];
				// Entries after pos shift one step left and the keyword goes last, so [a, b, c]
				// searching a gives [b, c, a] with the same length.
				for (int i = 0; i < len; i++) {
					if (i < pos) {
						newHistory[i] = keywords[i];
					} else if (i >= pos) {
						if (i == len - 1) {
							newHistory[i] = keyWord;
						} else {
							newHistory[i] = keywords[i + 1];
						}
					}
				}
				StringBuilder newHistoryString = new StringBuilder();
				for (int i = 0; i < len; i++) {
					newHistoryString.append(newHistory[i]);
					if (i != len - 1) {
						newHistoryString.append(getString(R.string.split_symbol));
					}
				}
				// Rewrites the whole file (append false) with the reordered list.
				FileUtils.writeLine(searchHistoryFile, newHistoryString.toString(), false);
			} else {
				// Appends with the separator in front, so the file stays a separator-joined list.
				FileUtils.writeLine(searchHistoryFile, getString(R.string.split_symbol) + keyWord, true);
			}
		} else {
			FileUtils.writeLine(searchHistoryFile, keyWord, true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		cancelMenuItem = menu.add(Menu.NONE, R.id.cancel_id, Menu.NONE, R.string.cancel);
		MenuItemCompat.setShowAsAction(cancelMenuItem,
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
		cancelMenuItem.setEnabled(true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Both the home arrow and the cancel item close the screen, and every item is reported as
		// handled.
		case android.R.id.home:
			finish();
			break;
		case R.id.cancel_id:
			finish();
			break;

		default:

			break;
		}
		return true;
	}

	
	protected void hideKeyboard(EditText view) {
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

		}
	}

	private void hideHotSearch() {
		hotSearchTitle.setVisibility(View.GONE);
		hotSearchGrid.setVisibility(View.GONE);
	}

	private void hideHistory() {
		historyTitle.setVisibility(View.GONE);
		historyList.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		// Dismisses open dialogs, releases the result adapter, and detaches from
		// SongDownloadManager and EventDispatcher, so those singletons stop calling back into this
		// activity.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
        if(optionDialog!=null){
            optionDialog.dismiss();
            optionDialog = null;
        }

        if (resultAdapter != null) {
            resultAdapter.release();
        }

		SongDownloadManager.getInstance().removeListener(this);

        super.onDestroy();

        EventDispatcher.getInstance().unsubscribe(this);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	public void onSong(Song song) {
		// runOnUiThread runs the update on the main thread, directly when already on it, before
		// the list views are touched.
		runOnUiThread(new SearchSongUpdateTask(this, song));
	}

	@Override
	public void onSongProgress(int songId, int progress) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == hotSearchGrid) {
			// Picking a hot keyword starts a fresh search with it and also puts it in the search
			// box.
			if (hotKeywords != null && hotKeywords.length > position -1) {
				search(true, hotKeywords[position]);
				keywordInput.setText(hotKeywords[position]);
			}
		} else if (parent == historyList) {
			if (historyKeywords != null) {
				// the row after the last keyword offers to clear the history
				if (position == historyKeywords.length) {
					ArrayList<ListDialogs.ListItem> items = new ArrayList<>();
					ListDialogs.ListItem clearItem = new ListDialogs.ListItem(
							R.string.clear_search_history, false, 2, 15.33f, null);
					items.add(clearItem);
					ListDialogs.ListItem cancelItem = new ListDialogs.ListItem(R.string.cancel, false,
							0, 15.33f, null);
					items.add(cancelItem);
                    // The dialog offers clear and cancel, and SearchHistoryMenuListener handles
                    // the choice. It is kept in optionDialog so onDestroy can dismiss it.
                    optionDialog = ListDialogs.createListDialog(
							SearchActivity.this, items,
							new SearchHistoryMenuListener(this));
					optionDialog.show();
				} else {
					// the history list shows the newest keyword first
					position = historyKeywords.length - position - 1;
					// With 3 keywords, row 0 maps to index 2, the last keyword written to the
					// file.
					search(true, historyKeywords[position]);
					keywordInput.setText(historyKeywords[position]);
				}
			}
		}
	}

	@Override
	public void onResult(int seq, String result, int code, Object state) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		switch (code) {
			// Code 1 is the hot keyword reply. A parsed list is cached under today's day-of-year
			// key and shown; otherwise the section is hidden.
			case 1:
				if (result != null) {
					hotKeywords = SongSearchApi.parseKeywords(result);
				}
				if (hotKeywords == null || hotKeywords.length <= 0) {
					hideHotSearch();
				} else {
					SharedPrefUtil.getInstance().putString3("save_hot_search_" + Calendar.getInstance().get(Calendar.DAY_OF_YEAR), result);
					hotSearchAdapter.setItems(hotKeywords);
					hotSearchAdapter.notifyDataSetChanged();
				}
				break;
			case 2:
				if (result != null) {
					ArrayList<Song> parsedSongs = SongSearchApi.parseSongList(result);
					// page is already 1 after the first request of a search, so a first-page reply
					// replaces the list while later pages append.
					if (page == 1) {
						songs.clear();
					}
					songs.addAll(parsedSongs);
					ArrayList<Song> userSongs = SongDao.getInstance(this).getCurrentUserSongs();
					ArrayList<Song> downloadingSongs = SongDownloadManager
							.getInstance().getDownloadedSongs();
					if (userSongs != null) {
						// Marks each result with state 1 if the current user has it in SongDao,
						// then with state 2 and its progress if the download manager lists it. The
						// second check runs after the first, so state 2 wins for a song in both
						// lists.
						for (Song song : songs) {
							for (Song userSong : userSongs) {
								if (song.getSongId() == userSong.getSongId()) {
									song.setDownloadState(1);
									break;
								}
							}

							for (Song downloadingSong : downloadingSongs) {
								if (song.getSongId() == downloadingSong.getSongId()) {
									song.setDownloadState(2);
									song.setDownloadProgress(downloadingSong.getDownloadProgress());
									// The matched entry is removed from this local list so it is
									// not compared again, and the loop breaks right away, before
									// the for-each iterator would see the change.
									downloadingSongs.remove(downloadingSong);
									break;
								}
							}

						}
					}
					hideHotSearch();
					hideHistory();
					resultAdapter.notifyDataSetChanged();
					if (songs == null || songs.size() == 0) {
						noDataView.showNoSearch();
						feedbackButton.setVisibility(View.VISIBLE);
					} else {
						// results come in pages of 20 songs
						int len = songs.size();
						if (page == 0 && len != 0 && len % 20 != 0) {
							resultAdapter.setFooterHidden(true);
						} else {
							resultAdapter.setFooterHidden(false);
						}
						// Load more is enabled only when the count is a nonzero multiple of 20: 40
						// songs allow another page, while 35 mean the last page came back short.
						if (len != 0 && len % 20 == 0) {
							resultAdapter.setLoadMoreEnabled(true);
						} else {
							resultAdapter.setLoadMoreEnabled(false);
						}
						noDataView.hide();
						feedbackButton.setVisibility(View.GONE);
					}
				}
				break;
			default:
				break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_action_btn:
			// The feedback button is made visible when a search returns no songs.
			Intent feedbackIntent = new Intent(SearchActivity.this, FeedbackMusicActivity.class);
			startActivity(feedbackIntent);
			break;

		default:
			break;
		}

	}

    @Override
    public void onEvent(EventDispatcher.Event event) {
        switch (event.id) {
            case 2002:
                if (songs != null) {
                    int count = songs.size();
                    for (int i = 0; i < count; i++) {
                        Song song = songs.get(i);
                        // payload is taken as an Integer song id. Only the first matching song is
                        // marked owned, then the whole list is redrawn.
                        if (song.getSongId() == (Integer) event.payload) {
                            song.setOwn(1);
                            break;
                        }
                    }
                    resultAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

	@Override
	public void onSimple() {
		// Continues paging: init false keeps page, and the empty keyword makes search reuse the
		// search box text.
		search(false, "");
	}
}
