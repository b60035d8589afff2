/*
 * Binds the fields of a LeftFragment to views in its inflated layout, and later clears them. bind
 * hands the work to an InnerUnbinder, whose constructor looks up every view by resource id through
 * the Finder and assigns it to the matching field. The unbinder keeps the fragment until unbind,
 * which sets the same fields back to null and then drops the fragment. Because of that, unbind may
 * be called only once.
 */
package com.ke51.displayer.view.fragment;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ke51.displayer.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * All lookups happen inside the InnerUnbinder constructor, so bind fails at once if any required
 * view is missing from the layout.
 */
public class LeftFragment$$ViewBinder<T extends LeftFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  /**
   * Holds the bound fragment so unbind can reach the same fields that the constructor filled in;
   * target being null marks this unbinder as already used.
   */
  protected static class InnerUnbinder<T extends LeftFragment> implements Unbinder {
    protected T target;

    /**
     * findRequiredViewAsType fails when the id is absent or the view has another type. The quoted
     * text names the field, so a failure message points to the field to fix in the layout or in
     * LeftFragment.
     */
    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      target.vpBanner = finder.findRequiredViewAsType(source, R.id.viewpager, "field 'vpBanner'", ViewPager.class);
      target.tvCurProName = finder.findRequiredViewAsType(source, R.id.tv_cur_pro_name, "field 'tvCurProName'", TextView.class);
      target.tvCurProNum = finder.findRequiredViewAsType(source, R.id.tv_cur_pro_num, "field 'tvCurProNum'", TextView.class);
      target.tvCurProPrice = finder.findRequiredViewAsType(source, R.id.tv_cur_pro_price, "field 'tvCurProPrice'", TextView.class);
      target.tvCurProTotalPrice = finder.findRequiredViewAsType(source, R.id.tv_cur_pro_total_price, "field 'tvCurProTotalPrice'", TextView.class);
      target.itemTvName = finder.findRequiredViewAsType(source, R.id.item_tv_name, "field 'itemTvName'", TextView.class);
      target.itemTvNum = finder.findRequiredViewAsType(source, R.id.item_tv_num, "field 'itemTvNum'", TextView.class);
      target.itemTvUnitPrice = finder.findRequiredViewAsType(source, R.id.item_tv_unit_price, "field 'itemTvUnitPrice'", TextView.class);
      target.itemTvPrice = finder.findRequiredViewAsType(source, R.id.item_tv_price, "field 'itemTvPrice'", TextView.class);
      target.itemPriceUnit = finder.findRequiredViewAsType(source, R.id.item_price_unit, "field 'itemPriceUnit'", TextView.class);
      target.rvPro = finder.findRequiredViewAsType(source, R.id.rv_pro, "field 'rvPro'", RecyclerView.class);
      target.ivQrPayHintLeft = finder.findRequiredViewAsType(source, R.id.iv_qr_pay_hint_left, "field 'ivQrPayHintLeft'", ImageView.class);
      target.ivPayQrCode = finder.findRequiredViewAsType(source, R.id.iv_pay_qr_code, "field 'ivPayQrCode'", ImageView.class);
      target.llQrCode = finder.findRequiredViewAsType(source, R.id.ll_qr_code, "field 'llQrCode'", LinearLayout.class);
      target.tvOrderProCount = finder.findRequiredViewAsType(source, R.id.tv_order_pro_count, "field 'tvOrderProCount'", TextView.class);
      target.tvOrderPrice = finder.findRequiredViewAsType(source, R.id.tv_order_price, "field 'tvOrderPrice'", TextView.class);
      target.rlOrderInfo = finder.findRequiredViewAsType(source, R.id.rl_order_info, "field 'rlOrderInfo'", RelativeLayout.class);
      target.ivHead = finder.findRequiredViewAsType(source, R.id.iv_head, "field 'ivHead'", CircleImageView.class);
      target.tvName = finder.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
      target.tvLocation = finder.findRequiredViewAsType(source, R.id.tv_location, "field 'tvLocation'", TextView.class);
      target.llScore = finder.findRequiredViewAsType(source, R.id.ll_score, "field 'llScore'", LinearLayout.class);
      target.tvTel = finder.findRequiredViewAsType(source, R.id.tv_tel, "field 'tvTel'", TextView.class);
      target.tvBoothNo = finder.findRequiredViewAsType(source, R.id.tv_booth_no, "field 'tvBoothNo'", TextView.class);
      target.ivQrCode = finder.findRequiredViewAsType(source, R.id.iv_qr_code, "field 'ivQrCode'", ImageView.class);
      target.ivVipLog = finder.findRequiredViewAsType(source, R.id.iv_vip_log, "field 'ivVipLog'", ImageView.class);
      // ivHeadBg is declared as a plain View, so it is looked up without a type check and any kind
      // of view with this id is accepted.
      target.ivHeadBg = finder.findRequiredView(source, R.id.iv_head_bg, "field 'ivHeadBg'");
      target.rlHeader = finder.findRequiredViewAsType(source, R.id.rl_header, "field 'rlHeader'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Guards against a second unbind, since the field-clearing below needs a live target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      // Nulling every bound field means the fragment no longer points into the old view hierarchy
      // after its view is destroyed. A field added to the bindings above should also be cleared
      // here.
      target.vpBanner = null;
      target.tvCurProName = null;
      target.tvCurProNum = null;
      target.tvCurProPrice = null;
      target.tvCurProTotalPrice = null;
      target.itemTvName = null;
      target.itemTvNum = null;
      target.itemTvUnitPrice = null;
      target.itemTvPrice = null;
      target.itemPriceUnit = null;
      target.rvPro = null;
      target.ivQrPayHintLeft = null;
      target.ivPayQrCode = null;
      target.llQrCode = null;
      target.tvOrderProCount = null;
      target.tvOrderPrice = null;
      target.rlOrderInfo = null;
      target.ivHead = null;
      target.tvName = null;
      target.tvLocation = null;
      target.llScore = null;
      target.tvTel = null;
      target.tvBoothNo = null;
      target.ivQrCode = null;
      target.ivVipLog = null;
      target.ivHeadBg = null;
      target.rlHeader = null;

      // Dropping the target makes any later unbind call fail at the guard above instead of
      // silently doing nothing.
      this.target = null;
    }
  }
}
