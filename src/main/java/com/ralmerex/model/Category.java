/*
 * Product category tree node that parcels itself recursively. Each node writes its id, its name
 * and then its children, and the reader rebuilds the children through the same CREATOR, to any
 * depth.
 */
package com.ralmerex.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品分类，children为下级分类
 */
public class Category implements Parcelable {
	private int cate_id;
	private String cate_name;
	private List<Category> children;

	public Category() {
	}

	protected Category(Parcel in) {
		cate_id = in.readInt();
		cate_name = in.readString();
		children = in.createTypedArrayList(CREATOR);
	}

	public int getCate_id() {
		return cate_id;
	}

	public void setCate_id(int cate_id) {
		this.cate_id = cate_id;
	}

	public String getCate_name() {
		return cate_name;
	}

	public void setCate_name(String cate_name) {
		this.cate_name = cate_name;
	}

	public List<Category> getChildren() {
		return children;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(cate_id);
		dest.writeString(cate_name);
		// A null children list is written as a null marker, which createTypedArrayList reads back
		// as null, so leaf nodes keep null rather than an empty list.
		dest.writeTypedList(children == null ? null : new ArrayList<Category>(children));
	}

	public static final Creator<Category> CREATOR = new Creator<Category>() {
		@Override
		public Category createFromParcel(Parcel in) {
			return new Category(in);
		}

		@Override
		public Category[] newArray(int size) {
			return new Category[size];
		}
	};
}
