package pcservice.Bean;

/**
 * 登录、注册、验证码、修改密码、个人中心的回复
 */
public class Regist_Return
  {
    public String code; // 返回码
    public String des; // 说明、验证码或用户详情
    public String userid; // 用户id
  }
