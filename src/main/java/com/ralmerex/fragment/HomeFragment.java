/*
 * Drives the shop's home screen: it inflates the home layout, fetches the home payload in one
 * authenticated request and spreads it over the banner, the article ticker, the flash-sale
 * countdown and the group-buy, distributor, best and top product sections. loadData runs on a data
 * load, on successful login and on the home broadcast; it rebuilds the menu and calls
 * loadHomeData, whose response fills the list fields and hands them to updateHomeViews.
 * Pull-to-refresh reuses loadHomeData with isPullRefresh set, while load-more only reveals more of
 * the already downloaded top list, pageSize items per step. Menu and item taps either open a
 * screen directly or first fetch a category list, caching distributor and best categories in
 * UserSession for the current day, and pass it on as parcelable extras. The countdown timer, the
 * article timer, the banner timer and the broadcast receiver are all released in onDestroy.
 */
package com.ralmerex.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.ralmerex.adapter.HomeMenuAdapter;
import com.ralmerex.adapter.ProductGridAdapter;
import com.ralmerex.adapter.ProductRecyclerAdapter;
import com.ralmerex.util.ActivityStack;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.LoginHelper;
import com.ralmerex.util.ScreenUtils;
import com.ralmerex.util.UserSession;
import com.ralmerex.goods.GoodsInfoActivity;
import com.ralmerex.home.ArticleListActivity;
import com.ralmerex.home.CategoryacActivity;
import com.ralmerex.home.CouponCenterActivity;
import com.ralmerex.home.DesignerActivity;
import com.ralmerex.home.FlashSaleGoodsActivity;
import com.ralmerex.home.FlashSaleVarietiesActivity;
import com.ralmerex.home.GoodsActivity;
import com.ralmerex.home.MyAssetsActivity;
import com.ralmerex.home.PintuanActivity;
import com.ralmerex.home.ServiceCenterActivity;
import com.ralmerex.model.AdverImage;
import com.ralmerex.model.Advertisement;
import com.ralmerex.model.ArticleInfo;
import com.ralmerex.model.CateModel;
import com.ralmerex.model.Category;
import com.ralmerex.model.HomeCate;
import com.ralmerex.model.HomeData;
import com.ralmerex.model.OrderTip;
import com.ralmerex.model.Product;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.myview.MyGridView;
import com.ralmerex.myview.MyImgScroll;
import com.ralmerex.myview.PullableLinearLayout;
import com.ralmerex.myview.PullableScrollView;
import com.ralmerex.myview.VpSwipeRefreshLayout;
import com.ralmerex.set.DisplayPictureActivity;
import com.ralmerex.store.StorePreviewActivity;
import com.example.online.BaseFragment;
import com.example.online.LoginActivity;
import com.example.online.MyApplication;
import com.example.online.R;
import com.example.online.WelcomeActivity;
import com.google.gson.Gson;
import com.zxing.MipcaActivityCapture;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页
 *
 */
public class HomeFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, LoginHelper.AuthCallback,
        PullableLinearLayout.OnLoadListener, PullableScrollView.ScrollYViewListener {
    private VpSwipeRefreshLayout swipeRefreshLayout;

    /**
     * Bound to topGridView in updateHomeViews; it only ever holds a leading slice of topProducts,
     * which onLoadMore widens one page at a time.
     */
    private ProductGridAdapter topGridAdapter;

    /**
     * Banner entries from the home payload; the banner's touch index is used directly as an index
     * into this list, so its order must match adViews.
     */
    private List<Advertisement> advertisements;

    private List<Product> flashSaleProducts;

    private List<Product> bestProducts;

    private List<Product> topProducts;

    private List<Product> fightgroupProducts;

    private List<Product> distroProducts;

    /**
     * Size of topProducts, captured when the home data is applied; onLoadMore compares pageNo *
     * pageSize against it to decide whether another page exists.
     */
    private int topProductCount;

    private List<ArticleInfo> articles;

    private TextView overTimeText;

    /**
     * Remaining flash-sale time as the server sends it, expected as three colon-separated numbers
     * for hours, minutes and seconds; anything else leaves the countdown stopped.
     */
    private String overTime;

    /**
     * At most one countdown runs: updateHomeViews cancels the previous one before starting a new
     * one, and onDestroy cancels the last.
     */
    private SaleCountDownTimer overTimeTimer;

    /**
     * Distributor subcategories, either fetched by loadDistroCategories or restored from the
     * same-day copy cached in UserSession.
     */
    private List<Category> jxsCategories;

    /**
     * Best-product subcategories, fetched or restored from the UserSession cache in the same way
     * as the distributor ones.
     */
    private List<Category> jpCategories;

    private List<Category> categories;

    private List<CateModel> couponCategories;

    private List<CateModel> pintuanCategories;

    private View rootView;

    private MyGridView menuGrid;

    private HomeMenuAdapter menuAdapter;

    private List<HomeCate> homeCates;

    private LinearLayout flashSaleLayout;

    private LinearLayout fightgroupLayout;

    private LinearLayout jxypLayout;

    private MyGridView bestGridView;

    private MyGridView topGridView;

    private LinearLayout distroLayout;

    private ProductGridAdapter bestGridAdapter;

    private TextView articleText;

    /**
     * Background timer that advances articleIndex every three seconds; it is replaced on each
     * update because a cancelled Timer cannot be scheduled again.
     */
    private Timer articleTimer;

    /**
     * Index of the article title shown next; the timer task wraps it back to 0 once it reaches
     * articles.size().
     */
    private int articleIndex;

    private RelativeLayout orderTipLayout;

    private ImageView orderTipClose;

    private TextView orderTipText;

    /**
     * Tips from the order-tip request, joined into a single scrolling line.
     */
    private List<OrderTip> orderTips;

    private RecyclerView distroRecycler;

    private ProductRecyclerAdapter distroAdapter;

    private ProductRecyclerAdapter flashAdapter;

    private ProductRecyclerAdapter fightgroupAdapter;

    private RecyclerView flashRecycler;

    private RecyclerView fightgroupRecycler;

    private Animation textInAnim;

    private Animation textOutAnim;

    private PullableLinearLayout pullLayout;

    private PullableScrollView scrollView;

    private MyImgScroll adBanner;

    private LinearLayout adContainer;

    /**
     * One ImageView per advertisement, built in the same order as advertisements, so a banner
     * index maps straight to its entry.
     */
    private List<View> adViews;

    /**
     * True while the downloaded top list still has items beyond those on screen; onScrollYChanged
     * only triggers loading when it is set.
     */
    private boolean hasMoreData = false;

    /**
     * Parallel to adViews, holding each ad's content and target; it is cleared and refilled on
     * every banner refresh.
     */
    private ArrayList<AdverImage> adverImages = new ArrayList<>();

    private int defaultCateId = -1;

    // 经销商区分类ID
    private final int jxsCateId = 15;

    // 精品区分类ID
    private final int jpCateId = 8;

    private final int unusedCateId9 = 9;

    private final int unusedCateId11 = 11;

    private final int unusedCateId2 = 2;

    /**
     * Category id for the special-price area; it is also the first entry of the two-item children
     * list the menu builds.
     */
    private final int specialCateId = 1;

    /**
     * Category id for original products; it is the second entry of that children list, which is
     * why its tap passes position 1.
     */
    private final int originalCateId = 13;

    /**
     * Passed as the pCateId extra to the goods list; no code in this class assigns it, so it stays
     * -1 here.
     */
    private int parentCateId = -1;

    // 页码
    private int pageNo = 1;

    // 每页显示数量
    private int pageSize = 20;

    // 是否是下拉刷新
    private boolean isPullRefresh = false;

    // 文章标题轮播
    private Handler handler = new Handler() {

        // The Handler is bound to the looper of the thread that constructs the fragment, so the
        // view changes here happen on that thread rather than on the Timer thread that sends the
        // message.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The listener is replaced on each message, so only one is ever attached; the
                    // title swap waits for the out animation to end so the change of text is
                    // hidden.
                    textOutAnim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation arg0) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {
                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            // articleIndex is read only when the animation finishes, so it shows
                            // whatever index the timer task last stored.
                            articleText.setText(articles.get(articleIndex).getCtitle());
                            articleText.startAnimation(textInAnim);
                        }
                    });
                    articleText.startAnimation(textOutAnim);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * The receiver is registered here and unregistered in onDestroy, so the home broadcast can
     * reload data for the fragment's whole life and not only while its view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerHomeReceiver();
    }

    @Override
    public View onCreateView() {
        // Only builds and wires the views; the data that fills them arrives later through
        // loadData.
        rootView = AppUtils.inflate(R.layout.fragment_main_home);
        initViews();
        return rootView;
    }

    // 1.初始化首页视图
    private void initViews() {
        orderTipLayout = rootView.findViewById(R.id.rlOrderTip);
        orderTipClose = rootView.findViewById(R.id.ivClose);
        orderTipClose.setOnClickListener(this);
        orderTipText = rootView.findViewById(R.id.htvInfo);
        // A TextView with marquee ellipsizing only scrolls while it is selected, so this keeps the
        // tip line moving without it needing focus.
        orderTipText.setSelected(true);
        rootView.findViewById(R.id.llMyAssets).setOnClickListener(this);
        rootView.findViewById(R.id.llGoodsAdd).setOnClickListener(this);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeLayout);
        // 设置刷新时动画的颜色，可以设置4个
        swipeRefreshLayout.setColorSchemeColors(Color.BLUE, Color.GREEN,
                Color.YELLOW, Color.RED);
        // The distance is in pixels, so the drag needed to start a refresh differs with screen
        // density.
        swipeRefreshLayout.setDistanceToTriggerSync(300);// 设置手指在屏幕下拉多少距离会触发下拉刷新
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        swipeRefreshLayout.setOnRefreshListener(this);

        pullLayout = rootView.findViewById(R.id.linearLayout);
        pullLayout.setOnLoadListener(this);
        scrollView = rootView.findViewById(R.id.scrollView);
        scrollView.setScrollYViewListener(this);
        // Starts the page at the top so the banner is the first thing in view.
        scrollView.smoothScrollTo(0, 0);

        adBanner = rootView.findViewById(R.id.ad);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Without a host activity every activity in the stack is closed and none of the remaining
        // views are bound.
        if (getActivity() == null) {
            ActivityStack.getInstance().finishAll();
        } else {
            // Gives the banner a 2:1 aspect ratio tied to screen width; for example, a width of
            // 720 px gives 720 / 1080 × 540 = 360 px.
            params.height = (int) (new ScreenUtils(getActivity()).getScreenWidth() / 1080f * 540);
            adBanner.setLayoutParams(params);
            adBanner.setOnSingleTouchListener(new MyImgScroll.OnSingleTouchListener() {

                @Override
                public void onSingleTouch(int index) {
                    // 根据广告的跳转类型打开对应页面
                    AppUtils.log(">>>跳转了");
                    // target_type chooses the destination: 0 store preview with target as a URL
                    // string, 1 goods list with target as a category id, 2 flash-sale activity, 3
                    // goods detail, 4 picture wall, 5 group-buy categories, 6 flash-sale
                    // varieties. For types 1 to 3 the target must parse as a decimal integer, or
                    // Integer.valueOf throws NumberFormatException.
                    switch (advertisements.get(index).getTarget_type()) {
                        case 0:
                            startActivity(new Intent(getActivity(), StorePreviewActivity.class).putExtra(
                                    "urlStr", advertisements.get(index).getTarget()));
                            break;
                        case 1:
                            // A banner opens the goods list with pCateId 0, whereas the menu
                            // passes parentCateId.
                            startActivity(new Intent(getActivity(), GoodsActivity.class).putExtra(
                                    "pCateId", 0).putExtra("cate_id",
                                    Integer.valueOf(advertisements.get(index).getTarget()))
                            );
                            break;
                        case 2:
                            startActivity(new Intent(getActivity(), FlashSaleGoodsActivity.class)
                                    .putExtra("activity_id",
                                            Integer.valueOf(advertisements.get(index).getTarget()))
                            );
                            break;
                        // 商品详情
                        case 3:
                            AppUtils.log(">>>" + advertisements.get(index).getTarget());
                            Intent intent = new Intent(context, GoodsInfoActivity.class);
                            intent.putExtra(
                                    "goods_id",
                                    Integer.valueOf(advertisements.get(index).getTarget())
                            );
                            startActivity(intent);
                            break;
                        case 4:
                            startActivity(new Intent(getActivity(), DisplayPictureActivity.class));
                            break;
                        // 拼团购
                        case 5:
                            // Group-buy cannot open at once; its categories are fetched first, and
                            // loadFightgroupCategories starts the screen once they arrive.
                            loadFightgroupCategories();
                            break;
                        case 6:
                            startActivity(new Intent(getActivity(), FlashSaleVarietiesActivity.class));
                            break;
                        default:
                            break;
                    }
                }
            });
            adContainer = rootView.findViewById(R.id.vb);

            // The grid gets its items and click listener later in initCateMenu, since both depend
            // on the distributor flag.
            menuGrid = rootView.findViewById(R.id.gridView);
            menuAdapter = new HomeMenuAdapter(context);
            menuGrid.setAdapter(menuAdapter);
            flashSaleLayout = rootView.findViewById(R.id.llFlase);
            fightgroupLayout = rootView.findViewById(R.id.llFightgroup);

            jxypLayout = rootView.findViewById(R.id.llJxyp);

            bestGridView = rootView.findViewById(R.id.bestGridView);
            // Focusable grids nested in the scroll view can pull the scroll position toward
            // themselves when they take focus; turning focus off keeps the page where the user
            // left it.
            bestGridView.setFocusable(false);// 禁止获取焦点
            topGridView = rootView.findViewById(R.id.topGridView);
            topGridView.setFocusable(false);
            // These adapters are created without data; updateHomeViews attaches them to their
            // grids and gives them the product lists.
            bestGridAdapter = new ProductGridAdapter(context);
            bestGridView.setOnItemClickListener(bestItemListener);
            topGridAdapter = new ProductGridAdapter(context);
            topGridView.setOnItemClickListener(topItemListener);

            overTimeText = rootView.findViewById(R.id.tvOverTime);
            articleText = rootView.findViewById(R.id.tvArticle);
            articleText.setOnClickListener(this);

            textInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.txt_in);
            textOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.txt_out);

            distroLayout = rootView.findViewById(R.id.llJxsType);
            distroRecycler = rootView.findViewById(R.id.jxsRecyclerview);
            LinearLayoutManager distroLayouManager = new LinearLayoutManager(context);
            distroLayouManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            distroRecycler.setLayoutManager(distroLayouManager);
            distroAdapter = new ProductRecyclerAdapter(context, null, false);
            distroRecycler.setAdapter(distroAdapter);
            // A tap on the distributor strip itself is routed to onClick, which opens the
            // distributor area just as an item tap does.
            distroRecycler.setOnClickListener(this);
            distroAdapter.setOnItemClickListener(distroItemListener);

            flashRecycler = rootView.findViewById(R.id.xsRecyclerview);
            LinearLayoutManager flashLayouManager = new LinearLayoutManager(context);
            flashLayouManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            flashRecycler.setLayoutManager(flashLayouManager);

            fightgroupRecycler = rootView.findViewById(R.id.fgRecyclerview);
            LinearLayoutManager fightgroupLayouManager = new LinearLayoutManager(context);
            fightgroupLayouManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            fightgroupRecycler.setLayoutManager(fightgroupLayouManager);

            // Flash-sale and group-buy strips each get their own adapter, so their lists and click
            // handlers stay separate.
            flashAdapter = new ProductRecyclerAdapter(context, null, false);
            flashRecycler.setAdapter(flashAdapter);
            fightgroupAdapter = new ProductRecyclerAdapter(context, null, false);
            fightgroupRecycler.setAdapter(fightgroupAdapter);
            // 首页拼团购点击事件
            fightgroupAdapter.setOnItemClickListener(fightgroupItemListener);
            flashAdapter.setOnItemClickListener(flashItemListener);
        }
    }

    // 2.更新首页UI
    private void updateHomeViews() {

        // Each home update also fires a fresh order-tip request, so tips are re-fetched on every
        // load and refresh.
        loadOrderTips();
        // When topProducts is null, topProductCount and the paging flags keep the values from the
        // previous load.
        if (topProducts != null) {
            topProductCount = topProducts.size();
            // More data is assumed first, then switched off unless the list exceeds one page; for
            // example, 45 products sets hasMoreData, while exactly 20 marks the list as complete.
            pullLayout.setHasMoreData(true);
            if (topProducts.size() > pageSize) {
                hasMoreData = true;
            } else {
                pullLayout.setLoadState(PullableLinearLayout.STATE_NO_MORE);
                hasMoreData = false;
            }
        }
        AppUtils.log("topSize>>>" + topProductCount);
        // Each product section is hidden when its list is null or empty and shown with fresh
        // adapter data otherwise.
        if (distroProducts == null || distroProducts.size() == 0) {
            distroLayout.setVisibility(View.GONE);
        } else {
            distroLayout.setVisibility(View.VISIBLE);
            distroAdapter.setData(distroProducts);
        }
        if (flashSaleProducts == null || flashSaleProducts.size() == 0) {
            flashSaleLayout.setVisibility(View.GONE);
        } else {
            flashAdapter.setData(flashSaleProducts);
            flashSaleLayout.setVisibility(View.VISIBLE);
        }
        if (fightgroupProducts == null || fightgroupProducts.size() == 0) {
            fightgroupLayout.setVisibility(View.GONE);
        } else {
            fightgroupAdapter.setData(fightgroupProducts);
            fightgroupLayout.setVisibility(View.VISIBLE);
        }
        // The best section only toggles visibility here; its adapter receives bestProducts further
        // down, even when that list is null.
        if (bestProducts == null || bestProducts.size() == 0) {
            jxypLayout.setVisibility(View.GONE);
        } else {
            jxypLayout.setVisibility(View.VISIBLE);
        }
        if (isPullRefresh) {
            bestGridAdapter.setData(bestProducts);
            if (topProducts != null && topProductCount > pageSize) {
                topGridAdapter.setData(topProducts.subList(0, pageSize));
            } else {
                topGridAdapter.setData(topProducts);
            }
        } else {
            // The adapters are attached again on each update, so the grids start again from the
            // new data.
            bestGridView.setAdapter(bestGridAdapter);
            bestGridAdapter.setData(bestProducts);
            topGridView.setAdapter(topGridAdapter);
            // Only the first pageSize items are shown, which matches pageNo being reset to 1 in
            // loadHomeData; for example, 45 top products show items 0 to 19. subList returns a
            // view backed by topProducts.
            if (topProducts != null && topProductCount > pageSize) {
                topGridAdapter.setData(topProducts.subList(0, pageSize));
            } else {
                topGridAdapter.setData(topProducts);
            }
        }
        // The old countdown is stopped before a new one may start, so two timers never write to
        // the same label.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (overTimeTimer != null) {
                    overTimeTimer.cancel();
                }
            }
        });
        // 设置活动时间
        String[] timeArray = null;
        if (!TextUtils.isEmpty(overTime)) {
            timeArray = overTime.split(":");
        }
        // For example, "01:30:05" gives 3,600,000 + 1,800,000 + 5,000 = 5,405,000 ms. A part that
        // is not numeric throws NumberFormatException, which the response handler catches and
        // reports as a data failure.
        if (timeArray != null && timeArray.length == 3) {
            final long hours = Long.valueOf(timeArray[0]) * 1000 * 3600;
            final long minutes = Long.valueOf(timeArray[1]) * 1000 * 60;
            final long seconds = Long.valueOf(timeArray[2]) * 1000;
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Ticks every second until the summed duration runs out, when onFinish hides
                    // the flash-sale section.
                    overTimeTimer = new SaleCountDownTimer(hours + minutes + seconds, 1000,
                            overTimeText);
                    overTimeTimer.start();
                }
            });
        }

        // 文章标题轮播
        if (articleTimer != null) {
            // A cancelled Timer cannot be scheduled again, so a new one is created below whenever
            // articles exist.
            articleTimer.cancel();
        }
        // The first title appears at once; the task then runs every 3000 ms after an initial 3000
        // ms delay.
        if (articles != null && articles.size() > 0) {
            articleText.setText(articles.get(0).getCtitle());
            articleTimer = new Timer();
            articleTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // This runs on the Timer thread, so it only moves the index and leaves the
                    // view change to the handler.
                    articleIndex++;
                    if (articleIndex >= articles.size()) {
                        articleIndex = 0;
                    }
                    handler.sendEmptyMessage(0);
                }
            }, 3000, 3000);
        }
        // 设置轮播广告图
        refreshAdBanner();
        // Returns to the top after new content is laid out, since the grids' sizes may have
        // changed.
        scrollView.smoothScrollTo(0, 0);
    }

    // 3.加载全部数据
    @Override
    public void loadData() {
        // The loading page stays up until loadHomeData's callbacks show either the success page or
        // the error page.
        showLoading();
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastRes(R.string.not_network);
            showErrorPage();
        } else {
            // The menu is rebuilt on every load because its items and listener depend on the
            // distributor flag, which can change after login.
            initCateMenu();
            loadHomeData();
        }
    }

    // 获取订单提示
    private void loadOrderTips() {
        // No Authorization header or custom retry policy is set, unlike the home request. The
        // payload's data is serialized back to JSON with Gson and then parsed into OrderTip
        // objects.
        StringRequest sr = new StringRequest("https://api.shop.example/api/Index/getordertip",
                new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                AppUtils.log(">>>成功...." + response);
                ResultData rd = JsonUtils.fromJson(response, ResultData.class);
                // When the request fails or the response is unusable, the tip bar keeps whatever
                // visibility it had before.
                if (null == rd || !rd.isSuccess()) {
                    return;
                }
                Gson gson = new Gson();
                orderTips = JsonUtils.parseOrderTips(gson.toJson(rd.getData()));
                if (orderTips == null || orderTips.size() <= 0) {
                    orderTipLayout.setVisibility(View.GONE);
                    return;
                }
                orderTipLayout.setVisibility(View.VISIBLE);
                String orderNotice = "";
                // Joins the tips with a full-width semicolon and two spaces; for example, tips A,
                // B and C give "A；  B；  C".
                for (int i = 0; i < orderTips.size(); i++) {
                    if (i == 0) {
                        orderNotice = orderTips.get(i).getContent();
                    } else {
                        orderNotice = orderNotice + "；  " + orderTips.get(i).getContent();
                    }
                }
                orderTipText.setText(orderNotice);
            }
        }, new Response.ErrorListener() {

            // Errors are ignored, so a failed tip request leaves the bar in its earlier state.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        MyApplication.getInstance().addToRequestQueue(sr);
    }

    // 1.加载首页所有数据
    private void loadHomeData() {
        // Resets paging so load-more starts again from the first page of the new top list.
        pageNo = 1;
        // 构造请求
        StringRequest request = new StringRequest("https://api.shop.example/api/Index/GetIndex",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The callback must end whichever indicator started the load: the swipe
                        // spinner for a pull refresh, or the loading page otherwise. The flag is
                        // cleared before the data is parsed.
                        if (isPullRefresh) {
                            swipeRefreshLayout.setRefreshing(false);
                        } else {
                            showSuccessPage();
                        }
                        isPullRefresh = false;
                        AppUtils.log("返回结果：" + response);
                        // An empty body stops here with a toast; the lists from the previous load
                        // stay in place.
                        if (TextUtils.isEmpty(response)) {
                            AppUtils.showToastRes(R.string.data_fail);
                            return;
                        }
                        // Any exception during parsing or while updating the views, including a
                        // null homeData or a malformed countdown string, ends in the same
                        // data-failure toast.
                        try {
                            HomeData homeData = JsonUtils.fromJson(response, HomeData.class);
                            advertisements = homeData.getAd();
                            articles = homeData.getArticle();
                            bestProducts = homeData.getBest();
                            topProducts = homeData.getTop();
                            fightgroupProducts = homeData.getFightgroup();
                            distroProducts = homeData.getDistro();
                            // Without an activity section, the time and flash-sale list are
                            // cleared, so no countdown starts and the flash-sale section is
                            // hidden.
                            if (homeData.getActivity() != null) {
                                overTime = homeData.getActivity().getOver_time();
                                flashSaleProducts = homeData.getActivity().getList();
                            } else {
                                overTime = null;
                                flashSaleProducts = null;
                            }
                            updateHomeViews();
                        } catch (Exception e) {
                            AppUtils.showToastRes(R.string.data_fail);
                        }
                    }
                }, new Response.ErrorListener() {
                    // After a failed pull refresh only a toast appears, but the code below can
                    // still switch to the error page.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // 少量处理，只判断401
                        if (isPullRefresh) {
                            swipeRefreshLayout.setRefreshing(false);
                            AppUtils.showToast("刷新失败");
                        }
                        isPullRefresh = false;
                        // A 401 starts a relogin with this fragment as the
                        // LoginHelper.AuthCallback, whose onLoginStateChanged then reloads or
                        // signs out. Other status codes, and failures with no response at all such
                        // as a timeout or no connection, show the error page.
                        if (null != error && null != error.networkResponse) {
                            AppUtils.log("code>>>" + error.networkResponse.statusCode);
                            // 判断用户登录凭证过期
                            if (error.networkResponse.statusCode == 401) {
                                new LoginHelper(HomeFragment.this).relogin(context);
                            } else {
                                showErrorPage();
                            }
                        } else {
                            showErrorPage();
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + UserSession.getToken());
                return headers;
            }
        };
        // 超时30秒，不重试
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        // 加入队列
        MyApplication.getInstance().addToRequestQueue(request);
    }

    // 2.加载经销商品分类
    private void loadDistroCategories() {
        // 弹出Loading轮
        LoadingDialog.show(context);
        // The dialog cannot be cancelled and both callbacks dismiss it, so the user waits for the
        // result. This request times out after 20 seconds with up to three retries, and on success
        // it caches the list and opens the distributor goods list.
        LoadingDialog.setCancelable(false);
        // 构造请求
        StringRequest request = new StringRequest("https://api.shop.example/api/Category/GetIsdistroList",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoadingDialog.dismiss();
                        AppUtils.log("返回结果：" + response);
                        if (TextUtils.isEmpty(response)) {
                            AppUtils.showToastRes(R.string.data_fail);
                            return;
                        }
                        // An empty or unparseable list stops with a "no data" toast and nothing is
                        // cached.
                        jxsCategories = JsonUtils.jsonToCategories(response);
                        if (null == jxsCategories || jxsCategories.size() <= 0) {
                            AppUtils.showToast("暂无相关数据");
                            return;
                        }
                        Gson gson = new Gson();
                        // Only the day of the month (1 to 31) is stored; the readers treat the
                        // cache as fresh when it equals today's day of the month and the JSON is
                        // not empty.
                        UserSession.putString("jxsCategories", gson.toJson(jxsCategories));
                        UserSession.putInt("jxsCategories_time", Calendar.getInstance().get(Calendar.DATE));
                        Intent intent = new Intent(getActivity(), GoodsActivity.class);
                        intent.putExtra("pCateId", parentCateId);
                        Bundle bundle = new Bundle();
                        // The list is parsed again from its own JSON before being cast to
                        // ArrayList for the bundle; that cast only succeeds when the parsed list
                        // is an ArrayList.
                        jxsCategories = JsonUtils.jsonToCategories(gson.toJson(jxsCategories));
                        intent.putExtra("cate_id", jxsCateId);
                        intent.putExtra("position", 0);
                        bundle.putParcelableArrayList("children", (ArrayList<? extends Parcelable>) jxsCategories);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LoadingDialog.dismiss();
                        // A 401 sends the user to login and still shows the failure toast; a
                        // failure with no response is reported as no network.
                        if (null != error && null != error.networkResponse) {
                            AppUtils.log("code>>>" + error.networkResponse.statusCode);
                            // 判断用户登录凭证过期
                            if (error.networkResponse.statusCode == 401) {
                                LoginHelper.toLogin(getActivity());
                            }
                            AppUtils.showToastRes(R.string.data_fail);
                        } else {
                            AppUtils.showToastRes(R.string.not_network);
                        }

                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + UserSession.getToken());
                return headers;
            }
        };
        // 加入队列
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 3, 1.0f));
        MyApplication.getInstance().addToRequestQueue(request);
    }

    // 3.加载精品商品分类
    private void loadBestCategories() {
        // 弹出Loading轮
        LoadingDialog.show(context);
        // Works like loadDistroCategories but for best products: it caches under the jpCategories
        // keys and opens the goods list with jpCateId.
        LoadingDialog.setCancelable(false);
        // 构造请求
        StringRequest request = new StringRequest("https://api.shop.example/api/Category/GetIsBestList",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoadingDialog.dismiss();
                        AppUtils.log("返回结果：" + response);
                        if (TextUtils.isEmpty(response)) {
                            AppUtils.showToastRes(R.string.data_fail);
                            return;
                        }
                        // Failures here leave the earlier cache untouched, so a cache from a
                        // previous day stays stale until a fetch succeeds.
                        jpCategories = JsonUtils.jsonToCategories(response);
                        if (null == jpCategories || jpCategories.size() <= 0) {
                            AppUtils.showToast("暂无相关数据");
                            return;
                        }
                        Gson gson = new Gson();
                        UserSession.putString("jpCategories", gson.toJson(jpCategories));
                        UserSession.putInt("jpCategories_time", Calendar.getInstance().get(Calendar.DATE));
                        Intent intent = new Intent(getActivity(), GoodsActivity.class);
                        intent.putExtra("pCateId", parentCateId);
                        Bundle bundle = new Bundle();
                        jpCategories = JsonUtils.jsonToCategories(gson.toJson(jpCategories));
                        intent.putExtra("cate_id", jpCateId);
                        intent.putExtra("position", 0);
                        bundle.putParcelableArrayList("children", (ArrayList<? extends Parcelable>) jpCategories);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingDialog.dismiss();
                if (null != error && null != error.networkResponse) {
                    AppUtils.log("code>>>" + error.networkResponse.statusCode);
                    // 判断用户登录凭证过期
                    if (error.networkResponse.statusCode == 401) {
                        LoginHelper.toLogin(getActivity());
                    }
                    AppUtils.showToastRes(R.string.data_fail);
                } else {
                    AppUtils.showToastRes(R.string.not_network);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + UserSession.getToken());
                return headers;
            }
        };
        // 加入队列
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 3, 1.0f));
        MyApplication.getInstance().addToRequestQueue(request);
    }

    // 拼团购入口：加载拼团分类后跳转到拼团购页面
    private void loadFightgroupCategories() {
        // 弹出Loading轮
        LoadingDialog.show(getActivity());
        // Unlike the two category loaders, no retry policy is set, and the cast list is passed
        // under pintuanCates.
        LoadingDialog.setCancelable(false);
        // 构造请求
        StringRequest request = new StringRequest(
                "https://api.shop.example/api/Activity/GetFighActivityCategorys", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoadingDialog.dismiss();
                if (TextUtils.isEmpty(response)) {
                    AppUtils.showToastRes(R.string.data_fail);
                } else {
                    AppUtils.log("返回结果：" + response);
                    // A null result shows a data failure, a successful result with data opens the
                    // group-buy screen, and any other result shows the server's message.
                    ResultData rd = JsonUtils.fromJson(response, ResultData.class);
                    if (null == rd) {
                        AppUtils.showToastRes(R.string.data_fail);
                        return;
                    } else if (rd.isSuccess() && rd.getData() != null) {
                        AppUtils.log(">>>" + rd.getData().toString());
                        Gson gson = new Gson();
                        // 拼团购分类信息
                        pintuanCategories = JsonUtils.parseCateModels(gson.toJson(rd.getData()));
                        Intent intent = new Intent(getActivity(), PintuanActivity.class);
                        intent.putParcelableArrayListExtra("pintuanCates",
                                (ArrayList<? extends Parcelable>) pintuanCategories);
                        startActivity(intent);
                    } else {
                        AppUtils.showToast("" + rd.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingDialog.dismiss();
                if (null != error && null != error.networkResponse) {
                    AppUtils.log("code>>>" + error.networkResponse.statusCode);
                    // 判断用户登录凭证过期
                    if (error.networkResponse.statusCode == 401) {
                        LoginHelper.toLogin(getActivity());
                    }
                    AppUtils.showToastRes(R.string.data_fail);
                } else {
                    AppUtils.showToastRes(R.string.not_network);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + UserSession.getToken());
                return headers;
            }
        };
        // 加入队列
        MyApplication.getInstance().addToRequestQueue(request);
    }

    // 首页我要领券入口，跳转到优惠券中心
    private void loadCouponCategories() {
        // 弹出Loading轮
        LoadingDialog.show(getActivity());
        // Same request flow as the group-buy loader, but the coupon center opens only when at
        // least one category is returned.
        LoadingDialog.setCancelable(false);
        // 构造请求
        StringRequest request = new StringRequest(
                "https://api.shop.example/api/Acoupon/GetAcouponCateList", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoadingDialog.dismiss();
                if (TextUtils.isEmpty(response)) {
                    AppUtils.showToastRes(R.string.data_fail);
                } else {
                    AppUtils.log("返回结果：" + response);
                    ResultData rd = JsonUtils.fromJson(response, ResultData.class);
                    if (null == rd) {
                        AppUtils.showToastRes(R.string.data_fail);
                        return;
                    } else if (rd.isSuccess() && rd.getData() != null) {
                        AppUtils.log(">>>" + rd.getData().toString());
                        Gson gson = new Gson();
                        couponCategories =   JsonUtils.parseCateModels(gson.toJson(rd.getData()));
                        // An empty category list returns with no toast; the dialog has already
                        // been dismissed above.
                        if (null == couponCategories || couponCategories.size() <= 0) {
                            return;
                        }
                        Intent intent = new Intent(getActivity(), CouponCenterActivity.class);
                        intent.putParcelableArrayListExtra("couponCates",
                                (ArrayList<? extends Parcelable>) couponCategories);
                        startActivity(intent);
                    } else {
                        AppUtils.showToast("" + rd.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingDialog.dismiss();
                if (null != error && null != error.networkResponse) {
                    AppUtils.log("code>>>" + error.networkResponse.statusCode);
                    // 判断用户登录凭证过期
                    if (error.networkResponse.statusCode == 401) {
                        LoginHelper.toLogin(getActivity());
                    }
                    AppUtils.showToastRes(R.string.data_fail);
                } else {
                    AppUtils.showToastRes(R.string.not_network);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + UserSession.getToken());
                return headers;
            }
        };
        // 加入队列
        MyApplication.getInstance().addToRequestQueue(request);
    }

    // 初始化菜单
    private void initCateMenu() {
        // Both variants hold exactly ten items: distributors get the distributor area first and no
        // coupon entry, while everyone else gets coupons at position 4. The two click listeners
        // switch on these positions, so any change to this order must be made in the matching
        // listener as well.
        homeCates = new ArrayList<HomeCate>();
        // The flag is compared with the string "true", so a missing value counts as a
        // non-distributor.
        if ("true".equals(UserSession.getString("isdistro"))) {// 经销商
            // 经销商区
            homeCates.add(new HomeCate(1, R.drawable.icon_jingxiaoshangs, "经销商区"));
        }
        // 拼团购
        homeCates.add(new HomeCate(1, R.drawable.icon_pintuan, "拼团购"));
        // 特价区
        homeCates.add(new HomeCate(1, R.drawable.icon_tejia, "特价区"));
        // 严选产品
        homeCates.add(new HomeCate(1, R.drawable.icon_bahua, "严选产品"));
        // 原创产品
        homeCates.add(new HomeCate(1, R.drawable.icon_yuanchuang, "原创产品"));
        if (!"true".equals(UserSession.getString("isdistro"))) {// 非经销商
            // 我要领券
            homeCates.add(new HomeCate(1, R.drawable.icon_youhuiquan, "我要领券"));
        }
        // 限时购
        homeCates.add(new HomeCate(1, R.drawable.icon_xianshi, "限时购"));
        // 文化产品
        homeCates.add(new HomeCate(1, R.drawable.icon_guwenhua, "文化产品"));
        // 我秀我单
        homeCates.add(new HomeCate(1, R.drawable.icon_xiudan, "我秀我单"));
        // 设计师
        homeCates.add(new HomeCate(1, R.drawable.icon_sj, "设计师"));
        homeCates.add(new HomeCate(1, R.drawable.icon_kefu, "客服中心"));
        menuAdapter.setData(homeCates);
        // The same flag chooses the listener, keeping the item positions and click handling in
        // step.
        if ("true".equals(UserSession.getString("isdistro"))) {// 经销商
            menuGrid.setOnItemClickListener(menuListenerDistro);
        } else {
            menuGrid.setOnItemClickListener(menuListenerPlain);
        }
    }

    // 刷新轮播广告
    private void refreshAdBanner() {
        // The banner's timer is stopped before its views are cleared, so it never scrolls through
        // a list that is being emptied.
        if (null == adViews) {
            adViews = new ArrayList<View>();
        } else {
            adBanner.stopTimer();
            adViews.clear();
        }
        adverImages.clear();
        // The ImageViews are created blank; each ad's content and target are carried alongside in
        // adverImages, at the same index as its view.
        if (advertisements != null && advertisements.size() > 0) {
            for (int i = 0; i < advertisements.size(); i++) {
                ImageView iv = new ImageView(getActivity());
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                adViews.add(iv);
                adverImages.add(new AdverImage(advertisements.get(i).getAd_content(),
                        advertisements.get(i).getTarget()));
            }
        }
        adBanner.startScroll(getActivity(), adViews, 4000, adContainer, R.layout.item_ad_bottom,
                R.id.ad_item_v, R.drawable.dot_focused, R.drawable.dot_normal, adverImages);
    }

    // 菜单点击监听（经销商）
    private AdapterView.OnItemClickListener menuListenerDistro = new AdapterView.OnItemClickListener() {

        // The intent is prepared before the switch with the tapped position and pCateId; cases
        // that open the goods list overwrite position with the index into their children list.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(getActivity(), GoodsActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("pCateId", parentCateId);
            Bundle bundle = new Bundle();
            List<Category> categories = new ArrayList<Category>();
            // 特价区、原创产品分类
            Category cate1 = new Category();
            cate1.setCate_name("特价区");
            cate1.setCate_id(specialCateId);
            categories.add(cate1);
            Category cate2 = new Category();
            cate2.setCate_name("原创产品");
            cate2.setCate_id(originalCateId);
            categories.add(cate2);
            // 今天日期
            int today = Calendar.getInstance().get(Calendar.DATE);
            switch (position) {
                // 点击经销商区
                case 0:
                    // 如果缓存的分类列表为空或不是今天保存的，则重新加载
                    if (today != UserSession.getInt("jxsCategories_time", 0)
                            || TextUtils.isEmpty(UserSession.getString("jxsCategories"))) {
                        loadDistroCategories();
                    } else {
                        // The cached JSON is parsed again and sent as the children list, with
                        // cate_id set to the distributor category.
                        jxsCategories = JsonUtils.jsonToCategories(UserSession.getString("jxsCategories"));
                        intent.putExtra("cate_id", jxsCateId);
                        intent.putExtra("position", 0);
                        bundle.putParcelableArrayList("children", (ArrayList<? extends Parcelable>) jxsCategories);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    break;
                // 点击拼团购
                case 1:
                    loadFightgroupCategories();
                    break;
                // 点击特价区
                case 2:
                    intent.putExtra("position", 0);
                    intent.putExtra("cate_id", specialCateId);
                    bundle.putParcelableArrayList("children", (ArrayList<? extends Parcelable>) categories);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                // 点击严选产品
                case 3:
                    // 如果缓存的分类列表为空或不是今天保存的，则重新加载
                    if (today != UserSession.getInt("jpCategories_time", 0)
                            || TextUtils.isEmpty(UserSession.getString("jpCategories"))) {
                        loadBestCategories();
                    } else {
                        // Same-day cache hit for best categories: opens the goods list with the
                        // cached subcategories and jpCateId.
                        jpCategories = JsonUtils.jsonToCategories(UserSession.getString("jpCategories"));
                        intent.putExtra("cate_id", jpCateId);
                        intent.putExtra("position", 0);
                        bundle.putParcelableArrayList("children", (ArrayList<? extends Parcelable>) jpCategories);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    break;
                // 点击原创产品
                case 4:
                    intent.putExtra("position", 1);
                    intent.putExtra("cate_id", originalCateId);
                    bundle.putParcelableArrayList("children", (ArrayList<? extends Parcelable>) categories);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                // 点击限时购
                case 5:
                    startActivity(new Intent(getActivity(), FlashSaleVarietiesActivity.class));
                    break;
                // 点击文化产品
                case 6:
                    startActivity(new Intent(getActivity(), CategoryacActivity.class));
                    break;
                // 点击我秀我单
                case 7:
                    startActivity(new Intent(getActivity(), DisplayPictureActivity.class));
                    break;
                // 点击设计师
                case 8:
                    startActivity(new Intent(getActivity(), DesignerActivity.class));
                    break;
                // 点击客服中心
                case 9:
                    // Customer service needs a logged-in user, and then either clayer "1" or
                    // allow_kfdistro "true"; anyone else gets a no-permission toast.
                    if (TextUtils.isEmpty(UserSession.getUserId())) {
                        AppUtils.showToast("请先登录");
                        startActivity(new Intent(context, LoginActivity.class));
                    } else if ("1".equals(UserSession.getString("clayer")) || "true".equals(UserSession.getString("allow_kfdistro"))) {
                        startActivity(new Intent(getActivity(), ServiceCenterActivity.class));
                    } else {
                        AppUtils.showToast("您没有此权限");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // 普通用户的菜单监听
    private AdapterView.OnItemClickListener menuListenerPlain = new AdapterView.OnItemClickListener() {

        // Matches the distributor listener with positions shifted down by one, since the
        // distributor area is missing, and with the coupon entry at position 4.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 跳转商品列表时传入大类ID
            Intent intent = new Intent(getActivity(), GoodsActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("pCateId", parentCateId);
            Bundle bundle = new Bundle();
            List<Category> categories = new ArrayList<Category>();
            // 特价区、原创产品分类
            Category cate1 = new Category();
            cate1.setCate_name("特价区");
            cate1.setCate_id(specialCateId);
            categories.add(cate1);
            Category cate2 = new Category();
            cate2.setCate_name("原创产品");
            cate2.setCate_id(originalCateId);
            categories.add(cate2);
            // 今天日期
            int today = Calendar.getInstance().get(Calendar.DATE);
            switch (position) {
                // 点击拼团购
                case 0:
                    loadFightgroupCategories();
                    break;
                // 点击特价区
                case 1:
                    intent.putExtra("position", 0);
                    intent.putExtra("cate_id", specialCateId);
                    bundle.putParcelableArrayList("children", (ArrayList<? extends Parcelable>) categories);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                // 点击严选产品
                case 2:
                    // 如果缓存的分类列表为空或不是今天保存的，则重新加载
                    if (today != UserSession.getInt("jpCategories_time", 0)
                            || TextUtils.isEmpty(UserSession.getString("jpCategories"))) {
                        // Same daily cache rule as for distributors, applied to the best-product
                        // categories.
                        loadBestCategories();
                    } else {
                        jpCategories = JsonUtils.jsonToCategories(UserSession.getString("jpCategories"));
                        intent.putExtra("cate_id", jpCateId);
                        intent.putExtra("position", 0);
                        bundle.putParcelableArrayList("children", (ArrayList<? extends Parcelable>) jpCategories);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    break;
                // 点击原创产品
                case 3:
                    intent.putExtra("position", 1);
                    intent.putExtra("cate_id", originalCateId);
                    bundle.putParcelableArrayList("children", (ArrayList<? extends Parcelable>) categories);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                // 点击我要领券
                case 4:
                    // Coupons need their categories fetched first; the coupon center opens from
                    // that request's callback.
                    loadCouponCategories();
                    break;
                // 点击限时购
                case 5:
                    startActivity(new Intent(getActivity(), FlashSaleVarietiesActivity.class));
                    break;
                // 点击文化产品
                case 6:
                    startActivity(new Intent(getActivity(), CategoryacActivity.class));
                    break;
                // 点击我秀我单
                case 7:
                    startActivity(new Intent(getActivity(), DisplayPictureActivity.class));
                    break;
                // 点击设计师
                case 8:
                    startActivity(new Intent(getActivity(), DesignerActivity.class));
                    break;
                // 点击客服中心
                case 9:
                    if (TextUtils.isEmpty(UserSession.getUserId())) {
                        AppUtils.showToast("请先登录");
                        startActivity(new Intent(context, LoginActivity.class));
                    } else if ("1".equals(UserSession.getString("clayer")) || "true".equals(UserSession.getString("allow_kfdistro"))) {
                        startActivity(new Intent(getActivity(), ServiceCenterActivity.class));
                    } else {
                        AppUtils.showToast("您没有此权限");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // 4.登录状态消息
    @Override
    public void onLoginStateChanged(boolean is_login) {
        // A successful login reloads the whole home screen and, when a user id is stored, sends
        // the two follow-up broadcasts.
        if (is_login) {
            // 登录成功刷新数据
            loadData();
            if (!TextUtils.isEmpty(UserSession.getUserId())) {
                context.sendBroadcast(new Intent("czy.ACTION_SHOP_EDIT"));
                context.sendBroadcast(new Intent("czy.ACTION_SET_JIGUANG_SDK"));
            }
        } else {
            // 登录失效，退出登录并跳转欢迎页
            if (!TextUtils.isEmpty(UserSession.getUserId())) {
                // The timeout toast only appears if a user id was stored, that is, when a
                // signed-in session actually expired.
                AppUtils.showToast("登录超时，已退出登录");
            }
            // The session is cleared before the welcome screen starts and every stacked activity
            // is finished, so nothing keeps the old token.
            UserSession.clear();
            context.startActivity(new Intent(context, WelcomeActivity.class));
            ActivityStack.getInstance().finishAll();
        }
    }

    // 5.下拉刷新数据
    @Override
    public void onRefresh() {
        // Without a network the spinner is stopped at once, since no callback would ever stop it.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastRes(R.string.not_network);
            swipeRefreshLayout.setRefreshing(false);
        } else {
            // Clearing Glide's memory cache makes the refreshed images load again rather than come
            // from memory.
            Glide.get(context).clearMemory();
            // The flag tells loadHomeData's callbacks to stop the spinner rather than swap the
            // loading page.
            isPullRefresh = true;
            loadHomeData();
        }
    }

    // 6.控件点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 点击关闭购物提示
            case R.id.ivClose:
                orderTipLayout.setVisibility(View.GONE);
                break;
            // 1.点击经销商区
            case R.id.jxsRecyclerview:
                // Takes the same cached-or-fetch path as the distributor menu item and the
                // distributor product taps.
                if (!AppUtils.isNetworkAvailable()) {
                    AppUtils.showToastRes(R.string.not_network);
                    return;
                }
                // 今天日期
                int today = Calendar.getInstance().get(Calendar.DATE);
                // 如果缓存的分类列表为空或不是今天保存的，则重新加载
                if (today != UserSession.getInt("jxsCategories_time",
                        0)
                        || TextUtils.isEmpty(UserSession
                        .getString("jxsCategories"))) {
                    loadDistroCategories();
                } else {
                    jxsCategories = JsonUtils.jsonToCategories(UserSession
                            .getString("jxsCategories"));
                    // 跳转商品列表时传入大类ID
                    Intent intent = new Intent(getActivity(), GoodsActivity.class);
                    intent.putExtra("pCateId", parentCateId);
                    Bundle bundle = new Bundle();
                    intent.putExtra("cate_id", jxsCateId);
                    intent.putExtra("position", 0);
                    bundle.putParcelableArrayList("children", (ArrayList<? extends Parcelable>) jxsCategories);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            // 2.点击我的资产
            case R.id.llMyAssets:
                startActivity(new Intent(getActivity(), MyAssetsActivity.class));
                break;
            // 3.点击扫一扫监听
            case R.id.llGoodsAdd:
                startActivity(new Intent(getActivity(), MipcaActivityCapture.class));
                break;
            // 4.点击文章标题
            case R.id.tvArticle:
                startActivity(new Intent(getActivity(), ArticleListActivity.class));
                break;
            default:
                break;
        }
    }

    // 7.上拉加载更多
    @Override
    public void onLoadMore() {
        // Paging happens locally over the full top list already downloaded. For example, with 45
        // products: the first call moves pageNo to 2 and shows 40; the second moves to 3 and shows
        // 60 capped at 45; the third finds 45 not above 60, marks no more data and still shows 45.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastRes(R.string.not_network);
            pullLayout.finishLoading();
        } else {
            // Frees image memory before the grid grows.
            Glide.get(getActivity().getApplicationContext()).clearMemory();
            if (topProductCount > (pageNo * pageSize)) {
                pageNo++;
            } else {
                pullLayout.setLoadState(PullableLinearLayout.STATE_NO_MORE);
                hasMoreData = false;
            }
            int count = pageNo * pageSize;// 目前加载数量
            if (count >= topProductCount) {
                count = topProductCount;// 最多能加至数据总数
            }
            // Assumes a successful load has set topProducts; the adapter gets a new subList view
            // starting at index 0 each time.
            topGridAdapter.setData(topProducts.subList(0, count));
            topGridAdapter.notifyDataSetChanged();
        }
    }

    // 8.滑动监听：滚动至底部且还有数据时触发上拉加载
    @Override
    public void onScrollYChanged(int scrollY) {
        // The bottom is reached when the content height is no more than scroll offset plus
        // viewport height; for example, content 3000, viewport 1200 and scrollY 1800 counts as the
        // bottom.
        if (scrollY > 0 && scrollView.getChildAt(0).getMeasuredHeight() <= (scrollY)
                + scrollView.getHeight()) {
            if (hasMoreData) {
                // The pull layout only changes its state while more products remain beyond those
                // shown.
                pullLayout.changeDownState();
                AppUtils.log(">>>滑动到底部");
            }
        }
    }

    /**
     * 注册广播
     */
    public void registerHomeReceiver() {
        // Called from onCreate, when the fragment is attached and getActivity returns its host.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("czy.ACTION_HOME");
        // 注册广播
        getActivity().registerReceiver(homeReceiver, myIntentFilter);
    }

    /**-------------------------------------- 监听 --------------------------------------*/

    // 限时购商品点击事件
    private ProductRecyclerAdapter.ProductItemClickListener flashItemListener = new ProductRecyclerAdapter.ProductItemClickListener() {

        @Override
        public void onItemClick(View view, int position) {
            // Opens the flash-sale activity for the tapped product, using its activity_id and not
            // a goods id.
            if (!AppUtils.isNetworkAvailable()) {
                AppUtils.showToastRes(R.string.not_network);
                return;
            }
            startActivity(new Intent(getActivity(), FlashSaleGoodsActivity.class).putExtra(
                    "activity_id",
                    flashSaleProducts.get(position)
                            .getActivity_id()));
        }
    };

    // 经销商区商品点击事件
    private ProductRecyclerAdapter.ProductItemClickListener distroItemListener = new ProductRecyclerAdapter.ProductItemClickListener() {

        @Override
        public void onItemClick(View view, int position) {
            // The tapped position is ignored; any distributor item opens the distributor area with
            // its subcategories.
            if (!AppUtils.isNetworkAvailable()) {
                AppUtils.showToastRes(R.string.not_network);
                return;
            }
            // 今天日期
            int today = Calendar.getInstance().get(Calendar.DATE);
            // 如果缓存的分类列表为空或不是今天保存的，则重新加载
            if (today != UserSession.getInt("jxsCategories_time",
                    0)
                    || TextUtils.isEmpty(UserSession
                    .getString("jxsCategories"))) {
                loadDistroCategories();
            } else {
                jxsCategories = JsonUtils.jsonToCategories(UserSession
                        .getString("jxsCategories"));
                // 跳转商品列表时传入大类ID
                Intent intent = new Intent(getActivity(), GoodsActivity.class);
                intent.putExtra("pCateId", parentCateId);
                Bundle bundle = new Bundle();
                intent.putExtra("cate_id", jxsCateId);
                intent.putExtra("position", 0);
                bundle.putParcelableArrayList("children", (ArrayList<? extends Parcelable>) jxsCategories);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    };

    // 首页拼团商品点击事件
    private ProductRecyclerAdapter.ProductItemClickListener fightgroupItemListener = new ProductRecyclerAdapter.ProductItemClickListener() {

        @Override
        public void onItemClick(View view, int position) {
            // The tapped position is ignored; any group-buy item opens the group-buy screen after
            // its categories are fetched.
            if (!AppUtils.isNetworkAvailable()) {
                AppUtils.showToastRes(R.string.not_network);
            } else {
                loadFightgroupCategories();
            }

        }
    };

    // 严选商品点击事件
    private AdapterView.OnItemClickListener bestItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The grid's position indexes bestProducts directly because the adapter was given that
            // same list.
            if (!AppUtils.isNetworkAvailable()) {
                AppUtils.showToastRes(R.string.not_network);
            } else {
                Intent intent = new Intent(getActivity(), GoodsInfoActivity.class);
                intent.putExtra("goods_id", bestProducts.get(position).getGoods_id());
                startActivity(intent);
            }
        }
    };

    // 排行商品点击事件
    private AdapterView.OnItemClickListener topItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions match topProducts because the adapter always shows a leading slice of that
            // list.
            if (!AppUtils.isNetworkAvailable()) {
                AppUtils.showToastRes(R.string.not_network);
            } else {
                Intent intent = new Intent(getActivity(), GoodsInfoActivity.class);
                intent.putExtra("goods_id", topProducts.get(position).getGoods_id());
                startActivity(intent);
            }
        }
    };

    // 首页刷新广播
    private BroadcastReceiver homeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A matching broadcast repeats the full load, showing the loading page and rebuilding
            // the menu.
            String action = intent.getAction();
            if (action.equals("czy.ACTION_HOME")) {
                loadData();
            }
        }
    };

    /**-------------------------------------- 生命周期 --------------------------------------*/

    @Override
    public void onDestroy() {
        // The banner, countdown and article timers are stopped so none of them fires into the
        // destroyed fragment.
        if (adBanner != null) {
            adBanner.stopTimer();
        }
        if (overTimeTimer != null) {
            overTimeTimer.cancel();
        }
        if (articleTimer != null) {
            articleTimer.cancel();
        }
        AppUtils.log(">>>关闭广播注销l");
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, which is caught here; the field is then nulled so a second pass skips this
        // step.
        if (null != homeReceiver) {
            try {
                getActivity().unregisterReceiver(homeReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            homeReceiver = null;
        }
        super.onDestroy();
    }

    /**-------------------------------------- 辅助类 --------------------------------------*/

    // 活动倒计时
    class SaleCountDownTimer extends CountDownTimer {

        /**
         * Label the countdown writes into; onFinish also hides the flash-sale section of the
         * enclosing fragment.
         */
        TextView label;

        /**
         * Last formatted value, kept in a field so the posted runnable can read it.
         */
        String remainingText;

        /**
         * millisInFuture is the sum worked out from overTime, and the interval is one second.
         */
        public SaleCountDownTimer(long millisInFuture, long countDownInterval, TextView label) {
            super(millisInFuture, countDownInterval);
            this.label = label;
        }

        @Override
        public void onFinish() {
            // On expiry the label shows an ended message and the whole flash-sale section is
            // hidden.
            label.setText("活动已经结束");
            flashSaleLayout.setVisibility(View.GONE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Splits the remaining time into hours, minutes and seconds. For example, 93,784,000
            // ms is 93,784 s, giving 26 h; the remaining 184,000 ms gives 3 min; the last 4,000 ms
            // gives 4 s.
            long hour = (millisUntilFinished / 1000) / 3600;
            long minute = ((millisUntilFinished - hour * 1000 * 3600) / 1000) / 60;
            long second = ((millisUntilFinished - hour * 1000 * 3600 - minute * 1000 * 60) / 1000);

            String strMins = String.valueOf(minute);
            String strSecs = String.valueOf(second);
            // Minutes and seconds are padded to two digits; hours are not.
            if (strMins.length() == 1) {
                strMins = "0" + strMins;
            }
            if (strSecs.length() == 1) {
                strSecs = "0" + strSecs;
            }

            // Days are split off only above 24 hours, so exactly 24 hours shows as 24 hours; the
            // 26-hour example shows 1 day, 2 hours, 03 minutes, 04 seconds.
            if (hour > 24) {
                long day = hour / 24;
                remainingText = day
                        + "天"
                        + (hour
                        % 24) + "时" + strMins + "分" + strSecs + "秒";
            } else {
                remainingText = hour + "时" + strMins + "分" + strSecs + "秒";
            }
            // The label is set through runOnUiThread, so the text update always happens on the
            // main thread.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (null != remainingText) {
                        label.setText(remainingText);
                    }
                }
            });
        }
    }

}
