/*
 * Reads and changes the tag set stored on the server for the current user, chosen by the action
 * string given at construction. execute checks the user id and branches on GET, SET, ADD, REMOVE
 * or REMOVE_ALL. Each of set, add and remove is followed by a fresh fetch, so the callback
 * receives the tag set as the server holds it afterwards. Errors go through notifyError, which
 * turns server codes into result codes, and all results reach the callback through notifyCallback
 * on the UI thread.
 */
package com.cynovio.android.push.flow;

import android.content.Context;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.push.CynoVioPushConfiguration;
import com.cynovio.android.push.CynoVioPushException;
import com.cynovio.android.push.CynoVioPushInstance;
import com.cynovio.android.push.PushResult;
import com.cynovio.android.push.api.ApiCallback;
import com.cynovio.android.push.api.PushApiClient;
import com.cynovio.android.push.api.UserTagRequest;
import com.cynovio.android.push.tag.UserTagCallback;
import com.cynovio.android.util.TextUtil;
import com.cynovio.android.util.UiThreadHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * 사용자 태그(Tagging) API 호출을 처리한다.
 */
public class UserTagFlow implements Flow {

    private final Context context;
    private final CynoVioPushInstance instance;
    /**
     * Must be non-null, since execute calls equals on it; an unmatched value is reported as 106.
     */
    private final String action;
    /**
     * May be null or empty; for SET that means clearing all tags, and REMOVE_ALL builds its own
     * request from the fetched tags instead.
     */
    private final Set<String> tags;
    private final UserTagCallback callback;

    public UserTagFlow(Context context, CynoVioPushInstance instance, String action, Set<String> tags, UserTagCallback callback) {
        this.context = context;
        this.instance = instance;
        this.action = action;
        this.tags = tags;
        this.callback = callback;
    }

    @Override
    public void execute() {

        final String userId = instance.getUserId();

        // Tags are stored per user, so without a user id the flow stops with 102 and sends no
        // request.
        if (TextUtil.isEmpty(userId)) {
            notifyCallback(new PushResult(102, "User ID is not set."), null);
            return;
        }

        final CynoVioPushConfiguration configuration = instance.getConfiguration();
        final String appKey = configuration.getAppKey();
        final ServiceZone serviceZone = configuration.getServiceZone();
        final UserTagRequest request = new UserTagRequest(userId, tags);

        if (action.equals("GET")) {
            fetchTags(appKey, serviceZone, request);
        } else if (action.equals("SET")) {
            // SET with null or no tags is carried out as remove-all, so the callback gets an empty
            // set instead of a set request being sent.
            if (tags != null && tags.size() > 0) {
                setTags(appKey, serviceZone, request);
            } else {
                removeAllTags(appKey, serviceZone, request);
            }
        } else if (action.equals("ADD")) {
            addTags(appKey, serviceZone, request);
        } else if (action.equals("REMOVE")) {
            removeTags(appKey, serviceZone, request);
        } else if (action.equals("REMOVE_ALL")) {
            removeAllTags(appKey, serviceZone, request);
        } else {
            notifyCallback(new PushResult(106, "Unknown user tag action."), null);
        }
    }

    private void fetchTags(final String appKey, final ServiceZone serviceZone, final UserTagRequest request) {

        final PushApiClient helper = new PushApiClient(context, serviceZone);

        helper.getUserTags(appKey, request, new ApiCallback<Set<String>>() {
            @Override
            public void onSuccess(Set<String> tags) {
                notifyCallback(PushResult.newSuccess(), tags);
            }

            @Override
            public void onFailure(CynoVioPushException e) {
                notifyError(e);
            }
        });
    }

    private void setTags(final String appKey, final ServiceZone serviceZone, final UserTagRequest request) {
        final PushApiClient helper = new PushApiClient(context, serviceZone);

        helper.setUserTags(appKey, request, new ApiCallback<Set<String>>() {
            @Override
            public void onSuccess(Set<String> nullTags) {
                // The set call's own result is ignored; the follow-up fetch supplies the tags the
                // callback gets.
                fetchTags(appKey, serviceZone, request);
            }

            @Override
            public void onFailure(CynoVioPushException e) {
                notifyError(e);
            }
        });
    }

    private void addTags(final String appKey, final ServiceZone serviceZone, final UserTagRequest request) {
        final PushApiClient helper = new PushApiClient(context, serviceZone);

        helper.addUserTags(appKey, request, new ApiCallback<Set<String>>() {
            @Override
            public void onSuccess(Set<String> nullTags) {
                fetchTags(appKey, serviceZone, request);
            }

            @Override
            public void onFailure(CynoVioPushException e) {
                notifyError(e);
            }
        });
    }

    private void removeTags(final String appKey, final ServiceZone serviceZone, final UserTagRequest request) {
        final PushApiClient helper = new PushApiClient(context, serviceZone);

        helper.removeUserTags(appKey, request, new ApiCallback<Set<String>>() {
            @Override
            public void onSuccess(Set<String> nullTags) {
                fetchTags(appKey, serviceZone, request);
            }

            @Override
            public void onFailure(CynoVioPushException e) {
                notifyError(e);
            }
        });
    }

    private void removeAllTags(final String appKey, final ServiceZone serviceZone, final UserTagRequest request) {
        final PushApiClient client = new PushApiClient(context, serviceZone);

        // Removal works from the server's current list: fetch it first, then remove exactly those
        // tags.
        client.getUserTags(appKey, request, new ApiCallback<Set<String>>() {
            @Override
            public void onSuccess(Set<String> result) {
                // An already empty list ends here with success and an empty set, skipping the
                // remove call.
                if (result.size() == 0) {
                    notifyCallback(PushResult.newSuccess(), new HashSet<String>());
                    return;
                }

                // 조회된 태그를 모두 삭제
                UserTagRequest tagAllRequest = new UserTagRequest(request.getUserId(), result);
                client.removeUserTags(appKey, tagAllRequest, new ApiCallback<Set<String>>() {

                    @Override
                    public void onSuccess(Set<String> nullTags) {
                        // No refetch follows removing everything; a new empty set is returned as
                        // the result.
                        notifyCallback(PushResult.newSuccess(), new HashSet<String>());
                    }

                    @Override
                    public void onFailure(CynoVioPushException e) {
                        notifyError(e);
                    }

                });
            }

            @Override
            public void onFailure(CynoVioPushException e) {
                notifyError(e);
            }
        });
    }

    private void notifyError(CynoVioPushException e) {
        int resultCode;
        String message = e.getMessage();

        // Server code 40401 means the user has no record and is reported as 102 with a fixed
        // message; other codes become 104 with the server's message.
        if (e.getCode() == 40401) {
            resultCode = 102;
            message = "UserId not found.";
        } else if (e.getCode() == 40401) {
            resultCode = 106;
        } else {
            resultCode = 104;
        }

        notifyCallback(new PushResult(resultCode, message, e), null);
    }

    private void notifyCallback(final PushResult result, final Set<String> tags) {
        // Posting to the UI thread delivers every result to onResult on the same thread, including
        // the early 102 and 106 ones.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result, tags);
            }
        });
    }

}
