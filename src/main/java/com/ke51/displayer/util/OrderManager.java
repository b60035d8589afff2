/*
 * Keeps one process-wide order and edits its product lines, singly or in batches. With associate
 * set, lines are simply put at the front (single) or appended (batch). Otherwise a line equal to
 * an existing one only adds its quantity to it, and reSortPros folds any remaining equal lines
 * together. The one-argument addPro overloads always pass associate as true. Removing the last
 * line clears the whole order, and removing a discounted line recounts the discount price.
 */
package com.ke51.displayer.util;

import com.ke51.displayer.bean.Order;
import com.ke51.displayer.bean.OrderPro;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OrderManager {

    /**
     * Created eagerly when the class loads, so get() needs no null check and every caller shares
     * the same Order.
     */
    private static final OrderManager ourInstance = new OrderManager();
    private Order mOrder;

    public static OrderManager get() {
        return ourInstance;
    }

    private OrderManager() {
        mOrder = new Order();
    }

    public ArrayList<OrderPro> getPros() {
        return mOrder.prolist;
    }

    /**
     * Example without associate: a list holding line X with num 2 and an incoming equal X with num
     * 3 ends as one X with num 5, with nothing inserted; equality is decided by OrderPro.equals.
     */
    public void addPro(final OrderPro orderPro, boolean associate) {
        // 相同商品合并数量，否则插入到最前面
        if (!associate) {
            for (OrderPro mP : mOrder.prolist) {
                if (mP.equals(orderPro)) {
                    mP.addNum(orderPro.num);
                    return;
                }
            }
            mOrder.prolist.add(0, orderPro);
            reSortPros();
        } else {
            // 直接插入到最前面
            mOrder.prolist.add(0, orderPro);
        }
    }

    /**
     * Without associate, the caller's list is modified: lines merged into existing ones are
     * removed from it, and the rest are appended at the end, unlike the single-line method, which
     * inserts at the front.
     */
    public void addPro(final List<OrderPro> orderPros, boolean associate) {
        if (associate) {
            mOrder.prolist.addAll(orderPros);
            mOrder.recountDiscountPrice();
        } else {
            Iterator<OrderPro> iterator = orderPros.iterator();
            while (iterator.hasNext()) {
                OrderPro tmp = iterator.next();
                for (OrderPro mP : mOrder.prolist) {
                    if (mP.equals(tmp)) {
                        mP.addNum(tmp.num);
                        // Removing through the iterator keeps the outer loop valid while the
                        // caller's list shrinks; only the first equal line takes the quantity.
                        iterator.remove();
                        break;
                    }
                }
            }
            if (!orderPros.isEmpty()) {
                if (mOrder.isLogined()) {
                    for (OrderPro pro : orderPros) {
                    }
                }
                mOrder.prolist.addAll(orderPros);
            }
            mOrder.recountDiscountPrice();
            reSortPros();
        }
    }

    /**
     * Compares each line with every later line, adds the later one's quantity to the earlier one
     * and queues the later one for removal after both loops, so indices stay valid while scanning.
     */
    private synchronized void reSortPros() {
        // 合并商品
        ArrayList<OrderPro> removePros = new ArrayList<>();
        OrderPro former, latter;
        for (int i = 0; i < mOrder.prolist.size() - 1; i++) {
            for (int j = i + 1; j < mOrder.prolist.size(); j++) {
                former = mOrder.prolist.get(i);
                latter = mOrder.prolist.get(j);
                if (former.equals(latter)) {
                    former.addNum(latter.num);
                    removePros.add(latter);
                }
            }
        }
        // One occurrence each, so a line listed twice keeps its merged first occurrence.
        for (OrderPro pro : removePros) {
            mOrder.prolist.remove(pro);
        }
    }

    public void addPro(final OrderPro orderPro) {
        addPro(orderPro, true);
    }

    public void addPro(final List<OrderPro> orderPros) {
        addPro(orderPros, true);
    }

    public void delPro(final OrderPro pro) {
        // A null result skips all follow-up work; otherwise the removed line's discount flag
        // decides whether prices are recounted.
        OrderPro mp = pro.removeFrom(mOrder.prolist);
        if (mp != null) {
            if (mOrder.prolist.size() == 0) {
                clear();
            } else if (mp.discounted()) {
                mOrder.recountDiscountPrice();
            }
        }
    }

    public void clear() {
        mOrder.clear();
    }

    public boolean isEmpty() {
        return getPros().isEmpty();
    }

    public float getDiscountsPrice() {
        return mOrder.getDiscountsPrice();
    }

    public float getUnpaidPrice() {
        return mOrder.getUnpaidPrice();
    }

    public Order getOrder() {
        return mOrder;
    }

    public boolean contains(OrderPro orderPro) {
        return mOrder.prolist.contains(orderPro);
    }

}
