/*
 * Binds OrderListModel rows showing order number, state label, goods name and price times
 * quantity. Action buttons are shown or hidden from the item state, the session type and the
 * repair and return ids. Each tap is sent to the OrderActionListener method matching the button. A
 * session type of -4 changes the after-sales button's text and the state in which it appears.
 */
package com.ralmerex.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.online.R;
import com.ralmerex.adapter.ListDataAdapter;
import com.ralmerex.model.OrderListModel;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.UserSession;

/**
 * 订单列表：订单编号、状态、商品、金额，以及按商品状态显示的操作按钮
 */
public class OrderListAdapter extends ListDataAdapter<OrderListModel> {

	/**
	 * 行内按钮的回调
	 */
	public interface OrderActionListener {
		/** 申请验收 */
		void onApplyCheck(OrderListModel order);

		/** 业务员(type -4)确认发货，其他身份申请售后 */
		void onAfterSales(OrderListModel order);

		/** 完成维修 */
		void onCompleteRepair(OrderListModel order);

		/** 确认收货 */
		default void onConfirmReceipt(OrderListModel order) {
		}

		/** 退货 */
		default void onReturnGoods(OrderListModel order) {
		}

		/** 取消订单 */
		default void onCancelClick(OrderListModel order) {
		}

		/**
		 * Has no caller in this adapter, so it is not bound to any button.
		 */
		default void onEmptyClick(OrderListModel order) {
		}
	}

	private final OrderActionListener listener;

	public OrderListAdapter(OrderActionListener listener) {
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_list, parent, false);
		}
		OrderListModel order = getItem(position);
		// The state indexes the order_states array, so it must be between 0 and that array's
		// length minus 1, or the label lookup throws.
		int state = order.getOitem_state();
		// The type is read from the session on every bind, and -1 is used when it is missing.
		boolean salesman = UserSession.getInt("type", -1) == -4;
		((TextView) convertView.findViewById(R.id.tvOrderSn)).setText("订单编号：" + order.getOrder_sn());
		((TextView) convertView.findViewById(R.id.tvState)).setText(
				AppUtils.getStringArray(R.array.order_states)[state]);
		((TextView) convertView.findViewById(R.id.tvGoodsName)).setText(order.getGoods_name());
		((TextView) convertView.findViewById(R.id.tvPrice)).setText(
				"￥" + AppUtils.formatPrice(order.getPrice()) + " x" + order.getNum());
		((TextView) convertView.findViewById(R.id.tvAfterSales)).setText(salesman ? "确认发货" : "申请售后");
		// Example: state 3 for a non -4 user shows after-sales and check. For a -4 user,
		// after-sales appears at state 1 instead. Cancel needs state 0 and an overriding listener.
		bindButton(convertView, R.id.tvCancel, state == 0 && handlesCancel(), order);
		bindButton(convertView, R.id.tvReceipt, state == 2, order);
		bindButton(convertView, R.id.tvAfterSales, state == (salesman ? 1 : 3), order);
		bindButton(convertView, R.id.tvCheck, state == 3, order);
		// Repair and return buttons depend only on their ids being positive, independent of the
		// state.
		bindButton(convertView, R.id.tvRepair, order.getRepair_id() > 0, order);
		bindButton(convertView, R.id.tvReturn, order.getReturn_id() > 0, order);
		return convertView;
	}

	/** 页面处理取消订单时才显示取消按钮 */
	private boolean handlesCancel() {
		try {
			// getMethod finds the public onCancelClick. Its declaring class is the interface only
			// when the listener kept the default, so an override in the listener's class returns
			// true.
			return listener.getClass().getMethod("onCancelClick", OrderListModel.class)
					.getDeclaringClass() != OrderActionListener.class;
		} catch (NoSuchMethodException e) {
			// Reached only if the method cannot be found, in which case the cancel button stays
			// hidden.
			return false;
		}
	}

	private void bindButton(View row, int id, boolean visible, final OrderListModel order) {
		View button = row.findViewById(id);
		// The click listener is attached even to hidden buttons and is replaced on each bind, so
		// recycled rows report the current order.
		button.setVisibility(visible ? View.VISIBLE : View.GONE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tvCancel:
					listener.onCancelClick(order);
					break;
				case R.id.tvReceipt:
					listener.onConfirmReceipt(order);
					break;
				case R.id.tvAfterSales:
					listener.onAfterSales(order);
					break;
				case R.id.tvCheck:
					listener.onApplyCheck(order);
					break;
				case R.id.tvRepair:
					listener.onCompleteRepair(order);
					break;
				default:
					// Only tvReturn reaches this branch among the buttons bound in getView.
					listener.onReturnGoods(order);
					break;
				}
			}
		});
	}
}
