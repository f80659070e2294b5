/*
 * Lists template codes for verification actions; each action has a _phone and an _email variant
 * that differ only in value.
 */
package com.valsalio.didi.contents;

/**
 * The numbers after user_ do not follow the declaration order, and the phone code is not always
 * the lower one (bind_phone_phone is user_34, bind_phone_email is user_33). Always pick a code by
 * its constant, never by arithmetic on the number.
 */
public class TemplateCode {

	/**
	 * 注册
	 */
	public final static String register_phone = "user_2";
	public final static String register_email = "user_3";
	/**
	 * 登录
	 */
	public final static String login_phone = "user_6";
	public final static String login_email = "user_7";
	/**
	 * 找回登录密码
	 */
	public final static String find_back_login_pwd_phone = "user_8";
	public final static String find_back_login_pwd_email = "user_9";
	/**
	 * 修改登录密码
	 */
	public final static String change_login_pwd_phone = "user_11";
	public final static String change_login_pwd_email = "user_12";
	/**
	 * 设置支付密码
	 */
	public final static String set_pay_pwd_phone = "user_14";
	public final static String set_pay_pwd_email = "user_15";
	/**
	 * 修改支付密码（和用户无关）
	 */
	public final static String change_pay_pwd_phone = "user_20";
	public final static String change_pay_pwd_email = "user_21";
	/**
	 * 绑定手机（老手机，新手机）
	 */
	public final static String bind_phone_phone = "user_34";
	public final static String bind_phone_email = "user_33";
	
	/**
	 * A pair distinct from bind_phone_*, so the change flow and the first-time bind never share a
	 * template code.
	 */
	public final static String change_bind_phone_phone = "user_37";
	public final static String change_bind_phone_email = "user_36";
	
	/**
	 * 绑定邮箱（老邮箱，新邮箱）
	 */
	public final static String bind_email_phone = "user_39";
	public final static String bind_email_email = "user_40";
	
	public final static String change_bind_email_phone = "user_42";
	public final static String change_bind_email_email = "user_43";

	/**
	 * A pair without a description; only the constant names identify its flow.
	 */
	public final static String google_phone = "user_45";
	public final static String google_email = "user_46";

	/**
	 * api管理
	 */
	public final static String look_api_phone = "user_56";
	public final static String look_api_email = "user_57";

	public final static String reset_api_phone = "user_58";
	public final static String reset_api_email = "user_59";

	public final static String delete_api_phone = "user_61";
	public final static String delete_api_email = "user_62";

	/**
	 * Declared after the other api pairs but numbered lower (user_53, user_54), another case where
	 * position does not follow value.
	 */
	public final static String add_api_phone = "user_53";
	public final static String add_api_email = "user_54";

}
