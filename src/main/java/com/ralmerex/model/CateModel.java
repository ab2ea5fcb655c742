/*
 * Activity category passed between components as a Parcelable. Its only constructor takes a Parcel
 * and reads the id and then the name, the same order writeToParcel writes them.
 */
package com.ralmerex.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 活动分类（拼团、优惠券）
 */
public class CateModel implements Parcelable {
	private int cateId;
	private String cateName;

	protected CateModel(Parcel in) {
		cateId = in.readInt();
		cateName = in.readString();
	}

	public int getCateId() {
		return cateId;
	}

	public String getCateName() {
		return cateName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(cateId);
		dest.writeString(cateName);
	}

	public static final Creator<CateModel> CREATOR = new Creator<CateModel>() {
		@Override
		public CateModel createFromParcel(Parcel in) {
			return new CateModel(in);
		}

		@Override
		public CateModel[] newArray(int size) {
			return new CateModel[size];
		}
	};
}
