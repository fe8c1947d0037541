/*
 * Plain holder for user-account data with public mutable fields and no methods; unset String
 * fields stay null and the int fields stay 0.
 */
package ui.bean;

public class  Code_date
  {
    public String code; // 文档验证码接口返回结果

    public String session; // 同上

    public String phone; // 手机号
    public String idName; // 用户名称（不是真实姓名）
    public String pwd; // 密码
    public String sendTime; // 发送验证码时间
    public String lastLoginTime;
    public String id;
    public String createTime; // 注册时间
    public String imgPath; // 头相路径
    public int gold; // 积分
    /**
     * A value of 0 can mean either a state that was set or one never assigned.
     */
    public int state; // 用户登录状态（与action返回状态不同）
    public int mark;
    public String userName;
    public String lastLoginIp;
    public String aplipayName;
    public String headImg;
  }
