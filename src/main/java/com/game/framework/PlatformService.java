package com.game.framework;

/**
 * Each platform build implements this for the Unity side.
 */
public interface PlatformService {
    /**
     * 必须在 GameUnityPlayActivity 的 onCreate 中调用
     */
    void init(GameUnityPlayerActivity activity);

    /**
     * 登录游戏平台（如果平台有账户系统，会弹平台登录框）
     */
    void login();

    /**
     * 静默登录（自动登录到上次登录的账号）
     */
    void loginSilently();

    void logout();

    /**
     * 分享
     */
    void share();

    /**
     * Returns an integer platform code.
     */
    int getPlatform();

    /**
     * LevelUp 时必须发送的角色信息
     * @param level	角色等级
     */
    void levelUp(int level);

    /**
     * 游戏进入游戏时必须发送角色登录信息
     * @param productIDList	商品ID列表，以","分隔
     */
    void enterGame(String productIDList);

    /**
     * 清除所有交易项
     */
    void clearPurchase();

    /**
     * 删除指定订单
     */
    void deleteOrder(String orderId);

    /**
     * 恢复满充值信息
     */
    void restorePurchase();

    /**
     * 恢复对应orderID的交易 请求后端校验
     */
    void restoreOrder(String orderID);

    /**
     * 发起购买
     *
     * @param productInfo 要购买商品信息
     */
    void purchase(String productInfo);

    /**
     * 完成一笔交易
     * @param orderID	订单id
     */
    void finishOrder(String orderID);

    /**
     * 显示原生的游戏退出询问弹窗，
     * @return 是否显示成功
     */
    boolean showNativeQuitDialog();
}
