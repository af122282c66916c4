/*
 * Lists the channel's languages by localized name. Tapping one sends its code as the user's
 * "language" field through UserAction. The screen then closes without waiting for the service's
 * answer.
 */
package com.dordavel.channel.plugin.android.activity.language_selector;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dordavel.channel.plugin.android.action.UserAction;
import com.dordavel.channel.plugin.android.model.rest.Language;
import com.dordavel.channel.plugin.android.store.ChannelStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the languages; the one chosen becomes the user's language on the chat service.
 */
public class LanguageSelectorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once; the list stays empty if the stores have not been filled yet and does not
        // follow later changes.
        List<Language> languages = ChannelStore.get().languages.get();
        List<String> names = new ArrayList<>();
        for (Language language : languages) {
            // Names are added in the same order as languages, so a list position indexes both.
            names.add(language.getLocalizedName());
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // position comes from names, whose order matches languages, so it maps back to the
            // tapped language.
            UserAction.updateField("language", languages.get(position).getCode());
            finish();
        });
        setContentView(listView);
    }
}
