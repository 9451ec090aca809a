/*
 * Builds and drives a right-hand drawer panel: a fixed search bar on top (open-stream and refresh
 * icons, and a search box with history suggestions) over a ViewFlipper whose pages showNextLayout
 * creates the first time each is asked for. The pages are a tab pager whose fragments include live
 * stream, local video and recording pages, a search results list with two filter spinners, the
 * channel list of one playlist, and a form for opening a stream by URL. currentLayout records
 * which page id is shown and drives both the slide animations and onBackPress. A search goes
 * through search, which stops any earlier Global.taskSearch, clears the results and fills
 * adapterSearch when its task completes, while both lists fetch further rows in blocks of 20 on
 * load-more. Outside events reach the tab fragments through fragmentAdapter, and a
 * ChannelsOfUserView can be laid over everything and dropped again on back press.
 */
package com.bridalio.menudrawer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.internal.widget.TintSpinner;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.ViewFlipper;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.bridalio.Interface.IAsyncTask.ITask;
import com.bridalio.Interface.IAsyncTask.setOnCompeteTask;
import com.bridalio.Interface.IAsyncTask.setOnPreExecute;
import com.bridalio.Interface.IListAdapter;
import com.bridalio.activity.MainActivity;
import com.bridalio.data.Channel;
import com.bridalio.data.Global;
import com.bridalio.data.Playlist;
import com.bridalio.data.SearchHistory;
import com.bridalio.data.User;
import com.bridalio.fragment.LiveStreamFragment;
import com.bridalio.fragment.LocalVideoFragment;
import com.bridalio.fragment.RecordingFragment;
import com.bridalio.player.R;
import com.bridalio.utils.AsyncTask;
import com.bridalio.utils.DisplayUtils;
import com.bridalio.utils.FragmentAdapterEX;
import com.bridalio.utils.ListAdapter;
import com.bridalio.utils.ListAdapter.BackItem;
import com.bridalio.utils.ListAdapter.ShowMore;
import com.bridalio.utils.Log;
import com.bridalio.utils.ServerManager;
import com.bridalio.utils.Toast;
import com.bridalio.utils.Tools;
import com.bridalio.view.control.CustomEditText;
import com.xlib.customlistview.LoadMoreListView;
import com.xlib.customlistview.LoadMoreListView.OnLoadMoreListener;
import com.xlib.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Clicks on ivOpenStream and ivRefresh arrive at onClick at the end of the class, where they are
 * told apart by their Integer tags.
 */
public class RightMenuDrawerView extends RelativeLayout implements View.OnClickListener{
	/**
	 * Page ids 0 to 4 name the flipper pages for showNextLayout, currentLayout and onBackPress;
	 * several of the same values are also set as view ids further down, where RelativeLayout rules
	 * look them up among the children of one parent.
	 */
	public static final int ID_FAV_CHANNEL = 0;
	public static final int ID_SEARCH = 1;
	public static final int ID_CHANNEL_OF_PLAYLIST_SEARCH = 2;
	public static final int ID_LIST = 3;
	public static final int ID_OPEN_STREAM = 4;
	/**
	 * View id of the search bar; the flipper below it is laid out BELOW this id.
	 */
	public static final int ID_SEARCH_ET_LAYOUT = 1;
	
	/**
	 * View ids for RelativeLayout rules. ivOpenStream carries id 4 (ID_OPEN_STREAM), which equals
	 * ID_PLAY_BTN, so the LEFT_OF ID_PLAY_BTN rule on ivRefresh places the refresh icon just left
	 * of the open-stream icon.
	 */
	public static final int ID_PLAY_BTN = 4;
	public static final int ID_REFRESH_BTN = 5;
	public static final int ID_SEARCH_ET = 6;

	//These value use for set index and position of childView when add it
	public int INDEX_FAV_CHANNEL = -1;
	/**
	 * Each stays -1 until showNextLayout first builds its page and then holds that page's child
	 * index in flipper. The index follows the order in which pages were first shown; the tab page
	 * is built by the constructor and so gets 0.
	 */
	public int INDEX_SEARCH = -1;
	public int INDEX_PLAYLIST_CHANNEL_SEARCH = -1;
	public int INDEX_LOCAL_CHANNEL = -1;
	public int INDEX_OPEN_STREAM = -1;
	
	public static final int INDEX_RECORDING = 2;

	public static final int BACKGROUND = 0xFF292930;
	public static final int BG_SEARCH_BAR = 0xFF2D3138;
	public static final int COLOR_TEXT_NORMAL = 0xFF666666;
	public static final int COLOR_PLAYLIST = 0xFFffffff;
	public static final int COLOR_CATEGORY = 0xFFC0C0C0;
	public static final int COLOR_TEXT_ACTIVE = 0xFF167B1F;
	
	/**
	 * Search types passed to search and on to ServerManager.search; SEARCH_LOCAL is answered by
	 * Channel.searchLocalChannel instead of the server.
	 */
	public static final int SEARCH_ALL = 0;
	public static final int SEARCH_BY_CHANNEL = 1;
	public static final int SEARCH_BY_PLAYLIST = 2;
	public static final int SEARCH_BY_CODE = 3;
	public static final int SEARCH_LOCAL = 4;
	public static final int SEARCH_BY_BROADCAST = 5;
	

	public static final int ITEM_REFRESH = 0;
	public static final int ITEM_OPEN_STREAM = 1;
	
	/**
	 * Integer tags set on the two header icons; onClick switches on these values.
	 */
	public static final int TAG_REFRESH = 0;
	public static final int TAG_OPEN_STREAM = 1;

	public ImageView ivOpenStream;

	ImageView ivRefresh;

	ViewFlipper flipper;
	/**
	 * Page id currently displayed, -1 until the constructor shows the tab page. showNextLayout
	 * reads it as the old page when choosing animations and whether to flip, and overwrites it at
	 * the end.
	 */
	int currentLayout = -1;
	Object callbackSetting;
	Object param;
	
	RelativeLayout rlFavChannel;
	
	LoadMoreListView lvSearch;
	ListAdapter adapterSearch;

	LoadMoreListView lvChannelSearch;
	ListAdapter adapterChannelOfPlaylist;

	/**
	 * The search bar row, holding the separator line, the two icons and searchEdit.
	 */
	public RelativeLayout searchEditLayout;
	public CustomEditText searchEdit;
	IMenuDrawer.setOnItemClickListener onItemClick;

	/**
	 * Current search type. search, the filter spinners and showNextLayout (when leaving the tabs)
	 * write it; the load-more task and the search completion handler read it when they run, not
	 * when they were created.
	 */
	int searchType = SEARCH_ALL;
	
	/**
	 * Last query text. The text watcher overwrites it on every keystroke, so load-more and the
	 * filter spinners search with whatever is typed now, even before the search action is pressed.
	 */
	String sSearch;
	Spinner sFilter1;
	Spinner sFilter2;
	Context context;
	MainActivity controller;
	int width;
	int height;
	int height_search_layout;
	
	/**
	 * Drop-down suggestions for searchEdit; onSearchBtnClick refills it from SearchHistory after
	 * each search.
	 */
	ArrayAdapter<String> adapterSearchSuggestion;
	/**
	 * Overlay added on top of the whole panel by showChannelsOfUserView; it stays set while its
	 * exit animation runs and is cleared when that animation ends.
	 */
	ChannelsOfUserView channelsOfUserView;
	/**
	 * The whole view tree is built here, so width and height must already be the panel's size:
	 * they size the tab fragments and the list adapters when those pages are first created.
	 */
	public RightMenuDrawerView(Context context,int width,int height, MainActivity mainActivity) {
		super(context);
		this.context = context;
		this.width = width;
		this.height = height;
		this.controller = mainActivity;
		addView();
	}

	public void setController(MainActivity controller){
		this.controller = controller;
	}
	
	/**
	 * Plays the push-down exit animation on the current overlay and removes it only once the
	 * animation has ended, unbinding its drawables first; nothing happens when no overlay is
	 * shown.
	 */
	public void removeChannelfOfUserView(){
		if(channelsOfUserView != null){
			final ChannelsOfUserView removing = channelsOfUserView;
			Animation ani = AnimationUtils.loadAnimation(context, R.anim.push_down_out);
			ani.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					DisplayUtils.unbindDrawables(removing, false);
					removeView(removing);
					if(channelsOfUserView == removing) channelsOfUserView = null;
				}
			});
			channelsOfUserView.startAnimation(ani);
		}
	}
	
	/**
	 * A new view is added at once while any old one is still animating out; the old one's end
	 * callback then removes only that old view and leaves the field on the new one.
	 */
	public void showChannelsOfUserView(User user){
		if(channelsOfUserView != null){
			removeChannelfOfUserView();
		}
		channelsOfUserView = new ChannelsOfUserView(context, user,controller);
		channelsOfUserView.setController(controller);
		addView(channelsOfUserView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * True when the displayed flipper child is the tab page, judged by child index rather than by
	 * currentLayout.
	 */
	public boolean isFavChannelShow(){
		return flipper.indexOfChild(flipper.getCurrentView()) == INDEX_FAV_CHANNEL;
	}

	public int getCurrentLayoutShowing() {
		return currentLayout;
	}

	/**
	 * Returns true when the press was handled here. A shown overlay is dismissed first; otherwise
	 * the playlist page goes back to search, the search and open-stream pages go back to the tabs,
	 * and on the tabs the current fragment decides if it is a LiveStreamFragment or
	 * LocalVideoFragment. Any other fragment, or currentLayout -1, leaves the result false.
	 */
	public boolean onBackPress() {
		boolean result = false;
		int id = getCurrentLayoutShowing();
		if(channelsOfUserView != null){
			removeChannelfOfUserView();
			result = true;
		}else if (id == ID_CHANNEL_OF_PLAYLIST_SEARCH) {
			showNextLayout(ID_SEARCH, -1, -1, null);
			result = true;
		} else if (id == ID_SEARCH) {
			showNextLayout(ID_FAV_CHANNEL, -1, -1, null);
			result = true;
		}else if (id == ID_OPEN_STREAM) {
			showNextLayout(ID_FAV_CHANNEL, -1, -1, null);
			result = true;
		}else if(id == ID_FAV_CHANNEL){
			// Only these two fragment types get a say; a RecordingFragment on screen yields false
			// so the caller handles the press.
			Fragment frag = fragmentAdapter.getFragment(pager.getCurrentItem());
			if(frag instanceof LiveStreamFragment){
				result = ((LiveStreamFragment) frag).onBackPressed();
			}else if(frag instanceof LocalVideoFragment){
				result = ((LocalVideoFragment) frag).onBackPressed();
			}
		}
		return result;
	}

	/**
	 * Builds the search bar and the flipper. Sizes derive from a 40dp bar height: with 40dp = 80px
	 * the search box is 80*5/6 = 66px tall (integer division), its text size is (int)(66/2.2) =
	 * 30px, and each icon is 80*2/3 = 53px square.
	 */
	private void addView() {

		int margin = DisplayUtils.dpToPixels(10);

		height_search_layout = DisplayUtils.dpToPixels(40);
		int height_search_edit = height_search_layout*5/6;
		int width_search_edit = width;
		
		searchEditLayout = new RelativeLayout(context);
		searchEditLayout.setId(ID_SEARCH_ET_LAYOUT);
		
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, height_search_layout);
		addView(searchEditLayout,lp);
		
		View seperator = new View(context);
		
		seperator.setBackgroundColor(0x20d3d3d3);
		LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dpToPixels(1));
		lp1.addRule(ALIGN_PARENT_BOTTOM);
		searchEditLayout.addView(seperator,lp1);
		
		ivOpenStream = new ImageView(context);
		ivOpenStream.setTag(TAG_OPEN_STREAM);
		ivOpenStream.setAdjustViewBounds(true);
		ivOpenStream.setImageDrawable(DisplayUtils.createStateList(context,
				R.drawable.ic_menu_add, R.drawable.ic_menu_add_active));
		ivOpenStream.setId(ID_OPEN_STREAM);

		LayoutParams lp2 = new LayoutParams(height_search_layout * 2 / 3,
				height_search_layout * 2 / 3);
		lp2.addRule(CENTER_VERTICAL);
		lp2.addRule(ALIGN_PARENT_RIGHT);
		lp2.rightMargin = DisplayUtils.dpToPixels(5);
		searchEditLayout.addView(ivOpenStream, lp2);
		
		
		ivOpenStream.setOnClickListener(this);

		ivRefresh = new ImageView(context);
		ivRefresh.setAdjustViewBounds(true);
		ivRefresh.setTag(TAG_REFRESH);
		ivRefresh.setImageDrawable(DisplayUtils.createStateList(context,
				R.drawable.ic_menu_refresh, R.drawable.ic_menu_refresh_active));
		ivRefresh.setId(ID_REFRESH_BTN);
		
		LayoutParams lp3 = new LayoutParams(height_search_layout * 2 / 3,
				height_search_layout * 2 / 3);
		lp3.addRule(CENTER_VERTICAL);
		lp3.rightMargin = DisplayUtils.dpToPixels(5);
		// Anchors the refresh icon to the left of the open-stream icon, whose id is also 4.
		lp3.addRule(LEFT_OF,ID_PLAY_BTN);
		lp3.addRule(CENTER_VERTICAL);
		searchEditLayout.addView(ivRefresh,lp3 );
		ivRefresh.setOnClickListener(this);

		searchEdit = new CustomEditText(context, width_search_edit, height_search_edit, true,
				height_search_edit*3/5);
		searchEdit.clearFocus();
		searchEdit.setId(ID_SEARCH_ET);
		searchEdit.setHintTextColor(0xaaffffff);
		searchEdit.setPadding(margin / 2, 0, margin / 2, 0);
		searchEdit.setGravity(Gravity.CENTER_VERTICAL);
		searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		
		// With no stored history the suggestion adapter starts from an empty array, so later add
		// calls in onSearchBtnClick still have an adapter to fill.
		ArrayList<String> history = SearchHistory.getHistoryFromMemory(context);
		if (history != null) {
			// toArray allocates a new array sized to the list.
			String[] array = history.toArray(new String[0]);
			
			adapterSearchSuggestion = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line,array );
		} else {
			adapterSearchSuggestion = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line,new String[]{} );
		}
		searchEdit.setAdapter(adapterSearchSuggestion);
		// Choosing a suggestion runs the same path as pressing search, reading the box text that
		// the suggestion has filled in.
		searchEdit.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onSearchBtnClick();
			}
			
		});
		// Every listed action id starts a search; the listener returns true for any action, so the
		// keyboard never handles the action itself.
		searchEdit.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// run the search on any keyboard action
				if ((actionId == EditorInfo.IME_ACTION_GO)||(actionId == EditorInfo.IME_ACTION_DONE)||(actionId == EditorInfo.IME_ACTION_NEXT)||
					(actionId == EditorInfo.IME_ACTION_SEARCH)||(actionId == EditorInfo.IME_ACTION_SEND)||(actionId == EditorInfo.IME_ACTION_UNSPECIFIED)) {
					onSearchBtnClick();
				}
			    return true;
			}
		});
		searchEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Log.i("on click");
				// Tapping the box opens the search page only after that page has been built once;
				// before that a tap does nothing here.
				if(INDEX_SEARCH != -1)
				showNextLayout(ID_SEARCH, width, (height - height_search_layout),null);
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.i("on text change = " + s );
				// Keeps sSearch in step with the box, so later load-more and filter changes use
				// the typed text.
				sSearch = s.toString();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				Log.i("beforeTextChanged = " + s );
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				Log.i("afterTextChanged = " + s );
				
			}
		});
		searchEdit.setSingleLine();
		searchEdit.setTextColor(Color.WHITE);
		searchEdit.setHint("Search live stream");
		searchEdit.setBackgroundColor(Color.TRANSPARENT);
		DisplayUtils.setTextSizeForView(searchEdit, (int) (height_search_edit/ 2.2f));
		DisplayUtils.setSoftKeyboardForView(context, searchEdit, false);
		// Width -1 (MATCH_PARENT) combined with LEFT_OF the refresh icon makes the box span from
		// the left edge up to the icons.
		RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(-1, height_search_edit);
		lp4.addRule(LEFT_OF,ID_REFRESH_BTN);
		lp4.addRule(CENTER_VERTICAL);
		searchEditLayout.addView(searchEdit,lp4); 
		
		flipper = new ViewFlipper(context);
		LayoutParams lp5 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp5.addRule(BELOW,ID_SEARCH_ET_LAYOUT);
		addView(flipper, lp5);
		// The tab page is built here, before any other page, which is what makes INDEX_FAV_CHANNEL
		// 0.
		showNextLayout(ID_FAV_CHANNEL, width, height - height_search_layout,null);
		addViewDone();
	}

	private void addViewDone() {
	}
	
	
	
	ShowcaseView showcase;
	/**
	 * Builds the showcase once, anchored on searchEdit with this view as its click listener; later
	 * calls only replace the title, text or button label that are passed non-null.
	 */
	private void openShowcaseForView(View view,String title,String text,String textButton) {
		if(showcase == null){
			showcase = new ShowcaseView.Builder(controller)
			.setTarget(new ViewTarget(searchEdit))
	        .setOnClickListener(this)
	        .build();
		}
		if(title != null){
			showcase.setContentTitle(title);
		}
		if(text != null){
			showcase.setContentText(text);
		}
		if(textButton != null){
			showcase.setButtonText(textButton);
		}
		
	}

	ViewPager pager;
	TabPageIndicator tabPager = null;
	FragmentAdapterEX fragmentAdapter;
	
	/**
	 * Shows the page with the given id, building it first if its index is still -1. width and
	 * height are read only while a page is built, so the -1 sizes passed by the back paths have no
	 * effect on pages that already exist.
	 */
	public void showNextLayout(int id, int width, int height,Object param) {
		// Animations depend on the pair (old page, new page): tabs to search and search to
		// playlist slide in from the right, the two reverse steps slide in from the left, and
		// every other pair, including the first call while currentLayout is -1, fades.
		if(currentLayout == ID_FAV_CHANNEL && id == ID_SEARCH){
			flipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_out));
		}
		else if(currentLayout == ID_SEARCH && id == ID_CHANNEL_OF_PLAYLIST_SEARCH){
			flipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_out));
		}else if(currentLayout == ID_CHANNEL_OF_PLAYLIST_SEARCH && id == ID_SEARCH){
			flipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_out));
		}else if(currentLayout == ID_SEARCH && id == ID_FAV_CHANNEL){
			flipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_out));
		}
		else{
			flipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
		}
		//the refresh button is only shown on the tab layout
		if(id == ID_FAV_CHANNEL){
			if(ivRefresh!= null && ivRefresh.getVisibility() != View.VISIBLE){
				ivRefresh.setVisibility(View.VISIBLE);
			}
		}else{
			if(ivRefresh!= null && ivRefresh.getVisibility() == View.VISIBLE){
				ivRefresh.setVisibility(View.GONE);
			}
		}
		
		//create the needed layout the first time it is shown (its index is still -1)
		if (id == ID_FAV_CHANNEL) {
			if (INDEX_FAV_CHANNEL == -1) {
				LayoutInflater mInflater = (LayoutInflater) context
				        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				//tab view holding the live stream, local video and recording pages
				rlFavChannel = (RelativeLayout) mInflater.inflate(R.layout.media_tabs, null, false);
				
				
				flipper.addView(rlFavChannel);
				// findViewById searches this view's descendants, so the tab indicator and pager
				// can only be found after rlFavChannel has been added to the flipper on the line
				// above.
				tabPager = (TabPageIndicator) findViewById(R.id.tab_page_indicator);
				
				tabPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					int onPageScrollStateChanged = 0;
		            @Override
		            public void onPageScrollStateChanged(int state) {
		                this.onPageScrollStateChanged = state;
		                Log.i("onPageScrollStateChanged = "+state);
		            }

		            @Override
		            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		            }

		            @Override
		            public void onPageSelected(int position) {
		                Log.i("page change = "+position);
		                // The search box hint follows the selected tab: 0 live stream, 1 local
		                // video, 2 recorded video.
		                if(position == 1){
		                	searchEdit.setHint("Search local video");
		                }else if(position == 0){
		                	searchEdit.setHint("Search live stream");
		                }else if(position == 2){
		                	searchEdit.setHint("Search recorded video");
		                }
		            }
		        });
				pager = (ViewPager) findViewById(R.id.tab_pager);
				pager.setBackgroundColor(Color.TRANSPARENT);
				// The fragment pages get the given width and the given height less 44dp.
				fragmentAdapter = new FragmentAdapterEX(controller.getSupportFragmentManager(),0,null,width,height - DisplayUtils.dpToPixels(44));
				fragmentAdapter.setContents(new ArrayList<Object>(Arrays.asList(0,2,0)));
				fragmentAdapter.setPageTitle(new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.tab_right_bar))));
				pager.setAdapter(fragmentAdapter);
				
				tabPager.setViewPager(pager);
				
				// The page was just appended, so it is the flipper's last child.
				INDEX_FAV_CHANNEL = flipper.getChildCount() - 1;
			}
			// The flipper only moves when the page actually changes, so asking for the shown page
			// again plays no animation.
			if (currentLayout != id)
				flipper.setDisplayedChild(INDEX_FAV_CHANNEL);
		} else if (id == ID_SEARCH) {
			// Leaving the tabs picks the search type from the current tab: local video (1) or
			// recording (2) gives SEARCH_LOCAL, anything else SEARCH_ALL. onSearchBtnClick relies
			// on this running before its search.
			if(currentLayout == ID_FAV_CHANNEL){
				if(pager.getCurrentItem() == 1|| pager.getCurrentItem() == 2){
					searchType = SEARCH_LOCAL;
				}else{
					searchType = SEARCH_ALL;
				}
			}
			
			if (INDEX_SEARCH == -1) {
				
				RelativeLayout rlSearch = new RelativeLayout(context);
				
				int height_filter = height_search_layout;
				int padding = DisplayUtils.dpToPixels(5);
				RelativeLayout rlFilter = new RelativeLayout(context);
				rlFilter.setId(ID_PLAY_BTN);
				// A tap anywhere on the filter bar, including on the back arrow, returns to the
				// tab page.
				rlFilter.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						showNextLayout(ID_FAV_CHANNEL, -1, -1,null);
					}
				});
				rlFilter.setBackgroundResource(R.drawable.bg_row);
				rlFilter.setPadding(padding * 2, padding, padding, padding);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						-1, height_filter);
				lp.addRule(BELOW,ID_SEARCH_ET_LAYOUT);
				rlSearch.addView(rlFilter, lp);
				
				View vSepe = new View(context);
				vSepe.setId(ID_REFRESH_BTN);
				vSepe.setBackgroundResource(R.drawable.line_menu);
				RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dpToPixels(2));
				lp1.addRule(BELOW,ID_PLAY_BTN);
				rlSearch.addView(vSepe,lp1);
				
				// The separator is hidden but still carries ID_REFRESH_BTN, and lvSearch is laid
				// out BELOW that id.
				vSepe.setVisibility(View.GONE);
				sFilter2 = new TintSpinner(context);
				sFilter2.setId(ID_CHANNEL_OF_PLAYLIST_SEARCH);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
						android.R.layout.simple_spinner_dropdown_item,
						context.getResources().getStringArray(
								R.array.search_filter_2));
				sFilter2.setAdapter(adapter);
				sFilter2.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Spinner position to type follows the order of R.array.search_filter_2: 0
						// all, 1 channel, 2 broadcast, 3 playlist, 4 code. The same order is used
						// in the second filter's listener and in the selection restore at the end
						// of this branch.
						if(position == 0){
							searchType = SEARCH_ALL;
						}else if(position == 1){
							searchType = SEARCH_BY_CHANNEL;
						}else if(position == 2){
							searchType = SEARCH_BY_BROADCAST;
						}else if(position == 3){
							searchType = SEARCH_BY_PLAYLIST;
						}else if(position == 4){
							searchType = SEARCH_BY_CODE;
						}
						// Re-runs the query with the new type; search returns at once while
						// sSearch is null or empty, so an untouched box fetches nothing.
						search(sSearch, searchType,0);
						DisplayUtils.setSoftKeyboardForView(context, searchEdit, false);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
						-2, height_filter * 5 / 6);
				lp2.addRule(CENTER_VERTICAL);
				lp2.addRule(ALIGN_PARENT_RIGHT);
				rlFilter.addView(sFilter2, lp2);
				
				sFilter1 = new TintSpinner(context);
				sFilter1.setId(ID_SEARCH);
				ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(context,
						android.R.layout.simple_spinner_dropdown_item,
						context.getResources().getStringArray(
								R.array.search_filter_1));
				sFilter1.setAdapter(adapter2);

				sFilter1.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Position 0 is the server search: it shows the second filter and takes
						// its type from that spinner. Position 1 is the local search: it hides the
						// second filter (invisible, so it still keeps its place) and uses
						// SEARCH_LOCAL.
						if (position == 0) {
							if(sFilter2.getVisibility()!=View.VISIBLE){
								sFilter2.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
								sFilter2.setVisibility(View.VISIBLE);
							}
							// The second filter's position maps to a search type in the order of
							// R.array.search_filter_2, as in its own listener above.
							searchType = new int[] { SEARCH_ALL, SEARCH_BY_CHANNEL, SEARCH_BY_BROADCAST, SEARCH_BY_PLAYLIST, SEARCH_BY_CODE }[sFilter2.getSelectedItemPosition()];
							Log.i("searchType = "+searchType);
							search(sSearch, searchType,0);
						} else if (position == 1) {
							if(sFilter2.getVisibility() == View.VISIBLE){
								sFilter2.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
								sFilter2.setVisibility(View.INVISIBLE);
							}
							searchType = SEARCH_LOCAL;
							search(sSearch, searchType,0);
						}
						DisplayUtils.setSoftKeyboardForView(context, searchEdit, false);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
						-2, height_filter * 5 / 6);
				lp3.addRule(CENTER_VERTICAL);
				lp3.addRule(LEFT_OF, ID_CHANNEL_OF_PLAYLIST_SEARCH);
				lp3.rightMargin = padding * 2;
				rlFilter.addView(sFilter1, lp3);
				
				//ImageView for back
				ImageView ivBack = new ImageView(context);
				// The back arrow has no listener of its own; taps on it reach the filter bar's
				// click handler, which goes back to the tabs.
				ivBack.setImageResource(R.drawable.ic_back);
				ivBack.setId(ID_LIST);
				RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(height_filter*2/3, height_filter*2/3);
				lp4.addRule(CENTER_VERTICAL);
				rlFilter.addView(ivBack,lp4);
				
				lvSearch = new LoadMoreListView(context);
				// Load-more fetches the next 20 results using the row count already in
				// adapterSearch as the offset, with the current sSearch and searchType. A null
				// result shows a parse error, a String is shown as the error text, and an empty
				// list stops further load-more.
				lvSearch.setOnLoadMoreListener(new OnLoadMoreListener() {
					
					@Override
					public void onLoadMore() {
						AsyncTask task = new AsyncTask(context);
						task.setRunImmediately(true);
						task.setOnCompleteTaskListener(new setOnCompeteTask() {
							
							@Override
							public void onComplete(int command, MainActivity controller,
									Object result) {
								lvSearch.onLoadMoreComplete();
								if(result == null){
									Toast.show(context, R.string.error_parse_json_obj, 1);
								}else if(result instanceof String){
									Toast.show(context, (String)result,1);
								}else{
									ArrayList<Object> channels = (ArrayList<Object>)result;
									
									if(channels != null && channels.isEmpty()){
										Toast.show(context, R.string.not_more_channels, 1);
										lvSearch.setStopLoadMore(true);
									}else{
										
										adapterSearch.appendContents(channels);
										adapterSearch.notifyDataSetChanged();
									}
								}
							}
						});
						task.start(null,new ITask() {
							
							@Override
							public Object executeTask(Object param) {
								return ServerManager.search(context, sSearch, searchType,adapterSearch.getCount() , 20);
							}
						});
					}
				});
				lvSearch.setVerticalScrollBarEnabled(false);
				lvSearch.setDivider(null);
				lvSearch.setDividerHeight(DisplayUtils.dpToPixels(2));
				adapterSearch = new ListAdapter(context,
						2, null, width,
						height);
				adapterSearch.setController(controller);
				
				IListAdapter.setOnItemClickListener onItemSearchClick = new IListAdapter.setOnItemClickListener() {

					@Override
					public void onClick(int typeAdapter, Object param, int index) {
						// Row clicks are handled only when the context is a MainActivity. A
						// playlist opens its channel page, a channel is played through controller,
						// a back item restores adapterSearch, and a show-more row runs a search
						// limited to one type.
						if (context instanceof MainActivity) {
							if (param instanceof Playlist) {
								// Must run before lvChannelSearch and adapterChannelOfPlaylist are
								// used below, because the first call is what creates them.
								showNextLayout(ID_CHANNEL_OF_PLAYLIST_SEARCH,
										width,
										height - height_search_layout,null);
								// Saved for the playlist page's load-more, which fetches by this
								// id.
								playlistId = ((Playlist) param).getPlaylistId();
								lvChannelSearch.setStopLoadMore(false);
								
								int channelsNumber = ((Playlist) param).getChannelNumber();
								ArrayList<Channel> channels = ((Playlist) param).getChannels();
								// Three cases: a playlist reporting no channels shows only its
								// name as a back row; cached channels are shown at once after
								// their favourite flags are checked; otherwise the list is cleared
								// and the first 20 channels are fetched from the server.
								if(channelsNumber <= 0){
									ArrayList<Object> list = new ArrayList<Object>();
									list.add(new BackItem(-1,((Playlist) param).getName()));
									adapterChannelOfPlaylist.setContents(list);
									adapterChannelOfPlaylist.notifyDataSetChanged();
								}else if (channels != null) {
									for (Channel channel : channels) {
										Channel.checkFavChannel(channel);
									}
									ArrayList<Object> list = new ArrayList<Object>();
									list.add(new BackItem(-1,((Playlist) param).getName()));
									list.addAll(((Playlist) param).getChannels());
									adapterChannelOfPlaylist.setContents(list);
									adapterChannelOfPlaylist.notifyDataSetChanged();
								}
								else{
									adapterChannelOfPlaylist.setContents(null);
									adapterChannelOfPlaylist.notifyDataSetChanged();
									// Cancels any fetch still running for a previously opened
									// playlist, so only the latest playlist's task stays
									// referenced in Global.
									if(Global.taskGetChannelsByPlaylist != null){
										Global.taskGetChannelsByPlaylist.cancel(true);
									}
									Global.taskGetChannelsByPlaylist = new AsyncTask(context);
									Global.taskGetChannelsByPlaylist.setRunImmediately(true);
									Global.taskGetChannelsByPlaylist.setOnCompleteTaskListener(new setOnCompeteTask() {
										
										@Override
										public void onComplete(int command, MainActivity controller,
												Object result) {
											
											// On an error string or a null list the page still
											// gets a back row, with an empty title, so the user
											// can return to search.
											if (result instanceof String) {
												Toast.show(
														context,
														"Load channels error: "
																+ (String) result,
														1);
												ArrayList<Object> list = new ArrayList<Object>();
												list.add(new BackItem(-1,""));
												adapterChannelOfPlaylist.setContents(list);
												adapterChannelOfPlaylist.notifyDataSetChanged();
											} else {
												ArrayList<Channel> channels = (ArrayList<Channel>) result;
												if (channels == null) {
													Toast.show(context, R.string.error_no_channel, 1);
													ArrayList<Object> list = new ArrayList<Object>();
													list.add(new BackItem(-1,""));
													adapterChannelOfPlaylist
															.setContents(list);
													adapterChannelOfPlaylist
															.notifyDataSetChanged();
				    								
				    							} else {
				    								// Fetched channels take the playlist's user name,
				    								// get their favourite flag checked, and are added to
				    								// the playlist so reopening it takes the cached
				    								// branch above.
				    								for (Channel c : channels) {
				    									c.setUserName(((Playlist)param).getUserName());
				    								}
				    								for (Object channel : channels) {
				    									Channel.checkFavChannel(channel);
				    								}
				    								((Playlist)param).addChannels(channels,-1);

				    								ArrayList<Object> list = new ArrayList<Object>();
													list.add(new BackItem(-1,""));
													list.addAll((ArrayList<Channel>) result);
													adapterChannelOfPlaylist
															.setContents(list);
													adapterChannelOfPlaylist
															.notifyDataSetChanged();
				    							}
											}
										}
									});
									Global.taskGetChannelsByPlaylist.start(param, new ITask() {
										
										@Override
										public Object executeTask(Object param) {
											return ServerManager.getChannelsByPlaylist(context, ((Playlist) param).getPlaylistId(), 0, 20);
										}
									});
								}
							}else if (param instanceof Channel) {
								controller.onChannelClick((Channel) param);
							}else if(param instanceof BackItem){
								Log.i("on back press");
								// Putting adapterSearch back on lvSearch is the whole back step
								// for the search list; the page itself does not change.
								lvSearch.setAdapter(adapterSearch);
							}else if(param instanceof ShowMore){
								// Show-more rows are recognised by their exact display name; a
								// name not listed here does nothing.
								if(((ShowMore)param).name.equals("More channels")){
									search(sSearch, SEARCH_BY_CHANNEL,0);
								}else if(((ShowMore)param).name.equals("More playlists")){
									search(sSearch, SEARCH_BY_PLAYLIST,0);
								}else if(((ShowMore)param).name.equals("More channels by code")){
									search(sSearch, SEARCH_BY_CODE,0);
								}else if(((ShowMore)param).name.equals("More broadcasts")){
									search(sSearch, SEARCH_BY_BROADCAST,0);
								}
							}
						}
					}
				};
				adapterSearch.setOnItemClickListener(onItemSearchClick);
				adapterSearch.setOnItemLongClickListener(new IListAdapter.setOnItemLongClickListener() {
					
					@Override
					public void onLongClick(View view, int typeAdapter, Object param,
							int index) {
						if(param instanceof Channel){
						}
					}
				});
				lvSearch.setAdapter(adapterSearch);

				RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				lp5.addRule(BELOW,ID_REFRESH_BTN);
				rlSearch.addView(lvSearch,lp5);
				flipper.addView(rlSearch,new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				// Recorded only after the whole page is built and added, so it is the flipper's
				// last child.
				INDEX_SEARCH = flipper.getChildCount() - 1;
			}
			// Brings the spinners in line with searchType, using the reverse of the position
			// mapping above; for SEARCH_LOCAL the second spinner is only hidden. A selection that
			// changes reaches the spinner listeners, which search again with the text in sSearch.
			if(searchType == SEARCH_ALL){
				sFilter1.setSelection(0);
				sFilter2.setSelection(0);
			}else if(searchType == SEARCH_BY_CHANNEL){
				sFilter1.setSelection(0);
				sFilter2.setSelection(1);
			}else if(searchType == SEARCH_BY_PLAYLIST){
				sFilter1.setSelection(0);
				sFilter2.setSelection(3);
			}else if(searchType == SEARCH_BY_CODE){
				sFilter1.setSelection(0);
				sFilter2.setSelection(4);
			}else if(searchType == SEARCH_LOCAL){
				sFilter1.setSelection(1);
				sFilter2.setVisibility(View.INVISIBLE);
			}else if(searchType == SEARCH_BY_BROADCAST){
				sFilter1.setSelection(0);
				sFilter2.setSelection(2);
			}
			if (currentLayout != id)
				flipper.setDisplayedChild(INDEX_SEARCH);
		} else if (id == ID_CHANNEL_OF_PLAYLIST_SEARCH) {
			// Built on the first playlist click; its rows always begin with one back item, which
			// the load-more offset below takes into account.
			if (INDEX_PLAYLIST_CHANNEL_SEARCH == -1) {
				lvChannelSearch = new LoadMoreListView(context);
				lvChannelSearch.setOnLoadMoreListener(new OnLoadMoreListener() {
					
					@Override
					public void onLoadMore() {
						AsyncTask task = new AsyncTask(context);
						task.setRunImmediately(true);
						task.setOnCompleteTaskListener(new setOnCompeteTask() {
							
							@Override
							public void onComplete(int command, MainActivity controller,
									Object result) {
								lvChannelSearch.onLoadMoreComplete();
								
								if(result == null){
									Toast.show(context, R.string.error_parse_json_obj, 1);
								}else if(result instanceof String){
									Toast.show(context, (String)result,1);
								}else{
									ArrayList<Object> channels = (ArrayList<Object>)result;
									
									if(channels != null && channels.isEmpty()){
										Toast.show(context, R.string.not_more_channels, 1);
										lvChannelSearch.setStopLoadMore(true);
									}else{
										adapterChannelOfPlaylist.appendContents(channels);
										adapterChannelOfPlaylist.notifyDataSetChanged();
									}
								}
							}
						});
						task.start(null,new ITask() {
							
							@Override
							public Object executeTask(Object param) {
								// The offset is the channel count: the row count less the back item at the top.
								return ServerManager.getChannelsByPlaylist(context, playlistId, adapterChannelOfPlaylist.getCount() - 1, 20);
							}
						});
					}
				});
				lvChannelSearch.setVerticalScrollBarEnabled(false);
				lvChannelSearch.setDivider(null);
				lvChannelSearch.setDividerHeight(DisplayUtils.dpToPixels(2));
				adapterChannelOfPlaylist = new ListAdapter(context,
						3, null, width, height);
				adapterChannelOfPlaylist.setController(controller);
				IListAdapter.setOnItemClickListener onItemSearchClick = new IListAdapter.setOnItemClickListener() {

					@Override
					public void onClick(int typeAdapter, Object param, int index) {
						if (context instanceof MainActivity) {
							// A channel row is played; the back row returns to the search page
							// with the back-slide animation.
							if (param instanceof Channel) {
								controller.onChannelClick((Channel) param);
							}else if(param instanceof BackItem){
								Log.i("on back press");
								showNextLayout(ID_SEARCH, -1, -1, null);
							}
						}
					}
				};
				adapterChannelOfPlaylist.setOnItemClickListener(onItemSearchClick);
				adapterChannelOfPlaylist.setOnItemLongClickListener(new IListAdapter.setOnItemLongClickListener() {
					
					@Override
					public void onLongClick(View view, int typeAdapter, Object param,
							int index) {
						
					}
				});
				lvChannelSearch.setAdapter(adapterChannelOfPlaylist);
				flipper.addView(lvChannelSearch,new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				INDEX_PLAYLIST_CHANNEL_SEARCH = flipper.getChildCount() - 1;
			}
			if (currentLayout != id)
				flipper.setDisplayedChild(INDEX_PLAYLIST_CHANNEL_SEARCH);
		}else if (id == ID_OPEN_STREAM) {
			// Built once; the page is a scrolling form with a URL box, a help text and an open
			// button stacked below each other.
			if (INDEX_OPEN_STREAM == -1) {
				
				// These ids only need to differ among the form's own children, since the BELOW
				// rules look them up inside rlOpenStream.
				final int ID_URL = 1;
				final int ID_TEXT_HELP = 2;
				final int ID_OPEN_BTN = 3;
				RelativeLayout rlOpenStream = new RelativeLayout(context);
				ScrollView scrollView = new ScrollView(context);
				scrollView.addView(rlOpenStream);
				flipper.addView(scrollView,new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				// The index can be taken before the form's children are added because the scroll
				// view is already the flipper's last child.
				INDEX_OPEN_STREAM = flipper.getChildCount()-1;
				final int heightUrl = DisplayUtils.dpToPixels(40);
				final int margin = DisplayUtils.dpToPixels(5);
				final CustomEditText etUrl = new CustomEditText(context, -1, heightUrl, false,
						heightUrl/2);
				etUrl.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Updates the box's clear button on each text change.
						etUrl.handleClearButton();
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						
					}
				});
				etUrl.setBackgroundResource(R.drawable.bg_search_layout);
				etUrl.setPadding(margin, 0, margin, 0);
				etUrl.setId(ID_URL);
				etUrl.setGravity(Gravity.CENTER_VERTICAL);
				etUrl.setImeOptions(EditorInfo.IME_ACTION_DONE);
				etUrl.setSingleLine();
				etUrl.setTextColor(Color.WHITE);
				etUrl.setHint(R.string.enter_url);
				DisplayUtils.setTextSizeForView(etUrl, (int) (heightUrl / 2.2f));
				DisplayUtils.setSoftKeyboardForView(context, etUrl, false);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1,heightUrl);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				lp.leftMargin = margin;
				lp.rightMargin = margin;
				lp.topMargin = DisplayUtils.dpToPixels(20);
				rlOpenStream.addView(etUrl,lp); 
				
				TextView tvHelp = new TextView(context);
				tvHelp.setId(ID_TEXT_HELP);
				tvHelp.setPadding(margin, margin, margin, margin);
				tvHelp.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));
				tvHelp.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (heightUrl/ 2.2f));
				tvHelp.setTextColor(0xffc0bfbf);
				tvHelp.setGravity(Gravity.LEFT);
				tvHelp.setText(R.string.format_support);
				RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(-1,-2);
				lp1.topMargin = DisplayUtils.dpToPixels(20);
				lp1.leftMargin = DisplayUtils.dpToPixels(20);
				lp1.rightMargin = DisplayUtils.dpToPixels(20);
				lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
				lp1.addRule(RelativeLayout.BELOW,ID_URL);
				rlOpenStream.addView(tvHelp, lp1);
				
				Button open = new Button(context);
				open.setText(R.string.open_stream);
				open.setId(ID_OPEN_BTN);
				open.setTextColor(Color.WHITE);
				open.setTextSize(15.0f);
				RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(-1,-2);
				lp2.leftMargin = margin;
				lp2.rightMargin = margin;
				lp2.addRule(RelativeLayout.BELOW,ID_TEXT_HELP);
				lp2.topMargin = DisplayUtils.dpToPixels(20);
				rlOpenStream.addView(open,lp2);
				open.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String url = etUrl.getText().toString();
						// An empty URL only shows a toast; any other text, unchecked, is wrapped
						// in a new channel of type 2 named "New Channel" and handed to controller
						// to play.
						if(url.equals("")){
							Toast.show(context, "Empty URL!", 0);
						}else{
							Channel channel = new Channel();
							channel.setType(2);
							channel.setUrl(url);
							channel.setName("New Channel");
							controller.playWithChannel(channel);
							DisplayUtils.setSoftKeyboardForView(context, etUrl, false);
						}
					}
				});
			}
			if (currentLayout != id)
				flipper.setDisplayedChild(INDEX_OPEN_STREAM);
		}
		currentLayout = id;
	}

	/**
	 * Runs the typed query: returns without doing anything on empty text, otherwise hides the
	 * keyboard and drop-down, shows the search page, searches, and records the query in the
	 * history.
	 */
	public void onSearchBtnClick() {
		searchEdit.dismissDropDown();
		sSearch = searchEdit.getText().toString();
		if (sSearch == null || sSearch.equals("")) {
			return;
		}
		DisplayUtils.setSoftKeyboardForView(context, searchEdit, false);
		searchEdit.dismissDropDown();
		// Shown before searching so that, coming from the tabs, searchType is first reset from the
		// current tab.
		showNextLayout(ID_SEARCH, width, height - height_search_layout, null);
		// a six digit number is searched as a channel code
		if(Tools.isNumeric(sSearch) && sSearch.length() == 6){
			search(sSearch, SEARCH_BY_CODE,0);
		}
		else{
			search(sSearch, searchType,0);
		}
		SearchHistory.addHistory(context, sSearch);

		// The suggestion list is rebuilt from the stored history only when that history is
		// non-empty; otherwise the old suggestions stay.
		String[] suggestion = SearchHistory.getHistorys(context);
		if (suggestion != null && suggestion.length > 0) {
			adapterSearchSuggestion.clear();
			for (String s : suggestion) {
				adapterSearchSuggestion.add(s);
			}
		}
	}
	/**
	 * Each refresh helper looks its fragment up by the fragment's POSITION and calls it only when
	 * the type matches, which also skips a null lookup.
	 */
	public void refreshUserChannel() {
		Fragment frag = fragmentAdapter.getFragment(LiveStreamFragment.POSITION);
		if(frag instanceof LiveStreamFragment){
			((LiveStreamFragment)frag).getLiveStream(true);
		}
	}
	
	public void refreshLocalVideo() {
		Fragment frag = fragmentAdapter.getFragment(LocalVideoFragment.POSITION);
		if(frag instanceof LocalVideoFragment){
			((LocalVideoFragment)frag).getLocalVideo(true);
		}
	}
	
	public void refreshRecordingVideo() {
		Fragment frag = fragmentAdapter.getFragment(RecordingFragment.POSITION);
		if(frag instanceof RecordingFragment){
			((RecordingFragment)frag).getRecordingVideo(true);
		}
	}
	
	/**
	 * Hands out the pager's fragment at that position as fragmentAdapter returns it.
	 */
	public Fragment getFragment(int position) {
		return fragmentAdapter.getFragment(position);
	}
	
	public void notifyUserChannelChange(){
		Fragment frag = fragmentAdapter.getFragment(LiveStreamFragment.POSITION);
		if(frag instanceof LiveStreamFragment){
			((LiveStreamFragment)frag).notifyLiveStreamChange();
		}
	}
	
	/**
	 * The parameter shadows the currentLayout field, so the caller chooses which list to refresh;
	 * for the tab page it reloads the user's channels through Channel.getUserChannelWithCategory
	 * instead of notifying an adapter.
	 */
	public void notifyDataSetChangedAfterPreviewOneChannel(int currentLayout) {
		if (currentLayout == ID_FAV_CHANNEL) {
			Channel.getUserChannelWithCategory(context);
		} else if (currentLayout == ID_SEARCH)  {
			if(adapterSearch != null)adapterSearch.notifyDataSetChanged();
		}else if (currentLayout == ID_CHANNEL_OF_PLAYLIST_SEARCH)  {
			if(adapterChannelOfPlaylist != null)adapterChannelOfPlaylist.notifyDataSetChanged();
		}
	}

	/**
	 * Redraws the search results only; the other lists are left as they are.
	 */
	public void onConfigrationChange() {
		if(adapterSearch != null)adapterSearch.notifyDataSetChanged();
		
	}

	/**
	 * Playlist whose channels the playlist page is showing, set when a playlist row is clicked.
	 */
	int playlistId;
	/**
	 * Starts a search for name with the given type and offset, showing the search page first. A
	 * null or empty name returns before anything changes. name and type are also stored in sSearch
	 * and searchType so load-more and the completion handler continue the same query.
	 */
	public void search(final String name,final int type,final int startIndex) {
		Log.i("search channels with name=" + name);
		if (name == null || name.length() == 0)
			return;
		sSearch = name;
		searchType = type;
		showNextLayout(ID_SEARCH, width,
				height - height_search_layout,null);
		// Reattaches adapterSearch unless getAdapter already reports it, since the list must show
		// search results when the task completes.
		if(!lvSearch.getAdapter().equals(adapterSearch))
			lvSearch.setAdapter(adapterSearch);
		// Only one search task is kept: the earlier one is stopped before Global.taskSearch is
		// replaced.
		if (Global.taskSearch != null) {
			Global.taskSearch.stop();
		}
		Global.taskSearch = new AsyncTask(context);
		Global.taskSearch.setRunImmediately(true);
		Global.taskSearch.setOnPreExcute(new setOnPreExecute() {

			@Override
			public void onPreExucute(Object pram) {
				// The old results are cleared and load-more is off until the completion handler
				// decides whether this result type pages.
				lvSearch.setStopLoadMore(true);
				adapterSearch.setContents(null);
				adapterSearch.notifyDataSetChanged();
			}
		});
		Global.taskSearch.setOnCompleteTaskListener(new setOnCompeteTask() {

			@Override
			public void onComplete(int command, MainActivity controller,Object result) {
				// A String result is an error text, shown in the list as its only content with
				// load-more off.
				if(result instanceof String){
					lvSearch.setStopLoadMore(true);
					adapterSearch.setContents(((String)result));
					adapterSearch.notifyDataSetChanged();
				}else{
					ArrayList<Object> returnedList = (ArrayList<Object>)result;
					if (returnedList != null && !returnedList.isEmpty()) {
						for (Object channel : returnedList) {
							Channel.checkFavChannel(channel);
						}
						// Only the single-type searches (channel, playlist, code, broadcast)
						// continue with load-more; SEARCH_ALL and SEARCH_LOCAL results are shown
						// as one block.
						if(searchType!= SEARCH_ALL && searchType != SEARCH_LOCAL){
							lvSearch.setStopLoadMore(false);
						}else{
							lvSearch.setStopLoadMore(true);
						}
						adapterSearch.setContents(returnedList);
					} else {
						
						// An empty or null list shows the no-result text in place of rows.
						adapterSearch.setContents(context.getString(R.string.no_result));
						lvSearch.setStopLoadMore(true);
					}
					adapterSearch.notifyDataSetChanged();
				}
			}
					
				
		});
		Global.taskSearch.start(null,new ITask() {
			
			@Override
			public Object executeTask(Object param) {
				// For example search("news", SEARCH_BY_CHANNEL, 0) asks the server for offset 0
				// and a page of 20, whereas SEARCH_LOCAL ignores startIndex and the page size.
				return type == SEARCH_LOCAL?Channel.searchLocalChannel(name):ServerManager.search(context, name, type,startIndex,20);
			}
		});
	}

	public void notifyLocalChannelChange() {
		Fragment frag = fragmentAdapter.getFragment(LocalVideoFragment.POSITION);
		
		if(frag instanceof LocalVideoFragment){
			((LocalVideoFragment)frag).notifyLocalVideoChange();
		}
	}

	public void notifyWhenOneLocalChannelDeleted(Channel channel) {
		// The results list is updated only while it is the displayed page.
		if(currentLayout == ID_SEARCH){
			adapterSearch.removeItem(channel);
			adapterSearch.notifyDataSetChanged();
		}
		notifyLocalChannelChange();
		notifyRecordingChannelChange();
	}

	/**
	 * A rename needs only a redraw of the search results when they are on screen; the local video
	 * and recording tabs are told as well.
	 */
	public void notifyWhenOneLocalChannelRenamed() {
		if(currentLayout == ID_SEARCH){
			adapterSearch.notifyDataSetChanged();
		}
		
		notifyLocalChannelChange();
		notifyRecordingChannelChange();
	}

	/**
	 * Refreshes only the list behind the currently displayed page; the open-stream page, and
	 * currentLayout -1, do nothing.
	 */
	public void notifyCurrentChannelChange() {
		if (currentLayout == ID_FAV_CHANNEL) {
			notifyUserChannelChange();
		} else if (currentLayout == ID_SEARCH )  {
			if(adapterSearch != null)adapterSearch.notifyDataSetChanged();
		}else if (currentLayout == ID_CHANNEL_OF_PLAYLIST_SEARCH)  {
			if(adapterChannelOfPlaylist != null)adapterChannelOfPlaylist.notifyDataSetChanged();
		}
	}

	/**
	 * Passes the change to the recording tab when that fragment exists.
	 */
	public void notifyRecordingChannelChange() {
		Fragment frag = fragmentAdapter.getFragment(RecordingFragment.POSITION);
		
		if(frag instanceof RecordingFragment){
			((RecordingFragment)frag).notifyRecordingVideoChange();
		}
	}

	public void logout() {
		if(fragmentAdapter != null){
			
		}
	}

	public void suggestChannelsSearcher() {
	}

	/**
	 * Views without an Integer tag are ignored. The open-stream icon asks controller to add a
	 * stream, if a controller is set; the refresh icon reloads whichever tab fragment is current.
	 */
	@Override
	public void onClick(View v) {
		if(v.getTag() instanceof Integer) {
			int tag = (Integer) v.getTag();
			if(tag == TAG_OPEN_STREAM){
				if(controller != null){
					controller.onAddOneStreamClickListener();
				}
			}else if(tag == TAG_REFRESH){
				// The refresh acts on the tab selected in the pager, even when another flipper
				// page is on screen.
				Fragment frag = fragmentAdapter.getFragment(pager.getCurrentItem());
				if(frag instanceof LocalVideoFragment){
					((LocalVideoFragment)frag).refreshLocalVideo(true);
				}else if(frag instanceof LiveStreamFragment){
					((LiveStreamFragment)frag).getLiveStream(true);
				}
				else if(frag instanceof RecordingFragment){
					((RecordingFragment)frag).getRecordingVideo(true);
				}
			}
		}
	}
}
