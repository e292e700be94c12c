package com.raltelix.cheyixing.common.manager;

/**
 * EntityManager.fetchData 的结果回调
 */
public interface ModelCallback {

    /**
     * 没有数据的结果
     */
    public void callback(boolean isSuccessful);

    /**
     * @param isSuccessful 是否成功
     * @param data         取得的数据
     */
    public void callback(boolean isSuccessful, Object data);
}
