package com.lorveren.android.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.lorveren.android.ImageLoaderPackage;
import com.lorveren.android.MetaAlbum;
import com.lorveren.android.MetaImage;
import com.lorveren.android.R;
import com.lorveren.android.SelectedMetaImage;
import com.lorveren.android.helpers.CallbackHelper;
import com.lorveren.android.helpers.ImageCache;
import com.lorveren.android.helpers.ImageFormatting;
import com.lorveren.android.helpers.SelectedPhotoArray;

import io.branch.referral.Branch;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.json.JSONObject;

/**
 * Strip Adapter
 */
public class SelectedStripAdapter extends BaseAdapter {
    /**
     * Each strip adapter has its own cache of 50 thumbnails and its own load queue, with at most
     * 20 loads running at once.
     */
    final static int MAX_ALLOWED_CACHE = 50;
    final static int MAX_ALLOWED_TASKS = 20;

    int lastIndexLoaded;

    int runningCount;

    // reference to the main activity
    Activity context;
    SelectedStripAdapter adapterRef;
    /**
     * Called with a one-element list and an empty JSONObject whenever an image leaves the strip,
     * whether by the delete button or by a failed load.
     */
    final CallbackHelper<MetaImage> deleteCallback;

    // pic width and height
    int picWidth;
    int checkWidth;

    // stored array of image info
    List<SelectedMetaImage> selectedImages;

    // holds image and pulled image asynchronously
    public ImageCache cache;
    Stack<ImageLoaderPackage> queue;

    public SelectedStripAdapter(Activity activity, List<SelectedMetaImage> selectedPicArr, int picWidth,
                          int checkWidth, CallbackHelper<MetaImage> deleteCallback)
    {
        context = activity;
        selectedImages = selectedPicArr;
        this.picWidth = picWidth;
        this.checkWidth = checkWidth;

        // callback notified whenever an image is removed from the strip
        this.deleteCallback = deleteCallback;
        this.adapterRef = this;

        //init for new photos added to strip
        cache = new ImageCache(MAX_ALLOWED_CACHE);
        queue = new Stack<>();
        runningCount = 0;
    }

    public void clear_cache(){
        cache.clearAll();
    }

    public void update_images(List<SelectedMetaImage> selectedPicArr) {
        // Only replaces the list reference; this method does not call notifyDataSetChanged.
        this.selectedImages = selectedPicArr;
    }

    public int getCount()
    {
        return selectedImages.size();
    }

    public Object getItem(int position)
    {
        return selectedImages.get(position);
    }

    public long getItemId(int position)
    {
        // Every item reports id 0.
        return 0;
    }

    /**
     * update main view if its new, otherwise reuse view
     */
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View squareView;

        // view new, then inflate
        if (convertView == null)
        {
            LayoutInflater li = context.getLayoutInflater();
            squareView = li.inflate(R.layout.strip_pic_view, null, true);
        }
        else
        {// view reused, not much work needed
            squareView = convertView;
        }

        // Every call rebinds; there is no same-position shortcut as in PictureAdapter.
        final ImageView imgThumb = (ImageView) squareView
                .findViewById(R.id.imgThumb);
        Button cmdDelete = (Button) squareView.findViewById(R.id.cmdDelete);

        final SelectedMetaImage selectedImage = selectedImages.get(position);
        final MetaImage metaImage = selectedImage.image;

            //Hook up the delete listener
            cmdDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("SelectedStripAdapter", "clicked index = " + position);
                    List<MetaImage> imgToDelete = new ArrayList<>();
                    imgToDelete.add(metaImage);

                    //delete the selected photo based on given position
                    selectedImages.remove(position);

                    //remove the image from the selected photo array
                    SelectedPhotoArray selArr = SelectedPhotoArray.getInstance(context);
                    selArr.remove(metaImage);

                    //notify the callback that a photo has been deleted
                    deleteCallback.FacebookResponseCallback(imgToDelete, new JSONObject());
                }
            });

            // Clears the previous item's thumbnail from a recycled view while the new one loads.
            imgThumb.setImageBitmap(null);

            // set tag to check for legitimate
        imgThumb.setTag(metaImage.id);

            if (cache.hasKey(metaImage.thumburl))
            {// hit in cache, set image
                imgThumb.setImageBitmap(cache
                        .getImage(metaImage.thumburl));
            }
            else
            {

                // Loads over the limit are pushed onto a stack and popped newest first. The
                // package has no check-mark view because strip cells have none.
                if (runningCount >= MAX_ALLOWED_TASKS)
                {// too many tasks running, push onto stack
                    queue.push(new ImageLoaderPackage(metaImage, imgThumb, null));
                }
                else
                {// fewer running tasks than allowed, start new
                    runningCount++;
                    new GetPicAsync()
                            .execute(new ImageLoaderPackage(metaImage, imgThumb, null));
                }
            }

        return squareView;
    }

    /**
     * Get next image in the queue, if there is one
     */
    private void getNextImage()
    {
        if (!queue.isEmpty())
        {
            runningCount++;
            ImageLoaderPackage nextPackage = queue.pop();
            new GetPicAsync().execute(nextPackage);
        }
    }

    /**
     * Handle image that has been fetched asynchronously
     *
     * @param result
     *            - the image fetched
     * @param loaderPackager
     *            - the package holding the image info and target view
     */
    private void handle_image_return(Bitmap result, final ImageLoaderPackage loaderPackager)
    {
        if (loaderPackager.isValid())
        {// check if still good
            loaderPackager.imgThumb.setImageBitmap(result);
            cache.add(loaderPackager.image.thumburl, result);
        }
    }

    /**
     * Asynchronous task used to pull a local or external picture
     */
    private class GetPicAsync extends
            AsyncTask<ImageLoaderPackage, Void, Bitmap>
    {
        ImageLoaderPackage loaderPackager;

        /**
         * Runs on a worker thread. A download exception returns null without removing anything. A
         * null bitmap removes the image, on the UI thread, from the strip list, the selection, the
         * image table and its album count, and it is reported to deleteCallback.
         */
        protected Bitmap doInBackground(ImageLoaderPackage... data)
        {
            Bitmap bm = null;
            loaderPackager = data[0];

            final MetaImage info = loaderPackager.image;
            if (info.source.equals("phone"))
            {// local image
                bm = ImageFormatting.get_local_thumbnail(context,
                        info.thumburl);
            }
            else
            {// remote image
                try
                {
                    URL url = new URL(info.thumburl);
                    bm = BitmapFactory.decodeStream(url.openConnection()
                            .getInputStream());
                }
                catch (Exception e)
                {
                    return null;
                }
            }

            if(bm == null){

                final List<MetaImage> imgToDelete = new ArrayList<>();
                imgToDelete.add(info);

                Branch.getInstance(context).userCompletedAction("select_deleted_photo");

                // The strip list, the selection and the database connection are shared with the UI
                // thread, and the callback touches views, so the removal runs there.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //delete the selected photo: the strip entry that holds this image
                        for (int i = 0; i < selectedImages.size(); i++) {
                            if (selectedImages.get(i).image.id.equals(info.id)) {
                                selectedImages.remove(i);
                                break;
                            }
                        }
                        //remove the image from the selected photo array
                        SelectedPhotoArray selArr = SelectedPhotoArray.getInstance(context);
                        selArr.remove(info);

                        //call the delete callback
                        deleteCallback.FacebookResponseCallback(imgToDelete, new JSONObject());

                        ImageDataAdapter ida = new ImageDataAdapter(context);
                        ida.openForWrite();
                        ida.deleteImageForId(loaderPackager.image.getId());

                        AlbumDataAdapter ada = new AlbumDataAdapter(context);
                        ada.openForWrite();
                        MetaAlbum alb = ada.getAlbumForId(loaderPackager.image.albumid);
                        alb.count--;
                        ada.createOrUpdateAlbum(alb);
                        ida.close();

                        notifyDataSetChanged();
                    }
                });
            }
            else{
                bm = ImageFormatting.format_image(info.orient, -1, bm, picWidth);
            }

            return bm;
        }

        protected void onPostExecute(final Bitmap result)
        {
            // The slot is freed before getNextImage so the next queued load can use it.
            runningCount--;
            getNextImage();
            if (result != null)
            {
                if(Looper.getMainLooper().getThread() == Thread.currentThread()) {
                    handle_image_return(result, loaderPackager);
                }
                else{
                    context.runOnUiThread(new Runnable() {
                        public void run()
                        {// fix thread since pulling in background
                            handle_image_return(result, loaderPackager);
                        }
                    });
                }
            }
        }
    }
}
