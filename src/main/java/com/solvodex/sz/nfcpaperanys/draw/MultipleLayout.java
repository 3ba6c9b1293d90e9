/*
 * Builds and swaps the drawing screen's bottom menus inside one RelativeLayout and turns taps into
 * calls on five listener interfaces the host sets. Each show method clears the container, inflates
 * one menu layout, wires its buttons and adds it, so only one menu is on screen at a time;
 * sub-menus go back by rebuilding the default menu. The default menu's update entry toggles an
 * update mode tracked in mIsVisible, and the text, bar-code and image entries turn that mode off
 * before moving on. The text dialog stores its choices in shared fields, hands them to
 * TextClickCallback.onContext on confirm, and resets them on confirm or cancel. All listener calls
 * are made without null checks, so the matching setter must run before the user can tap the button
 * that uses it.
 */
package com.solvodex.sz.nfcpaperanys.draw;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solvodex.sz.nfcpaperanys.R;

import java.util.Objects;

/**
 * The view holds no drawing state itself; besides the menu views, its state is the five listeners,
 * the update flag and the pending text-dialog choices declared further down.
 */
public class MultipleLayout extends RelativeLayout {
    /**
     * Listener fields start null and are filled only by their setters; a tap whose listener was
     * never set throws a NullPointerException inside the click handler.
     */
    private BrushClickCallback    brushClickCallback;
    TextClickCallback             textClickCallback;
    private ImageViewClickCallback imageViewClickCallback;
    private BarCodeClickCallback   barCodeClickCallback;
    private ControlOperationClickCallback controlOperationClickCallback;
    /**
     * True while update mode is on in the default menu. As a field it outlives each rebuild of the
     * menu view, while the rebuilt views start from their layout's state; the text, bar-code and
     * image entries and showBrushMenuView set it back to false.
     */
    private boolean mIsVisible = false;

    /**
     * None of the three constructors adds a menu; the host must call showDefMenuView (or another
     * show method) before anything is visible.
     */
    public MultipleLayout(Context context) {
        super(context);
    }


    public MultipleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultipleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called from the brush menu, one method per option. Options form groups: straight, curve,
     * square and round are one choice; solid and dotted another; three thicknesses; three colours;
     * filled or not.
     */
    public interface BrushClickCallback {

        //默认
        void onBrushDefault();

        //直线
        void onStraight();

        //曲线
        void onCurveBend();

        //方形
        void onSquare();

        //圆形
        void onRound();

        //实线
        void onSolidLine();

        //虚线
        void onDottedLine();

        //一级
        void onPointMin();

        //二级
        void onPointMedium();

        //三级
        void onPointMax();

        //红色
        void onRed();

        //黑色
        void onBlack();

        //白色
        void onWhite();

        //填充
        void onFillingFalse();

        /**
         * Counterpart of onFillingFalse, called when the filled-shape option is chosen.
         */
        void onFillingTue();
    }

    /**
     * Receives the text dialog's result. onTextDefault is declared here, but no code shown calls
     * it.
     */
    public interface TextClickCallback {

        //默认
        void onTextDefault();

        //输入内容
        void onContext(String content, boolean isVertical, int textColor, int size, int fontSize);
    }

    /**
     * Image sub-menu callbacks; each is followed at once by a rebuild of the default menu.
     */
    public interface ImageViewClickCallback {

        //添加图片
        void onAddImageClick();

        /**
         * Fired by the second entry of the image sub-menu (ll_img_bg_to).
         */
        void onImageFullClick();

    }

    /**
     * Both methods get the raw text from the matching input dialog, with no trimming or length
     * check here.
     */
    public interface BarCodeClickCallback {
        void onBarCodeContext(String content);

        void onQrCodeContext(String content);

    }

    /**
     * Called from the default menu's operation row and from the update toggle.
     */
    public interface ControlOperationClickCallback {


        //复原
        void onOperatingRestore();

        /**
         * Carries the new update-mode state: true when the toggle turns it on, false when it turns
         * off or when the text, bar-code or image entry leaves it.
         */
        void onOperatingDIsUpdate(boolean isOn);

        /**
         * Fired by btn_drawing_empty.
         */
        void onOperatingEmpty();
        //复制
        void onOperatingCopy();

        //删除
        void onOperatingDelete();

        /**
         * Fired by btn_drawing_intermediate.
         */
        void onIntermediate();

        /**
         * Fired by btn_normal_view.
         */
        void onViewMormal();

        //更新
        void onInUpdate();

        /**
         * Always paired with onOperatingDIsUpdate(false) and called first, just as onInUpdate
         * comes before onOperatingDIsUpdate(true).
         */
        void onOutUpdate();
    }


    /**
     * Rebuilds the main menu. It is called by the host and by every sub-menu's back button or
     * dialog close, so it must stay cheap and must not assume any earlier view survives.
     */
    public void showDefMenuView() {
        // Drops whatever menu is showing so only this one remains after addView at the end.
        removeAllViews();
        // With a null root, the layout's own layout_width and layout_height are not applied;
        // addView later gives the view this RelativeLayout's default params.
        View view = inflate(getContext(), R.layout.layout_drawing_menu, null);
        LinearLayout text_layout = view.findViewById(R.id.ll_drawing_to_text);
        LinearLayout barCode_layout = view.findViewById(R.id.ll_drawing_to_barcode);
        LinearLayout image_layout = view.findViewById(R.id.ll_drawing_to_image);
        LinearLayout update_layout = view.findViewById(R.id.ll_drawing_update);
        LinearLayout layoutOperation = view.findViewById(R.id.ll_control_operation);
        ImageButton intermediate = view.findViewById(R.id.btn_drawing_intermediate);
        ImageView dragImage = view.findViewById(R.id.iv_drawing_drag);
        TextView dragText = view.findViewById(R.id.tv_drawing_drag);
        ImageButton btn_drawing_ai_delete = view.findViewById(R.id.btn_drawing_ai_delete);
        ImageButton btn_drawing_ai_copy = view.findViewById(R.id.btn_drawing_ai_copy);
        ImageButton btn_normal_view = view.findViewById(R.id.btn_normal_view);
        ImageButton btn_drawing_full = view.findViewById(R.id.btn_drawing_full);
        ImageButton btn_drawing_empty = view.findViewById(R.id.btn_drawing_empty);
        // The six buttons of the operation row forward a tap directly; btn_drawing_full maps to
        // onOperatingRestore, not to a method named after it.
        btn_drawing_ai_delete.setOnClickListener((view1) -> controlOperationClickCallback.onOperatingDelete());
        intermediate.setOnClickListener((view1) -> controlOperationClickCallback.onIntermediate());
        btn_drawing_ai_copy.setOnClickListener((view1) -> controlOperationClickCallback.onOperatingCopy());
        btn_normal_view.setOnClickListener((view1) -> controlOperationClickCallback.onViewMormal());
        btn_drawing_full.setOnClickListener((view1) -> controlOperationClickCallback.onOperatingRestore());
        btn_drawing_empty.setOnClickListener((view1) -> controlOperationClickCallback.onOperatingEmpty());
        // Toggles update mode. Turning it on calls onInUpdate then onOperatingDIsUpdate(true),
        // shows the operation row and switches the drag icon and text to their highlighted look;
        // turning it off reverses every step in the same order.
        update_layout.setOnClickListener((view1) -> {
            // The branch reads mIsVisible, not the row's visibility, so the field and the visible
            // row must be changed together as both branches do.
            if (mIsVisible) {
                controlOperationClickCallback.onOutUpdate();
                controlOperationClickCallback.onOperatingDIsUpdate(false);
                layoutOperation.setVisibility(GONE);
                dragImage.setImageResource(R.mipmap.ic_drawing_drag);
                dragText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
                mIsVisible = false;
            } else {
                controlOperationClickCallback.onInUpdate();
                controlOperationClickCallback.onOperatingDIsUpdate(true);
                layoutOperation.setVisibility(VISIBLE);
                dragImage.setImageResource(R.mipmap.ic_drawing_drag_true);
                dragText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                mIsVisible = true;
            }
        });
        // Opening the text dialog first leaves update mode with the same five steps as the
        // bar-code and image entries, even when update mode was already off.
        text_layout.setOnClickListener((view1) -> {

            controlOperationClickCallback.onOutUpdate();
            controlOperationClickCallback.onOperatingDIsUpdate(false);
            layoutOperation.setVisibility(GONE);
            dragImage.setImageResource(R.mipmap.ic_drawing_drag);
            dragText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
            mIsVisible = false;

            // The dialog view is inflated fresh on each tap, so option highlights start from the
            // layout's own state while the fields keep the values set by resetTextChoices.
            View textDialogView = inflate(getContext(), R.layout.dialog_drawing_text_input, null);
            AppCompatEditText content_infoInput = textDialogView.findViewById(R.id.text_input);
            ImageButton iv_text_horizontal = textDialogView.findViewById(R.id.iv_text_horizontal);
            ImageButton iv_text_vertical = textDialogView.findViewById(R.id.iv_text_vertical);
            ImageButton iv_text_red = textDialogView.findViewById(R.id.iv_text_red);
            ImageButton iv_text_black = textDialogView.findViewById(R.id.iv_text_black);
            ImageButton iv_text_white = textDialogView.findViewById(R.id.iv_text_white);
            ImageButton iv_text_sizeA1 = textDialogView.findViewById(R.id.text_sizeA1);
            ImageButton iv_text_sizeA2 = textDialogView.findViewById(R.id.text_sizeA2);
            ImageButton iv_text_sizeA3 = textDialogView.findViewById(R.id.text_sizeA3);
            ImageButton iv_text_sizeA4 = textDialogView.findViewById(R.id.text_sizeA4);
            ImageButton iv_text_sizeA5 = textDialogView.findViewById(R.id.text_sizeA5);
            ImageButton iv_text_size1 = textDialogView.findViewById(R.id.text_size1);
            ImageButton iv_text_size2 = textDialogView.findViewById(R.id.text_size2);
            ImageButton iv_text_size3 = textDialogView.findViewById(R.id.text_size3);
            ImageButton iv_text_size4 = textDialogView.findViewById(R.id.text_size4);
            ImageButton iv_text_size5 = textDialogView.findViewById(R.id.text_size5);
            ImageButton iv_text_size6 = textDialogView.findViewById(R.id.text_size6);
            ImageButton iv_text_size7 = textDialogView.findViewById(R.id.text_size7);
            ImageButton iv_text_size8 = textDialogView.findViewById(R.id.text_size8);
            ImageButton iv_text_size9 = textDialogView.findViewById(R.id.text_size9);
            ImageButton iv_text_size10 = textDialogView.findViewById(R.id.text_size10);
            // Font options A1 to A5 write 1 to 5 into fontSize and act like radio buttons: the
            // tapped one gets div_gay_bg and the other four div_black_bg.
            iv_text_sizeA1.setOnClickListener((view2 -> {
                fontSize = 1;
                iv_text_sizeA1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));
                iv_text_sizeA2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_sizeA3.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_sizeA4.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_sizeA5.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
            }));
            iv_text_sizeA2.setOnClickListener((view2 -> {
                fontSize = 2;
                iv_text_sizeA1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_sizeA2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));
                iv_text_sizeA3.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_sizeA4.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_sizeA5.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
            }));
            iv_text_sizeA3.setOnClickListener((view2 -> {
                fontSize = 3;
                iv_text_sizeA1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_sizeA2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_sizeA3.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));
                iv_text_sizeA4.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_sizeA5.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
            }));
            iv_text_sizeA4.setOnClickListener((view2 -> {
                fontSize = 4;
                iv_text_sizeA1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_sizeA2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_sizeA3.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_sizeA4.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));
                iv_text_sizeA5.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
            }));
            iv_text_sizeA5.setOnClickListener((view2 -> {
                fontSize = 5;
                iv_text_sizeA1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_sizeA2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_sizeA3.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_sizeA4.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_sizeA5.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));
            }));
            // Size options 1 to 10 write 1 to 10 into textSize with the same one-of-ten
            // highlighting; tapping size 7 sets textSize to 7 and leaves only iv_text_size7
            // highlighted.
            iv_text_size1.setOnClickListener((view2 -> {
                textSize = 1;
                iv_text_size1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));
                iv_text_size2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size3.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size4.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size5.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size6.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size7.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size8.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size9.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size10.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
            }));

            iv_text_size2.setOnClickListener((view2 -> {
                textSize = 2;
                iv_text_size1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));
                iv_text_size3.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size4.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size5.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size6.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size7.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size8.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size9.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size10.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
            }));

            iv_text_size3.setOnClickListener((view2 -> {
                textSize = 3;
                iv_text_size1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size3.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));
                iv_text_size4.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size5.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size6.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size7.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size8.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size9.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size10.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
            }));

            iv_text_size4.setOnClickListener((view2 -> {
                textSize = 4;
                iv_text_size1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size3.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size4.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));
                iv_text_size5.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size6.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size7.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size8.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size9.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size10.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
            }));

            iv_text_size5.setOnClickListener((view2 -> {
                textSize = 5;
                iv_text_size1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size3.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size4.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size5.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));
                iv_text_size6.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size7.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size8.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size9.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size10.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
            }));

            iv_text_size6.setOnClickListener((view2 -> {
                textSize = 6;
                iv_text_size1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size3.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size4.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size5.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size6.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));
                iv_text_size7.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size8.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size9.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size10.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
            }));

            iv_text_size7.setOnClickListener((view2 -> {
                textSize = 7;
                iv_text_size1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size3.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size4.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size5.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size6.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size7.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));
                iv_text_size8.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size9.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size10.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
            }));

            iv_text_size8.setOnClickListener((view2 -> {
                textSize = 8;
                iv_text_size1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size3.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size4.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size5.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size6.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size7.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size8.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));
                iv_text_size9.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size10.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
            }));

            iv_text_size9.setOnClickListener((view2 -> {
                textSize = 9;
                iv_text_size1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size3.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size4.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size5.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size6.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size7.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size8.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size9.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));
                iv_text_size10.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
            }));

            iv_text_size10.setOnClickListener((view2 -> {
                textSize = 10;
                iv_text_size1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size3.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size4.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size5.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size6.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size7.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size8.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size9.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_size10.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));
            }));

            // Orientation pair: horizontal sets isVertical false, vertical sets it true, each
            // highlighting itself and clearing the other.
            iv_text_horizontal.setOnClickListener((view2 -> {
                isVertical = false;
                iv_text_horizontal.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));
                iv_text_vertical.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
            }));
            iv_text_vertical.setOnClickListener((view2 -> {
                isVertical = true;
                iv_text_horizontal.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_vertical.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));
            }));

            // Colour trio stores an Android colour int in textColor; only red, black and white can
            // be chosen here.
            iv_text_red.setOnClickListener((view2 -> {
                textColor = Color.RED;
                iv_text_red.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));
                iv_text_black.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_white.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
            }));
            iv_text_black.setOnClickListener((view2 -> {
                textColor = Color.BLACK;
                iv_text_red.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_black.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));
                iv_text_white.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
            }));
            iv_text_white.setOnClickListener((view2 -> {
                textColor = Color.WHITE;
                iv_text_red.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_black.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                iv_text_white.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));
            }));
            // Focus goes to the input before the dialog is shown so typing starts in the text
            // field.
            content_infoInput.requestFocus();
            // The second argument of customView wraps the input view in a scroll view inside the
            // dialog.
            new MaterialDialog.Builder(getContext())
                    .title(getContext().getString(R.string.text_content))
                    .customView(textDialogView, true)
                    .positiveText(getContext().getString(R.string.fixed))
                    .negativeText(getContext().getString(R.string.cancel))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        // Confirm: reads the field, sends it with the current choices, then
                        // restores the default menu and the choice defaults.
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // requireNonNull throws if the editable is null; an empty field still
                            // yields an empty string, which is sent as it is.
                            text = Objects.requireNonNull(content_infoInput.getText()).toString();
                            // Sends the live field values; example: after tapping A3, size 7 and
                            // red with horizontal kept, the call is onContext(text, false,
                            // Color.RED, 7, 3).
                            textClickCallback.onContext(text, isVertical, textColor, textSize, fontSize);
                            // The default menu is rebuilt before the fields are reset; the rebuild
                            // does not read these fields, so the order does not change what is
                            // sent.
                            showDefMenuView();
                            resetTextChoices();
                        }
                    })
                    .onNegative((dialog, which) -> {
                        // Cancel sends nothing but still resets, so half-made choices do not carry
                        // into the next dialog.
                        showDefMenuView();
                        resetTextChoices();
                    })
                    .show();

        });
        // Bar-code entry: leaves update mode like the text entry, then swaps in the bar-code
        // sub-menu.
        barCode_layout.setOnClickListener((view1) -> {


            controlOperationClickCallback.onOutUpdate();
            controlOperationClickCallback.onOperatingDIsUpdate(false);
            layoutOperation.setVisibility(GONE);
            dragImage.setImageResource(R.mipmap.ic_drawing_drag);
            dragText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
            mIsVisible = false;

            // After this call the default menu's views are detached, so the locals captured above
            // no longer belong to the screen.
            showBarCodeMenuView();
        });

        // Image entry: leaves update mode, then shows the image sub-menu built by addImageFull.
        image_layout.setOnClickListener((view1) -> {
            controlOperationClickCallback.onOutUpdate();
            controlOperationClickCallback.onOperatingDIsUpdate(false);
            layoutOperation.setVisibility(GONE);
            dragImage.setImageResource(R.mipmap.ic_drawing_drag);
            dragText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
            mIsVisible = false;
            addImageFull();
        });
        // The brush entry's listener is built from this layout with null for its other four
        // arguments; it is not a lambda like the other entries.
        view.findViewById(R.id.ll_drawing_to_brush).setOnClickListener(new ShowBrushMenuClickListener(this, null, null, null, null));


        // Added last, after every listener is attached, so no tap can reach a half-wired menu.
        addView(view);

    }

    /**
     * Brush sub-menu. Starting the brush ends update mode, so mIsVisible is cleared as the other
     * entries do, and the default menu that downImage rebuilds is out of update mode.
     */
    public void showBrushMenuView() {
        removeAllViews();
        // The brush starts from the choices the new menu shows highlighted.
        brushClickCallback.onBrushDefault();
        mIsVisible = false;
        // Brush menu layout; like the others it is inflated fresh, so its highlights come from the
        // layout, matching the state set by onBrushDefault above.
        View view = inflate(getContext(), R.layout.layout_drawing_brush_menu, null);
        // The down arrow is the only way back from this sub-menu and rebuilds the default menu.
        ImageView downImage = view.findViewById(R.id.iv_drawing_down);
        ImageButton straightLine = view.findViewById(R.id.iv_brush_straight);
        ImageButton curveLine = view.findViewById(R.id.iv_brush_curve_cr);
        ImageButton solidLine = view.findViewById(R.id.iv_brush_line_true);
        ImageButton dottedLine = view.findViewById(R.id.iv_brush_line_false);
        ImageButton point1 = view.findViewById(R.id.iv_brush_point1);
        ImageButton point2 = view.findViewById(R.id.iv_brush_point2);
        ImageButton point3 = view.findViewById(R.id.iv_brush_point3);
        ImageButton pen_red = view.findViewById(R.id.iv_brush_red);
        ImageButton pen_black = view.findViewById(R.id.iv_brush_black);
        ImageButton pen_white = view.findViewById(R.id.iv_text_white);
        ImageButton iv_shape_square = view.findViewById(R.id.iv_shape_square);
        ImageButton iv_shape_round = view.findViewById(R.id.iv_shape_round);
        ImageButton iv_shape_filling_false = view.findViewById(R.id.iv_shape_filling_false);
        ImageButton iv_shape_filling_true = view.findViewById(R.id.iv_shape_filling_true);
        downImage.setOnClickListener((view1) -> showDefMenuView());
        // Straight, curve, square and round share one highlight group: choosing any one clears the
        // other three, so a line type and a shape are never shown chosen together.
        straightLine.setOnClickListener((view1) -> {
            brushClickCallback.onStraight();
            straightLine.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));
            curveLine.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
            iv_shape_square.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
            iv_shape_round.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
        });
        curveLine.setOnClickListener((view1) -> {
            brushClickCallback.onCurveBend();
            straightLine.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
            curveLine.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));
            iv_shape_square.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
            iv_shape_round.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
        });
        iv_shape_square.setOnClickListener((view1) -> {
            brushClickCallback.onSquare();
            straightLine.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
            curveLine.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
            iv_shape_square.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));
            iv_shape_round.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
        });
        iv_shape_round.setOnClickListener((view1) -> {
            brushClickCallback.onRound();
            straightLine.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
            curveLine.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
            iv_shape_square.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
            iv_shape_round.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));
        });
        // Solid and dotted form a two-way choice, each clearing the other.
        solidLine.setOnClickListener((view1) -> {
            brushClickCallback.onSolidLine();
            solidLine.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));
            dottedLine.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
        });
        dottedLine.setOnClickListener((view1) -> {
            brushClickCallback.onDottedLine();
            solidLine.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
            dottedLine.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));
        });
        // Three thickness steps, min, medium and max, with the tapped one highlighted and the
        // other two cleared.
        point1.setOnClickListener((view1) -> {
            brushClickCallback.onPointMin();
            point1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));
            point2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
            point3.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
        });
        point2.setOnClickListener((view1) -> {
            brushClickCallback.onPointMedium();
            point1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
            point2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));
            point3.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
        });
        point3.setOnClickListener((view1) -> {
            brushClickCallback.onPointMax();
            point1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
            point2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
            point3.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));

        });
        // Pen colours: each calls its own callback and highlights itself among the three, without
        // passing a colour value.
        pen_red.setOnClickListener((view1) -> {
            brushClickCallback.onRed();
            pen_red.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));
            pen_black.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
            pen_white.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
        });
        pen_black.setOnClickListener((view1) -> {
            brushClickCallback.onBlack();
            pen_red.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
            pen_black.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));
            pen_white.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
        });
        pen_white.setOnClickListener((view1) -> {
            brushClickCallback.onWhite();
            pen_red.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
            pen_black.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
            pen_white.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));
        });

        // Filling off or on, each clearing the other's highlight.
        iv_shape_filling_false.setOnClickListener((view1) -> {
            brushClickCallback.onFillingFalse();
            iv_shape_filling_false.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));
            iv_shape_filling_true.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
        });
        iv_shape_filling_true.setOnClickListener((view1) -> {
            brushClickCallback.onFillingTue();
            iv_shape_filling_false.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
            iv_shape_filling_true.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));
        });

        // Added after wiring, as in the other show methods.
        addView(view);
    }

    /**
     * Back to the field initializers: black, horizontal, 2 and 2. Confirm and Cancel both reset
     * them, so the next text dialog starts from what it shows.
     */
    private void resetTextChoices() {
        textColor = Color.BLACK;
        isVertical = false;
        textSize = 2;
        fontSize = 2;
    }

    /**
     * ShowBrushMenuClickListener's entry: opens the brush menu.
     */
    public void showBrushMenuView(ImageButton b1, ImageButton b2, ImageButton b3, ImageButton b4, View source) {
        // The five arguments are ignored; the call only rebuilds the brush menu through the
        // no-argument overload, which resets the brush via onBrushDefault.
        showBrushMenuView();
    }

    /**
     * BrushOptionClickListener's entry: highlights the clicked option among the ten.
     */
    public void brushOptionClick(ImageButton b1, ImageButton b2, ImageButton b3, ImageButton b4, ImageButton b5,
                                 ImageButton b6, ImageButton b7, ImageButton b8, ImageButton b9, ImageButton b10, View source) {
        // Null buttons are skipped, so a caller may pass fewer than ten. Only the one identical to
        // source gets div_gay_bg; example: with source == b3, b3 is highlighted and the rest set
        // to div_black_bg. If source matches none, all non-null buttons are cleared.
        for (ImageButton b : new ImageButton[]{b1, b2, b3, b4, b5, b6, b7, b8, b9, b10}) {
            if (b != null) b.setBackground(ContextCompat.getDrawable(getContext(), b == source ? R.drawable.div_gay_bg : R.drawable.div_black_bg));
        }
    }

    /**
     * Image sub-menu: two actions and a back link, each of which ends by rebuilding the default
     * menu.
     */
    public void addImageFull() {
        removeAllViews();

        View view = inflate(getContext(), R.layout.layout_drawing_image_menu, null);
        LinearLayout add_img_to = view.findViewById(R.id.ll_add_img_to);
        LinearLayout img_bg_to = view.findViewById(R.id.ll_img_bg_to);
        TextView tv_drawing_down = view.findViewById(R.id.tv_drawing_barcode_down);
        // The callback runs before the rebuild, so the host sees the request while this sub-menu
        // is still attached.
        add_img_to.setOnClickListener((view1) -> {
            imageViewClickCallback.onAddImageClick();
            showDefMenuView();
        });

        img_bg_to.setOnClickListener((view1) -> {
            imageViewClickCallback.onImageFullClick();
            showDefMenuView();
        });
        // The back text returns to the default menu without calling any callback.
        tv_drawing_down.setOnClickListener((view1 -> showDefMenuView()));

        addView(view);
    }

    /**
     * Text-dialog state shared between the option lambdas and the confirm handler. text is
     * overwritten on each confirm; textColor, fontSize, textSize and isVertical are set by taps
     * and restored by resetTextChoices.
     */
    String text = "abc";
    int    textColor = Color.BLACK;
    int    fontSize  = 2;
    int    textSize  = 2;
    int    textFont  = 20;
    boolean isVertical = false;

    /**
     * Bar-code sub-menu: a bar-code entry and a QR entry, each opening its own input dialog, plus
     * a back link.
     */
    public void showBarCodeMenuView() {
        removeAllViews();

        View view = inflate(getContext(), R.layout.layout_drawing_barcode_menu, null);
        LinearLayout barCode_to = view.findViewById(R.id.ll_barcode_to);
        LinearLayout qrCode_to = view.findViewById(R.id.ll_qrcode_to);
        TextView tv_drawing_down = view.findViewById(R.id.tv_drawing_barcode_down);

        // The bar-code dialog inflates its own layout per tap; on confirm the field text goes to
        // onBarCodeContext and the default menu is rebuilt.
        barCode_to.setOnClickListener((view1) -> {
            View textDialogView = inflate(getContext(), R.layout.dialog_drawing_barcode_input, null);
            AppCompatEditText content_infoInput = textDialogView.findViewById(R.id.text_input);
            new MaterialDialog.Builder(getContext())
                    .title(getContext().getString(R.string.mode_type_barCode))
                    .customView(textDialogView, true)
                    .positiveText(getContext().getString(R.string.fixed))
                    .negativeText(getContext().getString(R.string.cancel))
                    .onPositive((dialog, which) -> {
                        // Sends whatever the field holds, an empty string included; checks on the
                        // content are left to the callback.
                        barCodeClickCallback.onBarCodeContext(content_infoInput.getText().toString());

                        // Rebuilding here also leaves the bar-code sub-menu, so after any dialog
                        // close the default menu is shown.
                        showDefMenuView();
                    })
                    .onNegative((dialog, which) -> showDefMenuView())
                    .show();
        });

        // Same flow as the bar-code entry, but with the QR layout and title, and onQrCodeContext
        // on confirm.
        qrCode_to.setOnClickListener((view1) -> {
            View textDialogView = inflate(getContext(), R.layout.dialog_drawing_qrcode_input, null);
            AppCompatEditText content_infoInput = textDialogView.findViewById(R.id.text_input);
            new MaterialDialog.Builder(getContext())
                    .title(getContext().getString(R.string.mode_type_qrCode))
                    .customView(textDialogView, true)
                    .positiveText(getContext().getString(R.string.fixed))
                    .negativeText(getContext().getString(R.string.cancel))
                    .onPositive((dialog, which) -> {
                        barCodeClickCallback.onQrCodeContext(content_infoInput.getText().toString());
                        showDefMenuView();
                    })
                    .onNegative((dialog, which) -> showDefMenuView())
                    .show();
        });

        // Back link to the default menu; no callback is involved.
        tv_drawing_down.setOnClickListener((view1 -> {
            showDefMenuView();
        }));
        addView(view);
    }

    /**
     * Each setter replaces the single listener of its kind; there is no list, so a later call
     * drops the earlier listener.
     */
    public void setBrushClickCallback(BrushClickCallback brushClickCallback) {
        this.brushClickCallback = brushClickCallback;
    }

    public void setTextClickCallback(TextClickCallback textClickCallback) {
        this.textClickCallback = textClickCallback;
    }

    public void setImageViewClickCallback(ImageViewClickCallback imageViewClickCallback) {
        this.imageViewClickCallback = imageViewClickCallback;
    }

    public void setBarCodeClickCallback(BarCodeClickCallback barCodeClickCallback) {
        this.barCodeClickCallback = barCodeClickCallback;
    }


    /**
     * Required before any tap on the default menu's update toggle, operation row, text, bar-code
     * or image entry, since those handlers call it unconditionally.
     */
    public void setControlOperationClickCallback(ControlOperationClickCallback controlOperationClickCallback) {
        this.controlOperationClickCallback = controlOperationClickCallback;
    }
}
