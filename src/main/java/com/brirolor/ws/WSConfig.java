package com.brirolor.ws;

/**
 * Declares no methods, so nothing here needs an instance or an initialization order.
 */
public interface WSConfig {

	/***********************************
	 * # 配置NAMESPACE 和 WebService访问地址
	 ***********************************/

	// 目前运行的
	static final String DEFAULT_DOMAIN = "www.service-host.example";

	/**
	 * The trailing slash matters because callers append the method name directly. Without it,
	 * NAMESPACE + "SearchNews" would run the host and method name together in the SOAP action.
	 */
	static final String NAMESPACE = "http://www.service-host.example/"; // 命名空间 规则：http://www.IP地址或域名/

	/**
	 * Holds the same string as NAMESPACE, so switching between the two constants changes nothing
	 * on the wire.
	 */
	static final String TUANGOU_NAMESPACE = "http://www.service-host.example/";

	/**
	 * Also equal to NAMESPACE.
	 */
	static final String WuYeNAMESPACE = "http://www.service-host.example/";

	/**
	 * Every path constant starts with "/" and has no host, so it must be appended to a scheme and
	 * domain such as DEFAULT_DOMAIN to form the url passed to the helper.
	 */
	static final String ADDRESS_PATH = "/WebService/CRMService.asmx"; // WEB服务访问地址

	/**
	 * Has the same value as WUYE_PATH, so both names reach the same endpoint.
	 */
	static final String HD_PATH = "/WebService/PropertyManageService.asmx";

	/**
	 * The casing of each path is sent exactly as written here. This one uses lowercase
	 * "webservice" and WS_PATH uses "Webservice", so keep the strings as they are when editing.
	 */
	static final String NEWS_PATH = "/webservice/ForNews/NewWebService.asmx"; // WEB服务访问地址

	static final String TG_PATH = "/WebService/HouseGroupBuyService.asmx";

	static final String WUYE_PATH = "/WebService/PropertyManageService.asmx";

	/**
	 * Combine this with a method name only if that method is published by this particular .asmx
	 * endpoint; the method constants carry no record of which path they belong to.
	 */
	static final String WS_PATH = "/Webservice/UHomeHouse_Service.asmx";

	/***********************************
	 * WEB服务中的方法名
	 ***********************************/
	static final String METHOD_NAME_PROVIDER = "SearchProvider";

	/**
	 * Each method string must match the server's operation name character for character, because
	 * it becomes both the request element name and the tail of the SOAP action.
	 */
	static final String METHOD_NAME_PROVIDERTYPE = "SearchProviderTypeByCommunity";

	static final String MERHOD_NAME_GOODS = "SearchMerchandiseByProvider";

	static final String MERHOD_NAME_SEARCHMERCHANDISE = "SearchMerchandiseByMerID";

	static final String MERHOD_NAME_SHOPPINGCART = "SearchShoppingCart";

	static final String MERHOD_NAME_SEARCHROOMS = "SearchRooms";

	/**
	 * Has the same value as MERHOD_NAME_SUBMITSHOP, so cart submission and shop submission call
	 * one remote operation.
	 */
	static final String MERHOD_NAME_SUBMITCART = "SubmitShoppingCart";

	static final String MERHOD_NAME_INSERTSHOPPINGCART = "InsertShoppingCart";

	static final String MERHOD_NAME_TOLOGOUT = "ToLogOut";

	static final String METHOD_NAME_LOGIN = "ToLogin";

	static final String METHOD_NAME_GET_AD = "GetAdByProID";

	/**
	 * The value, not the constant's name, is what gets sent. Keep the string spelled exactly as it
	 * is even though it differs from the name.
	 */
	static final String MERHOD_NAME_GETINFORMATIONTYPE = "GetInfomationType";

	static final String MERHOD_NAME_GETINFORMATION = "GetInfomation";

	static final String MERHOD_NAME_SHOPLIST = "SearchShopList";

	static final String MERHOD_NAME_SHOPDETAIL = "SearchShopDetail";

	/**
	 * Equal to MERHOD_NAME_SUBMITCART.
	 */
	static final String MERHOD_NAME_SUBMITSHOP = "SubmitShoppingCart";

	static final String MERHOD_NAME_SEARCHNEWS = "SearchNews"; // 查询新闻的方法名

	static final String MERHOD_NAME_SEARCHPREFERENTIAL = "SearchPreferential";

	static final String MERHOD_NAME_GetAppMCSignUp = "GetAppMCSignUp";
	static final String MERHOD_NAME_JoinMovementCall = "JoinMovementCall"; // 参加活动
																			// 报名
	static final String MERHOD_NAME_QuitMovementCall = "QuitMovementCall"; // 不参加活动
																			// 报名
	static final String MERHOD_NAME_EditJoinMovementCallNum = "EditJoinMovementCallNum"; // 修改参加活动的人数
	/**
	 * The underscore belongs to the remote method name and is sent as written.
	 */
	static final String MERHOD_NAME_Get_Date = "Get_Date";
	static final String MERHOD_NAME_GetMovementCall = "GetMovementCall";
	/**
	 * Pairs with MERHOD_NAME_GetMovementCall; the Total variant is a separate remote operation.
	 */
	static final String MERHOD_NAME_GetMovementCallTotal = "GetMovementCallTotal";
	static final String MERHOD_NAME_GetUserInformation = "GetUserInformation";
	static final String MERHOD_NAME_GetReprotRepairType = "GetReprotRepairType";
	static final String MERHOD_NAME_GetUserReprotRepair = "GetUserReprotRepair";
	/**
	 * The trailing 2 is part of the operation name, so this is a different remote method from any
	 * without the suffix.
	 */
	static final String MERHOD_NAME_UserReprotRepair2 = "UserReprotRepair2";

	static final String MERHOD_NAME_SEARCHDEVALLINFO = "SearchDevAllInfo";// 综合信息

	static final String MERHOD_NAME_SEARCHWARLOG = "SearchWarLog";

	/**************************************************
	 * 投诉表扬部分开始
	 **************************************************/

	/**
	 * 投诉建议
	 */
	public final static String MERHOD_NAME_GetFeedback = "GetFeedback";
	/**
	 * 投诉建议
	 */
	public final static String MERHOD_NAME_GetFeedback2 = "GetFeedback2";
	/**
	 * 投诉建议
	 */
	public final static String MERHOD_NAME_UserFeedbackOver = "UserFeedbackOver";
	/**
	 * 投诉建议
	 */
	public final static String MERHOD_NAME_AddFeedback = "AddFeedback";

	/**
	 * Separate operation from AddFeedback; the two are not interchangeable.
	 */
	public final static String MERHOD_NAME_AddFeedbackAnswer = "AddFeedbackAnswer";

	/**
	 * Sits in the complaint and praise group between the block markers above and below.
	 */
	public final static String MERHOD_NAME_UserFeedbackEstimation = "UserFeedbackEstimation";

	/**
	 * 回复
	 */
	public final static String MERHOD_NAME_GetPOFBAnswer = "GetPOFBAnswer";

	/**
	 * 满意度评价
	 */
	public final static String MERHOD_NAME_UserReprotRepairEstimation = "UserReprotRepairEstimation";

	/**************************************************
	 * 投诉表扬部分结束
	 **************************************************/

	static final String MERHOD_NAME_DELETECART = "DeleteShoppingCart"; // 删除购物车中的商品，调用的是购物车删除

	/**
	 * The Chinese note says it changes room information.
	 */
	static final String MERHOD_NAME_UPDATEHOUSEINFO = "UpdateHouseInfo"; // 修改房间信息

	static final String MERHOD_NAME_UPDATEHOUSEPWD = "UpdateHousePwd";

	static final String MERHOD_NAME_GetPropertyCompany = "GetPropertyCompany";

	static final String MERHOD_NAME_GetPropertyCompanyPersonnel = "GetPropertyCompanyPersonnel";

	/**
	 * Companion to MERHOD_NAME_GetPropertyCompanyPersonnel; a separate call on the server.
	 */
	static final String MERHOD_NAME_GetPropertyCompanyPersonnelTotal = "GetPropertyCompanyPersonnelTotal";

	static final String MERHOD_NAME_SEARCHSCENEMODE = "SearchSceneMode"; // 调用智能家居场景方法

	static final String MERHOD_NAME_SEARCHEQUIPMENT = "SearchEquipment"; // 查询智能家居设备

	static final String MERHOD_NAME_SEARCHCURHOUSECURRENCY = "SearchCurHouseCurrency"; // 遥控器

	static final String MERHOD_NAME_SEARCHEQUIPMENTFORU9 = "SearchEquipmentForU9";

	static final String MERHOD_NAME_SEARCHFORDPJK = "SearchEquipmentForSPJK";

	static final String MERHOD_NAME_CONTROLSENCE = "ControlSence"; // 场景控制方法

	static final String MERHOD_NAME_CONTROLSONDEV = "ControlSonDev"; // 单个'设备'控制设备方法

	static final String MERHOD_NAME_DELETEEQUIPMENT = "DeleteEquipment"; // 删除单个设备

	static final String MERHOD_NAME_AfreshSendGBBSN = "AfreshSendGBBSN"; // 调用国标手机登录凭证重传的方法

	// 在售二手商品的相关接口

	/** 发布服务 **/
	static final String MERHOD_NAME_SearchListGBType = "SearchListGBType";
	/** 默认发布服务下标签 **/
	static final String MERHOD_NAME_SearchListGBTypeInfo = "SearchListGBTypeInfo";
	/** 发布商品 **/
	static final String MERHOD_NAME_add_GBBuy2 = "add_GBBuy2";
	/**
	 * Has no doc comment; SearchGBInfo2 and SearchGBInfo3 are distinct remote methods.
	 */
	static final String MERHOD_NAME_SearchGBInfo2 = "SearchGBInfo2";
	/** 根据用户ID获取商品 **/
	static final String MERHOD_NAME_SearchGBBuyByUserID = "SearchGBBuyByUserID";
	/**
	 * The constant's name contains "CO_AutoID", but the value sent is "SearchGBInfoByCOAutoID"
	 * with no underscore.
	 */
	static final String MERHOD_NAME_SearchGBInfoByCO_AutoID = "SearchGBInfoByCOAutoID";
	/** 二手商品计数 **/
	static final String MERHOD_NAME_SearchGBBuyCount = "SearchGBBuyCount";
	/** 获取某个二手商品信息 **/
	static final String MERHOD_NAME_SearchGBInfoByCOAutoID2 = "SearchGBInfoByCOAutoID2";
	/**
	 * Another variant in the second-hand goods group, separate from SearchGBInfo2.
	 */
	static final String MERHOD_NAME_SearchGBInfo3 = "SearchGBInfo3";

	/**************************************************
	 * 连锁业务部分开始
	 **************************************************/
	final static String MERHOD_NAME_getPOAppraiseOption = "getPOAppraiseOption";

	/**
	 * 获取评分等级（星星）
	 */
	final static String MERHOD_NAME_GetPOAppraiseGrade = "GetPOAppraiseGrade";

	/**
	 * 满意度评价提交
	 */
	final static String MERHOD_NAME_AddAppraise = "AddAppraise";

	/**
	 * 满意度评价修改
	 */
	final static String MERHOD_NAME_UpdateAppraise = "UpdateAppraise";

	/**
	 * 满意度评价获取
	 */

	final static String MERHOD_NAME_GetAppraise = "GetAppraise";

	/**************************************************
	 * 连锁业务部分结束
	 **************************************************/

	/**************************************************
	 * 粉嶺租赁詢問地址
	 **************************************************/

	final static String MERHOD_NAME_SearchArea = "SearchArea";

	/**************************************************
	 * 管理员登录
	 **************************************************/
	static final String MERHOD_NAME_UserLogin = "UserLogin";
	/**
	 * Sent verbatim, including the underscores and the "_T" suffix. It is a different operation
	 * from METHOD_NAME_SEARCH_CONUT.
	 */
	static final String METHOD_NAME_SEARCH_CONUT_T = "Search_Conut_T";

	/**
	 * The SEARCH_ part of the constant's name does not appear in the value sent.
	 */
	static final String METHOD_NAME_SEARCH_GETALLROOMBYCOMMUNITYID = "GetAllRoomByCommunityID";

	static final String METHOD_NAME_SEARCH_UPDATESHOPLISTSTATE = "UpdateShopListState";

	/**
	 * Distinct from the "_T" variant above.
	 */
	static final String METHOD_NAME_SEARCH_CONUT = "Search_Conut";

	/**
	 * This constant and the two after it share the "BD_" prefix and the Loginname_BDName suffix,
	 * differing only in Check, Add and Del.
	 */
	static final String METHOD_NAME_BD_CHECKLOGINNAME_BDNAME = "BD_CheckLoginname_BDName";

	static final String METHOD_NAME_BD_ADDLOGINNAME_BDNAME = "BD_AddLoginname_BDName";

	static final String METHOD_NAME_BD_DELLOGINNAME_BDNAME = "BD_DelLoginname_BDName";

	/**
	 * Differs from MERHOD_NAME_UPDATEORDERSTATE only by the trailing 1, and the two name separate
	 * server operations.
	 */
	static final String METHOD_NAME_SEARCH_UPDATEORDERSTATE1 = "UpdateOrderState1";

	/** 水电缴费 **/
	static final String MERHOD_NAME_UPDATEORDERSTATE = "UpdateOrderState";

	/**************************************************
	 * 报修表扬
	 **************************************************/

	public final static String MERHOD_NAME_UserReprotRepairEnd = "UserReprotRepairEnd";

	/**
	 * Belongs to the repair group opened by the block comment above, next to UserReprotRepairEnd.
	 */
	public final static String MERHOD_NAME_UserReprotRepairEdit = "UserReprotRepairEdit";

}
