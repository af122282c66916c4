/*
 * Typed references to the views of the settings layout. inflate inflates the layout with no parent
 * and hands it to bind, which casts the root and passes it to the constructor. The constructor
 * looks up each child by id under that root. The root itself serves as both chLoadWrapperSettings
 * and getRoot, so there is no separate root field.
 */
package com.dordavel.channel.plugin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.view.layout.LoadWrapperLayout;
import com.dordavel.channel.plugin.android.view.toggle.CHToggleView;

import io.channel.plugin.android.view.ContactEntryView;

/**
 * View binding for ch_plugin_activity_settings, whose root is the load wrapper.
 */
public final class ChPluginActivitySettingsBinding implements ViewBinding {

  /**
   * The root view itself, also returned by getRoot.
   */
  @NonNull
  public final LoadWrapperLayout chLoadWrapperSettings;

  /**
   * The language row; chTextSettingsLanguage below is the text inside it.
   */
  @NonNull
  public final LinearLayout chOptionSettingsLanguage;

  @NonNull
  public final TextView chTextSettingsLanguage;

  /**
   * Translation and sound-vibrate are plain Switch widgets, unlike the two subscribe toggles.
   */
  @NonNull
  public final Switch chSwitchSettingsTranslation;

  @NonNull
  public final Switch chSwitchSettingsSoundVibrate;

  /**
   * The texting and email subscribe toggles are CHToggleView, not Switch, so they are driven
   * through that view's own API.
   */
  @NonNull
  public final CHToggleView chSwitchSettingsTextingSubscribe;

  @NonNull
  public final CHToggleView chSwitchSettingsEmailSubscribe;

  @NonNull
  public final Button chButtonSettingsEditFollowUpContact;

  @NonNull
  public final TextView chTextSettingsVersion;

  /**
   * Three contact entries for the follow-up contact's name, mobile number and email, under the
   * header, description and divider fields further down.
   */
  @NonNull
  public final ContactEntryView chContactEntrySettingsFollowUpName;

  @NonNull
  public final ContactEntryView chContactEntrySettingsFollowUpMobileNumber;

  @NonNull
  public final ContactEntryView chContactEntrySettingsFollowUpEmail;

  @NonNull
  public final View chDividerSettingsFollowUpContact;

  @NonNull
  public final TextView chLayoutSettingsFollowUpContactSettingsHeader;

  @NonNull
  public final TextView chLayoutSettingsFollowUpContactSettingsDescription;

  private ChPluginActivitySettingsBinding(@NonNull LoadWrapperLayout rootView) {
    // Every other field is found under this root; findViewById returns null for an id that is
    // absent, and nothing here checks that.
    chLoadWrapperSettings = rootView;
    chOptionSettingsLanguage = rootView.findViewById(R.id.ch_option_settings_language);
    chTextSettingsLanguage = rootView.findViewById(R.id.ch_text_settings_language);
    chSwitchSettingsTranslation = rootView.findViewById(R.id.ch_switch_settings_translation);
    chSwitchSettingsSoundVibrate = rootView.findViewById(R.id.ch_switch_settings_sound_vibrate);
    chSwitchSettingsTextingSubscribe = rootView.findViewById(R.id.ch_switch_settings_texting_subscribe);
    chSwitchSettingsEmailSubscribe = rootView.findViewById(R.id.ch_switch_settings_email_subscribe);
    chButtonSettingsEditFollowUpContact = rootView.findViewById(R.id.ch_button_settings_edit_follow_up_contact);
    chTextSettingsVersion = rootView.findViewById(R.id.ch_text_settings_version);
    chContactEntrySettingsFollowUpName = rootView.findViewById(R.id.ch_contact_entry_settings_follow_up_name);
    chContactEntrySettingsFollowUpMobileNumber = rootView.findViewById(R.id.ch_contact_entry_settings_follow_up_mobile_number);
    chContactEntrySettingsFollowUpEmail = rootView.findViewById(R.id.ch_contact_entry_settings_follow_up_email);
    chDividerSettingsFollowUpContact = rootView.findViewById(R.id.ch_divider_settings_follow_up_contact);
    chLayoutSettingsFollowUpContactSettingsHeader = rootView.findViewById(R.id.ch_layout_settings_follow_up_contact_settings_header);
    chLayoutSettingsFollowUpContactSettingsDescription = rootView.findViewById(R.id.ch_layout_settings_follow_up_contact_settings_description);
  }

  /**
   * Returns the LoadWrapperLayout type instead of View, so callers need no cast.
   */
  @Override
  @NonNull
  public LoadWrapperLayout getRoot() {
    return chLoadWrapperSettings;
  }

  @NonNull
  public static ChPluginActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and attachToParent false, the root is not added anywhere; the caller
    // places it, usually with setContentView.
    return bind(inflater.inflate(R.layout.ch_plugin_activity_settings, null, false));
  }

  @NonNull
  public static ChPluginActivitySettingsBinding bind(@NonNull View rootView) {
    // Throws ClassCastException if the given view is not a LoadWrapperLayout.
    return new ChPluginActivitySettingsBinding((LoadWrapperLayout) rootView);
  }
}
