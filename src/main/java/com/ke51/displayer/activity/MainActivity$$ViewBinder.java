/*
 * Connects MainActivity's annotated view fields to views looked up by layout id in the given
 * source, and routes clicks on the status and version views to the activity's onViewClicked. bind
 * only creates an InnerUnbinder, and its constructor does every lookup and listener hookup. unbind
 * reverses that work by nulling the same fields and removing the two click listeners. Each binding
 * can be unbound once; a second unbind throws.
 */
package com.ke51.displayer.activity;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ke51.displayer.R;

import de.hdodenhof.circleimageview.CircleImageView;

// Generated code from Butter Knife. Do not modify!
public class MainActivity$$ViewBinder<T extends MainActivity> implements ViewBinder<T> {
    /**
     * The activity keeps the returned Unbinder and must call unbind on it once when it tears down,
     * so the views are no longer referenced.
     */
    @Override public Unbinder bind(Finder finder, T target, Object source) {
        return new InnerUnbinder<>(target, finder, source);
    }

    /**
     * Holds the target until unbind, and a null target marks the binding as spent. Subclasses can
     * reach target and the constructor because they are protected.
     */
    protected static class InnerUnbinder<T extends MainActivity> implements Unbinder {
        protected T target;

        /**
         * Keeps the clickable view so unbind can remove its listener after the activity's field
         * has been nulled.
         */
        private View view2131689653;

        /**
         * Same role as the field above, for the version view.
         */
        private View view2131689654;

        protected InnerUnbinder(final T target, Finder finder, Object source) {
            this.target = target;

            // Reused scratch variable, needed only for the two views that get both a field and a
            // click listener.
            View view;
            // Each required lookup fails at bind time if the id is missing or the view has a
            // different type. The quoted text names the field in that error.
            target.tvBoothNo = finder.findRequiredViewAsType(source, R.id.tv_booth_no, "field 'tvBoothNo'", TextView.class);
            target.tvAddress = finder.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAddress'", TextView.class);
            target.tvTel = finder.findRequiredViewAsType(source, R.id.tv_tel, "field 'tvTel'", TextView.class);
            target.ivQrCode = finder.findRequiredViewAsType(source, R.id.iv_qr_code, "field 'ivQrCode'", ImageView.class);
            target.vpPro = finder.findRequiredViewAsType(source, R.id.vp_pro, "field 'vpPro'", ViewPager.class);
            // The field name does not follow the id name: vpBanner is bound to R.id.viewpager.
            // Renaming either one alone breaks the lookup.
            target.vpBanner = finder.findRequiredViewAsType(source, R.id.viewpager, "field 'vpBanner'", ViewPager.class);
            target.llNav = finder.findRequiredViewAsType(source, R.id.ll_nav, "field 'llNav'", LinearLayout.class);
            target.llScore = finder.findRequiredViewAsType(source, R.id.ll_score, "field 'llScore'", LinearLayout.class);
            target.tvName = finder.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
            target.ivHead = finder.findRequiredViewAsType(source, R.id.iv_head, "field 'ivHead'", CircleImageView.class);
            target.ivPayQrcode = finder.findRequiredViewAsType(source, R.id.iv_pay_qr_code, "field 'ivPayQrcode'", ImageView.class);
            // The view is found first and cast afterwards because the same instance also receives
            // the click listener below.
            view = finder.findRequiredView(source, R.id.tv_bluetooth_status, "field 'tvBluetoothStatus' and method 'onViewClicked'");
            target.tvBluetoothStatus = finder.castView(view, R.id.tv_bluetooth_status, "field 'tvBluetoothStatus'");
            view2131689653 = view;
            // A debouncing listener drops a rapid repeat tap. Both clickable views call the same
            // activity method, which branches on the view id.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override public void doClick(View p0) {
                    target.onViewClicked(p0);
                }
            });
            view = finder.findRequiredView(source, R.id.tv_version, "field 'tvVersion' and method 'onViewClicked'");
            target.tvVersion = finder.castView(view, R.id.tv_version, "field 'tvVersion'");
            view2131689654 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override public void doClick(View p0) {
                    target.onViewClicked(p0);
                }
            });
            target.tvCurProName = finder.findRequiredViewAsType(source, R.id.tv_cur_pro_name, "field 'tvCurProName'", TextView.class);
            target.tvCurProNum = finder.findRequiredViewAsType(source, R.id.tv_cur_pro_num, "field 'tvCurProNum'", TextView.class);
            target.tvCurProPrice = finder.findRequiredViewAsType(source, R.id.tv_cur_pro_price, "field 'tvCurProPrice'", TextView.class);
            target.tvCurProTotalPrice = finder.findRequiredViewAsType(source, R.id.tv_cur_pro_total_price, "field 'tvCurProTotalPrice'", TextView.class);
            target.itemPriceUnit = finder.findRequiredViewAsType(source, R.id.item_price_unit, "field 'itemPriceUnit'", TextView.class);
            target.rvPro = finder.findRequiredViewAsType(source, R.id.rv_pro, "field 'rvPro'", RecyclerView.class);
            target.rlOrderInfo = finder.findRequiredViewAsType(source, R.id.rl_order_info, "field 'rlOrderInfo'", RelativeLayout.class);
            target.llStaticQrPay = finder.findRequiredViewAsType(source, R.id.ll_static_qr_pay, "field 'llStaticQrPay'", LinearLayout.class);
            // ivStaticQrpayCode is bound to iv_qr_pay_code, while ivPayQrcode above is bound to
            // iv_pay_qr_code. The two are easy to swap by mistake.
            target.ivStaticQrpayCode = finder.findRequiredViewAsType(source, R.id.iv_qr_pay_code, "field 'ivStaticQrpayCode'", ImageView.class);
            target.llQrcode = finder.findRequiredViewAsType(source, R.id.ll_qr_code, "field 'llQrcode'", LinearLayout.class);
            target.tvProCount = finder.findRequiredViewAsType(source, R.id.tv_order_pro_count, "field 'tvProCount'", TextView.class);
            target.tvOrderPrice = finder.findRequiredViewAsType(source, R.id.tv_order_price, "field 'tvOrderPrice'", TextView.class);
            target.ivVipLogBottom = finder.findRequiredViewAsType(source, R.id.iv_vip_log_bottom, "field 'ivVipLogBottom'", ImageView.class);
            target.tvNameBottom = finder.findRequiredViewAsType(source, R.id.tv_name_bottom, "field 'tvNameBottom'", TextView.class);
            target.ivVipLog = finder.findRequiredViewAsType(source, R.id.iv_vip_log, "field 'ivVipLog'", ImageView.class);
            target.ivQrPayHintLeft = finder.findRequiredViewAsType(source, R.id.iv_qr_pay_hint_left, "field 'ivQrPayHintLeft'", ImageView.class);
            target.ivQrPayHintBottom = finder.findRequiredViewAsType(source, R.id.iv_qr_pay_hint_bottom, "field 'ivQrPayHintBottom'", ImageView.class);
        }

        @Override public void unbind() {
            T target = this.target;
            // Throws on a second unbind, because the first one nulled target at its end.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.tvBoothNo = null;
            target.tvAddress = null;
            target.tvTel = null;
            target.ivQrCode = null;
            target.vpPro = null;
            target.vpBanner = null;
            target.llNav = null;
            target.llScore = null;
            target.tvName = null;
            target.ivHead = null;
            target.ivPayQrcode = null;
            target.tvBluetoothStatus = null;
            target.tvVersion = null;
            target.tvCurProName = null;
            target.tvCurProNum = null;
            target.tvCurProPrice = null;
            target.tvCurProTotalPrice = null;
            target.itemPriceUnit = null;
            target.rvPro = null;
            target.rlOrderInfo = null;
            target.llStaticQrPay = null;
            target.ivStaticQrpayCode = null;
            target.llQrcode = null;
            target.tvProCount = null;
            target.tvOrderPrice = null;
            target.ivVipLogBottom = null;
            target.tvNameBottom = null;
            target.ivVipLog = null;
            target.ivQrPayHintLeft = null;
            target.ivQrPayHintBottom = null;

            // The anonymous listeners capture target, so removing them stops the views from
            // keeping the activity reachable.
            view2131689653.setOnClickListener(null);
            view2131689653 = null;
            view2131689654.setOnClickListener(null);
            view2131689654 = null;

            // Cleared last, so this binder now counts as spent for the check at the top.
            this.target = null;
        }
    }
}
