/*
 * Gives the rest of the app typed get and set calls over one private SharedPreferences file, plus
 * a few fixed constants and a network check. The constructor opens the file and one Editor, which
 * every setter shares: each setter puts one value (or a flag plus its timestamp) and commits at
 * once, so a write is on disk when the call returns. Getters read straight from the file and
 * return a fixed default when a key is missing. init_screen_dimensions must run before any
 * layout-size getter, or those getters return their zero-based defaults. After clean_up the
 * instance can no longer touch the file.
 */
package com.lorveren.android.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorveren.android.Decoration;
import com.lorveren.android.MetaDecoration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Wraps the single "com.lorveren.mainpref" preferences file, holding login, booklet, payment,
 * import and popup state plus layout sizes that init_screen_dimensions derives once from the
 * screen. The key string values are the names on disk; changing one loses anything saved under the
 * old name.
 */
public class PrefHelper {
	
	// Private Members
	Context ctx;
	
	/*
	 * All Shared Preferences
	 */
	private static final String APP_SHARED_PREFS = "com.lorveren.mainpref";
	/**
	 * Opened once in the constructor; all getters read through it.
	 */
	private SharedPreferences appSharedPrefs;
    /**
     * One Editor is created in the constructor and reused by every setter and by
     * init_screen_dimensions, so pending puts from one call are flushed by that call's own commit.
     */
    private SharedPreferences.Editor prefsEditor;
    
    // Shared Prefs Keys
    private static final String LOGGED_IN = "logged_in";
    private static final String EMAIL = "email";
    private static final String FIRST_NAME = "first_name";
    private static final String USER_ID = "user_id";
    private static final String AUTH_KEY = "user_auth_key";
    private static final String CURR_BOOKLET = "curr_booklet_id";
    private static final String DECORATION_NO_SELECTION = "decoration_no_selection";
    private static final String DECORATION_DOWNLOADED = "decoration_downloaded";
    private static final String DECORATION_DOWNLOADED_DATE = "decoration_downloaded_date";
    private static final String BOOKLET_STATUS = "booklet_status";
    private static final String PAYMENT_SAVED = "payment_status";
    private static final String SELECTED_ARRAY = "selected_array";
    private static final String SELECTED_COUNT = "selected_count";
    private static final String CHECKOUT_POPUP_INDEX = "checkout_popup_index";
    private static final String GCM_REG_STATUS = "gcm_registration_status";
    private static final String REARRANGE_POPUP_STATUS = "rearrange_popup_status";
    private static final String REARRANGE_POPUP_DATE = "rearrange_popup_date";
    private static final String SELECT_POPUP_STATUS = "select_popup_status";
    private static final String SELECT_POPUP_DATE = "select_popup_date";
    private static final String ALL_DECORATIONS = "all_decorations";
    private static final String SELECTED_DECORATION = "selected_decoration";
    private static final String DECORATION_META = "decoration_meta";
    private static final String REFERRAL_SHOW_STATUS = "referral_show_status";
    private static final String REFERRAL_SHOW_DATE = "referral_show_date";
    private static final String PAYMENT_PLAN = "payment_plan";
    private static final String BOOK_CREDITS = "book_credits";
    private static final String COUNTRY_LIST = "country_list";
    private static final String MONTHLY_COST = "monthly_cost";
    private static final String MONTHLY_ADDITIONAL_COST = "monthly_addl_cost";
    private static final String ONE_TIME_COST = "one_time_cost";
    private static final String SHIPPING_COST = "shipping_cost";
    private static final String FACEBOOK_ENABLED = "facebook_photos_enabled";
    private static final String FACEBOOK_TAGGED_IMAGE_COUNT = "facebook_tagged_count";
    private static final String FACEBOOK_LAST_REFRESH = "facebook_last_refresh_date";
    private static final String PAST_KINDRED_DOWNLOADED = "past_albums_downloaded";
    private static final String SELECTED_ALBUM_ID = "selected_album_id";
    private static final String FACEBOOK_FRIEND_UPLOAD_STATUS = "facebook_friend_upload_status";
    private static final String FACEBOOK_ID_UPLOAD_STATUS = "facebook_id_upload_status";
    private static final String BEST_PHOTOS_DOWNLOADED = "best_photos_download_status";
    private static final String PAST_SUBSCRIBER = "past_subscriber";
    private static final String FIRST_BOOTUP = "first_bootup";
    private static final String DROPBOX_LINKED = "dropbox_linked";
    private static final String PHONE_IMPORT_SIZE = "number_new_phone";
    private static final String LAST_DOWNLOAD = "last_download";
    private static final String SUBSCRIBE_PREF = "subscribe_preference";
    private static final String FINISHED_FIRST_BOOK = "finished_first_book";
    private static final String CURR_PAGE_COUNT = "curr_pages";
    
    // Screen Height
    private static final String SCREEN_HEIGHT = "screen_height";
    /**
     * Raw display pixel sizes, saved by init_screen_dimensions and read back by get_window_width
     * and get_window_height.
     */
    private static final String SCREEN_WIDTH = "screen_width";
    
    // Album IDs
    public static final String ALBUM_BEST_PHOTOS = "_best_photos";
    public static final String ALBUM_BEST_PHOTOS_NAME = "Your Best Photos";
    public static final String ALBUM_FACEBOOK_TAGGED = "_facebook_tagged";
    public static final String ALBUM_FACEBOOK_TAGGED_NAME = "Your Tagged Photos";
    
    /*
     * Data Source Indentifiers
     */
    public static final String DATASOURCE_FACEBOOK = "facebook";
    public static final String DATASOURCE_DROPBOX = "dropbox";
    public static final String DATASOURCE_PHONE = "phone";
    public static final String DATASOURCE_KINDRED = "kindred";
    public static final String DATASOURCE_PAST_KINDRED = "pastkindred";
    public static final String DATASOURCE_BEST = "best";
    
    // Timeouts, in seconds
    private static final int REFERRAL_TIMEOUT = 10*50000; 
    /**
     * Compared against differences of Calendar milliseconds divided by 1000, so these are seconds:
     * 260000 s is a little over three days and 500000 s is close to six days; REFERRAL_TIMEOUT
     * only governs the referral flag, SOCIAL_TIMEOUT governs the rearrange, select, decoration
     * download and Facebook flags.
     */
    private static final int SOCIAL_TIMEOUT = 26*10000;
    
    // Import Counts
    public static final int NUM_LOAD_MORE_IMPORT = 15*4;
    /**
     * Public constants: 60 for a load-more import, 9 for the first import and 40 for the
     * best-photos import; none is read inside this class.
     */
    public static final int NUM_INITIAL_IMPORT = 9;
    public static final int NUM_BEST_IMPORT = 10*4;
    
    // Page numbers
    private static final int MAX_PAGES = 20;
    /**
     * Page limits served unchanged by get_max_pages, get_min_pages and get_page_interval; nothing
     * here checks the stored current page count against them.
     */
    private static final int MIN_PAGES = 8;
    private static final int PAGE_INTERVAL = 4;
        
    // Three Pic Size
    private static final String THREE_PIC_SIZE = "three_pic_size";
    /**
     * THREE_COLUMNS and SPACING set the three-column tile side; the ratio constants that follow
     * divide or scale the menu button width, and the double factors scale screen width, screen
     * height or a tile side in init_screen_dimensions.
     */
    private static final int THREE_COLUMNS = 3;
    private static final int BUTTON_GAP = 10;
    private static final int BUTTON_HEIGHT_RATIO = 3;
    private static final int BUTTON_TEXT_RATIO = 10;    
    private static final String HSV_HEIGHT = "horiz_scroll_height";
    private static final String HSV_PAGE_GAP = "horiz_scroll_page_gap";
    private static final String HSV_IMAGE_BORDER = "horiz_scroll_image_border";
    private static final int SIDE_SPACING = 20;
    private static final int SPACING = 4;
    private static final double PHOTO_BORDER = 0.02;
    private static final double NOTE_TEXT_SIZE = 0.10;
    private static final double ADD_TEXT_SIZE = 0.60;
    private static final double PHOTO_REVIEW_HEIGHT = 0.85;
    private static final double PAGE_GAP = 0.03;
    private static final double REVIEW_DONE_BUTTON_RATIO = 0.2;
    
    // Two Pic Size
    private static final String TWO_PIC_SIZE = "two_pic_size";
    /**
     * The two-column tile side also removes SIDE_SPACING on both edges, and the fractions below
     * scale that tile side into the rearrange button sizes.
     */
    private static final int TWO_COLUMNS = 2;    
    private static final String REARR_SCROLL_HEIGHT = "rearr_scroll_area_height";
    private static final String REARR_BUTTON_HEIGHT = "rearr_button_height";
    private static final String REARR_EDIT_WIDTH = "edit_button_width";
    private static final String REARR_EDIT_TEXT_SIZE = "edit_text_size";
    private static final String REARR_DEL_TEXT_SIZE = "del_text_size";
    private static final String REARR_ADD_TEXT_SIZE = "rearr_add_text_size";
    private static final String REARR_NOTE_TEXT_SIZE = "rearr_note_text_size";
    private static final double IMAGE_BUTTON_HEIGHT = 0.15;
    private static final double SCROLL_HEIGHT = 0.1;
    private static final double EDIT_BUTTON_WIDTH = 0.6;
    private static final double EDIT_TEXT_SIZE = 0.09;
    private static final double DEL_TEXT_SIZE = 0.14;
    
    // Three Pic Selection
    private static final String PHOTO_SELECT_CHECK_SIZE = "select_check_size";
    /**
     * The selection check mark is 30% of the three-column tile side.
     */
    private static final double PHOTO_SELECT_CHECK_RATIO = 0.3;
    
    // Horizontal Scroll    
    private static final String HSV_NOTE_TEXT_SIZE = "rearr_note_text_size";
    /**
     * These hold the same strings as REARR_NOTE_TEXT_SIZE and REARR_ADD_TEXT_SIZE, so they name
     * the same stored entries as those keys.
     */
    private static final String HSV_ADD_TEXT_SIZE = "rearr_add_text_size";
    
    // Menu Buttons 
    private static final String MENU_BUTTON_WIDTH = "button_width";
    private static final String MENU_BUTTON_HEIGHT = "button_height";
    private static final String MENU_BUTTON_TEXT = "button_text_size";
    private static final String BAND_HEIGHT = "band_height";
    private static final double BAND_HEIGHT_RATIO = 0.4;
    
    // Banner
    private static final String BAND_TEXT = "band_text_size";
    private static final int BAND_TEXT_RATIO = 20;
    
    // Checkout Page
    private static final String INPUT_HEIGHT = "input_height";
    private static final String FIRST_LAST_WIDTH = "first_last_name_split";
    private static final String STATE_WIDTH = "state_width";
    private static final String CITY_WIDTH = "city_width";
    private static final double EDIT_TEXT_HEIGHT_RATIO = 0.08;
    private static final double FIRST_LAST_NAME_SPLIT_RATIO = 0.5;
    private static final double CITY_STATE_SPLIT_RATIO = 0.40;
    
	
/*******************************************************************************
 * 						Public Methods 
 ******************************************************************************/    
    
    /*
     * Constructor for preferences
     */
	public PrefHelper(Context context){
			// MODE_PRIVATE keeps the file readable only by this app; the Context is kept for the
			// connectivity lookup in check_enable_online.
			appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS,     
					 Context.MODE_PRIVATE);
			
			ctx = context;
	        prefsEditor = appSharedPrefs.edit();
	        
		}	
	/**
	 * Drops the Context, preferences and Editor; afterwards any method that reads the file, writes
	 * it or checks the network throws NullPointerException, and only the constant-returning
	 * getters still work.
	 */
	public void clean_up(){
		ctx = null;
		appSharedPrefs = null;
		prefsEditor = null;
	}
	
	/**
	 * True only when an active network exists and reports connected or connecting; with no active
	 * network getActiveNetworkInfo yields null and the method returns false.
	 */
	public boolean check_enable_online(){
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
		    return true;
		}
		return false;
	}
	
	/**
	 * Measures the default display once and stores every derived layout size in a single commit.
	 * With a 720 x 1280 screen: three-column side (720 - 16) / 3 = 234, two-column side (720 - 40
	 * - 4) / 2 = 338, button width (720 - 10) / 2 = 355, button height 355 / 3 = 118, button text
	 * 355 / 10 = 35, band text 355 / 20 = 17, band height 1280 * 0.4 = 512.
	 */
	public void init_screen_dimensions(WindowManager wm){

		DisplayMetrics displaymetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displaymetrics);
		
		int screenWidth = displaymetrics.widthPixels;
		int screenHeight = displaymetrics.heightPixels;
		
		// Integer division drops the remainder, so three tiles plus spacing can be up to two
		// pixels narrower than the screen.
		int threePicSide = (screenWidth - (2 * 2 * SPACING)) / THREE_COLUMNS;
		int twoPicSide = (screenWidth - SIDE_SPACING*2 - SPACING) / TWO_COLUMNS;
		int buttonWidth = (screenWidth - BUTTON_GAP) / 2;
		
		prefsEditor.putInt(THREE_PIC_SIZE, threePicSide);
		prefsEditor.putInt(TWO_PIC_SIZE, twoPicSide);
		prefsEditor.putInt(MENU_BUTTON_WIDTH, buttonWidth);
		prefsEditor.putInt(MENU_BUTTON_HEIGHT, buttonWidth / BUTTON_HEIGHT_RATIO);
		prefsEditor.putInt(MENU_BUTTON_TEXT, buttonWidth / BUTTON_TEXT_RATIO);
		prefsEditor.putInt(BAND_TEXT, buttonWidth / BAND_TEXT_RATIO);
		prefsEditor.putInt(BAND_HEIGHT, (int) (screenHeight * BAND_HEIGHT_RATIO));
		
		prefsEditor.putInt(SCREEN_WIDTH, screenWidth);
		prefsEditor.putInt(SCREEN_HEIGHT, screenHeight);
		
		// Derived from the already-truncated tile side: 234 * 0.3 = 70.2, stored as 70.
		prefsEditor.putInt(PHOTO_SELECT_CHECK_SIZE, (int) (threePicSide * PHOTO_SELECT_CHECK_RATIO));
		
		// Horiz Scroll
		prefsEditor.putInt(HSV_HEIGHT, (int) (screenWidth * PHOTO_REVIEW_HEIGHT));
		// Each (int) cast truncates toward zero: with width 720 the page gap is 21.6, stored as
		// 21, and the image border 14.4, stored as 14.
		prefsEditor.putInt(HSV_PAGE_GAP, (int) (screenWidth * PAGE_GAP));
		prefsEditor.putInt(HSV_IMAGE_BORDER, (int) (screenWidth * PHOTO_BORDER));
		prefsEditor.putInt(REARR_ADD_TEXT_SIZE, (int) (screenWidth * 0.51));
		prefsEditor.putInt(REARR_NOTE_TEXT_SIZE, (int) (screenWidth * 0.085));
		
		
		// Rearrange Button
		prefsEditor.putInt(REARR_BUTTON_HEIGHT, (int) (twoPicSide * IMAGE_BUTTON_HEIGHT));
		prefsEditor.putInt(REARR_EDIT_WIDTH, (int) (twoPicSide * EDIT_BUTTON_WIDTH));
		prefsEditor.putInt(REARR_EDIT_TEXT_SIZE, (int) (twoPicSide * EDIT_TEXT_SIZE));
		prefsEditor.putInt(REARR_DEL_TEXT_SIZE, (int) (twoPicSide * DEL_TEXT_SIZE));
		prefsEditor.putInt(REARR_ADD_TEXT_SIZE, (int) (twoPicSide * ADD_TEXT_SIZE));
		prefsEditor.putInt(REARR_NOTE_TEXT_SIZE, (int) (twoPicSide * NOTE_TEXT_SIZE));
		// Input fields are 8% of screen height: 1280 * 0.08 = 102.4, stored as 102.
		prefsEditor.putInt(INPUT_HEIGHT, (int) (screenHeight * EDIT_TEXT_HEIGHT_RATIO));
		
		// Checkout Page
		prefsEditor.putInt(FIRST_LAST_WIDTH, (int) (screenWidth * FIRST_LAST_NAME_SPLIT_RATIO));
		prefsEditor.putInt(STATE_WIDTH, (int) (screenWidth * CITY_STATE_SPLIT_RATIO));
		prefsEditor.putInt(CITY_WIDTH, (int) (screenWidth * (1 - CITY_STATE_SPLIT_RATIO)));
		
		
		// Scroll Area Buttons
		prefsEditor.putInt(REARR_SCROLL_HEIGHT, (int) (screenHeight * SCROLL_HEIGHT));
		
		
		// commit writes synchronously, so getters called right after this see the new values; its
		// boolean result is ignored.
		prefsEditor.commit();
	}
	public int get_max_pages(){
		return MAX_PAGES;
	}
	public int get_min_pages(){
		return MIN_PAGES;
	}
	public int get_page_interval(){
		return PAGE_INTERVAL;
	}
	/**
	 * Reads 0 until set_curr_pages has been called.
	 */
	public int get_curr_pages(){
		return appSharedPrefs.getInt(CURR_PAGE_COUNT, 0);
	}
	public void set_curr_pages(int count){
		prefsEditor.putInt(CURR_PAGE_COUNT, count);
		prefsEditor.commit();
	}
	
	/**
	 * Returned straight from the constant; nothing on disk is read.
	 */
	public double get_done_button_ratio(){
		return REVIEW_DONE_BUTTON_RATIO;
	}
	public int get_select_check_size(){
		return appSharedPrefs.getInt(PHOTO_SELECT_CHECK_SIZE, 0);
	}
	public int get_input_text_height(){
		return appSharedPrefs.getInt(INPUT_HEIGHT, 0);
	}
	public int get_address_first_last_width(){
		// Subtracts one from the stored half-width: 360 becomes 359. Before init_screen_dimensions
		// has run this returns -1.
		return appSharedPrefs.getInt(FIRST_LAST_WIDTH, 0) - 1;
	}
	public int get_address_city_width(){
		return appSharedPrefs.getInt(CITY_WIDTH, 0);
	}
	public int get_address_state_width(){
		// Subtracts two from the stored width: 288 becomes 286, or -2 if sizes were never
		// initialised.
		return appSharedPrefs.getInt(STATE_WIDTH, 0) - 2;
	}
	/**
	 * Reads the same key as get_rearrange_add_text_height, so both return the same value.
	 */
	public int get_horiz_add_text_height(){
		return appSharedPrefs.getInt(REARR_ADD_TEXT_SIZE, 0);
	}
	/**
	 * Reads the same key as get_rearrange_note_text_height, so both return the same value.
	 */
	public int get_horiz_note_text_height(){
		return appSharedPrefs.getInt(REARR_NOTE_TEXT_SIZE, 0);
	}
	public int get_rearrange_add_text_height(){
		return appSharedPrefs.getInt(REARR_ADD_TEXT_SIZE, 0);
	}
	public int get_rearrange_note_text_height(){
		return appSharedPrefs.getInt(REARR_NOTE_TEXT_SIZE, 0);
	}
	public int get_horiz_scroll_height(){
		return appSharedPrefs.getInt(HSV_HEIGHT, 0);
	}
	public int get_horiz_image_border(){
		return appSharedPrefs.getInt(HSV_IMAGE_BORDER, 0);
	}
	public int get_horiz_page_gap(){
		return appSharedPrefs.getInt(HSV_PAGE_GAP, 0);
	}
	public int get_scroll_height(){
		return appSharedPrefs.getInt(REARR_SCROLL_HEIGHT, 0);
	}
	public int get_edit_text_size(){
		return appSharedPrefs.getInt(REARR_EDIT_TEXT_SIZE, 0);
	}
	public int get_del_text_size(){
		return appSharedPrefs.getInt(REARR_DEL_TEXT_SIZE, 0);
	}
	public int get_image_button_height(){
		return appSharedPrefs.getInt(REARR_BUTTON_HEIGHT, 0);
	}
	public int get_edit_button_width(){
		return appSharedPrefs.getInt(REARR_EDIT_WIDTH, 0);
	}
	/**
	 * Layout getters from here down return 0 when init_screen_dimensions has not yet stored their
	 * key.
	 */
	public int get_three_pic_side(){
		return appSharedPrefs.getInt(THREE_PIC_SIZE, 0);
	}
	public int get_two_pic_side(){
		return appSharedPrefs.getInt(TWO_PIC_SIZE, 0);
	}
	public int get_menu_button_width(){
		return appSharedPrefs.getInt(MENU_BUTTON_WIDTH, 0);
	}
	public int get_menu_button_height(){
		return appSharedPrefs.getInt(MENU_BUTTON_HEIGHT, 0);
	}
	public int get_menu_button_text_height(){
		return appSharedPrefs.getInt(MENU_BUTTON_TEXT, 0);
	}
	public int get_band_text_height(){
		return appSharedPrefs.getInt(BAND_TEXT, 0);
	}
	public int get_band_height(){
		return appSharedPrefs.getInt(BAND_HEIGHT, 0);
	}
	public int get_window_width(){
		return appSharedPrefs.getInt(SCREEN_WIDTH, 0);
	}
	public int get_window_height(){
		return appSharedPrefs.getInt(SCREEN_HEIGHT, 0);
	}
	
	/**
	 * Defaults to true, so a user who has never been asked reads as opted in.
	 */
	public boolean get_subscription_preference(){
		return appSharedPrefs.getBoolean(SUBSCRIBE_PREF, true);
	}
	public void set_subscription_preference(boolean check){
		prefsEditor.putBoolean(SUBSCRIBE_PREF, check);
		prefsEditor.commit();
	}
	
	
	/**
	 * Defaults to true until set_first_bootup_status(false) is saved.
	 */
	public boolean get_first_bootup_status(){
		return appSharedPrefs.getBoolean(FIRST_BOOTUP, true);
	}
	public void set_first_bootup_status(boolean check){
		prefsEditor.putBoolean(FIRST_BOOTUP, check);
		prefsEditor.commit();
	}
	
	
	public boolean get_logged_in_status(){
		return appSharedPrefs.getBoolean(LOGGED_IN, false);
	}
	public void set_logged_in_status(boolean check){
		prefsEditor.putBoolean(LOGGED_IN, check);
		prefsEditor.commit();
	}
	public boolean get_past_subscriber_status(){
		return appSharedPrefs.getBoolean(PAST_SUBSCRIBER, false);
	}
	public void set_past_subscriber_status(boolean check){
		prefsEditor.putBoolean(PAST_SUBSCRIBER, check);
		prefsEditor.commit();
	}
	public boolean get_dropbox_status(){
		return appSharedPrefs.getBoolean(DROPBOX_LINKED, false);
	}
	public void set_dropbox_status(boolean check){
		prefsEditor.putBoolean(DROPBOX_LINKED, check);
		prefsEditor.commit();
	}
	public int get_phone_new_import(){
		return appSharedPrefs.getInt(PHONE_IMPORT_SIZE, 0);
	}
	public void set_phone_new_import(int photos){
		prefsEditor.putInt(PHONE_IMPORT_SIZE, photos);
		prefsEditor.commit();
	}
	public boolean get_finished_first_book(){
		return appSharedPrefs.getBoolean(FINISHED_FIRST_BOOK, false);
	}
	public void set_finished_first_book(boolean check){
		prefsEditor.putBoolean(FINISHED_FIRST_BOOK, check);
		prefsEditor.commit();
	}
	/**
	 * String getters in this class return the sentinel "none" when nothing has been stored.
	 */
	public String get_country_list(){
		return appSharedPrefs.getString(COUNTRY_LIST, "none");
	}
	public void set_country_list(String list){
		prefsEditor.putString(COUNTRY_LIST, list);
		prefsEditor.commit();
	}
	/**
	 * Returns "none" rather than null when no key is saved, so callers compare against that
	 * sentinel.
	 */
	public String get_auth_key(){
		return appSharedPrefs.getString(AUTH_KEY, "none");
	}
	public void set_auth_key(String key){
		prefsEditor.putString(AUTH_KEY, key);
		prefsEditor.commit();
	}
	public String get_user_id(){
		return appSharedPrefs.getString(USER_ID, "none");
	}
	public void set_user_id(String id){
		prefsEditor.putString(USER_ID, id);
		prefsEditor.commit();
	}
	public String get_user_email(){
		return appSharedPrefs.getString(EMAIL, "none");
	}
	public void set_user_email(String email){
		prefsEditor.putString(EMAIL, email);
		prefsEditor.commit();
	}
	public String get_first_name(){
		return appSharedPrefs.getString(FIRST_NAME, "none");
	}
	public void set_first_name(String name){
		prefsEditor.putString(FIRST_NAME, name);
		prefsEditor.commit();
	}
	public boolean get_payment_saved(){
		return appSharedPrefs.getBoolean(PAYMENT_SAVED, false);
	}
	public void set_payment_saved(boolean status){
		prefsEditor.putBoolean(PAYMENT_SAVED, status);
		prefsEditor.commit();
	}
	public String get_curr_booklet_id(){
		return appSharedPrefs.getString(CURR_BOOKLET, "none");
	}
	public void set_curr_booklet_id(String key){
		prefsEditor.putString(CURR_BOOKLET, key);
		prefsEditor.commit();
	}
	public String get_decoration_no_selection_id(){
		return appSharedPrefs.getString(DECORATION_NO_SELECTION, "none");
	}
	public void set_decoration_no_selection_id(String id){
		prefsEditor.putString(DECORATION_NO_SELECTION, id);
		prefsEditor.commit();
	}
	public String get_curr_booklet_status(){
		return appSharedPrefs.getString(BOOKLET_STATUS, "none");
	}
	public void set_curr_booklet_status(String status){
		prefsEditor.putString(BOOKLET_STATUS, status);
		prefsEditor.commit();
	}
	/**
	 * Unlike the other string getters, the default here is an empty string rather than "none".
	 */
	public String get_selected_photo_array(){
		return appSharedPrefs.getString(SELECTED_ARRAY, "");
	}
	public void set_selected_photo_array(String selectedArray){
		prefsEditor.putString(SELECTED_ARRAY, selectedArray);
		prefsEditor.commit();
	}
	public int get_selected_photo_count(){
		return appSharedPrefs.getInt(SELECTED_COUNT, 0);		
	}
	public void set_selected_photo_count(int count){
		prefsEditor.putInt(SELECTED_COUNT, count);
		prefsEditor.commit();
	}
	/**
	 * Reads the stored count and writes it back plus one; with no stored count it starts from 0,
	 * so the first call stores 1.
	 */
	public void increment_selected_photo_count(){
		prefsEditor.putInt(SELECTED_COUNT, get_selected_photo_count() + 1); 
		prefsEditor.commit();
	}
	/**
	 * No lower bound is applied: decrementing from 0 stores -1.
	 */
	public void decrement_selected_photo_count(){
		prefsEditor.putInt(SELECTED_COUNT, get_selected_photo_count() - 1); 
		prefsEditor.commit();
	}
	
	public int get_curr_book_credit(){
		return appSharedPrefs.getInt(BOOK_CREDITS, 0);
	}
	public void set_curr_book_credit(int credits){
		prefsEditor.putInt(BOOK_CREDITS, credits);
		prefsEditor.commit();
	}
	public int get_curr_payment_plan(){
		return appSharedPrefs.getInt(PAYMENT_PLAN, 0);
	}
	public void set_curr_payment_plan(int plan){
		prefsEditor.putInt(PAYMENT_PLAN, plan);
		prefsEditor.commit();
	}
	public int get_curr_monthly_cost(){
		return appSharedPrefs.getInt(MONTHLY_COST, 0);
	}
	public void set_curr_monthly_cost(int cost){
		prefsEditor.putInt(MONTHLY_COST, cost);
		prefsEditor.commit();
	}
	public int get_curr_monthly_addl_cost(){
		return appSharedPrefs.getInt(MONTHLY_ADDITIONAL_COST, 0);
	}
	public void set_curr_monthly_addl_cost(int cost){
		prefsEditor.putInt(MONTHLY_ADDITIONAL_COST, cost);
		prefsEditor.commit();
	}
	public int get_curr_one_time_cost(){
		return appSharedPrefs.getInt(ONE_TIME_COST, 0);
	}
	public void set_curr_one_time_cost(int cost){
		prefsEditor.putInt(ONE_TIME_COST, cost);
		prefsEditor.commit();
	}
	
	public int get_curr_shipping_cost(){
		return appSharedPrefs.getInt(SHIPPING_COST, 0);
	}
	public void set_curr_shipping_cost(int cost){
		prefsEditor.putInt(SHIPPING_COST, cost);
		prefsEditor.commit();
	}
	public boolean get_gcm_reg_status(){
		return appSharedPrefs.getBoolean(GCM_REG_STATUS, false);
	}
	public void set_gcm_reg_status(boolean status){
		prefsEditor.putBoolean(GCM_REG_STATUS, status);
		prefsEditor.commit();
	}
	/**
	 * Stores the time in milliseconds, unlike the popup and status timestamps, which are kept in
	 * seconds.
	 */
	public void set_last_phone_download(){
		prefsEditor.putLong(LAST_DOWNLOAD, Calendar.getInstance().getTimeInMillis());
        prefsEditor.commit();
	}
	/**
	 * Returns 0 when no download has been recorded.
	 */
	public long get_last_phone_download(){
		return appSharedPrefs.getLong(LAST_DOWNLOAD, 0);
	}
	/**
	 * A true flag expires after SOCIAL_TIMEOUT seconds: if it was set at t = 1000 and read at t =
	 * 261001, the difference 260001 exceeds 260000, so the flag is cleared on disk and false is
	 * returned. A missing date defaults to now, giving a difference of 0, so the flag stays true.
	 */
	public boolean get_rearrange_popup_status(){
		boolean status = appSharedPrefs.getBoolean(REARRANGE_POPUP_STATUS, false);
		if(status){
			Calendar c = Calendar.getInstance();
			long prevDate = appSharedPrefs.getLong(REARRANGE_POPUP_DATE, c.getTimeInMillis()/1000);
			long currentDate = c.getTimeInMillis()/1000;
			long dateDiff = currentDate - prevDate;
			// Clear rearrange popup once the timeout has passed
			if(dateDiff > SOCIAL_TIMEOUT ){
				// Clearing through the setter only writes false; the old date stays on disk and is
				// replaced the next time the flag is set to true.
				set_rearrange_popup_status(false);
				status = false;
			}
		}
		return status;
	}
	
	/**
	 * Only a true value refreshes the timestamp, so the timeout counts from the most recent time
	 * the flag was turned on.
	 */
	public void set_rearrange_popup_status(boolean status){
		if(status){
			Calendar c = Calendar.getInstance();
			prefsEditor.putLong(REARRANGE_POPUP_DATE, c.getTimeInMillis()/1000);
		}
		prefsEditor.putBoolean(REARRANGE_POPUP_STATUS, status);
		prefsEditor.commit();
	}
	/**
	 * Same expiry rule as the rearrange popup flag, with its own date key and SOCIAL_TIMEOUT.
	 */
	public boolean get_select_popup_status(){
		boolean status = appSharedPrefs.getBoolean(SELECT_POPUP_STATUS, false);
		if(status){
			Calendar c = Calendar.getInstance();
			long prevDate = appSharedPrefs.getLong(SELECT_POPUP_DATE, c.getTimeInMillis()/1000);
			long currentDate = c.getTimeInMillis()/1000;
			long dateDiff = currentDate - prevDate;
			// Clear select popup once the timeout has passed
			if(dateDiff > SOCIAL_TIMEOUT ){
				set_select_popup_status(false);
				status = false;
			}
		}
		return status;
	}
	/**
	 * Stamps the current time in seconds when set to true; false leaves the old date in place.
	 */
	public void set_select_popup_status(boolean status){
		if(status){
			Calendar c = Calendar.getInstance();
			prefsEditor.putLong(SELECT_POPUP_DATE, c.getTimeInMillis()/1000);
		}
		prefsEditor.putBoolean(SELECT_POPUP_STATUS, status);
		prefsEditor.commit();
	}
	/**
	 * The sentinel "none" yields a new empty list; otherwise Gson rebuilds the list from the JSON
	 * written by put_all_decorations. A TypeToken supplies the generic element type so entries
	 * come back as Decoration objects.
	 */
	public ArrayList<Decoration> get_all_decorations(){
		ArrayList<Decoration> arrayList;
		String storedDecs = appSharedPrefs.getString(ALL_DECORATIONS, "none");	
		if(!storedDecs.equals("none")){
			Gson gson = new Gson();
			Type decorationListType = new TypeToken<ArrayList<Decoration>>() {}.getType();
			arrayList = gson.fromJson(storedDecs, decorationListType);
		}
		else{
			arrayList = new ArrayList<Decoration>();
		}
		
		return arrayList;
	}
	/**
	 * Serialises the whole list to JSON with the same TypeToken type used when reading, and
	 * replaces any list stored before.
	 */
	public void put_all_decorations(ArrayList<Decoration> decorations){
		Gson gson = new Gson();
		Type decorationListType = new TypeToken<ArrayList<Decoration>>() {}.getType();
		String storedDecs = gson.toJson(decorations, decorationListType);
		prefsEditor.putString(ALL_DECORATIONS, storedDecs);
		prefsEditor.commit();
	}
	
	/**
	 * Always returns a new Decoration; the stored string is passed to putSerializedString only
	 * when one exists, so with nothing saved the caller gets a default-constructed object.
	 */
	public Decoration get_selected_decoration(){
		Decoration dec = new Decoration();
		String storedDecs = appSharedPrefs.getString(SELECTED_DECORATION, "none");
		if(!storedDecs.equals("none")){
			dec.putSerializedString(storedDecs);
		}
		return dec;
	}
	/**
	 * Stores whatever getSerializedString returns, which get_selected_decoration later feeds back
	 * to putSerializedString.
	 */
	public void put_selected_decoration(Decoration decoration){
		prefsEditor.putString(SELECTED_DECORATION, decoration.getSerializedString());
		prefsEditor.commit();
	}
	/**
	 * Same pattern as get_selected_decoration, using MetaDecoration and its own key.
	 */
	public MetaDecoration get_selected_decoration_meta(){
		MetaDecoration dec = new MetaDecoration();
		String storedDecs = appSharedPrefs.getString(DECORATION_META, "none");
		if(!storedDecs.equals("none")){
			dec.putSerializedString(storedDecs);
		}
		return dec;
	}
	public void put_selected_decoration_meta(MetaDecoration decoration){
		prefsEditor.putString(DECORATION_META, decoration.getSerializedString());
		prefsEditor.commit();
	}
	/**
	 * Download status expires after SOCIAL_TIMEOUT seconds from the last time it was set true, and
	 * is written back as false once expired.
	 */
	public boolean get_decoration_download_status(){
		boolean status = appSharedPrefs.getBoolean(DECORATION_DOWNLOADED, false);
		if(status){
			Calendar c = Calendar.getInstance();
			long prevDate = appSharedPrefs.getLong(DECORATION_DOWNLOADED_DATE, c.getTimeInMillis()/1000);
			long currentDate = c.getTimeInMillis()/1000;
			long dateDiff = currentDate - prevDate;
			// Clear download status once the timeout has passed
			if(dateDiff > SOCIAL_TIMEOUT ){
				set_decoration_download_status(false);
				status = false;
			}
		}
		return status;
	}
	
	/**
	 * A true value records the current time in seconds, which get_decoration_download_status
	 * measures the timeout from.
	 */
	public void set_decoration_download_status(boolean status){
		if(status){
			Calendar c = Calendar.getInstance();
			prefsEditor.putLong(DECORATION_DOWNLOADED_DATE, c.getTimeInMillis()/1000);
		}
		prefsEditor.putBoolean(DECORATION_DOWNLOADED, status);
		prefsEditor.commit();
	}
	/**
	 * Uses the longer REFERRAL_TIMEOUT: a flag set 400000 seconds ago is still true, one set
	 * 500001 seconds ago is cleared and reads false.
	 */
	public boolean get_referral_show_status(){
		boolean status = appSharedPrefs.getBoolean(REFERRAL_SHOW_STATUS, false);
		if(status){
			Calendar c = Calendar.getInstance();
			long prevDate = appSharedPrefs.getLong(REFERRAL_SHOW_DATE, c.getTimeInMillis()/1000);
			long currentDate = c.getTimeInMillis()/1000;
			long dateDiff = currentDate - prevDate;
			// Clear referral status once the timeout has passed
			if(dateDiff > REFERRAL_TIMEOUT ){
				set_referral_show_status(false);
				status = false;
			}
		}
		return status;
	}
	
	/**
	 * Only setting true refreshes REFERRAL_SHOW_DATE.
	 */
	public void set_referral_show_status(boolean status){
		if(status){
			Calendar c = Calendar.getInstance();
			prefsEditor.putLong(REFERRAL_SHOW_DATE, c.getTimeInMillis()/1000);
		}
		prefsEditor.putBoolean(REFERRAL_SHOW_STATUS, status);
		prefsEditor.commit();
	}
	/**
	 * The Facebook flag expires after SOCIAL_TIMEOUT seconds counted from FACEBOOK_LAST_REFRESH,
	 * and is saved as false once expired.
	 */
	public boolean get_fb_status(){
		boolean status = appSharedPrefs.getBoolean(FACEBOOK_ENABLED, false);
		if(status){
			Calendar c = Calendar.getInstance();
			long prevDate = appSharedPrefs.getLong(FACEBOOK_LAST_REFRESH, c.getTimeInMillis()/1000);
			long currentDate = c.getTimeInMillis()/1000;
			long dateDiff = currentDate - prevDate;
			// Clear FB status once the timeout has passed
			if(dateDiff > SOCIAL_TIMEOUT ){
				set_fb_status(false);
				status = false;
			}
		}
		return status;
	}
	/**
	 * Setting true records the refresh time in seconds; setting false keeps the previous refresh
	 * time.
	 */
	public void set_fb_status(boolean status){
		if(status){
			Calendar c = Calendar.getInstance();
			prefsEditor.putLong(FACEBOOK_LAST_REFRESH, c.getTimeInMillis()/1000);
		}
		prefsEditor.putBoolean(FACEBOOK_ENABLED, status);
		prefsEditor.commit();
	}
	public int get_fb_tagged_count(){
		return appSharedPrefs.getInt(FACEBOOK_TAGGED_IMAGE_COUNT, 0);
	}
	public void set_fb_tagged_count(int count){
		prefsEditor.putInt(FACEBOOK_TAGGED_IMAGE_COUNT, count);
		prefsEditor.commit();
	}
	public int get_checkout_pop_index(){
		return appSharedPrefs.getInt(CHECKOUT_POPUP_INDEX, 0);
	}
	public void set_checkout_pop_index(int index){
		prefsEditor.putInt(CHECKOUT_POPUP_INDEX, index);
		prefsEditor.commit();
	}
	/**
	 * Returns "none" when no album has been chosen.
	 */
	public String get_album_id(){
		return appSharedPrefs.getString(SELECTED_ALBUM_ID, "none");
	}
	public void set_album_id(String aid){
		prefsEditor.putString(SELECTED_ALBUM_ID, aid);
		prefsEditor.commit();
	}
	/**
	 * The remaining flags never expire; they default to false and change only through their
	 * setters.
	 */
	public boolean get_fb_friend_upload_status(){
		return appSharedPrefs.getBoolean(FACEBOOK_FRIEND_UPLOAD_STATUS, false);
	}
	public void set_fb_friend_upload_status(boolean status){
		prefsEditor.putBoolean(FACEBOOK_FRIEND_UPLOAD_STATUS, status);
		prefsEditor.commit();
	}
	public boolean get_fb_id_upload_status(){
		return appSharedPrefs.getBoolean(FACEBOOK_ID_UPLOAD_STATUS, false);
	}
	public void set_fb_id_upload_status(boolean status){
		prefsEditor.putBoolean(FACEBOOK_ID_UPLOAD_STATUS, status);
		prefsEditor.commit();
	}
	public boolean get_past_album_download_status(){
		return appSharedPrefs.getBoolean(PAST_KINDRED_DOWNLOADED, false);
	}
	public void set_past_album_download_status(boolean status){
		prefsEditor.putBoolean(PAST_KINDRED_DOWNLOADED, status);
		prefsEditor.commit();
	}
	public boolean get_best_photo_status(){
		return appSharedPrefs.getBoolean(BEST_PHOTOS_DOWNLOADED, false);
	}
	public void set_best_photo_status(boolean status){
		prefsEditor.putBoolean(BEST_PHOTOS_DOWNLOADED, status);
		prefsEditor.commit();
	}
}
