/*
 * Describes one album (id, name, paging, URL, source, count, tag line and modified time) and
 * passes it between Android components as a Parcelable.
 */
package com.lorveren.android;

import android.os.Parcel;
import android.os.Parcelable;

public class MetaAlbum implements Parcelable {

	public String id;
	public String albumName;
	public String paging;
	public String url;
	public String source;
	public int count;
	public String tagLine;
	public long modified;
	
	public MetaAlbum () {
		
		id = "";
		albumName = "";
		paging = "";
		url = "";
		source = "";
		count = 0;
		tagLine = "";
		modified = 0;
	}
	
	/**
	 * Fields not passed in start as empty strings or zero, as in the no-argument constructor.
	 */
	public MetaAlbum (String id, String albumname, String source, int count) {
		
		this.id = id;
		this.albumName = albumname;
		this.paging = "";
		this.url = "";
		this.source = source;
		this.count = count;
		this.tagLine = "";
		this.modified = 0;
	}
	
	public static final Parcelable.Creator<MetaAlbum> CREATOR = new Parcelable.Creator<MetaAlbum>() {
        public MetaAlbum createFromParcel(Parcel in) {
            return new MetaAlbum(in);
        }

        public MetaAlbum[] newArray(int size) {
            return new MetaAlbum[size];
        }
    };
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Adding or reordering a
	 * field means changing both methods together, or values shift into the wrong fields.
	 */
	private MetaAlbum(Parcel in) {
		id = in.readString();
		albumName = in.readString();
		paging = in.readString();
		url = in.readString();
		source = in.readString();
		count = in.readInt();
		tagLine = in.readString();
		modified = in.readLong();
	}

	@Override
	public int describeContents() {
		// Zero, since the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(albumName);
		out.writeString(paging);
		out.writeString(url);
		out.writeString(source);
		out.writeInt(count);
		out.writeString(tagLine);
		out.writeLong(modified);
		
	} 

	
}
