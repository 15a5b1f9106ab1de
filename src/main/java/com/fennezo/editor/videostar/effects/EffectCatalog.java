/*
 * Keeps the app's fixed catalogues of effects, themes and related media as lists and maps of
 * string-keyed HashMaps, along with arrays of colours, mood images and share targets. Some
 * builders run on every call and return new objects: getShareApps, getVideoEffects, getFlavours
 * and getLocalTracks. Others, getAudioFilters, initAudioFilterMap and getFlavourMap, fill a static
 * field once and hand back that same object afterwards. Lookups by id walk these structures:
 * findAudioFilter scans the cached list, findVideoEffect scans a fresh list, and
 * getAudioFilterById and getFlavourById read the cached maps. The cache fields are private and
 * nothing here resets them, so a cache once built lasts as long as the class.
 */
package com.fennezo.editor.videostar.effects;

import android.content.Context;
import android.content.ContextWrapper;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.gallery.MediaItem;
import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.assets.ResourceFiles;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A central place where all diverse parameters of effects and themes are kept
 * together.
 */
public class EffectCatalog {

	// ///////////////////////////////////////////////////////////////////
	// CONSTANTS
	// ///////////////////////////////////////////////////////////////////

	private static String colors[] = { "#f51a48", "#aeeb30", "#fc9b18", "#e80d4c", "#48e488", "#ff5733", "#ffc300", "#b924a4", "#21f1e4" };

	/**
	 * Cache of audio filters keyed by FILTER_ID. It stays null until initAudioFilterMap first runs
	 * and is read by getAudioFilterById. Values are the String-keyed entry maps stored as Object,
	 * which is why getAudioFilterById casts them back.
	 */
	private static HashMap<Integer, Object> audioFilterMap = null;
	/**
	 * Cache of themes keyed by FLAVOUR_ID, null until getFlavourMap first runs. getFlavours
	 * declares a local variable with the same name that shadows this field, so that method neither
	 * reads nor fills this cache.
	 */
	private static HashMap<Integer, Object> flavourMap = null;

	/**
	 * Parallel to colors: each entry is the same-index colors entry with the hex digits b2
	 * inserted after '#', the #AARRGGBB form Android colour strings accept. Both arrays have nine
	 * entries and share indexes.
	 */
	private static String alphaColors[] = { "#b2f51a48", "#b2aeeb30", "#b2fc9b18", "#b2e80d4c", "#b248e488", "#b2ff5733",
			"#b2ffc300", "#b2b924a4", "#b221f1e4" };

	/**
	 * getPlaceholders returns this array itself rather than a copy, so a caller that writes into
	 * it changes what every later caller sees.
	 */
	private static String placeholders[] = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};

	/**
	 * Drawable resource ids in a fixed order. Callers that index this array depend on that order,
	 * so inserting an image shifts every later index. getMoodImages hands out this same array.
	 */
	private static int moodImages[] = { R.drawable.im_happy, R.drawable.im_energetic, R.drawable.im_romantic, R.drawable.im_action,
			R.drawable.im_comedy, R.drawable.im_chill, R.drawable.im_dream, R.drawable.im_goosebumps, R.drawable.im_drama,
			R.drawable.im_sad, R.drawable.im_groovy, R.drawable.im_historical, R.drawable.im_rebellion,
			R.drawable.im_inspirational, R.drawable.im_reflection, R.drawable.im_lifestyle, R.drawable.im_westwind,
			R.drawable.im_world };

	/**
	 * In-memory store of track lists by string key, created eagerly, unlike the other caches.
	 * putTracks replaces a key's list, and getTracks returns null for a key that was never stored.
	 * Nothing in this class ever clears it.
	 */
	private static HashMap<String, ArrayList<MediaItem>> tracksByKey = new HashMap<String, ArrayList<MediaItem>>();

	/**
	 * Lazily built list behind getAudioFilters and findAudioFilter. It stays null until the first
	 * of those calls.
	 */
	private static ArrayList<HashMap<String, Object>> audioFilters;


	/**
	 * Maps a colour index to its colors entry, with -1 meaning no colour and returning null. Any
	 * other value outside 0 to 8 throws ArrayIndexOutOfBoundsException: getColor(0) returns the
	 * first of the nine entries, while getColor(9) or getColor(-2) throws.
	 */
	public static String getColor(int colorId) {
		if (colorId == -1) return null;
		return colors[colorId];
	}

	/**
	 * Follows the same index rules as getColor but reads alphaColors, so a single colorId picks
	 * matching entries from both arrays.
	 */
	public static String getAlphaColor(int colorId) {
		if (colorId == -1) return null;
		return alphaColors[colorId];
	}

	/**
	 * Builds a new list on every call, so callers may change it freely. Each entry is a map
	 * holding APP_NAME, a lower-case string, and APP_ICON, a drawable resource id. The six entries
	 * keep the order in which they are added.
	 */
	public static ArrayList<HashMap<String, Object>> getShareApps() {
		ArrayList<HashMap<String, Object>> shareApps = new ArrayList<HashMap<String, Object>>();

		HashMap<String, Object> appItem = new HashMap<String, Object>();
		appItem.put("APP_NAME", "facebook");
		appItem.put("APP_ICON", R.drawable.facebook_icon);
		shareApps.add(appItem);

		// appItem gets a new map before each entry. The list stores the map reference, so reusing
		// the previous map would overwrite the entry already added.
		appItem = new HashMap<String, Object>();
		appItem.put("APP_NAME", "whatsapp");
		appItem.put("APP_ICON", R.drawable.icon_whatsapp);
		shareApps.add(appItem);

		appItem = new HashMap<String, Object>();
		appItem.put("APP_NAME", "messenger");
		appItem.put("APP_ICON", R.drawable.icon_messenger);
		shareApps.add(appItem);

		appItem = new HashMap<String, Object>();
		appItem.put("APP_NAME", "line");
		appItem.put("APP_ICON", R.drawable.icon_line);
		shareApps.add(appItem);

		appItem = new HashMap<String, Object>();
		appItem.put("APP_NAME", "wechat");
		appItem.put("APP_ICON", R.drawable.icon_wechat);
		shareApps.add(appItem);

		appItem = new HashMap<String, Object>();
		appItem.put("APP_NAME", "mail");
		appItem.put("APP_ICON", R.drawable.icon_mail);
		shareApps.add(appItem);
		return shareApps;
	}

	/**
	 * Builds the bundled track list from the pre-loaded Viztunes data file, one MediaItem per entry, each
	 * marked local and with its duration read from the audio file itself. A new list is returned
	 * on every call; it is empty when the JSON array is empty.
	 */
	public static ArrayList<MediaItem> getLocalTracks(Context context) {
		// Everything below runs inside this try, so any throwable, including checked ones from the
		// media retriever, reaches sneakyThrow and leaves this method unchanged without a throws
		// clause.
		try {
			ArrayList<MediaItem> tracks = new ArrayList<MediaItem>();
			// The files directory, VIZTUNES_DIR and each file_name are joined by plain concatenation
			// with no separator added, so any separators must come from VIZTUNES_DIR and file_name.
			String tracksDir = new ContextWrapper(context).getFilesDir().getPath() + AudioClipsManager.VIZTUNES_DIR;
			try {
				// The asset is read as one string and parsed whole. A JSONException from parsing
				// or from any entry lands in the catch below and ends the loop, so a bad entry at
				// index i leaves only the tracks built from entries before i.
				JSONArray trackArray = new JSONArray(AppUtils.readAssetText(context, AppUtils.PRE_LOADED_VIZTUNES_FILE));
				for (int i = 0; i < trackArray.length(); i++) {
					JSONObject trackJson = trackArray.getJSONObject(i);
					// getString throws JSONException when a key is absent. Each of these four keys
					// must therefore be present in every entry, or that entry and all later ones
					// are skipped.
					String title = trackJson.getString("track_title");
					String artist = trackJson.getString("artist_name");
					String genre = trackJson.getString("genre");
					String fileName = trackJson.getString("file_name");
					// A fresh retriever is created for each entry. The finally block releases it
					// even when setDataSource or duration parsing fails, so no retriever outlives
					// its iteration.
					MediaMetadataRetriever retriever = new MediaMetadataRetriever();
					try {
					// The joined string is parsed as a Uri as it stands, and the same string is
					// what setOutputPath stores below.
					Uri uri = Uri.parse(tracksDir + fileName);
					// Opens the file through the Uri. If the file cannot be opened, the exception
					// is neither skipped nor logged: it passes to the outer catch and ends the
					// whole call, rather than dropping just that track.
					retriever.setDataSource(context, uri);
					MediaItem track = new MediaItem();
					track.setTitle(title);
					track.setArtist(artist);
					// extractMetadata gives the duration as a decimal string of milliseconds. When
					// it yields null or non-numeric text, Long.parseLong throws
					// NumberFormatException. That is not a JSONException, so it passes the inner
					// catch and the outer one rethrows it.
					track.setDuration(Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
					// The genre read from the JSON is stored as the item's source.
					track.setSource(genre);
					// As for the device's songs (MusicLibrary): the artist name is shown, the
					// file played and returned is the output path.
					track.setArtistName(artist);
					track.setOutputPath(uri.toString());
					track.setLocal(true);
					tracks.add(track);
					} finally {
						retriever.release();
					}
				}
			} catch (JSONException e) {
				// Only the stack trace is printed. The caller still gets the list, possibly
				// shorter than the array, and cannot tell that parsing stopped early.
				e.printStackTrace();
			}
			return tracks;
		} catch (Throwable thrown) {
			// sneakyThrow never returns normally. The throw keyword only tells the compiler that
			// this path ends, so the method needs no return statement after it.
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Linear search returning the first entry whose FILTER_VIDEO_EFFECT equals effectId, or null.
	 * getVideoEffects builds a new list on every call, so each search allocates all ten entries
	 * again and the returned map belongs to the caller alone. Ids that themes store, such as 501,
	 * 504, 508, 517 and 518, have no entry there and return null.
	 */
	public static HashMap<String, Object> findVideoEffect(int effectId) {
		for (HashMap<String, Object> videoEffect : getVideoEffects()) {
			// The value is stored as an Integer and unboxed here. Every entry built by
			// getVideoEffects sets this key, so the cast does not meet null.
			int id = (Integer) videoEffect.get("FILTER_VIDEO_EFFECT");
			if (effectId == id) return videoEffect;
		}
		return null;
	}

	/**
	 * Scans the cached list in order and returns the first entry whose FILTER_ID matches, or null.
	 * When several entries share an id, as the FILTER_TYPE 1 entries with id 43 do, the earliest
	 * one is returned. The returned map is the cached one, so changes made to it persist for every
	 * later caller.
	 */
	public static HashMap<String, Object> findAudioFilter(int effectId) {
		ArrayList<HashMap<String, Object>> audioFilterList = getAudioFilters();
		for (HashMap<String, Object> audioFilter : audioFilterList) {
			// Every entry in getAudioFilters sets FILTER_ID, so this unboxing does not meet null.
			// An entry added without that key would throw NullPointerException here during any
			// search that reaches it.
			int id = (Integer) audioFilter.get("FILTER_ID");
			if (id == effectId) return audioFilter;
		}
		return null;
	}

	/**
	 * Builds the list on the first call and returns the same list object afterwards, so callers
	 * share it and see each other's changes. Types are not grouped: Fast and Slow, with
	 * FILTER_TYPE 1, sit among the FILTER_TYPE 0 entries, and list order is the order
	 * findAudioFilter searches.
	 */
	public static ArrayList<HashMap<String, Object>> getAudioFilters() {
		if (audioFilters == null) {

			audioFilters = new ArrayList<HashMap<String, Object>>();

			HashMap<String, Object> filterItem = new HashMap<String, Object>();
			filterItem.put("FILTER_NAME", "Baby");
			filterItem.put("FILTER_IMAGE", "path");
			// PITCH_VALUE is a signed Integer: positive here, negative for Scary and Fast. ECHO
			// and APPLY_PITCH are Booleans that readers unbox.
			filterItem.put("PITCH_VALUE", 45);
			filterItem.put("FILTER_ID", 102);
			filterItem.put("FILTER_TYPE", 0);
			filterItem.put("ECHO", false);
			filterItem.put("APPLY_PITCH", true);
			filterItem.put("IMAGE", R.drawable.ia_baby);
			// The trailing index notes record list positions for the first five entries. Inserting
			// anything above them shifts those positions.
			audioFilters.add(filterItem); // 0

			filterItem = new HashMap<String, Object>();
			filterItem.put("FILTER_NAME", "Scary");
			filterItem.put("FILTER_IMAGE", "path");
			filterItem.put("FILTER_ID", 105);
			filterItem.put("PITCH_VALUE", -28);
			filterItem.put("ECHO", true);
			filterItem.put("APPLY_PITCH", true);
			filterItem.put("FILTER_TYPE", 0);
			filterItem.put("IMAGE", R.drawable.ia_scary);
			audioFilters.add(filterItem); // 1

			filterItem = new HashMap<String, Object>();
			filterItem.put("FILTER_NAME", "Echo");
			filterItem.put("FILTER_IMAGE", "path");
			filterItem.put("FILTER_ID", 106);
			filterItem.put("PITCH_VALUE", 0);
			filterItem.put("ECHO", true);
			filterItem.put("APPLY_PITCH", false);
			filterItem.put("FILTER_TYPE", 0);
			filterItem.put("IMAGE", R.drawable.ia_echo);
			audioFilters.add(filterItem); // 2

			filterItem = new HashMap<String, Object>();
			filterItem.put("FILTER_NAME", "Fast");
			filterItem.put("FILTER_IMAGE", "path");
			filterItem.put("FILTER_ID", 49);
			filterItem.put("PITCH_VALUE", -100);
			filterItem.put("ECHO", false);
			filterItem.put("APPLY_PITCH", true);
			// Ids 49 and 50 are also the values that Chaplin and Haunted store as
			// default_filter_id in getFlavours and getFlavourMap, so changing these ids breaks
			// that link.
			filterItem.put("FILTER_TYPE", 1);
			filterItem.put("IMAGE", R.drawable.ia_fast);
			audioFilters.add(filterItem); // 3

			filterItem = new HashMap<String, Object>();
			filterItem.put("FILTER_NAME", "Slow");
			filterItem.put("FILTER_IMAGE", "path");
			filterItem.put("FILTER_ID", 50);
			filterItem.put("PITCH_VALUE", 100);
			filterItem.put("ECHO", false);
			filterItem.put("APPLY_PITCH", true);
			filterItem.put("FILTER_TYPE", 1);
			filterItem.put("IMAGE", R.drawable.ia_slow);
			audioFilters.add(filterItem); // 4



			// Add the Audio Clips
			ResourceFiles.getAudioClipsPath();
			// Each of the four clip paths is a plain string concatenation of the base path,
			// AUDIO_CLIPS_DIR and a file name, with no separator added here. initAudioFilterMap
			// builds the same four paths the same way, so a path change must be made in both
			// places.
			filterItem = new HashMap<String, Object>();
			filterItem.put("FILTER_NAME", "Applause");
			filterItem.put("FILTER_IMAGE", "path");
			filterItem.put("FILTER_ID", 107);
			filterItem.put("PITCH_VALUE", 0);
			filterItem.put("ECHO", false);
			filterItem.put("APPLY_PITCH", false);
			filterItem.put("FILTER_TYPE", 0);
			filterItem.put("FLAVOUR_AUDIO_PATH", AudioClipsManager.getBasePath() + AudioClipsManager.AUDIO_CLIPS_DIR + "applause.mp3");
			filterItem.put("IMAGE", R.drawable.sound_ia);
			audioFilters.add(filterItem);

			filterItem = new HashMap<String, Object>();
			filterItem.put("FILTER_NAME", "Boing");
			filterItem.put("FILTER_IMAGE", "path");
			filterItem.put("FILTER_ID", 108);
			filterItem.put("PITCH_VALUE", 0);
			filterItem.put("ECHO", false);
			filterItem.put("APPLY_PITCH", false);
			filterItem.put("FILTER_TYPE", 0);
			filterItem.put("FLAVOUR_AUDIO_PATH", AudioClipsManager.getBasePath() + AudioClipsManager.AUDIO_CLIPS_DIR + "boing.mp3");
			filterItem.put("IMAGE", R.drawable.sound_ia);
			audioFilters.add(filterItem);

			filterItem = new HashMap<String, Object>();
			filterItem.put("FILTER_NAME", "Laugh");
			filterItem.put("FILTER_IMAGE", "path");
			filterItem.put("FILTER_ID", 113);
			filterItem.put("PITCH_VALUE", 0);
			filterItem.put("ECHO", false);
			filterItem.put("APPLY_PITCH", false);
			filterItem.put("FLAVOUR_AUDIO_PATH", AudioClipsManager.getBasePath() + AudioClipsManager.AUDIO_CLIPS_DIR + "laugh.mp3");
			filterItem.put("FILTER_TYPE", 0);
			filterItem.put("IMAGE", R.drawable.sound_ia);
			audioFilters.add(filterItem);

			filterItem = new HashMap<String, Object>();
			filterItem.put("FILTER_NAME", "Twang");
			filterItem.put("FILTER_IMAGE", "path");
			filterItem.put("FILTER_ID", 114);
			filterItem.put("PITCH_VALUE", 0);
			filterItem.put("ECHO", false);
			filterItem.put("APPLY_PITCH", false);
			filterItem.put("FLAVOUR_AUDIO_PATH", AudioClipsManager.getBasePath() + AudioClipsManager.AUDIO_CLIPS_DIR + "twang.mp3");
			filterItem.put("FILTER_TYPE", 0);
			filterItem.put("IMAGE", R.drawable.sound_ia);
			audioFilters.add(filterItem);

			// The four theme sounds below resolve through ResourceFiles.resolvePath against the themes
			// path, not the clips directory.
			String themeBasePath = ResourceFiles.getThemesPath();
			// The name Kiss appears again further down with FILTER_TYPE 1 and id 23. Lookups go by
			// id, so ids 115 and 23 stay distinct even though the names match.
			filterItem = new HashMap<String, Object>();
			filterItem.put("FILTER_NAME", "Kiss");
			filterItem.put("FILTER_IMAGE", "path");
			filterItem.put("FILTER_ID", 115);
			filterItem.put("PITCH_VALUE", 0);
			filterItem.put("ECHO", false);
			filterItem.put("APPLY_PITCH", false);
			filterItem.put("FLAVOUR_AUDIO_PATH", ResourceFiles.resolvePath(themeBasePath, MediaResource.KISS_AUDIO));
			filterItem.put("FILTER_TYPE", 0);
			filterItem.put("IMAGE", R.drawable.sound_ia);
			audioFilters.add(filterItem);

			filterItem = new HashMap<String, Object>();
			filterItem.put("FILTER_NAME", "LoveYou");
			filterItem.put("FILTER_IMAGE", "path");
			filterItem.put("FILTER_ID", 116);
			filterItem.put("PITCH_VALUE", 0);
			filterItem.put("ECHO", false);
			filterItem.put("APPLY_PITCH", false);
			filterItem.put("FLAVOUR_AUDIO_PATH", ResourceFiles.resolvePath(themeBasePath, MediaResource.LOVEYOU_AUDIO));
			filterItem.put("FILTER_TYPE", 0);
			filterItem.put("IMAGE", R.drawable.sound_ia);
			audioFilters.add(filterItem);

			filterItem = new HashMap<String, Object>();
			filterItem.put("FILTER_NAME", "Xmas");
			filterItem.put("FILTER_IMAGE", "path");
			filterItem.put("FILTER_ID", 117);
			filterItem.put("PITCH_VALUE", 0);
			filterItem.put("ECHO", false);
			filterItem.put("APPLY_PITCH", false);
			filterItem.put("FLAVOUR_AUDIO_PATH", ResourceFiles.resolvePath(themeBasePath, MediaResource.XMAS_AUDIO));
			filterItem.put("FILTER_TYPE", 0);
			filterItem.put("IMAGE", R.drawable.sound_ia);
			audioFilters.add(filterItem);

			filterItem = new HashMap<String, Object>();
			filterItem.put("FILTER_NAME", "Ho Ho Ho");
			filterItem.put("FILTER_IMAGE", "path");
			filterItem.put("FILTER_ID", 118);
			filterItem.put("PITCH_VALUE", 0);
			filterItem.put("ECHO", false);
			filterItem.put("APPLY_PITCH", false);
			filterItem.put("FLAVOUR_AUDIO_PATH", ResourceFiles.resolvePath(themeBasePath, MediaResource.HOHOHO_AUDIO));
			filterItem.put("FILTER_TYPE", 0);
			filterItem.put("IMAGE", R.drawable.sound_ia);
			audioFilters.add(filterItem);

	            // From here on, each entry sets only FILTER_NAME, FILTER_IMAGE, FILTER_ID,
	            // FILTER_TYPE and IMAGE, with no PITCH_VALUE, ECHO or APPLY_PITCH. get returns
	            // null for those keys, so code that unboxes them must allow for null.
	            filterItem = new HashMap<String, Object>();
	            filterItem.put("FILTER_NAME", "Pow");
	            filterItem.put("FILTER_IMAGE", "path");
	            filterItem.put("FILTER_ID", 43);
	            filterItem.put("FILTER_TYPE", 1);
	            filterItem.put("IMAGE", R.drawable.ia_pow);
	            audioFilters.add(filterItem);
	
	            filterItem = new HashMap<String, Object>();
	            filterItem.put("FILTER_NAME", "B&W");
	            filterItem.put("FILTER_IMAGE", "path");
	            filterItem.put("FILTER_ID", 1);
	            filterItem.put("FILTER_TYPE", 1);
	            filterItem.put("IMAGE", R.drawable.ia_bw);
	            audioFilters.add(filterItem);
	
	            // Id 43 is added six times in this run. Each time it is a separate map with the
	            // same values, and findAudioFilter only ever returns the first of them.
	            filterItem = new HashMap<String, Object>();
	            filterItem.put("FILTER_NAME", "Pow");
	            filterItem.put("FILTER_IMAGE", "path");
	            filterItem.put("FILTER_ID", 43);
	            filterItem.put("FILTER_TYPE", 1);
	            filterItem.put("IMAGE", R.drawable.ia_pow);
	            audioFilters.add(filterItem);
	
	            filterItem = new HashMap<String, Object>();
	            filterItem.put("FILTER_NAME", "Invert");
	            filterItem.put("FILTER_IMAGE", "path");
	            filterItem.put("FILTER_ID", 7);
	            filterItem.put("FILTER_TYPE", 1);
	            filterItem.put("IMAGE", R.drawable.ia_invert);
	            audioFilters.add(filterItem);
	
	            filterItem = new HashMap<String, Object>();
	            filterItem.put("FILTER_NAME", "Pow");
	            filterItem.put("FILTER_IMAGE", "path");
	            filterItem.put("FILTER_ID", 43);
	            filterItem.put("FILTER_TYPE", 1);
	            filterItem.put("IMAGE", R.drawable.ia_pow);
	            audioFilters.add(filterItem);
	
	            filterItem = new HashMap<String, Object>();
	            filterItem.put("FILTER_NAME", "Pow");
	            filterItem.put("FILTER_IMAGE", "path");
	            filterItem.put("FILTER_ID", 43);
	            filterItem.put("FILTER_TYPE", 1);
	            filterItem.put("IMAGE", R.drawable.ia_pow);
	            audioFilters.add(filterItem);
	
	            filterItem = new HashMap<String, Object>();
	            filterItem.put("FILTER_NAME", "Pulse");
	            filterItem.put("FILTER_IMAGE", "path");
	            filterItem.put("FILTER_ID", 11);
	            filterItem.put("FILTER_TYPE", 1);
	            filterItem.put("IMAGE", R.drawable.ia_pulse);
	            audioFilters.add(filterItem);
	
	            filterItem = new HashMap<String, Object>();
	            filterItem.put("FILTER_NAME", "Beats");
	            filterItem.put("FILTER_IMAGE", "path");
	            filterItem.put("FILTER_ID", 12);
	            filterItem.put("FILTER_TYPE", 1);
	            filterItem.put("IMAGE", R.drawable.ia_beats);
	            audioFilters.add(filterItem);
	
	            filterItem = new HashMap<String, Object>();
	            filterItem.put("FILTER_NAME", "Fluidic");
	            filterItem.put("FILTER_IMAGE", "path");
	            filterItem.put("FILTER_ID", 13);
	            filterItem.put("FILTER_TYPE", 1);
	            filterItem.put("IMAGE", R.drawable.ia_fluidic);
	            audioFilters.add(filterItem);
	
	            filterItem = new HashMap<String, Object>();
	            filterItem.put("FILTER_NAME", "Pixelate");
	            filterItem.put("FILTER_IMAGE", "path");
	            filterItem.put("FILTER_ID", 14);
	            filterItem.put("FILTER_TYPE", 1);
	            filterItem.put("IMAGE", R.drawable.ia_pixelate);
	            audioFilters.add(filterItem);
	
	            filterItem = new HashMap<String, Object>();
	            filterItem.put("FILTER_NAME", "Mirror");
	            filterItem.put("FILTER_IMAGE", "path");
	            filterItem.put("FILTER_ID", 16);
	            filterItem.put("FILTER_TYPE", 1);
	            filterItem.put("IMAGE", R.drawable.ia_mirror);
	            audioFilters.add(filterItem);
	
	            filterItem = new HashMap<String, Object>();
	            filterItem.put("FILTER_NAME", "Zoom");
	            filterItem.put("FILTER_IMAGE", "path");
	            filterItem.put("FILTER_ID", 17);
	            filterItem.put("FILTER_TYPE", 1);
	            filterItem.put("IMAGE", R.drawable.ia_zoom);
	            audioFilters.add(filterItem);
	
	            filterItem = new HashMap<String, Object>();
	            filterItem.put("FILTER_NAME", "Pow");
	            filterItem.put("FILTER_IMAGE", "path");
	            filterItem.put("FILTER_ID", 43);
	            filterItem.put("FILTER_TYPE", 1);
	            filterItem.put("IMAGE", R.drawable.ia_pow);
	            audioFilters.add(filterItem);
	
	            filterItem = new HashMap<String, Object>();
	            filterItem.put("FILTER_NAME", "Inset");
	            filterItem.put("FILTER_IMAGE", "path");
	            filterItem.put("FILTER_ID", 19);
	            filterItem.put("FILTER_TYPE", 1);
	            filterItem.put("IMAGE", R.drawable.ia_inset);
	            audioFilters.add(filterItem);
	
	            filterItem = new HashMap<String, Object>();
	            filterItem.put("FILTER_NAME", "Lens");
	            filterItem.put("FILTER_IMAGE", "path");
	            filterItem.put("FILTER_ID", 24);
	            filterItem.put("FILTER_TYPE", 1);
	            filterItem.put("IMAGE", R.drawable.ia_lens);
	            audioFilters.add(filterItem);
	
	            filterItem = new HashMap<String, Object>();
	            filterItem.put("FILTER_NAME", "Spin");
	            filterItem.put("FILTER_IMAGE", "path");
	            filterItem.put("FILTER_ID", 25);
	            filterItem.put("FILTER_TYPE", 1);
	            filterItem.put("IMAGE", R.drawable.ia_spin);
	            audioFilters.add(filterItem);
	
	            filterItem = new HashMap<String, Object>();
	            filterItem.put("FILTER_NAME", "Heart");
	            filterItem.put("FILTER_IMAGE", "path");
	            filterItem.put("FILTER_ID", 21);
	            filterItem.put("FILTER_TYPE", 1);
	            filterItem.put("IMAGE", R.drawable.ia_heart);
	            audioFilters.add(filterItem);
	
	            filterItem = new HashMap<String, Object>();
	            filterItem.put("FILTER_NAME", "Smiley");
	            filterItem.put("FILTER_IMAGE", "path");
	            filterItem.put("FILTER_ID", 22);
	            filterItem.put("FILTER_TYPE", 1);
	            filterItem.put("IMAGE", R.drawable.ia_smiley);
	            audioFilters.add(filterItem);
	
	            filterItem = new HashMap<String, Object>();
	            filterItem.put("FILTER_NAME", "Pow");
	            filterItem.put("FILTER_IMAGE", "path");
	            filterItem.put("FILTER_ID", 43);
	            filterItem.put("FILTER_TYPE", 1);
	            filterItem.put("IMAGE", R.drawable.ia_pow);
	            audioFilters.add(filterItem);
	
	            filterItem = new HashMap<String, Object>();
	            filterItem.put("FILTER_NAME", "Kiss");
	            filterItem.put("FILTER_IMAGE", "path");
	            filterItem.put("FILTER_ID", 23);
	            filterItem.put("FILTER_TYPE", 1);
	            filterItem.put("IMAGE", R.drawable.ia_kiss);
	            audioFilters.add(filterItem);
	
	            filterItem = new HashMap<String, Object>();
	            filterItem.put("FILTER_NAME", "Love you");
	            filterItem.put("FILTER_IMAGE", "path");
	            filterItem.put("FILTER_ID", 41);
	            filterItem.put("FILTER_TYPE", 1);
	            filterItem.put("IMAGE", R.drawable.ia_love_you);
	            audioFilters.add(filterItem);
	
	            filterItem = new HashMap<String, Object>();
	            filterItem.put("FILTER_NAME", "Xmas Wish");
	            filterItem.put("FILTER_IMAGE", "path");
	            filterItem.put("FILTER_ID", 47);
	            filterItem.put("FILTER_TYPE", 1);
	            filterItem.put("IMAGE", R.drawable.ia_christmas_wish);
	            audioFilters.add(filterItem);
	
	            filterItem = new HashMap<String, Object>();
	            filterItem.put("FILTER_NAME", "Stars");
	            filterItem.put("FILTER_IMAGE", "path");
	            filterItem.put("FILTER_ID", 46);
	            filterItem.put("FILTER_TYPE", 1);
	            filterItem.put("IMAGE", R.drawable.ia_stars);
	            audioFilters.add(filterItem);
	
	            filterItem = new HashMap<String, Object>();
	            filterItem.put("FILTER_NAME", "Hearts");
	            filterItem.put("FILTER_IMAGE", "path");
	            filterItem.put("FILTER_ID", 45);
	            filterItem.put("FILTER_TYPE", 1);
	            filterItem.put("IMAGE", R.drawable.ia_lovestruck_heart);
	            audioFilters.add(filterItem);
	
	            filterItem = new HashMap<String, Object>();
	            filterItem.put("FILTER_NAME", "Wish");
	            filterItem.put("FILTER_IMAGE", "path");
	            filterItem.put("FILTER_ID", 44);
	            filterItem.put("FILTER_TYPE", 1);
	            filterItem.put("IMAGE", R.drawable.ia_lovestruck_wish);
	            audioFilters.add(filterItem);
	
	            filterItem = new HashMap<String, Object>();
	            filterItem.put("FILTER_NAME", "Gift");
	            filterItem.put("FILTER_IMAGE", "path");
	            filterItem.put("FILTER_ID", 48);
	            filterItem.put("FILTER_TYPE", 1);
	            filterItem.put("IMAGE", R.drawable.ia_gift);
	            audioFilters.add(filterItem);
	
	            filterItem = new HashMap<String, Object>();
	            filterItem.put("FILTER_NAME", "Be Mine");
	            filterItem.put("FILTER_IMAGE", "path");
	            filterItem.put("FILTER_ID", 42);
	            filterItem.put("FILTER_TYPE", 1);
	            filterItem.put("IMAGE", R.drawable.ia_bemine);
	            audioFilters.add(filterItem);

		}
		// The cached list itself is returned, not a copy.
		return audioFilters;
	}


	public static String[] getPlaceholders() {
		return placeholders;
	}

	public static int[] getMoodImages() {
		return moodImages;
	}

	/**
	 * Returns the exact list last stored under key, or null when none was stored. HashMap allows a
	 * null key, so getTracks(null) returns whatever putTracks(null, …) stored.
	 */
	public static ArrayList<MediaItem> getTracks(String key) {
		return tracksByKey.get(key);
	}

	/**
	 * Replaces any earlier list for key and keeps the caller's list object. Later edits the caller
	 * makes to that list therefore show through getTracks.
	 */
	public static void putTracks(String key, ArrayList<MediaItem> tracks) {
		tracksByKey.put(key, tracks);
	}

	/**
	 * Returns a new list of ten effect maps on every call. Each map holds FILTER_VIDEO_EFFECT (an
	 * Integer id), FLAVOUR_NAME and normal_image (a drawable id). No Effect, id 500, is added
	 * last. The themes None, ORIGINAL, CUSTOM, FUNNY TALKS and HIP HOP store 500 as their
	 * FILTER_VIDEO_EFFECT, so this entry is what findVideoEffect resolves for them.
	 */
	public static ArrayList<HashMap<String, Object>> getVideoEffects() {

		ArrayList<HashMap<String, Object>> videoEffects = new ArrayList<HashMap<String, Object>>();

			HashMap<String, Object> videoeffect = new HashMap<String, Object>();

			videoeffect = new HashMap<String, Object>();
			videoeffect.put("FILTER_VIDEO_EFFECT", 506);
			videoeffect.put("FLAVOUR_NAME", "Memories");
			videoeffect.put("normal_image", R.drawable.image_memories);
			videoEffects.add(videoeffect);

		videoeffect = new HashMap<String, Object>();
		videoeffect.put("FILTER_VIDEO_EFFECT", 515);
		videoeffect.put("FLAVOUR_NAME", "Old BW");
		videoeffect.put("normal_image", R.drawable.image_oldbw);
		videoEffects.add(videoeffect);

			videoeffect = new HashMap<String, Object>();
			videoeffect.put("FILTER_VIDEO_EFFECT", 502);
			videoeffect.put("FLAVOUR_NAME", "Spooky");
			videoeffect.put("normal_image", R.drawable.image_spooky);
			videoEffects.add(videoeffect);

			videoeffect = new HashMap<String, Object>();
			videoeffect.put("FILTER_VIDEO_EFFECT", 516);
			videoeffect.put("FLAVOUR_NAME", "Vintage");
			videoeffect.put("normal_image", R.drawable.image_vintage);
			videoEffects.add(videoeffect);

			videoeffect = new HashMap<String, Object>();
			videoeffect.put("FILTER_VIDEO_EFFECT", 503);
			videoeffect.put("FLAVOUR_NAME", "Nostalgia");
			videoeffect.put("normal_image", R.drawable.image_nostalgia);
			videoEffects.add(videoeffect);

			videoeffect = new HashMap<String, Object>();
			videoeffect.put("FILTER_VIDEO_EFFECT", 514);
			videoeffect.put("FLAVOUR_NAME", "Cine");
			videoeffect.put("normal_image", R.drawable.image_cine);
			videoEffects.add(videoeffect);

			videoeffect = new HashMap<String, Object>();
			videoeffect.put("FILTER_VIDEO_EFFECT", 509);
			videoeffect.put("FLAVOUR_NAME", "Noir");
			videoeffect.put("normal_image", R.drawable.image_noir);
			videoEffects.add(videoeffect);

			videoeffect = new HashMap<String, Object>();
			videoeffect.put("FILTER_VIDEO_EFFECT", 511);
			videoeffect.put("FLAVOUR_NAME", "Epic");
			videoeffect.put("normal_image", R.drawable.image_epic);
			videoEffects.add(videoeffect);

			videoeffect = new HashMap<String, Object>();
			videoeffect.put("FILTER_VIDEO_EFFECT", 513);
			videoeffect.put("FLAVOUR_NAME", "70s");
			videoeffect.put("normal_image", R.drawable.image_70s);
			videoEffects.add(videoeffect);

			videoeffect = new HashMap<String, Object>();
			videoeffect.put("FILTER_VIDEO_EFFECT", 500);
			videoeffect.put("FLAVOUR_NAME", "No Effect");
			videoeffect.put("normal_image", R.drawable.icon_none);

			videoEffects.add(videoeffect);
		return videoEffects;
	}

	/**
	 * A hash lookup in the cached map. initAudioFilterMap builds the map on first use, then get
	 * returns the entry for filterId or null. Ids listed by themes but absent here, such as 101
	 * and 109, give null. The cast is unchecked because values are stored as Object, and the
	 * returned entry is the shared one.
	 */
	public static HashMap<String, Object> getAudioFilterById(int filterId) {
		initAudioFilterMap();
		return (HashMap<String, Object>) audioFilterMap.get(filterId);
	}

	/**
	 * Fills audioFilterMap once, keyed by each entry's id. These entries are built separately from
	 * getAudioFilters and differ from it. This map has ids 100, 110, 111 and 112, which the list
	 * lacks, and it has none of the FILTER_TYPE 1 visual entries. It also stores id 50 with
	 * PITCH_VALUE 0, where the list has 100. A change to a filter that appears in both must be
	 * made in both places.
	 */
	private static void initAudioFilterMap() {
		if (audioFilterMap == null) {

			audioFilterMap = new HashMap<Integer, Object>();

			// The first six entries carry no IMAGE key, unlike the clip and theme entries further
			// down, so readers of IMAGE get null for them.
			HashMap<String, Object> entry = new HashMap<String, Object>();
			entry.put("FILTER_NAME", "baby");
			entry.put("FILTER_IMAGE", "path");
			entry.put("PITCH_VALUE", 45);
			entry.put("FILTER_ID", 102);
			entry.put("FILTER_TYPE", 0);
			entry.put("ECHO", false);
			entry.put("APPLY_PITCH", true);
			// The key passed to put is written separately from the FILTER_ID inside the entry. The
			// two must be kept equal, or an entry found by one id reports another.
			audioFilterMap.put(102, entry);

			entry = new HashMap<String, Object>();
			entry.put("FILTER_NAME", "None");
			entry.put("FILTER_IMAGE", "path");
			entry.put("PITCH_VALUE", 0);
			entry.put("FILTER_ID", 100);
			entry.put("FILTER_TYPE", 0);
			entry.put("ECHO", false);
			entry.put("APPLY_PITCH", false);
			// Id 100, the None entry, exists only in this map. Themes use 100 as
			// default_filter_id, so getAudioFilterById(100) resolves while findAudioFilter(100)
			// returns null.
			audioFilterMap.put(100, entry);

			entry = new HashMap<String, Object>();
			entry.put("FILTER_NAME", "Scary");
			entry.put("FILTER_IMAGE", "path");
			entry.put("FILTER_ID", 105);
			entry.put("PITCH_VALUE", -28);
			entry.put("ECHO", true);
			entry.put("APPLY_PITCH", true);
			entry.put("FILTER_TYPE", 0);
			audioFilterMap.put(105, entry);

			entry = new HashMap<String, Object>();
			entry.put("FILTER_NAME", "Echo");
			entry.put("FILTER_IMAGE", "path");
			entry.put("FILTER_ID", 106);
			entry.put("PITCH_VALUE", 0);
			entry.put("ECHO", true);
			entry.put("APPLY_PITCH", false);
			entry.put("FILTER_TYPE", 0);
			audioFilterMap.put(106, entry);

			entry = new HashMap<String, Object>();
			entry.put("FILTER_NAME", "fast forward");
			entry.put("FILTER_IMAGE", "path");
			entry.put("FILTER_ID", 49);
			entry.put("PITCH_VALUE", -100);
			entry.put("ECHO", false);
			entry.put("APPLY_PITCH", true);
			entry.put("FILTER_TYPE", 1);
			audioFilterMap.put(49, entry);

			entry = new HashMap<String, Object>();
			entry.put("FILTER_NAME", "slowmotion");
			entry.put("FILTER_IMAGE", "path");
			entry.put("FILTER_ID", 50);
			entry.put("PITCH_VALUE", 0);
			entry.put("ECHO", false);
			entry.put("APPLY_PITCH", true);
			entry.put("FILTER_TYPE", 1);
			audioFilterMap.put(50, entry);

			// This path feeds only the ResourceFiles.resolvePath entries below. Applause, boing, laugh and
			// twang are built from AudioClipsManager instead.
			String audioClipBasePath = ResourceFiles.getAudioClipsPath();
			entry = new HashMap<String, Object>();
			entry.put("FILTER_NAME", "applause");
			entry.put("FILTER_IMAGE", "path");
			entry.put("FILTER_ID", 107);
			entry.put("PITCH_VALUE", 0);
			entry.put("ECHO", false);
			entry.put("APPLY_PITCH", false);
			entry.put("FILTER_TYPE", 0);
			entry.put("FLAVOUR_AUDIO_PATH", AudioClipsManager.getBasePath() + AudioClipsManager.AUDIO_CLIPS_DIR + "applause.mp3");
			entry.put("IMAGE", R.drawable.sound_ia);
			audioFilterMap.put(107, entry);

			entry = new HashMap<String, Object>();
			entry.put("FILTER_NAME", "boing");
			entry.put("FILTER_IMAGE", "path");
			entry.put("FILTER_ID", 108);
			entry.put("PITCH_VALUE", 0);
			entry.put("ECHO", false);
			entry.put("APPLY_PITCH", false);
			entry.put("FILTER_TYPE", 0);
			entry.put("FLAVOUR_AUDIO_PATH", AudioClipsManager.getBasePath() + AudioClipsManager.AUDIO_CLIPS_DIR + "boing.mp3");
			entry.put("IMAGE", R.drawable.sound_ia);
			audioFilterMap.put(108, entry);

			entry = new HashMap<String, Object>();
			entry.put("FILTER_NAME", "clap");
			entry.put("FILTER_IMAGE", "path");
			entry.put("FILTER_ID", 110);
			entry.put("PITCH_VALUE", 0);
			entry.put("ECHO", false);
			entry.put("APPLY_PITCH", false);
			entry.put("FILTER_TYPE", 0);
			entry.put("FLAVOUR_AUDIO_PATH",
					ResourceFiles.resolvePath(audioClipBasePath, MediaResource.CLAP_AUDIO));
			// In this map, RESOURCE_IS_ON_DEMAND is set only on ids 110, 111 and 112. For every
			// other entry, get returns null for this key, so readers that unbox it must allow for
			// null.
			entry.put("RESOURCE_IS_ON_DEMAND", true);
			entry.put("IMAGE", R.drawable.sound_ia);
			audioFilterMap.put(110, entry);

			entry = new HashMap<String, Object>();
			entry.put("FILTER_NAME", "boo");
			entry.put("FILTER_IMAGE", "path");
			entry.put("FILTER_ID", 111);
			entry.put("PITCH_VALUE", 0);
			entry.put("ECHO", false);
			entry.put("APPLY_PITCH", false);
			entry.put("FLAVOUR_AUDIO_PATH", ResourceFiles.resolvePath(audioClipBasePath, MediaResource.BOO_AUDIO));
			entry.put("RESOURCE_IS_ON_DEMAND", true);
			entry.put("FILTER_TYPE", 0);
			entry.put("IMAGE", R.drawable.sound_ia);
			audioFilterMap.put(111, entry);

			entry = new HashMap<String, Object>();
			entry.put("FILTER_NAME", "giggle");
			entry.put("FILTER_IMAGE", "path");
			entry.put("FILTER_ID", 112);
			entry.put("PITCH_VALUE", 0);
			entry.put("ECHO", false);
			entry.put("APPLY_PITCH", false);
			entry.put("FLAVOUR_AUDIO_PATH",
					ResourceFiles.resolvePath(audioClipBasePath, MediaResource.GIGGLE_AUDIO));
			entry.put("RESOURCE_IS_ON_DEMAND", true);
			entry.put("FILTER_TYPE", 0);
			entry.put("IMAGE", R.drawable.sound_ia);
			audioFilterMap.put(112, entry);

			entry = new HashMap<String, Object>();
			entry.put("FILTER_NAME", "laugh");
			entry.put("FILTER_IMAGE", "path");
			entry.put("FILTER_ID", 113);
			entry.put("PITCH_VALUE", 0);
			entry.put("ECHO", false);
			entry.put("APPLY_PITCH", false);
			entry.put("FLAVOUR_AUDIO_PATH", AudioClipsManager.getBasePath() + AudioClipsManager.AUDIO_CLIPS_DIR + "laugh.mp3");
			entry.put("FILTER_TYPE", 0);
			entry.put("IMAGE", R.drawable.sound_ia);
			audioFilterMap.put(113, entry);

			entry = new HashMap<String, Object>();
			entry.put("FILTER_NAME", "twang");
			entry.put("FILTER_IMAGE", "path");
			entry.put("FILTER_ID", 114);
			entry.put("PITCH_VALUE", 0);
			entry.put("ECHO", false);
			entry.put("APPLY_PITCH", false);
			entry.put("FLAVOUR_AUDIO_PATH", AudioClipsManager.getBasePath() + AudioClipsManager.AUDIO_CLIPS_DIR + "twang.mp3");
			entry.put("FILTER_TYPE", 0);
			entry.put("IMAGE", R.drawable.sound_ia);
			audioFilterMap.put(114, entry);

				// From here on, the theme sounds resolve against the themes path, matching the
				// entries with the same ids in getAudioFilters. FILTER_NAME differs in case, KISS
				// here and Kiss there, so only the ids line up.
				String themeBasePath = ResourceFiles.getThemesPath();

				entry = new HashMap<String, Object>();
				entry.put("FILTER_NAME", "KISS");
				entry.put("FILTER_IMAGE", "path");
				entry.put("FILTER_ID", 115);
				entry.put("PITCH_VALUE", 0);
				entry.put("ECHO", false);
				entry.put("APPLY_PITCH", false);
				entry.put("FLAVOUR_AUDIO_PATH", ResourceFiles.resolvePath(themeBasePath, MediaResource.KISS_AUDIO));
				entry.put("FILTER_TYPE", 0);
				entry.put("IMAGE", R.drawable.sound_ia);
				audioFilterMap.put(115, entry);

				entry = new HashMap<String, Object>();
				entry.put("FILTER_NAME", "LOVEYOU");
				entry.put("FILTER_IMAGE", "path");
				entry.put("FILTER_ID", 116);
				entry.put("PITCH_VALUE", 0);
				entry.put("ECHO", false);
				entry.put("APPLY_PITCH", false);
				entry.put("FLAVOUR_AUDIO_PATH", ResourceFiles.resolvePath(themeBasePath, MediaResource.LOVEYOU_AUDIO));
				entry.put("FILTER_TYPE", 0);
				entry.put("IMAGE", R.drawable.sound_ia);
				audioFilterMap.put(116, entry);

				entry = new HashMap<String, Object>();
				entry.put("FILTER_NAME", "XMAS");
				entry.put("FILTER_IMAGE", "path");
				entry.put("FILTER_ID", 117);
				entry.put("PITCH_VALUE", 0);
				entry.put("ECHO", false);
				entry.put("APPLY_PITCH", false);
				entry.put("FLAVOUR_AUDIO_PATH", ResourceFiles.resolvePath(themeBasePath, MediaResource.XMAS_AUDIO));
				entry.put("FILTER_TYPE", 0);
				entry.put("IMAGE", R.drawable.sound_ia);
				audioFilterMap.put(117, entry);

				entry = new HashMap<String, Object>();
				entry.put("FILTER_NAME", "Ho Ho Ho");
				entry.put("FILTER_IMAGE", "path");
				entry.put("FILTER_ID", 118);
				entry.put("PITCH_VALUE", 0);
				entry.put("ECHO", false);
				entry.put("APPLY_PITCH", false);
				entry.put("FLAVOUR_AUDIO_PATH", ResourceFiles.resolvePath(themeBasePath, MediaResource.HOHOHO_AUDIO));
				entry.put("FILTER_TYPE", 0);
				entry.put("IMAGE", R.drawable.sound_ia);
				audioFilterMap.put(118, entry);

		}
	}

	/**
	 * getFlavourMap is called only to make sure the static cache exists; its return value is
	 * dropped and the field is read directly. The method returns the shared entry for id, or null
	 * for any id other than 0 and 400 to 408.
	 */
	public static HashMap<String, Object> getFlavourById(int id) {
		getFlavourMap();
		return (HashMap<String, Object>) flavourMap.get(id);
	}

	/**
	 * Builds a new list of five theme maps on every call: Chaplin, Sci-Fi, 8mm, Haunted and None,
	 * in that order. Unlike the getFlavourMap entries, these carry colours, images and the effect
	 * id arrays, and their audio paths are file paths under the app's files directory. The local
	 * variable named flavourMap shadows the static field, so the cache is left untouched.
	 */
	public static ArrayList<HashMap<String, Object>> getFlavours() {
		ArrayList<HashMap<String, Object>> flavourList = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> flavourMap;

		flavourMap = new HashMap<String, Object>();

		// Needs the application context from DZDazzleApplication. basePath is the files directory
		// with THEMES_DIR appended by plain concatenation, and each theme then appends its file
		// name, so any separator must already be part of THEMES_DIR.
		ContextWrapper cw = new ContextWrapper(DZDazzleApplication.getAppContext());
		String themeDir = AudioClipsManager.THEMES_DIR ;
		String basePath = cw.getFilesDir().getPath() + themeDir;

		flavourMap.put("FLAVOUR_NAME", "Chaplin");
		// FLAVOUR_ID 401 matches the Chaplin key in getFlavourMap, so getFlavourById(401) finds
		// the same theme in its shorter form, without images or arrays.
		flavourMap.put("FLAVOUR_ID", 401);
		flavourMap.put("default_filter_id", 49);
		
		flavourMap.put("FLAVOUR_AUDIO_PATH", basePath + "chaplin.mp3");
		flavourMap.put("background_color", R.color.chaplin);
		flavourMap.put("FILTER_SELECTED", false);
		flavourMap.put("SEEK_VALUE", 100);
		flavourMap.put("background_color", R.color.chaplin);
		
		flavourMap.put("FILTER_VIDEO_EFFECT", 501);
		flavourMap.put("normal_image", R.drawable.image_chaplin);
		flavourMap.put("overlay_image", R.drawable.musicicon_themes_normal);

		// Each theme holds four int arrays of effect ids for editing and live use, split into
		// audio and video, plus FLAVOUR_ACTIONS_FX. The arrays hold ids, not indexes. For example,
		// 113 resolves through getAudioFilterById to the laugh clip, while 109 has no entry there
		// and gives null.
		final int[] audioArray = { 113, 110, 111, 107, 108, 114, 112, 109 };
		flavourMap.put("EDIT_FLAVOUR_AUDIO_FX", audioArray);
		final int[] videoArray = { 49, 50, 15, 13, 12, 24, 19, 25, 17, 10, 18, 11, 16 };
		flavourMap.put("EDIT_FLAVOUR_VIDEO_FX", videoArray);
		final int[] liveAudioArray = { 102, 105, 106 };
		flavourMap.put("LIVE_FLAVOUR_AUDIO_FX", liveAudioArray);
		final int[] liveVideoArray = { 49, 50, 15, 13, 12, 24, 19, 25, 17, 10, 18, 11, 16 };
		flavourMap.put("LIVE_FLAVOUR_VIDEO_FX", liveVideoArray);

		// This array mixes ids found in different entries: 106 is the Echo audio filter, while 12
		// and 11 are FILTER_TYPE 1 entries in getAudioFilters.
		final int[] chaplinActionFxArray = { 12, 11, 18, 106, 10 };
		flavourMap.put("FLAVOUR_ACTIONS_FX", chaplinActionFxArray);
		flavourList.add(flavourMap);

		flavourMap = new HashMap<String, Object>();
		flavourMap.put("FLAVOUR_NAME", "Sci-Fi");
		flavourMap.put("default_filter_id", 100);
		flavourMap.put("FLAVOUR_ID", 406);
		// Here Sci-Fi's audio path is a String under the themes files directory, while
		// getFlavourMap gives id 406 a raw resource id instead. The type of FLAVOUR_AUDIO_PATH
		// therefore depends on which method produced the map.
		flavourMap.put("FLAVOUR_AUDIO_PATH", basePath + "sci_fi.mp3");
		flavourMap.put("FILTER_VIDEO_EFFECT", 508);
		flavourMap.put("FILTER_SELECTED", false);
		flavourMap.put("background_color", R.color.sci_fi);
		flavourMap.put("SEEK_VALUE", 100);
		flavourMap.put("normal_image", R.drawable.image_scifi);
		flavourMap.put("overlay_image", R.drawable.musicicon_themes_normal);

		final int[] sciAudioArray = { 102, 105, 106 };
		flavourMap.put("EDIT_FLAVOUR_AUDIO_FX", sciAudioArray);
		final int[] sciVideoArray = { 50, 49, 15, 12, 14, 19, 13, 25, 17, 24, 18, 6, 11, 10, 16, 7 };
		flavourMap.put("EDIT_FLAVOUR_VIDEO_FX", sciVideoArray);
		final int[] sciLiveAudioArray = { 102, 105, 106 };
		flavourMap.put("LIVE_FLAVOUR_AUDIO_FX", sciLiveAudioArray);
		final int[] sciLiveVideoArray = { 50, 49, 15, 12, 14, 19, 13, 25, 17, 24, 18, 6, 11, 10, 16, 7 };
		flavourMap.put("LIVE_FLAVOUR_VIDEO_FX", sciLiveVideoArray);

		final int[] sciActionFxArray = { 11, 106, 18, 19, 16 };
		flavourMap.put("FLAVOUR_ACTIONS_FX", sciActionFxArray);
		flavourList.add(flavourMap);

		flavourMap = new HashMap<String, Object>();
		flavourMap.put("FLAVOUR_NAME", "8mm");
		flavourMap.put("default_filter_id", 100);
		flavourMap.put("FLAVOUR_AUDIO_PATH", basePath + "eight_mm.mp3");
		flavourMap.put("FILTER_VIDEO_EFFECT", 504);
		flavourMap.put("FLAVOUR_ID", 403);
		flavourMap.put("background_color", R.color.eight_mm);
		flavourMap.put("FILTER_SELECTED", false);
		flavourMap.put("SEEK_VALUE", 100);
		flavourMap.put("normal_image", R.drawable.image_8mm);
		flavourMap.put("overlay_image", R.drawable.musicicon_themes_normal);

		final int[] eightAudioArray = { 102, 105, 106 };
		flavourMap.put("EDIT_FLAVOUR_AUDIO_FX", eightAudioArray);

		final int[] eightVideoArray = { 50, 15, 49, 13, 12, 24, 25, 19, 17, 10, 18, 11, 16 };
		flavourMap.put("EDIT_FLAVOUR_VIDEO_FX", eightVideoArray);

		final int[] eightLiveAudioArray = { 102, 105, 106 };
		flavourMap.put("LIVE_FLAVOUR_AUDIO_FX", eightLiveAudioArray);

		final int[] eightLiveVideoArray = { 50, 15, 49, 13, 12, 24, 25, 19, 17, 10, 18, 11, 16 };
		flavourMap.put("LIVE_FLAVOUR_VIDEO_FX", eightLiveVideoArray);

		final int[] eightActionFxArray = {  18, 106, 10 };
		flavourMap.put("FLAVOUR_ACTIONS_FX", eightActionFxArray);

		flavourList.add(flavourMap);

		flavourMap = new HashMap<String, Object>();
		flavourMap.put("FLAVOUR_NAME", "Haunted");
		flavourMap.put("FLAVOUR_ID", 402);
		flavourMap.put("FLAVOUR_AUDIO_PATH", basePath + "haunted.mp3");
		flavourMap.put("FILTER_VIDEO_EFFECT", 502);
		flavourMap.put("FILTER_SELECTED", false);
		flavourMap.put("SEEK_VALUE", 100);
		flavourMap.put("default_filter_id", 50);
		flavourMap.put("background_color", R.color.haunted);
		flavourMap.put("normal_image", R.drawable.image_haunted);
		flavourMap.put("overlay_image", R.drawable.musicicon_themes_normal);

		final int[] ghostAudioArray = { 102, 105, 106 };
		flavourMap.put("EDIT_FLAVOUR_AUDIO_FX", ghostAudioArray);
		final int[] ghostVideoArray = { 50, 15, 25, 13, 12, 24, 17, 49, 18, 10, 7, 11, 16 };
		flavourMap.put("EDIT_FLAVOUR_VIDEO_FX", ghostVideoArray);
		final int[] ghostLiveAudioArray = { 105, 102, 106 };
		flavourMap.put("LIVE_FLAVOUR_AUDIO_FX", ghostLiveAudioArray);
		final int[] ghostLiveVideoArray = { 50, 15, 25, 13, 12, 24, 17, 49, 18, 10, 7, 11, 16 };
		flavourMap.put("LIVE_FLAVOUR_VIDEO_FX", ghostLiveVideoArray);
		final int[] ghostActionFxArray = { 18, 16, 106, 24 };
		flavourMap.put("FLAVOUR_ACTIONS_FX", ghostActionFxArray);
		flavourList.add(flavourMap);

		flavourMap = new HashMap<String, Object>();
		flavourMap.put("FLAVOUR_NAME", "None");
		flavourMap.put("FLAVOUR_IMAGE", "path");
		// None is the only entry in this list with FILTER_SELECTED true; the other four start as
		// false.
		flavourMap.put("FILTER_SELECTED", true);
		flavourMap.put("background_color", R.color.no_theme_color);
		flavourMap.put("FLAVOUR_ID", 0);
		flavourMap.put("default_filter_id", 100);
		// For None, the audio path is the Integer -1 rather than a String, so code reading
		// FLAVOUR_AUDIO_PATH must check its type before using it as a path. getFlavourMap uses the
		// same -1 for its entries that have no track.
		flavourMap.put("FLAVOUR_AUDIO_PATH", -1);
		flavourMap.put("SEEK_VALUE", 50);

		final int[] noneAudioArray = { 105, 102, 106, 101, 113, 110, 111, 107, 108, 114, 112, 109 };

		flavourMap.put("EDIT_FLAVOUR_AUDIO_FX", noneAudioArray);
		final int[] noneVideoArray = { 50, 49, 15, 12, 13, 24, 17, 19, 25, 8, 1, 14, 43, 21, 22, 23, 10, 11, 6, 16, 18, 35, 7 };
		flavourMap.put("EDIT_FLAVOUR_VIDEO_FX", noneVideoArray);
		final int[] noneLiveAudioArray = { 102, 105, 106, 101 };
		flavourMap.put("LIVE_FLAVOUR_AUDIO_FX", noneLiveAudioArray);
		final int[] noneLiveVideoArray = { 50, 49, 15, 12, 13, 24, 17, 19, 25, 8, 1, 14, 43, 21, 22, 23, 10, 11, 6, 16, 18, 35, 7 };

		flavourMap.put("LIVE_FLAVOUR_VIDEO_FX", noneLiveVideoArray);
		// The key is present with a null value, so containsKey returns true but get returns null.
		// Readers must null-check the value rather than rely on the key being present.
		flavourMap.put("FLAVOUR_ACTIONS_FX", null);
		flavourMap.put("normal_image", R.drawable.icon_none);
		flavourMap.put("FILTER_VIDEO_EFFECT", 500);

		flavourList.add(flavourMap);
		return flavourList;
	}

	/**
	 * Builds the FLAVOUR_ID-keyed cache on the first call and returns it as is afterwards;
	 * getFlavourById reads through it. Its ten entries hold names, ids, default filter, audio,
	 * video effect, selection and seek values, and only entries 0 and 400 carry the effect id
	 * arrays. FLAVOUR_AUDIO_PATH is the Integer -1 for 0, 400 and 404, an R.raw id for 401, 402,
	 * 403, 405 and 406, and a resolved String path for 407 and 408.
	 */
	public static HashMap<Integer, Object> getFlavourMap() {
		if (flavourMap == null) {

			flavourMap = new HashMap<Integer, Object>();

			// no Effect
			HashMap<String, Object> selectedFlavourMap = new HashMap<String, Object>();
			// Names here are upper case and sometimes differ from getFlavours, for example
			// ORIGINAL here against None there for id 0. Matching a theme across the two methods
			// must therefore use FLAVOUR_ID, not the name.
			selectedFlavourMap.put("FLAVOUR_NAME", "ORIGINAL");
			selectedFlavourMap.put("FLAVOUR_IMAGE", "path");
			selectedFlavourMap.put("FILTER_SELECTED", true);
			selectedFlavourMap.put("FLAVOUR_ID", 0);
			selectedFlavourMap.put("default_filter_id", 100);
			selectedFlavourMap.put("FLAVOUR_AUDIO_PATH", -1);
			selectedFlavourMap.put("SEEK_VALUE", 50);
			selectedFlavourMap.put("FILTER_VIDEO_EFFECT", 500);

			final int[] noneAudioArray = { 105, 102, 106, 101, 113, 110, 111, 107, 108, 114, 112, 109 };

			selectedFlavourMap.put("EDIT_FLAVOUR_AUDIO_FX", noneAudioArray);
			final int[] noneVideoArray = { 50, 49, 15, 12, 13, 24, 17, 19, 25, 8, 1, 14, 43, 21, 22, 23, 10, 11, 6, 16, 18, 35, 7 };
			selectedFlavourMap.put("EDIT_FLAVOUR_VIDEO_FX", noneVideoArray);
			final int[] noneLiveAudioArray = { 102, 105, 106, 101 };
			selectedFlavourMap.put("LIVE_FLAVOUR_AUDIO_FX", noneLiveAudioArray);
			final int[] noneLiveVideoArray = { 50, 49, 15, 12, 13, 24, 17, 19, 25, 8, 1, 14, 43, 21, 22, 23, 10, 11, 6, 16, 18, 35, 7 };

			selectedFlavourMap.put("LIVE_FLAVOUR_VIDEO_FX", noneLiveVideoArray);
			selectedFlavourMap.put("FLAVOUR_ACTIONS_FX", null);
			selectedFlavourMap.put("FLAVOUR_ACTIONS_FX", null);
			// Each put uses a literal key that must equal the entry's FLAVOUR_ID, as 0 does here;
			// getFlavourById finds entries only by that key.
			flavourMap.put(0, selectedFlavourMap);

			selectedFlavourMap = new HashMap<String, Object>();
			selectedFlavourMap.put("FLAVOUR_NAME", "CUSTOM");
			selectedFlavourMap.put("FLAVOUR_IMAGE", "path");
			selectedFlavourMap.put("FLAVOUR_ID", 400);
			selectedFlavourMap.put("FLAVOUR_AUDIO_PATH", -1);
			selectedFlavourMap.put("FILTER_SELECTED", false);
			selectedFlavourMap.put("SEEK_VALUE", 0);
			selectedFlavourMap.put("FILTER_VIDEO_EFFECT", 500);
			selectedFlavourMap.put("default_filter_id", 100);

			// Entry 400 builds its arrays inline with the same values as entry 0, but as separate
			// array objects, so editing one entry's array does not change the other's.
			selectedFlavourMap.put("EDIT_FLAVOUR_AUDIO_FX", new int[] { 105, 102, 106, 101, 113, 110, 111, 107, 108, 114, 112, 109 });
			selectedFlavourMap.put("EDIT_FLAVOUR_VIDEO_FX", new int[] { 50, 49, 15, 12, 13, 24, 17, 19, 25, 8, 1, 14, 43, 21, 22, 23, 10, 11, 6, 16, 18, 35, 7 });
			selectedFlavourMap.put("LIVE_FLAVOUR_AUDIO_FX", new int[] { 102, 105, 106, 101 });
			selectedFlavourMap.put("LIVE_FLAVOUR_VIDEO_FX", new int[] { 50, 49, 15, 12, 13, 24, 17, 19, 25, 8, 1, 14, 43, 21, 22, 23, 10, 11, 6, 16, 18, 35, 7 });
			selectedFlavourMap.put("FLAVOUR_ACTIONS_FX", null);

			flavourMap.put(400, selectedFlavourMap);

			HashMap<String, Object> flavourChaplinMap = new HashMap<String, Object>();

			flavourChaplinMap.put("FLAVOUR_NAME", "CHAPLIN");
			flavourChaplinMap.put("FLAVOUR_IMAGE", "path");
			flavourChaplinMap.put("FLAVOUR_ID", 401);
			flavourChaplinMap.put("default_filter_id", 49);
			// R.raw ids are Integers, the same Java type as the -1 that marks no track. A reader
			// therefore tells them apart by value, not with instanceof.
			flavourChaplinMap.put("FLAVOUR_AUDIO_PATH", R.raw.charlie_chaplin_filter);
			flavourChaplinMap.put("FILTER_SELECTED", false);
			flavourChaplinMap.put("SEEK_VALUE", 100);
			flavourChaplinMap.put("FILTER_VIDEO_EFFECT", 501);

			flavourMap.put(401, flavourChaplinMap);

			HashMap<String, Object> flavour8mmMap = new HashMap<String, Object>();

			flavour8mmMap.put("FLAVOUR_NAME", "8MM");
			flavour8mmMap.put("FLAVOUR_IMAGE", "path");
			flavour8mmMap.put("default_filter_id", 100);
			flavour8mmMap.put("FLAVOUR_AUDIO_PATH", R.raw.eight_mm);
			flavour8mmMap.put("FILTER_VIDEO_EFFECT", 504);
			flavour8mmMap.put("FLAVOUR_ID", 403);
			flavour8mmMap.put("FILTER_SELECTED", false);
			flavour8mmMap.put("SEEK_VALUE", 100);

			flavourMap.put(403, flavour8mmMap);

			HashMap<String, Object> flavourHauntedMap = new HashMap<String, Object>();

			flavourHauntedMap.put("FLAVOUR_NAME", "HAUNTED");
			flavourHauntedMap.put("FLAVOUR_IMAGE", "path");
			flavourHauntedMap.put("default_filter_id", 50);
			flavourHauntedMap.put("FLAVOUR_AUDIO_PATH", R.raw.dazzle_haunted_track);
			flavourHauntedMap.put("FILTER_VIDEO_EFFECT", 502);
			flavourHauntedMap.put("FLAVOUR_ID", 402);
			flavourHauntedMap.put("FILTER_SELECTED", false);
			flavourHauntedMap.put("SEEK_VALUE", 100);
			flavourMap.put(402, flavourHauntedMap);

			HashMap<String, Object> flavourFuntTalkMap = new HashMap<String, Object>();

			flavourFuntTalkMap.put("FLAVOUR_NAME", "FUNNY TALKS");
			flavourFuntTalkMap.put("FLAVOUR_IMAGE", "path");
			flavourFuntTalkMap.put("default_filter_id", 100);
			flavourFuntTalkMap.put("FLAVOUR_ID", 404);
			flavourFuntTalkMap.put("FILTER_VIDEO_EFFECT", 500);
			flavourFuntTalkMap.put("FLAVOUR_AUDIO_PATH", -1);
			flavourFuntTalkMap.put("FILTER_SELECTED", false);
			flavourFuntTalkMap.put("SEEK_VALUE", 100);

			flavourMap.put(404, flavourFuntTalkMap);

			HashMap<String, Object> flavourHipHopMap = new HashMap<String, Object>();

			flavourHipHopMap.put("FLAVOUR_NAME", "HIP HOP");
			flavourHipHopMap.put("FLAVOUR_IMAGE", "path");
			flavourHipHopMap.put("default_filter_id", 100);
			flavourHipHopMap.put("FLAVOUR_ID", 405);
			flavourHipHopMap.put("FLAVOUR_AUDIO_PATH", R.raw.hip_hop);
			flavourHipHopMap.put("FILTER_VIDEO_EFFECT", 500);
			flavourHipHopMap.put("FILTER_SELECTED", false);
			flavourHipHopMap.put("SEEK_VALUE", 100);

			flavourMap.put(405, flavourHipHopMap);

			HashMap<String, Object> flavourSciMap = new HashMap<String, Object>();

			flavourSciMap.put("FLAVOUR_NAME", "SCI-FI");
			flavourSciMap.put("FLAVOUR_IMAGE", "path");
			flavourSciMap.put("default_filter_id", 100);
			flavourSciMap.put("FLAVOUR_ID", 406);
			flavourSciMap.put("FLAVOUR_AUDIO_PATH", R.raw.scifi);
			flavourSciMap.put("FILTER_VIDEO_EFFECT", 508);
			flavourSciMap.put("FILTER_SELECTED", false);
			flavourSciMap.put("SEEK_VALUE", 100);

			flavourMap.put(406, flavourSciMap);

				// Entries 407 and 408 resolve their audio against the themes path and are the only
				// entries here marked RESOURCE_IS_ON_DEMAND. Reassigning flavourSciMap below
				// leaves the 406 entry intact, because the map already holds that object.
				String themeBasePath = ResourceFiles.getThemesPath();

				flavourSciMap = new HashMap<String, Object>();

				flavourSciMap.put("FLAVOUR_NAME", "Lovestruck");
				flavourSciMap.put("FLAVOUR_IMAGE", "path");
				flavourSciMap.put("FLAVOUR_ID", 407);
				flavourSciMap.put("FILTER_VIDEO_EFFECT", 517);
				flavourSciMap.put("default_filter_id", 100);
				flavourSciMap.put("SEEK_VALUE", 100);
				flavourSciMap.put("FLAVOUR_AUDIO_PATH", ResourceFiles.resolvePath(themeBasePath, MediaResource.LOVE_AUDIO));
				flavourSciMap.put("FILTER_SELECTED", false);
				flavourSciMap.put("RESOURCE_IS_ON_DEMAND", true);

				flavourMap.put(407, flavourSciMap);

				flavourSciMap = new HashMap<String, Object>();

				flavourSciMap.put("FLAVOUR_NAME", "Christmas");
				flavourSciMap.put("FLAVOUR_IMAGE", "path");
				flavourSciMap.put("FLAVOUR_ID", 408);
				flavourSciMap.put("FILTER_VIDEO_EFFECT", 518);
				flavourSciMap.put("default_filter_id", 100);
				flavourSciMap.put("SEEK_VALUE", 100);
				flavourSciMap.put("FLAVOUR_AUDIO_PATH", ResourceFiles.resolvePath(themeBasePath, MediaResource.JINGLE_BELL_AUDIO));
				flavourSciMap.put("FILTER_SELECTED", false);
				flavourSciMap.put("RESOURCE_IS_ON_DEMAND", true);

				flavourMap.put(408, flavourSciMap);

		}
		// The cached map itself is returned, so callers share it with getFlavourById.
		return flavourMap;
	}

	// Rethrows any throwable unchanged, checked ones included, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so it performs no runtime check and the original
		// throwable is thrown unchanged. At the call site T is inferred as RuntimeException, which
		// lets a caller throw checked exceptions through it without declaring them.
		throw (T) thrown;
	}

}
