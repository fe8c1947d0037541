package ui.data;

/**
 * 登录成功后回调的用户数据
 */
public class UserData {
}
