/*
 * Lets the user pick which news or question channels to show, split between a draggable "chosen"
 * grid and an "other" grid. On create, the channel catalogue for the selected city is fetched from
 * the server if the cached copy is missing or older than seven days, or read from
 * SharedPreferences otherwise. Either way it reaches the UI as a message to mHandler, where
 * fillDataByConfig sorts it into the two grids using the previously saved choice. Tapping a cell
 * animates a snapshot of it to the other grid and moves the item between adapters. On leaving,
 * finish saves the choice locally and on the server, and tells the static listeners if the chosen
 * list changed.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.business.voice.VoiceConstant;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.ChannelItem;
import com.zalneno.smw.model.ChannelItemResponse;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.BaseProxy;
import com.zalneno.smw.proxy.VoiceProxy;
import com.zalneno.smw.ui.activity.ContentCustomizedActivty;
import com.zalneno.smw.ui.adapter.DragAdapter;
import com.zalneno.smw.ui.adapter.OtherAdapter;
import com.zalneno.smw.ui.widget.DragGrid;
import com.zalneno.smw.ui.widget.OtherGridView;
import com.zalneno.smw.ui.widget.TitleView;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ContentCustomizedFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener, DragGrid.OnEditStateChangedListener {
	/**
	 * Message id used by both the network and the cache branch of onCreateView to deliver a
	 * ChannelItemResponse to mHandler.
	 */
	private static final int GET_QUESTION_LIST = 1;
	/**
	 * Seven days in milliseconds: 7 * 24 * 3600 * 1000 = 604,800,000, which still fits in an int.
	 */
	private static final int UPDATE_DELAY = 7 * 24 * 3600 * 1000;
	/**
	 * Static, so registrations are shared by every instance and outlive any one fragment; they are
	 * notified from finish.
	 */
	private static final List<ContentCustomeChangedListener> listeners = new LinkedList<ContentCustomeChangedListener>();

	public static interface ContentCustomeChangedListener {
		public void onContentCustomeChanged(List<ChannelItem> prevList,
				List<ChannelItem> currentList, boolean isNews);
	}

	public static void registerContentCustomeChangedListener(
			ContentCustomeChangedListener listener) {
		// Ignores null and duplicate registrations, so each listener is called at most once per
		// change.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static void removeContentCustomeChangedListener(
			ContentCustomeChangedListener listener) {
		if (listener != null) {
			listeners.remove(listener);
		}
	}

	DragAdapter userAdapter;
	OtherAdapter otherAdapter;
	DragGrid userGridView;
	OtherGridView otherGridView;
	TitleView titleView;
	View root;

	ArrayList<ChannelItem> otherChannelList = new ArrayList<ChannelItem>();
	ArrayList<ChannelItem> userChannelList = new ArrayList<ChannelItem>();

	/**
	 * True while a move animation runs; onItemClick ignores taps meanwhile so two items cannot fly
	 * at once.
	 */
	boolean isMove = false;

	boolean data_loaded = false;

	/**
	 * Selects news mode or question mode; it decides the SharedPreferences key prefix, the server
	 * call, and whether the item with channelId 999999 is used.
	 */
	final boolean isNews;

	public ContentCustomizedFragment(boolean isNews) {
		super();
		this.isNews = isNews;

	}

	/**
	 * Copy of the chosen list as it was right after loading; finish compares it with
	 * userChannelList to decide whether listeners are told.
	 */
	List<ChannelItem> prevChannelList = new ArrayList<ChannelItem>();

	/**
	 * A no-argument Handler binds to the Looper of the thread that creates the fragment, so the
	 * server callbacks' results are applied on that thread.
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_QUESTION_LIST:
				ChannelItemResponse resp = (ChannelItemResponse) msg.obj;
				// Cleared before the refill and filled again after it, so the snapshot always
				// matches the freshly built chosen list.
				prevChannelList.clear();
				fillDataByConfig(resp.body);
				// The adapters are created in setListener and may not exist yet when the message
				// arrives; because they wrap the same list objects refilled here, they still show
				// the data once created.
				if (otherAdapter != null) {
					otherAdapter.notifyDataSetChanged();
				}

				if (userAdapter != null) {
					userAdapter.notifyDataSetChanged();
				}

				prevChannelList.addAll(userChannelList);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		data_loaded = false;
		root = inflater.inflate(ResUtil.getResofR(mContext).getLayout(
				"content_customized_fragment"), container, false);
		String areaId = SpUtils
				.getStringToSp(mContext, "selected_city_code");
		if (needUpdate()) {

			if (isNews) {
				VoiceProxy.getInstance(mContext).getNewsChannelList(
						VoiceConstant.SIZE_NO, areaId + "_myvoice",
						new BaseProxy.DefaultRequestCallback() {

							@Override
							public void onSuccess(String json) {
								// The server returns a bare JSON array; wrapping it as
								// {"body":...} lets Gson map it onto ChannelItemResponse.body, and
								// the same wrapped string is what gets cached.
								String s = "{\"body\":" + json + "}";
								ChannelItemResponse resp = new Gson()
										.fromJson(s, ChannelItemResponse.class);
								mHandler.obtainMessage(GET_QUESTION_LIST, resp)
										.sendToTarget();
								// Stores the response and the current time, which restarts the
								// seven-day window checked by needUpdate.
								saveCacheList(s);
							}

							@Override
							public void onFail(String rtnCode, String rtnMsg) {

							}
						});
			} else {
				VoiceProxy.getInstance(mContext).getQuestionChannelList(areaId,
						new BaseProxy.DefaultRequestCallback() {

							@Override
							public void onSuccess(String json) {
								String s = "{\"body\":" + json + "}";
								ChannelItemResponse resp = new Gson()
										.fromJson(s, ChannelItemResponse.class);
								// Question mode only: may put the "我的" item with id 999999 in
								// front before the list is sorted into the grids.
								addSelf(mContext, resp.body);
								mHandler.obtainMessage(GET_QUESTION_LIST, resp)
										.sendToTarget();
								saveCacheList(s);
							}

							@Override
							public void onFail(String rtnCode, String rtnMsg) {

							}
						});
			}
		} else {
			// Reads the wrapped {"body":...} string stored by saveCacheList, so it parses the same
			// way as a fresh response.
			String json = getCachedList();
			ChannelItemResponse resp = new Gson().fromJson(json,
					ChannelItemResponse.class);

			if (isNews == false)
				addSelf(mContext, resp.body);

			mHandler.obtainMessage(GET_QUESTION_LIST, resp).sendToTarget();
		}
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 问答、新闻分类页统计
		Context context = mContext;
		String cityId = SpUtils.getStringToSp(context, "selected_city_code");
		String userId = "";
		UserModel userModel = AccountsDbAdapter.getInstance(context).getActiveAccount();
		if(null != userModel) {
			userId = userModel.getmUserid();
		}
		String title = "";
		if(isNews) {
			title = "我的声音_资讯_分类设置";
		} else {
			title = "我的声音_问答_分类设置";
		}
		String code = isNews ? "m0101" : "m0102";
		long entryTime = System.currentTimeMillis();
		StatisticProxy.getInstance().onPageViews(context, code, cityId, CommonUtil.getVersion(context),
				"", userId, title, "MyVoiceFragment", entryTime);
	}

	@Override
	public void onEditStateChanged(boolean editable) {
		// The right title button shows "完成" while the grid is editable and "编辑" otherwise,
		// matching the toggle in onClick.
		if (editable) {
			titleView.setRightText("完成");
		} else {
			titleView.setRightText("编辑");
		}
	}

	/**
	 * Prepends an item titled "我的" with channelId 999999, but only when an account is active and
	 * the list is non-empty. The check looks only at index 0, so a list already starting with that
	 * id is left as is.
	 */
	public static void addSelf(Context context, List<ChannelItem> list) {
		UserModel usermodl = AccountsDbAdapter.getInstance(context)
				.getActiveAccount();
		if (usermodl != null && list != null && list.size() > 0) {
			if (!list.get(0).channelId.equalsIgnoreCase("999999")) {
				ChannelItem item = new ChannelItem();
				item.channelTitle = "我的";
				item.channelId = "999999";
				list.add(0, item);
			}
		}
	}

	@Override
	protected void findView() {

		// Called after onCreateView has set root, since both grids and the title bar are looked up
		// inside it.
		userGridView = (DragGrid) root.findViewById(ResUtil.getResofR(mContext)
				.getId("userGridView"));
		otherGridView = (OtherGridView) root
				.findViewById(ResUtil.getResofR(mContext)
						.getId("otherGridView"));
		titleView = new TitleView(root);
		titleView.setTitleText("内容定制");
		titleView.setLeftResource(ResUtil.getResofR(mContext).getDrawable(
				"btn_back"));
		titleView.setLeftText("");
		titleView.setLeftOnClicklistener(this);
		titleView.getRightButton().setVisibility(View.VISIBLE);
		titleView.setDriverVisibility(View.GONE);
		// Starts as "编辑" because the grid begins in the non-editable state.
		titleView.getRightButton().setText("编辑");
		titleView.setRightOnClicklistener(this);
		setFragmentYouMengTongJi("内容定制");
	}

	@Override
	protected void setListener() {
		// Each adapter wraps the list object that fillDataByConfig clears and refills, so a later
		// notifyDataSetChanged is enough to show new data.
		userAdapter = new DragAdapter(mContext, userGridView, userChannelList);
		userGridView.setAdapter(userAdapter);
		otherAdapter = new OtherAdapter(mContext, otherChannelList);
		otherGridView.setAdapter(otherAdapter);

		otherGridView.setOnItemClickListener(this);
		userGridView.setOnItemClickListener(this);
		userGridView.setEditStateChangedListener(this);
	}

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {

		// Back goes through finish so the choice is saved and listeners are notified before
		// leaving.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}

		return false;
	}

	@Override
	public String getUmsAgentPageName() {
		return null;
	}

	/**
	 * 点击ITEM移动动画
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			final int position, long id) {
		// Taps are ignored while a snapshot is flying, because the adapters are halfway through
		// moving an item.
		if (isMove) {
			return;
		}
		int rid = parent.getId();
		if (rid == ResUtil.getResofR(mContext).getId("userGridView")) {
			// Cell 0 of the chosen grid is never moved, and chosen cells move only in edit mode;
			// cells of the other grid can always be moved.
			if (position != 0&&userGridView.isEditable()) {
				final ImageView moveImageView = getView(view);
				if (moveImageView != null) {
					TextView newTextView = (TextView) view
							.findViewById(ResUtil.getResofR(mContext).getId(
									"text_item"));
					final int[] startLocation = new int[2];
					newTextView.getLocationInWindow(startLocation);
					final ChannelItem channel = ((DragAdapter) parent
							.getAdapter()).getItem(position);
					// The channel is added to the target grid hidden first, so the grid lays out a
					// slot for it while the snapshot flies there.
					otherAdapter.setVisible(false);
					otherAdapter.addItem(channel);
					// The 50 ms delay lets the target grid lay out the new cell; its last visible
					// child is then taken as the end point of the flight.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							try {
								int[] endLocation = new int[2];
								otherGridView
										.getChildAt(
												otherGridView
														.getLastVisiblePosition())
										.getLocationInWindow(endLocation);
								MoveAnim(moveImageView, startLocation,
										endLocation, channel, userGridView);
								// Marks the source position for removal; the item is dropped by
								// userAdapter.remove() when the animation ends.
								userAdapter.setRemove(position);
							} catch (Exception localException) {
							}
						}
					}, 50L);
				}
			}
		} else if (rid == ResUtil.getResofR(mContext).getId("otherGridView")) {
			final ImageView moveImageView = getView(view);
			if (moveImageView != null) {
				TextView newTextView = (TextView) view.findViewById(ResUtil
						.getResofR(mContext).getId("text_item"));
				final int[] startLocation = new int[2];
				newTextView.getLocationInWindow(startLocation);
				final ChannelItem channel = ((OtherAdapter) parent.getAdapter())
						.getItem(position);
				// Mirror of the chosen-grid branch: the item is added hidden to the chosen grid,
				// then later removed from the other grid by position.
				userAdapter.setVisible(false);
				userAdapter.addItem(channel);

				new Handler().postDelayed(new Runnable() {
					public void run() {
						try {
							int[] endLocation = new int[2];
							userGridView
									.getChildAt(
											userGridView
													.getLastVisiblePosition())
									.getLocationInWindow(endLocation);

							MoveAnim(moveImageView, startLocation, endLocation,
									channel, otherGridView);
							otherAdapter.setRemove(position);
						} catch (Exception localException) {
						}
					}
				}, 50L);
			}
		}
	}

	/**
	 * 点击ITEM移动动画
	 * 
	 * @param moveView
	 * @param startPosition
	 * @param endPosition
	 * @param moveChannel
	 * @param clickGridView
	 */
	private void MoveAnim(View moveView, int[] startPosition, int[] endPosition,
			final ChannelItem moveChannel, final GridView clickGridView) {
		// Flies the snapshot from the tapped cell to the new cell. At the end it removes the
		// snapshot, reveals the item in the target grid and removes it from the source grid;
		// clickGridView tells which way the item went.
		int[] initLocation = new int[2];
		// 获取传递过来的VIEW的坐标
		moveView.getLocationInWindow(initLocation);
		// 得到要移动的VIEW,并放入对应的容器中
		final ViewGroup moveViewGroup = getMoveViewGroup();
		final View mMoveView = getMoveView(moveViewGroup, moveView, initLocation);
		// 创建移动动画
		TranslateAnimation moveAnimation = new TranslateAnimation(
				startPosition[0], endPosition[0], startPosition[1],
				endPosition[1]);
		moveAnimation.setDuration(300L);// 动画时间
		// 动画配置
		AnimationSet moveAnimationSet = new AnimationSet(true);
		moveAnimationSet.setFillAfter(false);// 动画效果执行完毕后，View不保持该状态
		moveAnimationSet.addAnimation(moveAnimation);
		mMoveView.startAnimation(moveAnimationSet);
		moveAnimationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// Set here and cleared only at the end, so the guard in onItemClick covers the
				// whole flight.
				isMove = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				moveViewGroup.removeView(mMoveView);
				// instanceof 方法判断2边实例是不是一样，判断点击的是DragGrid还是OtherGridView
				if (clickGridView instanceof DragGrid) {
					otherAdapter.setVisible(true);
					otherAdapter.notifyDataSetChanged();
					userAdapter.remove();
				} else {
					userAdapter.setVisible(true);
					userAdapter.notifyDataSetChanged();
					otherAdapter.remove();
				}
				isMove = false;
			}
		});
	}

	/**
	 * 获取移动的VIEW，放入对应ViewGroup布局容器
	 */
	private View getMoveView(ViewGroup viewGroup, View view, int[] initLocation) {
		// Puts the snapshot inside the overlay at the given window position by using the
		// coordinates as left and top margins in a LinearLayout.
		int x = initLocation[0];
		int y = initLocation[1];
		viewGroup.addView(view);
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParams.leftMargin = x;
		mLayoutParams.topMargin = y;
		view.setLayoutParams(mLayoutParams);
		return view;
	}

	/**
	 * 创建移动的ITEM对应的ViewGroup布局容器
	 */
	private ViewGroup getMoveViewGroup() {
		// Adds a full-size LinearLayout to the window's decor view, so the snapshot can be drawn
		// above both grids anywhere in the window.
		ViewGroup moveViewGroup = (ViewGroup) getActivity().getWindow()
				.getDecorView();
		LinearLayout moveLinearLayout = new LinearLayout(mContext);
		moveLinearLayout
				.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
						android.widget.LinearLayout.LayoutParams.FILL_PARENT,
						android.widget.LinearLayout.LayoutParams.FILL_PARENT));
		moveViewGroup.addView(moveLinearLayout);
		return moveLinearLayout;
	}

	/**
	 * 获取点击的Item的对应View
	 */
	private ImageView getView(View view) {
		// Throws away any old drawing cache before taking a snapshot of the cell as a bitmap, and
		// wraps it in a new, unattached ImageView that serves as the flying copy.
		view.destroyDrawingCache();
		view.setDrawingCacheEnabled(true);
		Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		ImageView iv = new ImageView(mContext);
		iv.setImageBitmap(cache);
		return iv;
	}

	@Override
	public void onClick(View v) {
		if (v == titleView.getLeftButton()) {
			finish();
		} else if (v == titleView.getRightButton()) {
			// The right button toggles edit mode: it enables editing when off, and calls the
			// grid's onBackpress when on.
			if (!userGridView.isEditable()) {
				userGridView.enableEdit();
			} else {
				userGridView.onBackpress();
			}
		}
	}

	/**
	 * Cached response key: "__NEWS__" or "__QUESTION__" plus the selected city code, the same
	 * prefix that is combined with the suffixes "_TIME_", "_CHOOSEN_" and "_REMAIN_".
	 */
	private String getCachedList() {
		String citycode = SpUtils.getStringToSp(mContext, "selected_city_code");
		String key = (isNews ? "__NEWS__"
				: "__QUESTION__")
				+ citycode;
		return SpUtils.getStringToSp(mContext, key);
	}

	private static List<ChannelItem> getCachedList(Context context,
			boolean isNews) {
		List<ChannelItem> list;
		String citycode = SpUtils.getStringToSp(context, "selected_city_code");
		String key = (isNews ? "__NEWS__"
				: "__QUESTION__")
				+ citycode;
		String json = SpUtils.getStringToSp(context, key);

		// Returns null when nothing is stored (empty string); otherwise returns the parsed body of
		// the cached response.
		if (json.length() == 0) {
			list = null;
		} else {
			ChannelItemResponse resp = new Gson().fromJson(json,
					ChannelItemResponse.class);
			list = resp.body;

		}
		return list;
	}

	private void saveCacheList(String json) {
		// Empty responses are not cached, so they neither replace the stored list nor refresh the
		// timestamp.
		if (!TextUtils.isEmpty(json)) {
			String citycode = SpUtils.getStringToSp(mContext, "selected_city_code");
			String key = (isNews ? "__NEWS__"
					: "__QUESTION__")
					+ citycode;
			SpUtils.putValueToSp(mContext, key, json);
			key = key + "_TIME_";
			SpUtils.putValueToSp(mContext, key, Long.toString(System
					.currentTimeMillis()));
		}
	}

	/**
	 * Refresh is needed when there is no timestamp, the timestamp is not a number, or seven days
	 * have passed. Math.abs also forces a refresh when the clock has moved back. Example: saved
	 * 1,000 and now 604,801,000 gives a difference of 604,800,000, which is at least UPDATE_DELAY,
	 * so the list is fetched again.
	 */
	private boolean needUpdate() {
		String citycode = SpUtils.getStringToSp(mContext, "selected_city_code");
		String key = (isNews ? "__NEWS__"
				: "__QUESTION__")
				+ citycode + "_TIME_";
		String oldValue = SpUtils.getStringToSp(mContext, key);
		if (!TextUtils.isEmpty(oldValue)) {
			long oldTime;
			try {
				oldTime = Long.parseLong(oldValue);
			} catch (NumberFormatException e) {
				return true;
			}

			return Math.abs(System.currentTimeMillis() - oldTime) >= UPDATE_DELAY;
		}

		return true;
	}

	/**
	 * Stores the full chosen items as a JSON list under the "_CHOOSEN_" key; getChannelList reads
	 * them back in the same format.
	 */
	public static void saveChoosen(List<ChannelItem> list, boolean isNews,
			Context context) {
		Gson gson = new Gson();
		String json = gson.toJson(list, new TypeToken<List<ChannelItem>>() {
		}.getType());
		String citycode = SpUtils.getStringToSp(context, "selected_city_code");
		String key = (isNews ? "__NEWS__"
				: "__QUESTION__")
				+ citycode + "_CHOOSEN_";
		SpUtils.putValueToSp(context, key, json);
	}

	/**
	 * 保存分类配置
	 */
	private void saveConfig() {
		final String channels;
		final String citycode = SpUtils.getStringToSp(mContext, "selected_city_code");
		List<ChannelItem> userChannels = userAdapter.getChannnelLst();
		// With no chosen channels nothing is saved locally or sent to the server.
		if (userChannels == null || userChannels.size() == 0) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		// Builds a comma-separated id list for the server, leaving out the 999999 item in question
		// mode; the trailing comma is cut after the loop.
		for (ChannelItem item : userChannels) {
			if (!isNews && item.channelId.equalsIgnoreCase("999999"))
				continue;
			sb.append(item.channelId).append(',');
		}
		if (sb.length() > 0)
			sb.setLength(sb.length() - 1);
		channels = sb.toString();
		// The local copy keeps every chosen item, including 999999, while the server string does
		// not.
		saveChoosen(userChannels, isNews, mContext);
		String key = (isNews ? "__NEWS__"
				: "__QUESTION__")
				+ citycode + "_REMAIN_";
		// The builder is reused for the remaining ids, which are stored under "_REMAIN_" as a
		// comma-separated string so fillDataByConfig can restore their order.
		sb.setLength(0);
		for (ChannelItem item : otherAdapter.getChannnelLst())
			sb.append(item.channelId).append(',');

		if (sb.length() > 0)
			sb.setLength(sb.length() - 1);
		SpUtils.putValueToSp(mContext, key, sb.toString());

		// user_id stays null when no account is active, and deviceCode becomes "" when the device
		// id is unavailable; both are sent as they are.
		String user_id = null;
		UserModel activeUser = AccountsDbAdapter.getInstance(mContext)
				.getActiveAccount();
		if (activeUser != null) {
			user_id = activeUser.getmUserid();
		}
		TelephonyManager tm = ((TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE));
		String deviceCode = tm.getDeviceId();
		if (deviceCode == null) {
			deviceCode = "";
		}
		String areaId = SpUtils.getStringToSp(mContext, "selected_city_code");
		// The server's reply is ignored in both modes, so the choice already saved locally stands
		// either way.
		if (isNews) {
			VoiceProxy.getInstance(mContext).updateNewsChannelInfo(user_id,
					deviceCode, areaId, channels, new BaseProxy.DefaultRequestCallback() {

						@Override
						public void onSuccess(String jsonString) {
						}

						@Override
						public void onFail(String rtnCode, String rtnMsg) {
						}
					});
		} else {
			VoiceProxy.getInstance(mContext).updateQuestionChannelInfo(user_id,
					deviceCode, areaId, channels, new BaseProxy.DefaultRequestCallback() {

						@Override
						public void onSuccess(String jsonString) {
						}

						@Override
						public void onFail(String rtnCode, String rtnMsg) {
						}
					});
		}
	}

	/**
	 * Places each catalogue item in the chosen grid at its saved position, in the other grid at
	 * its saved remaining position, or at the end of the other grid if it is new. Null slots for
	 * ids missing from the catalogue are skipped. Example (news): chosen [A,B], remain "C,D",
	 * catalogue [D,B,E,A,C] gives chosen [A,B] and other [C,D,E].
	 */
	private void fillDataByConfig(List<ChannelItem> items) {
		String citycode = SpUtils.getStringToSp(mContext, "selected_city_code");
		String key = (isNews ? "__NEWS__"
				: "__QUESTION__")
				+ citycode + "_CHOOSEN_";
		List<ChannelItem> save_items = getChannelList(mContext, isNews);
		// In question mode an item with id 999999 is put at slot 0, so the catalogue's 999999 item
		// is matched there; indexOf returns the first match.
		if (!isNews) {
			ChannelItem me = new ChannelItem();
			me.channelId = "999999";
			save_items.add(0, me);
		}
		String remain = SpUtils.getStringToSp(mContext, (isNews ? "__NEWS__"
				: "__QUESTION__")
				+ citycode + "_REMAIN_");
		String[] remainArr = remain.split(",");
		ChannelItem[] choosenItems = new ChannelItem[save_items.size()];
		ChannelItem[] remainItems = new ChannelItem[remainArr.length];
		List<ChannelItem> newItems = new ArrayList<ChannelItem>();
		for (ChannelItem item : items) {
			// Chosen matches take priority: an id found in the saved choice is never also placed
			// among the remaining items.
			int index = indexOf(save_items, item.channelId);
			if (index >= 0) {
				choosenItems[index] = item;
			} else {
				int index1 = indexOf(remainArr, item.channelId);
				if (index1 >= 0) {
					remainItems[index1] = item;
				} else {
					newItems.add(item);
				}
			}
		}
		userChannelList.clear();
		otherChannelList.clear();
		for (ChannelItem i : choosenItems) {
			if (i != null)
				userChannelList.add(i);
		}
		for (ChannelItem i : remainItems) {
			if (i != null)
				otherChannelList.add(i);
		}
		otherChannelList.addAll(newItems);

	}

	/**
	 * Linear search by channelId that skips entries with a null id; returns -1 when nothing
	 * matches.
	 */
	public static int indexOf(List<ChannelItem> list, final String chid) {
		for (int i = 0; i < list.size(); i++) {
			String ChannelID = list.get(i).channelId;
			if (ChannelID != null && ChannelID.equals(chid)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 在数组中查找指定的元素
	 */
	public static int indexOf(final Object[] a, final Object obj) {
		// Compares with each element's equals; called with split id strings and a channelId.
		for (int i = 0; i < a.length; i++) {
			if (a[i].equals(obj))
				return i;
		}
		return -1;
	}

	private void finish() {
		// Hands the back press to the grid first, then saves, so saveConfig reads the adapter's
		// current list.
		userGridView.onBackpress();
		saveConfig();
		// Uses List.equals, which compares the two lists element by element with
		// ChannelItem.equals.
		if (!prevChannelList.equals(userChannelList)) {
			for (ContentCustomeChangedListener l : listeners) {
				l.onContentCustomeChanged(prevChannelList, userChannelList,
						isNews);
			}
		}

		// Inside ContentCustomizedActivty the whole activity closes with RESULT_OK; otherwise only
		// this fragment is popped.
		if (getActivity() instanceof ContentCustomizedActivty) {
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		} else {
			popBack();
		}

	}

	/**
	 * Returns the saved chosen items, or an empty list when nothing parses. In question mode
	 * addSelf may add the 999999 item in front.
	 */
	public static List<ChannelItem> getChannelList(Context context,
			boolean isNews) {
		List<ChannelItem> result;
		String citycode = SpUtils.getStringToSp(context, "selected_city_code");
		String key = (isNews ? "__NEWS__"
				: "__QUESTION__")
				+ citycode + "_CHOOSEN_";
		String json = SpUtils.getStringToSp(context, key);
		Gson gson = new Gson();
		result = gson.fromJson(json, new TypeToken<List<ChannelItem>>() {
		}.getType());
		if (result == null)
			result = new ArrayList<ChannelItem>(1);
		if (isNews == false) {
			addSelf(context, result);
		}
		return result;
	}

	/**
	 * Unlike fillDataByConfig, this reads the chosen value as a comma-separated id string, fills
	 * the caller's lists, and adds to them without clearing them first.
	 */
	@Deprecated
	static void getChannelList(Context context, boolean isNews,
			List<ChannelItem> userChannelList,
			List<ChannelItem> otherChannelList) {
		String citycode = SpUtils.getStringToSp(context, "selected_city_code");
		String key = (isNews ? "__NEWS__"
				: "__QUESTION__")
				+ citycode + "_CHOOSEN_";
		String choosen = SpUtils.getStringToSp(context, key);
		List<ChannelItem> items = getCachedList(context, isNews);
		if (items != null) {
			String key1 = (isNews ? "__NEWS__"
					: "__QUESTION__")
					+ citycode + "_REMAIN_";
			String remain = SpUtils.getStringToSp(context, key1);
			String[] choosenArr = choosen.split(",");
			String[] remainArr = remain.split(",");
			ChannelItem[] choosenItems = new ChannelItem[choosenArr.length];
			ChannelItem[] remainItems = new ChannelItem[remainArr.length];
			List<ChannelItem> newItems = new ArrayList<ChannelItem>();
			for (ChannelItem item : items) {
				int index = indexOf(choosenArr, item.channelId);
				if (index >= 0) {
					choosenItems[index] = item;
				} else {
					int index1 = indexOf(remainArr, item.channelId);
					if (index1 >= 0) {
						remainItems[index1] = item;
					} else {
						newItems.add(item);
					}
				}
			}

			for (ChannelItem i : choosenItems) {
				if (i != null)
					userChannelList.add(i);
			}
			if (!isNews) {
				addSelf(context, userChannelList);
			}
			// otherChannelList may be null, in which case only the chosen list is filled.
			if (otherChannelList != null) {
				for (ChannelItem i : remainItems) {
					if (i != null)
						otherChannelList.add(i);
				}

				otherChannelList.addAll(newItems);

			}
		}

	}

}
