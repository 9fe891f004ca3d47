/*
 * Routes navigation-menu taps either to other screens or to reloads of the main list, and logs
 * enter and exit events for the clip (column) being shown. Most handlers first log an exit for the
 * current clip and then start an activity, while feed handlers ask the IReLoadableMainActivity to
 * reload with a data type and clip id. Clip navigation is gated by the clip's role: role 1 goes
 * through VenderLoader's anonymity check and role 2 through its VIP check. On success it reaches
 * gotoClipImpl, which chooses a reload, the internal browser or a notice by column type. logStat
 * is shared by all handlers and holds the clip whose enter was logged, so a later exit can be
 * paired with it.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.api.provider.LoggerProvider;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.draft.ArticleDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.activity.CoverListActivity;
import com.dormevio.zhiyue.android.view.activity.SearchResultActivity;
import com.dormevio.zhiyue.android.view.activity.SettingActivity;
import com.dormevio.zhiyue.android.view.activity.admin.PublishActivityFactory;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.CommunityActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.DraftActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.activity.main.AdminAuthorCheck;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipCenterActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.navigation.model.holder.MenuAdapterViewHolder;

public class MenuAction implements IMenuAction {

    final Activity context;
    final IReLoadableMainActivity reLoadableList;
    final ZhiyueApplication application;
    /**
     * Request codes handed to login or VIP screens when an action needs a signed-in or VIP user;
     * this class only passes them on, so their values and uniqueness are set by the caller.
     */
    final int LOGIN_FOR_CHATTING_FLAG;
    final int LOGIN_FOR_PUBLISH_FLAG;
    final int LOGIN_FOR_TOUGAO_FLAG;
    final int REQUEST_FOR_VIPCENTER_FLAG;
    final int LOGIN_FOR_GOTOCLIP_FLAG;
    final int VIP_LOGIN_FOR_GOTOCLIP_FLAG;
    /**
     * Shared by every handler, so any navigation away can log the exit for the clip recorded here.
     */
    final LogStat logStat = new LogStat();

    public MenuAction(Activity context, IReLoadableMainActivity reLoadableList, int LOGIN_FOR_CHATTING_FLAG,
            int LOGIN_FOR_TOUGAO_FLAG, int LOGIN_FOR_PUBLISH_FLAG, int REQUEST_FOR_VIPCENTER_FLAG,
            int LOGIN_FOR_GOTOCLIP_FLAG, int VIP_LOGIN_FOR_GOTOCLIP_FLAG) {
        super();
        this.context = context;
        this.reLoadableList = reLoadableList;
        // The cast requires the activity's Application to be a ZhiyueApplication, otherwise
        // construction throws ClassCastException.
        this.application = (ZhiyueApplication) context.getApplication();
        this.LOGIN_FOR_CHATTING_FLAG = LOGIN_FOR_CHATTING_FLAG;
        this.LOGIN_FOR_PUBLISH_FLAG = LOGIN_FOR_PUBLISH_FLAG;
        this.LOGIN_FOR_TOUGAO_FLAG = LOGIN_FOR_TOUGAO_FLAG;
        this.REQUEST_FOR_VIPCENTER_FLAG = REQUEST_FOR_VIPCENTER_FLAG;
        this.LOGIN_FOR_GOTOCLIP_FLAG = LOGIN_FOR_GOTOCLIP_FLAG;
        this.VIP_LOGIN_FOR_GOTOCLIP_FLAG = VIP_LOGIN_FOR_GOTOCLIP_FLAG;
    }

    @Override
    public void gotoBindVip(View view) {
        // gotoBindVip and gotoLogin open the same login screen without a request code, so no
        // result is routed back to the host for them.
        logExitClip();
        VipLoginActivity.start(context);
    }

    @Override
    public void gotoShowVipInfo(View view) {
        logExitClip();
        // Unlike the login screens, the VIP center is started with a request code, so the host
        // activity gets a result callback.
        VipCenterActivity.start(context, REQUEST_FOR_VIPCENTER_FLAG);
    }

    @Override
    public void gotoLogin(View view) {
        logExitClip();
        VipLoginActivity.start(context);
    }

    @Override
    public void gotoSetting(View v) {
        logExitClip();
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
        // The transition override applies to the activity just started, so it has to come right
        // after startActivity.
        context.overridePendingTransition(R.anim.push_up_in, R.anim.fade_out_with_scale);
    }

    @Override
    public void gotoUserFeed(View v, final boolean isRemote) {
        final ClipMeta appClipMeta = getAppClipMeta(v);
        // Nothing is logged or reloaded when the view's tag carries no clip; the enter log, which
        // also closes the previous clip, runs before the reload.
        if (appClipMeta != null)
            logEnterClip(appClipMeta.getId());
        if (appClipMeta != null) {
            // Always uses the app's default show type rather than the clip template, and passes
            // false where gotoClipImpl passes the private-column flag.
            reLoadableList.reload(application.getDefaultShowType(), getTitleFromView(v),
                    IReLoadableMainActivity.DataType.USER_FEED, appClipMeta.getId(), false, isRemote);
        }
    }

    private String getTitleFromView(View v) {
        final ClipMeta appClip = getAppClipMeta(v);
        // Falls back to an empty title when the tag carries no clip.
        return appClip == null ? "" : appClip.getName();
    }

    @Override
    public void gotoMyLike(View v, boolean isRemote) {
        // Neither enter nor exit is logged here, so a clip recorded earlier stays open in the log;
        // the clip id is null and true is passed in the private-flag position.
        reLoadableList.reload(application.getDefaultShowType(), getTitleFromView(v), IReLoadableMainActivity.DataType.MYLIKE_FEED, null, true, isRemote);
    }

    @Override
    public void gotoSearch(View v) {
        logExitClip();
        Intent intent = new Intent(context, SearchResultActivity.class);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.push_up_in, R.anim.fade_out_with_scale);
    }

    @Override
    public void gotoCoverList(View v) {
        logExitClip();
        Intent intent = new Intent(context, CoverListActivity.class);
        context.startActivity(intent);

    }

    @Override
    public void gotoClip(View v, boolean isRemote) {
        gotoClip(getAppClipMeta(v), isRemote);
    }

    /**
     * A MenuAdapterViewHolder tag yields its clipMeta, which may itself be null; a ClipMeta tag is
     * used directly; any other tag, including null, gives null.
     */
    private ClipMeta getAppClipMeta(View v) {
        Object tag = v.getTag();
        ClipMeta appClip = null;
        if (tag instanceof MenuAdapterViewHolder) {
            MenuAdapterViewHolder viewHolder = (MenuAdapterViewHolder) tag;
            appClip = viewHolder.clipMeta;
        } else if (tag instanceof ClipMeta) {
            appClip = (ClipMeta) tag;
        }
        return appClip;
    }

    /**
     * Only reached from gotoClip after its null check; getColumnType must not be null, because
     * switching on a null enum throws NullPointerException.
     */
    private void gotoClipImpl(final ClipMeta appClip, final boolean isRemote) {
        final String appClipId = appClip.getId();
        final String appTitle = appClip.getName();
        final ClipMeta.ColumnType type = appClip.getColumnType();

        switch (type) {
            case privated:
            case normal:
                logEnterClip(appClip.getId());
                // The show type comes from CardLink.ShowType.getType given the clip template and
                // the app default, and the private flag is true only for privated columns.
                reLoadableList.reload(CardLink.ShowType.getType(appClip.getTemplate(), application.getDefaultShowType()),
                        appTitle, IReLoadableMainActivity.DataType.CLIP_FEED, appClipId,
                        type == ClipMeta.ColumnType.privated, isRemote);
                break;
            case plugin:
                // Plugin columns log an enter, which still closes the previous clip, but do not
                // become curClipId, so no exit is ever logged for them.
                logEnterClipUntracked(appClip.getId());
                String url = ZhiyueUrl.genAppColumnUrl(appClipId);
                String urlDefaultParam = application.getUrlDefaultParam();
                // Opens the column URL built from the clip id in the in-app browser, passing the
                // app's default URL parameters.
                InternalBrowserFactory.start(context, appTitle, url, false, true, urlDefaultParam, appClipId, true);
                break;
            default:
                // Any other column type only shows a notice, and the list is left as it was.
                Notice.notice(context, "未知栏目类型");
        }
    }

    /**
     * A null clip does nothing; role 0 and any unknown role go straight to gotoClipImpl.
     */
    public void gotoClip(final ClipMeta appClip, final boolean isRemote) {
        if (appClip != null) {
            int role = appClip.getRole();

            switch (role) {
                case 1:
                    // For role 1, the clip opens only for a non-anonymous user; on the anonymous
                    // path the callback shows a notice and returns LOGIN_FOR_GOTOCLIP_FLAG as the
                    // request code.
                    VenderLoader.checkAnonymous(application.getZhiyueModel(), context, new VenderLoader.AnonymousCheckCallback2() {
                        @Override
                        public void onNotAnonymous(Object context) {
                            gotoClipImpl(appClip, isRemote);
                        }

                        @Override
                        public int getAnonymousRequestCode() {
                            // MenuAction.this is needed because the callback's context parameter
                            // shadows the field.
                            Notice.notice(MenuAction.this.context, "仅登录用户才可以查看");
                            return LOGIN_FOR_GOTOCLIP_FLAG;
                        }
                    }, appClip, application.isNav());
                    break;
                case 2:
                    // Role 2 mirrors role 1 but checks VIP status and returns
                    // VIP_LOGIN_FOR_GOTOCLIP_FLAG for non-VIP users.
                    VenderLoader.checkVip(application.getZhiyueModel(), context, new VenderLoader.VipCheckCallback2() {
                        @Override
                        public void onVip(Object context) {
                            gotoClipImpl(appClip, isRemote);
                        }

                        @Override
                        public int getNotVipRequestCode() {
                            Notice.notice(MenuAction.this.context, "仅VIP用户才可以查看");
                            return VIP_LOGIN_FOR_GOTOCLIP_FLAG;
                        }
                    }, appClip, application.isNav());
                    break;
                case 0:
                default:
                    gotoClipImpl(appClip, isRemote);
                    break;
            }
        }
    }

    @Override
    public void gotoDraft(View v) {
        logExitClip();
        DraftActivityFactory.start(context);
    }

    @Override
    public void gotoContriblist(View v, boolean isRemote) {
        logExitClip();
        CommunityActivityFactory.start(context, false, getTitleFromView(v), isRemote);
    }

    @Override
    public void gotoChatting(View v) {
        logExitClip();
        // Chatting needs a signed-in user; anonymous users are sent to login with
        // LOGIN_FOR_CHATTING_FLAG, so the host can tell which action to resume.
        VenderLoader.AnonymousCheckCallback callbak = new VenderLoader.AnonymousCheckCallback() {
            @Override
            public void onNotAnonymous(final Object context) {
                ChattingActivityFactory.start(MenuAction.this.context);
                MenuAction.this.context.overridePendingTransition(R.anim.grow_from_middle, R.anim.shrink_to_middle);
            }

            @Override
            public void onAnonymous(final Object context) {
                VipLoginActivity.startForResult(MenuAction.this.context, LOGIN_FOR_CHATTING_FLAG);
            }
        };
        // gotoPublish and gotoTougao make the same check call with the same arguments; only the
        // callback differs.
        VenderLoader.checkAnonymous(application.getZhiyueModel(), ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST,
                1, callbak, null, application.isNav());
    }

    @Override
    public void gotoPublish(View v) {
        logExitClip();
        VenderLoader.AnonymousCheckCallback callbak = new VenderLoader.AnonymousCheckCallback() {
            @Override
            public void onNotAnonymous(final Object context) {
                // A signed-in user must also pass AdminAuthorCheck, otherwise only a notice is
                // shown.
                if (!AdminAuthorCheck.isValid(application.getZhiyueModel())) {
                    Notice.notice(MenuAction.this.context, "用户无权限");
                } else {
                    try {
                        // The draft is stamped with the current time, has empty content and
                        // UN_PROCESS state; if JsonFormaterException is thrown, nothing opens and
                        // nothing is shown.
                        PublishActivityFactory.startArticleDraft(MenuAction.this.context, new ArticleDraft(System.currentTimeMillis(), "", UploadStat.UN_PROCESS));
                    } catch (JsonFormaterException e) {
                    }
                }
            }

            @Override
            public void onAnonymous(final Object context) {
                VipLoginActivity.startForResult(MenuAction.this.context, LOGIN_FOR_PUBLISH_FLAG);
            }
        };
        VenderLoader.checkAnonymous(application.getZhiyueModel(), ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST,
                1, callbak, null, application.isNav());
    }

    @Override
    public void gotoTougao(View v) {
        logExitClip();
        VenderLoader.AnonymousCheckCallback callbak = new VenderLoader.AnonymousCheckCallback() {
            @Override
            public void onNotAnonymous(final Object context) {
                try {
                    // Same draft setup as publishing, but without the admin check, so any
                    // signed-in user reaches it.
                    PublishActivityFactory.startTougaoDraft(MenuAction.this.context, new TougaoDraft(System.currentTimeMillis(), "", UploadStat.UN_PROCESS));
                } catch (JsonFormaterException e) {
                }
            }

            @Override
            public void onAnonymous(final Object context) {
                VipLoginActivity.startForResult(MenuAction.this.context, LOGIN_FOR_TOUGAO_FLAG);
            }

        };
        VenderLoader.checkAnonymous(application.getZhiyueModel(), ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST,
                1, callbak, null, application.isNav());
    }

    /**
     * Enter logging first closes the previous clip, through logEnterClipUntracked, and then
     * records the new clip as current.
     */
    private void logEnterClip(String clipId){
        logEnterClipUntracked(clipId);
        // Set only after the untracked enter: setting it first would let the exit inside
        // logEnterClipUntracked log an exit for the new clip and clear it again.
        logStat.curClipId = clipId;
    }

    private void logEnterClipUntracked(String clipId){
        logExitClip();
        application.getZhiyueModel().log(LoggerProvider.Type.column, LoggerProvider.Action.enter, clipId, null, null);
    }

    private void logExitClip(){
        // An exit is logged only when a clip is tracked and isNav() is false; clearing the id
        // afterwards stops a second exit for the same clip, while in nav mode the id is kept until
        // the next enter overwrites it.
        if (logStat.curClipId!=null&&!application.isNav()){
            application.getZhiyueModel().log(LoggerProvider.Type.column, LoggerProvider.Action.exit, logStat.curClipId, null, null);
            logStat.curClipId = null;
        }
    }

    private class LogStat{
        /**
         * Null means no clip is currently open in the log.
         */
        String curClipId = null;
    }

}
