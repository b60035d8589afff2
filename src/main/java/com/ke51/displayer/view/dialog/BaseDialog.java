/*
 * Base for the app's dialogs: a title-less window with the soft keyboard hidden and a custom
 * animation, plus helpers for toasts and request parameter maps. It can size itself as a fraction
 * of the screen and has an optional immersive full-screen mode. setFullScreen must be called
 * before show() to take effect.
 */
package com.ke51.displayer.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ke51.displayer.R;
import com.ke51.displayer.bean.result.BaseResult;
import com.ke51.displayer.net.http.utils.ParamsMaker;
import com.ke51.displayer.net.http.utils.ParamsMap;
import com.ke51.displayer.view.MyToast;

public class BaseDialog extends Dialog {

    protected Context mContext;

    protected boolean fullScreen = false;

    public BaseDialog(@NonNull Context context) {
        super(context, R.style.loading_dialog_style);
        mContext = context;
        initDialog();
    }

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        initDialog();
    }

    private void initDialog() {
        // Window features must be requested before any content is set, which holds for AlertDialog
        // because its constructor calls setContentView only after this runs.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        getWindow().setWindowAnimations(R.style.DialogAnimStyle);
    }

    public void toast (String msg) {
        MyToast.show(getContext(), msg);
    }

    public void toast (String msg, boolean longDuration) {
        MyToast.show(getContext(), msg, longDuration);
    }

    public void toast(BaseResult data) {
        MyToast.show(getContext(), data.errmsg);
    }

    /**
     * width and height are fractions of the default display size; for example, 0.5 on a
     * 1920-pixel-wide screen gives a width of 960.
     */
    public void show (float width, float height) {
        WindowManager m = getWindow().getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高

        getWindow().setBackgroundDrawableResource(R.color.transparent);
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        p.height = (int) (d.getHeight() * height);   //高度按屏幕高度的比例设置
        p.width = (int) (d.getWidth() * width);    //宽度按屏幕宽度的比例设置
        p.gravity = Gravity.CENTER;
        getWindow().setAttributes(p);
        show();
    }

    protected ParamsMap map() {
        return ParamsMaker.get().make();
    }

    protected ParamsMap map(String key, String value) {
        return ParamsMaker.get().make(key, value);
    }

    protected void cancelAnim() {
        //设置取消动画
        if(null != this.getWindow()) {
            this.getWindow().setDimAmount(0.5f);	//设置背景变暗程度
            // Zero replaces the DialogAnimStyle set in initDialog, so the dialog appears and
            // disappears without animation.
            this.getWindow().setWindowAnimations(0);
        }
    }

    @Override
    public void show() {
        try {
            if(fullScreen) {
                // The window stays unfocusable while it is shown and the immersive flags are
                // applied, so showing it does not bring back the system bars; it then becomes
                // focusable again to accept input.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                super.show();
                fullScreenImmersive(getWindow().getDecorView());
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            } else {
                super.show();
            }
        } catch (Exception e){
            // Any failure while showing is printed and swallowed, so callers get no error and the
            // dialog may simply not appear.
            e.printStackTrace();
        }
    }

    protected void fullScreenImmersive(View view) {
        // IMMERSIVE_STICKY exists from API 19, so older devices keep the normal bars.
        if (Build.VERSION.SDK_INT >= 19) {
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            view.setSystemUiVisibility(uiOptions);
        }
    }

    public BaseDialog setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        return this;
    }
}
