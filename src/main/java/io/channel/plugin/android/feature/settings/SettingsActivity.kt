/*
 * Runs the settings screen. onCreate sets up the navigation bar, a language link, two local
 * preference switches, two unsubscribe switches that write to the user, and a version label. It
 * creates the presenter only when the channel store holds a channel. The presenter then calls back
 * through the View methods below to fill in the follow-up contact rows, the language name, the
 * unsubscribe switch states and the load state. The screen shows LOADING until the presenter
 * reports another state.
 */
package io.channel.plugin.android.feature.settings

import android.view.View
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.action.UserAction
import com.dordavel.channel.plugin.android.activity.base.navigation.GlobalNavigation
import com.dordavel.channel.plugin.android.activity.language_selector.LanguageSelectorActivity
import com.dordavel.channel.plugin.android.bind.BindAction
import com.dordavel.channel.plugin.android.databinding.ChPluginActivitySettingsBinding
import com.dordavel.channel.plugin.android.enumerate.LoadState
import com.dordavel.channel.plugin.android.global.PrefSupervisor
import com.dordavel.channel.plugin.android.model.rest.Language
import com.dordavel.channel.plugin.android.selector.UserSelector
import com.dordavel.channel.plugin.android.store.ChannelStore
import com.dordavel.channel.plugin.android.store.SettingsStore
import com.dordavel.channel.plugin.android.util.IntentUtils
import com.dordavel.channel.plugin.android.util.ParseUtils
import com.dordavel.channel.plugin.android.util.ResUtils
import com.dordavel.channel.plugin.android.view.dialog.ChannelDialog
import com.dordavel.channel.plugin.android.view.toggle.CHToggleView
import io.channel.plugin.android.base.view.BaseActivity
import io.channel.plugin.android.feature.follow_up_contact_settings.FollowUpContactSettingsActivity
import io.channel.plugin.android.model.api.ProfileSchema

class SettingsActivity : BaseActivity<ChPluginActivitySettingsBinding>(), SettingsContract.View {

    override var presenter: SettingsContract.Presenter? = null

    override fun onCreate(): Boolean {
        initNavigation()
            .activateBackpress()
            .activateBackground()
            .addButton(GlobalNavigation.Button.EXIT)
            .setTitleKey("ch.settings_and_info")

        // Only onChangedLoadState changes this state after this point, so the screen stays loading
        // until the presenter reports progress.
        binding.chLoadWrapperSettings.setLoadState(LoadState.LOADING)

        binding.chOptionSettingsLanguage.setOnClickListener {
            IntentUtils.setNextActivity(this, LanguageSelectorActivity::class.java)
                .startActivity()
        }

        // isChecked is reused for both initial switch values. The listener lambdas below declare
        // their own isChecked parameter, which hides this variable.
        var isChecked = SettingsStore.get()
            .showTranslation
            .get()

        binding.chSwitchSettingsTranslation.setChecked(isChecked)
        // Each change is written to SettingsStore and also to PrefSupervisor, so the in-memory
        // value and the saved preference stay in step.
        binding.chSwitchSettingsTranslation.setOnCheckedChangeListener { _, isChecked ->
            SettingsStore.get()
                .showTranslation
                .set(isChecked)
            PrefSupervisor.setTranslateOption(this, isChecked)
        }

        isChecked = SettingsStore.get()
            .raiseSoundVibrate
            .get()

        binding.chSwitchSettingsSoundVibrate.setChecked(isChecked)
        binding.chSwitchSettingsSoundVibrate.setOnCheckedChangeListener { _, isChecked ->
            SettingsStore.get()
                .raiseSoundVibrate
                .set(isChecked)
            PrefSupervisor.setPopupAlarm(this, isChecked)
        }

        // The switch only reacts when fromUser is true; changes made by the code do nothing
        // here.
        binding.chSwitchSettingsTextingSubscribe.setOnCheckedValueChangedListener { toggleView, unsubscribeTexting, fromUser ->
            if (fromUser) {
                // Here a checked switch means "unsubscribed". Turning it on first asks for
                // confirmation in a dialog. Turning it off writes false at once with no dialog.
                if (unsubscribeTexting) {
                    val description = ResUtils.getString("ch.settings.subscribe.mobile.description")
                    showUnsubscribeAlertDialog(
                        toggleView,
                        "unsubscribeTexting",
                        description
                    )
                } else {
                    // This field-name string must match the one given to
                    // showUnsubscribeAlertDialog above, because both paths update the same user
                    // field.
                    UserAction.updateField("unsubscribeTexting", false)
                }
            }
        }

        // Works the same way as the texting switch, but for the email field and with the email
        // description text.
        binding.chSwitchSettingsEmailSubscribe.setOnCheckedValueChangedListener { toggleView, unsubscribeEmail, fromUser ->
            if (fromUser) {
                if (unsubscribeEmail) {
                    val description = ResUtils.getString("ch.settings.subscribe.email.description")
                    showUnsubscribeAlertDialog(
                        toggleView,
                        "unsubscribeEmail",
                        description
                    )
                } else {
                    UserAction.updateField("unsubscribeEmail", false)
                }
            }
        }

        binding.chButtonSettingsEditFollowUpContact.setOnClickListener {
            IntentUtils.setNextActivity(this, FollowUpContactSettingsActivity::class.java)
                .startActivity()
        }

        // Always shows "v10.0.4". The version is a literal here and is not read from the build.
        binding.chTextSettingsVersion.text =
            String.format("v%s", "10.0.4")

        val channel = ChannelStore.get().channelState.get()
        // If the channel store has no channel, this activity creates no presenter and returns
        // false, so none of the View callbacks below are driven from here.
        return if (channel != null) {
            presenter = SettingsPresenter(this)
            presenter?.init(channel.id)
            true
        } else {
            false
        }
    }

    /**
     * "No" sets the toggle back to unchecked with setChecked(false, false), the same two-argument
     * form the presenter callbacks use. "Yes" saves the field as true and leaves the toggle
     * checked.
     */
    private fun showUnsubscribeAlertDialog(
        toggleView: CHToggleView,
        field: String,
        description: String
    ) =
        ChannelDialog(this)
            .setTitle(ResUtils.getString("ch.settings.subscribe.modal"))
            .setDescription(description)
            .addButton(
                ResUtils.getString("ch.common.no"),
                ResUtils.getColor(R.color.ch_bg_black_lighter),
                ResUtils.getColor(R.color.ch_txt_black_darkest),
                View.OnClickListener { toggleView.setChecked(false, false) }
            )
            .addButton(
                ResUtils.getString("ch.common.yes"),
                ResUtils.getColor(R.color.ch_bgtxt_navy_normal),
                ResUtils.getColor(R.color.ch_bgtxt_absolute_white_normal),
                View.OnClickListener { UserAction.updateField(field, true) }
            )
            .show()

    override fun setFollowUpSchemas(schemas: List<ProfileSchema>) {
        // If two schemas share a key, associateBy keeps the last one. The key set decides which
        // rows are shown and whether the edit button appears.
        val schemaMap = schemas.associateBy { it.key }
        val keys = schemaMap.keys

        // The block runs with the user that UserSelector supplies. The bind call on its closing
        // line registers it with this activity for BIND_USER.
        UserSelector.bindUser {
            // A missing profile or a missing key gives null, which is then passed to setValue. Any
            // other value is turned into its toString text.
            val currentName = it.profile?.get("name")?.toString()
            val currentPhoneNumber =
                it.profile?.get("mobileNumber")?.toString()
            val currentEmail = it.profile?.get("email")?.toString()

            binding.chContactEntrySettingsFollowUpName.setValue(currentName)
            // The raw mobile number is formatted by ParseUtils before it is displayed. A null
            // number is passed through to the formatter unchanged.
            binding.chContactEntrySettingsFollowUpMobileNumber.setValue(
                ParseUtils.formatPhoneNumber(
                    this,
                    currentPhoneNumber
                )
            )
            binding.chContactEntrySettingsFollowUpEmail.setValue(currentEmail)
            // Editing is offered while any schema field is not yet qualified
            binding.chButtonSettingsEditFollowUpContact.visibility =
                if (keys.any { key -> !it.isQualified(key) }) View.VISIBLE else View.GONE

            // A row is shown only when its profile key is present in the schemas, and its label
            // comes from that schema's name. For example, schemas with keys name and email leave
            // the mobile row hidden.
            binding.chContactEntrySettingsFollowUpName.also { view ->
                if (schemaMap.containsKey("name")) {
                    view.visibility = View.VISIBLE
                    view.setKey(schemaMap["name"]?.name)
                } else {
                    view.visibility = View.GONE
                }
            }
            binding.chContactEntrySettingsFollowUpMobileNumber.also { view ->
                if (schemaMap.containsKey("mobileNumber")) {
                    view.visibility = View.VISIBLE
                    view.setKey(schemaMap["mobileNumber"]?.name)
                } else {
                    view.visibility = View.GONE
                }
            }
            binding.chContactEntrySettingsFollowUpEmail.also { view ->
                if (schemaMap.containsKey("email")) {
                    view.visibility = View.VISIBLE
                    view.setKey(schemaMap["email"]?.name)
                } else {
                    view.visibility = View.GONE
                }
            }
        }.bind(this, BindAction.BIND_USER)

        // These three views depend only on whether any schema exists. They are set once per call,
        // outside the user binding, and are hidden when the list is empty.
        binding.chDividerSettingsFollowUpContact.visibility =
            if (keys.isNotEmpty()) View.VISIBLE else View.GONE
        binding.chLayoutSettingsFollowUpContactSettingsHeader.visibility =
            if (keys.isNotEmpty()) View.VISIBLE else View.GONE
        binding.chLayoutSettingsFollowUpContactSettingsDescription.visibility =
            if (keys.isNotEmpty()) View.VISIBLE else View.GONE
    }

    override fun onBindLanguageChange(userLanguage: String?, languages: List<Language>) {
        // Picks the first language whose code equals the user's. A null userLanguage, or a code
        // with no match, sets the label text to null.
        val language = languages.firstOrNull { it.code == userLanguage }
        binding.chTextSettingsLanguage.text = language?.localizedName
    }

    override fun onUnsubscribeTextingChanged(unsubscribeTexting: Boolean) {
        // Passes false as the second argument, the same form the dialog's "No" button uses, when
        // it reflects the user's saved unsubscribe state.
        binding.chSwitchSettingsTextingSubscribe.setChecked(unsubscribeTexting, false)
    }

    override fun onUnsubscribeEmailChanged(unsubscribeEmail: Boolean) {
        binding.chSwitchSettingsEmailSubscribe.setChecked(unsubscribeEmail, false)
    }

    override fun onChangedLoadState(loadState: LoadState) {
        // Forwards the presenter's state to the wrapper that was set to LOADING in onCreate.
        binding.chLoadWrapperSettings.setLoadState(loadState)
    }

}
