/*
 * Plain serializable data holder for a signed-in user's server, credentials, page URLs and button
 * lists; UserModel fills it from JSON and saves part of it to shared preferences.
 */
package cc.zalvania.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class User implements Serializable{
	public String server = "http://www.campus-portal.example";
	public String userName;//用户名
	public String password;//密码
	public String mainUrl;//老版本
	public String mailUrl;//消息提醒
	public String menuUrl;//菜单
	public String userUrl;//用户
	public String qrCodeUrl;//二维码签到
	public String msgDetailUrl;//消息详情
	public String upgradeUrl;//老版升级
	public String circleUrl;//朋友圈地址
	public String attendanceUrl;//考勤地址
	public String clientID;//推送clientID
	public String cookieStr;//cookie
	public String roleId;//用户角色
	public String isArrange;//是否要考勤
	public String informationUrl;//资料库
	public String attendanceTitle;//考勤标题
	public boolean ringAble;
	public boolean vibrateAble;
	/**
	 * Both flags are static, so they are shared across the process and are not written by Java
	 * serialization or by Gson's default JSON handling.
	 */
	public static boolean isLogin = false;//是否完成了认证
	public static boolean hasMainActivity = false;//是否载入了主界面
	public ArrayList<ButtonData> buttonData = new ArrayList<>();
	public ArrayList<ButtonData> topData = new ArrayList<>();
	
	public static class ButtonData implements Serializable {
		public String title;
		public String url;
		public String icon;
		public String activeIcon;
		
		public ButtonData(){}
	}
}
