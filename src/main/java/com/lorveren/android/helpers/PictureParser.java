package com.lorveren.android.helpers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.lorveren.android.MetaAlbum;
import com.lorveren.android.MetaImage;
import com.lorveren.android.adapters.AlbumDataAdapter;
import com.lorveren.android.adapters.ImageDataAdapter;

import io.branch.referral.Branch;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mirrors phone MediaStore images taken after the last recorded download time into the local image
 * and album tables.
 */
public class PictureParser {
  /**
   * Passing this as albumId drops the bucket filter, so images from every bucket are read.
   */
  public final static String NO_ALBUM = "_none";

  // we reference this in two places so might as well break it out
  static final Uri imageUri =  MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

  // Our Contexts
  Context context;
  //DataAdapters
  ImageDataAdapter ida;
  AlbumDataAdapter ada;


  /**
   * The adapters are created here and released only by clean_up.
   */
  public PictureParser(Context c){
    context = c;
    ida = new ImageDataAdapter(context);
    ada = new AlbumDataAdapter(context);
  }

  /**
   * Once this runs, context is null, so this instance cannot run the other methods again.
   */
  public void clean_up(){
    context = null;

    ida.cleanUp();
    ada.cleanUp();
  }

  /**
   * Looks only at the newest image taken after the last download time. It returns true when that
   * image's id is not yet stored. Older new images are not checked.
   */
  public boolean does_table_need_update(){
    // check if the phone has an image that is newer than whats in the database
    ida.openForRead();

    String[] projection = { MediaStore.Images.Media._ID };

    ContentResolver cr = context.getContentResolver();
    PrefHelper pHelper = new PrefHelper(context);

    boolean query_update = false;

    // Sorting by DATE_TAKEN descending puts the newest matching image in the first row.
    Cursor data = cr.query(imageUri, projection, MediaStore.Images.Media.DATE_TAKEN+">?", new String[] { String.valueOf(pHelper.get_last_phone_download()) },MediaStore.Images.Media.DATE_TAKEN+" DESC");

    // if the newest datetaken does not exist in our database we return true
    if(data != null && data.moveToFirst()) {

      int colImageId = data.getColumnIndex(MediaStore.Images.Media._ID);
      // The id is read as an int and turned into a string, the same form update_phone_pic_table
      // stores, so lookups match.
      MetaImage img = ida.getImageForId(String.valueOf(data.getInt(colImageId)));
      if(img.id.equals("")){
        query_update=true;
      }
    }
    if(data != null) data.close();

    ida.close();
    return query_update;
  }

  public void update_phone_pic_table(String albumId){

    ida.openForWrite();
    ada.openForWrite();
    // The image transaction stays open through the whole loop and the album writes. It ends only
    // after the album transaction ends.
    ida.beginTransactions();
    // need this for updating the last download
    PrefHelper pHelper = new PrefHelper(context);

    // construct our necessary stuff for Cursor query
    String[] projection = {
        MediaStore.Images.ImageColumns._ID,
        MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
        MediaStore.Images.ImageColumns.BUCKET_ID,
        MediaStore.Images.ImageColumns.ORIENTATION,
        MediaStore.Images.ImageColumns.DATE_TAKEN,
        MediaStore.Images.ImageColumns.DATA,
        MediaStore.Images.Media.MIME_TYPE
    };

    ContentResolver cr = context.getContentResolver();

    // The selection arguments must follow the placeholder order. With an album filter, the bucket
    // id comes first and the timestamp second.
    String query = "";
    String[] querymarks = new String[]{String.valueOf(pHelper.get_last_phone_download())};
    if(!NO_ALBUM.equals(albumId)){
      query= "bucket_id=? AND ";
      querymarks = new String[]{albumId, String.valueOf(pHelper.get_last_phone_download())};
    }

    Cursor data = cr.query(imageUri, projection, query+MediaStore.Images.Media.DATE_TAKEN+">?", querymarks,MediaStore.Images.Media.DATE_TAKEN+" DESC");
    Map<String, MetaAlbum> albums = new HashMap<String, MetaAlbum>();

    // This is the total number of rows the query matched, not only new rows. It is sent to Branch
    // under "count".
    int num_for_flurry = 0;
    if(data != null) {
      num_for_flurry = data.getCount();
      if(data.moveToFirst()) {

        int colImageId = data.getColumnIndex(MediaStore.Images.Media._ID);
        int colImageOrientation = data.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
        int colImageTaken = data.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
        int colImageData = data.getColumnIndex(MediaStore.Images.Media.DATA);
        int colImageMimetype = data.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
        int colBucketName = data.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        int colBucketId = data.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);

        do {
          // begin cursor tasks
          String bid = data.getString(colBucketId);
          String bname =data.getString(colBucketName);

          MetaImage img = new MetaImage();

          img.id = String.valueOf(data.getInt(colImageId));
          img.orient = data.getInt(colImageOrientation);
          img.mimetype = data.getString(colImageMimetype);
          img.taken = data.getLong(colImageTaken);
          img.source = "phone";
          img.largeurl= data.getString(colImageData);
          // thumburl holds the MediaStore id, not a path.
          img.thumburl= String.valueOf(data.getInt(colImageId));
          img.albumid = bid;

          // we want to update the count of the albums as we iterate
          if(albums.containsKey(bid)){
            MetaAlbum alb = albums.get(bid);
            alb.count++;

            // keep the latest modified count
            if(alb.modified < img.taken){
              alb.modified = img.taken;
            }
          }else{
            // we have no memory of this album this run through
            MetaAlbum alb = ada.getAlbumForId(bid);
            // if the id is nothing in this case then we did not have it in the database
            if(alb.id.equals("")){
              // Rows arrive newest first, so the first row of a new bucket sets modified to that
              // bucket's newest date.
              alb = new MetaAlbum();
              alb.id = bid;

              alb.albumName = bname;
              alb.source = "phone";
              alb.count = 1;

              alb.modified = img.taken;
            }else{
              alb.count++;
              // a stored album takes the date of its newest new photo
              if(alb.modified < img.taken){
                alb.modified = img.taken;
              }
            }

            albums.put(bid, alb);
          }

          ida.createOrUpdateImage(img);

        } while(data.moveToNext());
      }
      data.close();
    }

    // write the collected albums to the database
    ada.beginTransactions();
    for(Map.Entry<String, MetaAlbum> entry : albums.entrySet()){
      Log.d("album iterate", entry.getValue().albumName+" has "+ entry.getValue().count +" photos");
      // Only id, name, source, count and modified are written to the album table.
      MetaAlbum alb = new MetaAlbum();
      alb.id = entry.getValue().id;
      alb.albumName = entry.getValue().albumName;
      alb.source =entry.getValue().source;
      alb.count = entry.getValue().count;
      alb.modified = entry.getValue().modified;
      ada.createOrUpdateAlbum(alb);
    }
    ada.endTransactions();
    ida.endTransactions();
    ada.close();
    ida.close();
    JSONObject flurryCode = new JSONObject();
    try {
      flurryCode.put("count", String.valueOf(num_for_flurry));
    } catch (JSONException e) {}
    Branch.getInstance(context).userCompletedAction("photo_load", flurryCode);

    // This runs after both transactions end, so an exception earlier in the method leaves the old
    // timestamp for the next scan.
    pHelper.set_last_phone_download();
  }



}
