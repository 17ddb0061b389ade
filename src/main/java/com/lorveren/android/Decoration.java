/*
 * Holds one decoration's id, purchase fields, titles and cover and note image URLs, and
 * round-trips them through a JSON string with Gson. A new instance is a "none" placeholder with
 * the title "No decoration". isDecoration treats two ids as no decoration: that placeholder id,
 * and the id that pHelper.get_decoration_no_selection_id() returns.
 */
package com.lorveren.android;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorveren.android.helpers.PrefHelper;

import java.lang.reflect.Type;

public class Decoration {

	public static final String COVER_KEY = "cover_hash_key";
	public static final String NOTE_KEY = "note_hash_key";
	
	public String id;
	public String IAPid;
	public boolean isIAP;
	public int iapCost;
	
	public String title;
	public String subtitle;
	
	public String cover_url_preview;
	public String cover_url_thumb;
	
	public String note_url_preview; 
	public String note_url_thumb;
	
	public Decoration() {
		
		id="none";
		IAPid="none";
		isIAP = false;
		iapCost =0;
		title = "No decoration";
		subtitle = "";
		cover_url_preview = "none";
		cover_url_thumb = "none";
		note_url_preview = "none"; 
		note_url_thumb = "none";
	}
	
	public boolean isDecoration(PrefHelper pHelper){
		
		// Both "none" and the helper's no-selection id give false; any other id, including an
		// empty one, gives true.
		return ! (id.equals("none") || id.equals(pHelper.get_decoration_no_selection_id()));
		
	}
	
	public String getSerializedString(){
		
	    // serialize the object
	    Gson gson = new Gson();
	    Type decorationType = new TypeToken<Decoration>() {}.getType();
	    
	    return gson.toJson(this, decorationType);
		
	}
	public void putSerializedString(String decoration){
		
        Gson gson = new Gson();
        Type decorationType = new TypeToken<Decoration>() {}.getType();
        // Gson parses into a separate instance, and its fields are copied into this one, so
        // existing references to this object see the loaded values. A field added to the class
        // must also be copied here, or it keeps its old value after a load.
        Decoration dec = gson.fromJson(decoration, decorationType);

        id = dec.id;
        IAPid = dec.IAPid;
    	isIAP = dec.isIAP;
    	iapCost = dec.iapCost;
        title = dec.title;
    	subtitle = dec.subtitle;
        cover_url_preview = dec.cover_url_preview;
    	cover_url_thumb = dec.cover_url_thumb;
        note_url_preview = dec.note_url_preview; 
    	note_url_thumb = dec.note_url_thumb;
		
	}
	
}
