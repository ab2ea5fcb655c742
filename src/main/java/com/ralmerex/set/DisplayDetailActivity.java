/*
 * Shows one shared photo post fetched by its id. loadData checks the network and calls loadDetail,
 * whose authorized GET result is parsed into an Xspace and handed to bindXspace. bindXspace fills
 * the text views, the related-goods grid, a photo banner and a photo list. Two action areas,
 * download and vote, need photos, a logged-in user and, on Android M and later, the storage write
 * permission. A missing login resumes the action in onActivityResult, and a missing permission
 * resumes it in onRequestPermissionsResult. A broadcast receiver registered in initData and
 * released in onDestroy also triggers the server-side download count.
 */
package com.ralmerex.set;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.adapter.ProductGridAdapter;
import com.ralmerex.goods.GoodsInfoActivity;
import com.ralmerex.goods.PictureViewActivity;
import com.ralmerex.goods.SelectPictureActivity;
import com.ralmerex.goods.adapter.PicListAdapter;
import com.ralmerex.model.AdverImage;
import com.ralmerex.model.Goods;
import com.ralmerex.model.PhotoXpace;
import com.ralmerex.model.Product;
import com.ralmerex.model.ResultData;
import com.ralmerex.model.Xspace;
import com.ralmerex.myview.ActionSheetDialog2;
import com.ralmerex.myview.MyGridView;
import com.ralmerex.myview.MyImgScroll;
import com.ralmerex.myview.NoScrollListView;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageDownloader;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.LoginHelper;
import com.ralmerex.util.ScreenUtils;
import com.ralmerex.util.UserSession;
import com.example.online.BaseActivity2;
import com.example.online.LoginActivity;
import com.example.online.MyApplication;
import com.example.online.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Views are bound in initViews, while the data fields (xspace, photoList, goodsList, description,
 * voteCount) stay null or zero until bindXspace runs after a successful detail response.
 */
public class DisplayDetailActivity extends BaseActivity2 implements View.OnClickListener {
    private LinearLayout downloadLayout; //下载
    private LinearLayout voteLayout; //投票
    private ImageView voteIcon;
    private TextView voteCountText;
    private TextView timeText; //上传时间
    private TextView mobileText; //上传手机
    private TextView contentText; //上传内容
    private NoScrollListView picListView;
    private MyImgScroll bannerScroll;
    private LinearLayout dotsLayout; //图片轮播
    private MyGridView bestGridView;
    /**
     * Read from the launching intent in initData, 0 when the extra is absent, and sent as the
     * query parameter of every request made here.
     */
    private int xspaceId;
    private String description;
    /**
     * Count shown in voteCountText; set from the server in bindXspace and raised by one locally
     * each time the server accepts a download count.
     */
    private int voteCount;

    /**
     * Mobile-sized photo addresses, one per photo, built in setupBanner; stays null when there are
     * no photos, which keeps banner taps from opening the viewer.
     */
    private String[] photoUrls;
    /**
     * Source photo addresses handed to the picker screen; slots for photos whose source is empty
     * stay null.
     */
    private String[] photoSrcs;

    private Xspace xspace;
    private List<PhotoXpace> photoList;
    private List<Goods> goodsList;

    private PicListAdapter picAdapter;
    private ProductGridAdapter bestAdapter;
    /**
     * Filled by setupBanner and never cleared, so they hold exactly one entry per photo only while
     * the detail is bound once.
     */
    private List<View> bannerViews = new ArrayList<>();
    private ArrayList<AdverImage> adverImages = new ArrayList<>();

    @Override
    protected void initViews(View view) {
        downloadLayout = view.findViewById(R.id.llDownLoad);
        voteLayout = view.findViewById(R.id.llVote);
        voteIcon = view.findViewById(R.id.ivDianzan);
        voteCountText = view.findViewById(R.id.tvZanNum);

        timeText = view.findViewById(R.id.tvTime);
        mobileText = view.findViewById(R.id.tvMobile);
        contentText = view.findViewById(R.id.tvContent);

        picListView = view.findViewById(R.id.listView);
        picAdapter = new PicListAdapter(this);
        picListView.setAdapter(picAdapter);

        bannerScroll = view.findViewById(R.id.ad);
        // Opens the full-screen viewer at the tapped index with all mobile photo addresses; does
        // nothing before setupBanner has filled photoUrls.
        bannerScroll.setOnSingleTouchListener(new MyImgScroll.OnSingleTouchListener() {
            @Override
            public void onSingleTouch(int position) {
                if (photoUrls != null) {
                    Intent intent = new Intent(context, PictureViewActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("pics", photoUrls);
                    startActivity(intent);
                }
            }
        });
        dotsLayout = view.findViewById(R.id.vb);

        bestGridView = view.findViewById(R.id.bestGridView);
        bestAdapter = new ProductGridAdapter(context);
        bestGridView.setAdapter(bestAdapter);
        // Grid positions map one to one onto goodsList, because bindXspace builds the adapter's
        // product list from goodsList in the same order.
        bestGridView.setOnItemClickListener(goodsItemClickListener);
    }

    private AdapterView.OnItemClickListener goodsItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(context, GoodsInfoActivity.class);
            // The grid holds items only after bindXspace copied goodsList into it, so position
            // indexes the same goods entry.
            intent.putExtra("goods_id", goodsList.get(position).getGoodsId());
            startActivity(intent);
        }
    };

    /**
     * Copies the parsed post into the fields and views and does nothing when parsing gave null.
     * Text views keep their layout defaults when the matching field is empty. Click listeners are
     * attached only here, so the download and vote areas do nothing until a detail has loaded.
     */
    private void bindXspace() {
        if (xspace != null) {
            this.voteCount = xspace.getVoteCount();
            photoList = xspace.getModelphotoList();
            // Either list may be null; each one is checked before use below.
            goodsList = xspace.getGoodsList();

            if (!TextUtils.isEmpty(xspace.getMobile())) {
                mobileText.setText(xspace.getMobile());
            }
            if (!TextUtils.isEmpty(xspace.getCreateTime())) {
                timeText.setText(xspace.getCreateTime());
            }
            description = xspace.getContent();
            if (!TextUtils.isEmpty(description)) {
                contentText.setText(description);
            }

            downloadLayout.setOnClickListener(this);
            voteLayout.setOnClickListener(this);

            // Appending an empty string turns the int into text; passing the int alone to setText
            // would be read as a string resource id.
            voteCountText.setText(voteCount + "");

            //关联商品
            if (goodsList != null) {
                // Each Goods is reduced to the three fields the grid shows: default image, name
                // and sale price.
                List<Product> list = new ArrayList<>();
                for (int i = 0; i < goodsList.size(); i++) {
                    Product product = new Product();
                    product.setImg_default(goodsList.get(i).getImgDefault());
                    product.setGoods_name(goodsList.get(i).getGoodsName());
                    product.setSaleprice(goodsList.get(i).getSalePrice());
                    list.add(product);
                }
                bestAdapter.setData(list);
            }

            //广告Banner
            if (photoList == null || photoList.size() == 0) {
                bannerScroll.setVisibility(View.GONE);
            } else {
                setupBanner();
            }
        }
    }

    /**
     * Precondition: photoList is non-null and non-empty, as checked in bindXspace. For each photo
     * it records the mobile address in photoUrls, adds an AdverImage for the scroll and the list,
     * and adds a blank center-cropped ImageView page. MyImgScroll then receives the pages, the dot
     * container and the layout and drawable ids.
     */
    private void setupBanner() {
        ImageView image;
        photoUrls = new String[photoList.size()];
        for (int i = 0; i < photoList.size(); i++) {
            AppUtils.log("photoList>>" + photoList.get(i).getPhotoMobile());
            photoUrls[i] = photoList.get(i).getPhotoMobile();

            final AdverImage img = new AdverImage();
            img.setImg(photoList.get(i).getPhotoMobile());
            adverImages.add(img);

            image = new ImageView(this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            bannerViews.add(image);
        }

        //动态设置轮播图的高度
        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The banner is three fifths of the screen height; for a 1920-pixel screen that is 1920 *
        // 3 / 5 = 1152 pixels, with integer division dropping any remainder.
        bannerParams.height = new ScreenUtils(this).getScreenHeight() * 3 / 5;
        bannerScroll.setLayoutParams(bannerParams);

        bannerScroll.startScroll(
                this,
                bannerViews,
                0,
                dotsLayout,
                R.layout.item_ad_bottom,
                R.id.ad_item_v,
                R.drawable.dot_focused,
                R.drawable.dot_normal,
                adverImages);

        // A single photo needs no position dots, so the dot row is hidden.
        if (adverImages.size() == 1) {
            dotsLayout.setVisibility(View.GONE);
        }
        // The same AdverImage list also feeds the photo list shown below the banner.
        picAdapter.setData(adverImages);
    }


    /**
     * Fetches the post detail with an authorized GET. On success the data part of the result
     * envelope is written back to JSON with Gson and parsed again into Xspace before binding.
     */
    private void loadDetail() {
        String params = "?xspaceId=" + xspaceId;
        StringRequest getRequest = new StringRequest("https://api.shop.example/api/xspace/xspace" + params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The content view is shown first so that an empty body can then switch
                        // over to the error view.
                        showContentView();
                        if (TextUtils.isEmpty(response)) {
                            AppUtils.showToast("数据异常");
                            showErrorView();
                        } else {
                            AppUtils.log(">>>" + response);
                            ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                            if (resultData.isSuccess()) {
                                String json = new Gson().toJson(resultData.getData());
                                xspace = JsonUtils.fromJson(json, Xspace.class);
                                bindXspace();
                            } else {
                                // A failed envelope only shows the server message; the content
                                // view stays up with nothing bound.
                                AppUtils.showToast(resultData.getMessage());
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showErrorView();
                        // A 401 status sends the user to login; any other status, or an error that
                        // carries no network response, shows the generic failure toast.
                        if (error != null && error.networkResponse != null) {
                            if (error.networkResponse.statusCode == 401) {
                                LoginHelper.toLogin(context);
                            } else {
                                AppUtils.showToastRes(R.string.data_fail);
                            }
                        } else {
                            AppUtils.showToastRes(R.string.data_fail);
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // The header is built when the request is sent, so it carries the session token
                // current at that moment.
                headers.put("Authorization", "Bearer " + UserSession.getToken());
                return headers;
            }
        };
        // Queued on the application-wide Volley queue, which delivers both listeners on the main
        // thread.
        MyApplication.getInstance().addToRequestQueue(getRequest);
    }

    private void voteXspace() {
        String params = "?xspaceId=" + xspaceId;
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.shop.example/api/xspace/votecount" + params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showContentView();
                        if (TextUtils.isEmpty(response)) {
                            AppUtils.showToast("数据异常");
                            showErrorView();
                        } else {
                            AppUtils.log(">>>" + response);
                            ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                            if (resultData.isSuccess()) {
                                voteIcon.setImageResource(R.drawable.icon_dianzan);
                                voteCountText.setText((voteCount + 1) + "");
                                voteLayout.setEnabled(false);
                            }
                            AppUtils.showToast(resultData.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showErrorView();
                        if (error != null && error.networkResponse != null) {
                            if (error.networkResponse.statusCode == 401) {
                                LoginHelper.toLogin(context);
                            } else {
                                AppUtils.showToastRes(R.string.data_fail);
                            }
                        } else {
                            AppUtils.showToastRes(R.string.data_fail);
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + UserSession.getToken());
                return headers;
            }
        };
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /***
     * 接口统计下载数量
     */
    private void countDownload() {
        // Reports a completed download to the server by POST with the post id. It is reached after
        // ImageDownloader reports the pictures saved and when the refresh broadcast arrives.
        // Unlike the detail load, it leaves the loading, content and error views alone.
        String params = "?xspaceId=" + xspaceId;
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.shop.example/api/xspace/downdetail" + params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (TextUtils.isEmpty(response)) {
                            AppUtils.showToastRes(R.string.data_fail);
                        } else {
                            AppUtils.log(">>>" + response);
                            ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                            if (resultData.isSuccess()) {
                                // A successful count adds one to voteCount and shows it, e.g. 12
                                // becomes 13; a result that is not a success shows nothing at all.
                                voteCountText.setText((++voteCount) + "");
                                AppUtils.showToast(resultData.getMessage());
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            if (error.networkResponse.statusCode == 401) {
                                LoginHelper.toLogin(context);
                            } else {
                                AppUtils.showToastRes(R.string.data_fail);
                            }
                        } else {
                            AppUtils.showToastRes(R.string.data_fail);
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + UserSession.getToken());
                return headers;
            }
        };
        MyApplication.getInstance().addToRequestQueue(request);
    }

    @Override
    protected void initData() {
        // Registers the receiver that onDestroy later unregisters, then reads the post id that
        // every request sends.
        registerRefreshReceiver();
        xspaceId = getIntent().getIntExtra("xspaceId", 0);

        titleView.setText("秀单详情");
        backView.setVisibility(View.VISIBLE);
    }

    @Override
    protected View createContentView() {
        // Views are bound as the layout is inflated, so every view field that bindXspace uses is
        // set once the content view exists.
        View view = AppUtils.inflate(R.layout.aty_display_detail);
        initViews(view);
        return view;
    }

    @Override
    protected View createEmptyView() {
        View view = AppUtils.inflate(R.layout.loadpage_empty);
        TextView emptyText = view.findViewById(R.id.tvEmpty);
        emptyText.setText("暂无晒图~");
        // Tapping the empty-state text retries the whole load.
        emptyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        return view;
    }

    @Override
    protected void loadData() {
        // The loading view is shown first; with no network the error view replaces it and no
        // request is sent.
        showLoadingView();

        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastRes(R.string.not_network);
            showErrorView();
        } else {
            loadDetail();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after returning from LoginActivity. Only a result code of 1 together with a now
        // non-empty user id resumes the action that asked for login, picked by the request code.
        if (1 == resultCode && !TextUtils.isEmpty(UserSession.getUserId())) {
            switch (requestCode) {
                case voteRequestCode:
                    // From Android M the storage permission must be granted at run time; below M
                    // the action runs directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, voteRequestCode);
                    } else {
                        shareWithPhotos();
                    }
                    break;
                case downloadRequestCode:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, downloadRequestCode);
                    } else {
                        showPhotoPicker();
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both areas use the same gate in order: photos must exist, then a user id, then the
        // storage permission. Each missing step is resumed later under the same request code.
        switch (v.getId()) {
            case R.id.llDownLoad: //下载
                if (photoList == null || photoList.size() == 0) {
                    AppUtils.showToast("没有图片");
                } else {
                    if (TextUtils.isEmpty(UserSession.getUserId())) {
                        // Login is started for a result so onActivityResult can resume this
                        // download flow with the same request code.
                        startActivityForResult(new Intent(context, LoginActivity.class), downloadRequestCode);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, downloadRequestCode);
                        } else {
                            showPhotoPicker();
                        }
                    }
                }
                break;
            // This area copies the description and saves every photo through shareWithPhotos,
            // which then reports the download count.
            case R.id.llVote: //投票
                if (photoList == null || photoList.size() == 0) {
                    AppUtils.showToast("没有可下载图片");
                } else {
                    if (TextUtils.isEmpty(UserSession.getUserId())) {
                        startActivityForResult(new Intent(context, LoginActivity.class), voteRequestCode);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, voteRequestCode);
                        } else {
                            shareWithPhotos();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Precondition: photoList is non-null, which the callers' checks ensure. The description, if
     * any, goes to the clipboard, then the source addresses go to ImageDownloader starting at
     * index 0; photos with an empty source leave a null slot. When the downloader reports the
     * pictures saved, countDownload tells the server.
     */
    private void shareWithPhotos() {
        //复制商品描述到剪贴板
        if (!TextUtils.isEmpty(description)) {
            copyToClipboard(description);
        }

        String[] urls = new String[photoList.size()];
        for (int i = 0; i < photoList.size(); i++) {
            if (!TextUtils.isEmpty(photoList.get(i).getPhotoSrc())) {
                urls[i] = photoList.get(i).getPhotoSrc();
            }
        }
        ImageDownloader downloader = new ImageDownloader(this);
        downloader.setDescription(description);
        downloader.download(urls, 0);
        downloader.setOnDownloadFinishListener(new ImageDownloader.OnDownloadFinishListener() {
            @Override
            public void onPicsSaved() {
                countDownload();
            }
        });
    }

    /**
     * Builds the source address array, with nulls for empty sources, then shows an action sheet;
     * the chosen item index goes to SelectPictureActivity as source, together with the addresses
     * and the description.
     */
    private void showPhotoPicker() {
        photoSrcs = new String[photoList.size()];
        for (int i = 0; i < photoList.size(); i++) {
            if (!TextUtils.isEmpty(photoList.get(i).getPhotoSrc())) {
                photoSrcs[i] = photoList.get(i).getPhotoSrc();
            }
        }
        new ActionSheetDialog2(context).setup()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setOnSheetItemClickListener(new ActionSheetDialog2.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        Intent intent = new Intent(context, SelectPictureActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putStringArray("pics", photoSrcs);
                        bundle.putInt("source", which);
                        bundle.putString("description", description);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AppUtils.log(">>>权限回调");
        // Request codes match those used in onClick and onActivityResult. A denial on the vote
        // code shows a toast, while a denial on the download code is silent.
        switch (requestCode) {
            case voteRequestCode:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareWithPhotos();
                } else {
                    AppUtils.showToast("下载图片失败，请在下次一次操作中允许该权限！");
                }
                break;
            case downloadRequestCode:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showPhotoPicker();
                }
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The clip label is only metadata; what the user pastes is the text argument, here the post
     * description.
     */
    private void copyToClipboard(String text) {
        ClipboardManager cmb = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("url", text));
        AppUtils.showToast("商品信息已复制到剪贴板！");
    }

    /**
     * Must be paired with the unregister in onDestroy, which runs only while refreshReceiver is
     * non-null.
     */
    public void registerRefreshReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("czy.ACTION_DISPLAY_DETAIL");
        registerReceiver(refreshReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is caught and logged; the field is then nulled so a repeated call skips the work.
        if (refreshReceiver != null) {
            try {
                unregisterReceiver(refreshReceiver); // 防止出现receiver not register exception
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            refreshReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Each matching broadcast sends one more download count to the server and raises the shown
     * count when the server accepts it.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("czy.ACTION_DISPLAY_DETAIL")) {
                countDownload();
            }
        }
    };

    /**
     * Request codes shared by startActivityForResult, requestPermissions and both result
     * callbacks; 1 resumes the vote-area flow and 2 the download-area flow.
     */
    private final int voteRequestCode = 1;
    private final int downloadRequestCode = 2;
    private final int storageRequestCode = 1;
}
