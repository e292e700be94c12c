package com.raltelix.cheyixing.common.media.goal;

/***
 * 用于抓取图片的目标对象.
 * 由于抓取过程为异步,需要一个回调对象将抓取的结果对象返回,本类用于定义抓取对象与回调过程相关的抽象接口
 *
 */
public abstract class AbstractMediaFetchingGoal {
    /**
     * 在图片抓取完成时被抓取的图片对象通过此回调函数返回给调用方
     *
     * @param fetchSucceeded 是否抓取成功
     * @param obj            抓取到的图片对象
     */
    public abstract void onFetched(boolean fetchSucceeded, Object obj);

    /**
     * 抓取过程中的进度回调
     *
     * @param totalContentLengthInBytes 待抓取的内容总大小
     * @param fetchedContentLengthInBytes 已抓取到的内容大小
     */
    public abstract void onFetchingProgress(int totalContentLengthInBytes, int fetchedContentLengthInBytes);

    /**
     * 判断本次抓取在逻辑层面上是否有效
     * @return true for active or false for passive
     */
    public boolean isActive(){
        // Default treats every fetch as still valid; subclasses may override this to report a
        // fetch that no longer counts.
        return true;
    }
}
