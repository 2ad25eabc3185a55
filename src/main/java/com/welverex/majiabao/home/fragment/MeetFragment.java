/*
 * Runs a meeting screen with two panes. One is a circle of up to six randomly chosen nearby users,
 * who can be selected and greeted in one request; the other is a message board backed by a server
 * history that can be posted to. initView assigns the views and initData wires listeners and
 * starts the first loads, so initView has to run first. circleUsers and the circle's selection
 * indices are shared state: each index points into circleUsers, and every reload replaces both
 * together. Each reply is parsed with Gson; code "0" counts as success and any other code is shown
 * as a toast.
 */
package com.welverex.majiabao.home.fragment;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.sns.bean.BaseBean;
import com.common.sns.callback.ResponseCallback;
import com.common.sns.http.HttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.majiabao.R;
import com.welverex.majiabao.base.BaseFragment;
import com.rensano.kb.bean.BaseListBean;
import com.welverex.majiabao.home.adapter.PondPhotoAdapter;
import com.welverex.majiabao.home.bean.ChatMsgBean;
import com.welverex.majiabao.home.bean.NearbyBean;
import com.welverex.majiabao.utils.SoftKeyBoardListener;
import com.welverex.majiabao.view.BaseDialog;
import com.welverex.majiabao.view.CircleMenuLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class MeetFragment extends BaseFragment implements View.OnClickListener {
    View view;
    private ImageView img_select;
    private LinearLayout ll_type_one;
    private LinearLayout ll_type_two;
    private CircleMenuLayout circle_memu;
    private ImageView img_hi;
    /**
     * Users currently drawn on the circle; the circle's selection indices are positions in this
     * list, so it is only replaced together with a cleared selection.
     */
    private List<NearbyBean> circleUsers;
    private RelativeLayout rl_meet_type_one;
    private LinearLayout rl_meet_type_two;
    private PondPhotoAdapter pondPhotoAdapter;
    private RecyclerView rcy_msg;
    private EditText rdt_send_content;
    private Button btn_send;
    /**
     * Created once in initData and reused for the filter dialog and the per-user info dialog.
     */
    private BaseDialog dialog;
    private TextView tv_online_count;
    /**
     * Spacer under the input whose height follows the soft keyboard.
     */
    View bottom_view;

    @Override
    protected View initView() {
        // Every view field is assigned here, and initData and all callbacks read them.
        view = View.inflate(getActivity(), R.layout.fragment_meet_mj, null);
        img_select = view.findViewById(R.id.img_select);
        ll_type_two = view.findViewById(R.id.ll_type_two);
        ll_type_one = view.findViewById(R.id.ll_type_one);
        circle_memu = view.findViewById(R.id.circle_memu);
        img_hi = view.findViewById(R.id.img_hi);
        rl_meet_type_one = view.findViewById(R.id.rl_meet_type_one);
        rl_meet_type_two = view.findViewById(R.id.rl_meet_type_two);
        rcy_msg = view.findViewById(R.id.rcy_msg);
        rdt_send_content = view.findViewById(R.id.rdt_send_content);
        btn_send = view.findViewById(R.id.btn_send);
        tv_online_count = view.findViewById(R.id.tv_online_count);
        bottom_view = view.findViewById(R.id.bottom_view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void initData() {
        dialog = new BaseDialog(getActivity());
        img_select.setOnClickListener(this);
        ll_type_one.setOnClickListener(this);
        ll_type_two.setOnClickListener(this);
        img_hi.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        circle_memu.setOnMenuItemClickListener(new CircleMenuLayout.OnMenuItemClickListener() {
            @Override
            public void itemClick(View view, int pos) {
                // Passes the tapped position and the current selection to the dialog. The callback
                // adds the index when checked is true and removes it otherwise, so the list never
                // holds duplicates.
                dialog.showInfoDialog(pos, circleUsers, new BaseDialog.SelectListener() {
                    @Override
                    public void getIndex(int index, boolean checked) {
                        // The selection is read, changed and handed back through setIndex, so the
                        // circle redraws with the new state.
                        List<Integer> selected = circle_memu.getIndex();
                        if (checked) {
                            if (!selected.contains(index)) {
                                selected.add(index);
                            }
                        } else {
                            // The removal that follows is by position, not by value.
                            int indexOf = selected.indexOf(index);
                            if (indexOf >= 0) {
                                selected.remove(indexOf);
                            }
                        }
                        circle_memu.setIndex(selected);
                    }
                }, circle_memu.getIndex());
            }

            @Override
            public void itemCenterClick(View view) {


            }
        });
        // Starts with empty sex and age; the filter dialog behind img_select later passes chosen
        // values.
        getoneList("", "");
        pondPhotoAdapter = new PondPhotoAdapter();
        pondPhotoAdapter.bindToRecyclerView(rcy_msg);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        // With reverse layout, adapter position 0 sits at the bottom, so the board fills upward
        // and smoothScrollToPosition(0) after a load shows that end.
        mLayoutManager.setReverseLayout(true);
        rcy_msg.setLayoutManager(mLayoutManager);
        rcy_msg.setAdapter(pondPhotoAdapter);
        getMsgList();
        // Registers the listener that grows and shrinks bottom_view with the keyboard.
        SoftKeyBoardListener.setListener(getActivity(), softKeyBoardListener);
        rdt_send_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Hides the keyboard when the input loses focus, since a focus change alone leaves
                // it open.
                if (!hasFocus) {
                    InputMethodManager im = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (im != null) {
                        im.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        });
    }

    private SoftKeyBoardListener.OnSoftKeyBoardChangeListener softKeyBoardListener = new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
        @Override
        public void keyBoardShow(int height) {
            //键盘的弹出高度
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottom_view
                    .getLayoutParams();
            // Spacer height is the keyboard height less 150 px, so an 800 px keyboard gives 650;
            // the cast needs bottom_view's parent to be a LinearLayout.
            params.height = height - 150;
            params.width = 120;
            bottom_view.setLayoutParams(params);
        }

        @Override
        public void keyBoardHide(int height) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottom_view
                    .getLayoutParams();
            // Height 0 collapses the spacer; the width stays at the same 120 px as when shown.
            params.height = 0;
            params.width = 120;
            bottom_view.setLayoutParams(params);

        }
    };

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.img_select) {
            // The dialog reports age then sex, while getoneList takes sex first, hence the swapped
            // order; the dialog closes once the reload is requested.
            dialog.showonLineDialog(new BaseDialog.UpdateMessageListener() {
                @Override
                public void getMessage(String age, String sex) {
                    getoneList(sex, age);
                    dialog.dismissDialog();
                }
            });

        } else if (id == R.id.ll_type_one) {
            // The chosen tab is drawn at full opacity and the other at 0.4, and only its pane is
            // visible; GONE also frees the hidden pane's space.
            ll_type_one.setAlpha(1.0f);
            ll_type_two.setAlpha(0.4f);
            rl_meet_type_two.setVisibility(View.GONE);
            rl_meet_type_one.setVisibility(View.VISIBLE);

        } else if (id == R.id.ll_type_two) {
            ll_type_one.setAlpha(0.4f);
            ll_type_two.setAlpha(1f);
            rl_meet_type_two.setVisibility(View.VISIBLE);
            rl_meet_type_one.setVisibility(View.GONE);

        } else if (id == R.id.img_hi) {
            circle_memu.invalidate();
            String uids = "";
            // Builds the uid string only to check that at least one user is selected; with
            // selection [2, 0] it becomes the uid of user 2, a comma, then the uid of user 0.
            for (int i = 0; i < circle_memu.getIndex().size(); i++) {
                uids += circleUsers.get(circle_memu.getIndex().get(i)).getUid() + ",";
            }
            if (!TextUtils.isEmpty(uids)) {
                uids = uids.substring(0, uids.length() - 1);
            }
            if (TextUtils.isEmpty(uids)) {
                Toast.makeText(getActivity(), "请先选择用户", Toast.LENGTH_SHORT).show();
                return;
            }

            // The greeting is posted after one second; getSendHi rebuilds the uids from the
            // selection at that moment, so a change within the second alters what is sent.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getSendHi();
                }
            }, 1000);

        } else if (id == R.id.btn_send) {
            // Empty input sends nothing; text made only of spaces is not empty and is sent.
            if (!TextUtils.isEmpty(rdt_send_content.getText())) {
                getSendMsg(rdt_send_content.getText().toString());
            }

        }
    }

    /**
     * Loads up to 100 nearby users and shows up to six of them at random on the circle. Code "0"
     * counts as success; any other code shows the server message as a toast.
     */
    private void getoneList(String sex, String age) {
        HashMap<String, String> map = new HashMap<>();
        map.put("age", age);
        map.put("sex", sex);
        map.put("_request_id", "0");
        map.put("_rows", "100");
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                // A reply after the screen was left (or recreated) has no context to draw in.
                if (null != object && getContext() != null) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseListBean<NearbyBean>>() {
                    }.getType();
                    BaseListBean<NearbyBean> model = gson.fromJson((String) object, type);
                    if ("0".equals(model.getCode())) {
                        List<NearbyBean> rowEntities = model.getData().getList();
                        // A null list leaves the previous circle, selection and count in place.
                        if (rowEntities != null) {
                            circleUsers = randomPick(rowEntities, Math.min(6, rowEntities.size()));
                            // Old selection indices referred to the previous users, so they
                            // are cleared before the new ones are drawn.
                            circle_memu.setIndex(new ArrayList<>());
                            circle_memu.setMenuItemIconsAndTexts(circleUsers);
                            circle_memu.invalidate();
                            // The online count is random rather than from the reply: x is 0..1999
                            // and x % 1001 is 0..1000, so the label shows 1000 to 2000; x = 1500
                            // gives 499 + 1000 = 1499.
                            int x = new Random().nextInt(2000);
                            int mD = x % 1001 + 1000;
                            tv_online_count.setText(mD + "人在线");
                        }
                    } else {
                        Toast.makeText(getContext(), model.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFail(Object object) {

            }
        }, "post", map, "api/Home.Citywide/lists");
    }

    /**
     * Picks count entries from data without repeats. ids marks used slots with -1, and each
     * round takes the pick-th slot still unused.
     */
    private List<NearbyBean> randomPick(List<NearbyBean> data, int count) {
        // result holds chosen slot numbers in pick order; ids starts all zero, meaning unused, and
        // count must not exceed data.size(), which the caller keeps with Math.min.
        int[] result = new int[count];
        int[] ids = new int[data.size()];
// 实现随机抽取
        int length = data.size();
        for (int i = 0; i < count; i++) {
            // pick is in 0..length-1, where length is the number of slots still unused.
            int pick = (int) (Math.random() * (length));
            int temp = -1;
            for (int j = 0; j < ids.length; j++) {
                if (ids[j] != -1)
                    temp++;
                // temp counts only unused slots. With 10 entries and slot 3 already taken, pick =
                // 3 skips slot 3 and lands on slot 4.
                if (temp == pick) {
                    ids[j] = -1;
                    result[i] = j;
                    break;
                }
            }
            // One fewer slot stays unused, so the pick range shrinks; 10 entries with count 6 use
            // ranges of 10, 9, 8, 7, 6 and 5.
            length--;
        }
        // Entries come out in random pick order, not in their order in data.
        List<NearbyBean> arrList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            arrList.add(data.get(result[i]));
        }
        return arrList;
    }

    /**
     * Fetches the board history with no parameters and replaces the adapter's data with it; an
     * empty reply changes nothing.
     */
    private void getMsgList() {
        HashMap<String, String> map = new HashMap<>();
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {

                if (null != object && getContext() != null) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseListBean<ChatMsgBean>>() {
                    }.getType();
                    BaseListBean<ChatMsgBean> model = gson.fromJson((String) object, type);
                    if ("0".equals(model.getCode())) {
                        List<ChatMsgBean> listBean = model.getData().getList();
                        if (listBean != null) {
                            pondPhotoAdapter.setNewData(listBean);
                            rcy_msg.smoothScrollToPosition(0);

                        }
                    } else {
                        Toast.makeText(getContext(), model.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFail(Object object) {

            }
        }, "post", map, "api/Third.Liaotianbei/history");
    }

    /**
     * Only on code "0" are the history reloaded and the input cleared, so after a failed send the
     * text stays for another try.
     */
    private void getSendMsg(String message) {
        HashMap<String, String> map = new HashMap<>();
        map.put("message", message);
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                if (null != object && getContext() != null) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseBean<Object>>() {
                    }.getType();
                    BaseBean<Object> model = gson.fromJson((String) object, type);
                    if ("0".equals(model.getCode())) {
                        getMsgList();
                        rdt_send_content.getText().clear();
                    } else {
                        Toast.makeText(getContext(), model.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFail(Object object) {

            }
        }, "post", map, "api/Third.Liaotianbei/send");
    }

    /**
     * Joins the selected users' uids with commas, drops the trailing one and posts them. On
     * success it reloads the circle with empty sex and age. That draws a new random set, clears
     * the selection and drops any filter chosen earlier in the dialog.
     */
    private void getSendHi() {
        String uids = "";
        for (int i = 0; i < circle_memu.getIndex().size(); i++) {
            uids += circleUsers.get(circle_memu.getIndex().get(i)).getUid() + ",";
        }
        if (!TextUtils.isEmpty(uids)) {
            uids = uids.substring(0, uids.length() - 1);
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("uids", uids);
        HttpClient.getInstance().request(new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                if (null != object && getContext() != null) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseBean<Object>>() {
                    }.getType();
                    BaseBean<Object> model = gson.fromJson((String) object, type);
                    if ("0".equals(model.getCode())) {
                        Toast.makeText(getActivity(), "打招呼成功", Toast.LENGTH_SHORT).show();
                        getoneList("", "");

                    } else {
                        Toast.makeText(getContext(), model.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFail(Object object) {

            }
        }, "post", map, "api/Third.Liaotianbei/hi");
    }
}
