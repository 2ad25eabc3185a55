package com.rensano.kb.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rensano.kb.R;
import com.rensano.kb.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picks hobbies from the choices of the string-array hobby_choices. Started with the current tags
 * as extra data_type (a JSON list of lists, the first list the chosen hobbies; "" for none), it
 * shows those chosen; save returns the choice as extra hobbyTag in the same form.
 */
public class EditHobbyActivity extends BaseActivity {
    private final List<CheckBox> choices = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_hobby;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title_name)).setText(R.string.hobby_title);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.tv_save).setOnClickListener(v -> save());
    }

    @Override
    public void initData() {
        String tags = getIntent().getStringExtra("data_type");
        List<String> chosen = TextUtils.isEmpty(tags) ? Collections.<String>emptyList() : parse(tags).get(0);
        ViewGroup group = findViewById(R.id.gl_hobby);
        for (String hobby : getResources().getStringArray(R.array.hobby_choices)) {
            CheckBox choice = (CheckBox) LayoutInflater.from(this).inflate(R.layout.item_hobby_choice, group, false);
            choice.setText(hobby);
            choice.setChecked(chosen.contains(hobby));
            group.addView(choice);
            choices.add(choice);
        }
    }

    private void save() {
        List<String> chosen = new ArrayList<>();
        for (CheckBox choice : choices) {
            if (choice.isChecked()) {
                chosen.add(choice.getText().toString());
            }
        }
        setResult(Activity.RESULT_OK, new Intent().putExtra("hobbyTag", new Gson().toJson(Collections.singletonList(chosen))));
        finish();
    }

    private static List<List<String>> parse(String tags) {
        return new Gson().fromJson(tags, new TypeToken<List<List<String>>>() {
        }.getType());
    }
}
