/*
 * Shows the user's subscribe entries as groups with children in an ExpandableListView and opens an
 * edit screen for the tapped child. getPageState checks the network and starts loadSubscribes,
 * then maps the shared loadState field to a LoadResult. The FinalHttp callback sets loadState and
 * fills the adapter when the reply arrives. loadAllSubscribes makes a similar GET to a different
 * endpoint, and it differs in how it handles results.
 */
package com.ralmerex.set;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ralmerex.model.Subscribe;
import com.ralmerex.myview.LoadState;
import com.ralmerex.myview.LoadState.LoadResult;
import com.ralmerex.set.adapter.SubscribeAdapter;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.LoginHelper;
import com.ralmerex.util.UserSession;
import com.example.online.BaseActivity;
import com.example.online.R;

import java.util.List;

import net.afinal.FinalHttp;
import net.afinal.http.AjaxCallBack;
import net.afinal.http.AjaxParams;

public class PriceSetActivity extends BaseActivity implements ExpandableListView.OnChildClickListener {
	private ExpandableListView listView;
	private List<Subscribe> subscribes;
	private SubscribeAdapter adapter;

	@Override
	protected void initData() {
		titleView.setText("加价设置");
	}

	@Override
	protected View createContentView() {
		View view = AppUtils.inflate(R.layout.aty_subscribes);
		initViews(view);
		return view;
	}

	@Override
	protected void initViews(View view) {
		listView = view.findViewById(R.id.expanListview);
		// Passing null removes the default expand arrow from the groups.
		listView.setGroupIndicator(null);
		adapter = new SubscribeAdapter(this,subscribes);
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(this);
	}

	@Override
	protected LoadResult getPageState() {
		if (!AppUtils.isNetworkAvailable()){
			AppUtils.showToastRes(R.string.not_network);
			return LoadResult.ERROR;
		}
		loadSubscribes();
		// STATE_SUCCESS maps to SUCCESS and STATE_EMPTY maps to EMPTY. Any other value maps to
		// ERROR. loadState is read as it stands when this line runs.
		return  loadState == LoadState.STATE_SUCCESS?LoadResult.SUCCESS:(loadState == LoadState.STATE_EMPTY?LoadResult.EMPTY:LoadResult.ERROR);
	}

	/**
	 * GETs the full list. Unlike loadSubscribes, a non-null but empty list still goes to the
	 * adapter rather than setting STATE_EMPTY, and every failure shows the abnormal_network toast,
	 * after a 401 has also opened login.
	 */
	public void loadAllSubscribes() {
		AjaxParams params = new AjaxParams();
		params.put("user_id", "" + UserSession.getUserId());
		AppUtils.log(">>>" + params.toString());
		FinalHttp http = new FinalHttp();
		http.get("https://api.shop.example/api/Subscribe/GetAllList",
				UserSession.getToken(), params, new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						if (t != null) {
							AppUtils.log("返回结果：" + t.toString());
							subscribes = JsonUtils.parseSubscribeList(t.toString());
							if (subscribes != null) {
								adapter.setData(subscribes);
								adapter.notifyDataSetChanged();
								AppUtils.log("返回：" + subscribes.size());
							}else{
								loadState = LoadState.STATE_EMPTY;
							}
						}else{
							loadState = LoadState.STATE_EMPTY;
						}
						super.onSuccess(t);
					}

					@Override
					public void onFailure(int errorNo, Object strMsg) {
						AppUtils.log("返回code：" + errorNo);
						if (errorNo == 401){
							LoginHelper.toLogin(context);
						}
						AppUtils.showToastRes(R.string.abnormal_network);
					}
				});

	}
	
	private void loadSubscribes() {
		AjaxParams params = new AjaxParams();
		params.put("user_id", "" + UserSession.getUserId());
		AppUtils.log(">>>" + params.toString());
		FinalHttp http = new FinalHttp();
		http.post("https://api.shop.example/api/Subscribe/GetList",
				UserSession.getToken(), params, new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						// Assumes success first, then falls back to STATE_EMPTY for a null body, a
						// null list or a list of size 0.
						loadState = LoadState.STATE_SUCCESS;
						if (t != null) {
							AppUtils.log("返回结果：" + t.toString());
							subscribes = JsonUtils.parseSubscribeList(t.toString());
							if (subscribes != null&&subscribes.size() > 0) {
								adapter.setData(subscribes);
								adapter.notifyDataSetChanged();
								AppUtils.log("返回：" + subscribes.size());
							}else{
								loadState = LoadState.STATE_EMPTY;
							}
						}else{
							loadState = LoadState.STATE_EMPTY;
						}
						super.onSuccess(t);
					}
					
					@Override
					public void onFailure(int errorNo, Object strMsg) {
						// A failure only logs the code, plus opening login on 401; loadState and
						// the list are left unchanged.
						AppUtils.log("返回code：" + errorNo);
						if (errorNo == 401){
							LoginHelper.toLogin(context);
						}
					}
				});
		
	}
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		AppUtils.log(">>>>sonChildClick："+"");
		Intent intent = new Intent(this,SubscribeEditActivity.class);
		// Reads the id from the same subscribes list that was given to the adapter, so group and
		// child positions index straight into it.
		intent.putExtra("subscribe_id", subscribes.get(groupPosition).getChildren().get(childPosition).getSubscribe_id());
		startActivity(intent);
		return true;
	}
	@Override
	protected View createEmptyView() {
		// Replaces the shared empty layout's text with a no-goods-agency message.
		View view = AppUtils.inflate(R.layout.loadpage_empty);
		((TextView)view.findViewById(R.id.tvEmpty)).setText("暂无商品代理~");
		return view;
	}
}
