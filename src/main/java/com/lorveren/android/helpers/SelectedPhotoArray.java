/*
 * Keeps the user's booklet as an ordered list of slots (photos, blank placeholders, an optional
 * note and one back cover), stored as JSON through PrefHelper and reloaded in the constructor.
 * maxAvailablePhotos tracks how many blanks remain, while the page count itself lives in
 * PrefHelper. When add finds no blank left it first grows the booklet by the page interval, and
 * remove_at turns a slot back into a blank and then shrinks the booklet if the trailing pages hold
 * only blanks and the back cover. The public mutators write the whole list back after changing it;
 * the private delete and grow_booklet_if_necessary leave saving to their caller.
 */
package com.lorveren.android.helpers;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorveren.android.MetaImage;
import com.lorveren.android.SelectedMetaImage;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SelectedPhotoArray {
        /**
         * Shared instance built lazily by getInstance; the context from the first call is kept and
         * later contexts are ignored, while direct use of the public constructor loads a separate
         * copy from preferences.
         */
        private static SelectedPhotoArray instance=null;

        /**
         * Number of blank slots in the booklet; derived once by init_curr_photo_slots on load,
         * then adjusted step by step by add, delete, grow and shrink rather than recounted.
         */
        int maxAvailablePhotos;
        ArrayList<SelectedMetaImage> selectedArray;
        /**
         * Set to null by add, insert, delete and remove_at whenever slots change.
         */
        ArrayList<SelectedMetaImage> tempStorage;

        Context context;
        PrefHelper pHelper;
        Gson gson;

        public SelectedPhotoArray(Context c) {
            context = c;
            pHelper = new PrefHelper(context);
            gson = new Gson();
            // Order matters: the blank count is derived from the list that was just loaded.
            loadSelectedArray();
            init_curr_photo_slots();
            Log.d("Info", "PhotoCount: "+pHelper.get_selected_photo_count()+";PageCount:"+pHelper.get_curr_pages());

        }

        public static SelectedPhotoArray getInstance(Context c) {
            if (instance==null){
                instance = new SelectedPhotoArray(c);
            }
            return instance;
        }


        ///////////////////////////////////////////////////////////////////////////////////
        //
        // Non Crud Handling Functions
        //
        ///////////////////////////////////////////////////////////////////////////////////


        public String get_blank_messaging(){
            String message = "You will have ";
            // empty_slots supplies the blank count, giving for example "You will have 3 blank
            // pages...".
            message += empty_slots() + " ";
            message += "blank pages if you don't select photos to fill them!";
            // add in a check here to see if there are enough photos for a reduced pagecount
            if(pHelper.get_curr_pages() > pHelper.get_min_pages()){
                message += "\n\nOR";
                message += "\n\nRemove ";
                // this value is totally arbitrary
                message += selected_photo_count() - ((pHelper.get_curr_pages() - pHelper.get_page_interval())-2) +" ";
                message += "photos to fit a ";
                message += (pHelper.get_curr_pages() - pHelper.get_page_interval())+" ";
                message += "page booklet";
            }

            return message;
        }


        ///////////////////////////////////////////////////////////////////////////////////
        //
        // Persistence
        //
        ///////////////////////////////////////////////////////////////////////////////////

        private void loadSelectedArray(){
            String selectedJson = pHelper.get_selected_photo_array();
            // Nothing stored yet, so start from an empty list rather than parsing.
            if(selectedJson.equals("")){
                selectedArray = new ArrayList<SelectedMetaImage>();
            }else{
                Type selectedListType = new TypeToken<ArrayList<SelectedMetaImage>>() {}.getType();
                // The TypeToken carries the generic element type so Gson rebuilds
                // SelectedMetaImage objects instead of generic maps.
                selectedArray = gson.fromJson(selectedJson, selectedListType);
            }
        }
        private void updateSelectedArray(){
            Type selectedListType = new TypeToken<ArrayList<SelectedMetaImage>>() {}.getType();
            // The whole list is serialized on each call, so the cost grows with the booklet size.
            String selectedJson = gson.toJson(selectedArray,selectedListType);
            pHelper.set_selected_photo_array(selectedJson);
        }


        private void init_curr_photo_slots(){
            // count the blank slots in the stored booklet
            maxAvailablePhotos = 0;
            for(int i=0;i<selectedArray.size();i++){
                SelectedMetaImage origImage = selectedArray.get(i);
                if(origImage != null){
                    // A slot that is neither note, back cover nor photo is a blank, so only blanks
                    // are counted; null entries are skipped.
                    if(is_note(origImage) || is_back_cover(origImage) || is_photo(origImage)){
                    }else{
                        maxAvailablePhotos++;
                    }
                }

            }
        }

        /**
         * Builds a new list of the photo slots in booklet order; changing that list leaves the
         * booklet alone, but its elements are the same objects.
         */
        public ArrayList<SelectedMetaImage> getSelectedPhotos(){
            ArrayList<SelectedMetaImage> onlySelectedPhotosArray = new ArrayList<SelectedMetaImage>();
            for(int i=0;i<selectedArray.size();i++){
                SelectedMetaImage smi = selectedArray.get(i);
                if(is_photo(smi)){
                    onlySelectedPhotosArray.add(smi);
                }
            }
            return onlySelectedPhotosArray;
        }

        ///////////////////////////////////////////////////////////////////////////////////
        //
        // Booklet State
        //
        ///////////////////////////////////////////////////////////////////////////////////

        public boolean has_room(){
            // if the booklet has room to grow
            return !(maxAvailablePhotos == 0) || !(pHelper.get_curr_pages() == pHelper.get_max_pages());
        }

        /**
         * Stops at the first note found.
         */
        public boolean has_note(){
            boolean hasnote = false;
            for(int i=0;i<selectedArray.size();i++){
                if(is_note(selectedArray.get(i))){
                    hasnote = true;
                    break;
                }
            }
            return hasnote;
        }
        public boolean note_blank(){
            boolean hasnote = false;
            for(int i =0;i<selectedArray.size();i++){
                if(is_note(selectedArray.get(i))){
                    // True as soon as any note has an empty title; a note with a title does not
                    // end the search.
                    if(selectedArray.get(i).userTitle.equals("")){
                        hasnote = true;
                        break;
                    }
                }
            }
            return hasnote;
        }
        public int note_index(){
            // returns 0 when there is no note
            int ind = 0;
            for(int i =0;i<selectedArray.size();i++){
                if(is_note(selectedArray.get(i))){
                    ind = i;
                    break;
                }
            }
            // A note at slot 0 also returns 0, so has_note is needed to tell that case apart from
            // having no note.
            return ind;
        }
        /**
         * index must already exist in the array, because set does not append. A blank turned into
         * a note is no longer an empty slot.
         */
        public void create_note_at_index(int index){
            // The new note wraps a fresh MetaImage; only its source value marks it as a note.
            SelectedMetaImage selected = new SelectedMetaImage(new MetaImage(), index);
            selected.image.source = "kindrednote";
            selectedArray.set(index,selected);
            // Rescans the whole list instead of decrementing, so the count stays right whether or
            // not the replaced slot was a blank.
            init_curr_photo_slots();
            updateSelectedArray();
        }
        ///////////////////////////////////////////////////////////////////////////////////
        //
        // Booklet Creation
        //
        ///////////////////////////////////////////////////////////////////////////////////

        /**
         * Utility function : check if the slot is a blank image
         */
        public boolean is_blank(SelectedMetaImage image){
            // Unlike the other checks, a null source simply counts as not blank.
            return image.image.source != null && image.image.source.equals("kindredblank");
        }

        public boolean is_back_cover(SelectedMetaImage image){
            return image.image.source.equals("kindredbackcover");
        }

        public boolean is_note(SelectedMetaImage image){
            return image.image.source.equals("kindrednote");
        }

        public boolean is_photo(SelectedMetaImage image){
            // Any source other than the three marker values counts as a photo, for example the
            // "phone" images that PictureParser stores.
            if(image.image.source.equals("kindrednote") || image.image.source.equals("kindredbackcover") || image.image.source.equals("kindredblank")){
                return false;
            }
            return true;
        }



        /**
         * Appends to the current list without clearing it, so callers clear first, as get does
         * through clean_up_booklet. Example with a 20 page minimum: slot 1 is the note, slot 19
         * the back cover and the other 18 slots blanks, so maxAvailablePhotos ends at 18.
         */
        public void init_new_booklet(){
            maxAvailablePhotos = 0;
            pHelper.set_curr_pages(pHelper.get_min_pages());
            for(int i =0; i<pHelper.get_min_pages(); i++){
                SelectedMetaImage selected;
                // The note test comes first, so with a minimum of 2 pages slot 1 becomes the note
                // and no back cover is added.
                if(i == 1){
                    selected = new SelectedMetaImage(new MetaImage(),i);
                    selected.image.source = "kindrednote";
                }else{
                    if(i == pHelper.get_min_pages()-1){
                        selected = new SelectedMetaImage(new MetaImage(),i);
                        selected.image.source = "kindredbackcover";
                    }else{
                        selected = new SelectedMetaImage(new MetaImage(),i);
                        selected.image.source = "kindredblank";
                        maxAvailablePhotos = maxAvailablePhotos + 1;
                    }
                }
                selectedArray.add(selected);
            }
            updateSelectedArray();
        }

        /**
         * Same layout without the note: with a 20 page minimum, 19 blanks followed by the back
         * cover.
         */
        public void init_new_booklet_no_note(){
            maxAvailablePhotos = 0;
            pHelper.set_curr_pages(pHelper.get_min_pages());
            for(int i =0; i<pHelper.get_min_pages(); i++){
                SelectedMetaImage selected;
                if(i == pHelper.get_min_pages()-1){
                    selected = new SelectedMetaImage(new MetaImage(),i);
                    selected.image.source = "kindredbackcover";
                }else{
                    selected = new SelectedMetaImage(new MetaImage(),i);
                    selected.image.source = "kindredblank";
                    maxAvailablePhotos = maxAvailablePhotos + 1;
                }
                selectedArray.add(selected);
            }
            updateSelectedArray();
        }

        /**
         * Leaves maxAvailablePhotos and the stored page count untouched; init_new_booklet resets
         * both.
         */
        public void clean_up_booklet(){
            selectedArray = new ArrayList<SelectedMetaImage>();
            updateSelectedArray();
        }

        ///////////////////////////////////////////////////////////////////////////////////
        //
        // Booklet Count Functionality
        //
        ///////////////////////////////////////////////////////////////////////////////////

        public int selected_photo_count(){
            int selectedCount = 0;
            for(int i = 0; i<selectedArray.size(); i++){
                if(is_photo(selectedArray.get(i))){
                    selectedCount += 1;
                }
            }
            return selectedCount;
        }

        public int empty_slots(){
            return maxAvailablePhotos;
        }

        /**
         * Example with 40 max pages: 39 when the list holds no note or photo, otherwise 38; the
         * break means further photos lower it no more.
         */
        public int total_available_user_photos(){
            // this likely needs to return something that relates to page interval
            // it currently assumes one page change
            int subtract = 1;
            for(int i=0;i<selectedArray.size();i++){
                if(is_note(selectedArray.get(i)) || is_photo(selectedArray.get(i))){
                    subtract ++;
                    break;
                }
            }
            return pHelper.get_max_pages() - subtract;
        }

        /**
         * Matches on the slot's own id, so blank, note and cover slots are compared too.
         */
        public boolean is_image_id_selected(String imageId){
            boolean found = false;
            for(int i = 0; i<selectedArray.size(); i++){
                if(selectedArray.get(i).id.equals(imageId)){
                    found = true;
                    break;
                }
            }
            return found;
        }

        ///////////////////////////////////////////////////////////////////////////////////
        //
        // Booklet Growth and Shrink
        //
        ///////////////////////////////////////////////////////////////////////////////////

        private void grow_booklet_if_necessary(){
            Log.i(getClass().getSimpleName(),
                    "max available photos " + maxAvailablePhotos + " and has room = " + has_room());

            // Grows only when no blank is left and has_room holds, which with no blanks means the
            // page count is below the maximum.
            if(maxAvailablePhotos != 0 || !has_room()){
                return;
            }

            Log.i(getClass().getSimpleName(),
                    "growing booklet from " + pHelper.get_curr_pages() + " to " + (pHelper.get_curr_pages() + pHelper.get_page_interval()) + " pages");

            int newSize =  pHelper.get_curr_pages() + pHelper.get_page_interval();
            int index;

            // sub out the back cover
            ArrayList<SelectedMetaImage> tempArray = new ArrayList<SelectedMetaImage>();
            // Drops every back cover so the list ends just before the position where the new
            // blanks start.
            for(index=0;index < selectedArray.size();index++){
                if(!is_back_cover(selectedArray.get(index))){
                    tempArray.add(selectedArray.get(index));
                }
            }
            selectedArray = tempArray;

            Log.i(getClass().getSimpleName(), "PRINTING ARRAY");
            for(index=0;index < selectedArray.size();index++){
                Log.i(getClass().getSimpleName(), selectedArray.get(index).image.source);
            }


            // add in blanks, then the back cover as the last page
            for(index=pHelper.get_curr_pages()-1;index < newSize;index++){
                SelectedMetaImage selected;
                if(index == newSize-1){
                    Log.i(getClass().getSimpleName(), "adding in new back cover at "+index);
                    selected = new SelectedMetaImage(new MetaImage(),index);
                    selected.image.source = "kindredbackcover";
                }else{
                    Log.i(getClass().getSimpleName(), "adding in blanks at "+index);
                    selected = new SelectedMetaImage(new MetaImage(),index);
                    selected.image.source = "kindredblank";
                    maxAvailablePhotos++;
                }
                selectedArray.add(selected);
            }


            // Nothing is saved here; add persists the list after placing the photo.
            pHelper.set_curr_pages(newSize);
        }

        private void shrink_book_if_possible(){
            // Its ok to shrink if the last pages are:
            // blank, blank, blank, blank, blank = true
            // blank, blank, blank, blank, image = false
            // blank, blank, blank, image, blank = false
            // blank, blank, image, blank, blank = false
            // blank, image, blank, blank, blank = false
            // image, blank, blank, blank, blank = false

            if(pHelper.get_curr_pages() > pHelper.get_min_pages()){

                Log.i(getClass().getSimpleName(), "aout to check for removal");

                // Example with 24 pages and an interval of 4: nextSizeDown is 20, and the loop
                // below checks slots 19 to 23, the five slots of the table above.
                int nextSizeDown = pHelper.get_curr_pages() - pHelper.get_page_interval();
                boolean resizable = true;
                for(int i = nextSizeDown-1; i< pHelper.get_curr_pages(); i++){
                    // get rebuilds a default booklet first if the list is empty.
                    SelectedMetaImage origImage = get(i);
                    Log.i(getClass().getSimpleName(), "found "+origImage.image.source  + " at index " + i);
                    if(!is_blank(origImage) && !is_back_cover(origImage)){
                        Log.i(getClass().getSimpleName(), "found an image at "+i);
                        // we can only shrink if we have no images in the dead zone
                        resizable = false;
                        break;
                    }
                }
                // if booklet is resizable: go for it
                if(resizable){

                    // FIRST CLEAN OUT ALL
                    Log.i(getClass().getSimpleName(),
                            "shrinking booklet from "+pHelper.get_curr_pages() + " to "+ (pHelper.get_curr_pages() - pHelper.get_page_interval()) + " pages");

                    // The old back cover goes too, so the new one below is the only one.
                    while(selectedArray.size() > nextSizeDown-1){
                        // Each call removes index nextSizeDown-1 and shifts the rest down; only
                        // blanks and the back cover are there, so delete leaves maxAvailablePhotos
                        // as it is.
                        delete(nextSizeDown-1);
                    }

                    SelectedMetaImage backCover = new SelectedMetaImage(new MetaImage(),nextSizeDown-1);
                    backCover.image.source = "kindredbackcover";
                    selectedArray.add(backCover);

                    // In the example slots 19 to 22 were the counted blanks, so subtracting the
                    // interval of 4 keeps the count exact.
                    maxAvailablePhotos -= pHelper.get_page_interval();
                    pHelper.set_curr_pages(nextSizeDown);
                }
            }
            Log.i(getClass().getSimpleName(), "finished resizing (max avail phots " + maxAvailablePhotos + ")");

            // Persists whether or not the booklet shrank.
            updateSelectedArray();
        }

        ///////////////////////////////////////////////////////////////////////////////////
        //
        // Booklet slot Crud Functionality
        //
        ///////////////////////////////////////////////////////////////////////////////////

        public void add(MetaImage image){
            // searching to find an empty slot
            Log.i(getClass().getSimpleName(),
                    "adding (max avail phots " + maxAvailablePhotos + ")");

            tempStorage = null;

            // Growing first leaves a blank to fill unless the booklet is at its maximum with no
            // blanks, in which case the loop finds none and the image is not added.
            grow_booklet_if_necessary();

            // THIS ASSUMES BLANKS ARE ONLY BEFORE THE LAST PHOTO
            // EVEN WITH GROW IMPLEMENTED!
            for(int slot=0;slot<pHelper.get_curr_pages();slot++){
                SelectedMetaImage origImage = selectedArray.get(slot);
                // if the slot is blank load the thing in
                if(is_blank(origImage)){
                    Log.i(getClass().getSimpleName(), "found blank at index = "+slot+" adding image in");
                    // Removing and re-adding at the same index replaces the blank in place, and
                    // the new entry is tagged with that slot index.
                    selectedArray.remove(slot);

                    // we replace at the index
                    SelectedMetaImage newImage = new SelectedMetaImage(image,slot);
                    selectedArray.add(slot, newImage);

                    maxAvailablePhotos--;
                    break;
                }
            }

            updateSelectedArray();

        }

        public void insert(MetaImage image,int index){
            // replaces whatever is at the index
            tempStorage = null;
            // An index equal to the size appends, while a larger one makes ArrayList.add throw;
            // maxAvailablePhotos is left as it is even when a blank is overwritten.
            if(selectedArray.size() > index){
                selectedArray.remove(index);
            }

            SelectedMetaImage newImage = new SelectedMetaImage(image,index);
            selectedArray.add(index, newImage);
            updateSelectedArray();
        }

        public void set_upload_status(int index,boolean status){
            SelectedMetaImage metaImage = get_at(index);
            metaImage.needUpload = status;
            // The change is made on the stored object itself; set puts the same object back before
            // the list is saved.
            selectedArray.set(index,metaImage);
            updateSelectedArray();
        }


        public SelectedMetaImage get(int index){
            // Reading from an empty list first builds and persists a default booklet with a note,
            // so the indexed slots exist afterwards.
            if(selectedArray.size() == 0){ clean_up_booklet(); init_new_booklet(); }
            return selectedArray.get(index);
        }
        public void update_indices(ArrayList<SelectedMetaImage> correctList){
            // Overwrites the first correctList.size() slots in order; correctList may not be
            // longer than the booklet, since set cannot append.
            for(int i=0;i<correctList.size();i++){
                SelectedMetaImage selected = correctList.get(i);
                selectedArray.set(i, selected);
            }
            updateSelectedArray();
        }

        public void reindex(int originalIndex,int newIndex){
            SelectedMetaImage selected = get_at(originalIndex);
            selected.orderIndex = newIndex;
            // The slot at newIndex is overwritten and originalIndex keeps the same object, so a
            // move needs both positions written; update_indices can rewrite the whole order at
            // once.
            selectedArray.set(newIndex, selected);
            updateSelectedArray();
        }
        public void entitle(int index,String title){
            SelectedMetaImage selected = get_at(index);
            selected.userTitle = title;
            selectedArray.set(index, selected);
            updateSelectedArray();
        }
        public void set_offset(int index,float offset){
            SelectedMetaImage selected = get_at(index);
            selected.squareOffset = offset;
            selectedArray.set(index, selected);
            updateSelectedArray();
        }

        private SelectedMetaImage get_at(int index){
            SelectedMetaImage selected = null;
            // Returns null for indices at or past the end instead of throwing.
            if(index < selectedArray.size()){
                selected = selectedArray.get(index);
            }
            return  selected;
        }

        private void delete(int index){
            // does not persist the array
            // always call remove_at and let it figure out the slot and delete when necessary

            SelectedMetaImage selected = get_at(index);
            Log.i(getClass().getSimpleName(), "delete at index "+ index);

            tempStorage = null;

            // Removing a photo or note frees a slot, so the count rises before remove_at puts a
            // blank there; blanks and the back cover were never counted.
            if(!is_blank(selected) && !is_back_cover(selected)){
                maxAvailablePhotos ++;
            }

            selectedArray.remove(index);
        }

        public void remove(MetaImage image){
            Log.i(getClass().getSimpleName(),
                    "removing (max avail phots " + maxAvailablePhotos + ")");
            // Stops without saving at the first null slot; blanks are skipped without their id
            // being compared.
            for(int slot=0;slot<pHelper.get_curr_pages();slot++){
                SelectedMetaImage origImage = get_at(slot);
                if(origImage == null){ return; }

                // if the slot is blank then we dont need to check it for being the same image id
                if(is_blank(origImage)){
                    continue;
                }else if(origImage.id.equals(image.getId())){
                    // remove_at saves and may shrink the booklet, so the loop ends at the first
                    // match.
                    remove_at(slot);
                    return;
                }

            }
            updateSelectedArray();

        }

        public void remove_at(int index){
            // get metaimage at the index and make it blank
            tempStorage = null;
            // Example: removing the photo at slot 5 raises maxAvailablePhotos by one in delete,
            // and a blank then takes slot 5, so the list length stays the same.
            delete(index);

            SelectedMetaImage metaImage =  new SelectedMetaImage(new MetaImage(),index);
            metaImage.image.source = "kindredblank";

            selectedArray.add(index, metaImage);

            // Runs after the blank is in place, so clearing one of the last slots can let the
            // booklet drop a page interval.
            shrink_book_if_possible();
            updateSelectedArray();

        }
}
