package com.ralmerex.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.udesk.UdeskSDKManager;

import com.ralmerex.util.AppUtils;
import com.ralmerex.util.UserSession;
import com.ralmerex.home.MessageListActivity;
import com.example.online.BaseFragment;
import com.example.online.MainActivity;
import com.example.online.R;

/**
 * @Description: 消息界面
 */
public class MessageFragment extends BaseFragment implements View.OnClickListener, MainActivity.MessageCallback {
    private View rootView;
    private TextView notifyNumView;
    private RelativeLayout serviceLayout;
    private RelativeLayout notifyLayout;
    private RelativeLayout orderLayout;
    private RelativeLayout goodsLayout;
    private TextView serviceNumView;

    private  int serviceNum;
    private  int notifyCount;
    private  int orderCount;
    private  int goodsCount;
    /**
     * These values are passed as the messageType extra to MessageListActivity.
     */
    private final int notifyType = 0;
    private final int orderType = 1;
    private final int goodsType = 2;
    private TextView orderNumView;
    private TextView goodsNumView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered here and unregistered in onDestroy, so it lives as long as
        // the fragment rather than its view.
        registerCountReceiver();
    }

    @Override
    public View onCreateView() {
        rootView = AppUtils.inflate(R.layout.fragment_main_message);
        notifyLayout = rootView.findViewById(R.id.rlTongzhi);
        orderLayout = rootView.findViewById(R.id.rlDingdan);
        goodsLayout = rootView.findViewById(R.id.rlShangpin);
        serviceLayout = rootView.findViewById(R.id.rlService);
        serviceNumView = rootView.findViewById(R.id.tvServiceNum);
        notifyNumView = rootView.findViewById(R.id.tvTzNum);
        orderNumView = rootView.findViewById(R.id.tvDdNum);
        goodsNumView = rootView.findViewById(R.id.tvGoodsNum);
        notifyLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        goodsLayout.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);

        // The service entry is shown only when clayer is "1" or allow_kfdistro is "true".
        if ("1".equals(UserSession.getString("clayer")) || "true".equals(UserSession.getString("allow_kfdistro"))) {
            serviceLayout.setVisibility(View.VISIBLE);
        } else {
            serviceLayout.setVisibility(View.GONE);
        }
        serviceNum = UserSession.getInt("serviceNum", 0);
        AppUtils.log("serviceNum>>>" + serviceNum);
        if(serviceNum>0){
            serviceNumView.setText(serviceNum>99?"99+":""+serviceNum);
            serviceNumView.setVisibility(View.VISIBLE);
        }else {
            serviceNumView.setVisibility(View.GONE);
        }

        notifyCount = UserSession.getInt("notifyCount", 0);
        AppUtils.log("notifyCount>>>" + notifyCount);
        if (notifyCount > 0) {
            // Counts above 99 show as "99+"; zero or less hides the badge.
            if (notifyCount > 99) {
                notifyNumView.setText("99+");
            }else {
                notifyNumView.setText(""+notifyCount);
            }
            notifyNumView.setVisibility(View.VISIBLE);
        } else {
            notifyNumView.setVisibility(View.GONE);
        }

        orderCount = UserSession.getInt("orderCount", 0);
        if (orderCount > 0) {
            if (orderCount > 99) {
                orderNumView.setText("99+");
            }else {
                orderNumView.setText(""+orderCount);
            }
            orderNumView.setVisibility(View.VISIBLE);
        } else {
            orderNumView.setVisibility(View.GONE);
        }

        goodsCount = UserSession.getInt("goodsCount", 0);
        if (goodsCount > 0) {
            if (goodsCount > 99) {
                goodsNumView.setText("99+");
            }else {
                goodsNumView.setText(""+goodsCount);
            }
            goodsNumView.setVisibility(View.VISIBLE);
        } else {
            goodsNumView.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void refresh(){
        refreshPage();
    }

    @Override
    public void onClick(View view) {
        // Without a network nothing opens and no count is cleared.
        if(!AppUtils.isNetworkAvailable()){
            AppUtils.showToastRes(R.string.not_network);
            return;
        }
        // Each branch subtracts its own category from the stored total and removes that key, using
        // the count cached at the last refresh. A total of 12 with notifyCount 5 stores 7.
        int totalCount = UserSession.getInt("totalCount", 0);
        switch (view.getId()) {
            case R.id.rlTongzhi:
                startActivity(new Intent(getActivity(), MessageListActivity.class)
                        .putExtra("messageType", notifyType)
                        .putExtra("title", "通知消息"));
                if(notifyCount>0){
                    totalCount-=notifyCount;
                    UserSession.remove("notifyCount");
                }
                break;
            case R.id.rlDingdan:
                startActivity(new Intent(getActivity(), MessageListActivity.class)
                        .putExtra("messageType", orderType)
                        .putExtra("title", "订单消息"));
                if(orderCount>0){
                    totalCount-=orderCount;
                    UserSession.remove("orderCount");
                }
                break;
            case R.id.rlShangpin:
                startActivity(new Intent(getActivity(), MessageListActivity.class)
                        .putExtra("messageType", goodsType)
                        .putExtra("title", "商品消息"));
                if(goodsCount>0){
                    totalCount-=goodsCount;
                    UserSession.remove("goodsCount");
                }
                break;
            case R.id.rlService:
                UdeskSDKManager.getInstance().entryChat(getActivity().getApplicationContext());
                // Clears the push notification whose id was saved under "notifactionId",
                // defaulting to 0.
                JPushInterface.clearNotificationById(getActivity().getApplicationContext(), UserSession.getInt("notifactionId",0));
                if(serviceNum>0){
                    totalCount-=serviceNum;
                    UserSession.remove("serviceNum");
                }
                break;
        }
        // This runs for every click, including ids that match no case. czy.ACTION_TONGZHI also
        // reaches this fragment's own receiver, which re-reads the counts; removed keys read as 0
        // and hide their badges.
        UserSession.putInt("totalCount", totalCount);
        getActivity().sendBroadcast(new Intent("czy.ACTION_MSG_COUNT"));
        getActivity().sendBroadcast(new Intent("czy.ACTION_TONGZHI"));
    }

    @Override
    public void updateServiceNum(int num) {
        AppUtils.log("serviceNum>>>" + num);
        serviceNum = num;
        // This may be called before createView has built the views.
        if(serviceNumView!=null){
            if(num>0){
                serviceNumView.setVisibility(View.VISIBLE);
                serviceNumView.setText(""+num);
            }else {
                serviceNumView.setVisibility(View.GONE);
            }
        }
    }

    private BroadcastReceiver countReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action reloads the counts; the service-entry visibility check below runs
            // for any action delivered.
            if (intent.getAction().equals("czy.ACTION_TONGZHI")) {
                serviceNum =  UserSession.getInt("serviceNum", 0);
                AppUtils.log("serviceNum>>>" + serviceNum);
                if(serviceNum>0){
                    if(serviceNum>99){
                        serviceNumView.setText("99+");
                    }else {
                        serviceNumView.setText(""+serviceNum);
                    }
                    serviceNumView.setVisibility(View.VISIBLE);
                }else {
                    serviceNumView.setVisibility(View.GONE);
                }

                notifyCount = UserSession.getInt("notifyCount", 0);
                AppUtils.log("notifyCount>>>" + notifyCount);
                if (notifyCount > 0) {
                    if (notifyCount > 99) {
                        notifyNumView.setText("99+");
                    }else {
                        notifyNumView.setText(""+notifyCount);
                    }
                    notifyNumView.setVisibility(View.VISIBLE);
                } else {
                    notifyNumView.setVisibility(View.GONE);
                }

                orderCount = UserSession.getInt("orderCount", 0);
                if (orderCount > 0) {
                    if (orderCount > 99) {
                        orderNumView.setText("99+");
                    }else {
                        orderNumView.setText(""+orderCount);
                    }
                    orderNumView.setVisibility(View.VISIBLE);
                } else {
                    orderNumView.setVisibility(View.GONE);
                }

                goodsCount = UserSession.getInt("goodsCount", 0);
                if (goodsCount > 0) {
                    if (goodsCount > 99) {
                        goodsNumView.setText("99+");
                    }else {
                        goodsNumView.setText(""+goodsCount);
                    }
                    goodsNumView.setVisibility(View.VISIBLE);
                } else {
                    goodsNumView.setVisibility(View.GONE);
                }
            }
            if ("1".equals(UserSession.getString("clayer")) || "true".equals(UserSession.getString("allow_kfdistro"))) {
                serviceLayout.setVisibility(View.VISIBLE);
            } else {
                serviceLayout.setVisibility(View.GONE);
            }
        }
    };

    private IntentFilter intentFilter;
    public void registerCountReceiver() {
        // The null check means registration happens at most once per instance.
        if (null == intentFilter) {
            intentFilter = new IntentFilter();
            intentFilter.addAction("czy.ACTION_TONGZHI");
            getActivity().registerReceiver(countReceiver, intentFilter);
        }
    }

    @Override public void onDestroy() {
        if (null != countReceiver) {
            AppUtils.log(">>>广播被取消了");
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered. Setting countReceiver to null afterwards stops a second onDestroy
                // from trying again.
                getActivity().unregisterReceiver(countReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            countReceiver = null;
        }
        super.onDestroy();
    }
}
