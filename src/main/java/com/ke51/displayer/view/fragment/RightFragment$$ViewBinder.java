/*
 * Binds RightFragment's view fields to views in a layout and clears them again. bind looks up each
 * id in the given source through the Finder and stores the view on the target. The returned
 * unbinder keeps the target so that unbind can null the same fields, and it may be called only
 * once.
 */
package com.ke51.displayer.view.fragment;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ke51.displayer.R;

public class RightFragment$$ViewBinder<T extends RightFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends RightFragment> implements Unbinder {
    protected T target;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // Each lookup is required: if a view is missing or has a different type, the finder fails
      // and reports the field description given here.
      target.tvGuidePrice = finder.findRequiredViewAsType(source, R.id.tv_guide_price, "field 'tvGuidePrice'", TextView.class);
      target.vpPro = finder.findRequiredViewAsType(source, R.id.vp_pro, "field 'vpPro'", ViewPager.class);
      target.llNav = finder.findRequiredViewAsType(source, R.id.ll_nav, "field 'llNav'", LinearLayout.class);
      target.ivStaticQrPayCode = finder.findRequiredViewAsType(source, R.id.iv_static_qr_pay_code, "field 'ivStaticQrPayCode'", ImageView.class);
      target.llStaticQrPayCode = finder.findRequiredViewAsType(source, R.id.ll_static_qr_pay_code, "field 'llStaticQrPayCode'", LinearLayout.class);
      target.rlHeader = finder.findRequiredViewAsType(source, R.id.rl_header, "field 'rlHeader'", RelativeLayout.class);
      // rl_line is bound as a LinearLayout, which matches the field's type in RightFragment.
      target.rlLine = finder.findRequiredViewAsType(source, R.id.rl_line, "field 'rlLine'", LinearLayout.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind finds the target already cleared and throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.tvGuidePrice = null;
      target.vpPro = null;
      target.llNav = null;
      target.ivStaticQrPayCode = null;
      target.llStaticQrPayCode = null;
      target.rlHeader = null;
      target.rlLine = null;

      // Dropping the target marks this unbinder as used.
      this.target = null;
    }
  }
}
