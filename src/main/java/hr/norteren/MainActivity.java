/*
 * Runs the main screen: it loads the saved settings into static fields, fills a spinner from the
 * stored subreddit list, and shows one cached PostsFragment for the selected entry. Picking a
 * spinner entry calls switchToFragment, which reuses or creates the fragment for that entry's full
 * "alias<url" string and stores it in postsFragment, which the download button and back handling
 * use. Subreddits are stored in one preference string; the older ";"-separated format is converted
 * to the "#2>" format on first read. Other screens can mark fragments for removal through
 * destroyFragByName, and the removal is applied at the next switch. On start, a background thread
 * prunes old cache files and may warn about cache size.
 */
package hr.norteren;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

public class MainActivity extends FragmentActivity {
	/**
	 * Written in the older ";"-separated format, so on a fresh install
	 * fillSubredditsFromPreference converts it to "#2>" entries and saves the result.
	 */
	public final static String DEFAULT_SUBS="Front Page;AskReddit/top;AskScience+ExplainLikeImFive;TodayILearned+LifeProTips;IamA;Pics;Funny+Jokes+MildlyInteresting;NorteRen/new";
	//settings copied from SharedPreferences on each app start
	public static boolean pref_short_tap,pref_get_pics,pref_sortby_top,pref_hide_NSFW;
	/**
	 * Kept as strings as the preferences store them; the value "0" turns the matching cache step
	 * in dealWithCache off.
	 */
	public static String pref_warn_size,pref_clear_old,pref_get_albums;
	public static String pref_cache_dir;
	/**
	 * Fragment shown now, shared by the download click and onBackPressed.
	 */
	static PostsFragment postsFragment;
	/**
	 * One fragment per full "alias<url" string; because it is static, the cache outlives a
	 * recreated activity until onBackPressed clears it.
	 */
	private static Hashtable<String, PostsFragment> frags=new Hashtable<String, PostsFragment>();
	/**
	 * Names whose fragments must be rebuilt; switchToFragment purges them from frags before its
	 * lookup.
	 */
	static ArrayList<String> to_be_removed=new ArrayList<String>();
	ArrayAdapter<String> spinner_adapter;
	Spinner spinner;
	
	/**
	 * Same order and length as subreddits, so a spinner position also indexes subreddits.
	 */
	ArrayList<String> spinner_items=new ArrayList<String>();
	ArrayList<String> subreddits=new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Settings and theme must be set before setTheme and setContentView read them;
		// requestWindowFeature must also come before setContentView.
		loadSettingsFromSharedPreferences(this,true);
		setTheme(ThemeHandler.getThemeResid(false));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		
		setupUI();
		dealWithCache();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the notification with id 0 only when SubredditDownloader reports no download in
		// progress.
		if(!SubredditDownloader.isDownloading(null)) {
			NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(0);
		}
	}
	
	/**
	 * Copies each preference into the static fields; setTheme is false when only the values are
	 * needed and the theme must stay as it is.
	 */
	public static void loadSettingsFromSharedPreferences(Context context,boolean setTheme) {
		SharedPreferences sharedPrefs=PreferenceManager.getDefaultSharedPreferences(context);
		pref_short_tap=sharedPrefs.getBoolean("pref_short_tap", true);
		pref_get_pics=sharedPrefs.getBoolean("pref_get_pics", true);
		pref_get_albums=sharedPrefs.getString("pref_get_albums", "10");
		
		pref_clear_old=sharedPrefs.getString("pref_clear_old", "0");
		pref_warn_size=sharedPrefs.getString("pref_warn_size", "0");
		pref_sortby_top=sharedPrefs.getBoolean("pref_sortby_top", false);
		pref_hide_NSFW=sharedPrefs.getBoolean("pref_hide_NSFW", false);
		if(setTheme)
			ThemeHandler.setTheme(sharedPrefs.getString("pref_theme","hl"));
		
		pref_cache_dir=sharedPrefs.getString("pref_cache_dir", "");
		if(pref_cache_dir.equals("")) {
			// The default folder, as Settings resolves it. It is saved once, so later starts reuse
			// whichever path was chosen first.
			pref_cache_dir=SettingsActivity.resolveCacheDir(context, "");
			sharedPrefs.edit().putString("pref_cache_dir",pref_cache_dir).commit();
		}
		// Creates the folder again if it was removed since the last start.
		new File(pref_cache_dir).mkdirs();
	}
	
	void setupUI() {
		spinner=(Spinner)findViewById(R.id.spinner_subreddits);
		spinner_adapter=new ArrayAdapter<String>(this, R.layout.custom_spinner_item, spinner_items);
		spinner.setAdapter(spinner_adapter);
		// Runs after the adapter is attached so its notifyDataSetChanged reaches the spinner.
		loadSubredditList();
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				String sub=subreddits.get(pos);
				switchToFragment(sub);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		ImageView button_icon=(ImageView)findViewById(R.id.image_reload);
		ThemeHandler.applyThemeToButton(button_icon ,-1);
		//reload button long click
		button_icon.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				new Thread(new Runnable() {
					public void run() {
					}
				}).start();
				return false;
			}
		});
		
		ImageView button_download=(ImageView)findViewById(R.id.image_download);
		ThemeHandler.applyThemeToButton(button_download ,R.string.desc_image_download);
		button_download.setOnTouchListener(new ThemeHandler());
		button_download.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				postsFragment.downloadButtonHandler(MainActivity.this);
				Toast.makeText(getApplicationContext(),"Downloading "+spinner.getSelectedItem() + "...", Toast.LENGTH_LONG).show();
			}
		});
		
		
		ImageView button_menu=(ImageView)findViewById(R.id.image_menu);
		ThemeHandler.applyThemeToButton(button_menu ,R.string.desc_image_menu);
		button_menu.setOnTouchListener(new ThemeHandler());
		button_menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(MainActivity.this, ManagerActivity.class);
				// Request code 1; onActivityResult reloads the list for any request code.
				startActivityForResult(i,1);
			}
		});
		View divider=findViewById(R.id.actionbar_divider);
		divider.setBackgroundColor(ThemeHandler._FG_Secondary_Int);
	}
	
	private void dealWithCache() {
		// Deleting and measuring files runs off the UI thread; only the dialog is built on it,
		// through runOnUiThread.
		new Thread() {
			public void run() {
				if(!pref_clear_old.equals("0")) {
					//delete files older than pref_clear_old days
					long days=Long.parseLong(pref_clear_old);
					// The day count is turned into milliseconds: for "7", 86,400,000 × 7 =
					// 604,800,000.
					CacheHandler.deleteOldFiles(1000*60*60*24*days);
				}
				
				if(!pref_warn_size.equals("0")) {
					// The limit is in bytes and is compared with the cache total.
					long size_bytes=Long.parseLong(pref_warn_size);
					if(CacheHandler.getTotalBytes()>size_bytes) {
						runOnUiThread(new Runnable() {
							public void run() {
								AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
								builder.setTitle("Delete Older Cache");
								builder.setMessage("Cache files are getting large.\n\nYou might want to delete some of the older files, or disable this warning box.");
								builder.setPositiveButton("View settings",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										Intent i = new Intent(MainActivity.this, SettingsActivity.class);
										startActivityForResult(i,0);
									}
								});
								builder.setNegativeButton("Remind me later",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									}
								});
								//show
								AlertDialog alert=builder.create();
								alert.show();
							}
						});
					}
				}
			}
		}.start();
	}

	/**
	 * subreddits and spinner_items are refilled together so that their indices stay aligned.
	 */
	private void loadSubredditList() {
		//read list of subreddits from saved_subreddits
		fillSubredditsFromPreference(this,subreddits);
		//fill the spinner with the list of subreddits
		spinner_items.clear();
		for(String sub:subreddits) {
			spinner_items.add(sub.split("<")[0]);
		}
		spinner_adapter.notifyDataSetChanged();
	}

	/**
	 * Clears and refills the caller's list in place, so the caller always ends with at least one
	 * entry.
	 */
	public static void fillSubredditsFromPreference(Context context,ArrayList<String> subreddits) {
		// store subreddits in saved_subreddits as:
		// #2>SUBREDDIT_NAME>SUBREDDIT_NAME>
		// where each item is:
		// SUBREDDIT_ALIAS<SUBREDDIT_URL
		SharedPreferences settings=PreferenceManager.getDefaultSharedPreferences(context);
		String saved_subreddits=settings.getString("saved_subreddits", DEFAULT_SUBS);
		subreddits.clear();
		// Entries without "<" are dropped, so malformed or empty pieces never reach the list.
		if(saved_subreddits.startsWith("#2>")) {
			//we are dealing with version 2
			for(String sub:saved_subreddits.substring(3).split(">"))
				if(sub.contains("<"))
					subreddits.add(sub);
		} else {
			//we probably have version1, let's import it!
			for(String sub:saved_subreddits.split(";")) {
				String url;
				if(sub.equals("Front Page"))
					url="https://www.reddit.com/.json";
				else
					url="https://www.reddit.com/r/SUBREDDIT_NAME/.json".replace("SUBREDDIT_NAME", sub);
				subreddits.add(sub + "<" + url);
			}
			// Saving in the new format means the conversion runs only once.
			saveSubredditsToPreference(context,subreddits);
		}
		//eg. maybe we have an empty list, add Front page..
		if(subreddits.size()==0) {
			// The fallback is saved so the stored list is never empty.
			subreddits.add("Front Page<https://www.reddit.com/.json");
			saveSubredditsToPreference(context,subreddits);
		}
	}

	/**
	 * Writes "#2>" followed by each entry and a ">", for example "#2>Pics<url>Funny<url>", which
	 * fillSubredditsFromPreference parses back.
	 */
	public static void saveSubredditsToPreference(Context context,ArrayList<String> subreddits) {
		//version 2 save procedure
		SharedPreferences setting=PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor=setting.edit();
		StringBuilder sb=new StringBuilder();
		sb.append("#2>");
		for(String sub:subreddits) {
			sb.append(sub);
			sb.append('>');
		}
		editor.putString("saved_subreddits", sb.toString());
		editor.commit();
	}
	
	/**
	 * Applies pending removals first, so a marked name gets a new fragment instead of its stale
	 * cached one; any failure only shows a toast.
	 */
	void switchToFragment(final String subreddit) {
		try {
			//let's kill unused fragments!
			if(to_be_removed.size()>0) {
				for(String sub:to_be_removed) {
					frags.remove(sub);
				}
				to_be_removed.clear();
			}
			//we have a fragment for this subreddit?
			postsFragment=frags.get(subreddit);
			if(postsFragment==null) {
				postsFragment=PostsFragment.newInstance(subreddit);
				frags.put(subreddit, postsFragment);
			}
			// commitAllowingStateLoss lets this run after the state was saved, for example from
			// onActivityResult, without throwing.
			getSupportFragmentManager().beginTransaction().replace(R.id.fragments_holder,postsFragment).commitAllowingStateLoss();
		} catch(Exception e) {
			Toast.makeText(getApplicationContext(),"Error when switching fragment.", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//reload the subreddit list after returning from another activity
		try {
			// Read before the reload, while the old list still matches the spinner; with nothing
			// selected, get(-1) throws and the catch ends the method.
			String previous=subreddits.get(spinner.getSelectedItemPosition());
			loadSubredditList();
			int pos=subreddits.indexOf(previous);
			// When the full entry still exists, setSelection may fire no selection event because
			// the position did not change, so a marked entry is switched to by hand to rebuild it.
			if(pos>=0) {
				//selected subreddit still there, it may have changed names, so set it anyway..
				spinner.setSelection(pos);
				//..but if it was not deleted, we need to switchToFragment manually so it can be refreshed
				if(subreddits.get(spinner.getSelectedItemPosition()).equals(previous) && to_be_removed.contains(previous))
					switchToFragment(previous);
			} else {
				//selected subreddit deleted
				//spinner.onSelected(0) may not be called, so switch manually
				spinner.setSelection(0);
				// A deleted or renamed entry falls back to the first entry, which always exists
				// after the reload.
				switchToFragment(subreddits.get(0));
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Removal waits until the next switchToFragment, which checks this list before reusing a
	 * fragment.
	 */
	public static void destroyFragByName(String subreddit) {
		//removal from frags is deferred to switchToFragment
		to_be_removed.add(subreddit);
	}
	
	@Override
	public void onBackPressed() {
		try {
			// The activity closes only while the fragment is visible; otherwise the fragment is
			// put back, and any exception, such as having no fragment yet, falls back to the
			// default back action.
			if(postsFragment.isVisible()) {
			    //drop cached fragments
				postsFragment=null;
			    frags.clear();
				to_be_removed.clear();
			    super.onBackPressed();
			} else {
				//we're still here, restore state
				getSupportFragmentManager().beginTransaction().replace(R.id.fragments_holder,postsFragment).commit();
			}
		} catch (Exception e) {
			super.onBackPressed();
		}
	}
	
}
