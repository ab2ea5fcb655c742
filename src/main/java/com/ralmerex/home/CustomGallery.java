/*
 * Holds a picture path and a selected flag, and can be passed between components through a Parcel
 * using CREATOR.
 */
package com.ralmerex.home;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 可选择的图片：路径和是否选中
 */
public class CustomGallery implements Parcelable {
	private String path;
	private boolean selected;

	public CustomGallery() {
	}

	protected CustomGallery(Parcel in) {
		path = in.readString();
		// Any nonzero byte is read as selected.
		selected = in.readByte() != 0;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(path);
		// Fields must be written in the order the Parcel constructor reads them: the path first,
		// then selected as a single byte (1 for true, 0 for false).
		dest.writeByte((byte) (selected ? 1 : 0));
	}

	public static final Creator<CustomGallery> CREATOR = new Creator<CustomGallery>() {
		@Override
		public CustomGallery createFromParcel(Parcel in) {
			return new CustomGallery(in);
		}

		@Override
		public CustomGallery[] newArray(int size) {
			return new CustomGallery[size];
		}
	};
}
