/*
 * Hosts the app's main content screen. onCreate reads a MainMeta that names the clip, title, data
 * type and show type to display. It then sets up the sliding menu, header buttons, badges and a
 * shared MainFrameContext, and calls reload to put the matching frame event into contentRoot. Each
 * show type maps to one frame event that is created on first use, cached in a field and reused, so
 * switching show types changes which cached event fills contentRoot. Only the main instance
 * (metaData.isMain()) owns the menu controller, the attached-event controller, the badge
 * refreshers and the double-back exit; other instances show a back arrow and finish instead.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.LoggerProvider;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.ThemeUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.admin.PublishActivity;
import com.dormevio.zhiyue.android.view.activity.admin.TougaoActivity;
import com.dormevio.zhiyue.android.view.activity.chatting.ChatVenderCheckCallback;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivity;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.card.MainCardFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.grid.MainGridFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.list.MainListFrameEvent;
import com.dormevio.zhiyue.android.view.activity.square.AppSquareActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipCenterActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.CardLinkFetcher;
import com.dormevio.zhiyue.android.view.controller.BadgeRefreshable;
import com.dormevio.zhiyue.android.view.controller.BadgeRefresher;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;
import com.dormevio.zhiyue.android.view.controller.CueSmallRefresher;
import com.dormevio.zhiyue.android.view.navigation.ClipNavigator;
import com.dormevio.zhiyue.android.view.navigation.MainMenuController;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;
import com.dormevio.zhiyue.android.view.navigation.model.MenuAdapterViewHolderDataType;
import com.dormevio.zhiyue.android.view.navigation.utils.MenuUtil;
import com.dormevio.zhiyue.android.view.widget.BadgeView;
import com.dormevio.zhiyue.android.view.widget.CueSmallView;
import com.slidingmenu.lib.SlidingMenu;

/**
 * Navigation through ClipNavigator goes to menuAction. onCreate registers this instance with the
 * application as the reloadable main activity, and reload is its entry point.
 */
public class MainFrameActivity extends FrameActivity implements FrameActivity.FrameHeader3btn, IReLoadableMainActivity,
        ClipNavigator {

    protected static final String TAG = "MainFrameActivity";

    /**
     * Serves as both the request code and the expected result code for article changes. It is also
     * handed to MainFrameContext. onActivityResult acts on it only when both codes match and the
     * page is DataType.MYLIKE_FEED.
     */
    protected static final int ARTICLE_STATUS_CHANGE = 1;
    /**
     * Request codes are handed to MenuAction and ChatVenderCheckCallback. Each value must stay
     * distinct, because onActivityResult tells the login, publish, VIP and chat flows apart by
     * this number alone.
     */
    protected static final int REQUEST_LOGIN_FOR_CHATTING = 2;

    /*---- 请求码*/
    protected static final int REQUEST_LOGIN_FOR_CHAT_FLAG = 3;
    protected static final int REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG = 8;
    protected static final int REQUEST_LOGIN_FOR_PUBLISH = 4;
    protected static final int REQUEST_LOGIN_FOR_TOUGAO = 5;
    protected static final int REQUEST_FOR_VIPCENTER_FLAG = 6;
    protected static final int REQUEST_LOGIN_FOR_GOTOCLIP_FLAG = 7;
    /*----end*/

    ZhiyueModel zhiyueModel;
    ChatVenderCheckCallback chatVenderCheckCallback;

    ///////////////////////////////////////////////////////////////////////////
    // current objects/frameworks
    ///////////////////////////////////////////////////////////////////////////
    private boolean initializing = true;
    /**
     * One status object is passed to every frame event and is also checked by the header refresh
     * button before it starts a refresh.
     */
    private IMainFrameStatus frameStatus = new IMainFrameStatus();

    ///////////////////////////////////////////////////////////////////////////
    // all generic
    ///////////////////////////////////////////////////////////////////////////

    protected ViewGroup contentRoot;
    protected MainFrameContext context;
    protected MainAttatchedEventController attachedEventController;

    protected CardLinkFetcher dataFetcher;

    ///////////////////////////////////////////////////////////////////////////
    // frame objects
    ///////////////////////////////////////////////////////////////////////////
    protected MainListFrameEvent listPicLeftFrameEvent = null;
    /**
     * Cached frame events, one per show type, are created on first use by getCurFrameEvent. The
     * two grid fields differ only by the boolean passed to MainGridFrameEvent. The three list
     * fields are separate MainListFrameEvent instances built with identical arguments.
     */
    protected MainListFrameEvent listPicRightFrameEvent = null;
    protected MainListFrameEvent listSpTopicFrameEvent = null;
    protected MainCardFrameEvent cardFrameEvent = null;
    protected MainGridFrameEvent gridFrameEvent = null;
    protected MainGridFrameEvent gridNoTitleFrameEvent = null;

    ///////////////////////////////////////////////////////////////////////////
    // Activity state
    ///////////////////////////////////////////////////////////////////////////
    private MainMeta metaData;
    /**
     * Created only when metaData.isMain(); otherwise it stays null and is passed as null into
     * MainFrameContext.
     */
    protected MainMenuController mainMenuController;

    MenuAction menuAction;

    ///////////////////////////////////////////////////////////////////////////
    // Activity methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void gotoClip(long clipId, boolean isRemote) {
        // getAppClips may return null; menuAction then receives a null clip instead of the call
        // being skipped.
        ClipMetaList appClips = zhiyueModel.getAppClips();
        menuAction.gotoClip(appClips == null ? null : appClips.getClip(clipId), isRemote);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_frame);
        // Stays true until the end of onCreate, so the first reload never counts as a
        // same-show-type reload even though the old and new frame events are the same instance.
        initializing = true;

        ZhiyueApplication app = (ZhiyueApplication) getApplication();
        ZhiyueScopedImageFetcher zhiyueScopedImageFetcher = app.createScopedImageFetcher();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        zhiyueModel = app.getZhiyueModel();
        app.setReLoadableMainActivity(this);

        // Builds the page description from savedInstanceState or from this launch. The menu
        // choice, header and first reload below all read it, so it has to come first.
        metaData = MainActivityFactory.readMeta(this, savedInstanceState, app);
        menuAction = new MenuAction(this, this, REQUEST_LOGIN_FOR_CHATTING, REQUEST_LOGIN_FOR_TOUGAO,
                REQUEST_LOGIN_FOR_PUBLISH, REQUEST_FOR_VIPCENTER_FLAG, REQUEST_LOGIN_FOR_GOTOCLIP_FLAG,
                REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG);
        // Only the main page gets a new SlidingMenu driven by MainMenuController. Other pages use
        // the inherited initSlidingMenu and leave mainMenuController null.
        if (metaData.isMain()) {
            menu = new SlidingMenu(this);
            mainMenuController = new MainMenuController(this, menu, menuAction);
        } else {
            initSlidingMenu();
        }
        ImageButton header_right_1 = (ImageButton) findViewById(R.id.btn_header_right_1);
        ProgressBar header_progress = (ProgressBar) findViewById(R.id.header_progress);

        // The header's right button doubles as the refresh control, and LoadingView swaps it with
        // the progress bar while a frame loads.
        LoadingView loadingView = new LoadingView(header_right_1, header_progress);
        // context, dataFetcher and contentRoot must all be set before reload, because
        // getCurFrameEvent passes them into each frame event it creates.
        this.context = new MainFrameContext(this, app, zhiyueScopedImageFetcher, inflater, zhiyueModel, getResources(),
                ARTICLE_STATUS_CHANGE, mainMenuController, loadingView);
        this.dataFetcher = new CardLinkFetcher(zhiyueModel);

        this.contentRoot = (ViewGroup) findViewById(R.id.main_content);

        initHeader();

        // 由于首页和其他选项结构不同，需要细化操作到起始页面

        if (metaData.isMain()) {
            // Registers two badge refreshers with the application. A small cue in the header
            // follows newhomemsg, and a number badge beside the left header button follows newmsg.
            CueSmallRefresher homeMsgCueSmallRefresher = new CueSmallRefresher(new CueSmallView(findViewById(R.id.header)));
            app.addBadgeUpdateRefreshable(homeMsgCueSmallRefresher, BadgeRequestFactory.Type.newhomemsg);
            app.addBadgeUpdateRefreshable(initBadgeRefresher(findViewById(R.id.btn_header_left)), BadgeRequestFactory.Type.newmsg);
            // 如果有消息则显示小红点
            MenuUtil.setNewHomeMsgCue(this, zhiyueModel);
        }
        // isRemote comes from the launching intent and defaults to false when there is no intent
        // or extra. Only this first reload receives it.
        boolean isRemote = false;
        Intent i = getIntent();
        if (i != null)
            isRemote = i.getBooleanExtra(MainActivityFactory.IS_REMOTE, false);
        // Loads the first frame from the meta just read. reset writes back the values metaData
        // already holds, so in effect this call only selects and loads the frame.
        reload(metaData.getShowType(), metaData.getTitle(), metaData.getDataType(), metaData.getClipId(),
                metaData.isPrivated(), isRemote);

        chatVenderCheckCallback = new ChatVenderCheckCallback(this, REQUEST_LOGIN_FOR_CHAT_FLAG);

        // begin forward if need
        if (metaData.isMain()) {
            // Built after reload so that getCurFrameEvent returns the frame just loaded. It also
            // needs chatVenderCheckCallback, which is created above. tryJump runs with that frame
            // in place.
            attachedEventController = new MainAttatchedEventController(this.metaData, this, getCurFrameEvent(), this,
                    chatVenderCheckCallback);

            attachedEventController.tryJump();
            Log.d(TAG, "THREAD ID = " + Thread.currentThread().getId());
            app.checkNewVersion(this);

            // 在应用起动时启动消息
            app.startNewMessageChecker();

        }
        final View returnHome = findViewById(R.id.btn_app_home);
        // Sub-apps show a home button that opens AppSquareActivity. CLEAR_TOP together with
        // SINGLE_TOP brings back an existing instance in the task and drops the activities above
        // it, instead of stacking a new copy.
        if (app.isSubApp()) {
            returnHome.setVisibility(View.VISIBLE);
            returnHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainFrameActivity.this, AppSquareActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            });
        } else {
            returnHome.setVisibility(View.GONE);
        }
        // From here on, reload compares the old and new frame events to decide whether a reload
        // keeps the same show type.
        initializing = false;
    }

    /**
     * Builds a hidden number badge starting at 0, attached to the parent of the given view, and
     * wraps it in a BadgeRefresher for the application to update. Margins come from
     * banner_btn_size with integer division: a size of 48 px gives 36 px and 9 px.
     */
    private BadgeRefreshable initBadgeRefresher(View view) {
        BadgeView badge = ViewUtils.makeBadge(getBaseContext(), (View) view.getParent(),
                ViewUtils.badgeNumberBuilder(0));
        badge.setBadgePosition(1);
        badge.setBadgeMargin(getResources().getDimensionPixelSize(R.dimen.banner_btn_size) * 3 / 4, getResources()
                .getDimensionPixelSize(R.dimen.banner_btn_size) / 5);
        badge.hide();
        return new BadgeRefresher(badge);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the meta before calling the superclass, so that a recreated activity can rebuild
        // the same page through MainActivityFactory.readMeta.
        MainActivityFactory.onSaveInstanceState(this.metaData, outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are told apart by request code. The first branch also requires a MYLIKE_FEED
        // page, and several branches also require a specific result code. Any other combination
        // does nothing.
        if (requestCode == ARTICLE_STATUS_CHANGE && resultCode == ARTICLE_STATUS_CHANGE
                && metaData.dataType == DataType.MYLIKE_FEED)
            getCurFrameEvent().onArticleStatChanged();
        else if (requestCode == REQUEST_LOGIN_FOR_CHATTING)
            ChattingActivity.onBindSnsActivityResult(this, resultCode, menuAction);
        else if (requestCode == REQUEST_LOGIN_FOR_PUBLISH)
            PublishActivity.onBindSnsActivityResult(this, resultCode, menuAction);
        else if (requestCode == REQUEST_LOGIN_FOR_TOUGAO)
            TougaoActivity.onBindSnsActivityResult(this, resultCode, menuAction);
        else if (requestCode == REQUEST_LOGIN_FOR_CHAT_FLAG && resultCode == VipLoginActivity.RESULT_CODE_LOGIN) {
            chatVenderCheckCallback.onNotAnonymous(null);
        } else if (requestCode == REQUEST_FOR_VIPCENTER_FLAG && resultCode == VipCenterActivity.OK_RESULT) {
            mainMenuController.refreshMenuItem();
        } else if (requestCode == REQUEST_LOGIN_FOR_GOTOCLIP_FLAG && resultCode == VipLoginActivity.RESULT_CODE_LOGIN) {
        } else if (requestCode == REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG && resultCode == 1) {
            User u = zhiyueModel.getUser();
            if (null != u && u.isVip()) {
            }
        }
    }

    private void initHeader() {
        // The main page shows the app name with three header icons, while other pages get a themed
        // back arrow on the left button.
        if (metaData.isMain()) {
            ZhiyueApplication app = (ZhiyueApplication) getApplication();

            initHeader3Btn(app.getAppChName(), R.drawable.ico_list, R.drawable.ico_allpost, R.drawable.ico_refresh);
        } else {
            ImageButton btn = ((ImageButton) findViewById(R.id.btn_header_left));
            btn.setImageResource(ThemeUtils.themingResInFrame(getThisContext(), R.drawable.ico_arrowleft));
        }
        // The second right button and the title image may be missing from the layout, hence the
        // null checks. When present, both are always hidden.
        View btnHeaderRight0 = findViewById(R.id.btn_header_right_0);
        if (btnHeaderRight0 != null) {
            btnHeaderRight0.setVisibility(View.GONE);
        }

        setHeaderTitle(metaData.getTitle());

        ImageView clipImg = (ImageView) findViewById(R.id.header_title_img);
        if (clipImg != null) {
            clipImg.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // isUserChanged is read by each check below but cleared only at the end of onResume, so
        // the menu and the current frame both react to the same user change.
        if (metaData.isMain()) {
            mainMenuController.navigate(1);
            if (context.getApplication().isUserChanged()) {
                mainMenuController.refreshMenuItem();
            }

        }

        // Private pages and the liked feed reload their data when the user changed, since the
        // content shown depends on who is logged in.
        if (metaData.isPrivated() || metaData.dataType == DataType.MYLIKE_FEED) {
            if (context.getApplication().isUserChanged()) {
                getCurFrameEvent().refresh(true);
            }
        }

        if (context.getApplication().isUserChanged()) {
            context.getApplication().clearUserChanged();
        }

    }

    /**
     * Holds the time of the last back press that showed the exit notice. Starting at 0 means the
     * first press always shows the notice.
     */
    long lastBackPressTime = 0;

    @SuppressWarnings("deprecation")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (metaData.isMain()) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                // On the main page a back press first dismisses the cover, then closes the menu,
                // and only then counts toward exiting. Sub-apps and non-main pages fall through to
                // the default handling.
                if (attachedEventController.isCoverShowing()) {
                    attachedEventController.dismissCover();
                    return true;
                } else if (mainMenuController.closeMenu()) {
                    return true;
                } else if (!((ZhiyueApplication) getApplication()).isSubApp()) {
                    // 两次返回间隔不超过2秒才退出
                    if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                        // Reached when more than 2000 ms have passed since the last notice; for
                        // example, a press at 10000 ms is compared against 0. A second press at
                        // 11500 ms is only 1500 ms later, so it takes the else branch and finishes
                        // the app.
                        Notice.notifyReadyToExit(this);
                        lastBackPressTime = System.currentTimeMillis();
                    } else
                        ((ZhiyueApplication) getApplication()).finish(getActivity());
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The current frame is destroyed with false, the same flag used when leaving a frame for a
        // different show type. Image views under contentRoot are then recycled before the
        // superclass tears down the activity.
        IMainFrameEvent curFrameEvent = getCurFrameEvent();
        if (curFrameEvent != null)
            curFrameEvent.destroy(false);
        ImageWorker.recycleImageViewChilds(this.contentRoot);
        super.onDestroy();
    }

    @Override
    public void reload(CardLink.ShowType showType, String title, DataType type, String clipId, boolean privated,
            boolean isRemote) {
        Log.d(TAG, "RELAOD title = " + title);
        Log.d(TAG, "RELAOD type = " + type);
        Log.d(TAG, "RELAOD clipId = " + clipId);
        Log.d(TAG, "RELAOD showType = " + showType);

        // The old frame event must be looked up before metaData.reset, because getCurFrameEvent
        // chooses by metaData.showType.
        IMainFrameEvent oldFrameEvent = getCurFrameEvent();

        metaData.reset(clipId, title, type, showType, privated);
        setHeaderTitle(title);
        IMainFrameEvent curFrameEvent = getCurFrameEvent();
        if (curFrameEvent != null) {
            // True only after onCreate, when the new show type maps to the same cached instance,
            // such as moving from one GRID clip to another. Destroy and load then both receive
            // true, while a switch such as GRID to CARD passes false to both.
            boolean sameShowType = !initializing && oldFrameEvent != null && curFrameEvent == oldFrameEvent;
            Log.d(TAG, "sameShowType = " + sameShowType);
            if (oldFrameEvent != null) {
                oldFrameEvent.destroy(sameShowType);
            }
            // Each reload sets the menu's touch mode to full screen, whenever a menu exists.
            if (menu != null)
                menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
            curFrameEvent.load(sameShowType, isRemote);
        } else {
            // A null or unmapped show type clears the content and shows a notice instead of
            // loading. metaData still keeps the new values.
            contentRoot.removeAllViews();
            notice("unkown show types");
        }
    }

    /**
     * Maps metaData.showType to its cached frame event, creating it on first request with the
     * shared fetcher, context, contentRoot and frameStatus. Every event receives the same metaData
     * instance that reset later changes in place. Returns null for a null show type or any value
     * not listed.
     */
    private IMainFrameEvent getCurFrameEvent() {
        if (metaData.showType != null) {
            switch (metaData.showType) {
            case GRID:
                if (this.gridFrameEvent == null) {
                    gridFrameEvent = new MainGridFrameEvent(dataFetcher, metaData, context, contentRoot, frameStatus,
                            true);
                }
                return this.gridFrameEvent;
            case GRID_NO_TITLE:
                if (this.gridNoTitleFrameEvent == null) {
                    gridNoTitleFrameEvent = new MainGridFrameEvent(dataFetcher, metaData, context, contentRoot,
                            frameStatus, false);
                }
                return this.gridNoTitleFrameEvent;

            case CARD:
                if (this.cardFrameEvent == null) {
                    cardFrameEvent = new MainCardFrameEvent(dataFetcher, metaData, context, contentRoot, frameStatus);
                }
                return this.cardFrameEvent;
            // Unlike the grid and card events, the three list events also receive the sliding
            // menu.
            case LIEFTPIC_LIST:
                if (this.listPicLeftFrameEvent == null) {
                    listPicLeftFrameEvent = new MainListFrameEvent(menu, dataFetcher, metaData, context, contentRoot,
                            frameStatus);
                }
                return this.listPicLeftFrameEvent;
            case SPTOPIC:
                if (this.listSpTopicFrameEvent == null) {
                    listSpTopicFrameEvent = new MainListFrameEvent(menu, dataFetcher, metaData, context, contentRoot,
                            frameStatus);
                }
                return this.listSpTopicFrameEvent;

            case RIGHTPIC_LIST:
                if (this.listPicRightFrameEvent == null) {
                    listPicRightFrameEvent = new MainListFrameEvent(menu, dataFetcher, metaData, context, contentRoot,
                            frameStatus);
                }
                return this.listPicRightFrameEvent;
            default:
                break;
            }
        }
        return null;
    }

    private void openMenu() {
        if (metaData.isMain()) {
            mainMenuController.toggleMenu();
        }
    }

    /**
     * Swaps the refresh button and the progress bar around a load. Using INVISIBLE rather than
     * GONE keeps each view's space, so the header layout does not shift.
     */
    protected class LoadingView implements IFrameLoadingView {
        final ImageButton refreshView;
        final ProgressBar progressBar;

        public LoadingView(ImageButton refreshView, ProgressBar progressBar) {
            this.refreshView = refreshView;
            this.progressBar = progressBar;
        }

        public void onBeginLoading() {
            refreshView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }

        public void onEndLoading() {
            refreshView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void btnActionHeaderRight0(View v) {
    }

    @Override
    public void btnActionHeaderRight1(View v) {
        // Clears the unread cue for this page before refreshing. The user feed uses its fixed key,
        // and any other page uses its clip id.
        if (DataType.USER_FEED == metaData.getDataType()) {
            MenuUtil.clearCue(MenuAdapterViewHolderDataType.USER_FEED, zhiyueModel.getAppCountsManager(),
                    getThisContext(), "1001");
        } else {
            MenuUtil.clearCue(MenuAdapterViewHolderDataType.USER_DEFINE, zhiyueModel.getAppCountsManager(),
                    getThisContext(), metaData.getClipId());
        }
        IMainFrameEvent curFrameEvent = getCurFrameEvent();
        // The refresh runs only if the shared frameStatus was not already refreshing. Check and
        // set happen in one call, so taps during a running refresh do nothing.
        if (curFrameEvent != null && this.frameStatus.ifNotRefreshingThenSetRefreshing()) {
            curFrameEvent.refresh(true);
        }
    }

    @Override
    public void btnActionHeaderLeft(View v) {
        // The left button toggles the menu on the main page and closes other pages.
        if (metaData.isMain()) {
            openMenu();
        } else {
            finish();
        }
    }

    /**
     * A column exit with the clip id is logged only for non-main pages, after the superclass
     * finish.
     */
    public void finish() {
        super.finish();
        if (!metaData.isMain())
            zhiyueModel.log(LoggerProvider.Type.column, LoggerProvider.Action.exit, metaData.getClipId(), null, null);
    }
}
