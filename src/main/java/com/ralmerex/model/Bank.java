/*
 * Bank card record passed between components as a Parcelable. The Parcel constructor reads an int,
 * three strings and an int in exactly the order writeToParcel writes them. Any new field must go
 * at the same position on both sides.
 */
package com.ralmerex.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 银行卡：is_default为1表示默认卡
 */
public class Bank implements Parcelable {
	private int bank_id;
	private String bank_name;
	private String bank_cardno;
	private String bank_deposit;
	private int is_default;

	public Bank() {
	}

	/**
	 * The read order must mirror writeToParcel; a mismatch shifts every later field, for example
	 * putting the card number into bank_name.
	 */
	protected Bank(Parcel in) {
		bank_id = in.readInt();
		bank_name = in.readString();
		bank_cardno = in.readString();
		bank_deposit = in.readString();
		is_default = in.readInt();
	}

	public static final Creator<Bank> CREATOR = new Creator<Bank>() {
		@Override
		public Bank createFromParcel(Parcel in) {
			return new Bank(in);
		}

		@Override
		public Bank[] newArray(int size) {
			return new Bank[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(bank_id);
		dest.writeString(bank_name);
		dest.writeString(bank_cardno);
		dest.writeString(bank_deposit);
		dest.writeInt(is_default);
	}

	public int getBank_id() {
		return bank_id;
	}

	public String getBank_name() {
		return bank_name;
	}

	public String getBank_cardno() {
		return bank_cardno;
	}

	public String getBank_deposit() {
		return bank_deposit;
	}

	public int getIs_default() {
		return is_default;
	}
}
