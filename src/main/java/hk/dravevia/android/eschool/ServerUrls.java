/*
 * Holds shared gallery, school and alumni URLs and server paths. The starting value 0 also serves
 * as the default.
 */
package hk.dravevia.android.eschool;

public abstract class ServerUrls {

	public static final Integer INITIAL_VALUE = 0;
	/**
	 * Refers to the same boxed value as INITIAL_VALUE, so both are 0.
	 */
	public static final Integer DEFAULT_VALUE = INITIAL_VALUE;

	/**
	 * These fields are not final, so any code can reassign them at run time, and every reader then
	 * sees the new value.
	 */
	public static String GALLERY_ROOT_URL = "https://gallery.app-portal.example/";
	public static String GALLERY_BASE_URL = "https://gallery.app-portal.example/";
	/**
	 * The path constants start with "/" and are relative, so they need a base URL in front of
	 * them.
	 */
	public static String ADMIN_THUMB_PATH = "/appgallery/admin/upload_thumb/";
	public static String PARENT_VIDEO_THUMB_PATH = "/parent/video/upload_thumb/";
	public static String ADMIN_UPLOAD_PATH = "/appgallery/admin/upload/";
	public static String SCHOOL_WEB_URL = "http://www.app-portal.example/";
	public static String PARENT_FILES_PATH = "/parent/files/slp/";
	public static String PARENT_COMMAND_PATH = "/parent_api/command.php";
	public static String ALUMNI_MESSAGE_LIST_URL = "https://www.app-portal.example/alumni/login_api/fetch_message_list.php";
	public static String ALUMNI_MESSAGE_ITEM_URL = "https://www.app-portal.example/alumni/login_api/fetch_message_item.php";

}
