/*
 * Turns a tap on a service entry into navigation. create picks a UserOnclickListener for URLs that
 * class recognizes, and this class for everything else. handleClickedListener sends group entries
 * to a detail fragment and maps a fixed set of sentinel URLs to in-app pages, most of them needing
 * a logged-in account and otherwise opening LoginActivity. Any other entry is gated by
 * accessAuthority and ends in toPluginActivity, which logs a statistics event and starts
 * PluginActivity with extras built from the entry. gotoArticleDetail does the same for articles
 * without an instance, and destroy dismisses any share board this listener opened.
 */
package com.zalneno.smw.service.module;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.business.voice.vo.ArticleBasicVo;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.ui.fragment.FeedbackFragment;
import com.zalneno.smw.ui.fragment.MyCollectionFragment;
import com.zalneno.smw.ui.fragment.MyQuestionListFragment;
import com.zalneno.smw.ui.fragment.PointFragment;
import com.zalneno.smw.ui.fragment.PushListFragment;
import com.zalneno.smw.ui.fragment.RealNameFragment;
import com.zalneno.smw.ui.fragment.ServiceDetailFragment;
import com.zalneno.smw.ui.widget.CustomShareBoard;
import com.zalneno.smw.utils.AppUtil;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.SharedCommon;
import com.zalneno.smw.utils.SpUtils;

public class GroupServiceOnClickLinstener implements View.OnClickListener {
	BaseFragment fragment;
	GroupResponse entity;
	private CustomShareBoard shareBoard;
	Dialog sDialog;
	String title;
	String from;
	String groupname;
	/**
	 * Stays 0 when the groupname constructor is used, which makes toPluginActivity call
	 * startActivity instead of startActivityForResult.
	 */
	int requestCode ;//Fragment调用时，跳转页面返回时用到
	/**
	 * Checks for a user-defined URL only when contentUrl is non-null. Otherwise the entry always
	 * gets this class.
	 */
	public static View.OnClickListener create(BaseFragment fragment,
			final GroupResponse entity, String from, String groupname) {
		boolean isUserUrl = false;
		if (entity.contentUrl != null
				&& UserOnclickListener.isUserDefineUrl(entity.contentUrl))
			isUserUrl = true;
		View.OnClickListener listener;
		if (isUserUrl) {
			listener = new UserOnclickListener(fragment, entity.contentUrl,
					entity.contentName);
		} else {
			listener = new GroupServiceOnClickLinstener(fragment, entity,
					from, groupname);
		}
		return listener;
	}

	/**
	 * This form leaves groupname null, so the statistics name in toPluginActivity is never
	 * prefixed.
	 */
	public GroupServiceOnClickLinstener(BaseFragment fragment,
			GroupResponse entity, String from, int requestCode) {
		super();
		this.fragment = fragment;
		this.entity = entity;
		this.from = from;
		this.requestCode = requestCode;
	}
	public GroupServiceOnClickLinstener(BaseFragment fragment,
			GroupResponse entity, String from, String groupname) {
		super();
		this.fragment = fragment;
		this.entity = entity;
		this.from = from;
		this.groupname = groupname;
	}

	@Override
	public void onClick(View v) {
		// Uses the requestCode field, which is 0 unless the requestCode constructor set it.
		this.handleClickedListener(entity, requestCode);
	}

	public void handleClickedListener(final GroupResponse entity) {
		//这里没有requestCode，因此调用重载方法 0 = nothing
		handleClickedListener(entity, 0);
	}
	
	/**
	 * 带requestCode的方法，都用于Fragment中；
	 * requestCode，是用于挂接ActivityResult，用于后续跳转的activity回来时，用于刷新用。
	 */
	public void handleClickedListener(final GroupResponse entity,int requestCode) {
		
		// The fragment must be attached to an activity here, because every branch uses this
		// context.
		final Activity context = fragment.getActivity();
		// Entries whose isGroup is "02" open their children in a ServiceDetailFragment, with each
		// item a quarter of the screen width. Every other entry is treated as a single service.
		if (entity.isGroup.equals("02")) {
            final int itemWidth = context.getWindowManager().getDefaultDisplay().getWidth() / 4;
            fragment.pushFragment(new ServiceDetailFragment(entity.contents,entity.contentName, itemWidth, entity.contentId,from));
        } else {
            // A null account means nobody is logged in, so account-only destinations below go to
            // LoginActivity instead.
            final UserModel userModel = AccountsDbAdapter.getInstance(context).getActiveAccount();

            // A null URL becomes empty so the comparisons below cannot throw. Such an entry
            // matches no sentinel and falls through to the accessAuthority switch.
            String url = entity.contentUrl == null ? "" : entity.contentUrl;

            // Kept in a field because toMyQuestionListFragment reads it later, inside an
            // asynchronous callback.
            title = entity.contentName;
            // Each fixed sentinel URL maps to an in-app page, not a web page.
            if (url.equals("http://xiaoxi.con")) {
                if (userModel == null) {
                    toLoginActivity();
                } else {
                    PushListFragment pushFrag = new PushListFragment(fragment);
                    pushFrag.setTitleName(title);
                    fragment.pushFragment(pushFrag);
                }
            } else if (url.equals("http://shoucang.con")) {
                if (userModel == null) {
                    toLoginActivity();
                } else {
                    MyCollectionFragment myCollectionFragment = new MyCollectionFragment();
                    myCollectionFragment.setTitleName(title);
                    fragment.pushFragment(myCollectionFragment);
                }
            } else if (url.equals("http://zuji.con")) {
                // 足迹入口不做处理
            } else if (url.equals("http://wenda.con")) {
                if (userModel == null) {
                    toLoginActivity();
                } else {
                    toMyQuestionListFragment();
                }
            } else if (url.equals("http://jifen.con")) {
                if (userModel == null) {
                    toLoginActivity();
                } else {
                    PointFragment pointFragment = new PointFragment();
                    pointFragment.setTitleName(title);
                    fragment.pushFragment(pointFragment);
                }
            } else if (url.equals("http://jianyifankui.con")) {
                FeedbackFragment feedback = new FeedbackFragment();
                feedback.setTitleName(title);

                fragment.pushFragment(feedback);
            } else if (url.equals("http://haoyoufenxiang.con")) {
                // The board is kept in a field so destroy can dismiss it.
                shareBoard = SharedCommon.getInstance(fragment.getActivity()).showShareBoard();
            } else {

                // 1 opens without login, 2 needs an account, and 3 or 4 need an account whose
                // level is one of the codes below. Any other value does nothing.
                switch (entity.accessAuthority) {
                    case 1:
                        toPluginActivity(entity, userModel,requestCode);
                        break;

                    case 2:
                        if (userModel == null) {
                            toLoginActivity();
                        } else {
                            toPluginActivity(entity, userModel,requestCode);
                        }
                        break;
					case 3:
					case 4:
						if (userModel == null) {
							toLoginActivity();
						} else {
							// The level string is compared case-insensitively with a fixed list of
							// codes. A level outside the list leads to the confirmation dialog
							// instead.
							if (userModel
									.getmLevel()
									.equalsIgnoreCase("0201")
									|| userModel
											.getmLevel()
											.equalsIgnoreCase(
													"02")
									|| userModel
											.getmLevel()
											.equalsIgnoreCase(
													"0203")
									|| userModel
											.getmLevel()
											.equalsIgnoreCase(
													"0204")
									|| userModel
											.getmLevel()
											.equalsIgnoreCase(
													"0205")
									|| userModel
											.getmLevel()
											.equalsIgnoreCase(
													"03")) { // 已实名认证
								toPluginActivity(entity, userModel,requestCode);
							} else {
								// sDialog is stored in a field so both button listeners can
								// dismiss it. The first listener opens the real-name page. The
								// second logs a refusal event with the city code, app version and
								// user ID.
								sDialog = DialogUtil
										.confirm(
												context,
												"",
												"只有通过实名制认证的用户才能访问此服务，现在就去实名认证吗？",
												"放弃", "立即去",
												new View.OnClickListener() {
													@Override
													public void onClick(
															View v) {
														toRealNameFragment();
														if (sDialog != null)
															sDialog.dismiss();
													}
												}, new View.OnClickListener() {
													@Override
													public void onClick(
															View v) {
														String userid = "";
														if (userModel != null) {
															userid = userModel
																	.getmUserid();
														}
														String city_id = SpUtils
																.getStringToSp(
																		context,
																		"selected_city_code");
														StatisticProxy
																.getInstance()
																.onEvent(
																		context,
																		"m051001",
																		city_id,
																		CommonUtil
																				.getVersion(context),
																		"clk_other",
																		"拒绝实名制认证",
																		"",
																		userid);

														if (sDialog != null)
															sDialog.dismiss();
													}
												});
							}
						}
						break;
                }
            }
        }
	}

	private void toMyQuestionListFragment() {
		final Activity context = fragment.getActivity();
		// The question list is pushed only when the ticket callback fires. If no ticket is
		// delivered, nothing opens.
		AccessTicketProxy.getAccessTicket(context, new AccessTicketProxy.OnAccessTicketAvaible() {
			@Override
			public void onTakenTicket(String accessTicket) {
				MyQuestionListFragment qust = new MyQuestionListFragment();
				qust.setTitleName(title);
				fragment.pushFragment(qust);
			}
		});
	}


	private void toRealNameFragment() {
		RealNameFragment rn = new RealNameFragment();
		fragment.pushFragment(rn);
	}

	private void toLoginActivity() {
		Activity context = fragment.getActivity();
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
	}

	private void toPluginActivity(GroupResponse entity, UserModel userModel,int requestCode) {
	    final Activity context = fragment.getActivity();

		// Sharing is hidden by default and shown only for contentType "02". The URL and title
		// checks below can hide it again.
		boolean hideshare = true;
		if(entity.contentType != null && "02".equalsIgnoreCase(entity.contentType)){
			hideshare = false ;
		}

		Log.i("Adapter", "Enter the toPluginActivity method!");
			String userid="";
			if (userModel != null) {
				userid = userModel.getmUserid();
			}
			String contentname = entity.contentName;
			// Prefixes the group name for statistics unless the two match ignoring case. For
			// example, group "A" and content "B" are logged as "AB", while group "B" and content
			// "B" stay "B".
			if(groupname != null && !groupname.isEmpty()){
				if(!groupname.equalsIgnoreCase(contentname)){
					contentname = groupname + contentname;
				}
			}
			String city_id = SpUtils.getStringToSp(context, "selected_city_code");
			StatisticProxy.getInstance().onEvent(context, from, city_id, CommonUtil.getVersion(context), "clk_ser", contentname, "", userid);
			boolean hideCollection = false;
			boolean microTopic;
			boolean hideComment=false;
			// Only the title checks below ever set microTopic to true. A "myDetail.html" URL hides
			// collection, share and comments.
			if (!TextUtils.isEmpty(entity.contentUrl)) {
				if (entity.contentUrl.contains("myDetail.html")) {// 如果是我的详情页面，则不显示收藏
					hideCollection = true;
					microTopic = false;
					hideshare=true;
					hideComment=true;
				} else {
					microTopic = false;
				}
			} else {
				microTopic = false;
			}
			final String titleName = entity.contentName;
			
			// Three fixed titles hide every page action. One other title opens an external app and
			// returns before PluginActivity starts, after the click event has already been logged.
			if (titleName != null) {
				if (titleName.equals("我的退换货") || titleName.equals("百城优惠券") || titleName.equals("收货地址")) {
					hideCollection=true;
					microTopic = true;
					hideshare = true;
					hideComment=true;
				}else if ("北京交警".equals(titleName)) {
					AppUtil.openApp(context, "com.zcbl.bjjj_driving", "http://a.app.qq.com/o/simple.jsp?pkgname=com.zcbl.bjjj_driving");
					return;
				} 
			} 
			Intent i1 = new Intent(context, PluginActivity.class);
			i1.putExtra("url", entity.contentUrl);
			i1.putExtra("title", entity.contentName);
			i1.putExtra("is_micro_topic", microTopic);
			// The top bar is shown only when navigation is exactly 1.
			i1.putExtra("display_top_bar", entity.navigation == 1 ? true : false);

			i1.putExtra("serviceid", entity.contentId);
			// Outside the DEFAULT city the right-hand action is always hidden. In the DEFAULT city
			// the hideshare result decides.
			i1.putExtra("is_hide_right",(AppConfig.CURRENT_CITY!=AppConfig.CITYLIST.DEFAULT)?true:hideshare);
			i1.putExtra("is_hide_collect", hideCollection);
			i1.putExtra("is_hide_comment", hideComment);
			i1.putExtra("shared_tag", true);
			i1.putExtra("shared_url", entity.contentUrl);
			i1.putExtra("shared_content", entity.contentDesc);
			i1.putExtra("shared_title", entity.contentName);
			// Only the exact string "1" enables the super state. A null or any other value gives
			// false.
			i1.putExtra("superState","1".equals(entity.superState)? true:false);
			i1.putExtra("serviceSuperUrl",entity.serviceSuperUrl);
			i1.putExtra("serviceSuperImage",entity.contentImage);
			i1.putExtra("serviceSuperNav",entity.serviceSuperNav);
			i1.putExtra("serviceSuperShareDes",entity.serviceSuperShareDes);

			String imgUrl = ServerConfig.PRODUCTION_HTTP_IMG_SERVER + "image/get" + entity.contentImage;
			i1.putExtra("shared_image", imgUrl);

			// A requestCode of 0 means no result is expected. Any other value lets the caller
			// refresh when PluginActivity returns.
			if (requestCode == 0)
				context.startActivity(i1);
			else {
				context.startActivityForResult(i1, requestCode);
			}
		Log.i("Adapter", "toPluginActivity done!");
	}

	/**
	 * The same fixed title as in toPluginActivity opens the external app. Other articles log an
	 * "m0101" click event and open PluginActivity as a micro topic without a top bar. Outer
	 * articles load their outer URL, and inner ones load their publish path. Both share the
	 * publish path.
	 */
	public static void gotoArticleDetail(Activity context, ArticleBasicVo articleBasicVo) {
		if ("北京交警".equals(articleBasicVo.getName())) {
			AppUtil.openApp(context, "com.zcbl.bjjj_driving", "http://a.app.qq.com/o/simple.jsp?pkgname=com.zcbl.bjjj_driving");
			return;
		} else {
			if (articleBasicVo.isOuter()) {
				// An outer article without an outer URL does nothing: no event is logged and no
				// activity starts.
				if (articleBasicVo.getOuterUrl() != null) {
					String userid = "";
					UserModel userModel = AccountsDbAdapter.getInstance(context).getActiveAccount();
					if (userModel != null) {
						userid = userModel.getmUserid();
					}
					String city_id = SpUtils.getStringToSp(context, "selected_city_code");
					StatisticProxy.getInstance().onEvent(context, "m0101", city_id, CommonUtil.getVersion(context), "clk_ser", articleBasicVo.getName(), "", userid);

					Intent i = new Intent(context, PluginActivity.class);
					i.putExtra("url", articleBasicVo.getOuterUrl());
					i.putExtra("title", articleBasicVo.getName());
					i.putExtra("is_micro_topic", true);
					i.putExtra("is_hide_comment", false);
					i.putExtra("display_top_bar", false);

					i.putExtra("serviceid", "");
					i.putExtra("shared_url", articleBasicVo.getPubPath());
					i.putExtra("shared_content", articleBasicVo.getSummary());
					i.putExtra("shared_title", articleBasicVo.getName());
					i.putExtra("superState","1".equals(articleBasicVo.superState) ? true : false);
					i.putExtra("serviceSuperUrl",articleBasicVo.serviceSuperUrl);
					// Only the first comma-separated entry is used, so "a.jpg,b.jpg" gives
					// "a.jpg". When the image URL is null, both image extras are left out.
					String image_url_sfb = articleBasicVo.getImgUrl();
					if(image_url_sfb != null)
						i.putExtra("serviceSuperImage",image_url_sfb.split(",")[0]);
					i.putExtra("serviceSuperNav",articleBasicVo.serviceSuperNav);
					i.putExtra("serviceSuperShareDes",articleBasicVo.serviceSuperShareDes);

					if(image_url_sfb != null)
						i.putExtra("shared_image", image_url_sfb.split(",")[0]);
					context.startActivity(i);
				}
			} else {
				String userid = "";
				UserModel userModel = AccountsDbAdapter.getInstance(context).getActiveAccount();
				if (userModel != null) {
					userid = userModel.getmUserid();
				}
				String city_id = SpUtils.getStringToSp(context, "selected_city_code");
				StatisticProxy.getInstance().onEvent(context, "m0101", city_id, CommonUtil.getVersion(context), "clk_ser", articleBasicVo.getName(), "", userid);

				Intent i = new Intent(context, PluginActivity.class);
				i.putExtra("url", articleBasicVo.getPubPath());
				i.putExtra("title", articleBasicVo.getName());
				i.putExtra("is_micro_topic", true);
				i.putExtra("display_top_bar", false);
				i.putExtra("is_hide_comment", false);

				i.putExtra("serviceid", "");
				i.putExtra("shared_url", articleBasicVo.getPubPath());
				i.putExtra("shared_content", articleBasicVo.getSummary());
				i.putExtra("shared_title", articleBasicVo.getName());
				i.putExtra("superState","1".equals(articleBasicVo.superState) ? true : false);
				i.putExtra("serviceSuperUrl",articleBasicVo.serviceSuperUrl);
				String image_url_sfb = articleBasicVo.getImgUrl();
				if(image_url_sfb != null)
					i.putExtra("serviceSuperImage",image_url_sfb.split(",")[0]);
				i.putExtra("serviceSuperNav",articleBasicVo.serviceSuperNav);
				i.putExtra("serviceSuperShareDes",articleBasicVo.serviceSuperShareDes);

				if(image_url_sfb != null)
					i.putExtra("shared_image", image_url_sfb.split(",")[0]);
				context.startActivity(i);
			}
		}
	}

	/**
	 * Call this when the owner is torn down, so a share board opened by this listener does not
	 * stay on screen.
	 */
	public void destroy() {
		if(shareBoard != null)
			shareBoard.dismiss();
	}
}
