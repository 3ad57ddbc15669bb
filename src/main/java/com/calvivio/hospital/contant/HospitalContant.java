/*
 * Keeps app-wide settings in public static fields: storage path slots that stay null until some
 * code assigns them, a debug flag, two application IDs for server requests, response codes, and
 * string keys for preferences and tables.
 */
package com.calvivio.hospital.contant;

/**
 * 常量
 *
 */
public class HospitalContant {

	/** 基础路径 */
	public static String RootPath = null;
	
	/** 缓存路径  */
	public static String CachePath = null;
	
	/** 图片缓存路径 */
	public static String PicPath = null;
	
	/** 文件下载  */
	public static String DownloadPath = null;
	
	/** 调试 */
	public static boolean debug = true;
	
	/** 请求服务器应用ID */
	public static int aid = 3;
	
	/** 资讯应用ID */
	public static int aids = 4;
	
	/** 回应OK */
	public static final int MSG_OK = 0;
	
	/** 回应ERROR */
	public static final int MSG_ERROR = -1;
	
	/** 资讯设置key */
	public static String NewsPref = "newsset";
	
	/** 推送更新key */
	public static String NewsPushPrefKey = "pushset";
	
	/** 皮肤更新key */
	public static String NewsSkinPrefKey = "skinset";
	
	/** 新闻浏览的页面字体大小和滚动的条目位置的Key */
	public static String NewsBrowserFontSizePositionPrefKey = "fontsizepositionset";

	/**
	 * These four are plain non-final strings, so any caller can reassign them; each holds a name
	 * prefixed with t_.
	 */
	public static String KeyDepartment = "t_yyghdepartment";
	
	public static String KeyDoctor = "t_yydoctorinfo";
	
	public static String KeyRelation = "t_doctorAnddepartmentRelation";
	
	public static String KeySchedulingTab = "t_schedulingtab";
}
