/*
 * Shows a bottom menu of image-edit controls and switches it among a default row and four submenus
 * (brush modes, brightness and contrast sliders, horizontal/vertical flip, and on seven-color
 * screens a T1/T2 effect picker). Nothing is shown until showDefMenuView is called, and each menu
 * change clears every child and inflates one fresh layout, so only one menu is ever attached. The
 * chosen options live in this view's fields, which each submenu reads to highlight the current
 * choice when it opens and writes when a button is pressed. After writing, the listeners notify
 * the host through four callback interfaces; those callbacks are invoked without null checks, so
 * the host must register them before the user can reach the matching button.
 */
package com.solvodex.sz.nfcpaperanys.ui.activity.upd;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solvodex.sz.nfcpaperanys.Constants;
import com.solvodex.sz.nfcpaperanys.R;

public class MultipleImageUpdateLayout extends RelativeLayout {

    /**
     * Brush/effect selection read by both submenus: 1, 2 and 3 match the brush entries
     * (onGrayscale, onModules, onBlackWhite) and 4 means a T1/T2 effect was picked, which leaves
     * all three brush entries unhighlighted.
     */
    private int effectsStatus = 1;

    private int effectsSize = Constants.image_effect_size;

    /**
     * Both values double as SeekBar progress in the slider submenu and are put back to
     * Constants.brightness_def whenever a brush mode or T1/T2 effect is chosen.
     */
    private int brightness = Constants.brightness_def; //亮度
    private int contrast = Constants.brightness_def;//对比度

    /**
     * Each of these two flags is toggled between 1 and 2 by its flip button; a value other than 1
     * or 2 shows unhighlighted and becomes 1 on the next press.
     */
    private int flipStatus = 1; //图片管理  1正常  2水平
    private int vertical = 1;//图片管理  1正常  2垂直

    /**
     * Set only by the T1/T2 buttons; choosing a brush mode does not reset it, so the seven-color
     * submenu can still highlight an earlier T choice.
     */
    private int effect = 0; //七彩屏效果 0未选 1 T1 2 T2


    /**
     * Held only for the host through getBitmap/setBitmap; the menus never read it.
     */
    private Bitmap bitmap;


    private ControlOperationClickCallback controlOperationClickCallback; //亮度对比度处理回调

    private EffectClickCallback effectClickCallback; //效果处理回调

    private BrushClickCallback brushClickCallback; //画笔处理回调

    private BarCodeClickCallback barCodeClickCallback; //翻转处理回调


    /**
     * Must be set before showDefMenuView, because it picks the default layout and decides whether
     * the seven-color entry gets a listener.
     */
    private boolean isSevenColors = false; //是否是七彩屏

    public MultipleImageUpdateLayout(Context context) {
        super(context);
    }

    public MultipleImageUpdateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultipleImageUpdateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getVertical() {
        return vertical;
    }

    public void setVertical(int vertical) {
        this.vertical = vertical;
    }


    public int getEffect() {
        return effect;
    }

    public void setEffect(int effect) {
        this.effect = effect;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isSevenColors() {
        return isSevenColors;
    }

    public void setSevenColors(boolean sevenColors) {
        isSevenColors = sevenColors;
    }

    public int getEffectsStatus() {
        return effectsStatus;
    }

    public void setEffectsStatus(int effectsStatus) {
        this.effectsStatus = effectsStatus;
    }

    public int getEffectsSize() {
        return effectsSize;
    }

    public void setEffectsSize(int effectsSize) {
        this.effectsSize = effectsSize;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getContrast() {
        return contrast;
    }

    public void setContrast(int contrast) {
        this.contrast = contrast;
    }

    public int getFlipStatus() {
        return flipStatus;
    }

    public void setFlipStatus(int flipStatus) {
        this.flipStatus = flipStatus;
    }


    /**
     * Builds the default menu and wires every submenu; each submenu's down arrow calls this again,
     * so the fields, not the views, carry the selection between openings.
     */
    public void showDefMenuView() {
        // Clears whatever menu is showing; without it RelativeLayout would stack the new menu on
        // top of the old one.
        removeAllViews();
        View view = null;
        if (isSevenColors) {
            view = inflate(getContext(), R.layout.layout_drawing_up_img_menu_seven_colors, null);
        } else {
            view = inflate(getContext(), R.layout.layout_drawing_up_img_menu, null);
        }
        // Both default layouts must contain these three IDs, or findViewById returns null and
        // setting the listener below throws.
        LinearLayout ll_drawing_to_brush = view.findViewById(R.id.ll_drawing_to_brush);
        LinearLayout ll_drawing_to_barcode = view.findViewById(R.id.ll_drawing_to_barcode);
        LinearLayout ll_drawing_update = view.findViewById(R.id.ll_drawing_update);

        if (isSevenColors) {
            // Looked up only in the seven-color layout, since the plain layout is not queried for
            // this ID.
            LinearLayout ll_drawing_update_seven = view.findViewById(R.id.ll_drawing_update_seven);
            ll_drawing_update_seven.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeAllViews();
                    View viewSeven = View.inflate(getContext(), R.layout.layout_drawing_vertical_seven_menu, null);
                    LinearLayout ll_t1 = viewSeven.findViewById(R.id.ll_t1);
                    LinearLayout ll_t2 = viewSeven.findViewById(R.id.ll_t2);
                    ImageView iv_drawing_down = viewSeven.findViewById(R.id.iv_drawing_down);

                    // Highlight rule: effect 1 greys T1, effect 2 greys T2; otherwise, with
                    // effectsStatus 4 and effect 0 T2 is greyed, and with any other status both
                    // stay black. For example effect 0 and effectsStatus 1 leave both T entries
                    // black.
                    if (effect == 1) {
                        ll_t1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));
                        ll_t2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                    } else if (effect == 2) {
                        ll_t1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                        ll_t2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));
                    } else {

                        if (getEffectsStatus() == 4) {
                            if (effect == 0) {
                                ll_t1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                                ll_t2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));
                            }
                        } else {
                            ll_t1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                            ll_t2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                        }

                    }

                    ll_t1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // State is updated before onT1 so that the host, if it reads the
                            // getters inside the callback, sees effect 1, status 4 and default
                            // brightness/contrast.
                            effect = 1;
                            setEffectsStatus(4);
                            setBrightness(Constants.brightness_def);
                            setContrast(Constants.brightness_def);
                            effectClickCallback.onT1();
                            // Backgrounds are changed in place rather than by reopening the
                            // submenu, so the highlight follows the tap at once.
                            ll_t1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));
                            ll_t2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                        }
                    });

                    ll_t2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same sequence as T1, with effect 2 and onT2.
                            effect = 2;
                            setEffectsStatus(4);
                            setBrightness(Constants.brightness_def);
                            setContrast(Constants.brightness_def);
                            effectClickCallback.onT2();
                            ll_t1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                            ll_t2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));
                        }
                    });

                    iv_drawing_down.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Returning to the default menu rebuilds it from scratch; the
                            // submenu's views are dropped.
                            showDefMenuView();
                        }
                    });

                    addView(viewSeven);
                }
            });
        }


        ll_drawing_to_brush.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAllViews();
                View viewBrush = View.inflate(getContext(), R.layout.layout_drawing_brush_up_img_menu, null);
                LinearLayout ll_drawing_to_effects = viewBrush.findViewById(R.id.ll_drawing_to_effects);
                LinearLayout ll_drawing_to_effect2 = viewBrush.findViewById(R.id.ll_drawing_to_effect2);
                LinearLayout ll_drawing_to_effect3 = viewBrush.findViewById(R.id.ll_drawing_to_effect3);
                ImageView iv_drawing_down = viewBrush.findViewById(R.id.iv_drawing_down);
                // Highlights the brush entry matching effectsStatus; status 4 (after a T1/T2 pick)
                // or any other value leaves all three black.
                if (getEffectsStatus() == 1) {
                    ll_drawing_to_effects.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));
                    ll_drawing_to_effect2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                    ll_drawing_to_effect3.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                } else if (getEffectsStatus() == 2) {
                    ll_drawing_to_effects.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                    ll_drawing_to_effect2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));
                    ll_drawing_to_effect3.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                } else if (getEffectsStatus() == 3) {
                    ll_drawing_to_effects.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                    ll_drawing_to_effect2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                    ll_drawing_to_effect3.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));
                } else {
                    ll_drawing_to_effects.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                    ll_drawing_to_effect2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                    ll_drawing_to_effect3.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                }

                ll_drawing_to_effects.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // effectsStatus is set before the callback but brightness and contrast are
                        // reset after it, so a getter read inside onGrayscale still returns the
                        // previous brightness and contrast.
                        setEffectsStatus(1);
                        brushClickCallback.onGrayscale();
                        setBrightness(Constants.brightness_def);
                        setContrast(Constants.brightness_def);
                        ll_drawing_to_effects.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));
                        ll_drawing_to_effect2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                        ll_drawing_to_effect3.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                    }
                });

                ll_drawing_to_effect2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same order as the first entry: status 2, then onModules, then the reset.
                        setEffectsStatus(2);
                        brushClickCallback.onModules();
                        setBrightness(Constants.brightness_def);
                        setContrast(Constants.brightness_def);
                        ll_drawing_to_effects.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                        ll_drawing_to_effect2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));
                        ll_drawing_to_effect3.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                    }
                });

                ll_drawing_to_effect3.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same order: status 3, then onBlackWhite, then the reset.
                        setEffectsStatus(3);
                        brushClickCallback.onBlackWhite();
                        setBrightness(Constants.brightness_def);
                        setContrast(Constants.brightness_def);
                        ll_drawing_to_effects.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                        ll_drawing_to_effect2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                        ll_drawing_to_effect3.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));
                    }
                });

                iv_drawing_down.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDefMenuView();
                    }
                });

                addView(viewBrush);
            }
        });


        ll_drawing_to_barcode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAllViews();
                View viewColoring = View.inflate(getContext(), R.layout.layout_drawing_image_coloring_menu, null);
                SeekBar seekBar_drawing_brightness = viewColoring.findViewById(R.id.seekBar_drawing_brightness);
                SeekBar seekBar_drawing_contrast_ratio = viewColoring.findViewById(R.id.seekBar_drawing_contrast_ratio);
                TextView tv_brightness = viewColoring.findViewById(R.id.tv_brightness);
                TextView tv_contrast = viewColoring.findViewById(R.id.tv_contrast);

                ImageView iv_drawing_down = viewColoring.findViewById(R.id.iv_drawing_down);
                // The sliders open at the stored values; SeekBar clamps them to the range set in
                // the layout.
                seekBar_drawing_brightness.setProgress(getBrightness());
                seekBar_drawing_contrast_ratio.setProgress(getContrast());

                // The label shows the stored number in parentheses after the localized word, e.g.
                // brightness 50 gives "<brightness>(50)".
                tv_brightness.setText(getResources().getString(R.string.brightness) + "(" + getBrightness() + ")");
                tv_contrast.setText(getResources().getString(R.string.contrast) + "(" + getContrast() + ")");
                seekBar_drawing_brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    // Left empty on purpose for this flow: the value is committed only when the
                    // finger lifts, so a drag produces one update and one callback instead of one
                    // per step.
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // The field is stored before the host is told, and the callback receives
                        // the same progress value that was stored.
                        setBrightness(seekBar.getProgress());
                        tv_brightness.setText(getResources().getString(R.string.brightness) + "(" + getBrightness() + ")");
                        controlOperationClickCallback.onBrightness(seekBar.getProgress());
                    }
                });

                seekBar_drawing_contrast_ratio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Mirrors the brightness slider for contrast: store, relabel, then
                        // onContrast.
                        setContrast(seekBar.getProgress());
                        tv_contrast.setText(getResources().getString(R.string.contrast) + "(" + getContrast() + ")");
                        controlOperationClickCallback.onContrast(seekBar.getProgress());
                    }
                });

                iv_drawing_down.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDefMenuView();
                    }
                });
                addView(viewColoring);
            }
        });

        ll_drawing_update.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAllViews();
                View viewFlip = View.inflate(getContext(), R.layout.layout_drawing_vertical_flip_menu, null);
                LinearLayout ll_drawing_flip = viewFlip.findViewById(R.id.ll_drawing_flip);
                LinearLayout ll_drawing_vertical_flip = viewFlip.findViewById(R.id.ll_drawing_vertical_flip);
                ImageView iv_drawing_down = viewFlip.findViewById(R.id.iv_drawing_down);

                // Only the value 2 counts as flipped for highlighting; 1 or anything else shows
                // black.
                if (getFlipStatus() == 2) {
                    ll_drawing_flip.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));
                } else {
                    ll_drawing_flip.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                }

                if (getVertical() == 2) {
                    ll_drawing_vertical_flip.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));
                } else {
                    ll_drawing_vertical_flip.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                }


                ll_drawing_flip.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles 1 to 2 and any other value to 1; e.g. 2 becomes 1 and the button
                        // turns black.
                        if (getFlipStatus() == 1) {
                            setFlipStatus(2);
                            ll_drawing_flip.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));
                        } else {
                            setFlipStatus(1);
                            ll_drawing_flip.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                        }
                        // Called after the toggle so getFlipStatus inside onLevel returns the new
                        // state.
                        barCodeClickCallback.onLevel();
                    }
                });


                ll_drawing_vertical_flip.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same toggle as the horizontal button, applied to vertical.
                        if (getVertical() == 1) {
                            setVertical(2);
                            ll_drawing_vertical_flip.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_gay_bg));
                        } else {
                            setVertical(1);
                            ll_drawing_vertical_flip.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.div_black_bg));
                        }
                        // Called after the toggle so getVertical inside onVertical returns the new
                        // state.
                        barCodeClickCallback.onVertical();
                    }
                });

                iv_drawing_down.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDefMenuView();
                    }
                });
                addView(viewFlip);
            }
        });
        // The default menu is attached only after all its listeners are wired.
        addView(view);
    }


    public void setBrushClickCallback(BrushClickCallback brushClickCallback) {
        this.brushClickCallback = brushClickCallback;
    }

    public void setEffectClickCallback(EffectClickCallback effectClickCallback) {
        this.effectClickCallback = effectClickCallback;
    }

    public void setBarCodeClickCallback(BarCodeClickCallback barCodeClickCallback) {
        this.barCodeClickCallback = barCodeClickCallback;
    }

    /**
     * Receives the slider's final progress once per drag, after the matching field has been
     * updated.
     */
    public interface ControlOperationClickCallback {
        void onBrightness(int brightness);

        void onContrast(int contrast);
    }

    public void setControlOperationClickCallback(ControlOperationClickCallback callback) {
        this.controlOperationClickCallback = callback;
    }

    /**
     * Called after effect is set to 1 or 2, effectsStatus to 4, and brightness and contrast to the
     * default.
     */
    public interface EffectClickCallback {
        void onT1();

        void onT2();
    }

    /**
     * Called after effectsStatus changes to 3, 1 or 2 respectively but before brightness and
     * contrast are reset.
     */
    public interface BrushClickCallback {
        void onBlackWhite();

        void onGrayscale();

        void onModules();
    }

    /**
     * onLevel follows a flipStatus toggle and onVertical follows a vertical toggle, each after the
     * field changes.
     */
    public interface BarCodeClickCallback {
        void onLevel();

        void onVertical();
    }
}
