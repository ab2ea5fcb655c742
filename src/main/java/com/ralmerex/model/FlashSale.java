/*
 * Flash-sale activity carried as a Parcelable. It holds the application window, release time, run
 * window, category name and rebate display text. All times stay as the strings received; nothing
 * here parses or compares them. writeToParcel and the CREATOR move eleven fields in one fixed
 * order: an int, nine strings, then canput as an int. The CREATOR sets those fields directly on an
 * instance made with the implicit constructor.
 */
package com.ralmerex.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 限时抢购活动
 */
public class FlashSale implements Parcelable {
	private int activity_id;
	private String activity_name;
	private String activity_desc;
	private String applystart_time;
	private String applyend_time;
	private String release_time;
	private String start_time;
	private String end_time;
	private String cateName;
	private String rebateshow;
	/** 当前是否允许添加商品：0 不允许 */
	private int canput;

	public int getActivity_id() {
		return activity_id;
	}

	public String getActivity_name() {
		return activity_name;
	}

	public String getActivity_desc() {
		return activity_desc;
	}

	public String getApplystart_time() {
		return applystart_time;
	}

	public String getApplyend_time() {
		return applyend_time;
	}

	public String getRelease_time() {
		return release_time;
	}

	public String getStart_time() {
		return start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public String getCateName() {
		return cateName;
	}

	public String getRebateshow() {
		return rebateshow;
	}

	public int getCanput() {
		return canput;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(activity_id);
		dest.writeString(activity_name);
		dest.writeString(activity_desc);
		dest.writeString(applystart_time);
		dest.writeString(applyend_time);
		dest.writeString(release_time);
		dest.writeString(start_time);
		dest.writeString(end_time);
		dest.writeString(cateName);
		dest.writeString(rebateshow);
		// canput comes last on both sides. Inserting a field before it in only one of the two
		// methods would make the CREATOR read a string where canput belongs.
		dest.writeInt(canput);
	}

	public static final Creator<FlashSale> CREATOR = new Creator<FlashSale>() {
		@Override
		public FlashSale createFromParcel(Parcel in) {
			FlashSale sale = new FlashSale();
			sale.activity_id = in.readInt();
			sale.activity_name = in.readString();
			sale.activity_desc = in.readString();
			sale.applystart_time = in.readString();
			sale.applyend_time = in.readString();
			sale.release_time = in.readString();
			sale.start_time = in.readString();
			sale.end_time = in.readString();
			sale.cateName = in.readString();
			sale.rebateshow = in.readString();
			sale.canput = in.readInt();
			return sale;
		}

		@Override
		public FlashSale[] newArray(int size) {
			return new FlashSale[size];
		}
	};
}
