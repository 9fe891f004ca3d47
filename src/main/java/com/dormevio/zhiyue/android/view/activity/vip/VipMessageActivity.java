/*
 * Shows one personal list, chosen by an enum ordinal in the launching intent: replies to the
 * user's comments, messages to the user, the user's own comments, or, for any other type, liked
 * articles. Each load runs in an AsyncTask loader whose callback fills the shared PersonalAdapter,
 * sets the LoadMoreListView footer to either a load-more listener or the no-more-data state, and
 * ends the pull-to-refresh animation. Only the most recently started loader is held in
 * executingTask, and isDataLoading checks it so that a refresh and a load-more never overlap. The
 * first refresh starts itself shortly after creation. A bottom input bar posts text or voice
 * comment drafts to DraftUploadService for the article and comment held in commentReservedView.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.AppCounts;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.draft.AudioCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TextCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.model.meta.personal.CommentMessageListBvo;
import com.dormevio.zhiyue.android.model.meta.personal.LikedArticle;
import com.dormevio.zhiyue.android.model.meta.personal.Message2MeListBvo;
import com.dormevio.zhiyue.android.model.meta.personal.MessageCount;
import com.dormevio.zhiyue.android.model.meta.personal.MyCommentBvo;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.service.draft.DraftUploadService;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.chatting.AudioRecorderView;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingInputView;
import com.dormevio.zhiyue.android.view.activity.chatting.KeyBoardInputView;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;

public class VipMessageActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {

    /**
     * Page size sent to every paged loader; for the user's own comments it also decides whether
     * another page is assumed to exist.
     */
    private static final int PAGE_SIZE = 20;
    private static final String TYPE = "type";
    private static final String TITLE = "title";
    LoadMoreListView listView;
    PersonalAdapter adapter;
    ZhiyueApplication application;
    /**
     * Selects which list and loader this screen uses; fixed in onCreate from the intent's ordinal.
     */
    PersonalAdapter.Type type;
    ZhiyueModel zhiyueModel;
    CommentReservedView commentReservedView;
    ZhiyueScopedImageFetcher zhiyueScopedImageFetcher;
    AudioPlayMap audioPlayMap;
    /**
     * The most recently started loader, whatever its kind; earlier loaders are no longer tracked
     * once this is replaced.
     */
    AsyncTask executingTask;
    String userId;
    /**
     * True until the first refresh of the reply or message list has run; it lets that first load
     * prefer the local cache and is never set back to true.
     */
    boolean autoRefresh;

    /**
     * The type travels as its ordinal, so onCreate can rebuild it with values()[ordinal]; the
     * title is shown unchanged in the header.
     */
    public static void start(Context context, PersonalAdapter.Type type, String title) {
        Intent i = new Intent(context, VipMessageActivity.class);
        i.putExtra(TYPE, type.ordinal());
        i.putExtra(TITLE, title);
        context.startActivity(i);
    }

    /**
     * Returns 0, the first enum constant, when the intent carries no type extra.
     */
    public int getTypeId() {
        return getIntent().getIntExtra(TYPE, 0);
    }

    public String getTitleText() {
        return getIntent().getStringExtra(TITLE);
    }

    @Override
    public void btnActionHeaderLeft(View btn) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vip_message);

        initSlidingMenu();

        listView = (LoadMoreListView) findViewById(R.id.msg_list);

        application = (ZhiyueApplication) getApplicationContext();
        // The ordinal must come from start(); a value outside the enum's range throws here.
        type = PersonalAdapter.Type.values()[getTypeId()];
        zhiyueModel = application.getZhiyueModel();
        // Read once and passed to the reply and message loaders; a later change of user is not
        // picked up by this screen.
        userId = zhiyueModel.getUser().getId();

        autoRefresh = true;
        TextView headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText(getTitleText());

        // Image fetcher scoped to this screen and handed to the adapter for row images.
        zhiyueScopedImageFetcher = application.createScopedImageFetcher();

        View start_comment = findViewById(R.id.start_comment);
        // Holds the article and comment that a posted comment will target; the adapter fills it
        // and the posters below read and clear it.
        commentReservedView = new CommentReservedView(
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE), start_comment);
        audioPlayMap = new AudioPlayMap();

        // The adapter starts empty; each loader callback replaces or extends its list.
        adapter = new PersonalAdapter(listView, new ArrayList<>(0), getLayoutInflater(), this,
                zhiyueScopedImageFetcher, application, type, commentReservedView, audioPlayMap);
        listView.setAdapter(adapter);

        // Every refresh, manual or automatic, arrives here and restarts the current type's list
        // from its first page or cursor.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!isDataLoading()) {
                    // Removes the load-more footer while the refresh runs; the loader callback
                    // installs a new footer state when it finishes.
                    listView.setNoMoreData();
                    // Counts are read and the execute type is chosen before clearCount zeroes the
                    // stored counts and turns autoRefresh off.
                    MessageCount messageCount = application.getNewMessageChecker().getCalMessageCount();
                    switch (type) {
                        case reply_comment:
                            // A cursor of 0 marks a first-page load, so the callback replaces the
                            // adapter list instead of appending.
                            reloadComments(getExecuteType(messageCount.getComments()), 0);
                            clearCount();
                            break;
                        case message:
                            reloadMessages(getExecuteType(messageCount.getMessages()), 0);
                            clearCount();
                            break;
                        case my_comment:
                            // Page 0 likewise means replace; the user's own comments are paged by
                            // page number, not by cursor.
                            reloadCommentList(0);
                            break;
                        default:
                            // Liked articles are loaded with newget true, which fetches a fresh
                            // card link and replaces the list.
                            reloadMyLiked(true);
                            break;
                    }
                } else {
                    // Cancelled loaders skip their callback, so nothing else would end the refresh
                    // animation. cancelLoading ends it here.
                    cancelLoading();
                }
            }
        });
        initCommentViews(zhiyueModel.getUser());
        // Half a second after creation the list is put into the refreshing state, which calls the
        // refresh listener and starts the first load.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setRefreshing();
            }
        }, 500);
    }

    // Only the first automatic refresh may read the local cache, and only when no new items are counted
    private ContentProviderTemplateMethod.ExcuteType getExecuteType(int cnt) {
        // Example: on the first refresh with 3 new comments counted the result is REMOTE_FIRST,
        // with 0 counted it is LOCAL_FIRST; once clearCount has set autoRefresh to false every
        // refresh is REMOTE_FIRST.
        return autoRefresh
                ? cnt > 0 ? ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST
                : ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST
                : ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST;
    }

    /**
     * Only the reply and message types keep unread counts; for them the stored app counts and the
     * combined message counter are both zeroed. The other types leave autoRefresh untouched, which
     * they never read.
     */
    private void clearCount() {
        if (type == PersonalAdapter.Type.reply_comment) {
            clearCommentCountInAppCounts();
            CombineMessageUpdater.clearCount(MessageCount.Type.comment, application, this);
            autoRefresh = false;
        } else if (type == PersonalAdapter.Type.message) {
            clearMessageCountInAppCounts();
            CombineMessageUpdater.clearCount(MessageCount.Type.message, application, this);
            autoRefresh = false;
        }
    }

    /**
     * Zeroes the user's comment count in the cached app counts and persists it;
     * clearMessageCountInAppCounts does the same for messages.
     */
    private void clearCommentCountInAppCounts() {
        AppCounts appCount = zhiyueModel.getAppCountsManager().getAppCounts();
        appCount.getUser().setComments(0);
        zhiyueModel.getAppCountsManager().storeAppCounts();
    }

    private void clearMessageCountInAppCounts() {
        AppCounts appCount = zhiyueModel.getAppCountsManager().getAppCounts();
        appCount.getUser().setMessages(0);
        zhiyueModel.getAppCountsManager().storeAppCounts();
    }

    /**
     * Wires the voice recorder and the keyboard input into one ChattingInputView, each with a
     * poster that turns input into an upload draft.
     */
    private void initCommentViews(final User user) {

        final InputMethodManager inputmethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        ImageView recordingAnimatView = (ImageView) findViewById(R.id.start_record);

        AudioRecorderView recorder = new AudioRecorderView(findViewById(R.id.comment_voice), recordingAnimatView);

        KeyBoardInputView keyBoardInputer = new KeyBoardInputView(findViewById(R.id.comment_keyboard), inputmethodManager);

        // Text posting: anonymous users get a notice, users that checkBlocked reports as blocked
        // are skipped with no notice here, and blank text gets a notice; only the remaining case
        // creates a draft.
        KeyBoardInputView.TextMessagePoster textPoster = new KeyBoardInputView.TextMessagePoster() {
            @Override
            public void post(String text) {
                if (user.isAnonymous()) {
                    notice("匿名用户不能评论");
                } else if (VenderLoader.checkBlocked(user, VipMessageActivity.this)) {
                    // ignore
                } else if (StringUtils.isNotBlank(text)) {
                    // The draft's first argument is the current time in milliseconds; article and
                    // comment ids come from the reserved target, and the draft starts as
                    // unprocessed.
                    TextCommentDraft textDraft = new TextCommentDraft(System.currentTimeMillis(),
                            commentReservedView.getArticleId(), commentReservedView.getCommentId(), text, false,
                            UploadStat.UN_PROCESS);
                    DraftUploadService.start(VipMessageActivity.this, textDraft, false);
                    // clean comment reserved
                    commentReservedView.clear();
                } else {
                    notice("评论内容不能为空");
                }
            }
        };

        // Voice posting applies the same anonymous and blocked checks but no blank check, since
        // the content is the recorded file in dir.
        AudioRecorderView.AudioMessagePoster audioPoster = new AudioRecorderView.AudioMessagePoster() {

            @Override
            public void post(String dir, int length) {
                if (user.isAnonymous()) {
                    notice("匿名用户不能评论");
                    return;
                }
                
                if (VenderLoader.checkBlocked(user, VipMessageActivity.this))
                    return;
                
                // The reserved text, if any, goes with the recording; the format is fixed as m4a
                // and the length is passed as a string.
                final AudioCommentDraft audioDraft = new AudioCommentDraft(System.currentTimeMillis(),
                        commentReservedView.getArticleId(), commentReservedView.getCommentId(),
                        commentReservedView.getText(), "m4a", dir, length + "", UploadStat.UN_PROCESS);
                DraftUploadService.start(VipMessageActivity.this, audioDraft, false);
                commentReservedView.clear();
            }
        };

        // The third input part is passed as null; text and recording events are registered with
        // the same user the posters check.
        ChattingInputView inputView = new ChattingInputView(recorder, keyBoardInputer, null);
        inputView.registerTextInputEvent(this, user, textPoster);
        inputView.registerRecordingEvent(this, user, application.getSystemManager().getAppAudioDir(), audioPoster);
    }

    /**
     * Leaving the screen releases the audio players and drops the reserved reply target, so a
     * comment posted after returning has no earlier target.
     */
    @Override
    public void onPause() {
        super.onPause();
        audioPlayMap.recycle();
        commentReservedView.clear();
    }

    @Override
    public void btnActionHeaderRight0(View btn) {
        // Clearing the list is not offered; the right header button only shows a notice.
        notice("暂不支持清空");
    }

    /**
     * newget true reloads from scratch; false asks the liked manager for more and reads the newly
     * added tail of its card link.
     */
    private void reloadMyLiked(boolean newget) {
        executingTask = new MyLikeLoader(newget)
                .setCallback(new LikeCallback() {
                    @Override
                    public void handle(boolean newget, CardLink cardLink,
                                       int newCount, Exception e) {
                        // A null card link or zero new items counts as nothing loaded: the list
                        // stays as is, the footer is reset from its current size and an error, if
                        // any, is shown.
                        if (newCount == 0 || cardLink == null) {
                            resetFooter(adapter.getList());
                            if (e != null) {
                                notice("获取喜欢失败:" + e.getMessage());
                            }
                        } else {
                            List<LikedArticle> result = new ArrayList<LikedArticle>(
                                    0);
                            // A fresh list is read from index 0; a load-more reads the newCount
                            // atoms at the end of the card link, which are the new ones.
                            for (int i = 0; i < newCount; i++) {
                                // Example: after a load-more the card link holds 25 atoms and
                                // newCount is 5, so indices 20 to 24 are read; on a fresh load
                                // newCount equals the link's size and indices 0 to size-1 are
                                // read.
                                CardMetaAtom atom = cardLink.getAtom(newget ? i : cardLink.size() - newCount + i);
                                result.add(new LikedArticle(atom.getArticle(),
                                        atom.getHotCount()));
                            }
                            // A load-more appends to the rows already shown; a fresh load replaces
                            // them and scrolls back to the top.
                            if (!newget)
                                adapter.append(result);
                            else {
                                adapter.setList(result);
                                if (newCount > 0)
                                    listView.getRefreshableView().setSelection(0);
                            }

                            // The card link itself reports whether more exist; if so the footer
                            // gets a load-more listener that calls this method with newget false.
                            if (!cardLink.noMore()) {
                                resetFooter(adapter.getList());
                            } else {
                                listView.setNoMoreData();
                            }
                        }
                        completeRefresh();
                    }
                }).execute();
    }

    /**
     * Loads one page of the user's own comments; page 0 replaces the list and any higher page
     * appends.
     */
    private void reloadCommentList(final int page) {
        executingTask = new MyCommentLoader().setCallback(new MyCommentCallback() {
            @Override
            public void handle(List<MyCommentBvo> bvos, Exception e) {
                // A null list means the load failed; an empty list is still a success.
                if (bvos == null) {
                    // Load-more asks for the failed page again.
                    resetFooter(page - 1, adapter.getList());
                    if (e != null)
                        notice("获取评论失败:" + e.getMessage());
                } else {
                    // Only a page above 0 appends, so a refresh always starts the list over.
                    if (page != 0) {
                        adapter.append(bvos);
                    } else {
                        adapter.setList(bvos);
                        if (bvos.size() > 0) {
                            listView.getRefreshableView().setSelection(0);
                        }
                    }

                    // A full page is taken to mean another may follow. Example: with 40 comments,
                    // pages 0 and 1 return 20 each and keep load-more on; page 2 returns 0, which
                    // is below 20 and ends paging.
                    if (bvos.size() >= PAGE_SIZE) {
                        resetFooter(page, adapter.getList());
                    } else {
                        listView.setNoMoreData();
                    }
                }
                // Ends the pull-to-refresh animation after success or failure; after a load-more
                // it does nothing.
                completeRefresh();
            }
        }).execute("" + page, "" + PAGE_SIZE);
    }

    /**
     * Footer for page-numbered lists: an empty or null list shows no-more-data, otherwise
     * load-more requests page + 1.
     */
    private void resetFooter(final int page, List list) {
        if (list != null) {
            if (list.size() == 0)
                listView.setNoMoreData();
            else {
                // Load-more is refused while a task is running or a refresh is showing; returning
                // false tells the list nothing was started.
                listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
                    @Override
                    public boolean onLoadMore() {
                        if (!isDataLoading() && !isRefreshing()) {
                            reloadCommentList(page + 1);
                            return true;
                        }

                        return false;
                    }
                });
            }
        } else {
            listView.setNoMoreData();
        }
    }

    /**
     * Footer for the liked list: same rules as the paged version, but load-more calls
     * reloadMyLiked(false) and needs no page number.
     */
    private void resetFooter(List list) {
        if (list != null) {
            if (list.size() == 0)
                listView.setNoMoreData();
            else {
                listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
                    @Override
                    public boolean onLoadMore() {
                        if (!isDataLoading() && !isRefreshing()) {
                            reloadMyLiked(false);
                            return true;
                        }

                        return false;
                    }
                });
            }
        } else {
            listView.setNoMoreData();
        }
    }

    /**
     * Loading means the list is in its load-more state or the last started task has not finished;
     * a task that is still pending also counts.
     */
    private boolean isDataLoading() {
        return listView.isLoadingMore() || (executingTask != null && executingTask.getStatus() != AsyncTask.Status.FINISHED);
    }

    private boolean isRefreshing() {
        return listView.isRefreshing();
    }

    /**
     * cancel(true) may interrupt the background thread; a finished or missing task is left alone.
     */
    private void cancelTask() {
        if (executingTask != null && executingTask.getStatus() != AsyncTask.Status.FINISHED) {
            executingTask.cancel(true);
        }
    }

    /**
     * Safe to call after any load, since it acts only while the refresh animation is showing.
     */
    private void completeRefresh() {
        if (isRefreshing())
            listView.onRefreshComplete();
    }

    /**
     * Used when a refresh arrives during a load: the running task is cancelled and the new refresh
     * is ended without loading.
     */
    private void cancelLoading() {
        cancelTask();
        completeRefresh();
    }

    /**
     * Loads replies to the user's comments from the server's cursor; next 0 means the first page,
     * and the cursor is sent as a string.
     */
    private void reloadComments(ContentProviderTemplateMethod.ExcuteType type, final long next) {
        executingTask = new Comment2MeLoader(type, next + "", PAGE_SIZE, userId).setCallback(new Callback() {
            @Override
            public void handle(CommentMessageListBvo commentMessageListBvo, Exception e) {
                // A null body or null item list is a failure; the footer keeps the same cursor so
                // load-more retries the same page.
                if (commentMessageListBvo == null || commentMessageListBvo.getItems() == null) {
                    resetFooter(next, adapter.getList());
                    if (e != null)
                        notice("获取评论失败:" + e.getMessage());
                } else {
                    // Any nonzero cursor is a continuation and appends; 0 replaces the list and
                    // scrolls to the top.
                    if (next != 0)
                        adapter.append(commentMessageListBvo.getItems());
                    else {
                        adapter.setList(commentMessageListBvo.getItems());
                        if (commentMessageListBvo.getItems().size() > 0)
                            listView.getRefreshableView().setSelection(0);
                    }
                    // The server returns -1 as the next cursor when no more pages exist.
                    if (commentMessageListBvo.getNext() != -1) {
                        resetFooter(commentMessageListBvo.getNext(), adapter.getList());
                    } else {
                        listView.setNoMoreData();
                    }
                }
                completeRefresh();
            }

        }).execute();
    }

    /**
     * Footer for cursor-paged lists, used by both replies and messages.
     */
    private void resetFooter(final long next, List list) {
        if (list != null) {
            if (list.size() == 0)
                listView.setNoMoreData();
            else {
                listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
                    @Override
                    public boolean onLoadMore() {
                        if (!isDataLoading() && !isRefreshing()) {
                            // Load-more always uses REMOTE_ONLY, so only the first page can come
                            // from the cache; types other than reply_comment go to the message
                            // loader.
                            if (type == PersonalAdapter.Type.reply_comment) {
                                reloadComments(ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY, next);
                            } else {
                                reloadMessages(ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY, next);
                            }
                            return true;
                        } else
                            return false;
                    }
                });
            }
        } else {
            listView.setNoMoreData();
        }
    }

    /**
     * Same flow as reloadComments, but for messages to the user, with its own loader and error
     * notice.
     */
    private void reloadMessages(ContentProviderTemplateMethod.ExcuteType type, final long next) {
        executingTask = new MessageLoader(type, next + "", PAGE_SIZE, userId).setCallback(new MessageCallback() {
            @Override
            public void handle(Message2MeListBvo message2MeListBvo, Exception e) {
                if (message2MeListBvo == null || message2MeListBvo.getItems() == null) {
                    resetFooter(next, adapter.getList());
                    if (e != null)
                        notice("获取消息失败:" + e.getMessage());
                } else {
                    if (next != 0)
                        adapter.append(message2MeListBvo.getItems());
                    else {
                        adapter.setList(message2MeListBvo.getItems());
                        if (message2MeListBvo.getItems().size() > 0)
                            listView.getRefreshableView().setSelection(0);
                    }
                    if (message2MeListBvo.getNext() != -1) {
                        resetFooter(message2MeListBvo.getNext(), adapter.getList());
                    } else {
                        listView.setNoMoreData();
                    }
                }
                completeRefresh();
            }

        }).execute();
    }

    /**
     * Receives a liked-articles result on the UI thread: the mode, the whole card link, how many
     * atoms are new, and any error.
     */
    public interface LikeCallback {
        void handle(boolean newget, CardLink cardLink, int newCount,
                    Exception e);
    }

    /**
     * Carries a liked-articles result from the background thread to onPostExecute; newCount stays
     * 0 and exception stays null unless set.
     */
    private class LikeResult {
        boolean newget;
        CardLink cardLink;
        int newCount;
        Exception exception;
    }

    /**
     * Background loader for liked articles; the result holds the manager's full card link, and
     * newCount marks how many of its atoms are new.
     */
    private class MyLikeLoader extends AsyncTask<Void, Void, LikeResult> {

        private boolean loadNew;
        LikeCallback callback;

        public MyLikeLoader(boolean loadNew) {
            this.loadNew = loadNew;
        }

        public MyLikeLoader setCallback(LikeCallback callback) {
            this.callback = callback;
            return this;
        }

        @Override
        protected LikeResult doInBackground(Void... params) {
            LikeResult likeResult = new LikeResult();
            likeResult.newget = loadNew;

            // A fresh load replaces the card link, so every atom in it is new.
            if (loadNew) {
                if (!isCancelled()) {
                    try {
                        likeResult.cardLink = zhiyueModel.getMyLikedManager()
                                .getNewRemote(zhiyueModel.getUser().getId());
                        if (likeResult.cardLink != null)
                            likeResult.newCount = likeResult.cardLink.size();
                    } catch (DataParserException e) {
                        likeResult.exception = e;
                    } catch (HttpException e) {
                        likeResult.exception = e;
                    } catch (NetworkUnusableException e) {
                        likeResult.exception = e;
                    } catch (IOException e) {
                        likeResult.exception = e;
                    }
                }
            } else {
                if (!isCancelled()) {
                    try {
                        // A load-more returns only the number of atoms added; the link itself is
                        // read afterwards.
                        likeResult.newCount = zhiyueModel.getMyLikedManager()
                                .getMore();
                    } catch (DataParserException e) {
                        likeResult.exception = e;
                    } catch (HttpException e) {
                        likeResult.exception = e;
                    } catch (NetworkUnusableException e) {
                        likeResult.exception = e;
                    } catch (IOException e) {
                        likeResult.exception = e;
                    }
                }
                // The link is read even when getMore failed; newCount then stays 0, so the
                // callback treats the load as failed and shows the error.
                if (!isCancelled()) {
                    likeResult.cardLink = zhiyueModel.getMyLikedManager()
                            .getData();
                }
            }

            return likeResult;
        }

        /**
         * Cancelled loaders skip the callback, so a superseded load never touches the adapter.
         */
        @Override
        protected void onPostExecute(LikeResult result) {
            super.onPostExecute(result);
            if (callback != null && !isCancelled())
                callback.handle(result.newget, result.cardLink,
                        result.newCount, result.exception);
        }

    }

    /**
     * Receives one page of the user's own comments, or null and the error when loading failed.
     */
    public interface MyCommentCallback {
        void handle(List<MyCommentBvo> bvos, Exception e);
    }

    /**
     * Pairs a page of the user's comments with the error; exactly one of the two is set by the
     * loader.
     */
    class MyCommentResult {
        List<MyCommentBvo> bvos;
        Exception e;

        public MyCommentResult(List<MyCommentBvo> bvos, Exception e) {
            this.bvos = bvos;
            this.e = e;
        }
    }

    /**
     * Background loader for the user's own comments; execute takes the page number and page size
     * as strings.
     */
    private class MyCommentLoader extends AsyncTask<String, Void, MyCommentResult> {
        MyCommentCallback callback;

        public MyCommentLoader setCallback(MyCommentCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Only parser and HTTP errors are turned into a failed result here.
         */
        @Override
        protected MyCommentResult doInBackground(String... params) {
            MyCommentResult result = null;
            try {
                // params[0] is the page number and params[1] the page size, as passed by
                // reloadCommentList.
                List<MyCommentBvo> bvos = zhiyueModel.getMyComments(params[0], params[1]);
                result = new MyCommentResult(bvos, null);
            } catch (DataParserException e) {
                result = new MyCommentResult(null, e);
            } catch (HttpException e) {
                result = new MyCommentResult(null, e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(MyCommentResult result) {
            super.onPostExecute(result);
            if (callback != null && !isCancelled())
                callback.handle(result.bvos, result.e);
        }
    }

    /**
     * Receives a page of replies, or null and the error when loading failed.
     */
    public interface Callback {
        void handle(CommentMessageListBvo commentMessageListBvo, Exception e);
    }

    /**
     * Pairs a page of replies with the error; the loader sets one or the other.
     */
    class Result {
        CommentMessageListBvo commentMessageListBvo;
        Exception e;

        public Result(CommentMessageListBvo commentMessageListBvo, Exception e) {
            this.commentMessageListBvo = commentMessageListBvo;
            this.e = e;
        }
    }

    /**
     * Background loader for replies to the user's comments; the execute type decides whether the
     * cache or the server is tried first.
     */
    private class Comment2MeLoader extends AsyncTask<Void, Void, Result> {
        ContentProviderTemplateMethod.ExcuteType type;
        final String next;
        final int size;
        final String userId;
        Callback callback;

        public Comment2MeLoader(ContentProviderTemplateMethod.ExcuteType type, String next, int size, String userId) {
            this.type = type;
            this.next = next;
            this.size = size;
            this.userId = userId;
        }

        public Comment2MeLoader setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Parser, HTTP, no-network and I/O errors all become a result with a null body and the
         * error.
         */
        @Override
        protected Result doInBackground(Void... params) {
            Result result = null;
            try {
                CommentMessageListBvo commentMessageListBvo = zhiyueModel.getComment2Me(type, next, size, userId);
                result = new Result(commentMessageListBvo, null);
            } catch (DataParserException e) {
                result = new Result(null, e);
            } catch (HttpException e) {
                result = new Result(null, e);
            } catch (NetworkUnusableException e) {
                result = new Result(null, e);
            } catch (IOException e) {
                result = new Result(null, e);
            }

            return result;
        }

        /**
         * The callback runs only when the task was not cancelled.
         */
        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (callback != null && !isCancelled()) {
                callback.handle(result.commentMessageListBvo, result.e);
            }
        }
    }

    /**
     * Receives a page of messages to the user, or null and the error when loading failed.
     */
    public interface MessageCallback {
        void handle(Message2MeListBvo message2MeListBvo, Exception e);
    }

    /**
     * Pairs a page of messages with the error; the loader sets one or the other.
     */
    class MessageResult {
        Message2MeListBvo message2MeListBvo;
        Exception e;

        public MessageResult(Message2MeListBvo message2MeListBvo, Exception e) {
            this.message2MeListBvo = message2MeListBvo;
            this.e = e;
        }
    }

    /**
     * Background loader for messages to the user; it works like Comment2MeLoader but calls the
     * message source.
     */
    private class MessageLoader extends AsyncTask<Void, Void, MessageResult> {
        ContentProviderTemplateMethod.ExcuteType type;
        final String next;
        final int size;
        final String userId;
        MessageCallback callback;

        public MessageLoader(ContentProviderTemplateMethod.ExcuteType type, String next, int size, String userId) {
            this.type = type;
            this.next = next;
            this.size = size;
            this.userId = userId;
        }

        public MessageLoader setCallback(MessageCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * The same four error kinds as the reply loader become a result with a null body.
         */
        @Override
        protected MessageResult doInBackground(Void... params) {
            MessageResult result = null;
            try {
                Message2MeListBvo message2MeListBvo = zhiyueModel.getMessage2Me(type, next, size, userId);
                result = new MessageResult(message2MeListBvo, null);
            } catch (DataParserException e) {
                result = new MessageResult(null, e);
            } catch (HttpException e) {
                result = new MessageResult(null, e);
            } catch (NetworkUnusableException e) {
                result = new MessageResult(null, e);
            } catch (IOException e) {
                result = new MessageResult(null, e);
            }

            return result;
        }

        /**
         * A cancelled loader does not deliver its result, matching the other loaders.
         */
        @Override
        protected void onPostExecute(MessageResult result) {
            super.onPostExecute(result);
            if (callback != null && !isCancelled()) {
                callback.handle(result.message2MeListBvo, result.e);
            }
        }
    }
}
