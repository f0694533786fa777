/*
 * Branch hospital entry for function 1017 that can pass between Android components as a
 * Parcelable. writeToParcel writes SubHospCode and then HospName, and the Parcel constructor reads
 * them back in that same order. Reordering either side would swap the two values.
 */
package com.peldalin.selfplatform.module.net.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分院(1017)
 */
public class G1017 implements Parcelable {

	private String SubHospCode;	//分院代码
	private String HospName;	//分院名称

	public G1017() {
	}

	protected G1017(Parcel in) {
		SubHospCode = in.readString();
		HospName = in.readString();
	}

	public String getSubHospCode() {
		return SubHospCode;
	}

	public void setSubHospCode(String subHospCode) {
		SubHospCode = subHospCode;
	}

	public String getHospName() {
		return HospName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(SubHospCode);
		dest.writeString(HospName);
	}

	/**
	 * Android looks up this static CREATOR field to rebuild instances from a Parcel and to
	 * allocate typed arrays.
	 */
	public static final Parcelable.Creator<G1017> CREATOR = new Parcelable.Creator<G1017>() {
		@Override
		public G1017 createFromParcel(Parcel in) {
			return new G1017(in);
		}

		@Override
		public G1017[] newArray(int size) {
			return new G1017[size];
		}
	};
}
