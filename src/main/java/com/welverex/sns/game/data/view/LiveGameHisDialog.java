/*
 * Shows a list of history strings in a vertical RecyclerView inside a dialog. The constructor sets
 * the layout and binds the views with ButterKnife. It stores the context and then creates the
 * adapter, because initView needs both the bound RecyclerView and the context. Callers pass new
 * data through setHisListChange.
 */
package com.welverex.sns.game.data.view;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welverex.sns.R;
import com.welverex.sns.game.data.adapter.HistryAdapter;

import java.util.List;

/**
 * 历史记录dialog
 */
public class LiveGameHisDialog extends AppCompatDialog {
    @BindView(R.id.live_game_history_content)
    RecyclerView liveGameHistoryContent;
    @BindView(R.id.live_game_history_close)
    ImageView liveGameHistoryClose;

    private Context context;
    private HistryAdapter adapter;

    public LiveGameHisDialog(Context context) {
        super(context, R.style.MultpleDialog_No_Full);
        setContentView(R.layout.live_game_history);
        ButterKnife.bind(this);
        // Must be set before initView, which uses context for the layout manager and the adapter.
        this.context = context;
        initView();
    }

    @OnClick(R.id.live_game_history_close)
    public void onCancle() {
        dismiss();
    }

    private void initView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        liveGameHistoryContent.setLayoutManager(layoutManager);
        adapter = new HistryAdapter(context);
        liveGameHistoryContent.setAdapter(adapter);
    }

    /**
     * Hands the list to the adapter. The adapter is created in the constructor, so this works at
     * any time after construction.
     */
    public void setHisListChange(List<String> list) {
        adapter.setDataList(list);
    }
}
