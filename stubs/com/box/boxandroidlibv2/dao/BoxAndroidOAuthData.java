package com.box.boxandroidlibv2.dao;

/*
 * Stand-in for the Box Android SDK v2's com.box.boxandroidlibv2.dao.BoxAndroidOAuthData: the OAuth
 * tokens, Parcelable (as their JSON) so that OAuthActivity can return them in an Intent.
 */

import android.os.Parcel;
import android.os.Parcelable;

import com.box.boxandroidlibv2.jsonparsing.AndroidBoxResourceHub;
import com.box.boxjavalibv2.dao.BoxOAuthToken;
import com.box.boxjavalibv2.exceptions.BoxJSONException;
import com.box.boxjavalibv2.jsonparsing.BoxJSONParser;

public class BoxAndroidOAuthData extends BoxOAuthToken implements Parcelable {

	public BoxAndroidOAuthData() {
	}

	private BoxAndroidOAuthData(Parcel in) {
		try {
			BoxAndroidOAuthData read = parser().parseIntoBoxObject(in.readString(), BoxAndroidOAuthData.class);
			getProperties().putAll(read.getProperties());
		} catch (BoxJSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static BoxJSONParser parser() {
		return new BoxJSONParser(new AndroidBoxResourceHub());
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		try {
			dest.writeString(parser().convertBoxObjectToJSONString(this));
		} catch (BoxJSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static final Parcelable.Creator<BoxAndroidOAuthData> CREATOR = new Parcelable.Creator<BoxAndroidOAuthData>() {
		public BoxAndroidOAuthData createFromParcel(Parcel source) {
			return new BoxAndroidOAuthData(source);
		}

		public BoxAndroidOAuthData[] newArray(int size) {
			return new BoxAndroidOAuthData[size];
		}
	};
}
