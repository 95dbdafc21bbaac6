/*
 * Fetches the country list from the country endpoint, keeps it in a cache file named country_list,
 * and serves it back either to listeners or as a code-to-name lookup. requestCountryList sends the
 * request, and onResult writes the cache and calls onCountriesUpdated. loadCountryList reads the
 * cache and calls onCountriesLoaded. The caller's taskType rides along as the request's extra and
 * is handed back to listeners, so callers can match replies to requests.
 */
package com.quavovo.hsing.utils;

import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.model.Country;
import com.quavovo.hsing.utils.http.HttpHelper2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryManager implements HttpHelper2.ResultCallback{
	
	public interface CountryListener {		
		public void onCountriesLoaded(boolean isLocal, ArrayList<Country> countryList, int taskType);
		public void onCountriesUpdated(boolean isSuccess, ArrayList<Country> countryList, int taskType);
	}
	
	private static CountryManager instance;
	private ArrayList<CountryListener> listeners = new ArrayList<>();
	/**
	 * This map is built lazily from the cache file by getCountryName.
	 */
	private Map<Integer, String> countryNames;
	
	private CountryManager(){
	
	}
	
	public static CountryManager getInstance(){
		if(instance == null){
			synchronized (CountryManager.class) {
				if (instance == null) {
					instance = new CountryManager();
				}
			}
		}
		return instance;
	}
	
	public void addListener(CountryListener listener){
		if(!listeners.contains(listener)){
			listeners.add(listener);
		}
	}
	
	public void removeListener(CountryListener listener){
		listeners.remove(listener);
	}
	
	public void requestCountryList(int taskType){
		RequestParams params = new RequestParams();
		// Task type 1 routes the reply in onResult, while the caller's own value travels as extra.
		HttpHelper2.request(ApiUrls.countryUrl, HttpHelper2.HttpMethod.GET, params, this, 1, taskType); 
	}
	
	public boolean loadCountryList(int taskType){
		boolean isLocal = false;
		File file = new File(FileUtils.getDownloadCacheDir(), "country_list");
		ArrayList<Country> countryList = new ArrayList<>();
		if(file.exists()){
			try {
				String countryListStr = FileUtils.readFileToString(file);
				JSONArray arr = new JSONArray(countryListStr);
				if(arr != null && arr.length() > 0){
					int total = arr.length();
					for(int i = 0; i < total; i++){
						// isLocal becomes true only once at least one entry has been read. A
						// missing, empty or unparseable file leaves it false, and listeners still
						// receive whatever list was built.
						isLocal = true;
						countryList.add(Country.parseCountryFromJson(arr.getJSONObject(i)));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		for(CountryListener listener : listeners){
			listener.onCountriesLoaded(isLocal, countryList, taskType);
		}
		return isLocal;
	}

	@Override
	public void onResult(int statusCode, String result, int taskType, Object extra) {
		if(statusCode == 200){
			try {
				JSONObject rootObj = new JSONObject(result);
				// Success requires a rescode of 200 in the body, which is separate from the HTTP
				// status. A non-200 HTTP status produces no callback at all.
				boolean isSuccess = rootObj.has("rescode") ? rootObj.getInt("rescode") == 200 : false;
				switch (taskType) {
				case 1://requestCountryList
					ArrayList<Country> countryList = new ArrayList<>();
					if(isSuccess){
						JSONArray arr = rootObj.getJSONArray("countryList");
						String countryListStr = arr.toString();
						if(arr != null && arr.length() > 0){
							// An empty list is not written, so an earlier cache survives.
							FileUtils.writeLine(new File(FileUtils.getDownloadCacheDir(), "country_list"), countryListStr, false);
						}
						int total = arr.length();
						for(int i = 0; i < total; i++){
							countryList.add(Country.parseCountryFromJson(arr.getJSONObject(i)));
						}
					}
					for(CountryListener listener : listeners){
						listener.onCountriesUpdated(isSuccess, countryList, (Integer) extra);
					}
					break;

				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public String getCountryName(int country){
		// An empty map is rebuilt on the next call, so a lookup made before the cache exists
		// retries later. Once the map is filled, it is not refreshed from newer cache contents.
		// Unknown codes return null.
		if(countryNames == null || countryNames.isEmpty()){
			File file = new File(FileUtils.getDownloadCacheDir(), "country_list");
			countryNames = new HashMap<>();
			if(file.exists()){
				try {
					String countryListStr = FileUtils.readFileToString(file);
					JSONArray arr = new JSONArray(countryListStr);
					if(arr != null && arr.length() > 0){
						int total = arr.length();
						Country bean;
						for(int i = 0; i < total; i++){
							bean = Country.parseCountryFromJson(arr.getJSONObject(i));
							countryNames.put(bean.code, bean.name);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return countryNames.get(country);
	}
}
