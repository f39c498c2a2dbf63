/*
 * Holds one user's public profile, map position, score, rank and follow flag, and can be passed
 * between Android components as a Parcelable or through Java serialization. writeToParcel and the
 * Parcel constructor must stay mirror images: both move the same eleven fields in the same order,
 * with the boolean packed as one byte.
 */
package com.fentedex.battery.sns.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class CenterUserBean extends BaseBean implements Parcelable, Serializable {
	public String name = "";
	public String avatarUrl = "";
	public String signature = "";
	public String city = "";
	/**
	 * score and rank are kept as text, defaulting to "0".
	 */
	public String score = "0";
	public double latitude = 0;
	public double longitude = 0;
	public double distance = 0;
	public double speed = 0;
	public String rank = "0";
	public boolean followed = false;
	public com.facebook.ads.j nativeAd = null;
	/**
	 * The platform looks CREATOR up by name when unparceling; newArray only allocates, leaving
	 * every slot null.
	 */
	public static final Creator<CenterUserBean> CREATOR = new Creator<CenterUserBean>() {
		public final CenterUserBean createFromParcel(Parcel parcel) {
			return new CenterUserBean(parcel);
		}

		public final CenterUserBean[] newArray(int i) {
			return new CenterUserBean[i];
		}
	};

	public CenterUserBean() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel wrote them; adding, removing or reordering a
	 * field in one method without the other shifts every later read. Any nonzero byte counts as
	 * followed.
	 */
	protected CenterUserBean(Parcel parcel) {
		this.name = parcel.readString();
		this.avatarUrl = parcel.readString();
		this.signature = parcel.readString();
		this.city = parcel.readString();
		this.score = parcel.readString();
		this.latitude = parcel.readDouble();
		this.longitude = parcel.readDouble();
		this.distance = parcel.readDouble();
		this.speed = parcel.readDouble();
		this.rank = parcel.readString();
		this.followed = (parcel.readByte() != 0);
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(this.name);
		parcel.writeString(this.avatarUrl);
		parcel.writeString(this.signature);
		parcel.writeString(this.city);
		parcel.writeString(this.score);
		parcel.writeDouble(this.latitude);
		parcel.writeDouble(this.longitude);
		parcel.writeDouble(this.distance);
		parcel.writeDouble(this.speed);
		parcel.writeString(this.rank);
		parcel.writeByte((byte) (this.followed ? 1 : 0));
	}

}
