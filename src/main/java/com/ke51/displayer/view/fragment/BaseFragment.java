/*
 * Base fragment that gives subclasses shortcuts for the soft keyboard, toasts, request parameter
 * maps, null and empty checks, and dp conversion. It also keeps a destroyed flag that follows the
 * view lifecycle. The flag is cleared in onViewCreated and set again in onDestroyView or
 * onDestroy, and runOnUiThread checks it so that work posted after the view is gone is dropped.
 * The context field is filled in onAttach, so the keyboard helpers need the fragment to be
 * attached first.
 */
package com.ke51.displayer.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ke51.displayer.bean.result.BaseResult;
import com.ke51.displayer.net.http.utils.ParamsMaker;
import com.ke51.displayer.net.http.utils.ParamsMap;
import com.ke51.displayer.util.DensityUtils;
import com.ke51.displayer.view.MyToast;

import java.util.ArrayList;

public class BaseFragment extends Fragment {

    /**
     * Host activity captured on attach; it stays null until onAttach runs.
     */
    public Activity context;
    private boolean mDestroyed;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = getActivity();
    }

    public void showSoftInput(View view){
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED raises the keyboard even when the user did not explicitly ask for it.
        inputManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    public void hideSoftInput(View view) {
        // A null view is ignored, because the window token has to come from a view.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void toast(String msg) {
        MyToast.show(getContext(), msg);
    }

    public void toast(BaseResult data) {
        // Shows only the result's errmsg field.
        MyToast.show(getContext(), data.errmsg);
    }

    public ParamsMap map() {
        return ParamsMaker.get().make();
    }

    public ParamsMap map(String k, String v) {
        return ParamsMaker.get().make(k, v);
    }

    protected boolean isNull(Object obj) {
        return obj == null;
    }

    protected boolean notNull(Object obj) {
        return !isNull(obj);
    }

    /**
     * Null counts as empty, and Strings and ArrayLists are checked for zero length. Any other type
     * is reported as not empty, including List implementations other than ArrayList.
     */
    public boolean isEmpty(Object obj) {
        if (obj == null) return true;
        if (obj instanceof String) return TextUtils.isEmpty((String) obj);
        if (obj instanceof ArrayList) return ((ArrayList)obj).isEmpty();
        return false;
    }

    public boolean notEmpty(Object obj) {
        return !isEmpty(obj);
    }

    protected int dp2px(float val) {
        return DensityUtils.dp2px(val);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDestroyed = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mDestroyed = true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cleared here because a fragment whose view was destroyed can be given a new view later.
        mDestroyed = false;
    }

    public boolean isDestroyed() {
        return  mDestroyed;
    }

    public void runOnUiThread(Runnable runnable) {
        FragmentActivity fragmentActivity = getActivity();
        // All three checks must pass. Otherwise the runnable is silently dropped, not queued for
        // later.
        if (fragmentActivity != null && !fragmentActivity.isDestroyed() && !isDestroyed()) {
            fragmentActivity.runOnUiThread(runnable);
        }
    }
}
