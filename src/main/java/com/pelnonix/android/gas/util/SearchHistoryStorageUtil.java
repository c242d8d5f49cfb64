/*
 * Keeps a singleton search-history list, newest first, in memory. It mirrors the list into shared
 * preferences as a Base64 string of a Java-serialized List. The instance is built when the class
 * loads, which reads preferences from Data.appSettings() and decodes any stored list.
 * addBusinessHistory trims the list, removes an equal entry, prepends the new one and rewrites the
 * whole stored string. getSearchHistory re-reads the stored string and replaces the in-memory
 * list.
 */
package com.pelnonix.android.gas.util;

import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;

import com.pelnonix.android.gas.data.Data;
import com.pelnonix.android.gas.data.Location;
import com.pelnonix.android.gas.data.SearchHistory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SearchHistoryStorageUtil {
	/**
	 * Created eagerly, so Data.appSettings() must be ready when this class is first touched.
	 */
	private final static SearchHistoryStorageUtil mInstance = new SearchHistoryStorageUtil();
	private SharedPreferences mPrefs;
	/**
	 * Public and shared; outside changes are persisted only on the next addBusinessHistory.
	 */
	public List mHistory;
	
	private SearchHistoryStorageUtil() {
		mPrefs = Data.appSettings().getPref();
		// mPrefs must be assigned first, because getSearchHistory reads from it.
		mHistory = getSearchHistory();
	}
	
	public static SearchHistoryStorageUtil getInstance() {
		return mInstance;
	}
	
	private void updatePreference() {
		SharedPreferences.Editor edit = mPrefs.edit();
		byte bytes[] = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		 try {
	         ObjectOutputStream objectOutputStream = new ObjectOutputStream(out);
	         // Serializes the whole list; every element must be Serializable.
	         objectOutputStream.writeObject(mHistory);
	         bytes = out.toByteArray();
	         objectOutputStream.close();
	         out.close();
	         
	         ByteArrayOutputStream base64ByteArrayOutputStream = new ByteArrayOutputStream();
	         Base64OutputStream base64OutputStream = new Base64OutputStream(base64ByteArrayOutputStream, Base64.DEFAULT);
	         base64OutputStream.write(bytes);
	         // Closing the Base64 stream flushes its final block before the bytes are read below.
	         base64OutputStream.close();
	         base64ByteArrayOutputStream.close();

	         edit.putString("searchHistory", new String(base64ByteArrayOutputStream.toByteArray()));
	         // apply() writes asynchronously, so the call returns before the data is on disk.
	         edit.apply();
	      } catch (IOException e) {
	         e.printStackTrace();
	      }
	}
	
	public void addBusinessHistory(String term, String ypID, Location location, boolean isMenu) {
		// A list of 11 is trimmed to 10 before the add, so the list stays at 11 entries or fewer
		// if it started that way.
		if (mHistory.size() > 10) {
			mHistory.remove(mHistory.size()-1);
		}
		SearchHistory history = new SearchHistory();
		history.searchTerm = term;
		history.ypID = ypID;
		history.location = location;
		history.isMenuSearch = isMenu;
		// List.remove(Object) drops the first entry equal to the new one under
		// SearchHistory.equals, so a repeated search moves to the front.
		mHistory.remove(history);
		mHistory.add(0, history);
		updatePreference();
	}
	
	public List getSearchHistory() {
		// An empty default means nothing is stored yet, which yields an empty list.
		String history = mPrefs.getString("searchHistory", "");
		byte[] bytes = history.getBytes();
		List result = new ArrayList();

		try {
			if (bytes.length == 0) {
				mHistory = result;
				return result;
			}
			
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
			Base64InputStream base64InputStream = new Base64InputStream(byteArrayInputStream, Base64.DEFAULT);
			ObjectInputStream objectIS = new ObjectInputStream(base64InputStream);
			result = (List) objectIS.readObject();
		} catch (EOFException ignore) {
		} catch (IOException ioExcp) {
			ioExcp.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		mHistory = result;
		return result;
	}
}
