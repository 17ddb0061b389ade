/*
 * Adapter for a photo grid that shows a square thumbnail for each MetaImage and lets the user
 * toggle its selection against the shared SelectedPhotoArray and the strip view. getView binds a
 * row, uses a cached bitmap when there is one, and otherwise starts a GetPicAsync task; once
 * MAX_ALLOWED_TASKS tasks are running, it pushes new requests onto a stack instead. Each finished
 * task frees its slot and starts the next queued load. It then draws, caches and fades in the
 * bitmap if the package still passes isValid. A thumbnail that decodes to null is treated as a
 * deleted photo. It is removed from the selection, the image table, its album count and the list,
 * and then init_dataset rebuilds the cache and queue.
 */
package com.lorveren.android.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorveren.android.ImageLoaderPackage;
import com.lorveren.android.MetaAlbum;
import com.lorveren.android.MetaImage;
import com.lorveren.android.R;
import com.lorveren.android.customviews.KindredAlertDialog;
import com.lorveren.android.customviews.PopUpHelp;
import com.lorveren.android.customviews.SelectedStripView;
import com.lorveren.android.helpers.ImageCache;
import com.lorveren.android.helpers.ImageFormatting;
import com.lorveren.android.helpers.PrefHelper;
import com.lorveren.android.helpers.SelectedPhotoArray;

import io.branch.referral.Branch;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class PictureAdapter extends BaseAdapter {
    final static int MAX_ALLOWED_CACHE = 50;
    /**
     * Cap on concurrent GetPicAsync tasks; once runningCount reaches it, getView queues the
     * request on the stack instead of starting a task.
     */
    final static int MAX_ALLOWED_TASKS = 20;

    final static int SIZE_OF_AURA = 5;


    /**
     * Position bound by the last full binding in getView; it starts at -1 so the first call always
     * binds.
     */
    int lastIndexLoaded;
    /**
     * The view bound at lastIndexLoaded; a repeat of that position with another view is bound too.
     */
    View lastViewLoaded;
    /**
     * Highest position ever bound; it only grows, because it is raised and never lowered.
     */
    public int maxIndexLoaded;
    /**
     * Starts from the SelectedPhotoArray count in init_dataset, then moves by one per click or
     * deselect_image call; its value is what the badge shows after a selection.
     */
    int selectedCount;
    /**
     * Collects the pop-up, badge and fade-in animations; built with shareInterpolator false, so
     * each keeps its own interpolator.
     */
    AnimationSet pageAnimations;

    /**
     * Loads started but whose onPostExecute has not yet run; getView and getNextImage raise it and
     * onPostExecute lowers it.
     */
    int runningCount;

    /**
     * Seven times the menu button text size; the badge text uses a third of it, so a 12 px
     * dimension gives 84 and a badge size of 28.
     */
    float countSize;

    // reference to the main activity
    Activity context;

    // pic width and height
    int picWidth;
    /**
     * Width and height of the check-mark image.
     */
    int checkWidth;
    SelectedPhotoArray selectedArray;
    SelectedStripView selectedStripView;

    // stored array of image info
    List<MetaImage> imageInfo;

    // holds image and pulled image asynchronously
    public ImageCache cache;
    /**
     * A stack, so when the cap is reached the most recently bound row is loaded first.
     */
    Stack<ImageLoaderPackage> queue;

    // constructor gets reference to activity, image info array and desired
    // number of pixels
    public PictureAdapter(Activity activity, List<MetaImage> picArr, int picWidth,
                          int checkWidth, PopUpHelp popUp, SelectedStripView selectedStripView)
    {
        context = activity;
        imageInfo = picArr;
        this.picWidth = picWidth;
        this.checkWidth = checkWidth;
        lastIndexLoaded = -1;
        maxIndexLoaded = 0;
        this.selectedStripView = selectedStripView;

        float textSize = activity.getResources().getDimension(R.dimen.menu_button_text_size);
        countSize = 7 * textSize;
        selectedArray = SelectedPhotoArray.getInstance(activity);

        pageAnimations = new AnimationSet(false);

        // Must follow the selectedArray assignment, because init_dataset reads it.
        init_dataset();

        PrefHelper pHelper = new PrefHelper(activity);
        // The help pop-up appears once; the stored flag suppresses it on later constructions.
        if(!pHelper.get_select_popup_status()){
            popUp.set_message("Select anywhere from 6 to 18 photos.\n\nOur booklets will resize in multiples of 4 to fit your selection!",300);
            popUp.show(pageAnimations);
            pHelper.set_select_popup_status(true);
        }
    }

    public void clear_cache(){
        // Drops cached bitmaps; later bindings pull their thumbnails again.
        cache.clearAll();
    }

    /**
     * Re-marks list entries whose id is in SelectedPhotoArray; entries not found keep whatever
     * flag they already had. It also replaces the cache and queue and zeroes runningCount, so
     * queued requests are discarded.
     */
    public void init_dataset(){
        selectedCount = selectedArray.selected_photo_count();

        MetaImage info;
        for(int i = 0; i < imageInfo.size(); ++i)
        {
            info = imageInfo.get(i);
            if(selectedArray.is_image_id_selected(info.getId()))
                info.selected = 1;
        }

        cache = new ImageCache(MAX_ALLOWED_CACHE);
        queue = new Stack<ImageLoaderPackage>();
        runningCount = 0;
    }

    /**
     * Returns a new list each call, in list order, holding entries flagged 1; it is empty when
     * nothing is selected.
     */
    public ArrayList<MetaImage> get_selected_photos(){
        ArrayList<MetaImage> selected = new ArrayList<MetaImage>();

        for(int i = 0; i < imageInfo.size(); ++i){
            if(imageInfo.get(i).selected == 1)
                selected.add(imageInfo.get(i));
        }

        return selected;
    }

    public int getCount()
    {
        return imageInfo.size();
    }

    public Object getItem(int position)
    {
        return imageInfo.get(position);
    }

    public long getItemId(int position)
    {
        // Every position reports id 0.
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
            // With a null root the attach flag has no effect, and the inflated layout root is
            // returned.
            squareView = li.inflate(R.layout.pic_view, null, true);
        }
        else
        {// view reused, not much work needed
            squareView = convertView;
        }

        // Only an immediate repeat of the same position with the same view skips binding; any
        // other position or view causes a full rebind.
        if (lastIndexLoaded != position || lastViewLoaded != squareView)
        {// check if this view is good
            // Remembering both position and view lets a rebind of the same position into a
            // recycled view still go through.
            lastIndexLoaded = position;
            lastViewLoaded = squareView;
            if(position > maxIndexLoaded)
                maxIndexLoaded = position;
            // set scale of thumb and image
            RelativeLayout bgCount = (RelativeLayout) squareView
                    .findViewById(R.id.bgCount);
            final TextView txtCount = (TextView) squareView
                    .findViewById(R.id.txtCount);
            final ImageView imgThumb = (ImageView) squareView
                    .findViewById(R.id.imgThumb);
            final ImageView imgChecked = (ImageView) squareView
                    .findViewById(R.id.imgChecked);

            // set width and height
            imgThumb.getLayoutParams().width = picWidth;
            imgThumb.getLayoutParams().height = picWidth;

            imgChecked.getLayoutParams().width = checkWidth;
            imgChecked.getLayoutParams().height = checkWidth;

            // blank out drawables in case they are reused
            bgCount.setVisibility(View.INVISIBLE);
            imgChecked.setImageDrawable(null);
            if (imgThumb.getDrawable() != null)
            {// if picture has already been set before
                imgThumb.setImageDrawable(null);
            }

            // assign listeners
            final MetaImage metaImage = imageInfo.get(position);

            // Toggles this item. Deselecting clears the check but leaves the badge alone.
            // Selecting succeeds only while selectedArray.has_room(); otherwise it reports an
            // action to Branch and shows a limit dialog without changing state.
            imgThumb.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    if (metaImage.selected == 1)
                    {// already selected
                        metaImage.selected = 0;
                        selectedCount--;

                        // clear check mark
                        imgChecked.setImageDrawable(null);
                        selectedArray.remove(metaImage);
                    }
                    else
                    {
                        if(selectedArray.has_room()){// add image
                            selectedCount++;
                            metaImage.selected = 1;
                            // The badge shows the new total, e.g. 3 selected becomes "4" on this
                            // click.
                            txtCount.setText(String.valueOf(selectedCount));
                            fade_in_layout(bgCount, txtCount);
                            selectedArray.add(metaImage);
                            imgChecked
                                    .setImageDrawable(context
                                            .getResources()
                                            .getDrawable(
                                                    R.drawable.select_checked));
                        }
                        else{
                            Branch.getInstance(context).userCompletedAction("select_max_selection_dialog_shown");
                            KindredAlertDialog kad = new KindredAlertDialog(context, "You have reached the limit of photos per booklet", false);
                            kad.show();
                        }
                    }
                    // Runs on every path, including a rejected selection.
                    selectedStripView.update();
                }
            });

            // check cache
            boolean shouldPull = true;

            // set tag to check for legitimate
            synchronized (imgThumb)
            {
                // Tags the view with the image id; the loader package holds this view, so a late
                // result can be checked against it.
                imgThumb.setTag(metaImage.getId());
            }

            // First lookup, keyed by the thumburl field, the same key handle_image_return stores
            // under. Only this hit path draws the check mark; on a miss the mark is set when the
            // load returns.
            if (cache.hasKey(metaImage.thumburl))
            {// hit in cache, set image
                imgThumb.setImageBitmap(cache
                        .getImage(metaImage.thumburl));
                shouldPull = false;

                if (metaImage.selected == 1)
                {
                    imgChecked.setImageDrawable(context
                            .getResources().getDrawable(
                                    R.drawable.select_checked));
                }
            }
            else if(cache.hasKey(metaImage.getThumburl())){
                imgThumb.setImageBitmap(cache.getImage(metaImage.getThumburl()));
                shouldPull = false;
            }

            if (shouldPull)
            {// could not find picture in cache, must pull asynchronously
                if (runningCount >= MAX_ALLOWED_TASKS)
                {// too many tasks running, push onto stack
                    queue.push(new ImageLoaderPackage(metaImage, imgThumb, imgChecked));
                }
                else
                {// fewer running tasks than allowed, start new
                    // Raised before execute so later bindings see the slot as taken.
                    runningCount++;
                    new GetPicAsync()
                            .execute(new ImageLoaderPackage(metaImage, imgThumb, imgChecked));
                }
            }
        }

        return squareView;
    }

    // deselect an image and clear its check mark if it is currently visible
    public void deselect_image(MetaImage info, GridView pictureGrid) {
        // mark as no longer selected
        info.selected = 0;
        // The caller's MetaImage is cleared here; the list entry with the same id is cleared below
        // only if it is visible.
        selectedCount--;

        // clear check mark
        View picChild;
        ImageView imgChecked;
        selectedArray.remove(info);

        // walk grid
        int firstPos = pictureGrid.getFirstVisiblePosition();
        int lastPos = pictureGrid.getLastVisiblePosition();

        // walk through image information list to update currently viewable
        for (int i = 0; i < imageInfo.size(); i++) {
            // Ids are compared with equals because info may be a different object from the list
            // entry; the loop stops at the first visible match whose child exists.
            if (imageInfo.get(i).id.equals(info.id)) {
                if (i >= firstPos && i <= lastPos) {
                    MetaImage modInfo = imageInfo.get(i);
                    modInfo.selected = 0;
                    // grid children are indexed relative to the first visible position
                    picChild = pictureGrid.getChildAt(i - firstPos);
                    if (picChild != null) {
                        imgChecked = (ImageView) picChild.findViewById(R.id.imgChecked);
                        imgChecked.setImageDrawable(null);
                        break;
                    }
                }
            }
        }

        // Triggers rebinding so visible rows redraw from the updated flags.
        notifyDataSetChanged();
    }

    /**
     * Runs a 500 ms badge animation on the count layout. Its size grows from 0 to picWidth. Alpha
     * rises to 255 over the first 20%, holds, then falls to 0 over the last 40%. With picWidth 200
     * at t=0.5, the size is 100 and the alpha 255; at t=0.8 the alpha is (0.2/0.4)*255, cast to
     * 127.
     */
    private void fade_in_layout(final RelativeLayout v, final TextView txt) {
        Animation ani = new Animation() {
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                float size = (interpolatedTime * (float) picWidth);
                float alpha = 255;
                if(interpolatedTime < 0.2){
                    alpha = ((interpolatedTime / 0.2f) * 255f);
                }
                else if(interpolatedTime > 0.6){
                    alpha = (((1f - interpolatedTime) / 0.4f) * 255f);
                }
                txt.getLayoutParams().width = (int)size;
                txt.getLayoutParams().height = (int)size;

                txt.setTextSize(countSize / (float)3);
                txt.setTextColor(Color.argb((int)alpha, 255, 255, 255));

                v.getLayoutParams().width = (int) size;
                v.getLayoutParams().height = (int) size;
                v.setBackgroundColor(Color.argb((int) alpha, 50, 50, 50));
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        ani.setDuration(500);
        pageAnimations.addAnimation(ani);
        v.startAnimation(ani);
    }

    /**
     * Get next image in the queue, if there is one
     */
    private void getNextImage()
    {
        // Each finished task starts at most one queued load, so runningCount stays within the cap.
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
     *            - the package holding the image info and target views
     */
    private void handle_image_return(Bitmap result, final ImageLoaderPackage loaderPackager)
    {
        // When isValid fails, the bitmap is neither drawn nor cached.
        if (loaderPackager.isValid())
        {// check if still good
            loaderPackager.imgThumb.setImageBitmap(result);
            cache.add(loaderPackager.image.thumburl, result);

            Animation fadeinAni = AnimationUtils.loadAnimation(context, R.anim.fadein);
            fadeinAni.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    loaderPackager.imgThumb.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // Hidden until the fade-in ends, when the listener makes it visible again.
            loaderPackager.imgThumb.setVisibility(View.INVISIBLE);
            pageAnimations.addAnimation(fadeinAni);
            loaderPackager.imgThumb.startAnimation(fadeinAni);

            // Uses the selection flag at return time, so a click made during the load is
            // reflected.
            if (loaderPackager.image.selected == 1)
            {// add check
                loaderPackager.chkMark.setImageDrawable(context
                        .getResources().getDrawable(R.drawable.select_checked));
            }
            else
            {// remove check
                loaderPackager.chkMark.setImageDrawable(null);
            }
        }
    }

    /**
     * Asynchronous task used to pull a local or external picture
     */
    private class GetPicAsync extends
            AsyncTask<ImageLoaderPackage, Void, Bitmap>
    {
        /**
         * Set in doInBackground and read in onPostExecute, so each task instance handles a single
         * package.
         */
        ImageLoaderPackage loaderPackager;

        protected Bitmap doInBackground(ImageLoaderPackage... data)
        {
            Bitmap bm = null;
            loaderPackager = data[0];
            MetaImage info = loaderPackager.image;
            // A source of "phone" reads a local thumbnail; anything else is fetched from the URL.
            // Any exception returns null at once, skipping the removal below.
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

            // A null decode is taken to mean the photo is gone; it is removed rather than retried.
            if(bm == null){

                Branch.getInstance(context).userCompletedAction("select_deleted_photo");

                // The selection, the database connection, the list, the cache and the queue that
                // getView reads are shared with the UI thread, so the removal runs there.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(selectedArray.is_image_id_selected(loaderPackager.image.getId()))
                            selectedArray.remove(loaderPackager.image);

                        ImageDataAdapter ida = new ImageDataAdapter(context);
                        ida.openForWrite();
                        ida.deleteImageForId(loaderPackager.image.getId());

                        AlbumDataAdapter ada = new AlbumDataAdapter(context);
                        ada.openForWrite();
                        MetaAlbum alb = ada.getAlbumForId(loaderPackager.image.albumid);
                        alb.count--;
                        ada.createOrUpdateAlbum(alb);
                        ida.close();

                        imageInfo.remove(loaderPackager.image);
                        init_dataset();
                        notifyDataSetChanged();
                    }
                });

                bm = null;
            }
            else{
                // Rotates by the stored orientation and scales to picWidth.
                bm = ImageFormatting.format_image(info.orient, -1, bm, picWidth);
            }

            return bm;
        }

        protected void onPostExecute(final Bitmap result)
        {
            // Runs even for a null result, so a failed load still frees its slot and lets the next
            // queued load start.
            runningCount--;
            getNextImage();
            if (result != null)
            {
                // Draws directly on the main thread; otherwise it posts the work there.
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
