/*
 * Shows the user's first car number, the stored address, a map centered on the current location,
 * and a row of photo slots filled from the camera. It starts with four empty slots. A camera
 * result fills the slot at index, or is appended past the end, and its path is recorded in
 * photoPathes. A confirmed long-click removes the entry and steps index back. The capture is
 * started from the parent activity, so results arrive through onTabActivityResult. The search
 * button passes photoPathes to RescueSearchActivity.
 */
package com.raltelix.cheyixing.ui.rescue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.raltelix.cheyixing.R;
import com.raltelix.cheyixing.common.SystemParams;
import com.raltelix.cheyixing.common.location.LocationService;
import com.raltelix.cheyixing.model.photo.PhotoInfo;
import com.raltelix.cheyixing.model.user.Car;
import com.raltelix.cheyixing.model.user.LoginUserEntityManager;
import com.raltelix.cheyixing.model.user.User;
import com.raltelix.cheyixing.ui.abs.AbsTabActivity;
import com.raltelix.cheyixing.ui.main.OnTabActivityResult;

import java.io.File;
import java.util.ArrayList;

public class RescueActivity extends AbsTabActivity implements View.OnClickListener, OnTabActivityResult, PhotoAdapter.OnItemLongClickListener {
    /**
     * Request code matched in onTabActivityResult to pick out camera results.
     */
    private static final int CODE_CAMERA = 10;
    private PhotoAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private ArrayList<PhotoInfo> photoInfos = new ArrayList<PhotoInfo>();
    private File photoFile;
    /**
     * Next slot to fill. With four placeholders, the first four photos replace them; after that,
     * size and index are both 4, so a fifth photo is appended.
     */
    private int index = 0;
    private TextView tv_carNum;
    private MapView mMapView = null;
    /**
     * Absolute paths of captured photos, in capture order, sent as an extra to the search screen.
     */
    private ArrayList<String> photoPathes = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView because the layout inflated there holds the MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_rescue);
        // Four entries with no path draw as gray slots, so the user sees room for photos before
        // taking any.
        photoInfos.add(new PhotoInfo());
        photoInfos.add(new PhotoInfo());
        photoInfos.add(new PhotoInfo());
        photoInfos.add(new PhotoInfo());
        initViews();
    }

    private void initViews() {

        mRecyclerView = (RecyclerView) findViewById(R.id.listView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new PhotoAdapter(this, photoInfos);
        mAdapter.setOnItemLongClickListener(this);
        mRecyclerView.setAdapter(mAdapter);

        tv_carNum = (TextView) findViewById(R.id.txt1);
        // The car number is shown only for a logged-in user with at least one car, and only the
        // first car in the list is used.
        if (LoginUserEntityManager.getInstance().isLogined()) {
            User user = LoginUserEntityManager.getInstance().getData();
            if (user.getCars() != null && !user.getCars().isEmpty()) {
                tv_carNum.setOnClickListener(this);
                tv_carNum.setText(user.getCars().get(0).getCarNum() );
            }
        }
        TextView tv_location = (TextView) findViewById(R.id.txt2);
        tv_location.setText(SystemParams.getAddress());

        findViewById(R.id.txt3).setOnClickListener(this);
        findViewById(R.id.txt4).setOnClickListener(this);

        mMapView = (MapView) findViewById(R.id.bmapView);
        mMapView.showZoomControls(false);
        mMapView.getMap().setTrafficEnabled(true);
        // Starts the location request; the map is centered later, when the handler receives the
        // result.
        getLocation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt3:
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // If a package named com.android.camera is installed, the capture intent is pinned
                // to it; otherwise any app that handles image capture can answer.
                Intent intent_camera = getPackageManager().getLaunchIntentForPackage("com.android.camera");

                if (intent_camera != null) {
                    intent.setPackage("com.android.camera");
                }
                // Photos go in a cyx folder on external storage; mkdirs just returns false when
                // the folder already exists.
                File dir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "cyx");
                dir.mkdirs();
                // The millisecond timestamp gives each capture its own file, and photoFile is kept
                // so onTabActivityResult can check what the camera wrote.
                photoFile = new File(dir, System.currentTimeMillis() + ".jpg");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                // The request is made through the parent activity, so the result reaches the
                // parent first; this class gets camera results through onTabActivityResult.
                getParent().startActivityForResult(intent, CODE_CAMERA);
                break;
            case R.id.txt4:
                Intent search = new Intent(this , RescueSearchActivity.class);
                // An ArrayList is Serializable, and the search screen reads it back with
                // getSerializableExtra.
                search.putExtra("filePathes" , photoPathes) ;
                startActivity(search) ;
                break;
        }
    }

    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CODE_CAMERA) {
            // Success is judged by the file itself: a cancelled capture leaves the file missing or
            // empty, and nothing changes.
            if (photoFile.exists() && photoFile.length() > 0) {
                // index equals size only when every existing slot is filled, so the new photo is
                // appended instead of overwriting an entry.
                if (photoInfos.size() == index)
                    photoInfos.add(new PhotoInfo(photoFile.getAbsolutePath()));
                else
                    photoInfos.get(index).photoPath = photoFile.getAbsolutePath();
                // Every captured path is kept here for the search screen, until its thumbnail
                // is deleted.
                photoPathes.add(photoFile.getAbsolutePath()) ;
                index++;
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onLongClick(final View v) {

        new AlertDialog.Builder(v.getContext()).setTitle("是否要删除?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The adapter set the PhotoInfo as this view's tag when binding it.
                PhotoInfo info = (PhotoInfo) v.getTag();
                // remove(Object) drops the first equal entry; removing a photo frees a filled slot, so
                // index moves back by one.
                photoInfos.remove(info);
                // Drops the path from the list that goes to the search screen as well, so a
                // deleted photo is not uploaded there.
                photoPathes.remove(info.photoPath);
                // A gray placeholder has a null path, so deleting one leaves index unchanged.
                if (info.photoPath != null) index--;
                mAdapter.notifyDataSetChanged();
            }
        }).setNegativeButton("取消", null).create().show();
        // Returning true consumes the long click, so no ordinary click follows it.
        return true;
    }

    /**
     * 执行具体定位
     */
    private void getLocation() {
        // Created on the main thread, so handleMessage runs there and may touch the MapView; the
        // location arrives as msg.obj.
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages whose obj is not a BDLocation are ignored and leave the map as it was.
                if (msg.obj instanceof BDLocation) {
                    BDLocation location = (BDLocation) msg.obj;
                    LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
                    MapStatus mMapStatus = new MapStatus.Builder()
                            .target(point)
                            .zoom(18)
                            .build();
                    MapStatusUpdate mMapStatusUpdate =
                            MapStatusUpdateFactory.newMapStatus(mMapStatus);
                    mMapView.getMap().setMapStatus(mMapStatusUpdate);

                    // 构建Marker图标
                    BitmapDescriptor bitmap = BitmapDescriptorFactory
                            .fromResource(R.drawable.mapflag);
                    // 构建MarkerOption，用于在地图上添加Marker
                    OverlayOptions option = new MarkerOptions()
                            .position(point)
                            .icon(bitmap);
                    // 在地图上添加Marker，并显示
                    mMapView.getMap().addOverlay(option);
                }
            }
        };
        LocationService.getLocation(mHandler);
    }

    @Override
    protected void onDestroy() {
        // The map's lifecycle is forwarded on resume, pause and destroy so the MapView follows the
        // screen's state.
        mMapView.onDestroy() ;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume() ;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause() ;
    }

    public void setmMapView(MapView mMapView) {
        this.mMapView = mMapView;
    }

    /**
     * Refreshes the shown car number from the logged-in user's first car; with no user, the text
     * is left as it was.
     */
    public void onCurrentActivityChangedThis() {
        User user = LoginUserEntityManager.getInstance().getData() ;
        if (user != null && user.getCars().size() > 0) {
            tv_carNum.setText(user.getCars().get(0).getCarNum());
        }
    }
}
