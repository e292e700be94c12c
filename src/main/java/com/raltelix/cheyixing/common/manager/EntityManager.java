/*
 * Holds one lazily loaded value of type T and pushes it to observers. addObserver registers an
 * observer and, if the value is already present, calls it at once; otherwise load() tries
 * loadFromLocalCache and then the subclass's fetchData. A successful result is stored and sent to
 * every registered observer. isLoading stops further addObserver calls from starting a second
 * fetch while one is pending.
 */
package com.raltelix.cheyixing.common.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理一份数据和它的观察者.
 * 观察者加入时: 已有数据则立即收到; 否则加载, 先读本地缓存, 缓存没有或过期再调用 fetchData,
 * 成功后保存数据并通知所有观察者.
 */
public abstract class EntityManager<T> {

    private T data;

    private boolean isLoading;

    private List<Observer<T>> observers = new ArrayList<Observer<T>>();

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void addObserver(Observer<T> observer) {
        // A second add of the same observer is not registered twice, but the observer is still
        // handed the current data again.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
        if (data != null) {
            observer.onDataLoaded(data);
        } else {
            // The observer is registered before load, so it is among those notified when the value
            // arrives.
            load();
        }
    }

    public void removeObserver(Observer<T> observer) {
        observers.remove(observer);
    }

    public void notifyObservers() {
        // 复制一份, 观察者在回调中增删观察者也不影响本次通知
        for (Observer<T> observer : new ArrayList<Observer<T>>(observers)) {
            observer.onDataLoaded(data);
        }
    }

    private void load() {
        // A pending fetch will also notify the newly added observer, because it is already in the
        // list.
        if (isLoading) {
            return;
        }
        // Example: expireTime 0 is always fresh, while a timestamp one minute in the past falls
        // through to fetchData.
        DataWithExpireTime<T> cache = loadFromLocalCache();
        // expireTime <= 0 表示不过期
        if (cache != null && cache.data != null
                && (cache.expireTime <= 0 || cache.expireTime > System.currentTimeMillis())) {
            setData(cache.data);
            notifyObservers();
            return;
        }
        // Set before fetchData because fetchData may call back synchronously, and that callback
        // resets the flag; setting it afterwards would leave it stuck at true.
        isLoading = true;
        fetchData(new ModelCallback() {
            @Override
            public void callback(boolean isSuccessful) {
                callback(isSuccessful, null);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void callback(boolean isSuccessful, Object result) {
                // Cleared on failure as well, so the next addObserver retries. A failed or null
                // result leaves data unchanged and notifies no one.
                isLoading = false;
                if (isSuccessful && result != null) {
                    // The cast is unchecked, so a result of the wrong type only fails once an
                    // observer uses it as T.
                    setData((T) result);
                    notifyObservers();
                }
            }
        });
    }

    /**
     * 从数据源取得数据, 结果交给 callback
     */
    protected abstract void fetchData(ModelCallback callback);

    /**
     * 本地缓存的数据, 没有本地缓存时返回null
     */
    protected DataWithExpireTime<T> loadFromLocalCache() {
        // With no cache by default, every first load goes to fetchData.
        return null;
    }

    /**
     * 数据和它的过期时间(毫秒时间戳, <= 0 表示不过期)
     */
    public static class DataWithExpireTime<T> {
        private T data;
        private long expireTime;

        public DataWithExpireTime(T data, long expireTime) {
            this.data = data;
            this.expireTime = expireTime;
        }
    }
}
