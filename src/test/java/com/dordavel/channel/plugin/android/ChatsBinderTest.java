/*
 * Checks what ChatsBinder reports through its callback as the chat and session stores change. Each
 * test builds a binder with a display size, and the lambda in bind() flattens every callback into
 * the field last as four values: the shown chats' updatedAt times, then the hidden count, total
 * and unknown values. The stores are process-wide singletons, so setUp seeds them before each
 * test, and addChat writes to them again later to make the binder report anew.
 */
package com.dordavel.channel.plugin.android;

import com.dordavel.channel.plugin.android.activity.chats.binder.ChatsBinder;
import com.dordavel.channel.plugin.android.activity.common.userchat.model.ChatItem;
import com.dordavel.channel.plugin.android.model.rest.Session;
import com.dordavel.channel.plugin.android.model.rest.User;
import com.dordavel.channel.plugin.android.model.rest.UserChat;
import com.dordavel.channel.plugin.android.store.UserChatStore;
import com.dordavel.channel.plugin.android.store.UserStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChatsBinderTest {

    private final Map<String, UserChat> chats = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    /**
     * Holds [updatedAt list, hidden, total, unknown] from the latest callback; the assertions that
     * follow bind() directly expect the binder to call back once as soon as it is built.
     */
    private List<Object> last;

    @Before
    public void setUp() throws Exception {
        // Alert counts for c1 to c4 in order, with updatedAt 10, 20, 30 and 40.
        int[] alerts = {1, 0, 2, 1};
        for (int i = 1; i <= 4; i++) {
            addChat("c" + i, i * 10, alerts[i - 1]);
        }
        // A session whose chat is not loaded is left out.
        sessions.put("x", new Session(new JSONObject("{chatId:'x', alert:5}")));
        UserChatStore.get().sessions.set(sessions);
        // The user's alert of 10 is the total the first test expects while chats are hidden.
        UserStore.get().user.set(new User(new JSONObject("{alert:10}")));
    }

    private void addChat(String id, long updatedAt, int alert) throws Exception {
        chats.put(id, new UserChat(new JSONObject("{id:'" + id + "', updatedAt:" + updatedAt + "}")));
        sessions.put(id, new Session(new JSONObject("{chatId:'" + id + "', alert:" + alert + "}")));
        // The same map is set again after each put; the assertion after addChat("c5") relies on
        // this set to reach the binder.
        UserChatStore.get().userChats.set(chats);
    }

    private ChatsBinder bind(int size) {
        return new ChatsBinder(size, (items, hidden, total, unknown) -> {
            List<Long> updated = new ArrayList<>();
            for (ChatItem item : items) {
                updated.add(item.getUpdatedAt());
            }
            // Arrays.asList makes the result compare element by element with the expected lists,
            // and the boxed counts must equal Integer values.
            last = Arrays.asList(updated, hidden, total, unknown);
        });
    }

    @Test
    public void sortsNewestFirstAndTrimsWithHiddenAndUnknownAlerts() throws Exception {
        ChatsBinder binder = bind(2);
        // c4 and c3 shown (alerts 1 + 2), two hidden, 10 - 3 alerts not shown.
        assertEquals(Arrays.asList(Arrays.asList(40L, 30L), 2, 10, 7), last);

        // While reading, the unknown count drops to 0 and the shown chats and hidden count stay
        // the same.
        binder.setReading(true);
        assertEquals(Arrays.asList(Arrays.asList(40L, 30L), 2, 10, 0), last);

        // c5 (updatedAt 50) goes first and pushes c3 out of view: three chats hidden, and unknown
        // stays 0 because reading is still set.
        addChat("c5", 50, 3);
        assertEquals(Arrays.asList(Arrays.asList(50L, 40L), 3, 10, 0), last);

        binder.unbind();
        // After unbind, last keeps the values from before c6 was added.
        addChat("c6", 60, 0);
        assertEquals(Arrays.asList(Arrays.asList(50L, 40L), 3, 10, 0), last);
    }

    @Test
    public void reportsEverythingAndNoCountsWhenNothingIsHidden() {
        // A size of 0 shows all four chats, newest first, and reports zero for hidden, total and
        // unknown.
        bind(0).unbind();
        assertEquals(Arrays.asList(Arrays.asList(40L, 30L, 20L, 10L), 0, 0, 0), last);
        bind(4).unbind();
        assertEquals(Arrays.asList(Arrays.asList(40L, 30L, 20L, 10L), 0, 0, 0), last);
    }
}
