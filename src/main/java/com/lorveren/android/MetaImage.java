/*
 * Describes one photo with these fields: id, title, capture time, orientation, MIME type, source,
 * selection state, large and thumbnail URLs, album id and tags. It has getters and setters, and as
 * a Parcelable it can be passed between Android components.
 */
package com.lorveren.android;

import android.os.Parcel;
import android.os.Parcelable;

public class MetaImage implements Parcelable {

		//the image id
		public String id;
		//the image title
		public String title;
		//the taken timestamp
		public long taken;	
		//the orientation number
		public int orient;
		//the image mimetype
		public String mimetype;
		//the image source
		public String source;
		//the selected state of the image
		public int selected;
		//the largeurl of the image
		public String largeurl;
		//the thumburl of the image
		public String thumburl;
		//the album id that the image belongs to.
		public String albumid;
		//the string that attached to the thumbImage
		public String tags;
		
		public MetaImage() {
			// Every string starts empty and every number at zero, so no field is null.
			this.id = "";
			this.title = "";
			this.taken = 0;
			this.orient = 0;
			this.mimetype = "";
			this.source = "";
			this.selected = 0;
			this.largeurl = "";
			this.thumburl = "";
			this.albumid = "";
			this.tags = "";
		}
		
		/**
		 * The remaining fields get the same empty or zero defaults as the no-argument constructor.
		 */
		public MetaImage(String id, String title, String source) {
			this.id = id;
			this.title = title;
			this.taken = 0;
			this.orient = 0;
			this.mimetype = "";
			this.source = source;
			this.selected = 0;
			this.largeurl = "";
			this.thumburl = "";
			this.albumid = "";
			this.tags = "";
		}
		
		/**
		 * Unlike the other two constructors, this one never sets tags, so it stays null.
		 * writeToParcel still writes it, and the parcel constructor reads it back.
		 */
		public MetaImage(String id, String title, int orient, String mimetype, long taken, String source) {
			super();
			this.id = id;
			this.title = title;
			this.taken = taken;
			this.orient = orient;
			this.mimetype = mimetype;
			this.source = source;
			this.selected = 0;
			this.largeurl = "";
			this.thumburl = "";
			this.albumid = "";
		}

		/**
		 * Plain accessors; tags has none, so it is reached only through its public field.
		 */
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public long getTaken() {
			return taken;
		}
		public void setTaken(long taken) {
			this.taken = taken;
		}
		public String getMimetype() {
			return mimetype;
		}
		public void setMimetype(String mimetype) {
			this.mimetype = mimetype;
		}
		public int getOrient() {
			return orient;
		}
		public void setOrient(int orient) {
			this.orient = orient;
		}
		public String getSource() {
			return source;
		}
		public void setSource(String source) {
			this.source = source;
		}
		public int getSelected() {
			return selected;
		}
		public void setSelected(int selected) {
			this.selected = selected;
		}
		public String getLargeurl() {
			return largeurl;
		}
		public void setLargeurl(String largeurl) {
			this.largeurl = largeurl;
		}
		public String getThumburl() {
			return thumburl;
		}
		public void setThumburl(String thumburl) {
			this.thumburl = thumburl;
		}

		public String getAlbumid() {
			return albumid;
		}

		public void setAlbumid(String albumid) {
			this.albumid = albumid;
		}
		
		/**
		 * Zero, since the parcel holds only strings and numbers.
		 */
		@Override
		public int describeContents() {
			return 0;
		}


		@Override
		public void writeToParcel(Parcel out, int flags) {
			// The write order here is the read order in the parcel constructor; both must change
			// together, or fields are read into the wrong members.
			out.writeString(id);
			out.writeString(title);
			out.writeLong(taken);
			out.writeInt(orient);
			out.writeString(mimetype);
			out.writeString(source);
			out.writeInt(selected);
			out.writeString(largeurl);
			out.writeString(thumburl);
			out.writeString(albumid);
			out.writeString(tags);
			
		}
		
		/**
		 * to help recreate the object from the parcel
		 */
		public static final Parcelable.Creator<MetaImage> CREATOR = new Parcelable.Creator<MetaImage>() {
	        // Rebuilds an instance from a parcel that writeToParcel produced.
	        public MetaImage createFromParcel(Parcel in) {
	            return new MetaImage(in);
	        }

	        // Only allocates the array; every slot stays null.
	        public MetaImage[] newArray(int size) {
	            return new MetaImage[size];
	        }
	    }; 
	    
	    /**
	     * the constructor method used by the creator
	     * @param in the parcel of the class
	     */
	    private MetaImage(Parcel in) {
	    	// taken comes back as a long and orient and selected as ints, matching the write
	    	// calls; a read of the wrong width would misalign every later field.
	    	id = in.readString();
	    	title = in.readString();
	    	taken = in.readLong();
	    	orient = in.readInt();
	    	mimetype = in.readString();
	    	source = in.readString();
	    	selected = in.readInt();
	    	largeurl = in.readString();
	    	thumburl = in.readString();
	    	albumid = in.readString();
	    	tags = in.readString();
	       
	    }
		
		
	}
