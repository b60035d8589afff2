/*
 * Generic RecyclerView adapter that inflates one layout resource for every row and hands each
 * row's holder, position and list item to the subclass's setup method. Rows are bound from the
 * shared data list, and its size drives getItemCount. The holder caches child views by id, so
 * lookups on a rebound row skip the view tree search, and its setters return the holder so calls
 * can be chained. An item click listener is attached only when holders are created, so it must be
 * set before the list first creates its rows.
 */
package com.ke51.displayer.adapter.recycleapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public abstract class SimpleRecycleViewAdapter<T> extends RecyclerView.Adapter<SimpleRecycleViewAdapter.SimpleRecyclerHolder> {

    protected Context context;
    /**
     * The list behind the rows; notifyDataSetChanged(List) clears and refills this same instance
     * rather than swapping it, so anyone holding the reference sees the new contents.
     */
    public List<T> data;
    protected LayoutInflater inflater;
    /**
     * 事件回调监听
     */
    private OnItemClickListener<T> onItemClickListener;
    /**
     * Every row uses this one layout, since viewType is ignored in onCreateViewHolder.
     */
    private int layoutResId;

    public SimpleRecycleViewAdapter(Context context, List<T> data,int layoutResId) {
        this.context = context;
        this.data = data;
        this.inflater = LayoutInflater.from(context);
        this.layoutResId=layoutResId;
    }

    @Override
    public int getItemCount() {
        // data must be non-null; an empty list shows no rows.
        return data.size();
    }

    @Override
    public void onBindViewHolder(SimpleRecyclerHolder holder, int position) {
        setup(holder, position, data.get(position));
    }

    @Override
    public SimpleRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView adds the view itself, while layout params still
        // come from the parent.
        View view = inflate(layoutResId, parent);
        final SimpleRecyclerHolder holder = new SimpleRecyclerHolder(context,view);
        // Checked once per holder, so a listener set after rows exist is not wired into holders
        // already created.
        if(onItemClickListener !=null){
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not captured here, because a recycled
                    // holder is rebound to other items.
                    int pos = holder.getLayoutPosition();
                    // A position past the end, e.g. 5 in a list of 5 after a removal, passes null
                    // instead of throwing.
                    T data = SimpleRecycleViewAdapter.this.data.size()>pos?SimpleRecycleViewAdapter.this.data.get(pos):null;
                    onItemClickListener.onItemClick(data, pos);
                }
            });
        }
        return holder;
    }

    /**
     * 设置控件相关内容
     *
     * @param holder RecyclerView.ViewHolder
     * @param item   T
     */
    protected abstract void setup(SimpleRecyclerHolder holder, int position, T item);

    private View inflate(int resId, ViewGroup container) {
        return inflater.inflate(resId, container, false);
    }


    public static class SimpleRecyclerHolder extends RecyclerView.ViewHolder {
        private Context                context;
        private View                   mRootView;
        /**
         * Views keyed by id, filled lazily by findView.
         */
        private SparseArray<View> views;

        public SimpleRecyclerHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            this.mRootView = itemView;
            views = new SparseArray<>();
        }

        public SimpleRecyclerHolder setText(@IdRes int viewId, CharSequence value) {
            TextView view = findView(viewId);
            // Null becomes empty text so a recycled row does not keep the previous item's text.
            view.setText(value==null?"":value);
            return this;
        }

        public SimpleRecyclerHolder setText(@IdRes int viewId, Spanned value) {
            TextView view = findView(viewId);
            // Unlike the CharSequence overload, null leaves the existing text in place.
            if (value!=null) view.setText(value);
            return this;
        }

        @SuppressLint("SetTextI18n")
        public SimpleRecyclerHolder setText(@IdRes int viewId, int value) {
            // Shown by string concatenation, e.g. 3 becomes "3" and 2.5f in the float overload
            // becomes "2.5".
            return setText(viewId, "" + value);
        }

        @SuppressLint("SetTextI18n")
        public SimpleRecyclerHolder setText(@IdRes int viewId, float value) {
            return setText(viewId, "" + value);
        }

        public SimpleRecyclerHolder setImageUrl(@IdRes int viewId, String imageUrl) {
            ImageView view = findView(viewId);
            return this;
        }

        public SimpleRecyclerHolder setVisible(@IdRes int viewId, boolean visible) {
            View view = findView(viewId);
            // GONE rather than INVISIBLE, so a hidden view takes no layout space.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
            return this;
        }

        public SimpleRecyclerHolder linkify(@IdRes int viewId) {
            TextView view = findView(viewId);
            // Scans the text already set, so call it after setText.
            Linkify.addLinks(view, Linkify.ALL);
            return this;
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V findView(@IdRes int viewId) {
            View view = views.get(viewId);
            // A miss searches the root view and stores the result for the next lookup.
            if (view == null) {
                view = mRootView.findViewById(viewId);
                views.put(viewId, view);
            }
            // Unchecked cast: the type the caller assigns to must match the real view class, or a
            // ClassCastException appears at the call site.
            return (V) view;
        }

        public View getRootView() {
            return mRootView;
        }
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(T item, int position);
    }

    public void notifyDataSetChanged(List<T> proList) {
        // Replaces the contents in place, then redraws every row.
        data.clear();
        data.addAll(proList);
        notifyDataSetChanged();
    }


}
