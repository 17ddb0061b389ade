package com.lorveren.android;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Banner settings: background and text colours as separate integer channels, plus two titles and
 * two image URLs.
 */
public class MetaDecoration {
	
	public boolean enabled;
	public int bg_r;
	public int bg_g;
	public int bg_b;
	public int text_r;
	public int text_g;
	public int text_b;
	public String bannerTitle;
	public String bannerSTitle;
	public String left_url;
	public String right_url;
	

	/**
	 * Starts disabled, with placeholder banner text and empty URLs.
	 */
	public MetaDecoration() {

		enabled= false;
		bg_r = 0;
		bg_g = 0;
		bg_b = 0;
		text_r = 0;
		text_g = 0;
		text_b = 0;
		bannerTitle = "Decorations!";
		bannerSTitle = "get them here";
		left_url = "";
		right_url = "";
		
		
	}

	public String getSerializedString(){
		
	    // serialize the object
	    Gson gson = new Gson();
	    Type metaDecorationType = new TypeToken<MetaDecoration>() {}.getType();
	    
	    return gson.toJson(this, metaDecorationType);
	    
	}
	
	/**
	 * Overwrites every field from the parsed JSON, so a new field needs its own copy line here. A
	 * null string makes Gson return null, and the first copy then throws.
	 */
	public void putSerializedString(String decoration){
		
		Gson gson = new Gson();
		Type metaDecorationType = new TypeToken<MetaDecoration>() {}.getType();
		MetaDecoration mDec = gson.fromJson(decoration, metaDecorationType);

	    enabled = mDec.enabled;
	    bg_r = mDec.bg_r;
	    bg_g = mDec.bg_g;
	    bg_b = mDec.bg_b;
	    text_r = mDec.text_r;
	    text_g = mDec.text_g;
	    text_b = mDec.text_b;
	    bannerTitle = mDec.bannerTitle;
	    bannerSTitle = mDec.bannerSTitle;
	    left_url = mDec.left_url;
		right_url = mDec.right_url;
		
	}	
	
}
