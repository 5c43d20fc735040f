/*
 * Maps resource paths, application property keys and record store names into a separate namespace
 * for each index from 1 to 5. Each numbered public method fixes its index and hands the value to
 * one of three private builders. The resource and record store builders return values that already
 * carry their prefix unchanged, so rewriting a value twice gives the same result as rewriting it
 * once. The open-record-store methods also open the store under the rewritten name, while the
 * delete methods only return that name.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class BundleManager {
	private static String buildResourcePath(final int index, String resource) {
		// For index 3 this gives "/bundle_res_3".
		final String bundlePath = new StringBuffer("/bundle_res_").append(index).toString();

		// Makes the path start with one slash: "img.png" and "//img.png" both become "/img.png".
		if (!resource.startsWith("/")) {
			resource = new StringBuffer("/").append(resource).toString();
		} else if (resource.startsWith("//")) {
			resource = resource.substring(1);
		}

		// Adds the folder only when it is absent, so "/img.png" becomes "/bundle_res_3/img.png"
		// and "/bundle_res_3/img.png" stays as it is.
		if (!resource.startsWith(bundlePath)) {
			resource = new StringBuffer().append(bundlePath).append(resource).toString();
		}

		// The manifest is served from the bundle's stored copy
		if (resource.endsWith("META-INF/MANIFEST.MF")) {
			// Any path ending in the manifest name, such as "/META-INF/MANIFEST.MF", becomes
			// "/bundle_res_3/manifest.old".
			resource = new StringBuffer().append(bundlePath).append("/manifest.old").toString();
		}
		return resource;
	}

	/**
	 * Modify an application's reference to a JAD attribute into a reference specific to the application.
	 * Attributes shared by all bundled applications are returned unchanged.
	 */
	private static String buildJadParam(final int bundleIndex, String key) {
		// For index 2 this gives "BundleApp2-".
		final String prefix = new StringBuffer("BundleApp").append(bundleIndex).append("-").toString();

		if (key.equals("MIDlet-Jar-URL") || key.equals("MIDlet-Jar-Size") || key.equals("MicroEdition-Configuration") || key.equals("MicroEdition-Profile")
				|| key.startsWith("Nokia-MIDlet-") || key.startsWith("LGE-") || key.startsWith("SEMC-") || key.equals("Navi-Key-Hidden")
				|| key.equals("MIDlet-Touch-Support") || key.equals("MIDlet-ScreenMode") || key.equals("MIDlet-Screen-Mode") || key.equals("MIDlet-Landscape-Support")
				|| key.equals("MIDlet-Scaleup-Support") || key.equals("UseNativeTextButtons") || key.equals("ReverseSoftkeys") || key.equals("UseNativeCommands")
				|| key.equals("progressive_download") || key.equals("MVM-Pause-Background") || key.equals("Content-Folder") || key.equals("Content-ID")
				|| key.equals("FlipInsensitive") || key.startsWith(prefix)) {
			// A key that already starts with the prefix is also returned as it is, so rewriting it
			// again adds nothing.
			return key;
		}

		if (key.startsWith("MIDlet-")) {
			// Strips the 7-character "MIDlet-" prefix, so "MIDlet-Name" with index 2 becomes
			// "BundleApp2-Name", while "Score" becomes "BundleApp2-Score".
			key = key.substring(7, key.length());
		}
		return new StringBuffer().append(prefix).append(key).toString();
	}

	/**
	 * Prefix a record store name with the bundle index; long names lose their first characters to the prefix.
	 */
	private static String buildRecordStoreName(final int index, final String recordStoreName) {
		// For a one-digit index the prefix is 3 characters, such as "b1_".
		final String prefix = new StringBuffer("b").append(index).append("_").toString();
		if (!recordStoreName.startsWith(prefix)) {
			// For a combined length of 28 or more, the name's first characters are dropped to make
			// room, keeping its length. A 26-character name with "b1_" totals 29, so its first 3
			// characters give way and the result is still 26 characters. Shorter names simply get
			// the prefix.
			return (prefix.length() + recordStoreName.length() >= 28) ?
				new StringBuffer().append(prefix).append(recordStoreName.substring(prefix.length(), recordStoreName.length())).toString() :
				new StringBuffer().append(prefix).append(recordStoreName).toString();
		}
		// A name that already has the prefix is kept, so a name rewritten twice reaches the same
		// store.
		return recordStoreName;
	}

	// Replacements for RecordStore
	public static RecordStore rewriteOpenRecordStore(final int index, final String recordStoreName, final boolean create) throws RecordStoreException {
		// Any RecordStoreException from opening the renamed store reaches the caller unchanged.
		return RecordStore.openRecordStore(buildRecordStoreName(index, recordStoreName), create);
	}

	// Replacements for resource paths
	public static String rewriteResource1(final String resource) {
		// Each numbered method below fixes the index for one namespace and delegates with the
		// argument unchanged.
		return buildResourcePath(1, resource);
	}
	public static String rewriteResource2(final String resource) {
		return buildResourcePath(2, resource);
	}
	public static String rewriteResource3(final String resource) {
		return buildResourcePath(3, resource);
	}
	public static String rewriteResource4(final String resource) {
		return buildResourcePath(4, resource);
	}
	public static String rewriteResource5(final String resource) {
		return buildResourcePath(5, resource);
	}

	// Replacements for getAppProperty(
	public static String rewriteJadParam1(final String key) {
		return buildJadParam(1, key);
	}
	public static String rewriteJadParam2(final String key) {
		return buildJadParam(2, key);
	}
	public static String rewriteJadParam3(final String key) {
		return buildJadParam(3, key);
	}
	public static String rewriteJadParam4(final String key) {
		return buildJadParam(4, key);
	}
	public static String rewriteJadParam5(final String key) {
		return buildJadParam(5, key);
	}

	// Replacements for openRecordStore(
	public static RecordStore rewriteOpenRecordStore1(final String recordStoreName, final boolean create) throws RecordStoreException {
		return rewriteOpenRecordStore(1, recordStoreName, create);
	}
	public static RecordStore rewriteOpenRecordStore2(final String recordStoreName, final boolean create) throws RecordStoreException {
		return rewriteOpenRecordStore(2, recordStoreName, create);
	}
	public static RecordStore rewriteOpenRecordStore3(final String recordStoreName, final boolean create) throws RecordStoreException {
		return rewriteOpenRecordStore(3, recordStoreName, create);
	}
	public static RecordStore rewriteOpenRecordStore4(final String recordStoreName, final boolean create) throws RecordStoreException {
		return rewriteOpenRecordStore(4, recordStoreName, create);
	}
	public static RecordStore rewriteOpenRecordStore5(final String recordStoreName, final boolean create) throws RecordStoreException {
		return rewriteOpenRecordStore(5, recordStoreName, create);
	}

	// Replacements for deleteRecordStore(
	public static String rewriteDeleteRecordStore1(final String recordStoreName) {
		// Only returns the rewritten name; no record store is deleted here.
		return buildRecordStoreName(1, recordStoreName);
	}
	public static String rewriteDeleteRecordStore2(final String recordStoreName) {
		return buildRecordStoreName(2, recordStoreName);
	}
	public static String rewriteDeleteRecordStore3(final String recordStoreName) {
		return buildRecordStoreName(3, recordStoreName);
	}
	public static String rewriteDeleteRecordStore4(final String recordStoreName) {
		return buildRecordStoreName(4, recordStoreName);
	}
	public static String rewriteDeleteRecordStore5(final String recordStoreName) {
		return buildRecordStoreName(5, recordStoreName);
	}
}
