package com.lorveren.android;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectedMetaImage implements Parcelable {

		//the image id
		public String id;
		//the image user title
		public String userTitle;
		//the order index for album ordering to know where to put the image
		public int orderIndex;
		//the meta image data relative to the object
		public MetaImage image;
		//a flag for whether the photo needs to be uploaded to server
		public boolean needUpload;
		
		/**
		 * Every constructor sets this to -1. It is passed to ImageFormatting when the thumbnail is
		 * loaded.
		 */
		public float squareOffset;
		
		/**
		 * The no-argument form leaves image null, so image must be set before any code reads
		 * image.source.
		 */
		public SelectedMetaImage() {
			this.id = "";
			this.userTitle = "";
			this.orderIndex = -1;
			this.squareOffset = -1;
			this.needUpload = true;
			this.image = null;
		} 
		
		/**
		 * id is copied from the image, and orderIndex takes the given position.
		 */
		public SelectedMetaImage(MetaImage thumbImage, int position) {
			this.id = thumbImage.id;
			this.userTitle = "";
			this.orderIndex = position;
			this.image = thumbImage;
			this.needUpload = true;
			this.squareOffset = -1;
		}
		
		public SelectedMetaImage(String id, String userTitle, 
				int orderIndex, boolean needUpload, MetaImage thumbImage) {
			super();
			this.id = id;
			this.userTitle = userTitle;
			this.orderIndex = orderIndex;
			this.squareOffset = -1;
			this.needUpload = needUpload;
			this.image = thumbImage;
		}


		@Override
		public int describeContents() {
			return 0;
		}


		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(id);
			out.writeString(userTitle);
			out.writeInt(orderIndex);
			// The boolean goes out as an int, 1 or 0. The reader treats only 1 as true.
			if(needUpload) {
				out.writeInt(1);
			} else {
				out.writeInt(0);
			}
			out.writeFloat(squareOffset);
			// The nested MetaImage goes last and is rebuilt with MetaImage's class loader. A null
			// image is written as null and read back as null.
			out.writeParcelable(image, flags);
			
		}
		
		/**
		 * to help recreate the object from the parcel
		 */
		public static final Parcelable.Creator<SelectedMetaImage> CREATOR = new Parcelable.Creator<SelectedMetaImage>() {
	        public SelectedMetaImage createFromParcel(Parcel in) {
	            return new SelectedMetaImage(in);
	        }

	        public SelectedMetaImage[] newArray(int size) {
	            return new SelectedMetaImage[size];
	        }
	    }; 
	    
	    /**
	     * the constructor method used by the creator
	     * @param in the parcel of the class
	     */
	    private SelectedMetaImage(Parcel in) {
	    	// Reads id, userTitle, orderIndex, the upload flag, squareOffset and then the image,
	    	// the same order writeToParcel uses.
	    	id = in.readString();
	    	userTitle = in.readString();
	    	orderIndex = in.readInt();
	    	int upload = in.readInt();
	    	if(upload == 1) {
	    		needUpload = true;
	    	} else {
	    		needUpload = false;
	    	}
	    	squareOffset = in.readFloat();
	        image = in.readParcelable(MetaImage.class.getClassLoader());
	    }
		
		
	}
