/*
 * Receives EntityManager's value, at registration when present and after each successful load.
 */
package com.raltelix.cheyixing.common.manager;

/**
 * EntityManager 的数据观察者
 */
public interface Observer<T> {

    public void onDataLoaded(T data);
}
