/*
 * Holds constants shared across the app: the log tag, request parameter names, servlet names sent
 * together with the server base address, result codes returned by the servlets, folder names under
 * external storage, bundle and broadcast keys, and message texts. The result codes are not unique
 * across servlets, so a code only has a meaning next to the servlet that sent it.
 */
package ui.util;

/**
 * 开发自动化通用名称
 */

public class StringNamesUtil {
    /**
     * Tag used by the Log.d calls in these utilities, such as the log-name listing in FileUtils
     * and the error codes of the update checker.
     */
    public static final String TAG = "cq";//log打印调试标识

    public static final String AUTO_LOAD = "auto_load";//自启动
    public static final String SERVER_URL = "server_url";//自启动中的服务器地址

    //服务器数据存储常量
    public static final String MAC = "mac";
    public static final String DEVICE_NO = "deviceNo";
    public static final String MARK = "mark";
    public static final String MARK_INFO = "markInfo";

    //服务器基本url的配置项
    public static final String COMMON_URL_SERVER = "common_url_servlet";

    //向服务器注册获取相关的url
    /**
     * Not a compile-time constant. It is read from the assets file when this class is first
     * initialized, through ContextUtil.getInstance(). A failed read leaves it null for the life
     * of the process.
     */
    public static final String REGIST_SERVER_URL_FRONT =
            GetUrlsConfigUtils.getApkPorts(StringNamesUtil.COMMON_URL_SERVER);
    /**
     * Servlet names from here down are passed beside REGIST_SERVER_URL_FRONT to
     * SimpleRetrofitLogin calls, as the log sender does with LOGS_SERVLET_END and the update
     * checker with SCRIPT_UPDATE_SERVLET.
     */
    public static final String REGIST_SERVER_URL_END = "RegistServlet";//注册
    public static final String LOGIN_SERVER_URL_END = "LoginServlet";//登录
    public static final String MODIFY_PWD_SERVLET_URL_END = "ModifyPwdServlet";//修改密码
    public static final String ROTATE_IMAGE_URL_END = "RotationImgServlet";//轮播图
    public static final String DOWNLOAD_DETAIL_URL_END = "ScriptDetailServlet";//脚本详细信息页面
    public static final String MODIFY_PWD_CODE_SERVLET_URL_END = "ModifyPwdCodeServlet";//获取验证码
    public static final String SCRIPT_LIST_URL_END = "ScriptServlet";//脚本列表
    public static final String REGIST_INFO_SERVER_URL_END = "RegistInfoServlet";//完善注册信息
    public static final String LOGS_SERVLET_END = "LogsServlet";//日志Servlet
    public static final String FEED_BACK_SERVLET = "OpinionServlet";//反馈
    public static final String NEW_VERSION_SERVLET = "AisApkServlet";//最新版本
    /**
     * Not a servlet name: like COMMON_URL_SERVER, COMBINE_PIC_FIRST_PART and AES_PASS_STR, it is a
     * selector that GetUrlsConfigUtils.getApkPorts maps to a property key, so a new selector needs
     * a matching case there.
     */
    public static final String PURCHASE_APK_PORT = "purchase_apk_port";
    public static final String APK_AMOUNT_SERVLET = "AisApkAmountServlet";//AIS下载量
    public static final String DOWN_SCRIPT_SERVLET_END = "DownScriptServlet";//脚本下载量Servlet
    public static final String USER_DETAILS_SERVLET = "UserDetailsServlet";//用户详细信息Servlet
    public static final String SCRIPT_UPDATE_SERVLET = "UpgradeScriptCountServlet";//脚本更新

    /**
     * 服务器返回的code码
     */
    public static final String LOGIN_VERIFY_SUCCEED = "000";//登录成功code标值
    /**
     * The same code strings carry different meanings: 001 is a login parameter error, a role
     * error, an empty password and a download failure, and 000 is the success code of several
     * servlets. Constants with equal values cannot both be labels of one switch, which would not
     * compile with duplicate labels.
     */
    public static final String LOGIN_PARAM_ERR = "001";//前台传过去的登录参数为空
    public static final String USER_NOT_EXIST = "002";//用户不存在
    public static final String USER_PWD_ERR = "003";//密码错误
    public static final String ROLE_PARAM_ERR = "001";//role值错误

    public static final String ALT_PWD_SUCCEED = "000";//修改密码成功
    public static final String ALT_PWD_PARAM_ERR = "001";//参数为空
    public static final String USER_PWD_NULL = "002";//用户不存在
    public static final String PWD_CANNOT_NULL = "001";//密码不能为空

    public static final String REGISTER_PARAM_NOT_NULL = "002";//注册参数为空
    public static final String DATA_ERR_CALL_THE_MANAGER = "003";//数据错误，请联系管理员
    public static final String PHONE_NUM_FORMAT_WRONG = "004";//手机号格式错误
    public static final String PHONE_REGISTED = "005";//该手机号已被注册

    public static final String OLD_PWD_VERIFY_FAILURE = "003";
    public static final String REGISTER_ROLE_PARAM_ERR = "001";
    public static final String REGISTER_GAIN_VERIFY_CODE_SUCCEED = "000";//获取验证码成功
    public static final String PHONE_NUM_NOT_NULL = "003";
    public static final String REGISTER_PARAM_CANNOT_NULL = "002";
    public static final String NOT_EXIST_THE_PHONE_MSG = "006";
    public static final String REGISTER_USER_DATE_ERR = "007";//未注册时，修改密码给的验证码输入错误，应该先去注册
    public static final String VERIFY_CODE_WRONG = "008";//验证码错误
    /**
     * Upload success is 002, the value that means a missing user or empty register parameters in
     * other responses.
     */
    public static final String FILE_UPLOAD_SUCCESS = "002";//文件上传服务器成功后的返回码
    public static final String DOWNLOAD_SEND_SUCC = "000";//已成功下载
    public static final String DOWNLOAD_SEND_FAIL = "001";//下载失败code码
    public static final String COMPLETE_MSG_SUCCESS = "000";//完善注册信息成功
    public static final String VERIFY_CODE_SUCCESS = "000";//验证成功
    public static final String NO_DUTY_STR = "http://docs.example/app/disclaimer.html";
    public static final String USER_CONTRACT_STR = "http://docs.example/app/userPact.html";

    /**
     * 统一参数名称
     */
    public static final String PHONE = "phone";

    //isenable用户手机验证
    public static final String REGISTER_FLAG = "registFlag";
    public static final String REGISTER_FLAG_VALUE = "1";

    //注册
    public static final String PWD = "pwd";//用户密码
    /**
     * PWD and PASS_WORD hold the same name, as do PHONE and PHONE_NUM, so either of a pair labels
     * the same request field.
     */
    public static final String PASS_WORD = "pwd";

    //登录
    public static final String LOGIN_METHOD = "loginMethod";//登录时,以什么做为参数:1手机号,2userId
    public static final String PHONE_NUM = "phone";//phone num

    //修改密码
    public static final String OLD_PWD = "oldPwd";//旧密码
    public static final String NEW_PWD = "newPwd";//新密码

    //下载后文件是否解压
    public static final String FINISH_DOWNLOADED = "finish";

    /***
     * TC脚本中打开HTML5的各种方法
     */
    public static final String HTML_EDIT_TEXT = "text";
    public static final String HTML_RADIO = "radio";
    public static final String HTML_CHECKBOX = "check_box";
    public static final String HTML_STATIC_TEXT = "static_text";
    public static final String HTML_BUTTON = "button";
    public static final String HTML_SELECT = "select";
    public static final String HTML_RADIO_CHECK = "radio_check";
    public static final String GET_HTML_BUTTON_TXT = "get_button_txt";
    public static final String HTML_CHECKBOX_TXT = "check_box_txt";
    public static final String HTML_HIDE_RADIO_CHECK = "hide_radio_check";
    public static final String HTML_ALT_PROPERTIES = "alt_properties";
    public static final String HTML5_TITLE = "html5_titles";
    public static final String HTML5_URLS = "html5_urls";

    /***
     * 下载存储目录
     */
    public static final String DOWNLOAD_FILE_SAVE_LOC_NAME = "AisDownloaded";//文件下载存储目录
    /**
     * This and DOWNLOAD_FILE_SAVE_LOC_NAME above are folder names directly under external storage;
     * FileUtils builds every script folder path from the latter.
     */
    public static final String DOWNLOAD_APP_SAVE_LOC_NAME = "AisNewVersionApp";//最新版本apk下载存储目录


    /**
     * 向服务器发送脚本下载的一些相关参数
     */
    public static final String DEV_USER_ID = "devUserId";
    public static final String SCRIPT_ID = "scriptId";//前台传过来的脚本ID
    public static final String CONTENT = "content";//向服务器传送的String

    /**
     * From here on the values are message texts, not keys.
     */
    public static final String RESPONSE_NULL = "response返回为空!";
    public static final String LOGIN_FAIL = "登录失败!";
    public static final String CALL_LOGIN_NULL = "callLogin为空!";
    public static final String LOGIN_SERVICE_NULL = "Login services为空!";
    public static final String ON_HTTP_RESULT_LISTENER_NULL = "OnHttpResultListener为空!";

    /***
     * 统一轮播图语句
     */
    public static final String RESULT_NULL = "注册完善资料result为空!";
    public static final String RESULT_REGIST_NULL = "注册result为空!";
    public static final String RESULT_LOGIN_NULL = "登录result为空!";
    public static final String BASE_64_STR = "base64Str";//base64String
    public static final String ROTATE_RESULT_NULL = "轮播图返回Base64的String为空!";

    /***
     * 统一脚本语句
     */
    public static final String SCRIPT_RESULT_NULL = "脚本列表返回Base64的String为空!";
    public static final String SCRIPT_CONFIG_DATES = "scriptConfigDates";//脚本详细信息返回到前台的的bundle的参数
    public static final String USER_ID = "userId";
    public static final String QQ = "qq";
    public static final String USER_NAME = "name";//用户名
    public static final String USER_NAME_REGIS = "userName";//注册语句中的用户名是userName
    public static final String USER_ICON_DRAWABLE = "icon_drawable";
    public static final String VERSION_CODE = "verNo";//版本号标识


    /**
     * GetUrlsConfigUtils reads this and COMMON_URL_SERVER while this class is still setting up
     * REGIST_SERVER_URL_FRONT; both are compile-time constants that the compiler inlines, so their
     * values are already available then.
     */
    public static final String PORT_CONFIG_PROPERTIES = "PortConfig.properties";
    public static final String SCRIPT_DATE = "scriptDate";
    public static final String SCRIPT_NAME = "scriptName";
    public static final String SCRIPT_ICON_URL = "scriptIconUrl";
    public static final String SCRIPT_APP_PACK = "packageName";
    public static final String SCRIPT_FILE_NAME = "scriptFileName";
    public static final String SCRIPT_FILE_URL = "scriptFileUrl";
    /**
     * FILE_ID differs from SCRIPT_ID only in letter case, so the two keys are distinct.
     */
    public static final String FILE_ID = "scriptid";//userId的下文件对应的key是scriptid
    public static final String SCRIPT_APP_VERSION_NAME = "version";
    public static final String SCRIPT_RC_ID_VERSION = "id_version";

    /**
     * Column names of the downloaded-script table: UpdateScriptCheckUtil reads T_SCRIPT_ID,
     * T_SCRIPT_NAME and T_SCRIPT_VERSION from the cursor that ScriptDetailDBUtil returns.
     */
    public static final String T_SCRIPT_ID = "script_id";
    public static final String T_SCRIPT_NAME = "script_name";
    public static final String T_SCRIPT_DATE = "script_date";
    public static final String T_SCRIPT_ICON_URL = "script_icon_url";
    public static final String T_SCRIPT_FILE_URL = "script_file_url";
    public static final String T_SCRIPT_VERSION = "version_name";

    /**
     * The modes are compared as strings, not numbers.
     */
    public static final String DEVELOPER_MODE = "2";//开发者模式
    public static final String NORMAL_USER_MODE = "1";//普通用户模式
    public static final String LOGIN_CODE = "login_code";
    public static final String PAGE_CODE = "page";
    public static final String FRAGMENT_CODE = "fragment_code";

    public static final String AWAKEN_ACTION = "ui.activity.SENDBROADCAST";
    public static final String AWAKEN_ACTION_KEY_MSG = "action_key_msg";
    public static final String AWAKEN_ACTION_VALUE_MSG = "2";

    //广播传输内容
    public static final int AWAKEN_ACTION_MSG = 1;//在广播中进行TC调试
    public static final String AIS_DEBUG_MSG = "ais_debug_msg";
    /**
     * AIS_SCRIPT and AIS_DEBUG hold the same text, so either one matches the same key.
     */
    public static final String AIS_SCRIPT = "ais_debug";
    public static final String AIS_DEBUG_MSG_VALUE = "ais_debug_msg_value";

    //Ais核心APP的包名
    public static final String AIS_APP_PACKNAME = "com.ais.app";

    //合成图片在服务端的本地位置
    public static final String COMBINE_PIC_FIRST_PART = "combine_pic_first_part";//前半段地址

    //AES秘钥
    public static final String AES_PASS_STR = "aes_pass";

    //LoginFramentActivity进入标识
    public static final String PURCHASE_APK_PORT_CD_KEY = "cdKey ";

    //脚本调试打开调试按钮
    public static final String AIS_DEBUG = "ais_debug";
}
