/*
 * Checked exception whose getMessage always returns the fixed text "bad content".
 */
package com.calvivio.hospital.exception;

/** 
*
* 类名称：新闻列数据格式异常
*/
public class NoColumnException extends Exception {
	
	private static final long serialVersionUID = -8794371345746390129L;
	
	public String getMessage() {
		return "bad content";
	}
	
	
}
