/*
 * Shows the wallpaper settings from an XML preference resource, stored in a private "settings"
 * store, plus two grids of characters and themes that can be selected, previewed or bought.
 * onCreate sets up the preferences, a progress dialog and the layout in that order. After the list
 * is first laid out, billing is queried (or skipped on emulator), and the purchase flags it
 * reports are committed to the preferences before the grids are filled. Each grid cell derives
 * ownership from its "free" and "purchased" flags and wires its buttons to methods that write the
 * chosen or previewed item and close the activity. Purchases run through the application's shared
 * Billing object, which receives activity results and is disconnected in onDestroy.
 */
package com.selridor.wallpaper.wildy;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selridor.billing.IabHelper;
import com.selridor.billing.IabResult;
import com.selridor.billing.Inventory;
import com.selridor.billing.Purchase;
import com.selridor.os.Utils;
import com.selridor.widget.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingsActivity extends PreferenceActivity {
	static final String TAG = "WildyWallpaper/SettingsActivity";

	/**
	 * Not cancelable, and shown only while a purchase is running; it is nulled in onDestroy, so
	 * every later use checks for null first.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Handle to the "settings" store, assigned in initPreferences. It is read by getCharacters and
	 * written by the inventory callback and the set* methods, so it must be assigned before the
	 * layout listener can fire.
	 */
	private SharedPreferences preferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Preferences come first because initLayout's listener eventually reaches code that reads
		// and writes the preferences field.
		initPreferences();
		initProgressDialog();
		initLayout(); // set content view
	}
	
	/**
	 * Every billing call in this activity goes through the single Billing object held by the
	 * application, so purchase state and the service connection belong to it, not to the activity.
	 */
	private Billing getBilling() {
		return ((Application)getApplication()).getBilling();
	}
	
	/**
	 * Initialize in-app billing.
	 */
	private void initBilling() {
		// On emulator the grids are built right away from the stored flags, with no inventory
		// query.
		if (Config.EMULATOR)
		{
			// don't bother on emulator. just show all the items
    		initCharactersGridView();
    		initThemesGridView();
    	} else {
    		retrieveInventory();
    	}
	}
	
	/**
	 * Retrieve purchased items.
	 */
	private void retrieveInventory() {
        // Captured as final so the anonymous listener can ask it for each SKU's purchase state.
        final Billing billing = getBilling();
        
        // query inventory async
        billing.retrieveInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
        	public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        		// On failure the stored flags are left as they are, so the grids show whatever
        		// earlier runs saved, or false if nothing was saved.
        		if (result.isSuccess())
        		{
					// The "has_purchased_*" keys written here are the ones getCharacters reads
					// back, so both places must use the same names. commit is synchronous, so the
					// grids built next see the fresh values.
					SharedPreferences.Editor spe = preferences.edit();
					spe.putBoolean("has_purchased_owl", billing.hasPurchased("character.owl"));
					spe.putBoolean("has_purchased_doggy", billing.hasPurchased("character.doggy"));
					spe.putBoolean("has_purchased_kitty", billing.hasPurchased("character.kitty"));
					spe.putBoolean("has_purchased_crow", billing.hasPurchased("character.crow"));
					spe.commit();
        		}
				
				// initialize UI
	    		initCharactersGridView();
	    		initThemesGridView();
        	}
        });
	}
	
	@SuppressWarnings("deprecation")
	private void initPreferences() {
		// The store name and mode are set before addPreferencesFromResource, so the XML
		// preferences bind to the "settings" file rather than the default store.
		PreferenceManager pm = getPreferenceManager();
		pm.setSharedPreferencesName("settings");
		pm.setSharedPreferencesMode(MODE_PRIVATE);
		// load preferences from XML resource
		addPreferencesFromResource(R.xml.settings);
		// store handle to settings
		preferences = pm.getSharedPreferences();
	}
	
	private void initProgressDialog() {
		// create progress dialog
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setCancelable(false);
	}
	
	private void initLayout() {
		// set layout
		setContentView(R.layout.settings);
		// layout ready? ok init UI
        final ListView list = getListView();
        // The preference list has no child views until it has been laid out, so grid setup is
        // deferred to the first global layout pass.
        list.getViewTreeObserver().addOnGlobalLayoutListener(
        	new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                	// The listener removes itself so initBilling runs once. Without this, every
                	// later layout pass would query billing again and replace the adapters.
                	list.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                	initBilling();
                }
        });
        // set version
		Preference pref_version = findPreference("version");
		// The version preference may be missing from the XML, so it is updated only when it is
		// found.
		if (pref_version != null) {
			pref_version.setSummary(getString(R.string.version)+": "+Utils.getApplicationVersionName(this));
		}
	}
	
	private void initCharactersGridView() {
		// find subview
		View v = getListView().getChildAt(1);
		if (v != null)
		{
			// hide loading indicator
			LinearLayout loadingIndicator = (LinearLayout) v.findViewById(R.id.characters_loading_indicator);
			if (loadingIndicator != null) loadingIndicator.setVisibility(View.GONE);
			
			ExpandableHeightGridView gridView = (ExpandableHeightGridView) v.findViewById(R.id.characters_gridview);
			if (gridView != null)
			{
				gridView.setVisibility(View.VISIBLE);
				gridView.setExpanded(true);
				
				LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
				CharacterAdapter adapter = new CharacterAdapter(getCharacters(),inflater);
				gridView.setAdapter(adapter);
			}
		}
	}

	private void initThemesGridView() {
		// find subview
		View v = getListView().getChildAt(3);
		if (v != null)
		{
			// hide loading indicator
			LinearLayout loadingIndicator = (LinearLayout) v.findViewById(R.id.themes_loading_indicator);
			if (loadingIndicator != null) loadingIndicator.setVisibility(View.GONE);
			
			ExpandableHeightGridView gridView = (ExpandableHeightGridView) v.findViewById(R.id.themes_gridview);
			if (gridView != null)
			{
				gridView.setVisibility(View.VISIBLE);
				gridView.setExpanded(true);
				
				LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
				ThemesAdapter adapter = new ThemesAdapter(getThemes(),inflater);
				gridView.setAdapter(adapter);
			}
		}
	}

	/**
	 * handleActivityResult returns true when billing consumed the result; only other results are
	 * passed to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (!getBilling().handleActivityResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	// ===================================
	// GRIDVIEW ADAPTER: CHARACTER
	// ===================================
	private ArrayList<HashMap<String,Object>> getCharacters() {
		// Each map needs the keys id, sku, title, free, icon and purchased to be non-null, because
		// getView calls toString or equals on them. price may be null, and then the purchase
		// button keeps its plain label.
		ArrayList<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
		// Captured as final so the anonymous map initializers below can look up prices.
		final Billing billing = getBilling();
		
		// deer
		list.add(new HashMap<String,Object>() {
			{
				put("id","deer");
				put("sku","character.deer"); 		// sku in google play
				put("title",getString(R.string.deer)); 
				// Because free is true, deer always counts as owned, so its cell shows only the
				// select button.
				put("free",true); 		// default: not purchasable
				put("icon",R.drawable.deer_icon_spring);
				put("purchased",false); 	// not purchased
				put("price",null);
			}
		});
		// owl
		list.add(new HashMap<String,Object>() {
			{
				put("id","owl"); 
				put("sku","character.owl"); 
				put("title",getString(R.string.owl)); 
				put("free",false); 		
				put("icon",R.drawable.owl_icon_spring);
				// Reads the flag committed by the inventory callback; it defaults to false if no
				// query has ever succeeded.
				put("purchased",preferences.getBoolean("has_purchased_owl", false)); // default: not purchased
				// The price comes from the billing object and may be null, for example on emulator
				// where no inventory was queried.
				put("price",billing.getPrice("character.owl"));
			}
		});
		// doggy
		list.add(new HashMap<String,Object>() {
			{
				put("id","doggy"); 
				put("sku","character.doggy");
				put("title",getString(R.string.doggy));
				put("free",false); 		
				put("icon",R.drawable.doggy_icon_spring);
				put("purchased",preferences.getBoolean("has_purchased_doggy", false)); // default: not purchased
				put("price",billing.getPrice("character.doggy"));
			}
		});
		// kitty
		list.add(new HashMap<String,Object>() {
			{
				put("id","kitty"); 
				put("sku","character.kitty");
				put("title",getString(R.string.kitty));
				put("free",false); 		
				put("icon",R.drawable.kitty_icon_spring);
				put("purchased",preferences.getBoolean("has_purchased_kitty", false)); // default: not purchased
				put("price",billing.getPrice("character.kitty"));
			}
		});
		// crow
		list.add(new HashMap<String,Object>() {
			{
				put("id","crow"); 
				put("sku","character.crow");
				put("title",getString(R.string.crow));
				put("free",false); 		
				put("icon",R.drawable.crow_icon_spring);
				put("purchased",preferences.getBoolean("has_purchased_crow", false)); // default: not purchased
				put("price",billing.getPrice("character.crow"));
			}
		});
		// return list
		return list;
	}
	
	// ===================================
	// GRIDVIEW ADAPTER: THEME
	// ===================================
	private ArrayList<HashMap<String,Object>> getThemes() {
		// Both themes are free, so both cells show only the select button; their SKUs would be
		// used only if an entry were not owned.
		ArrayList<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
		
		list.add(new HashMap<String,Object>() {
			{
				put("id","spring");
				put("sku","theme.spring");
				put("title",getString(R.string.spring)); 
				put("free",true);
				put("icon",R.drawable.spring_icon);
				put("purchased",false);
				put("price",null);
			}
		});
		list.add(new HashMap<String,Object>() {
			{
				put("id","winter"); 
				put("sku","theme.winter"); 
				put("title",getString(R.string.winter)); 
				put("free",true); 		
				put("icon",R.drawable.winter_icon);
				put("purchased",false); // don't have: not purchased
				put("price",null);
			}
		});
		return list;
	}

	// ===================================
	// ITEM FUNCTIONS
	// ===================================
	private void setCharacter(String character, boolean close) {
		// clear preview commit to apply immediately; close window
		SharedPreferences.Editor spe = preferences.edit();
		// Removing the preview key means no stale preview is left beside the committed character.
		spe.remove("preview_character");
		spe.putString("character", character);
		// commit writes synchronously, so the value is stored before finish runs.
		spe.commit();
		// close window
		if (close) finish();
	}
	
	private void setPreviewCharacter(String character, boolean close) {
		// set preview commit to apply immediately
		SharedPreferences.Editor spe = preferences.edit();
		// Only the preview key is written; the committed "character" value stays until
		// setCharacter runs and clears the preview.
		spe.putString("preview_character", character);
		spe.commit();
		// close window
		if (close) finish();

	}
	
	private void setTheme(String theme, boolean close) {
		// store theme commit immediately; close window
		SharedPreferences.Editor spe = preferences.edit();
		// Same as setCharacter, but for the theme and its preview key.
		spe.remove("preview_theme");
		spe.putString("theme", theme);
		spe.commit();
		// close window
		if (close) finish();
	}
	
	private void setPreviewTheme(String theme, boolean close) {
		// store preview theme commit immediately; close window
		SharedPreferences.Editor spe = preferences.edit();
		// Writes only the preview key; the saved "theme" value is left unchanged.
		spe.putString("preview_theme", theme);
		spe.commit();
		// close window
		if (close) finish();
	}

	
	// ===================================
	// ADAPTER FOR CHARACTER GRIDVIEW
	// ===================================
	// todo: make this a separate file class
	private class CharacterAdapter extends BaseAdapter {
	    /**
	     * The list is held by reference, and each grid setup builds a fresh one.
	     */
	    ArrayList<HashMap<String,Object>> characters;
	    LayoutInflater inflater;

	    public CharacterAdapter(ArrayList<HashMap<String,Object>> characters, LayoutInflater inflater) {
	    	this.characters = characters;
	    	this.inflater = inflater;
	    }
	    
		@Override
		public int getCount() {
			return characters.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return no real data. Each cell is built only by getView from
			// the list.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// current entry
			final HashMap<String,Object> character = characters.get(position);
			View listItem = convertView;
	        // A recycled view keeps its earlier state, so both branches below set the visibility,
	        // the enabled state and the listeners explicitly.
	        if (convertView == null)
	        {
	        	listItem = inflater.inflate(R.layout.gridview_item, null);
	        }

	        // holding on to variables for anonymous class
	        final String id = character.get("id").toString();
	        final String sku = character.get("sku").toString();
	        // equals(true) autoboxes true to Boolean.TRUE for the comparison. Example: owl has
	        // free=false and purchased=false when no flag is stored, so owned is false and the
	        // cell shows preview and purchase.
	        boolean owned = (character.get("free").equals(true) || 
	        		 		 character.get("purchased").equals(true));
	        
	        // icon/title
	        ImageView icon = (ImageView)listItem.findViewById(R.id.icon);
	        // The icon is stored as an Integer resource id and converted back to an int through
	        // toString and Integer.valueOf.
	        icon.setImageResource(Integer.valueOf(character.get("icon").toString()));
	        TextView title = (TextView)listItem.findViewById(R.id.title);
	        title.setText(character.get("title").toString());

	        // buttons
	        Button selectBtn = (Button)listItem.findViewById(R.id.select_button);
	        Button previewBtn = (Button)listItem.findViewById(R.id.preview_button);
	        Button purchaseBtn = (Button)listItem.findViewById(R.id.purchase_button);
	        // setup buttons texts
	        if (character.get("price") != null)
	        {
	        	// The price is appended to the button's current label, separated by a colon.
	        	purchaseBtn.setText(purchaseBtn.getText() + ": " + character.get("price").toString());
	        }
	        // show or hide buttons according to ownership
	    	if (owned) {
	    		// if character is owned, show "select" button only and disable the rest
	    		selectBtn.setVisibility(View.VISIBLE);
	    		// INVISIBLE, unlike GONE, keeps each button's space, so owned and unowned cells
	    		// keep the same layout.
	    		previewBtn.setVisibility(View.INVISIBLE);
	    		purchaseBtn.setVisibility(View.INVISIBLE);
	    		selectBtn.setEnabled(true);
	    		previewBtn.setEnabled(false);
	    		purchaseBtn.setEnabled(false);
	    		// selectBtn click listener
	    		selectBtn.setOnClickListener(new Button.OnClickListener() {
	    	        public void onClick(View v) {
	    	        	// Commits the character, clears its preview and closes the settings
	    	        	// screen.
	    	        	setCharacter(id, true); 
	    	        }
	    	    });
	    	} else {
	    		// if character isn't owned, enable "preview" and "purchase" button and disable "select" button
	    		selectBtn.setVisibility(View.INVISIBLE);
	    		previewBtn.setVisibility(View.VISIBLE);
	    		purchaseBtn.setVisibility(View.VISIBLE);
	    		selectBtn.setEnabled(false);
	    		previewBtn.setEnabled(true);
	    		purchaseBtn.setEnabled(true);
	    		// previewBtn click listener
	    		previewBtn.setOnClickListener(new Button.OnClickListener() {
	    	        public void onClick(View v) {
	    	        	// Stores a preview only and closes the screen; the committed character is
	    	        	// unchanged.
	    	        	setPreviewCharacter(id, true);
	    	        }
	    	    });
	    		// purchaseBtn click listener
	    		purchaseBtn.setOnClickListener(new Button.OnClickListener() {
	    	        public void onClick(View v) {
	    	        	// On emulator the purchase is skipped and the character is selected
	    	        	// directly.
	    	        	if (Config.EMULATOR)
	    	        	{
	    	        		// don't purchase on emulator, but close window
	    	        		setCharacter(id, true);
	    	        	} else {
	    	        		// The dialog is shown before the purchase flow starts, and the
	    	        		// callback hides it whatever the result. Only success selects the
	    	        		// character and closes the screen; a failure leaves the activity open.
	    	        		showProgressDialog(); // start progress dialog
	    	        		// attempt purchasing item
	    	        		getBilling().purchase(SettingsActivity.this, sku,
	    	        				new IabHelper.OnIabPurchaseFinishedListener() {
	    	        				public void onIabPurchaseFinished(IabResult result, Purchase info) {
	    	        					hideProgressDialog(); // stop progress dialog
	    	        					if (result.isSuccess()) { setCharacter(id, true); }
	    	        				}
	    	        		});
	    	        	}
	    	        }
	    	    });
	    	}
	        return listItem;
		}

	}
	
	// ===================================
	// ADAPTER FOR THEME GRIDVIEW
	// ===================================
	// todo: make this a separate file class
	private class ThemesAdapter extends BaseAdapter {
	    /**
	     * Same layout, ownership rule and button handling as CharacterAdapter, but the buttons
	     * call the theme setters.
	     */
	    ArrayList<HashMap<String,Object>> themes;
	    LayoutInflater inflater;

	    public ThemesAdapter(ArrayList<HashMap<String,Object>> themes, LayoutInflater inflater) {
	    	this.themes = themes;
	    	this.inflater = inflater;
	    }
	    
		@Override
		public int getCount() {
			return themes.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// current entry
			final HashMap<String,Object> theme = themes.get(position);
			View listItem = convertView;
	        if (convertView == null)
	        {
	        	listItem = inflater.inflate(R.layout.gridview_item, null);
	        }
	        
	        // holding on to variables for anonymous class
	        final String id = theme.get("id").toString();
	        final String sku = theme.get("sku").toString();
	        // Both shown themes have free=true, so this is always true for them.
	        boolean owned = (theme.get("free").equals(true) || 
	        		 		 theme.get("purchased").equals(true));

	        // icon/title
	        ImageView icon = (ImageView)listItem.findViewById(R.id.icon);
	        icon.setImageResource(Integer.valueOf(theme.get("icon").toString()));
	        TextView title = (TextView)listItem.findViewById(R.id.title);
	        title.setText(theme.get("title").toString());

	        // buttons
	        Button selectBtn = (Button)listItem.findViewById(R.id.select_button);
	        Button previewBtn = (Button)listItem.findViewById(R.id.preview_button);
	        Button purchaseBtn = (Button)listItem.findViewById(R.id.purchase_button);
	        // setup buttons texts
	        if (theme.get("price") != null)
	        {
	        	// Never reached for the shown themes, whose price is always null.
	        	purchaseBtn.setText(purchaseBtn.getText() + ": " + theme.get("price").toString());
	        }
	        // show or hide buttons according to ownership
	    	if (owned) {
	    		// if theme is owned, show "select" button only and disable the rest
	    		selectBtn.setVisibility(View.VISIBLE);
	    		previewBtn.setVisibility(View.INVISIBLE);
	    		purchaseBtn.setVisibility(View.INVISIBLE);
	    		selectBtn.setEnabled(true);
	    		previewBtn.setEnabled(false);
	    		purchaseBtn.setEnabled(false);
	    		// selectBtn click listener
	    		selectBtn.setOnClickListener(new Button.OnClickListener() {
	    	        public void onClick(View v) {
	    	        	// Commits the theme, clears its preview and closes the screen.
	    	        	setTheme(id, true);
	    	        }
	    	    });
	    	} else {
	    		// if theme isn't owned, enable "preview" and "purchase" button and disable "select" button
	    		selectBtn.setVisibility(View.INVISIBLE);
	    		previewBtn.setVisibility(View.VISIBLE);
	    		purchaseBtn.setVisibility(View.VISIBLE);
	    		selectBtn.setEnabled(false);
	    		previewBtn.setEnabled(true);
	    		purchaseBtn.setEnabled(true);
	    		// previewBtn click listener
	    		previewBtn.setOnClickListener(new Button.OnClickListener() {
	    	        public void onClick(View v) {
	    	        	// Stores only a preview theme and closes the screen.
	    	        	setPreviewTheme(id, true);
	    	        }
	    	    });
	    		// purchaseBtn click listener
	    		purchaseBtn.setOnClickListener(new Button.OnClickListener() {
	    	        public void onClick(View v) {
	    	        	// On emulator the theme is selected without a purchase.
	    	        	if (Config.EMULATOR)
	    	        	{
	    	        		// don't purchase on emulator, but close window
	    	        		setTheme(id, true);
	    	        	} else {
	    	        		// The dialog stays up until the billing callback runs, and the
	    	        		// callback hides it on success or failure.
	    	        		showProgressDialog(); // start progress dialog
	    	        		// attempt purchasing item
	    	        		getBilling().purchase(SettingsActivity.this, sku,
	    	        				new IabHelper.OnIabPurchaseFinishedListener() {
	    	        				public void onIabPurchaseFinished(IabResult result, Purchase info) {
	    	        					hideProgressDialog(); // stop progress dialog
	    	        					// Only a successful purchase commits the theme and closes
	    	        					// the activity.
	    	        					if (result.isSuccess()) { setTheme(id, true); }
	    	        				}
	    	        		});
	    	        	}
	    	        }
	    	    });
	    	}
	        return listItem;
		}

	}

	// ===================================
	// PROGRESS 
	// ===================================
	private void showProgressDialog() {
		// The null check matters because onDestroy clears the field, and a purchase callback could
		// arrive after that.
		if (progressDialog != null) progressDialog.show();
	}
	
	private void hideProgressDialog() {
		if (progressDialog != null) progressDialog.dismiss();
	}
	
	@Override
	protected void onDestroy() {
		// Dismisses any dialog that is still showing before dropping the reference, then
		// disconnects the shared billing object.
		super.onDestroy();
		// check if still loading
		if (progressDialog != null) progressDialog.dismiss();
		// Nulling the field makes later show and hide calls do nothing instead of touching a
		// destroyed window.
		progressDialog = null;
		// disconnect in-app billing service
		getBilling().disconnect();
	}
	
}
