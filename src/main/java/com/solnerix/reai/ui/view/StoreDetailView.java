/*
 * Shows one store's detail screen and keeps it in step with server replies. The constructor
 * inflates the layout, binds the tabs and buttons and shows a progress dialog; handleMessage then
 * dispatches each reply by its negative what code. A store-detail reply replaces mStore, resets
 * the remark and up lists, fills the header through updateMainFrame and asks for missing album
 * photos through loadImages. Album photos found in CacheUtils on later -1000 messages are appended
 * to bmList, which every gallery adapter shares. switchTab shows one of three lists and records
 * the choice in the static mPick, and actions that need a login wait in pendingCmd until a -1016
 * reply. clear() evicts the recorded album images and runs on back, focus loss, becoming GONE and
 * before the map opens.
 */
package com.solnerix.reai.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnerix.reai.R;
import com.solnerix.reai.common.Tools;
import com.solnerix.reai.common.Util;
import com.solnerix.reai.data.CacheUtils;
import com.solnerix.reai.data.DistanceType;
import com.solnerix.reai.data.Evaluate;
import com.solnerix.reai.data.ImageUrl;
import com.solnerix.reai.data.SearchStoreResult;
import com.solnerix.reai.data.ServerMsg;
import com.solnerix.reai.data.ServerPageData;
import com.solnerix.reai.data.SettingDataManager;
import com.solnerix.reai.data.SportClass;
import com.solnerix.reai.data.Store;
import com.solnerix.reai.data.Support;
import com.solnerix.reai.engine.AppEngine;
import com.solnerix.reai.ui.controls.EvaluateAdapter;
import com.solnerix.reai.ui.controls.EvaluateDialog;
import com.solnerix.reai.ui.controls.ImageAdapter;
import com.solnerix.reai.ui.controls.ResultAdapter;
import com.solnerix.reai.ui.controls.SupportAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Acts as one screen of the main flipper; server replies reach it through handleMessage and user
 * input through onClick, and both paths end in switchTab or updateMainFrame to change what is
 * shown.
 */
public class StoreDetailView extends ITOViewBase implements View.OnClickListener {

    /**
     * STATUS takes one of these two values. While it is LIST_ALBUM, a -1000 image arrival that is
     * not one of the store's album photos repaints the nearby-site list.
     */
    private static final byte STORE_ALBUM = 0x01;
    private static final byte LIST_ALBUM = 0x02;
    /**
     * Tab indices passed to switchTab and kept in mPick; each one picks lvEluatelist,
     * lvSupportlist or lvSiteList.
     */
    private static final byte ST_REMARK = 0x00;
    private static final byte ST_UP = 0x01;
    private static final byte ST_SITE = 0x02;
    //默认选项为点评
    private static byte mPick = ST_REMARK;// 0-remark; 1-up; 2-sites;

    /**
     * Starting value of STATUS before any image load has run; while STATUS holds it, a -1000
     * arrival that is not an album photo changes nothing.
     */
    private static final byte INVALID = -1;
    /**
     * Static, like mPick. Whichever of loadImages or loadGoodsImages ran last decides it; album
     * photos go to the gallery either way, as both loads may be pending at once.
     */
    private static byte STATUS = INVALID;
    /**
     * Starts as an empty Store from the constructor and is replaced only by a -1003 reply whose
     * message is non-null, so it is never null here; most handlers and clicks read its id, counts
     * or coordinates.
     */
    private Store mStore;

    private ImageView ivEdit;
    /**
     * Null or empty means the remark tab requests its list the next time switchTab selects it;
     * -1003 and the refresh click set it to null to force that.
     */
    private List<Evaluate> mEvaluateList;
    private SearchStoreResult mSearchResult;
    private List<Store> mSiteList;
    private List<Support> mSupportList;
    private ResultAdapter resultAdapter;
    /**
     * Paging state for the remark list: page index 0 and 500 rows per request come from the
     * constructor, and each -1007 reply rewrites totalcount and pagecount.
     */
    private ServerPageData evaluatepage = null;
    /**
     * Paging state for the up list, set up like evaluatepage and rewritten by each -1005 reply.
     */
    private ServerPageData supportpage = null;
    // 评论
    private ImageView ivRemark;
    // 吐槽
    private Button btnUp;

    /**
     * Grows in step with bmList only on -1000 arrivals; updateMainFrame refills bmList from the
     * cache without adding names here.
     */
    private final List<String> mlImageName = new ArrayList<String>();

    /**
     * 用来标记接下来发送的操作码
     */
    private int pendingCmd = -1;

    /**
     * Shared by reference with every ImageAdapter given to glPic, so the gallery shows whatever
     * this list holds when the adapter is rebuilt or redrawn.
     */
    private final List<Bitmap> bmList = new ArrayList<Bitmap>();
    private Gallery glPic;
    private ListView lvSiteList;
    private ListView lvSupportlist;
    private ListView lvEluatelist;
    private LinearLayout llRemarks;
    private Button btnMore;
    /**
     * True while llRemarks has been moved out of the scroll area to fill the space under the
     * title; btnMore toggles it, and updateMainFrame and the refresh click check it.
     */
    private boolean mIsFullRemarks;
    /**
     * Set by the refresh click so the next -1003 reply keeps the current tab instead of going back
     * to remarks; that reply clears it.
     */
    private boolean isRefresh = false;
    private Button btnTabRemark;
    private Button btnTabUp;
    private Button btnTabSite;
    /**
     * Set when a -1006 reply succeeds and consumed by the next -1007 reply, which then sends
     * operation record 6000343 once.
     */
    private boolean isNeedSendRecordOperate = false;

    @Override
    public void handleMessage(Message msg) {
        // Every reply except -1000 and -1016 carries its payload in msg.obj, a ServerPageData in
        // all cases but -1002.
        switch (msg.what) {

            // A store-detail reply whose message is null leaves mStore and the screen as they were
            // and keeps the progress dialog up.
            case -1003: {
                ServerPageData page = (ServerPageData) msg.obj;
                if (page.getMsg() != null) {
                    mStore = (Store) page.getMsg();
                    // The lists are fetched again, so a refresh reloads the picked tab too. switchTab
                    // runs before updateMainFrame, so its list requests go out with the new
                    // store's id.
                    mEvaluateList = null;
                    mSupportList = null;
                    if (isRefresh) {
                        switchTab(mPick);
                        isRefresh = false;
                    } else {
                        switchTab(ST_REMARK);
                    }
                    updateMainFrame();
                    // Runs after updateMainFrame has put the cached album photos into bmList, so
                    // loadImages requests only the ones CacheUtils still lacks.
                    loadImages();
                    removeProgressDialog();
                }
            }
            break;
            // Remark list reply. Page count is total divided by the 500-row page size, rounded up
            // by the remainder check: 1203 remarks give 1203 / 500 = 2, plus 1 for the 203 left
            // over, so 3 pages. The division relies on the nonzero count set in the constructor.
            case -1007: {
                if (isNeedSendRecordOperate) {
                    AppEngine.getInstance().getSendMessageHandle().sendRecordOperate(6000343, AppEngine.getInstance().getUin());
                    isNeedSendRecordOperate = false;
                }
                ServerPageData page = (ServerPageData) msg.obj;
                evaluatepage.setTotalcount(page.getTotalcount());
                evaluatepage.setPagecount(evaluatepage.getTotalcount() / evaluatepage.getCount());
                // The remark count on the store and on its tab button follow the server total, so
                // both change after a -1006 success reloads the list.
                mStore.setEvaluatecount(evaluatepage.getTotalcount());
                btnTabRemark.setText(getContext().getString(R.string.remarks_desc, mStore.getEvaluatecount()));
                if (evaluatepage.getTotalcount() % evaluatepage.getCount() > 0) {
                    evaluatepage.setPagecount(evaluatepage.getPagecount() + 1);
                }
                // Stored even when empty or null, so switchTab asks again the next time the remark
                // tab is chosen; the adapter is replaced only when at least one remark came back.
                mEvaluateList = (List<Evaluate>) page.getMsg();
                if (mEvaluateList != null && mEvaluateList.size() >= 1) {
                    lvEluatelist.setAdapter(new EvaluateAdapter(getContext(), mEvaluateList));
                }
            }
            break;
            case -1002: {
                // Site search results are used only in the foreground. Otherwise they are
                // dropped and the progress dialog stays.
                if (mViewStatus == STATUS_FOREGROUND) {
                    if (msg.obj instanceof ServerMsg) {
                        // Result -100 gets a toast; any ServerMsg closes the progress dialog.
                        if (((ServerMsg) msg.obj).getResult() == -100) {
                            String tipInfo = "没有搜索到场地数据！";
                            Toast.makeText(getContext(), tipInfo, Toast.LENGTH_LONG).show();
                        }
                        removeProgressDialog();

                    } else if (msg.obj instanceof SearchStoreResult) {
                        // The result stores are copied in order into a fresh Vector for a new
                        // ResultAdapter; an empty or null store list changes nothing but still
                        // closes the dialog.
                        mSearchResult = (SearchStoreResult) (msg.obj);
                        if (mSearchResult != null && mSearchResult.mStoreList != null
                                && mSearchResult.mStoreList.size() > 0) {
                            Vector<Store> storeList = new Vector<Store>();
                            int size = mSearchResult.mStoreList.size();
                            if (lvSiteList != null && lvSiteList.getCount() > 0) {
                                for (int i = 0; i < size; i++) {
                                    storeList.add(i, mSearchResult.mStoreList.get(i));
                                }
                            } else {
                                for (int i = 0; i < size; i++) {
                                    storeList.add(mSearchResult.mStoreList.get(i));
                                }
                            }
                            resultAdapter = new ResultAdapter(getContext(), storeList);
                            lvSiteList.setAdapter(resultAdapter);
                            // Must come after setAdapter, because loadGoodsImages casts
                            // lvSiteList's adapter to ResultAdapter.
                            loadGoodsImages();
                        }
                        removeProgressDialog();
                    }
                }
            }
            break;
            // Replays the action that onClick parked while no user was logged in: 0 sends the up,
            // 1 opens the remark dialog. pendingCmd is reset whatever it held, so a later -1016
            // does nothing unless a new action was parked.
            case -1016:
                removeProgressDialog();
                switch (pendingCmd) {
                    case 0:
                        AppEngine.getInstance().getSendMessageHandle().sendStoreUp(mStore.getId());
                        break;
                    case 1:
                        EvaluateDialog dialog = new EvaluateDialog(getContext(), mStore);
                        dialog.show();
                        break;
                    default:
                        break;
                }
                pendingCmd = -1;
                break;
            case -1000: {
                // Each album photo that arrives is appended; other screens' images arrive here too.
                // Its name is recorded so that clear() can evict it from CacheUtils later. The
                // gallery adapter is rebuilt on every arrival.
                String picName = msg.getData().getString("Name");
                // The name is checked against the current mStore's albums, so photos of a store
                // shown earlier are not added after a new -1003 reply.
                if (isAlbumPic(picName)) {
                    Bitmap bm = CacheUtils.getImage(picName);
                    if (bm != null && glPic != null && bmList != null) {
                        bmList.add(bm);
                        mlImageName.add(picName);

                        // The header picture is replaced only when bmList was empty before this
                        // arrival; later photos just extend the gallery.
                        if (bmList.size() == 1) {
                            ((ImageView) findViewById(R.id.ivPic)).setImageBitmap(bmList.get(0));
                        }
                        glPic.setAdapter(new ImageAdapter(getContext(), bmList));
                        glPic.invalidate();
                    }
                } else if (STATUS == LIST_ALBUM) {
                    if (lvSiteList != null && lvSiteList.getCount() > 0) {
                        ((ResultAdapter) lvSiteList.getAdapter()).notifyDataSetChanged();
                    }
                }
            }
            break;
            // Up list reply, paged like -1007: with 500 rows per page, 499 ups give 0 full pages
            // plus 1 for the remainder, so 1 page. The up count on btnUp and on the tab follows
            // the server total.
            case -1005: {
                ServerPageData page = (ServerPageData) msg.obj;
                supportpage.setTotalcount(page.getTotalcount());
                mStore.setSupportcount(page.getTotalcount());
                btnUp.setText(mStore.getSupportcount() + "");
                btnTabUp.setText(getContext().getString(R.string.uplist_desc, mStore.getSupportcount()));

                supportpage.setPagecount(supportpage.getTotalcount() / supportpage.getCount());
                if (supportpage.getTotalcount() % supportpage.getCount() > 0) {
                    supportpage.setPagecount(supportpage.getPagecount() + 1);
                }
                mSupportList = (List<Support>) page.getMsg();
                if (mSupportList != null && mSupportList.size() >= 1) {
                    lvSupportlist.setAdapter(new SupportAdapter(getContext(), mSupportList));
                }
            }
            break;
            // Result 0 reloads the first page of remarks and flags isNeedSendRecordOperate so that
            // the resulting -1007 reply records the operation; any non-empty server text is
            // toasted whatever the result.
            case -1006: {
                ServerPageData page = (ServerPageData) msg.obj;
                if (page.getMessage().getResult() == 0) {
                    AppEngine.getInstance().getSendMessageHandle().requestEvaluateList(mStore.getId(), 0, evaluatepage.getCount());
                    isNeedSendRecordOperate = true;
                }
                String tip = page.getMessage().getResultmsg();
                if (tip != null && tip.length() > 0) {
                    Toast.makeText(getContext(), tip, Toast.LENGTH_LONG).show();
                }

            }
            break;
            // On result 0 the up count rises by one locally at once, an 18sp tip floats above
            // btnUp, and the up list is fetched again from page 0, whose -1005 reply then sets the
            // count to the server total.
            case -1004: {
                ServerPageData page = (ServerPageData) msg.obj;
                if (page.getMessage().getResult() == 0) {
                    AppEngine.getInstance().getSendMessageHandle().sendRecordOperate(6000344, AppEngine.getInstance().getUin());
                    mStore.setSupportcount(mStore.getSupportcount() + 1);
                    btnUp.setText(mStore.getSupportcount() + "");
                    btnTabUp.setText(getContext().getString(R.string.uplist_desc, mStore.getSupportcount()));
                    showTip(btnUp, R.string.up_1, 18);
                    // 请求吐槽列表
                    AppEngine.getInstance().getSendMessageHandle().requestSupportList(mStore.getId(),
                            0, supportpage.getCount());

                }
                String tip = page.getMessage().getResultmsg();
                if (tip != null  && tip.length() > 0) {
                    Toast.makeText(getContext(), tip, Toast.LENGTH_LONG).show();
                }
            }
            break;
            // Result 0 asks for the store detail again; its -1003 reply clears both lists and,
            // since isRefresh is false, returns to the remark tab. Result -3 swaps the server text
            // for a local string, but only when the server sent non-empty text.
            case -1008:
                ServerPageData data = (ServerPageData) msg.obj;
                if (data.getMessage().getResult() == 0) {
                    AppEngine.getInstance().getSendMessageHandle().requestStoredetail(mStore.getId());
                }
                String tip = data.getMessage().getResultmsg();
                if (tip != null && tip.length() > 0) {
                    if (data.getMessage().getResult() == -3)
                        tip = getContext().getString(R.string.send_start_dupti);
                    Toast.makeText(getContext(), tip, Toast.LENGTH_LONG).show();
                }
                break;
            // Only result 1 records operation 6000345; any non-null message is toasted, even an
            // empty one.
            case -1019:
                ServerPageData page3 = (ServerPageData) msg.obj;
                if (page3.getMessage().getResult() == 1) {
                    AppEngine.getInstance().getSendMessageHandle().sendRecordOperate(6000345, AppEngine.getInstance().getUin());
                }

                if (page3.getMessage().getResultmsg() != null) {
                    Toast.makeText(getContext(), page3.getMessage().getResultmsg(), Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Copies mStore into the header views, the edit control and the gallery, then adjusts the
     * layout to what is present. Images are read from CacheUtils only; requests for missing album
     * photos come from loadImages.
     */
    public void updateMainFrame() {
        Context context = getContext();
        ((TextView) findViewById(R.id.tvStoreName)).setText(mStore.getName());
        ((TextView) findViewById(R.id.tvCreater)).setText(context.getString(R.string.create_desc, mStore.getCreatorName()));
        String distanceDesc = DistanceType.getDistanceDescByDistance(mStore.getDistance());
        ((TextView) findViewById(R.id.tvDistance)).setText(distanceDesc);
        String levelDesc = context.getString(R.string.level_desc, mStore.getTotalRank(), mStore.getCity(), mStore.getLocalRank());
        ((TextView) findViewById(R.id.tvLevel)).setText(levelDesc);
        ((TextView) findViewById(R.id.tvFen)).setText(mStore.getStar() + "");
        ((Button) findViewById(R.id.btnUp)).setText(mStore.getSupportcount() + "");
        ((TextView) findViewById(R.id.tvFenTimes)).
                setText(context.getString(R.string.dafen_desc, mStore.getStarCount()));
        ((TextView) findViewById(R.id.tvFeeType)).setText(mStore.getFeeDesc());
        ((TextView) findViewById(R.id.tvSportClasses)).setText(SportClass.getSportNamesByIdList(mStore.getClasses()));
        ((TextView) findViewById(R.id.tvStoreType)).setText(mStore.getTypeDesc());

        RatingBar r = (RatingBar) findViewById(R.id.rbStar);
        r.setRating(mStore.getStar());
        btnTabRemark.setText(context.getString(R.string.remarks_desc, mStore.getEvaluatecount()));
        btnTabUp.setText(context.getString(R.string.uplist_desc, mStore.getSupportcount()));
        btnTabSite.setText(R.string.arround_site);
        ((TextView) findViewById(R.id.tvPhone)).setText(context.getString(R.string.phone_desc, (mStore.getPhone() == null) ? "" : mStore.getPhone()));
        ((TextView) findViewById(R.id.tvAddress)).setText(context.getString(R.string.address_desc, (mStore.getAddress() == null) ? "" : mStore.getAddress()));
        ((TextView) findViewById(R.id.tvDesc)).setText(context.getString(R.string.text_desc, (mStore.getTextstr() == null) ? "" : mStore.getTextstr()));
        ((TextView) findViewById(R.id.tvStatus)).setText(mStore.getCheckDesc());

        // The store icon is shown when cached, else a default drawable; the first album photo
        // below replaces it when that photo is cached.
        String name = Util.getPicNameByUrlPath(mStore.getIcon());
        Bitmap img = CacheUtils.getImage(name);
        if (img != null) {
            ((ImageView) findViewById(R.id.ivPic)).setImageBitmap(img);
        } else {
            ((ImageView) findViewById(R.id.ivPic)).setImageResource(R.drawable.defaultitem);
        }

        // With no cached activity image the flag is cleared, so the previous store's flag does not
        // stay on screen.
        img = CacheUtils.getImage(Util.getPicNameByUrlPath(mStore.getActivityurl()));
        if (img != null) {
            ((ImageView) findViewById(R.id.ivAdFlag)).setImageBitmap(img);
        } else {
            ((ImageView) findViewById(R.id.ivAdFlag)).setImageBitmap(null);
        }

        // The edit control's parent row is shown only for a logged-in user whose uin equals the
        // store's creator name, and only while the store is not checked; isLogin is called with
        // false here, unlike the clicks, which pass true.
        if (AppEngine.getInstance().getLoginHelper().isLogin(false)
                && AppEngine.getInstance().getUin().equals(mStore.getCreatorName())
                && !mStore.getIsChecked()) {

            ((View) ivEdit.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) ivEdit.getParent()).setVisibility(View.GONE);
        }
        // With no albums the picture strip is hidden and llRemarks is anchored below rlDetailInfo
        // instead.
        if (mStore.getAlbums() == null || mStore.getAlbums().size() == 0) {
            findViewById(R.id.llPicShow).setVisibility(GONE);
            RelativeLayout.LayoutParams llParams = (RelativeLayout.LayoutParams) findViewById(R.id.llRemarks)
                    .getLayoutParams();
            llParams.addRule(RelativeLayout.BELOW, R.id.rlDetailInfo);
        } else {
            // bmList is rebuilt from the cache for the current store, so photos of a previous
            // store leave the gallery; uncached photos join later through -1000.
            if (bmList != null && !bmList.isEmpty()) {
                bmList.clear();
            }
            for (int i = 0; i < mStore.getAlbums().size(); i++) {
                String picName = Util.getPicNameByUrlPath(mStore.getAlbums().get(i)
                        .getBigurl());
                Bitmap bm = CacheUtils.getImage(picName);

                if (bm != null) {
                    if (i == 0) {
                        ((ImageView) findViewById(R.id.ivPic)).setImageBitmap(bm);
                    }
                    // contains compares Bitmap objects, so two album entries that resolve to the
                    // same cached Bitmap appear once.
                    if (!bmList.contains(bm))
                        bmList.add(bm);
                }
            }
            glPic.setAdapter(new ImageAdapter(getContext(), bmList));
            glPic.invalidate();
        }
        //用数据填充界面完毕，重新布局，处理不自然的影响
        if (distanceDesc == null || distanceDesc.trim().length() == 0) {
            ((RelativeLayout.LayoutParams) findViewById(R.id.tvStoreType).getLayoutParams()).leftMargin = 0;
        }
        // If remarks were full-screen, the new data puts llRemarks back into rlMiddle below
        // llPicShow, the same steps btnMore takes to collapse it, and re-applies the current tab.
        if (mIsFullRemarks) {
            switchTab(mPick);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
            );
            ((ViewGroup) llRemarks.getParent()).removeView(llRemarks);
            ((ViewGroup) findViewById(R.id.rlMiddle)).addView(llRemarks);
            btnMore.setText(R.string.more_info);
            lp.addRule(RelativeLayout.BELOW, R.id.llPicShow);
            mIsFullRemarks = false;
            llRemarks.setLayoutParams(lp);
            invalidate();
        }

    }

    /**
     * The layout is inflated before any findViewById, and mStore and both page objects exist
     * before any click can read them. The progress dialog shown at the end stays until a -1003
     * reply with data, a foreground -1002 reply or a -1016 reply removes it.
     */
    public StoreDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // child view status
        mViewId = VIEW_STORE_DETAIL;
        // load layout file
        mInflater.inflate(R.layout.detail, this);

        mStore = new Store();
        // 分页参数
        evaluatepage = new ServerPageData();
        evaluatepage.setPageindex(0);
        evaluatepage.setCount(500);
        evaluatepage.setTotalcount(0);
        supportpage = new ServerPageData();
        supportpage.setPageindex(0);
        supportpage.setCount(500);
        supportpage.setTotalcount(0);

        // 编辑按钮
        ivEdit = (ImageView) findViewById(R.id.ivEdit);
        ivEdit.setOnClickListener(this);
        // 评论按钮
        ivRemark = (ImageView) findViewById(R.id.ivRemark);
        ivRemark.setOnClickListener(this);
        lvEluatelist = (ListView) findViewById(R.id.lvEluatelist);
        lvSupportlist = (ListView) findViewById(R.id.lvSportlist);
        lvSiteList = (ListView) findViewById(R.id.lvSiteList);
        btnMore = (Button) findViewById(R.id.btnMore);
        btnMore.setOnClickListener(this);
        llRemarks = (LinearLayout) findViewById(R.id.llRemarks);

        // 地图搜索按钮
        findViewById(R.id.ivLocation).setOnClickListener(this);
        // 刷新按钮
        ImageView ivRefresh = (ImageView) ((RelativeLayout) findViewById(R.id.rlTitle)).findViewById(R.id.ivRefresh);
        ivRefresh.setOnClickListener(this);
        glPic = (Gallery) findViewById(R.id.glPic);
        btnTabRemark = (Button) findViewById(R.id.btnTabRemark);
        btnTabRemark.setOnClickListener(this);
        btnTabRemark.setSelected(true);
        btnTabUp = (Button) findViewById(R.id.btnTabUp);
        btnTabUp.setOnClickListener(this);
        btnTabUp.setSelected(false);
        btnTabSite = (Button) findViewById(R.id.btnTabSite);
        btnTabSite.setOnClickListener(this);
        btnTabSite.setSelected(false);
        // 评论点击
        findViewById(R.id.ivRemark).setOnClickListener(this);

        // 吐槽点击
        btnUp = (Button) findViewById(R.id.btnUp);
        btnUp.setText(mStore.getSupportcount() + "");
        findViewById(R.id.btnUp).setOnClickListener(this);
        showProgressDialog(R.string.detail_data_loading);
        // The gallery starts with an adapter over the still-empty bmList; later arrivals and
        // updateMainFrame replace the adapter.
        glPic.setAdapter(new ImageAdapter(getContext(), bmList));

    }

    public StoreDetailView(Context context) {
        this(context, null);
    }

    @Override
    public void onViewPause() {
    }

    @Override
    public void onViewResume() {
        AppEngine.getInstance().getToolBar().setSelectedItem(ToolBar.ITEM_NONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // With remarks full-screen, the lists are dropped and reloaded for the current tab
            // without fetching the store again. Otherwise the store detail is requested by
            // AppEngine's store id, isRefresh makes the -1003 reply keep the tab, and the site tab
            // sends its own search because switchTab asks only when no site list is held.
            case R.id.ivRefresh:
                if (mStore != null) {
                    if (mIsFullRemarks) {
                        mEvaluateList = null;
                        mSupportList = null;
                        switchTab(mPick);
                        if (mPick == ST_SITE) {
                            AppEngine.getInstance().getSendMessageHandle().sendAroundSite(
                                    mStore.getJingdu(), mStore.getWeidu()
                            );
                            showProgressDialog(R.string.update_data_loading);
                        }
                    } else {
                        // The refetch runs only when the flipper's current view is a
                        // StoreDetailView and a send handle exists; otherwise the click does
                        // nothing.
                        View tempView = AppEngine.getInstance().getMainFlipper().getCurrent();
                        if (tempView != null && tempView instanceof StoreDetailView) {
                            AppEngine.getInstance().getMainFlipper().setCurrent(VIEW_STORE_DETAIL);
                            if (AppEngine.getInstance().getSendMessageHandle() != null) {
                                AppEngine.getInstance().getSendMessageHandle().requestStoredetail(
                                        AppEngine.getInstance().getStoreId()
                                );
                                isRefresh = true;
                                switchTab(mPick);
                                if (mPick == ST_SITE) {
                                    AppEngine.getInstance().getSendMessageHandle().sendAroundSite(
                                            mStore.getJingdu(), mStore.getWeidu()
                                    );
                                }
                                showProgressDialog(R.string.update_data_loading);
                            }
                        }
                    }
                }
                break;
            case R.id.btnUp:
                // If the user is not logged in, the up is remembered in pendingCmd and sent after login
                // (-1016).
                if (AppEngine.getInstance().getLoginHelper().isLogin(true)) {
                    AppEngine.getInstance().getSendMessageHandle().sendStoreUp(mStore.getId());
                } else {
                    pendingCmd = 0;
                }
                break;
            case R.id.ivRemark:// 打开评论页
                // Same deferral as the up button, with pendingCmd 1 for the remark dialog.
                if (AppEngine.getInstance().getLoginHelper().isLogin(true)) {
                    EvaluateDialog dialog = new EvaluateDialog(getContext(), mStore);
                    dialog.show();

                } else {
                    pendingCmd = 1;
                }
                break;
            // Opens the create-store screen with mStore; when isLogin(true) returns false nothing
            // else happens here.
            case R.id.ivEdit:
                if (AppEngine.getInstance().getLoginHelper().isLogin(true)) {
                    ((CreateStoreView) AppEngine.getInstance().getMainFlipper().setCurrent(VIEW_CREATE_STORE))
                            .setmStore(mStore);
                }
                break;
            // clear() runs before the map is shown, evicting this screen's album images; the map
            // then gets a list holding only this store.
            case R.id.ivLocation:
                ITOViewBase view = AppEngine.getInstance().getMainFlipper()
                        .setCurrent(VIEW_MAP_SEARCH);
                if (view != null && view instanceof MapSearchView) {
                    clear();
                    ((MapSearchView) view).setLayOutData();
                    Vector<Store> list = new Vector<Store>();
                    list.add(mStore);
                    ((MapSearchView) view).initMapSearch(list, null, 0);
                    ((MapSearchView) view).setMapListItemGone();
                }
                break;
            case R.id.btnTabRemark:
                switchTab(ST_REMARK);
                break;
            case R.id.btnTabUp:
                switchTab(ST_UP);
                break;
            case R.id.btnTabSite:
                switchTab(ST_SITE);
                break;
            // Moves llRemarks between two parents. It is removed from its current parent first
            // because Android's addView rejects a child that already has a parent. Expanding
            // places it in rlTitle's parent below the title, down to the bottom, with the
            // ScrollView's current height; collapsing returns it to rlMiddle below llPicShow.
            case R.id.btnMore:
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
                );
                ((ViewGroup)llRemarks.getParent()).removeView(llRemarks);
                if (mIsFullRemarks) {
                    ((ViewGroup)findViewById(R.id.rlMiddle)).addView(llRemarks);
                    btnMore.setText(R.string.more_info);
                    lp.addRule(RelativeLayout.BELOW, R.id.llPicShow);
                } else {
                    ((ViewGroup)findViewById(R.id.rlTitle).getParent()).addView(llRemarks);
                    btnMore.setText(R.string.p_more);
                    lp.addRule(RelativeLayout.BELOW, R.id.rlTitle);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    lp.height = ((ScrollView)findViewById(R.id.svMiddle)).getHeight();
                }
                llRemarks.setLayoutParams(lp);
                invalidate();
                // Flipped after the branch, which has to read the old state.
                mIsFullRemarks = !mIsFullRemarks;
                break;
            default:
                break;
        }

    }

    @Override
    public void onOrientationChanged(int orientation) {
    }

    @Override
    public boolean onKeyBackPressed() {
        clear();
        return false;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
                                  Rect previouslyFocusedRect) {
        // Losing focus evicts the album images and empties bmList, so the gallery stays empty
        // until updateMainFrame or new -1000 arrivals refill it.
        if (!gainFocus) {
            Log.i("remove bitmap index = ", "into onFocusChanged");
            clear();
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Only GONE triggers clear(); INVISIBLE keeps the images.
        if (visibility == View.GONE) {
            Log.i("remove bitmap index = ", "into onFocusChanged");
            clear();
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * removeAllViewsInLayout skips the layout request that removeAllViews makes, so layout and
     * redraw are requested right after to show the emptied gallery.
     */
    public void removeGalleryAllViews() {
        if (glPic != null) {
            glPic.removeAllViewsInLayout();
            glPic.requestLayout();
            glPic.invalidate();
        }
    }

    /**
     * Empties the gallery views, removes from CacheUtils every picture name in mlImageName, then
     * empties bmList and mlImageName. Only photos recorded on -1000 arrivals are evicted; photos
     * already cached when updateMainFrame filled bmList stay in the cache. System.gc() is only a
     * hint to the VM.
     */
    public void clear() {
        // 清除缓存
        removeGalleryAllViews();
        Log.i("remove bitmap index = ", "clear()");
        Log.i("remove bitmap index = ", "cacheImage.size = "
                + CacheUtils.getCacheSize());
        Iterator<String> i_bitmapName = mlImageName.iterator();
        if (i_bitmapName != null) {
            while (i_bitmapName.hasNext()) {
                String bitmapName = i_bitmapName.next();
                if (bitmapName != null) {
                    CacheUtils.clearBitmap(bitmapName);
                }
            }
            Iterator<Bitmap> i_bitmap = bmList.iterator();
            if (i_bitmap != null) {
                while (i_bitmap.hasNext()) {
                    Bitmap bitmap = i_bitmap.next();
                }
                bmList.clear();
                // 清空图片
                mlImageName.clear();
                System.gc();
            }
        }
    }

    /**
     * Requests each album's big image that is not cached, once per distinct URL: albums a, a and b
     * with b cached send one request, for a. With the image setting off or no album list it
     * returns before touching STATUS.
     */
    public void loadImages() {

        // 只有在参数设置界面里选中了下载地址图片时才进行请求头像
        if (!SettingDataManager.loadReceiveImg(getContext()))
            return;

        if (mStore == null || mStore.getAlbums() == null) {
            return;
        }

        // Set before any request goes out, so other images no longer repaint the site list.
        STATUS = STORE_ALBUM;

        List<ImageUrl> imgs = mStore.getAlbums();
        Vector<String> list = new Vector<String>();
        int len = imgs.size();
        int i;

        for (i = 0; i < len; i++) {
            if (imgs.get(i) != null) {
                String path = imgs.get(i).getBigurl();
                if (path != null && path.length() > 0
                        && CacheUtils.getImage(Util.getPicNameByUrlPath(path)) == null && !list.contains(path)) {
                    list.add(path);
                }
            }
        }
        len = list.size();
        for (i = 0; i < len; i++) {
            AppEngine.getInstance().getSendMessageHandle().getImageByUrl(list.elementAt(i));
        }
    }

    /** Whether name is the picture name of one of mStore's album photos. */
    private boolean isAlbumPic(String name) {
        // Names come from getBigurl through the same Util.getPicNameByUrlPath call used in
        // loadImages and updateMainFrame. Null entries are skipped; a null name or a null album
        // list gives false.
        for (int i = 0; name != null && mStore.getAlbums() != null && i < mStore.getAlbums().size(); i++) {
            if (mStore.getAlbums().get(i) != null
                    && name.equals(Util.getPicNameByUrlPath(mStore.getAlbums().get(i).getBigurl()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Floats a text tip just above view v and hides it when the push-up animation ends.
     * getChildAt(0) must be a ViewGroup that gives the tip RelativeLayout params, or the casts
     * fail.
     */
    private void showTip(View v, int txtResId, int textSize) {

        final TextView tvTip = (TextView) mInflater.inflate(R.layout.tip, null);
        ((ViewGroup) getChildAt(0)).addView(tvTip);

        tvTip.setVisibility(View.VISIBLE);
        tvTip.setText(txtResId);
        tvTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // Both measure specs are 0, which is UNSPECIFIED, so the measured size is the text's
        // natural size at the new text size.
        tvTip.measure(0, 0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvTip.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

        Tools.debug("tip may size: " + tvTip.getMeasuredWidth() + "," + tvTip.getMeasuredHeight());
        int[] location = new int[2];
        v.getLocationOnScreen(location);

        Rect r = new Rect();
        v.getWindowVisibleDisplayFrame(r);
        // Screen height minus the visible frame height is taken as the bar above the window: 800 -
        // 760 = 40, so a button at screen y 500 sits at y 460 for the margins below.
        int statusHeight = Tools.screenHeight - r.height();
        location[1] -= statusHeight;

        // With the tip measured at 60 x 30 and the button at x 100, leftMargin is 100 + 30 = 130
        // and topMargin is 460 - 30 = 430, just above the button.
        params.leftMargin = location[0] + tvTip.getMeasuredWidth() / 2;
        params.topMargin = location[1] - tvTip.getMeasuredHeight();
        Tools.debug("v location:" + location[0] + "," + location[1] + ",topMargin:" + params.topMargin);

        Animation pushUpOut = AnimationUtils.loadAnimation(getContext(),
                R.anim.push_up_out);

        pushUpOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                tvTip.setVisibility(View.GONE);
            }
        });

        tvTip.startAnimation(pushUpOut);
        tvTip.invalidate();
    }

    /**
     * Shows only the list for tabType and marks only its button selected, then asks the server for
     * that list when none is held; any other byte hides all three lists and requests nothing.
     * mPick is static, so the choice also applies to the next StoreDetailView.
     */
    private void switchTab(byte tabType) {
        lvEluatelist.setVisibility(tabType == ST_REMARK ? View.VISIBLE : View.GONE);
        lvSupportlist.setVisibility(tabType == ST_UP ? View.VISIBLE : View.GONE);
        lvSiteList.setVisibility(tabType == ST_SITE ? View.VISIBLE : View.GONE);
        btnTabRemark.setSelected(tabType == ST_REMARK);
        btnTabUp.setSelected(tabType == ST_UP);
        btnTabSite.setSelected(tabType == ST_SITE);

        // 数据第一次会初始请求还未获得，或者用户直接点击切换Tab时才显示请求达
        mPick = tabType;
        switch (tabType) {
            case ST_REMARK: {
                // Uses the stored page index, which stays 0 since nothing here changes it after
                // the constructor.
                if (mEvaluateList == null || mEvaluateList.size() <= 0) {
                    // 请求点评，默认
                    AppEngine.getInstance().getSendMessageHandle().requestEvaluateList(mStore.getId(),
                            evaluatepage.getPageindex(), evaluatepage.getCount());
                }
                break;
            }
            case ST_UP: {
                if (mSupportList == null || mSupportList.size() <= 0) {
                    // 请求吐槽列表
                    AppEngine.getInstance().getSendMessageHandle().requestSupportList(mStore.getId(),
                            supportpage.getPageindex(), supportpage.getCount());
                }
                break;
            }
            case ST_SITE: {
                if (mSiteList == null || mSiteList.size() <= 0) {
                    AppEngine.getInstance().getSendMessageHandle().sendAroundSite(mStore.getJingdu(), mStore.getWeidu());
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * For each store in the search result, requests the icon only when image download is enabled
     * and the activity image always, once per distinct URL; an image already cached only refreshes
     * the list adapter. An empty result returns before STATUS changes.
     */
    private void loadGoodsImages() {

        if (mSearchResult == null || mSearchResult.mStoreList == null
                || mSearchResult.mStoreList.size() == 0) {
            return;
        }
        // Later -1000 replies other than album photos now refresh the site list.
        STATUS = LIST_ALBUM;

        Vector<String> list = new Vector<String>();
        boolean isReceiveImg = SettingDataManager.loadReceiveImg(getContext());
        int i = 0;
        int len = mSearchResult.mStoreList.size();
        for (; i < len; i++) {
            String path = mSearchResult.mStoreList.get(i).getIcon();
            if (isReceiveImg && path != null && path.length() > 0) {
                if (CacheUtils.getImage(Util.getPicNameByUrlPath(path)) != null) {
                    ((ResultAdapter) (lvSiteList.getAdapter())).notifyDataSetChanged();
                } else if (!list.contains(path)) {
                    list.add(path);
                }
            }
            path = mSearchResult.mStoreList.get(i).getActivityurl();
            if (path != null && path.length() > 0) {
                if (CacheUtils.getImage(Util.getPicNameByUrlPath(path)) != null) {
                    ((ResultAdapter) (lvSiteList.getAdapter())).notifyDataSetChanged();
                } else if (!list.contains(path)) {
                    list.add(path);
                }
            }
        }
        len = list.size();
        for (i = 0; i < len; i++) {
            AppEngine.getInstance().getSendMessageHandle().getImageByUrl(list.elementAt(i));
        }
    }

}
