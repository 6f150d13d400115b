/*
 * Shows service catalogues as a row of tabs over a pager of lists, and records which services the
 * user ticks. onCreate reads the position code and an optional title. init then draws the cached
 * catalogue JSON, loads the cached ticked ids and asks ServiceProxy for fresh catalogues. Cached
 * and network JSON both go through parseServiceRecord, which rebuilds channels and categroyList
 * and redraws tabs and pages on the UI thread. AddServiceAdapter reports each tick through
 * notifySelect into localRecords. saveLocalData writes that list on pause, back or destroy, then
 * nulls the cache handle until onResume reloads it.
 */
package com.zalneno.smw.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.mobile.dfhfz1.R;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.ChannelItem;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.ServiceProxy;
import com.zalneno.smw.service.module.SubServiceItem;
import com.zalneno.smw.ui.adapter.AddServiceAdapter;
import com.zalneno.smw.ui.adapter.HorizServiceAdapter;
import com.zalneno.smw.ui.fragment.SearchFragment;
import com.zalneno.smw.ui.widget.NoScrollViewPager;
import com.zalneno.smw.utils.CacheHelper;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/*****************************************************************************
 * 
 * 首页服务添加
 * 
 * 
 * *****************************************************************************
 */
public class HomeServiceAddActivity extends BaseActivity implements HorizServiceAdapter.INotifySelectListener,View.OnClickListener{
    /**
     * One ListView per catalogue, rebuilt by initListView; the pager itself is fed from the pages
     * vector built in the same loop.
     */
    List<ListView> listViews = new ArrayList<ListView>();
    /**
     * One tab per catalogue, in categroyList order, so tab index, page index and channels index
     * always refer to the same catalogue.
     */
    public List<ChannelItem> channels = new ArrayList<ChannelItem>();

    private NoScrollViewPager mViewPager;
    private HorizontalScrollView mHorizontalScrollView;
    private LinearLayout mLinearLayout;
    // 每个Tab的宽度
    private int mTabItemWidth;
    /**
     * Tab whose underline is showing; onPageSelected hides it before storing the new index.
     */
    private int mTabOldPosition;
    private ImageView rightImageButton;
    /**
     * contentId strings of ticked services; null until the cache holds a value or notifySelect
     * first runs.
     */
    private List<String> localRecords;
    /**
     * Cache handle for ticked ids; it is set to null after each save, which stops further saves
     * and tells onResume to reload.
     */
    private CacheHelper home_service_cache;
    private CacheHelper home_all_service_cache;
    public List<SubServiceItem> categroyList;
    private Gson gson;
    private Button mBtnBack;
    private Button mBtnOrder;
    private TextView mTopTitle;
    
    /**
     * Catalogue code sent with the network request; the Intent extra replaces this default even
     * when the extra is absent and returns null.
     */
    String positonCode = "1";
    String titleName = "全部服务";
    /**
     * Always false here, so init hides the title bar and its divider line.
     */
    private boolean haveTitlebar = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new Gson();
        if(getIntent()!=null)
        positonCode = getIntent().getStringExtra("positioncode");
        setContentView(R.layout.home_service_add_layout);
        // The default title is replaced only by a non-empty TITLE_BAR_NAME extra.
        if(getIntent().getStringExtra("TITLE_BAR_NAME")!=null && !getIntent().getStringExtra("TITLE_BAR_NAME").isEmpty()){
         titleName = getIntent().getStringExtra("TITLE_BAR_NAME");
        }
        home_all_service_cache = new CacheHelper(HomeServiceAddActivity.this, "key_all_service");
        init();
    }

    private void init(){
        initImageLoader();
        // One fifth of the window width; onPageSelected multiplies it by the page index to scroll
        // the tab strip.
        mTabItemWidth = CommonUtil.getWindowWidth(HomeServiceAddActivity.this)/5;
        rightImageButton = (ImageView)findViewById(ResUtil.getResofR(this).getId("right_imageButton"));
        mTopTitle = (TextView)findViewById(ResUtil.getResofR(this).getId("top_title_tx"));
        mTopTitle.setText(titleName);
        mHorizontalScrollView = (HorizontalScrollView) findViewById(ResUtil.getResofR(this).getId("hsv_view"));
        mLinearLayout = (LinearLayout) findViewById(ResUtil.getResofR(this).getId("hsv_content"));
        mViewPager = (NoScrollViewPager) findViewById(ResUtil.getResofR(this).getId("pager"));
        mBtnBack = (Button)findViewById(ResUtil.getResofR(this).getId("btn_back"));
        mBtnOrder = (Button)findViewById(ResUtil.getResofR(this).getId("btn_order"));
        View titlebar = findViewById(ResUtil.getResofR(this).getId("top_title_bar_rl"));
        View lineView = findViewById(ResUtil.getResofR(this).getId("view1"));
        
        mBtnBack.setOnClickListener(this);
        mBtnOrder.setOnClickListener(this);
        mBtnOrder.setVisibility(View.GONE);
        rightImageButton.setVisibility(View.VISIBLE);
        rightImageButton.setOnClickListener(this);
        
        if(haveTitlebar){
        	titlebar.setVisibility(View.VISIBLE);
        	lineView.setVisibility(View.VISIBLE);
        }else{
        	titlebar.setVisibility(View.GONE);
        	lineView.setVisibility(View.GONE);
        }
        if(rightImageButton != null){
			rightImageButton.setVisibility(View.VISIBLE);
		}
        
        // onCreate runs on the UI thread, so runOnUiThread draws the cached catalogues at once
        // inside loadAllServices, before loadLocalRecords sets localRecords; cached ticks show
        // only when a later parse redraws the pages.
        loadAllServices();
        loadLocalRecords();
        getAllServiceByNet();
    }
    
    private void getAllServiceByNet(){
    	String cityId = SpUtils.getStringToSp(this, "selected_city_code");
  		SpUtils.getStringToSp(this, "current_access_ticket");
    	// onFailed does nothing, so after a failed request the screen keeps whatever the cache
    	// produced.
    	ServiceProxy.getInstance(this).getServiceCatList(positonCode,cityId,new ServiceProxy.ServiceCallback(){
			@Override
			public void onSuccess(String returnjson) {
				Log.i("HomeServiceAddActivity", returnjson);
				if(!TextUtils.isEmpty(returnjson)){
					parseServiceRecord(returnjson);
				}
			}
			@Override
			public void onFailed(int status) {
			} 
    	});
    }

    private void loadLocalRecords(){
    	home_service_cache = new CacheHelper(HomeServiceAddActivity.this, "key_custom_service");
    	String localServices = home_service_cache.regetValue();
    	if(!TextUtils.isEmpty(localServices)){
    		// A TypeToken keeps the generic element type, so Gson builds a list of String.
    		Type type = new TypeToken<ArrayList<String>>() {}.getType();
    		localRecords = gson.fromJson(localServices, type);
    	}
    }
    
    private void loadAllServices(){
		home_all_service_cache = new CacheHelper(HomeServiceAddActivity.this, "key_all_service");
		String localServices = home_all_service_cache.regetValue();
		if(!TextUtils.isEmpty(localServices)){
			parseServiceRecord(localServices);
		}
    }

    /**
     * Malformed JSON or a null result, such as the literal JSON null, returns before any state
     * changes, so the tabs already shown remain.
     */
    private void parseServiceRecord(String serviceRecord){
    	Type type = new TypeToken<ArrayList<SubServiceItem>>() {}.getType();
		List<SubServiceItem> parsed;
		try {
			parsed = gson.fromJson(serviceRecord, type);
		} catch (JsonParseException e) {
			return;
		}
		if(parsed == null){
			return;
		}
		categroyList = parsed;
		channels.clear();
		
		// Builds one channel per catalogue, with catalog_name used as both name and title.
		for (Iterator<SubServiceItem> iter = categroyList.iterator(); iter.hasNext();) {
			SubServiceItem entity = iter.next();
			ChannelItem channel = new ChannelItem();
			channel.channelName = entity.catalog_name;
			channel.channelTitle = entity.catalog_name;
			channel.channelId = entity.catalog_id;
			channels.add(channel);
		}
		
	    //缓存所有返回服务
		if(categroyList != null && categroyList.size() > 0){
			saveAllServiceData();
		}
		updateUI();
	}
    
    private void updateUI(){
    	// Posts the rebuild to the UI thread because parseServiceRecord is reached from the
    	// network callback as well as from onCreate; on the UI thread, runOnUiThread runs it
    	// immediately.
    	runOnUiThread(new Runnable(){
			@Override
			public void run() {
				initListView();
			}
    	});
    }
    
  //初始化导航和listView控件
    private void initListView(){
    // Clears old tabs and lists first, so a second parse replaces the screen instead of adding
    // duplicate tabs.
    mLinearLayout.removeAllViews();
    listViews.clear();
    for (int i = 0; i < channels.size(); i++) {
        ChannelItem channel = channels.get(i);
        addTabView(channel,i==0,i);
    }
    initViewPager();
	}
    
    private void initViewPager(){
    	Vector<View> pages = new Vector<View>();
		for(Iterator<SubServiceItem> iter = categroyList.iterator(); iter.hasNext();){
			SubServiceItem entity = iter.next();
			
			ListView listview = new ListView(this);
			listview.setDivider(null);
			listview.setFadingEdgeLength(0);
			listview.setCacheColorHint(0);
			pages.add(listview);
			
			// Sets isSelect to true on any service whose contentId is in localRecords; it never
			// sets false, so marks on these item objects only accumulate.
			for(SubServiceItem.CategoryList item : entity.resultList){
	    		for(QueryServiceGroupResponse.GroupResponse serviceItem : item.resultList){
	    			if(localRecords != null){
		    			for(String contentId : localRecords){
		    				if(contentId.equals(serviceItem.contentId)){
		    					serviceItem.isSelect = true;
		    				}
		    			}
	    			}
	    		}
	    	}
			
            // The activity is passed twice: once as the context and once as the
            // INotifySelectListener that receives ticks.
            AddServiceAdapter adapter = new AddServiceAdapter(HomeServiceAddActivity.this, HomeServiceAddActivity.this);
    		adapter.setDataList(entity.resultList);
    		listview.setAdapter(adapter);
            listview.setCacheColorHint(0);
    		listViews.add(listview);
		}
		CustomPagerAdapter adapter = new CustomPagerAdapter(this, pages);
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mViewPager.setCurrentItem(0);
    }
    
    private void addTabView(ChannelItem channel, boolean isSelected,int position) {
		RelativeLayout layout  = (RelativeLayout)LayoutInflater.from(this).inflate(
				ResUtil.getResofR(this).getLayout("tab_main_item"), null);
			TextView view = (TextView)layout.findViewById(ResUtil.getResofR(this).getId("tabname"));

        view.setText(channel.channelTitle);
        View lineview = layout.findViewById(ResUtil.getResofR(this).getId("tab_line"));
        if(isSelected==true)lineview.setVisibility(View.VISIBLE);
        // Each tab is one third of the window width, so three tabs fit across the screen.
        mLinearLayout.addView(layout, CommonUtil.getWindowWidth(this)/3, ViewGroup.LayoutParams.MATCH_PARENT);
        // onClick recognises tabs by the id tabroot, so the root of tab_main_item must carry that
        // id; the tag set next gives the page index.
        layout.setOnClickListener(this);
        layout.setTag(position);
    }
    
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // Scrolls so the selected tab sits one slot from the left edge: with a width of 72,
            // page 3 scrolls to x 144, and page 0 gives -72, which the scroll view clamps to 0.
            mHorizontalScrollView.smoothScrollTo((position - 1) * mTabItemWidth, 0);

            View tabline = mLinearLayout.getChildAt(position).findViewById(ResUtil.getResofR(HomeServiceAddActivity.this).getId("tab_line"));
            if(tabline!=null)
            tabline.setVisibility(View.VISIBLE);
            View view = mLinearLayout.getChildAt(mTabOldPosition);
            // Hides the old underline only when the page has really changed, so reselecting the
            // same page keeps its line.
            if(view!=null&&mTabOldPosition!=position)
            {
                tabline = view.findViewById(ResUtil.getResofR(HomeServiceAddActivity.this).getId("tab_line"));
                if(tabline!=null)
                tabline.setVisibility(View.INVISIBLE);
            }
            mTabOldPosition = position;
            
        	// Logs a tab-click statistic with the city, app version and tab title; the user id
        	// stays empty when there is no active account.
        	String cityId = SpUtils.getStringToSp(HomeServiceAddActivity.this, "selected_city_code");
			String userId ="";
			UserModel userModel = AccountsDbAdapter.getInstance(HomeServiceAddActivity.this).getActiveAccount();
			if(userModel != null){
				userId = userModel.getmUserid();
			}
			StatisticProxy.getInstance().onEvent (HomeServiceAddActivity.this, "m0102",cityId,CommonUtil.getVersion(HomeServiceAddActivity.this),"clk_news_qu",channels.get(position).channelTitle,"",userId);
            
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
    
    public class CustomPagerAdapter extends PagerAdapter {
        private Context mContext;
        private Vector<View> pages;

        public CustomPagerAdapter(Context context,  Vector<View> pages) {
            mContext = context;
            this.pages = pages;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
        	View page = pages.get(position);
            // Adds the page at the end of the container and returns the View as its key;
            // destroyItem removes that same object.
            container.addView(page);
            return page;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
    
    private synchronized void saveAllServiceData(){
    	if(localRecords != null && home_all_service_cache != null){
			home_all_service_cache.setValue(gson.toJson(categroyList));
			home_all_service_cache.save();
			home_all_service_cache = null;
		}
    }
    
    /**
     * Sets up the shared ImageLoader singleton: images are cached under smwy/cache_images with MD5
     * file names, memory uses a weak-reference cache, and LIFO order loads the newest requests
     * first.
     */
    private void initImageLoader(){
        File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(),
                "smwy/cache_images");
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
          .threadPriority(Thread.NORM_PRIORITY - 2)
          .denyCacheImageMultipleSizesInMemory()
            .diskCacheFileNameGenerator(new Md5FileNameGenerator())
            .diskCacheSize(50 * 1024 * 1024)
            .tasksProcessingOrder(QueueProcessingType.LIFO)
            .writeDebugLogs()
            .memoryCache(new WeakMemoryCache())
            .discCache(new UnlimitedDiscCache(cacheDir)).build();
      ImageLoader.getInstance().init(config);
    }

	@Override
	public void onClick(View v) {
		if(v.getId() == ResUtil.getResofR(this).getId("btn_back")){
			finish();
		}else
        if(v.getId() == ResUtil.getResofR(this).getId("tabroot")){
            // The tag is the Integer index set in addTabView, so the pager moves to that tab's
            // catalogue.
            mViewPager.setCurrentItem((Integer) v.getTag());
        }else if(v.getId() == ResUtil.getResofR(this).getId("right_imageButton")){
           showOrderPager();
        }
	}
	
	private void showOrderPager(){
		// Replaces fragment_container and adds the change to the back stack, so back closes the
		// search before the activity.
		SearchFragment searchFragment = new SearchFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.addToBackStack("SearchFragment");
		ft.replace(ResUtil.getResofR(this).getId("fragment_container"), searchFragment);
		// commitAllowingStateLoss lets the commit go through even after the state is saved, but
		// the change can be lost if the activity is restored.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void notifySelect(QueryServiceGroupResponse.GroupResponse record) {
		// Adds or removes an id without duplicates; for example, ticking the same service twice
		// leaves a single entry, and afterwards the list is never null.
		if(localRecords == null){
			localRecords = new ArrayList<String>();
		}
		if(record.isSelect){
			if(!localRecords.contains(record.contentId)){
				localRecords.add(record.contentId);
			}
		}else{
			if(localRecords.contains(record.contentId)){
				localRecords.remove(record.contentId);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// If onPause has already saved, the handle is null and this call writes nothing.
		saveLocalData();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		saveLocalData();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Reloads only when a save has nulled the handle; this also replaces localRecords with the
		// saved copy.
		if(home_service_cache == null){
			loadLocalRecords();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Saves after the default back handling, so the ticks are written even though the activity
		// may already be finishing.
		super.onBackPressed();
		saveLocalData();
	}
	
	/**
	 * Writes only when the list and the handle both exist, then nulls the handle, so repeated
	 * lifecycle calls write once until onResume reloads.
	 */
	private synchronized void saveLocalData(){
		if(localRecords != null && home_service_cache != null){
			home_service_cache.setValue(gson.toJson(localRecords));
			home_service_cache.save();
			home_service_cache = null;
		}
	}
}
