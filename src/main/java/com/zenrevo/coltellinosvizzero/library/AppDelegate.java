/*
 * Prepares the application at startup, in this order. It resolves the interface locale from a
 * saved preference or the device locale and applies it. It loads the per-language settings file
 * from assets and reads the package version. It creates and opens the SQLite database through
 * SqliteDataManager, then publishes itself as the static instance and loads the wizard. Order
 * matters: the language lookup assigns the language field, and loadSettings builds its asset path
 * from it. Other components reach this object through getAppDelegate(), and they reach the current
 * screen context through the registered NavController.
 */
package com.zenrevo.coltellinosvizzero.library;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.widget.Toast;

import com.zenrevo.a648.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

public class AppDelegate extends Application 
{
	public static final String ITALIAN_LANGUAGE = "it";
	public static final String ENGLISH_LANGUAGE = "en";
	
	private String osVersion;
	private String appVersion;
	private SqliteDataManager sqliteDataManager;
	private NavController navController;
	private static AppDelegate application = null;
	private boolean mustUpgrade;
	private static final String PREFS_NAME = "abbprefs";
	private WizardManager wizardManager;
	private String language;
	private Properties settings;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		Logger.LogMessage("AppDelegate", "onCreate");
		// Build.VERSION.SDK holds the API level as a string.
		osVersion = Build.VERSION.SDK;
		
		Logger.LogMessage("AppDelegate", String.format("osVersion: %s", osVersion));
		
		// Must run before loadSettings, because getConfigLanguage fills the language field.
		// Otherwise the asset path would begin with "null/".
		setInterfaceLanguage();
		loadSettings();
		
		PackageManager manager = this.getApplicationContext().getPackageManager();
		
        try 
        {
			PackageInfo info = manager.getPackageInfo(this.getApplicationContext().getPackageName(), 0);
			appVersion = info.versionName;
			Logger.LogMessage("AppDelegate", String.format("appVersion: %s", appVersion));
		} 
        catch (PackageManager.NameNotFoundException e) 
        {
			// Used when the package lookup fails, so appVersion is never left null.
			appVersion = "1.0";
		}
		
		sqliteDataManager = new SqliteDataManager(getApplicationContext());
		
		// An IOException is only logged. Startup continues with a manager that may not have an
		// open database.
		try 
		{
			sqliteDataManager.createDataBase();
			sqliteDataManager.openDataBase();
		} 
		catch (IOException e) 
		{
			Logger.LogException("AppDelegate", e.getMessage());
		}
		
		// Assigned only here, so getAppDelegate() returns null until onCreate has reached this
		// point.
		application = this;
		
		wizardManager = new WizardManager();
		wizardManager.load();
	}
	
	public void setNavController(NavController ctrl)
	{
		navController = ctrl;
	}
	
	public NavController getNavController()
	{
		return navController;
	}
	
	public SQLiteDatabase getSqliteDatabase()
	{
		return sqliteDataManager.getSqliteDatabase();
	}
	
	public ArrayList<Object> listQuery(String query,String [] selectionArgs)
	{
		return sqliteDataManager.listQuery(query, selectionArgs);
	}
	
	public boolean isMustUpgrade()
	{
		return mustUpgrade;
	}
	
	public String getOsVersion()
	{
		return osVersion;
	}
	
	public WizardManager getWizardManager()
	{
		return wizardManager;
	}
	
	@Override
	public void onTerminate()
	{
		if(sqliteDataManager != null)
		{
			sqliteDataManager.close();
			sqliteDataManager = null;
		}
		
		super.onTerminate();
		
	}
	
	public static AppDelegate getAppDelegate()
	{
		return application;
	}
	
	public void showError(String message)
	{
		// Needs setNavController to have been called, because the toast uses the NavController as
		// its Context.
		Toast t = Toast.makeText(getNavContext(), message, Toast.LENGTH_LONG);
		t.show();
	}
	
	public Context getNavContext()
	{
		return navController;
	}
	
	public void setInterfaceLanguage()
	{
		Logger.LogMessage("AppDelegate", "setInterfaceLanguage");
		// Sets the JVM default locale first, then copies it into the base context's resource
		// configuration. Strings loaded later come from the matching language resources.
		Locale.setDefault(getConfigLanguage());
		Configuration config = this.getBaseContext().getResources().getConfiguration();
		config.locale = Locale.getDefault();
		this.getBaseContext().getResources().updateConfiguration(config, this.getBaseContext().getResources().getDisplayMetrics());
	}
	
	/**
	 * Resolves the locale in this order: a saved "it" or "en"; then the device-derived language if
	 * it appears in supported_languages; then the array's first entry if that is "en" or "it";
	 * otherwise the device-derived default. It also sets the language field. Example: with no
	 * preference, a "fr" device and the array ["it"], defaultLocale gives English, "en" is not
	 * found, and the first entry "it" selects Italian.
	 */
	public Locale getConfigLanguage()
	{
		Logger.LogMessage("AppDelegate", "getConfigLanguage");
		// We restore the correct language settings
		SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
	    Locale defaultLanguage = defaultLocale();
	    
	    // A missing key yields "", which falls through to the supported-language search.
	    String newLanguage = prefs.getString("language","").trim();
	    
	    if (newLanguage.equals(ITALIAN_LANGUAGE))
	        {
	    		defaultLanguage = Locale.ITALIAN;
	    		language = newLanguage;
	        }
	        else
	        {
	            if (newLanguage.equals(ENGLISH_LANGUAGE))
	            {
	            	defaultLanguage = Locale.ENGLISH;
	            	language = newLanguage;
	            }
	            else
	            {
	            	String[] supportedLanguages = getResources().getStringArray(R.array.supported_languages);
	            	if (  supportedLanguages != null) 
	            	  {
	            		for (String chunk : supportedLanguages)
	            		{
	            			// defaultLanguage here is already Italian or English from
	            			// defaultLocale(), not the raw device locale.
	            			if (defaultLanguage.getLanguage().equals(chunk))
	            			{
	            				language = chunk;
	            				return defaultLanguage;
	            			}
	            		}
	            		  
	            		supportedLanguages = getResources().getStringArray(R.array.supported_languages);
	            		  
	            		if (supportedLanguages[0].equals(ENGLISH_LANGUAGE))
	            		{
	            			defaultLanguage=Locale.ENGLISH;
	            			language = ENGLISH_LANGUAGE;
	            		}
	            		if (supportedLanguages[0].equals(ITALIAN_LANGUAGE))
	            		{
	            			defaultLanguage=Locale.ITALIAN;
	            			language = ITALIAN_LANGUAGE;
	            		}
	            		  
	            	} 
	            	else 
	            	{
	            		Logger.LogMessage("AppDelegate", "Warning! There are no supported languages defined. You should add a string array to your res/values/strings.xml with the two letters code of the supported languages. Falling back to English");
	            		defaultLanguage=Locale.ENGLISH;
	            		language = ENGLISH_LANGUAGE;
	            	}	  
	            }
	        }
	    
	    return defaultLanguage;
	}
	
	/**
	 * Only stores the code, committed synchronously. It takes effect the next time
	 * getConfigLanguage runs, for example through setInterfaceLanguage.
	 */
	public void setConfigLanguage(String language)
	{
		Logger.LogMessage("AppDelegate", String.format("setConfigLanguage: %s", language));
		// We store the chosen language
		SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putString("language", language);
		editor.commit();
	}
	
	/**
	 * Maps any non-Italian device language to English and records the choice in the language field
	 * as a side effect.
	 */
	private Locale defaultLocale()
    {
        Locale defaultLanguage=Locale.getDefault();
        
        if(defaultLanguage.getLanguage().equals(ITALIAN_LANGUAGE))   // if its not italian we use english as default
        {
            language = ITALIAN_LANGUAGE;
            defaultLanguage=Locale.ITALIAN;
        }
        else
        {
        	language = ENGLISH_LANGUAGE;
        	defaultLanguage=Locale.ENGLISH;
        }
        
        return defaultLanguage;
    }
	
	public String getLanguage()
	{
		return language;
	}
	
	private void loadSettings() 
	{
		Resources resources = this.getResources();
		AssetManager assetManager = resources.getAssets();
		
		// Reads assets/<language>/settings.properties. try-with-resources closes the stream even
		// when load fails.
		try (InputStream inputStream = assetManager.open(getLanguage()+"/settings.properties"))
		{
				settings = new Properties();
				settings.load(inputStream);
				Logger.LogMessage("AppDelegate", "loadSettings() - Settings loaded");
				Logger.LogMessage("AppDelegate", "loadSettings() - Settings: " + settings);
				
		} 
		catch (IOException e) 
		{
			Logger.LogException("AppDelegate", e.getMessage());       
		}
	}
	
	public String getSetting(String key)
	{
		 // Returns "" only when no settings object exists. A key absent from loaded settings
		 // returns null.
		 return (settings == null ? "" : settings.getProperty(key));
		 
	}
}
