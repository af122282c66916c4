/*
 * Builds the chat list shown to the user from the chat, manager, bot and user stores, and passes
 * it to the `apply` callback. The constructor subscribes a `Binder7` to seven store states. On
 * each run it pairs every session with its user chat and last message, picks a profile for the
 * chat, sorts the items newest first, and may cut the list to `size` with alert counts.
 * `setReading` changes how the hidden alert count is worked out and forces a new run. `unbind`
 * ends the subscription.
 */
package com.dordavel.channel.plugin.android.activity.chats.binder;

import com.dordavel.channel.plugin.android.activity.common.userchat.model.ChatItem;
import com.dordavel.channel.plugin.android.activity.common.userchat.model.UserChatItem;
import com.dordavel.channel.plugin.android.bind.Binder;
import com.dordavel.channel.plugin.android.bind.StoreBinder;
import com.dordavel.channel.plugin.android.model.rest.Message;
import com.dordavel.channel.plugin.android.model.rest.Session;
import com.dordavel.channel.plugin.android.model.rest.User;
import com.dordavel.channel.plugin.android.model.rest.UserChat;
import com.dordavel.channel.plugin.android.selector.ProfileSelector;
import com.dordavel.channel.plugin.android.store.BotStore;
import com.dordavel.channel.plugin.android.store.ManagerStore;
import com.dordavel.channel.plugin.android.store.UserChatStore;
import com.dordavel.channel.plugin.android.store.UserStore;
import com.dordavel.channel.plugin.android.store.binder.Binder7;
import com.dordavel.channel.plugin.android.store.state.EntityMapState;
import com.dordavel.channel.plugin.android.store.state.State;
import com.dordavel.com.annimon.stream.Collectors;
import com.dordavel.com.annimon.stream.Stream;
import com.dordavel.rx.functions.Action4;

import io.channel.plugin.android.model.entity.PersonEntity;

import java.util.ArrayList;
import java.util.List;

public class ChatsBinder extends Binder {

    /**
     * The subscription created in the constructor; `setReading` reruns it and `unbind` releases
     * it.
     */
    private final StoreBinder binder;
    /**
     * Read by the lambda on every run and written only by `setReading`, so a new value applies
     * from the next run on.
     */
    private boolean isReading;

    public ChatsBinder(int size, Action4<List<ChatItem>, Integer, Integer, Integer> apply) {
        EntityMapState<String, UserChat> userChats = UserChatStore.get().userChats;
        EntityMapState<String, Session> sessions = UserChatStore.get().sessions;
        EntityMapState<String, Message> messages = UserChatStore.get().messages;
        EntityMapState<String, PersonEntity> managers = ManagerStore.get().managers;
        EntityMapState<String, PersonEntity> bots = BotStore.get().bots;
        State<String> defaultBotId = BotStore.get().defaultBotId;
        State<User> user = UserStore.get().user;

        // Binder7 reruns this lambda whenever any of the seven states changes, and again on
        // rerun().
        this.binder = new Binder7<>(userChats, sessions, messages, managers,
                bots, defaultBotId, user)
                .bind((userChatMap, sessionMap, messageMap, managerMap, botMap, defaultBotIdValue, userValue) -> {
                    List<ChatItem> list = new ArrayList<>();
                    // Sessions drive the loop, so a user chat with no session is never listed; the
                    // session's chat id is the key into both the message map and the user chat
                    // map.
                    for (Session session : sessionMap.values()) {
                        Message message = messageMap.get(session.getChatId());
                        UserChat userChat = userChatMap.get(session.getChatId());

                        // A session whose user chat is not in the store is dropped, while a
                        // missing message is allowed and stays null.
                        if (userChat == null) {
                            continue;
                        }

                        PersonEntity personEntity = null;
                        if (userChat.getAssigneeId() != null) {
                            personEntity = managerMap.get(userChat.getAssigneeId());
                        }

                        // The profile is chosen in order: first the assigned manager, then the bot
                        // that sent the last message, then the default bot.
                        if (personEntity == null) {
                            if (message != null && "bot".equals(message.getPersonType()) &&
                                    message.getPersonId() != null) {
                                personEntity = botMap.get(message.getPersonId());
                            }
                        }

                        if (personEntity == null) {
                            if (defaultBotIdValue != null) {
                                personEntity = botMap.get(defaultBotIdValue);
                            }
                        }
                        // `personEntity` is still null here when none of the three lookups
                        // matched, and it is passed to `getProfile` as is.
                        list.add(new UserChatItem(userChat, message, session, ProfileSelector.getProfile(personEntity)));
                    }

                    //sort
                    List<ChatItem> newItems = Stream.of(list).sorted((f, s) ->
                            s.getUpdatedAt().compareTo(f.getUpdatedAt()))
                            .collect(Collectors.toList());

                    // A `size` of zero or less means no limit. Example: with `size` 3 and 5 items,
                    // the first 3 are shown and 2 are reported as hidden.
                    if (size > 0 && newItems.size() > size) {
                        int totalAlert = 0;
                        if (userValue != null) {
                            totalAlert = userValue.getAlert();
                        }

                        int unknownAlert;
                        // While reading, the unknown count is forced to 0 instead of being derived
                        // from the visible items.
                        if (isReading) {
                            unknownAlert = 0;//possible there is additional alert
                        } else {
                            unknownAlert = totalAlert;
                            // Example: user alert 10 and visible items with alerts 2, 0 and 3 give
                            // 10 - 5 = 5 alerts that are not on the visible items.
                            for (int i = 0; i < size; i++) {
                                unknownAlert -= newItems.get(i).getAlert();
                            }
                        }
                        // The arguments are the visible items, the number hidden, the user's total
                        // alert and the unknown alert; `subList` is a view backed by `newItems`.
                        apply.call(newItems.subList(0, size), newItems.size() - size, totalAlert, unknownAlert);
                    } else {
                        // When nothing is cut, the full list is passed and all three counts are 0.
                        apply.call(newItems, 0, 0, 0);
                    }
                });
    }

    /**
     * Runs the lambda again at once, so the new reading flag takes effect without
     * waiting for a store change.
     */
    public void setReading(boolean isReading) {
        this.isReading = isReading;
        binder.rerun();
    }

    @Override
    public void unbind() {
        // Once this is called, store changes no longer reach `apply`.
        binder.unbind();
    }
}
