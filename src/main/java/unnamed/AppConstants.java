package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
*This interface implements constants for app
*which are universal or re-useable
*/
public interface AppConstants {

	/**Facebook user read 
	 * permissions*/
	public static final String[] FB_PERMISSIONS = {
		"basic_info",
        "user_birthday",
        "email",
        "user_likes",
        "user_status",
        "public_profile",
        "user_friends",
        "user_relationships",/*User's relationship information:family and relationship,
         *  and relationship status information*/
	};
	
	/**
	 * Interface fields are implicitly public static final, so even mapList cannot be reassigned.
	 * The maps and list stay mutable, are shared process-wide, and have no synchronization.
	 */
	public static final HashMap<Integer, String> idToName = new HashMap<Integer, String>();
	
	public static final HashMap<String, Integer> nameToId = new HashMap<String, Integer>();
	
	public static final Locale LOCALE_UK = new Locale("en", "UK");
	public static final Locale LOCALE_HINDI = new Locale("hi","HI");
	public static final Locale LOCALE_ARABIC = new Locale("ar","AR");
	
	public static final java.util.HashMap<String,String> stringCache = new java.util.HashMap<String,String>();
	public static ArrayList<HashMap<String, String>> mapList = new ArrayList<HashMap<String, String>>();

}
