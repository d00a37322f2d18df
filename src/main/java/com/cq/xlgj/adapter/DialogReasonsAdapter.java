/*
 * Binds PostmanListEntity.X items to list rows that show each item's name. The name is red when
 * the item is checked and color333 otherwise. The adapter inflates one row layout per holder, and
 * the holder reads the checked state again in setData each time a row is bound or rebound.
 */
package com.cq.xlgj.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cq.xlgj.R;
import com.cq.xlgj.entity.store.PostmanListEntity;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class DialogReasonsAdapter extends RecyclerArrayAdapter<PostmanListEntity.X> {

    private Context context;

    public DialogReasonsAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Because no parent is passed to inflate, the layout parameters declared on the row's root
        // element are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.item_dialog_reason, null);
        return new DialogReasonsHolder(view);
    }

    public class DialogReasonsHolder extends BaseViewHolder<PostmanListEntity.X> {
        TextView tvName;

        public DialogReasonsHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
        }

        @Override
        public void setData(PostmanListEntity.X data) {
            super.setData(data);
            tvName.setText(data.getName());
            // Both branches set a color, because a recycled holder would otherwise keep the color
            // of the row it showed before.
            if (data.isChecked()) {
                tvName.setTextColor(ContextCompat.getColor(context, R.color.font_red));
            } else {
                tvName.setTextColor(ContextCompat.getColor(context, R.color.color333));
            }
        }
    }

}
