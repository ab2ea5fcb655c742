package com.ralmerex.home.goods;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmerex.model.Product;
import com.ralmerex.myview.LoadState;
import com.ralmerex.util.AppUtils;
import com.example.online.BaseStateFragment;
import com.example.online.R;

import java.util.List;

/**
 * Shows goods with per-row checkboxes and a delete button. Deleting only changes the local list
 * and sends no request.
 */
public class GoodsDeleteFragment extends BaseStateFragment implements View.OnClickListener{

    private ListView listView;
    private GoodsDeleteAdapter adapter;
    private TextView deleteButton;
    private CheckBox selectAllBox;
    private List<Product> goodsList;
    private List<Product> selectedGoods;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        show();
    }

    @Override
    protected View createContentView() {
        View contentView = AppUtils.inflate(R.layout.fragment_goods_scpt);
        deleteButton = (TextView) contentView.findViewById(R.id.tvDel);
        deleteButton.setOnClickListener(this);
        selectAllBox = (CheckBox) contentView.findViewById(R.id.cbAll);
        selectAllBox.setOnCheckedChangeListener(listener);
        listView = (ListView) contentView.findViewById(R.id.lvScpt);
        adapter = new GoodsDeleteAdapter();
        listView.setAdapter(adapter);
        return contentView;
    }

    @Override
    protected LoadState.LoadResult getLoadingState() {
        // Always reports SUCCESS once initData returns.
        initData();
        return LoadState.LoadResult.SUCCESS;
    }

    private void initData(){
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvDel:
                // Both lists must be set before the delete button is clicked. Each selected item
                // is matched by equals and removed from goodsList.
                for (int i = 0; i < selectedGoods.size(); i++) {
                    for (int j = 0; j < goodsList.size(); j++) {
                        if (goodsList.contains(selectedGoods.get(i))) {
                            goodsList.remove(selectedGoods.get(i));
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Redraws every row after the select-all box changes.
     */
    public void onSelectAllChanged(boolean checkAll) {
        adapter.notifyDataSetChanged();
    }
    class GoodsDeleteAdapter extends BaseAdapter {
        @Override
        public int getCount() {
                    // A null list shows zero rows instead of failing.
                    return goodsList == null ? 0 : goodsList.size();
                }

        @Override
        public Object getItem(int position) {
            return goodsList != null ? goodsList.get(position) : null;
                }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they shift when items are removed.
            return position;
                }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Product product = (Product) getItem(position);
            final ViewHolder holder;
            // Recycled rows reuse their holder. The checkbox tag is reset on every bind so it
            // always points at the product currently shown.
            if (convertView == null) {
                convertView = AppUtils.inflate(R.layout.goods_edit_item);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView
                        .findViewById(R.id.tvGoodsName);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cbDel);
                holder.checkBox
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(
                                    CompoundButton buttonView,
                                    boolean isChecked) {
                                Product mProduct = (Product) holder.checkBox
                                        .getTag();
                            }
                        });
                convertView.setTag(holder);
                holder.checkBox.setTag(product);
            } else {
                holder = (ViewHolder) convertView.getTag();
                holder.checkBox.setTag(product);
            }
                        holder.nameText.setText(product.getGoods_name());
            return convertView;
                    }

        private class ViewHolder {

            private CheckBox checkBox;
            private TextView nameText;
        }
    }

    private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            // Forwards the box's current checked state.
            onSelectAllChanged(buttonView.isChecked());
                    }
    };
}
