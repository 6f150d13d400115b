/*
 * Shows a news screen built from a carousel header plus recommended and plain article lists inside
 * a pull-to-refresh ListView, filled first from a SharedPreferences cache and then from three
 * server requests. Each request's callback posts a Message to the shared handler, which updates
 * the adapters, writes the raw JSON body back to the cache and, once all three response flags are
 * set, hides the loading view and checks for empty data. Pull-down reruns all three requests,
 * while pull-up appends another page of plain articles from plainArticleIndex. Carousel
 * auto-advance runs from a Timer started by startAD and stopped by cancelAD. Tapping an article
 * logs a statistic event and opens a detail screen, whose returned comment count is written back
 * in onActivityResult.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.business.voice.vo.ArticleBasicVo;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.serveragent.BaseAgent;
import com.zalneno.smw.serveragent.ServerAgentStatus;
import com.zalneno.smw.serveragent.VoiceInformationAgent;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.activity.VoiceInfoArticleDetailActivity;
import com.zalneno.smw.ui.activity.VoiceInfoImageArticleDetailActivity;
import com.zalneno.smw.ui.adapter.NewCarouselPagerAdapter;
import com.zalneno.smw.ui.adapter.VoiceInformationListAdapter;
import com.zalneno.smw.ui.widget.CircleView;
import com.zalneno.smw.ui.widget.CircleViewPager;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.DateUtil;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Kept as one shared instance through getInstance; its inflated view is also kept in flContent and
 * reused by later onCreateView calls instead of being inflated again.
 */
public class VoiceInformationFragment extends BaseFragment implements OnClickListener,OnLayoutChangeListener{
	
	/**
	 * Read once when the class loads; startAD and cancelAD act only when it is true, and
	 * timerCanceled turns false only inside startAD.
	 */
	static boolean USE_TIMER_REFRESH = GovernmentListFragment.USE_TIMER_REFRESH;

	// 轮播循环测试开关
	 private static boolean LOOPING_TEST = false;

	// 下面是本地存储配置
	public static final String SHARE_KEY = "VOICE_INFORMATION_SP_KEY";
	/**
	 * Holds the city code the cached lists belong to; checkVoiceInfoCache blanks the carousel and
	 * recommend entries when the selected city differs, but leaves the plain list entry as it is.
	 */
	public static final String SHARE_CITY_ID_KEY = "city_id";
	/**
	 * Each list key stores the raw JSON body of the last non-empty successful response, read back
	 * by restoreVoiceInfoList and getCacheList.
	 */
	public static final String CAROUSEL_LIST_KEY = "VOICE_INFORMATION_CAROUSEL_KEY";
	public static final String RECOMMEND_LIST_KEY = "VOICE_INFORMATION_ECOMMEND_KEY";
	public static final String PLAIN_LIST_KEY = "VOICE_INFORMATION_PLAIN_KEY";

	/**
	 * Values for Message.what; the timer sends GET_REFRESH_IMAGE and sendResultMessage sends the
	 * other four, and the handler switches on them.
	 */
	private static final  int GET_REFRESH_IMAGE = 5;
	private static final int UPDATE_CAROUSEL_MSG = 1;
	private static final int UPDATE_RECOMMAND_MSG = 2;
	private static final int UPDATE_PLAIN_MSG = 3;
	private static final int UPDATE_PLAIN_APPEND_MSG = 4;
	/**
	 * Page size for both the first plain request and every pull-up append.
	 */
	private static final int PLAIN_PAGE_SIZE = 20;

	/**
	 * Used for both the Timer's first delay and its period, so with 5 the carousel moves every 5 *
	 * 1000 = 5000 ms.
	 */
	private final int carouselInterval = 5; // 秒
	/**
	 * Offset sent with plain requests; reset to 0 when a full refresh starts and increased by the
	 * size of each non-empty page, e.g. 0, then 20 after the first page, then 35 after an append
	 * of 15.
	 */
	private int plainArticleIndex = 0; // 列表加载起始位置

	private static VoiceInformationFragment instance;

	/**
	 * Creates the fragment on the first call and returns that same object on every later call;
	 * nothing in this class sets it back to null.
	 */
	public static VoiceInformationFragment getInstance(){
		if(instance == null){
			instance = new VoiceInformationFragment();
		}
		return instance;
	}

	/**
	 * Lets one tap open one detail screen: onResume sets it true and gotoArticleDetail clears it,
	 * so further taps are ignored until the fragment resumes again.
	 */
	private boolean allowToDetail;

	/**
	 * Each flag turns true on a successful response with a non-null list and false on a failed
	 * one; checkNoData shows the "no data" image only when all three are true.
	 */
	private boolean plain = false;
	private boolean recommand = false;
	private boolean carousel = false;
	/**
	 * The article last tapped in the list; a result with request code 1 writes the returned
	 * comment count into it.
	 */
	private ArticleBasicVo selectedItem = null;
	private LinearLayout flContent;
	
	/**
	 * Loading animation placed inside pageLoading; it starts when a load begins and stops once all
	 * three responses have arrived.
	 */
	protected CircleView mCircleView;
	/**
	 * Filled in onCreateView before initCarouselView runs, which reads its width to size the
	 * carousel header.
	 */
	private DisplayMetrics dm;
	private int screenWidth;
	// 轮播图的列表
	private final List<ArticleBasicVo>carouselArticleBasicVoList = new ArrayList<ArticleBasicVo>();

	private VoiceInformationListAdapter voiceInformationListAdapter = null;
	private PullToRefreshListView pullToRefreshListView = null;

	private VoiceInformationAgent voiceInformationAgent = new VoiceInformationAgent();
	private Gson gson = new Gson();
	private NewCarouselPagerAdapter carouselPagerAdapter = null;
	private CarouselViewHolder carouselViewHolder = new CarouselViewHolder();
	private LinearLayout pageLoading;
	private LinearLayout no_more_data_panel;
	private ImageView no_more_data_img;
	private TextView no_more_data_tv;

	/**
	 * Created and used only when LOOPING_TEST is true.
	 */
	private List<ArticleBasicVo> dataSource;

	/**
	 * Start time in milliseconds of the last full request; while it is 0 the pull listener leaves
	 * the "last updated" label alone.
	 */
	private long updateTime = 0;
	/**
	 * Each flag is reset when its request starts and set when the handler receives its message,
	 * whether that message reports success or failure.
	 */
	private boolean  isCarouselResponseOk = false;
	private boolean  isRecommendResponseOk = false;
	private boolean  isPlainResponseOk = false;
	/**
	 * Sizes of the last successful lists; a failed response leaves the old value in place, and
	 * checkNoData treats all three being 0 as an empty screen.
	 */
	private int carouseSize = 0,recommentSize =0 , plainSize = 0;
	/**
	 * A new Timer is made by each startAD call, because a cancelled Timer cannot be scheduled
	 * again.
	 */
	private Timer timer;

	/**
	 * 处理返回消息
	 */
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1 || requestCode == 6){
			// Request code 1 comes from the two startActivityForResult calls in gotoArticleDetail;
			// the list is redrawn only when the returned count string differs from the stored one.
			if (requestCode == 1 && data != null && selectedItem != null) {
				String commentCount = data.getStringExtra("commentCount");
				if (commentCount != null) {
					if (!commentCount.equals(selectedItem.getCommentCount())) {
						selectedItem.setCommentCount(commentCount);
						voiceInformationListAdapter.notifyDataSetChanged();
					}
				}
			}else if(requestCode == 6){
				if (data != null) {
					String commentCount = data.getStringExtra("commentCount");
					if (commentCount != null) {
						// For code 6 the result carries an adapter position; a missing extra gives
						// -1 and the update is skipped.
						int position = data.getIntExtra("position", -1);
						if (position >= 0) {
							ArticleBasicVo item = (ArticleBasicVo) voiceInformationListAdapter.getItem(position);
							if (item != null) {
								if (!commentCount.equals(item.getCommentCount())) {
									item.setCommentCount(commentCount);
									voiceInformationListAdapter.notifyDataSetChanged();
								}
							}
						}
					}
				}
				
			}
		}
	}
	
	/**
	 * Writes the raw string with commit, which writes synchronously; does nothing while detached.
	 * The handler passes null for empty lists, and Android treats putString with null as removing
	 * the key, so later reads fall back to the default "".
	 */
	private void storeVoiceInfoList(String storeKey,String listInfoStr){
		Activity activity = getActivity();
		if(activity != null){
			SharedPreferences sp = activity.getSharedPreferences(SHARE_KEY,activity.MODE_PRIVATE);
			Editor editor = sp.edit();
			editor.putString(storeKey, listInfoStr);
			editor.commit();
		}
	}

	/**
	 * Runs before every refresh so that switching city drops the old carousel and recommend caches
	 * before new data arrives; this relies on SpUtils returning a non-null city code.
	 */
	private void checkVoiceInfoCache(){
		Activity activity = getActivity();
		if(activity != null){
			SharedPreferences sp = activity.getSharedPreferences(SHARE_KEY,activity.MODE_PRIVATE);
			String cacheCityId = sp.getString(SHARE_CITY_ID_KEY, null);
			String cityId = SpUtils.getStringToSp(activity, "selected_city_code");
			if(!cityId.equalsIgnoreCase(cacheCityId)){
				Editor editor = sp.edit();
				editor.putString(SHARE_CITY_ID_KEY, cityId);
				editor.putString(CAROUSEL_LIST_KEY, "");
				editor.putString(RECOMMEND_LIST_KEY, "");			
				editor.commit();
			}
		}
	}

	/**
	 * Returns null when the fragment is detached, when the key is missing or empty, or when Gson
	 * fails to parse the JSON, in which case the stack trace is printed; otherwise returns the
	 * parsed list.
	 */
	private List<ArticleBasicVo> restoreVoiceInfoList(String storeKey){
		List<ArticleBasicVo> result = null;
		if(getActivity()== null){
			return result;
		}
		SharedPreferences sp = getActivity().getSharedPreferences(SHARE_KEY, getActivity().MODE_PRIVATE);
		String json = sp.getString(storeKey, "");
		if(!"".equals(json)){
			try {
				List<ArticleBasicVo> articList = gson.fromJson(json, new TypeToken<List<ArticleBasicVo>>() {}.getType());
				result = articList;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Returns the raw cached string, or "" when detached or when nothing is stored; onCreateView
	 * uses it to decide whether to show the first-load state.
	 */
	private String getCacheList(String Key){
		if(getActivity()== null){
			return "";
		}
		SharedPreferences sp = getActivity().getSharedPreferences(SHARE_KEY, getActivity().MODE_PRIVATE);
		String json = sp.getString(Key, "");
		return  json;
	}



	/**
	 * Copies up to 6 articles into the carousel list, creates the pager adapter on the first
	 * non-empty list, and otherwise refreshes the existing adapter. Since at most 6 are kept, "0"
	 * + size always gives two digits, e.g. 9 incoming articles become 6 and the total shows "06".
	 */
	private void updateCarouselView(List<ArticleBasicVo> list){
		// Compares the incoming size with the previous contents, so it has to run before clear().
		NewCarouselPagerAdapter.PRINT_LOG = (list.size() != carouselArticleBasicVoList.size());
		// Cleared even when the new list is empty, so an empty response also empties the carousel,
		// and the block below pushes that empty list to the adapter.
		carouselArticleBasicVoList.clear();
		if(list != null && list.size()>0){
			int size = Math.min(6, list.size());
			for(int i=0;i<size;i++){
				carouselArticleBasicVoList.add(list.get(i));
			}
			// 首次进入初始化 适配器
			if(carouselPagerAdapter == null &&
					getActivity() != null && carouselArticleBasicVoList.size()>0){
				carouselPagerAdapter = new NewCarouselPagerAdapter(this);
				carouselPagerAdapter.setElements(carouselArticleBasicVoList);
				carouselViewHolder.carouselViewPager.setAdapter(carouselPagerAdapter);
				carouselPagerAdapter.notifyDataSetChanged();
				// Starts on adapter position 1 while the labels show the first article as "01".
				carouselViewHolder.carouselViewPager.setCurrentItem(1);
				ArticleBasicVo articleBasicVo = carouselArticleBasicVoList.get(0);
				carouselViewHolder.curPageTextView.setText("01");
				carouselViewHolder.totalpageTitleTextView.setText("0"+carouselArticleBasicVoList.size());
				carouselViewHolder.carouselTitleTextView.setText(articleBasicVo.getName());
			}
		}

		if(carouselPagerAdapter != null){
			carouselPagerAdapter.setElements(carouselArticleBasicVoList);
			carouselViewHolder.totalpageTitleTextView.setText("0"+carouselArticleBasicVoList.size());
			carouselPagerAdapter.notifyDataSetChanged();
			// After the data change, the current item is selected again only if it still lies
			// inside the adapter's new count.
			int currFixPosition = carouselViewHolder.carouselViewPager.getCurrentItem();
			int totalDataSize = carouselPagerAdapter.getCount();
			if(currFixPosition < totalDataSize){
				carouselViewHolder.carouselViewPager.setCurrentItem(currFixPosition);
			}

		}
	}

	/**
	 * Runs the same first-time setup as updateCarouselView without copying new data in, so the
	 * carousel gets bound even when its list was filled before a pager adapter existed; does
	 * nothing on an empty list.
	 */
	private void bindCarouselView(){
		if(carouselArticleBasicVoList.size()>0) {
			if (carouselPagerAdapter == null &&
					getActivity() != null) {
				carouselPagerAdapter = new NewCarouselPagerAdapter(this);
				carouselPagerAdapter.setElements(carouselArticleBasicVoList);
				carouselViewHolder.carouselViewPager.setAdapter(carouselPagerAdapter);
				carouselViewHolder.carouselViewPager.setCurrentItem(1);
				ArticleBasicVo articleBasicVo = carouselArticleBasicVoList.get(0);
				carouselViewHolder.curPageTextView.setText("01");

				carouselViewHolder.totalpageTitleTextView.setText("0" + carouselArticleBasicVoList.size());
				carouselViewHolder.carouselTitleTextView.setText(articleBasicVo.getName());

			}

			if (carouselPagerAdapter != null) {
				carouselPagerAdapter.setElements(carouselArticleBasicVoList);
				carouselViewHolder.totalpageTitleTextView.setText("0" + carouselArticleBasicVoList.size());
				carouselPagerAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Inflates the carousel header, sizes it to the full screen width with a height of 0.3125
	 * times the width (1080 px wide gives 337 px high), looks up the pager and its labels, and
	 * wires page, click and layout listeners. It reads dm, so dm must be filled first.
	 */
	private View initCarouselView(){
		View carouselView = LayoutInflater.from(getActivity()).inflate(
				ResUtil.getResofR(mContext).getLayout("voice_information_list_item1"), null);
		carouselViewHolder.ad_head_view =  carouselView.findViewById(ResUtil.getResofR(mContext).getId("ad_head_view"));
		ViewGroup.LayoutParams para = carouselViewHolder.ad_head_view.getLayoutParams();
		int screenwidth = dm.widthPixels;
		int itemheight = (int)(screenwidth * 0.3125f);
		para.height = itemheight;
		para.width = screenwidth;
		carouselViewHolder.ad_head_view.setLayoutParams(para);
		carouselViewHolder.carouselViewPager = (ViewPager) carouselView.findViewById(ResUtil.getResofR(mContext).getId("circle_carousle_info_vp"));
		carouselViewHolder.carouselTitleTextView = (TextView) carouselView.findViewById(ResUtil.getResofR(mContext).getId("carousle_title_tv"));
		carouselViewHolder.curPageTextView = (TextView) carouselView.findViewById(ResUtil.getResofR(mContext).getId("cur_page_tv"));
		carouselViewHolder.totalpageTitleTextView = (TextView) carouselView.findViewById(ResUtil.getResofR(mContext).getId("total_page_tv"));

		carouselViewHolder.carouselViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			   // A page can be selected only once the pager has an adapter, so
			   // carouselPagerAdapter is set here; the cast requires the layout's pager to be a
			   // CircleViewPager.
			   ArticleBasicVo articleBasicVo = carouselPagerAdapter.getElement(position);
			    CircleViewPager fitCirleViewPager = (CircleViewPager)carouselViewHolder.carouselViewPager;
			    carouselViewHolder.curPageTextView.setText("0"+(fitCirleViewPager.getFixPosition()+1));
			    carouselViewHolder.totalpageTitleTextView.setText("0"+carouselArticleBasicVoList.size());
				carouselViewHolder.carouselTitleTextView.setText(articleBasicVo.getName());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Stops the timer while the user drags and restarts it once the pager is idle, so
				// auto-advance does not move the page during a swipe; the settling state 2 is
				// ignored.
				if (state == 1) {// 手势滑动中
					cancelAD();
				} else if (state == 0) {// 空闲中ViewPager
					startAD();
				}
			}
		});
		carouselViewHolder.carouselViewPager.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println("setOnClickListener,v="+v.getClass());
				
			}
		});
		// Lets onLayoutChange record the pager's size for getParentWidth and getParentHeight.
		carouselViewHolder.carouselViewPager.addOnLayoutChangeListener(this);
		return carouselView;
	}
	
	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Updated on every layout pass of the pager; both values are 0 until the first layout.
		parent_width = right-left;
		parent_height = bottom-top;
	}
	private int parent_width,parent_height;
	public int getParentWidth(){
		return parent_width;
	}
	public int getParentHeight(){
		return parent_height;
	}
	
	/**
	 * Picks the target screen in three cases: an outer article with a URL opens PluginActivity
	 * with no result expected, a business type containing "3" opens the image detail screen, and
	 * anything else opens the text detail screen, both with request code 1. Every case logs a
	 * click event carrying the active account's user id, or "" when no account is active.
	 */
	public void gotoArticleDetail(ArticleBasicVo articleBasicVo){
		if(allowToDetail){
			// Cleared before the branches run, so an outer article whose URL is null opens nothing
			// yet still blocks taps until the next onResume.
			allowToDetail  = false;
		    if(articleBasicVo.isOuter()){
		    	if(articleBasicVo.getOuterUrl() != null){
		    		String statisticServstr = "";
					UserModel activeAccount = AccountsDbAdapter.getInstance(getActivity()).getActiveAccount();
					if(activeAccount!=null){
						statisticServstr =	activeAccount.getmUserid();
					}
					String cityId = SpUtils.getStringToSp(getActivity(), "selected_city_code");
					
					StatisticProxy.getInstance().onEvent(
							getActivity(),
							"m0101",
							cityId,
							CommonUtil.getVersion(getActivity()),
							"clk_ser",
							articleBasicVo.getName(),"", statisticServstr);
		    		
		    		Intent intent = new Intent(getActivity(),
		    				PluginActivity.class);
		    		intent.putExtra("url", articleBasicVo.getOuterUrl());
		    		intent.putExtra("title", articleBasicVo.getName());
		    		intent.putExtra("is_micro_topic", true);
		    		intent.putExtra("display_top_bar", false);
		    		intent.putExtra("serviceid", "");
		    		intent.putExtra("shared_url", articleBasicVo.getPubPath());
		    		intent.putExtra("shared_content", articleBasicVo.getSummary());
		    		intent.putExtra("shared_title", articleBasicVo.getName());
		    		String imageURL =articleBasicVo.getImgUrl();
		    		if(imageURL != null){
		    			// Shares only the text before the first comma, e.g. "a.jpg,b.jpg" gives
		    			// "a.jpg".
		    			intent.putExtra("shared_image", imageURL.split(",")[0]);
		    		}
		    		startActivity(intent);
		    		Log.i("Voice", "To PluginActivity");
		    	}
		    }else{
		    	// Matches any type string that contains the character 3, so "3" and "13" both go
		    	// to the image detail screen.
		    	if(articleBasicVo.getBusinesstype().indexOf("3")>=0){
		    		String statisticServstr = "";
					UserModel activeAccount = AccountsDbAdapter.getInstance(getActivity()).getActiveAccount();
					if(activeAccount!=null){
						statisticServstr =	activeAccount.getmUserid();
					}
					String cityId = SpUtils.getStringToSp(getActivity(), "selected_city_code");
					
					StatisticProxy.getInstance().onEvent(
							getActivity(),
							"m0101",
							cityId,
							CommonUtil.getVersion(getActivity()),
							"clk_news",
							articleBasicVo.getName(),"", statisticServstr);
		    		
		    		Intent intent = new Intent(getActivity(),
		    				VoiceInfoImageArticleDetailActivity.class);
		    		//记录图文类文章的id和评论数量
		    		intent.putExtra("articleId", articleBasicVo.getId());
		    		intent.putExtra("commentCount", articleBasicVo.getCommentCount());
		    		intent.putExtra("shared_url", articleBasicVo.getPubPath());
		    		intent.putExtra("shared_content", articleBasicVo.getSummary());
		    		intent.putExtra("shared_title",articleBasicVo.getName());
		    		startActivityForResult(intent, 1);
		    		Log.i("Voice", "To VoiceInfoImageArticleDetailActivity");
		    	}else{
		    		String statisticServstr = "";
					UserModel activeAccount = AccountsDbAdapter.getInstance(getActivity()).getActiveAccount();
					if(activeAccount!=null){
						statisticServstr =	activeAccount.getmUserid();
					}
					String cityId = SpUtils.getStringToSp(getActivity(), "selected_city_code");
					
					StatisticProxy.getInstance().onEvent(
							getActivity(),
							"m0101",
							cityId,
							CommonUtil.getVersion(getActivity()),
							"clk_news",
							articleBasicVo.getName(),"", statisticServstr);
		    		
		    		Intent intent = new Intent(getActivity(),
		    				VoiceInfoArticleDetailActivity.class);
		    		intent.putExtra("shared_url", articleBasicVo.getPubPath());
		    		intent.putExtra("shared_content", articleBasicVo.getSummary());
		    		intent.putExtra("shared_title", articleBasicVo.getName());
		    		//记录文章的id和评论数量
		    		intent.putExtra("articleId", articleBasicVo.getId());
		    		intent.putExtra("commentCount", articleBasicVo.getCommentCount());
		    		startActivityForResult(intent, 1);
		    		Log.i("Voice", "To VoiceInfoArticleDetailActivity");
		    	}
		    }
		}
	}
	
	/**
	 * Fills the carousel and both lists from the cache, and redraws the list only if at least one
	 * list was restored. voiceInformationListAdapter must already exist, which
	 * setupPullToRefreshViewAdapter ensures in onCreateView.
	 */
	private void initDataFromStorage(){
		boolean isNotifyList = false;

		// Restore carousel 
		List<ArticleBasicVo> articleList = restoreVoiceInfoList(CAROUSEL_LIST_KEY);
		if(articleList != null){
			// In the looping test, every cached article moves into dataSource and only the last
			// one is kept for the carousel, so later refreshes can add one article at a time.
			if(LOOPING_TEST){
				dataSource.addAll(articleList);
				articleList.clear();
				articleList.add(dataSource.remove(dataSource.size()-1));
			}
			updateCarouselView(articleList);
		}
		articleList = restoreVoiceInfoList(RECOMMEND_LIST_KEY);
		if(articleList != null){
			voiceInformationListAdapter.setRecommendList(articleList);
			isNotifyList = true;
		}
		articleList = restoreVoiceInfoList(PLAIN_LIST_KEY);
		if(articleList != null){
			voiceInformationListAdapter.setPlainList(articleList);
			isNotifyList = true;
		}
		
		if(isNotifyList){
			voiceInformationListAdapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Stops the pull spinner and returns when detached. When online it stamps updateTime and fires
	 * all three requests, and the handler finishes the refresh as each response arrives; when
	 * offline it stops the spinner itself and redraws from the cache.
	 */
	public void makeRefreshRequest(){
		if(getActivity() == null){
			pullToRefreshListView.onRefreshComplete();
			return;
		}
		// Must run before the requests so a city change clears the stale caches before the new
		// responses are stored.
		checkVoiceInfoCache();
		if(isNetwrokAvaiable()){
			updateTime = System.currentTimeMillis();
			makeCarouselArticleRquest();
			makeRecommendArticleRquest();
			makePlainArticleRquest(PLAIN_PAGE_SIZE);
		}else{
			pullToRefreshListView.onRefreshComplete();
			initDataFromStorage();
		}
	}

	/**
	 * 手动刷新
	 */
	public void refreshRequest(){
		Context appContext = getActivity().getApplicationContext();
		boolean networkStatus = ((AppContext) appContext).getNetworkAvailable();
		if(!networkStatus){
			no_more_data_panel.setVisibility(View.VISIBLE);
			no_more_data_img.setImageResource(ResUtil.getResofR(mContext).getDrawable("no_network_icon"));
			no_more_data_tv.setText("网络都没有，还让我怎么相信爱情~");

		}else{
			pullToRefreshListView.setVisibility(View.INVISIBLE);
			pageLoading.setVisibility(View.VISIBLE);
			if (null != mCircleView) {
				mCircleView.startRender();
			}
			if (null != voiceInformationListAdapter) {
				voiceInformationListAdapter.setPlainList(null);
				voiceInformationListAdapter.setRecommendList(null);
				voiceInformationListAdapter.notifyDataSetChanged();
			}
			updateTime = System.currentTimeMillis();
			makeCarouselArticleRquest();
			makeRecommendArticleRquest();
			makePlainArticleRquest(PLAIN_PAGE_SIZE);
		}
	}

	/**
	 * Puts the type, the list and an isSuccess flag into a handler message; the handler is bound
	 * to the Looper of the thread that constructed the fragment, so the callbacks reach the views
	 * on that thread.
	 */
	private void sendResultMessage(int msgType,boolean isSuccess ,Object object){
		Message msg = handler.obtainMessage();
		msg.what = msgType;
		msg.obj = object;
		Bundle data = new Bundle();
		data.putBoolean("isSuccess", isSuccess);
		msg.setData(data);
		handler.sendMessage(msg);
	}
	
	/**
	 * Adds "body" only when it is non-empty, so the handler's getString("body") returns null for
	 * empty results.
	 */
	private void sendResultMessage(int msgType,boolean isSuccess ,Object object,String body){
		Message msg = handler.obtainMessage();
		msg.what = msgType;
		msg.obj = object;
		Bundle data = new Bundle();
		data.putBoolean("isSuccess", isSuccess);
		if(body != null&&! "".equals(body)){
			data.putString("body", body);
		}
		msg.setData(data);
		handler.sendMessage(msg);
	}

	// 获取轮播图新闻
	private void makeCarouselArticleRquest(){
		isCarouselResponseOk = false;
		String cityId = SpUtils.getStringToSp(getActivity(), "selected_city_code");
		voiceInformationAgent .getVoiceInformationList(new BaseAgent.AgentCallback() {
			
			@Override
			public void onObjectReceived(int status, JSONObject jsonObj) {
				if (status==ServerAgentStatus.CODE_OK&&jsonObj!=null) {
					JSONObject head = jsonObj.optJSONObject("head");
					String code = head.optString("rtnCode");
					if (code.equalsIgnoreCase("000000")) {
						String json_body = jsonObj.optString("body");
						try {
							List<ArticleBasicVo> articleList = null;
							// In the looping test no server data is used: the current carousel
							// plus one article taken from dataSource is sent, so each refresh adds
							// one slide until dataSource runs out.
							if(LOOPING_TEST){
								articleList = new ArrayList<ArticleBasicVo>(carouselArticleBasicVoList);
								if(dataSource.size()>0){
									articleList.add(dataSource.remove(0));
								}
							}else{
								articleList = gson.fromJson(json_body,
										new TypeToken<List<ArticleBasicVo>>() {
								}.getType());
							}
							if(articleList != null){
								if(articleList.size()>0){
									sendResultMessage(UPDATE_CAROUSEL_MSG, true, articleList,json_body);
								}else{
									sendResultMessage(UPDATE_CAROUSEL_MSG, true, articleList);
								}
							}else{
								sendResultMessage(UPDATE_CAROUSEL_MSG, true, null);
							}
						} catch (Exception e) {
							sendResultMessage(UPDATE_CAROUSEL_MSG, false, null);
							e.printStackTrace();
						}
					}else{
						sendResultMessage(UPDATE_CAROUSEL_MSG, false, null);
					}
				}else{
					sendResultMessage(UPDATE_CAROUSEL_MSG, false, null);
				}
			}
		}, "2", "0", "6", cityId);
	}
	
	// 获取推荐新闻
	private void makeRecommendArticleRquest(){
		isRecommendResponseOk = false;
		String cityId = SpUtils.getStringToSp(getActivity(), "selected_city_code");
		voiceInformationAgent .getVoiceInformationList(new BaseAgent.AgentCallback() {
			
			@Override
			public void onObjectReceived(int status, JSONObject jsonObj) {
				if (status==ServerAgentStatus.CODE_OK&&jsonObj!=null) {
					JSONObject head = jsonObj.optJSONObject("head");
					String code = head.optString("rtnCode");
					if (code.equalsIgnoreCase("000000")) {
						String json_body = jsonObj.optString("body");
						try {
							List<ArticleBasicVo> articleList = gson.fromJson(json_body,
									new TypeToken<List<ArticleBasicVo>>() {
							}.getType());
							if(articleList != null){
								if(articleList.size()>0){
									sendResultMessage(UPDATE_RECOMMAND_MSG, true, articleList,json_body);
								}else{
									sendResultMessage(UPDATE_RECOMMAND_MSG, true, articleList);
								}
							}else{
								sendResultMessage(UPDATE_RECOMMAND_MSG, true, null);
							}
						} catch (Exception e) {
							sendResultMessage(UPDATE_RECOMMAND_MSG, false, null);
							e.printStackTrace();
						}
					}else{
						sendResultMessage(UPDATE_RECOMMAND_MSG, false, null);
					}
				}else{
					sendResultMessage(UPDATE_RECOMMAND_MSG, false, null);
				}
			}
		}, "1", "0", "3", cityId);
	}
	
	// 获取列表新闻
	private void  makePlainArticleRquest(int pageSize){
		isPlainResponseOk = false;
		plainArticleIndex = 0;
		String cityId = SpUtils.getStringToSp(getActivity(), "selected_city_code");
		voiceInformationAgent .getVoiceInformationList(new BaseAgent.AgentCallback() {
			
			@Override
			public void onObjectReceived(int status, JSONObject jsonObj) {
				if (status==ServerAgentStatus.CODE_OK&&jsonObj!=null) {
					JSONObject head = jsonObj.optJSONObject("head");
					String code = head.optString("rtnCode");
					if (code.equalsIgnoreCase("000000")) {
						String json_body = jsonObj.optString("body");
						try {
							List<ArticleBasicVo> articleList = gson.fromJson(json_body,
									new TypeToken<List<ArticleBasicVo>>() {
							}.getType());
							if(articleList != null){
								if(articleList.size()>0){
									sendResultMessage(UPDATE_PLAIN_MSG, true, articleList,json_body);
								}else{
									sendResultMessage(UPDATE_PLAIN_MSG, true, articleList);
								}
							}else{
								sendResultMessage(UPDATE_PLAIN_MSG, true, null);
							}
						} catch (Exception e) {
							sendResultMessage(UPDATE_PLAIN_MSG, false, null);
							e.printStackTrace();
						}
					}else{
						sendResultMessage(UPDATE_PLAIN_MSG, false, null);
					}
				}else{
					sendResultMessage(UPDATE_PLAIN_MSG, false, null);
				}
			}
		}, "0,3", ""+plainArticleIndex, ""+pageSize, cityId);
	}
	
	/**
	 * Sends the current plainArticleIndex without resetting it, e.g. "20" after a first page of
	 * 20. An empty page still counts as success, which the handler reports with a toast, and a
	 * null list counts as failure.
	 */
	private void  makeMorePlainArticleRquest(int pageSize){
		String cityId = SpUtils.getStringToSp(getActivity(), "selected_city_code");
		voiceInformationAgent .getVoiceInformationList(new BaseAgent.AgentCallback() {
			
			@Override
			public void onObjectReceived(int status, JSONObject jsonObj) {
				if (status==ServerAgentStatus.CODE_OK&&jsonObj!=null) {
					JSONObject head = jsonObj.optJSONObject("head");
					String code = head.optString("rtnCode");
					if (code.equalsIgnoreCase("000000")) {
						String json_body = jsonObj.optString("body");
						System.out.println("mybody:"+json_body);
						try {
							List<ArticleBasicVo> carouselArticleList = gson.fromJson(json_body,
									new TypeToken<List<ArticleBasicVo>>() {
							}.getType());
							if(carouselArticleList != null){
								sendResultMessage(UPDATE_PLAIN_APPEND_MSG, true, carouselArticleList);
							}else{
								sendResultMessage(UPDATE_PLAIN_APPEND_MSG, false, null);
							}
						} catch (Exception e) {
							sendResultMessage(UPDATE_PLAIN_APPEND_MSG, false, null);
							e.printStackTrace();
						}
					}else{
						sendResultMessage(UPDATE_PLAIN_APPEND_MSG, false, null);
					}
				}else{
					sendResultMessage(UPDATE_PLAIN_APPEND_MSG, false, null);
				}
			}
		}, "0,3", ""+plainArticleIndex, ""+pageSize, cityId);
	}

	// 初始化PullToRefresh
	private View initPullToRefreshListView(){
		// 禁用分割线
		ListView lv = pullToRefreshListView.getRefreshableView();
		lv.setDivider(null);
		lv.setFadingEdgeLength(0);


		// pull刷新事件回调函数
		pullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Needs getActivity to be non-null when the pull happens.
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						makeRefreshRequest();
					}
				});
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if(CommonUtil.isNetworkAvailable(getActivity())){
					makeMorePlainArticleRquest(PLAIN_PAGE_SIZE);
				}else{
					DialogUtil.toast(getActivity(), "网络不可用");
					// No request is sent offline, so no handler message will end the refresh, and
					// the spinner has to be stopped here.
					pullToRefreshListView.onRefreshComplete();
				}
			}
		});
		pullToRefreshListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// parent.getAdapter() is the adapter the ListView actually uses, so the position
				// lines up even with header rows; rows whose item is not an ArticleBasicVo are
				// ignored.
				Object object = parent.getAdapter().getItem(position);
				if(object != null && object instanceof ArticleBasicVo){
					selectedItem = (ArticleBasicVo)object;
					gotoArticleDetail((ArticleBasicVo)object);
				}
			}
		});
		pullToRefreshListView.setOnPullEventListener(new OnPullEventListener<ListView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					State state, Mode direction) {
				if(state == State.PULL_TO_REFRESH && direction == Mode.PULL_FROM_START
						&& updateTime != 0){
					Date now = new Date();
					Date last_update = new Date(updateTime);
					// Rounds elapsed minutes to the nearest whole number, e.g. 20 s gives 0.33 +
					// 0.5, which truncates to 0 ("just now"), and 89 s gives 1.48 + 0.5, which
					// truncates to 1 minute.
					long interval = (long)((now.getTime() - updateTime)/60000.0 + 0.5);
					ILoadingLayout loadingLayout = refreshView.getLoadingLayoutProxy(true, false);
					String label = "上次更新:";
					if(interval < 1){
						label += "刚刚";
					}else if(interval < 60){
						label += interval + "分钟前";
					}else if(interval < 24*60){
						// Under a day the time of day is shown when the year matches and the
						// "yesterday" text otherwise; from a day on, the date is shown with the
						// year only if the year differs.
						if(last_update.getYear() == now.getYear()){
							label += DateUtil.dateToStr(last_update, "HH:mm");
						}else{
							label += "昨天";
						}
					}else if(last_update.getYear() == now.getYear()){
						label += DateUtil.dateToStr(last_update, "MM-dd");
					}else {
						label += DateUtil.dateToStr(last_update, "yyyy-MM-dd");
					}
					loadingLayout.setLastUpdatedLabel(label);
				}
			}
		});

		setupPullToRefreshViewAdapter();
		return pullToRefreshListView;
	}

	/**
	 * Builds a new list adapter with a freshly inflated carousel header, and nulls
	 * carouselPagerAdapter so that the next updateCarouselView or bindCarouselView creates a pager
	 * adapter for the new ViewPager.
	 */
	void setupPullToRefreshViewAdapter(){
		voiceInformationListAdapter = new VoiceInformationListAdapter(getActivity(),this , screenWidth);
		voiceInformationListAdapter.setCarouselView(initCarouselView());
		carouselPagerAdapter = null;
		pullToRefreshListView.setAdapter(voiceInformationListAdapter);
	}
	/**
	 * 切换到该fragment时调用
	 */
	public void refreshData() {
		setupPullToRefreshViewAdapter();
		Log.i("Voice", "refreshData called!");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		// Marks the timer as stopped so the startAD call in onResume creates a new one.
		timerCanceled = true;
		if(LOOPING_TEST){
			dataSource = new ArrayList<ArticleBasicVo>();
			ImageLoader.getInstance().clearDiskCache();
			ImageLoader.getInstance().clearMemoryCache();
		}
		// 创建该Fragment的View
		Log.i("Voice", "VoiceInformation onCreate");
		// On the first call the whole view tree is built; on later calls the kept view is reused,
		// and it has to be removed from its old parent first, because adding a view that still has
		// a parent throws.
		if (flContent == null) {
		flContent = (LinearLayout) inflater.inflate(ResUtil.getResofR(mContext).getLayout("news_list_layout"), container,
				false);
		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		pullToRefreshListView = (PullToRefreshListView) flContent.findViewById(ResUtil.getResofR(mContext).getId("pull_refresh_question_list"));
		pageLoading = (LinearLayout) flContent.findViewById(ResUtil.getResofR(mContext).getId("whole_page_loading"));
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		mCircleView = new CircleView(mContext,ResUtil.getResofR(mContext).getDrawable(AppConfig.localrefresh));
		mCircleView.setLayoutParams(params);
		pageLoading.addView(mCircleView);
		no_more_data_panel = (LinearLayout) flContent.findViewById(ResUtil.getResofR(mContext).getId("no_more_data_panel"));
		no_more_data_img = (ImageView) flContent.findViewById(ResUtil.getResofR(mContext).getId("no_more_data_img"));
		no_more_data_tv = (TextView) flContent.findViewById(ResUtil.getResofR(mContext).getId("no_more_data_tv"));

		screenWidth = dm.widthPixels;
		initPullToRefreshListView();
		}else{// 复用已创建的View，先从原父容器移除
			ViewGroup parent = (ViewGroup)flContent.getParent() ;
			if(parent != null){
				parent.removeView(flContent);
			}
			refreshData();
		}
		// The literal keys are the same strings as the carousel, recommend and plain key
		// constants.
		String carousejson = getCacheList("VOICE_INFORMATION_CAROUSEL_KEY");
		String recojson = getCacheList("VOICE_INFORMATION_ECOMMEND_KEY");
		String plainjson = getCacheList("VOICE_INFORMATION_PLAIN_KEY");
		Context appContext = getActivity().getApplicationContext();
		boolean networkStatus = ((AppContext) appContext).getNetworkAvailable();
				// Only when all three caches are empty does it show the loader when online or the
				// no-network panel when offline; otherwise the cached rows are shown right away.
				if(carousejson.isEmpty()&& recojson.isEmpty()&&plainjson.isEmpty()) {
					if (networkStatus) {
						no_more_data_panel.setVisibility(View.INVISIBLE);
						pageLoading.setVisibility(View.VISIBLE);
						if (null != mCircleView) {
							mCircleView.startRender();
						}
					} else {
						no_more_data_panel.setVisibility(View.VISIBLE);
						no_more_data_img.setImageResource(ResUtil.getResofR(mContext).getDrawable("no_network_icon"));
						no_more_data_tv.setText("网络都没有，还让我怎么相信爱情~");
					}
				}

		initDataFromStorage();
		if(networkStatus){
			// The panel acts as a retry button only when the network was available at view
			// creation.
			no_more_data_panel.setOnClickListener( (OnClickListener) this);
			no_more_data_img.setOnClickListener( (OnClickListener) this);
			no_more_data_tv.setOnClickListener( (OnClickListener) this);
		}
		// 延时自动刷新
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				makeRefreshRequest();
			}
		},3000);
		return flContent;
	}

	@Override
	protected void findView() {

	}

	@Override
	protected void setListener() {

	}

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public String getUmsAgentPageName() {

		return null;
	}



	/**
	 * Retry from the empty panel: online it shows the loader and refreshes, and the panel stays
	 * until checkNoData hides it; offline it shows the no-network state and removes the three
	 * click listeners, so further taps do nothing.
	 */
	@Override
	public void onClick(View v) {
		Context appContext = getActivity().getApplicationContext();
		boolean networkStatus = ((AppContext) appContext).getNetworkAvailable();
		if(networkStatus){
			if (pageLoading==null) {
				pageLoading = (LinearLayout) flContent.findViewById(ResUtil.getResofR(mContext).getId("whole_page_loading"));
			}
			pageLoading.setVisibility(View.VISIBLE);
				if (null != mCircleView) {
					mCircleView.startRender();
				}
				makeRefreshRequest();

		}else{
			no_more_data_panel.setVisibility(View.VISIBLE);
			no_more_data_img.setImageResource(ResUtil.getResofR(mContext).getDrawable("no_network_icon"));
			no_more_data_tv.setText("网络都没有，还让我怎么相信爱情~");
			no_more_data_panel.setOnClickListener(null);
			no_more_data_img.setOnClickListener(null);
			no_more_data_tv.setOnClickListener(null);
		}
	}

	/**
	 * Holds the carousel header's views; initCarouselView fills every field again each time a new
	 * header is built.
	 */
	private class CarouselViewHolder{
		private ViewPager carouselViewPager = null;
		private TextView carouselTitleTextView = null;
		private TextView curPageTextView = null;
		private TextView totalpageTitleTextView = null;
		private View ad_head_view = null;
	}


	
	/**
	 * Moves the pager one page forward and reposts itself every carouselInterval seconds; the
	 * modulo wraps the last page to the first, e.g. with a count of 8, item 7 goes to 0.
	 */
	private class CarouselRunnable implements Runnable{

		@Override
		public void run() {
			if(carouselPagerAdapter != null){
				int currFixPosition = carouselViewHolder.carouselViewPager.getCurrentItem();
				int totalDataSize = carouselPagerAdapter.getCount();
				if(totalDataSize>0){
					currFixPosition = (currFixPosition+1)%totalDataSize;
					carouselViewHolder.carouselViewPager.setCurrentItem(currFixPosition);
				}

			}
			handler.postDelayed(this, 1000*carouselInterval);
		} 
	}

	/**
	 * Only while attached, it reopens the detail gate, logs a page view with the city code and
	 * user id, and starts carousel auto-advance.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.i("Voice", "VoiceInformation onResume");
		if(getActivity() != null){
			allowToDetail = true;
			String statisticServstr = "";
			UserModel activeAccount = AccountsDbAdapter.getInstance(getActivity()).getActiveAccount();
			if(activeAccount!=null){
				statisticServstr =	activeAccount.getmUserid();
			}
			String cityId = SpUtils.getStringToSp(getActivity(), "selected_city_code");

			Long entryTime = System.currentTimeMillis();
			StatisticProxy.getInstance().onPageViews(getActivity(),"m0101",cityId,CommonUtil.getVersion(getActivity()),"",statisticServstr,
					"我的声音_资讯", "VoiceInformationFragment", entryTime);
			startAD();//轮播图
		}
	}

	private boolean timerCanceled = true;
	/**
	 * Schedules a tick after 5000 ms and then every 5000 ms, but only when timer refresh is
	 * enabled and no timer is running. The TimerTask runs on the Timer's own thread, so it only
	 * sends a message and leaves moving the pager to the handler.
	 */
	public void startAD(){
		if(USE_TIMER_REFRESH && timerCanceled){
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(GET_REFRESH_IMAGE);
				}
			}, carouselInterval*1000, carouselInterval*1000);
			timerCanceled = false;
		}

	}
	/**
	 * Cancels only a running timer; the cancelled Timer is dropped, and startAD builds a new one.
	 */
	public void cancelAD(){
		if(USE_TIMER_REFRESH && !timerCanceled){
			timer.cancel();
			timerCanceled = true;
		}

	}


	@Override
	public void onPause() {
		super.onPause();
		// Stops auto-advance while the fragment is not in the foreground.
		cancelAD();
	}

	/**
	 * When all three sizes are 0 it shows the panel and hides the list, swapping in the no-data
	 * image and text and disabling clicks only when all three last responses succeeded; otherwise
	 * the panel keeps its current image. When any size is non-zero it shows the list.
	 */
	private void checkNoData() {
			if(carouseSize==0&&recommentSize==0&&plainSize==0){
				no_more_data_panel.setVisibility(View.VISIBLE);
				pullToRefreshListView.setVisibility(View.INVISIBLE);
				if(carousel && recommand && plain){
					no_more_data_img.setImageResource(ResUtil.getResofR(mContext).getDrawable("no_voice_data"));
					no_more_data_img.setClickable(false);
					no_more_data_panel.setClickable(false);
					no_more_data_tv.setText("别着急，小编正在努力码字");
				}
			}else{
				no_more_data_panel.setVisibility(View.INVISIBLE);
				pullToRefreshListView.setVisibility(View.VISIBLE);
			}
	}

	/**
	 * Runs on the Looper of the thread that created the fragment; every message type, including
	 * timer ticks, first ends any running pull-to-refresh.
	 */
	private Handler handler = new Handler(){

		public void handleMessage(final Message msg) {

			if(pullToRefreshListView != null){
				pullToRefreshListView.onRefreshComplete();
			}

			switch(msg.what){
				case UPDATE_CAROUSEL_MSG:
					if(msg.getData().getBoolean("isSuccess",false)){
						if(msg.obj != null){
							Log.e("Voice","Maybe crashed!") ;
							List<ArticleBasicVo> carouselArticleList = (List<ArticleBasicVo>)msg.obj;
							updateCarouselView(carouselArticleList);
							String storeStr = msg.getData().getString("body");
							// For an empty list the body is null, which removes the cached
							// carousel entry.
							storeVoiceInfoList(CAROUSEL_LIST_KEY, storeStr);
							carouseSize = carouselArticleList.size();
							carousel = true;
						}

					}else {
						carousel =false;
					}
					// Set even on failure, so the loader still closes when one of the three
					// requests fails.
					isCarouselResponseOk = true;
					if(isCarouselResponseOk && isRecommendResponseOk && isPlainResponseOk){
						if (pageLoading!=null) {
							if (null != mCircleView) {
								mCircleView.stopRender();
								}
							pageLoading.setVisibility(View.INVISIBLE);
							pullToRefreshListView.setVisibility(View.VISIBLE);
						}
						checkNoData();
					}
					break;
				case UPDATE_RECOMMAND_MSG:
					if(msg.getData().getBoolean("isSuccess",false)){
						if(msg.obj != null){
							List<ArticleBasicVo> articleList = (List<ArticleBasicVo>)msg.obj;
							if(articleList.size()>0){
								voiceInformationListAdapter.setRecommendList(articleList);
								voiceInformationListAdapter.notifyDataSetChanged();
							}else{
								voiceInformationListAdapter.setRecommendList(null);
								voiceInformationListAdapter.notifyDataSetChanged();
							}
							String storeStr = msg.getData().getString("body");
							storeVoiceInfoList(RECOMMEND_LIST_KEY, storeStr);
							// A successful empty list sets the size to 0, which lets checkNoData
							// count this section as empty.
							recommentSize = articleList.size();
							recommand = true;
						}

					}else{
						recommand = false;
					}
					isRecommendResponseOk = true;
					if(isCarouselResponseOk && isRecommendResponseOk && isPlainResponseOk){
						checkNoData();
						if (pageLoading!=null) {
							if (null != mCircleView) {
								mCircleView.stopRender();
							}
							pageLoading.setVisibility(View.INVISIBLE);
							pullToRefreshListView.setVisibility(View.VISIBLE);
						}
					}
					break;
				case UPDATE_PLAIN_MSG:
					if(msg.getData().getBoolean("isSuccess",false)){
						if(msg.obj != null){
							List<ArticleBasicVo> articleList = (List<ArticleBasicVo>)msg.obj;
							if(articleList.size()>0){
								// Starts from the 0 set by makePlainArticleRquest, so a first page
								// of 20 leaves the offset at 20 for the next append.
								plainArticleIndex+=articleList.size();
								voiceInformationListAdapter.setPlainList(articleList);
								voiceInformationListAdapter.notifyDataSetChanged();
							}else{
								voiceInformationListAdapter.setPlainList(null);
								voiceInformationListAdapter.notifyDataSetChanged();
							}
							String storeStr = msg.getData().getString("body");
							storeVoiceInfoList(PLAIN_LIST_KEY, storeStr);
							plainSize = articleList.size();
							plain = true;
						}

					}else {
						plain = false;
					}
					isPlainResponseOk = true;
					if(isCarouselResponseOk && isRecommendResponseOk && isPlainResponseOk){
						// Rebinds the carousel only when the plain response is the last of the
						// three to arrive.
						bindCarouselView();
						if (pageLoading!=null) {
							if (null != mCircleView) {
								mCircleView.stopRender();
							}
							pageLoading.setVisibility(View.INVISIBLE);
							pullToRefreshListView.setVisibility(View.VISIBLE);
						}
						checkNoData();
						}
					break;
				// An empty page shows a toast and leaves the offset unchanged; a failure does
				// nothing beyond the refresh-complete call above. For example, with offset 20 a
				// page of 20 raises it to 40.
				case UPDATE_PLAIN_APPEND_MSG:
					if(msg.getData().getBoolean("isSuccess",false)){
						if(msg.obj != null){
							List<ArticleBasicVo> articleList = (List<ArticleBasicVo>)msg.obj;
							if(articleList.size() == 0){
								DialogUtil.toast(getActivity(), "不好意思，没有更多数据了");
							}else{
								plainArticleIndex+=articleList.size();
								voiceInformationListAdapter.appendPlainList(articleList);
								voiceInformationListAdapter.notifyDataSetChanged();
							}
						}

					}
					break;
				case GET_REFRESH_IMAGE:
					// Acts only while a timer is running, and moves only when there is more than
					// one page; e.g. with a count of 6, item 5 wraps to 0.
					if(!timerCanceled){
						if(carouselViewHolder.carouselViewPager!=null&&carouselPagerAdapter!=null) {
							int currFixPosition = carouselViewHolder.carouselViewPager.getCurrentItem();
							int totalDataSize = carouselPagerAdapter.getCount();
							if (totalDataSize > 1) {
								currFixPosition = (currFixPosition + 1) % totalDataSize;
								carouselViewHolder.carouselViewPager.setCurrentItem(currFixPosition);
							}
							// 循环
							if (!USE_TIMER_REFRESH) {
								handler.sendEmptyMessageDelayed(GET_REFRESH_IMAGE, 1000 * carouselInterval);
							}
						}
					}
					break;
			}


		};
	};

}
