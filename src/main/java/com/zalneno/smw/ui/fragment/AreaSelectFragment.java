/*
 * Lets the user drill down through a hierarchy of areas read from AreaTableDao, starting with the
 * entries whose parent code is 1. Tapping an area whose child query is non-null replaces the list
 * with its children. Otherwise the area's name and code go to the hosting RegistActivity and the
 * fragment closes. The title's back button and the back key run the same step-up logic on the
 * shared mlist and parentcode.
 */
package com.zalneno.smw.ui.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.smw.dao.AreaTableDao;
import com.zalneno.smw.model.AreaModel;
import com.zalneno.smw.ui.activity.RegistActivity;
import com.zalneno.smw.ui.adapter.AreaAdapter;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.ResUtil;

import java.util.List;

public class AreaSelectFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private View fragmentView;
	private ListView mListView;

	private List<AreaModel> mlist;
	private AreaAdapter mAddressListAdapter;

	// TitleView
	public LinearLayout llTitlebar;
	public TextView tvTitle;
	public NumButton btn_topleft;
	public NumButton btn_topright;

	private AreaTableDao dao;

	/**
	 * Parent code of the level being shown; 1 is the top level.
	 */
	private int parentcode = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentView = inflater.inflate(ResUtil.getResofR(mContext).getLayout("address_list_fragment"), container, false);
		// The DAO is fetched here so that findView can query the top level.
		dao = AreaTableDao.getInstance(mContext);
		return fragmentView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResUtil.getResofR(mContext).getId("btn_topleft")) {
			// The level is read from the first shown item, so the list must hold at least one
			// entry when back is pressed. If that parent is 1, the fragment closes.
			parentcode = mlist.get(0).getParentcode();
			if (parentcode == 1)
				getActivity().getSupportFragmentManager().popBackStack();
			else {
				// Refills mlist in place with the result of queryAreaListByareacode(parentcode)
				// instead of reassigning it, then redraws.
				mlist.clear();
				mlist.addAll(dao.queryAreaListByareacode(parentcode));
				mAddressListAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void findView() {
		mListView = (ListView) fragmentView.findViewById(ResUtil.getResofR(mContext).getId("address_list"));
		mListView.setOnItemClickListener(this);
		llTitlebar = (LinearLayout) fragmentView.findViewById(ResUtil.getResofR(mContext).getId("top_title"));
		tvTitle = (TextView) fragmentView.findViewById(ResUtil.getResofR(mContext).getId("tv_toptitle"));
		tvTitle.setText("所在地");
		btn_topleft = (NumButton) fragmentView.findViewById(ResUtil.getResofR(mContext).getId("btn_topleft"));
		btn_topleft.setText("");
		btn_topleft.setBackgroundResource(ResUtil.getResofR(mContext).getDrawable("btn_back"));
		btn_topright = (NumButton) fragmentView.findViewById(ResUtil.getResofR(mContext).getId("btn_topright"));
		btn_topright.setVisibility(View.GONE);
		// Top level: the areas whose parent code is 1.
		mlist = dao.queryAreaByParentcode(1);
		mAddressListAdapter = new AreaAdapter(mContext, mlist);
		mListView.setAdapter(mAddressListAdapter);
	}

	@Override
	protected void setListener() {
		btn_topleft.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		AreaModel item = mlist.get(position);
		// A non-null child query means the tapped area has a next level. For example, tapping area
		// code 5 makes the list the areas with parent 5 and sets parentcode to 5. The query runs
		// again on the next line to get the list.
		if (dao.queryAreaByParentcode(item.getArea_code()) != null) {
			
			mlist = dao.queryAreaByParentcode(item.getArea_code());
			parentcode = item.getArea_code();
			if (mAddressListAdapter != null) {
				mAddressListAdapter.setData(mlist);
			}
			mAddressListAdapter.notifyDataSetChanged();
		} else {
			// Leaf branch: the host is cast to RegistActivity, so this fragment works only inside
			// that activity.
			String areaName = dao.queryAreaNameBycode(item.getArea_code());
			((RegistActivity) getActivity()).setArea(areaName, item.getArea_code());
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key even when it only steps up one level; all other keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			parentcode = mlist.get(0).getParentcode();
			if (parentcode == 1)
				getActivity().getSupportFragmentManager().popBackStack();
			else {
				mlist.clear();
				mlist.addAll(dao.queryAreaListByareacode(parentcode));
				mAddressListAdapter.notifyDataSetChanged();
			}
			return true;
		}
		return false;
	}


	@Override
	public String getUmsAgentPageName() {
		return null;
	}
}
