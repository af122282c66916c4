/*
 * Presenter for the settings screen that reads the user and channel stores instead of making a
 * request. init binds a StoreBinder to the user and languages stores so the view receives the
 * language and unsubscribe flags. It then pushes the profile schemas once and marks the load state
 * complete.
 */
package io.channel.plugin.android.feature.settings

import com.dordavel.channel.plugin.android.bind.BindAction
import com.dordavel.channel.plugin.android.bind.StoreBinder
import com.dordavel.channel.plugin.android.enumerate.LoadState
import com.dordavel.channel.plugin.android.store.ChannelStore
import com.dordavel.channel.plugin.android.store.UserStore
import io.channel.plugin.android.base.view.BaseActivity

/**
 * Feeds the settings screen from the stores the plug-in's start filled for the channel.
 */
class SettingsPresenter(private val view: SettingsContract.View) : SettingsContract.Presenter {

    override fun init(channelId: String) {
        val user = UserStore.get().user
        val languages = ChannelStore.get().languages
        // The view must be a BaseActivity, or this cast throws ClassCastException; the binder is
        // registered under BIND_SETTINGS.
        StoreBinder({
            // When no user is loaded, nothing is sent to the view.
            user.get()?.let {
                view.onBindLanguageChange(it.language, languages.get())
                view.onUnsubscribeTextingChanged(it.unsubscribeTexting)
                view.onUnsubscribeEmailChanged(it.unsubscribeEmail)
            }
        }, user, languages).bind(view as BaseActivity<*>, BindAction.BIND_SETTINGS)
        // The schemas are read once here and not bound, so later changes to them do not reach the
        // view through this call.
        view.setFollowUpSchemas(ChannelStore.get().profileSchemas.get())
        view.onChangedLoadState(LoadState.COMPLETE)
    }
}
