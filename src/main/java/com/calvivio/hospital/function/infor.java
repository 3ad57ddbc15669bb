/*
 * Holds app-wide static settings: server addresses for the article list, article detail and submit
 * endpoints, a page size of 20, a fixed SD-card folder, and a helper that returns the external
 * storage root path.
 */
package com.calvivio.hospital.function;

import android.os.Environment;

import java.io.File;
import java.util.List;

//全局的一些数据信息
public class infor{
	public static List<String> picSdPath;//图片在sd卡上的路径
	
	//数据远程服务器地址
	public static String urlItem="http://service.example/pl/artlist.aspx";
	public static String urlDetail="http://service.example/pl/article.aspx";
	public static String urlSubmit="http://service.example/pl/Adds.aspx";
	public static int itemCount=20;
	public static String sdFolderPath="/mnt/sdcard/pic_Tc_medical_temp/";
	
	public static String getSDPath(){ 
		File sdDir=null; 
		boolean sdCardExist=Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);//判断sd卡是否存在 
		if(sdCardExist) {                               
			sdDir=Environment.getExternalStorageDirectory();//获取根目录
		}
		return sdDir.toString(); 
	} 
	
}
