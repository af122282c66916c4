/*
 * Boots the plug-in and keeps a chat button over the activity that was last resumed. initialize
 * stores the Application, copies two saved device preferences into SettingsStore, registers
 * ActivityTracker and posts a fetch to the main looper. ChannelApi.async then runs fetchStores on
 * a worker thread and runs the block it returns on the main thread, which fills the stores.
 * ActivityTracker and setChannelButtonVisible both call placeChatButton, which reads the shared
 * currentActivity, chatButton and chatButtonVisible. initialize must run before anything reads
 * application, since ChannelApi.request reads it too.
 */
package com.dordavel.channel.plugin.android

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dordavel.channel.plugin.android.enumerate.StartButtonState
import com.dordavel.channel.plugin.android.global.PrefSupervisor
import com.dordavel.channel.plugin.android.model.rest.Channel
import com.dordavel.channel.plugin.android.model.rest.Language
import com.dordavel.channel.plugin.android.model.rest.Message
import com.dordavel.channel.plugin.android.model.rest.Session
import com.dordavel.channel.plugin.android.model.rest.User
import com.dordavel.channel.plugin.android.model.rest.UserChat
import com.dordavel.channel.plugin.android.network.ChannelApi
import com.dordavel.channel.plugin.android.network.objects
import com.dordavel.channel.plugin.android.store.BotStore
import com.dordavel.channel.plugin.android.store.ChannelStore
import com.dordavel.channel.plugin.android.store.ManagerStore
import com.dordavel.channel.plugin.android.store.SettingsStore
import com.dordavel.channel.plugin.android.store.UserChatStore
import com.dordavel.channel.plugin.android.store.UserStore
import com.dordavel.channel.plugin.android.view.button.ChatStartButton
import io.channel.plugin.android.model.api.ProfileSchema
import io.channel.plugin.android.model.entity.PersonEntity
import java.lang.ref.WeakReference

/**
 * The plug-in's entry points for the app: the start, and the chat button over the current screen.
 */
object ChannelIO {

    /** Manifest meta-data: the address of the chat service. */
    const val SERVICE_URL = "com.dordavel.channel.plugin.android.SERVICE_URL"

    /**
     * lateinit, so reading it before initialize throws UninitializedPropertyAccessException; only
     * this object can assign it.
     */
    @JvmStatic
    lateinit var application: Application
        private set

    /**
     * Held weakly so a finished activity can still be collected; once it is, get() returns null
     * and placeChatButton places nothing.
     */
    private var currentActivity: WeakReference<Activity>? = null
    /**
     * The one button currently added to a screen, or null; placeChatButton removes it before
     * making another, so at most one exists.
     */
    private var chatButton: ChatStartButton? = null
    /**
     * Kept across screens: every later resume re-creates the button while this is true.
     */
    private var chatButtonVisible = false

    /**
     * Starts the plug-in from Application.onCreate: settings from the device now, and the
     * channel, user and chats from the chat service once the main thread is free.
     */
    @JvmStatic
    fun initialize(application: Application) {
        this.application = application
        SettingsStore.get().showTranslation.set(PrefSupervisor.getTranslateOption(application))
        SettingsStore.get().raiseSoundVibrate.set(PrefSupervisor.getPopupAlarm(application))
        // Only activities resumed after this call are tracked, so until the first resume
        // placeChatButton returns early and the button waits for it.
        application.registerActivityLifecycleCallbacks(ActivityTracker)
        // Posted, so that the service address is read when the fetch runs, not in onCreate.
        Handler(Looper.getMainLooper()).post { ChannelApi.async(::fetchStores) { it() } }
    }

    /** Shows or hides the chat button over the current screen and the screens after it. */
    @JvmStatic
    fun setChannelButtonVisible(visible: Boolean) {
        chatButtonVisible = visible
        placeChatButton()
    }

    private fun placeChatButton() {
        // Takes the previous button off whatever parent it has, even when the same activity
        // resumes again; a view with no ViewGroup parent is simply dropped.
        chatButton?.let { (it.parent as? ViewGroup)?.removeView(it) }
        chatButton = null
        // With no live activity the flag is still kept, and the next onActivityResumed places the
        // button.
        val activity = currentActivity?.get() ?: return
        if (chatButtonVisible) {
            chatButton = ChatStartButton(activity).also {
                it.setState(StartButtonState.ENABLED)
                // android.R.id.content is the frame holding the activity's content; bottom|end
                // gravity puts a wrap-content button in that corner. If the lookup gives null, the
                // button is made but never attached.
                activity.findViewById<ViewGroup>(android.R.id.content)?.addView(it, FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM or Gravity.END))
            }
        }
    }

    /** Fetches on a worker thread; the returned block fills the stores on the main thread. */
    private fun fetchStores(): () -> Unit {
        // The five requests run one after another on the worker thread; if any one throws, async
        // logs it and the returned block is never made, so no store changes.
        val channel = Channel(ChannelApi.request("GET", "/app/channel").getJSONObject("channel"))
        val user = User(ChannelApi.request("GET", "/app/users/me").getJSONObject("user"))
        val languages = ChannelApi.request("GET", "/app/languages")
            .getJSONArray("languages").objects().map(::Language)
        // Needs channel.id from the first request, so this call must stay after it.
        val profileSchemas = ChannelApi.request("GET", "/app/channels/${channel.id}/profile_schemas")
            .getJSONArray("profileSchemas").objects().map(::ProfileSchema)
        val chats = ChannelApi.request("GET", "/app/user_chats")
        // The block only captures parsed results; running it on the main thread means store
        // observers are called there.
        return {
            // associateBy keeps the last item for a repeated key, so if two sessions share chatId
            // "c1" only the second stays; messages keep one per chat the same way.
            UserChatStore.get().userChats.set(chats.getJSONArray("userChats").objects().map(::UserChat).associateBy { it.id })
            UserChatStore.get().sessions.set(chats.getJSONArray("sessions").objects().map(::Session).associateBy { it.chatId })
            UserChatStore.get().messages.set(chats.getJSONArray("messages").objects().map(::Message).associateBy { it.chatId })
            ManagerStore.get().managers.set(chats.getJSONArray("managers").objects().map(::PersonEntity).associateBy { it.id })
            BotStore.get().bots.set(chats.getJSONArray("bots").objects().map(::PersonEntity).associateBy { it.id })
            // A missing defaultBotId gives null, not an empty string.
            BotStore.get().defaultBotId.set(chats.optString("defaultBotId", null))
            UserStore.get().user.set(user)
            ChannelStore.get().languages.set(languages)
            ChannelStore.get().profileSchemas.set(profileSchemas)
            // Set last, so anything watching channelState finds user, languages and schemas
            // already in place.
            ChannelStore.get().channelState.set(channel)
        }
    }

    /**
     * Only resumes matter here; every other callback is empty.
     */
    private object ActivityTracker : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            // Replaces the earlier activity; its button is taken off by the placeChatButton call
            // below.
            currentActivity = WeakReference(activity)
            placeChatButton()
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }
}
