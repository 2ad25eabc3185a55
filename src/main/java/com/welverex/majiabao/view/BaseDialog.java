/*
 * Builds and shows pop-up sheets for one Context: a one-action and a two-action menu, a swipeable
 * profile pager, a scroll picker, a filter sheet and a top-anchored tag sheet. Each show method
 * inflates its own layout into a new Dialog, sizes it to the screen width, wires the caller's
 * callbacks and shows it. Every show method overwrites the single dialog field, so dismissDialog
 * and getDialog act on whichever dialog was created last. Choices made inside a dialog live in the
 * fields currentPage, message, age and sex and reach the caller through the three nested listener
 * interfaces.
 */
package com.welverex.majiabao.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welverex.majiabao.R;
import com.welverex.majiabao.home.adapter.InvitationAdapter;
import com.welverex.majiabao.home.adapter.MeetTestAdapter;
import com.welverex.majiabao.home.bean.NearbyBean;
import com.welverex.majiabao.home.bean.Pickers;
import com.welverex.majiabao.utils.SystemUtils;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class BaseDialog {

    /**
     * Used to inflate layouts, read resources and load images through Glide; showonLineDialog
     * casts it to Activity, so it must be one for that method.
     */
    private Context context;
    /**
     * Holds only the most recently created dialog; a new show call replaces the reference without
     * dismissing the earlier dialog.
     */
    private Dialog dialog;
    /**
     * Text of the picker entry that will be sent on save; each showSelectDialog call resets it to
     * the middle entry.
     */
    private String message;
    /**
     * Filter values sent by the save button of showonLineDialog; each call to that method resets
     * both to its defaults.
     */
    private String age,sex;
    /**
     * Index into the list given to showInfoDialog; the check box and scroll callbacks read it when
     * they fire, so it always reflects the page reached by the latest swipe.
     */
    private int currentPage = 0 ;

    public BaseDialog(Context context) {
        this.context = context;
    }

    /**
     * 底部全屏dialog
     */
    public void showBottomDialog(String str, View.OnClickListener listener) {
        dialog = new Dialog(context, R.style.BottomDialog_vest);
        // Inflated with no parent, so the root view has no layout params until setContentView
        // attaches it; the width changes below must come after that call.
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_content_circle_mj, null);
        dialog.setContentView(contentView);
        // A colour value of 0 is fully transparent, so only the inflated layout's own drawing is
        // visible behind the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // This cast relies on setContentView having given the view margin-capable params; reading
        // them before that call would return null.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        // Leaves a small gap at the sides, e.g. on a 1080px wide screen at 3x density 2dp is about
        // 6px, giving 1074px.
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(2.0F);
        layoutParams.bottomMargin = DensityUtil.dp2px(1.0F);
        // 重设width
        contentView.setLayoutParams(layoutParams);
        TextView tvDialogReport = contentView.findViewById(R.id.tv_dialog_report);
        tvDialogReport.setText(str);
        // The caller's listener does not close the dialog; the caller can use dismissDialog when
        // its action is done.
        tvDialogReport.setOnClickListener(listener);
        contentView.findViewById(R.id.tv_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Gravity and window animation are set before show so the sheet slides in from the bottom
        // edge on its first appearance.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.show();
    }
    /**
     * dialog
     */
    public void showBottomTwoDialog(String str, View.OnClickListener listener,String str2, View.OnClickListener listener2) {
        // Same setup as showBottomDialog, with a second action row whose text and listener come
        // from str2 and listener2.
        dialog = new Dialog(context, R.style.BottomDialog_vest);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_blank_jubao_item, null);
        dialog.setContentView(contentView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(2.0F);
        layoutParams.bottomMargin = DensityUtil.dp2px(1.0F);
        // 重设width
        contentView.setLayoutParams(layoutParams);
        TextView tvDialogReport = contentView.findViewById(R.id.tv_dialog_report);
        tvDialogReport.setText(str);
        tvDialogReport.setOnClickListener(listener);

        TextView tvDialogAddBlank = contentView.findViewById(R.id.tv_dialog_addblank);
        tvDialogAddBlank.setText(str2);
        tvDialogAddBlank.setOnClickListener(listener2);

        contentView.findViewById(R.id.tv_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.show();
    }
    /**
     * 关闭Dialog
     */
    public void dismissDialog() {
        // No dialog exists before any show method has run, and isShowing skips dismissing a dialog
        // that is already closed.
        if (dialog != null) {
            if (dialog.isShowing()) dialog.dismiss();
        }
    }

    /**
     * 社区美美哒资料
     * @param pos
     */
    public void showInfoDialog(int pos, List<NearbyBean> list, SelectListener listener, List<Integer> index) {
        // Set first because every view below and both callbacks read the page from this field; pos
        // must be a valid index into list.
        currentPage=pos;
        dialog = new Dialog(context, R.style.BottomDialog_vest);
        View contentView = LayoutInflater.from(context).inflate(R.layout.item_select_photo_dialog, null);
        dialog.setContentView(contentView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        LinearLayout ll_sex_age=contentView.findViewById(R.id.ll_sex_age);
        ImageView img_sex=contentView.findViewById(R.id.img_sex);
        TextView tv_age=contentView.findViewById(R.id.tv_age);
        TextView tv_nickname=contentView.findViewById(R.id.tv_nickname);
        TextView tv_sign=contentView.findViewById(R.id.tv_sign);
        CircleImageView img_head=contentView.findViewById(R.id.img_head);
        TextView tv_distance=contentView.findViewById(R.id.tv_distance);
        CheckBox check_box=contentView.findViewById(R.id.check_box);
        // The box state is set before its listener is attached, so showing the dialog does not
        // report the initial state to the caller.
        if (index!=null&&index.contains(currentPage))check_box.setChecked(true);else check_box.setChecked(false);
        check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reports the page current when the box is toggled, which may differ from pos
                // after swipes.
                listener.getIndex(currentPage,isChecked);
            }
        });

        // Sex code "1" selects the male styling; any other value, including null, falls to the
        // female styling.
        if (TextUtils.equals(list.get(currentPage).getSex(),"1")){
            ll_sex_age.setBackgroundResource(R.drawable.bg_person_man);
            img_sex.setImageResource(R.mipmap.icon_person_man);
        }else {
            ll_sex_age.setBackgroundResource(R.drawable.bg_person_woman);
            img_sex.setImageResource(R.mipmap.icon_person_woman);
        }
        tv_age.setText(list.get(currentPage).getAge());
        tv_nickname.setText(list.get(currentPage).getNickname());
        tv_sign.setText(list.get(currentPage).getText_signature());
        Glide.with(context).load(list.get(currentPage).getAvatar()).into(img_head);
        tv_distance.setText(list.get(currentPage).getDistance());

        RecyclerView rcy_index=contentView.findViewById(R.id.rcy_index);
       final RecyclerView rcy_photo=contentView.findViewById(R.id.rcy_photo);
        final MeetTestAdapter meetTestAdapter = new MeetTestAdapter();
        // rcy_index is the horizontal strip of all entries, used as a page indicator for the photo
        // pager below.
        meetTestAdapter.bindToRecyclerView(rcy_index);
        LinearLayoutManager manager=new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcy_index.setLayoutManager(manager);
        rcy_index.setAdapter(meetTestAdapter);
        meetTestAdapter.setNewData(list);
        // Moves the strip so the starting entry is in view.
        rcy_index.smoothScrollToPosition(currentPage);
        final InvitationAdapter invitationAdapter = new InvitationAdapter();
        invitationAdapter.bindToRecyclerView(rcy_photo);
        final LinearLayoutManager photoManager=new LinearLayoutManager(context);
        photoManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcy_photo.setLayoutManager(photoManager);
        rcy_photo.setAdapter(invitationAdapter);
        invitationAdapter.setNewData(list);
        // Makes rcy_photo settle on exactly one item per fling, so each swipe lands on a single
        // page.
        final PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(rcy_photo);
        rcy_photo.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                switch (newState){
                    // Only the idle state is handled, so the header updates once per swipe after
                    // the pager has settled rather than on every scroll frame.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Finds the view the snap helper has centred, and the next line maps it
                        // back to its adapter position.
                        View snapView = pagerSnapHelper.findSnapView(photoManager); // 寻找到当前对齐的item
                        int targetPos = photoManager.getPosition(snapView);
                        // Refreshes only when the page really changed, e.g. a swipe from page 2 to
                        // page 3, not when the pager settles back on the same item.
                        if(currentPage!=targetPos){
                            currentPage=targetPos;
                           Log.e("TAG","currentPage="+currentPage);
                            // Moves the highlight in the index strip to the new page.
                            meetTestAdapter.setIndex(currentPage);
                            if (TextUtils.equals(list.get(currentPage).getSex(),"1")){
                                ll_sex_age.setBackgroundResource(R.drawable.bg_person_man);
                                img_sex.setImageResource(R.mipmap.icon_person_man);
                            }else {
                                ll_sex_age.setBackgroundResource(R.drawable.bg_person_woman);
                                img_sex.setImageResource(R.mipmap.icon_person_woman);
                            }
                            tv_age.setText(list.get(currentPage).getAge());
                            tv_nickname.setText(list.get(currentPage).getNickname());
                            tv_sign.setText(list.get(currentPage).getText_signature());
                            Glide.with(context).load(list.get(currentPage).getAvatar()).into(img_head);
                            tv_distance.setText(list.get(currentPage).getDistance());
                            // The listener is attached by now and currentPage is already updated,
                            // so flipping the box here calls it with the new page, e.g. leaving a
                            // checked page 2 for unchecked page 3 sends getIndex(3, false).
                            if (index!=null&&index.contains(currentPage))check_box.setChecked(true);else check_box.setChecked(false);
                        }
                        break;
                }
            }
        });
        // Opens the pager at pos; when it settles there the idle handler finds no change and
        // refreshes nothing.
        rcy_photo.smoothScrollToPosition(currentPage);

        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.show();
    }

    /**
     * 更多
     * @param title
     */
    public void showSelectDialog(String title, List<Pickers> pickers,UpdateListener updateListener) {
        // Defaults the result to the middle entry, e.g. index 2 of a 5-item list; an empty list
        // throws IndexOutOfBoundsException here.
        message=pickers.get(pickers.size()/2).getShowConetnt();
        dialog = new Dialog(context, R.style.BottomDialog_vest);
        View contentView = LayoutInflater.from(context).inflate(R.layout.item_send_gang_dialog, null);
        dialog.setContentView(contentView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        ImageView img_close=contentView.findViewById(R.id.img_close);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView tv_title=contentView.findViewById(R.id.tv_title);
        tv_title.setText(title);
        TextView tv_save=contentView.findViewById(R.id.tv_save);
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends whatever message holds, i.e. the middle entry unless the picker reported a
                // newer choice, and then closes the dialog.
                updateListener.getMessage(message);
                dialog.dismiss();
            }
        });
        PickerScrollView picker_select=contentView.findViewById(R.id.picker_select);
        picker_select.setData(pickers);
        picker_select.setOnSelectListener(new PickerScrollView.onSelectListener() {

            @Override
            public void onSelect(Pickers picked) {
                // Only updates the pending value; nothing reaches the caller until save is tapped.
                message=picked.getShowConetnt();
            }
        });

        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.show();
    }

    /**
     * 同城交友
     * @param updateMessageListener
     */
    public void showonLineDialog(UpdateMessageListener updateMessageListener) {
        // Defaults mean the caller receives age "0" and sex "1" if the user saves without touching
        // the range bar or the sex buttons.
        age="0";
        sex="1";
        dialog = new Dialog(context, R.style.dialog_vest);
        View contentView = LayoutInflater.from(context).inflate(R.layout.item_send_qa_dialog, null);
        dialog.setContentView(contentView);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        // Casts context to Activity, so a non-Activity context throws ClassCastException here.
        layoutParams.width = SystemUtils.getDisplayWidth((Activity) context);
        contentView.setLayoutParams(layoutParams);
        // Clears the decor view's padding so the content can span the full width set above.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);

        LinearLayout ll_sex_all,ll_sex_man,ll_sex_woman;
        TextView tv_sex_all,tv_sex_man,tv_sex_woman;
        TextView tv_distance_no,tv_distance_city;

        ll_sex_all=contentView.findViewById(R.id.ll_sex_all);
        ll_sex_man=contentView.findViewById(R.id.ll_sex_man);
        ll_sex_woman=contentView.findViewById(R.id.ll_sex_woman);
        tv_sex_all=contentView.findViewById(R.id.tv_sex_all);
        tv_sex_man=contentView.findViewById(R.id.tv_sex_man);
        tv_sex_woman=contentView.findViewById(R.id.tv_sex_woman);
        tv_distance_no=contentView.findViewById(R.id.tv_distance_no);
        tv_distance_city=contentView.findViewById(R.id.tv_distance_city);
        final Button btn_dialog_save=contentView.findViewById(R.id.btn_dialog_save);

        RangeSeekBar age_select=contentView.findViewById(R.id.age_select);
        age_select.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
            @Override
            public void onRangeChanged(float leftValue, float rightValue) {
                // Stores the range as "low,high" with each end rounded, e.g. 18.4 and 30.6 become
                // "18,31".
                age=Math.round(leftValue)+","+Math.round(rightValue);
                Log.e("TAG",leftValue+"~~~~"+rightValue);
            }
        });

        // The three sex buttons act as one choice: each restyles all three and sets sex to "0" for
        // all, "1" for man and "2" for woman.
        ll_sex_all.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ll_sex_all.setBackgroundResource(R.drawable.bg_meet_sel_select);
                ll_sex_man.setBackgroundResource(R.drawable.bg_meet_sel_unselect);
                ll_sex_woman.setBackgroundResource(R.drawable.bg_meet_sel_unselect);
                tv_sex_all.setTextColor(context.getResources().getColor(R.color.white));
                tv_sex_man.setTextColor(context.getResources().getColor(R.color.color_c333333));
                tv_sex_woman.setTextColor(context.getResources().getColor(R.color.color_c333333));
                sex="0";
            }
        });
        ll_sex_man.setOnClickListener(  new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ll_sex_all.setBackgroundResource(R.drawable.bg_meet_sel_unselect);
                ll_sex_man.setBackgroundResource(R.drawable.bg_meet_sel_select);
                ll_sex_woman.setBackgroundResource(R.drawable.bg_meet_sel_unselect);
                tv_sex_all.setTextColor(context.getResources().getColor(R.color.color_c333333));
                tv_sex_man.setTextColor(context.getResources().getColor(R.color.white));
                tv_sex_woman.setTextColor(context.getResources().getColor(R.color.color_c333333));
                sex="1";
            }
        });
        ll_sex_woman.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ll_sex_all.setBackgroundResource(R.drawable.bg_meet_sel_unselect);
                ll_sex_man.setBackgroundResource(R.drawable.bg_meet_sel_unselect);
                ll_sex_woman.setBackgroundResource(R.drawable.bg_meet_sel_select);
                tv_sex_all.setTextColor(context.getResources().getColor(R.color.color_c333333));
                tv_sex_man.setTextColor(context.getResources().getColor(R.color.color_c333333));
                tv_sex_woman.setTextColor(context.getResources().getColor(R.color.white));
                sex="2";
            }
        });
        tv_distance_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_distance_no.setBackgroundResource(R.drawable.bg_meet_sel_select);
                tv_distance_city.setBackgroundResource(R.drawable.bg_meet_sel_unselect);
                tv_distance_no.setTextColor(context.getResources().getColor(R.color.white));
                tv_distance_city.setTextColor(context.getResources().getColor(R.color.color_c333333));
            }
        });
        tv_distance_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_distance_no.setBackgroundResource(R.drawable.bg_meet_sel_unselect);
                tv_distance_city.setBackgroundResource(R.drawable.bg_meet_sel_select);
                tv_distance_no.setTextColor(context.getResources().getColor(R.color.mj_color_c999999));
                tv_distance_city.setTextColor(context.getResources().getColor(R.color.white));
            }
        });
        btn_dialog_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delivers the current age and sex strings; the sheet stays open, so the caller
                // dismisses it if needed.
                updateMessageListener.getMessage(age,sex);
            }
        });

        dialogWindow.setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.show();
    }

    /**
     * add标签
     * @param listener
     */
    public void showonTagDialog(SelectListener listener) {
        // Uses the dialog_vest style, anchors to the top and sets no window animation, unlike the
        // bottom sheets.
        dialog = new Dialog(context, R.style.dialog_vest);
        View contentView = LayoutInflater.from(context).inflate(R.layout.item_moment_tag_dialog, null);
        dialog.setContentView(contentView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
        // 重设width
        contentView.setLayoutParams(layoutParams);
        List<Boolean> selectStatus = new ArrayList<>();
        RecyclerView rcy_moment_tag=contentView.findViewById(R.id.rcy_moment_tag);
        dialog.getWindow().setGravity(Gravity.TOP);
        dialog.show();

    }
    /**
     * Receives the picker text chosen in showSelectDialog when save is tapped.
     */
    public interface UpdateListener {
        void getMessage(String label);
    }
    /**
     * Receives the age range as "low,high" (or "0" if untouched) and the sex code "0", "1" or "2"
     * from showonLineDialog.
     */
    public interface UpdateMessageListener {
        void getMessage(String age,String sex);
    }
    /**
     * Receives the page position and new check state each time the profile pager's check box
     * flips.
     */
    public interface SelectListener {
        void getIndex(int position,boolean checked);
    }

    /**
     * Returns the last dialog created by a show method, or null if none has run yet.
     */
    public Dialog getDialog() {
        return dialog;
    }
}
