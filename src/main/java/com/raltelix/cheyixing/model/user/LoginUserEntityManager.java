/*
 * Keeps the logged-in User for the whole app process and mirrors it to a private file as JSON.
 * getInstance creates the single instance and seeds it from that file. login stores a user and
 * rewrites the file, and logout clears it and deletes the file. isLogined reports whether a user
 * is held and shows a toast when not. fetchData never loads anything, so the data comes only from
 * the file or from login.
 */
package com.raltelix.cheyixing.model.user;

import android.content.Context;

import com.raltelix.cheyixing.MainApplication;
import com.raltelix.cheyixing.R;
import com.raltelix.cheyixing.common.manager.EntityManager;
import com.raltelix.cheyixing.common.manager.ModelCallback;
import com.raltelix.cheyixing.util.StreamUtil;
import com.raltelix.cheyixing.util.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONObject;

/** 缓存登录的User，只要在APP进程中，便可以随时从这里取得User
 */
public class LoginUserEntityManager extends EntityManager<User>{
    private static volatile LoginUserEntityManager instance;

    private final String KEY_USER_FILE_NAME = "user_file";


    private LoginUserEntityManager(){
    }

    @Override
    public void fetchData(ModelCallback callback) {
        //本地管理Manager，已经尽量在init的时候加载User了，若失败就返回失败，由调用者登陆使其成功
        callback.callback(false);
    }

    @Override
    protected EntityManager.DataWithExpireTime<User> loadFromLocalCache() {
        // Wraps whatever readUser returns, null included.
        return new DataWithExpireTime<User>(readUser(), 0L);
    }


    /**
     * 从文件中读取User，失败时返回null
     * @return
     */
    public User readUser(){
        User user = null;
        try {
			user = new User();
			//每次登录和修改个人数据，进行IO流的读取和写入的操作
            FileInputStream fis = MainApplication.getInstance().openFileInput(KEY_USER_FILE_NAME);
            String content = StreamUtil.getStringFromInputStream(fis); // 读完即关闭, 读取出错也关闭
            user = User.parseJson(new JSONObject(content));
            fis.close();
        } catch (Exception e) {
            user = null;
        }
        return user;
    }

    /**
     * 将User写入到文件中
     * 写入到File文件，不直接写入TCache中
     */
    private synchronized void writeToDisk() {
        // With no user held nothing is written, so an existing file is left as it was.
        if (getData() != null) {
            try {
                byte[] userByte = getData().toJSON().getBytes();
                // MODE_PRIVATE replaces any earlier contents of the file.
                FileOutputStream fos = MainApplication.getInstance().openFileOutput(KEY_USER_FILE_NAME, Context.MODE_PRIVATE);
                fos.write(userByte, 0, userByte.length);
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


	/**
	 *
	 * 设置User的信息并写入文件
	 */
    public void login(User user) {
        if(user != null) {
        	// setData must come first because writeToDisk serializes getData(); in the other order
        	// the file would hold the previous user.
        	setData(user);//首先给Tcache赋值
			writeToDisk();//登录的时候会进行文件的写入和读取的操作
        }
    }

	/**
	 * 判断data是否是null，未登录时提示
	 * @return
	 */
    public boolean isLogined() {
        if (getData() != null) {
            return true;
        } else {
            ToastUtils.showToastWithOutTitle(MainApplication.getInstance(), MainApplication.getInstance().getString(R.string.account_unlogin));
            return false;
        }
    }

    public void logout(Context context) {
    	setData(null);
		File f = new File(context.getFilesDir(), KEY_USER_FILE_NAME);
		f.delete();
    }

    public static LoginUserEntityManager getInstance(){
        if(instance == null){
            synchronized(LoginUserEntityManager.class){
                // The instance is seeded with the stored user before it is published to the
                // volatile field, so another thread never sees it without that load.
                if(instance == null){
                    LoginUserEntityManager tmpInstance = new LoginUserEntityManager();
                    tmpInstance.setData(tmpInstance.readUser());
                    instance = tmpInstance;
                }
            }
        }
        return instance;
    }

}
