/*
 * Shows the community post list. onCreate builds a shared CommunityItemView.Context, the header, a
 * filter dialog controller and a ListViewController fed by a ContribListLoader. SwitchContext and
 * SwitchListener link these parts, so the filter's first switchTo starts the initial load. A
 * system-message bar shows feedback counts from each new list and opens the message screen, and a
 * badge refresher registered with the application also updates it. Results from the login,
 * share-binding, message and detail screens return through onActivityResult and go either to the
 * list controller or to a retry of the pending post or chat step.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.MyFeedback;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.AppCountsManager;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribList;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.chatting.ChatVenderCheckCallback;
import com.dormevio.zhiyue.android.view.activity.community.message.ContribMessageActivity;
import com.dormevio.zhiyue.android.view.activity.factory.CommunityActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.CommunityAttachedEventController;
import com.dormevio.zhiyue.android.view.activity.main.CommunityContext;
import com.dormevio.zhiyue.android.view.activity.main.CommunityMeta;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.ContribListLoader;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;
import com.dormevio.zhiyue.android.view.controller.TextViewBabdgeRefresher;
import com.dormevio.zhiyue.android.view.widget.RefreshView;

public class CommunityActivity extends FrameActivity {

    private static final String TAG = "CommunityActivity";

    /**
     * Request codes for the screens started from here; onActivityResult uses them to route
     * results, so each must stay distinct.
     */
    static final int REQUEST_BIND_SNS_FOR_SHARE_FLAG = 1;
    static final int REQUEST_CODE_BIND_SNS_FOR_COMMENT_FLAG = 2;
    /**
     * 赞 点赞
     */
    public static final int REQUEST_LOGIN_FOR_LIKE_FLAG = 3;
    static final int REQUEST_CODE_SYSTEM_MESSAGE_LOADED = 4;
    static final int REQUEST_LOGIN_FOR_POST_FLAG = 5;
    private static final int REQUEST_LOGIN_FOR_CHAT_FLAG = 6;
    public static final int REQUEST_VIEW_COMMUNITY_FLAG = 7;

    private ZhiyueApplication application;
    /**
     * Built in onCreate and handed to the list controller and loader; onPause and goPost rely on
     * it being set.
     */
    private CommunityItemView.Context context;
    private CommunityFilterDialogController filterDialogController;
    private ListViewController listViewController;
    private TextView systemMsgView;
    /**
     * Stays null until onCreate registers it, hence the null checks in finish and onDestroy.
     */
    TextViewBabdgeRefresher badgeRefreshable;
    ChatVenderCheckCallback chatVenderCheckCallback;

    @Override
    protected void onPause() {
        super.onPause();
        // Recycles the audio players shared by the list items whenever the screen pauses.
        if (context.getPlayers() != null)
            context.getPlayers().recycle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community);
        // The sliding menu is created only when the intent asks for it.
        if (CommunityActivityFactory.getArgNeedMenu(getIntent()))
            initSlidingMenu();
        application = (ZhiyueApplication) getApplication();
        final ZhiyueModel zhiyueModel = application.getZhiyueModel();
        Intent intent = getIntent();
        final String title = CommunityActivityFactory.getArgTitle(intent);
        final boolean needPost = CommunityActivityFactory.getArgNeedPost(intent);
        final boolean isRemote = CommunityActivityFactory.getIsRemote(intent);
        final ZhiyueScopedImageFetcher imageFetcher = application.createScopedImageFetcher();
        DisplayMetrics dm = application.getSystemManager().getDisplayMetrics();
        context = new CommunityItemView.Context(title, new AudioPlayMap(), this, zhiyueModel, imageFetcher,
                dm, getApplicationContext(), application.getArticleContentTransform());
        HeaderView headerView = new HeaderView(this, title, needPost);
        filterDialogController = new CommunityFilterDialogController(getActivity(), headerView.getFilter(), zhiyueModel);
        RefreshView refreshView = new RefreshView(headerView.getRefreshView(), headerView.getRefreshingView());

        // One loader is shared by the list controller and the switch listener, so filter switches
        // and list loading work on the same loader.
        ContribListLoader contribListLoader = new ContribListLoader(context.getZhiyueModel());

        LoadMoreListView listView = (LoadMoreListView) findViewById(R.id.main_list);
        listViewController = new ListViewController(listView, contribListLoader, context, refreshView);
        SwitchContext switchContext = new SwitchContext(headerView.getTitleView(), listViewController, refreshView);
        SwitchListener switchListener = new SwitchListener(switchContext, context, contribListLoader);

        // The listener is attached before switchTo below, so the initial switch reaches it.
        filterDialogController.setOnSwitchListener(switchListener);
        // Initial load shows the intent's type (ALL when absent); isRemote comes from the intent.
        filterDialogController.switchTo(CommunityActivityFactory.getArgContribType(intent), isRemote);

        headerView.getRefreshView().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listViewController.refresh();
            }
        });
        headerView.getPostView().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goPost();
            }
        });

        systemMsgView = (TextView) findViewById(R.id.notification);
        systemMsgView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clears the stored contrib count and persists it, then clears the counts on the
                // cached list for the current type, so stale counts are not shown again after the
                // message screen.
                AppCountsManager appCountsManager = context.getZhiyueModel().getAppCountsManager();
                appCountsManager.getAppCounts().setContrib(null);
                appCountsManager.storeAppCounts();
                // May be null when no list is cached for that type.
                ContribList list = context.getZhiyueModel().getContribManagers().getContribList(listViewController.getCurType());
                if (list != null) {
                    list.setCounts(null);
                }
                startSystemMsgActivity();
            }
        });
        listViewController.setNewDataListener(new ListViewController.OnNewDataListener() {
            public void onNewData(ContribProvider.ContribType contribType, ContribList list) {
                MyFeedback feedback = list.getCounts();
                // The bar is hidden when the list has no feedback or it reports no message;
                // otherwise it shows the feedback's toString text.
                if (feedback == null || feedback.noMessage()) {
                    systemMsgView.setVisibility(View.GONE);
                } else {
                    systemMsgView.setText(feedback.toString());
                    systemMsgView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Registered here and removed in finish() and onDestroy().
        badgeRefreshable = new TextViewBabdgeRefresher(this, systemMsgView, -1);
        application.addBadgeUpdateRefreshable(badgeRefreshable, BadgeRequestFactory.Type.contrib);

        ZhiyueEventTrace.viewCommunity(this);

        // A community app opens a pushed article or a draft carried in COMMUNITY_META.
        CommunityMeta communityMeta = null;
        // An extra that fails to parse leaves communityMeta null; the exception is swallowed and
        // tryJump receives null.
        try {
            communityMeta = JsonParser.getValueEx(intent.getStringExtra(CommunityActivityFactory.COMMUNITY_META),
                    CommunityMeta.class);
        } catch (DataParserException e) {
        }
        // Kept in a field so a login started for chat can resume it in onActivityResult.
        chatVenderCheckCallback = new ChatVenderCheckCallback(this, REQUEST_LOGIN_FOR_CHAT_FLAG);
        new CommunityAttachedEventController(communityMeta, new CommunityContext(this), chatVenderCheckCallback)
                .tryJump();
    }

    private void startSystemMsgActivity() {
        // On return, onActivityResult hides the message bar whatever result code comes back.
        ContribMessageActivity.startForResult(getActivity(), true, REQUEST_CODE_SYSTEM_MESSAGE_LOADED);
    }

    public void onClose(final View v) {
        this.finish();
    }

    @Override
    public void finish() {
        super.finish();
        if (badgeRefreshable != null) {
            application.removeBadgeUpdateRefreshable(badgeRefreshable, BadgeRequestFactory.Type.contrib);
        }
    }

    /**
     * A screen the system destroys without finish(), as on a configuration change, lets go of
     * its refresher too.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (badgeRefreshable != null) {
            application.removeBadgeUpdateRefreshable(badgeRefreshable, BadgeRequestFactory.Type.contrib);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SYSTEM_MESSAGE_LOADED:
                // Hidden for every result code, including a cancel from the message screen.
                systemMsgView.setVisibility(View.GONE);
                break;
            case REQUEST_BIND_SNS_FOR_SHARE_FLAG:
                switch (resultCode) {
                    // Only result code 1 from the share-binding screen continues the share; other
                    // codes are ignored.
                    case 1:
                        listViewController.onActivityResultBindSnsForShare();
                        break;
                }
                break;
            case REQUEST_VIEW_COMMUNITY_FLAG:
                switch (resultCode) {
                    case 2:
                        listViewController.onActivityResultContribDeleted();
                        break;
                    case 3:
                        listViewController.onActivityResultUserBlocked();
                        break;
                    case 4:
                        listViewController.onActivityResultBothDeleteAndUserBlocked();
                        break;
                    // Any code other than 2, 3 or 4, including a cancel, is treated as no change.
                    default:
                        listViewController.onActivityResultNoChanged();
                        break;
                }
                break;
            case REQUEST_LOGIN_FOR_CHAT_FLAG:
                // Only a successful login resumes the chat step; a cancelled login leaves it
                // dropped.
                if (resultCode == VipLoginActivity.RESULT_CODE_LOGIN)
                    chatVenderCheckCallback.onNotAnonymous(null);
                break;
            case REQUEST_LOGIN_FOR_POST_FLAG:
                switch (resultCode) {
                    // After a successful login, goPost runs again and repeats the anonymous check
                    // before opening the post screen.
                    case VipLoginActivity.RESULT_CODE_LOGIN:
                        goPost();
                        break;
                }
                break;
        }
    }

    private void startLoginActivity(int requestCode) {
        VipLoginActivity.startForResult(this, requestCode);
    }

    private void goPost() {
        // A non-anonymous user goes straight to the post screen, with obj used as the Context for
        // the intent. An anonymous user gets a notice and the login screen, whose result goes back
        // into goPost through REQUEST_LOGIN_FOR_POST_FLAG.
        VenderLoader.checkAnonymous(context.getZhiyueModel(), ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST,
                2, new VenderLoader.AnonymousCheckCallback() {
            @Override
            public void onNotAnonymous(Object obj) {
                Intent intent = new Intent((Context) obj, application.getPostNewActivity());
                startActivity(intent);
            }

            @Override
            public void onAnonymous(Object obj) {
                notice("必须登录才可以发布讨论");
                startLoginActivity(REQUEST_LOGIN_FOR_POST_FLAG);
            }
        }, this, ((ZhiyueApplication) context.getApplicationContext()).isNav());
    }
}
