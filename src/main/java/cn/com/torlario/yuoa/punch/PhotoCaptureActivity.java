/*
 * Screen that takes a face photo with the system camera, compresses it on a background thread and
 * uploads it as base64 to the saveFace endpoint. initView asks for camera permission, and the
 * take-photo button calls takePicture, which stores the target file path in cameraPath before
 * launching the camera. onActivityResult passes that file to compressImg, which hands the
 * compressed file back to test on the UI thread; test posts it and updates the views from the
 * response. cameraPath is kept in the saved instance state so the path survives if the activity is
 * recreated while the camera app is in front. After a successful upload, isVerify turns the same
 * button into a way to close the screen.
 */
package cn.com.torlario.yuoa.punch;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cn.com.torlario.yuoa.MyPictureFileProvider;
import cn.com.torlario.yuoa.R;
import cn.com.torlario.yuoa.YUOAConfig;
import cn.com.torlario.yuoa.punch.utils.BitmapUtil;
import cn.com.torlario.yuoa.utils.FileUtil;
import cn.com.torlario.yuoa.utils.ItServiceUtil;
import cn.com.torlario.yuoa.utils.LogUtil;
import cn.com.torlario.yuoa.utils.StatusBarUtils;
import cn.com.torlario.yuoa.utils.ToastUtil;
import cn.com.torlario.yuoa.view.loading.LoadingDialog;

import com.zenberix.OnPermsResultCallback;
import com.zenberix.PermissionsUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoCaptureActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView mBack;//返回按钮
    private TextView mTitle;//标题
    private ImageView mImgCa;//采集人脸结果图片
    private TextView mTip1Ca;//采集提示文本
    private TextView mTip2Ca;//采集提示文本
    private Button mTakePhoto;//拍摄图片按钮

    /**
     * Request code matched in onActivityResult to recognise the camera result.
     */
    private static int REQUEST_CAREMA = 111;
    /**
     * Path of the file the camera app writes into; empty until takePicture runs or a saved state
     * restores it.
     */
    private String cameraPath = "";

    /**
     * True only after a successful upload; while true, the take-photo button finishes the
     * activity.
     */
    boolean isVerify = false;
    private Context mContext;
    /**
     * Created in test; dismissed by the upload callbacks or in onDestroy.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        if (savedInstanceState != null) {
            // Restores the path so onActivityResult can still find the photo after recreation.
            cameraPath = savedInstanceState.getString("cameraPath", "");
        }
        StatusBarUtils.setDarkMode(this);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.title_bar_bg));
        setContentView(R.layout.capture_activity);
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        mBack = findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mTitle = findViewById(R.id.title);
        mTitle.setText("人脸采集");
        mImgCa = findViewById(R.id.ca_img);
        mTip1Ca = findViewById(R.id.ca_tip1);
        mTip2Ca = findViewById(R.id.ca_tip2);
        mTakePhoto = findViewById(R.id.takePhoto);
        mTakePhoto.setOnClickListener(this);

        mTip1Ca.setText("请本人操作，拍摄正面");
        mTip1Ca.setTextColor(getResources().getColor(R.color.color1));

        // Permission is requested as soon as the screen opens; onGranted does nothing, so the user
        // still has to tap the button to take a photo.
        checkPerms();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.takePhoto) {
            //调起相机
            if (isVerify) {
                finish();
            } else {
                // Tips are reset before each new attempt so a previous failure message does not
                // linger.
                mTip1Ca.setText("请本人操作，拍摄正面");
                mTip1Ca.setTextColor(getResources().getColor(R.color.color1));
                mTip2Ca.setText("");
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    takePicture(this);
                } else {
                    // Without camera permission the request is made again instead of launching the
                    // camera.
                    checkPerms();
                }
            }
        } else if (v.getId() == R.id.back) {
            finish();
        }
    }

    /**
     * 文件地址
     *
     * @param file
     */
    private void compressImg(File file) {
        //压缩
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // The compressed copy is written next to the original and named by the current
                    // milliseconds, for example <cacheDir>/<millis>.jpg.
                    String compressImgPath = file.getParentFile().getAbsolutePath() + "/"
                            + System.currentTimeMillis() + ".jpg";

                    File compressImage = BitmapUtil.compressImage(file.getAbsolutePath(), compressImgPath);
                    Log.e("TAG", "压缩后文件地址: " + compressImage.getPath());
                    if (compressImage != null) {
                        //删除压缩前的文件
                        FileUtil.deleteFile(file);
                    }
                    // test is run on the UI thread because it shows a dialog and touches views.
                    runOnUiThread(() -> test(compressImage));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any compression failure shows the failure text and offers a retake; isVerify
                    // stays false.
                    runOnUiThread(() -> {
                        mTip1Ca.setText("失败");
                        mTip1Ca.setTextColor(getResources().getColor(R.color.black));
                        mTip2Ca.setVisibility(View.VISIBLE);
                        mTip2Ca.setText("图片处理失败,请重新采集");
                        mTakePhoto.setText("重新采集");
                    });
                }
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, or any result other than RESULT_OK, leaves the screen unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAREMA) {//调用相机
                Log.e("TAG", "拍照结果：" + cameraPath);
                // The path recorded before launching the camera is used; the result intent is not
                // read because the image goes to EXTRA_OUTPUT.
                File cImageFile = new File(cameraPath);
                //压缩
                compressImg(cImageFile);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending photo path across recreation; it is read back in onCreate.
        outState.putString("cameraPath", cameraPath);
    }


    public void takePicture(Context context) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);//前置摄像头
        intent.putExtra("autofocus", true); // 自动对焦
        intent.putExtra("fullScreen", false); // 非全屏
        intent.putExtra("showActionIcons", false);

        // Each shot gets a new file in the external cache directory, named by the current
        // milliseconds.
        cameraPath = context.getExternalCacheDir().getPath() + "/" + System.currentTimeMillis() + ".jpg";
        File file = new File(cameraPath);
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = MyPictureFileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
        } else {
            imageUri = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // The result comes back to onActivityResult under REQUEST_CAREMA.
        startActivityForResult(intent, REQUEST_CAREMA);
    }


    /**
     * 查询采集的次数
     */
    private void isMoreVerifyCount() {
        Map<String, Object> params = new HashMap<>();
        String urlStr = YUOAConfig.URL_BASE + "/torlarioClockApp/FaceRecognition/queryVerityCount";
        // Posts an empty parameter map; the response text or failure code and message is shown as
        // a toast on the UI thread.
        ItServiceUtil.INSTANCE.post2(urlStr, params, new ItServiceUtil.OnRequestCallBack() {
            @Override
            public void onFailed(int code, String msg) {
                runOnUiThread(() -> ToastUtil.showToast(mContext, "：" + code + msg));
            }

            @Override
            public void onSucceed(String msg) {
                runOnUiThread(() -> ToastUtil.showToast(mContext, "" + msg));
            }
        });
    }

    /**
     * 获取权限
     */
    public void checkPerms() {
        // Only CAMERA is requested; when the user has chosen never to be asked again, a dialog
        // tells them to enable it in settings.
        String[] perms = new String[]{Manifest.permission.CAMERA};
        PermissionsUtil.getInstance().checkPermission(this, perms, new OnPermsResultCallback() {
            @Override
            public void onGranted() {

            }

            @Override
            public void onNeverRemind(List<String> deniedList) {
                PermissionsUtil.getInstance().showPromptDialog("权限提醒",
                        "当前应用缺少必要的权限,请在设置里开启相应权限");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still showing so its window does not outlive the activity.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void test(File file) {
        // The loading dialog is shown before the upload and is dismissed in both callbacks.
        loadingDialog = new LoadingDialog(mContext);
        loadingDialog.setMessage("正在上传,请稍后...");
        loadingDialog.show();

        Map<String, Object> faceInfo = new HashMap<>();
        String fileName = file.getName();
        // The extension is the text after the last dot, for example "1234.jpg" gives "jpg"; a name
        // with no dot gives the whole name, because lastIndexOf returns -1.
        faceInfo.put("fileType", "" + fileName.substring(fileName.lastIndexOf(".") + 1));
        faceInfo.put("base64Code", cn.com.torlario.yuoa.punch.utils.FileUtil.fileToBase64(file));

        String urlStr = YUOAConfig.URL_BASE + "torlarioClockApp/FaceRecognition/saveFace";
        ItServiceUtil.INSTANCE.post2(urlStr, faceInfo, new ItServiceUtil.OnRequestCallBack() {
            @Override
            public void onFailed(int code, String msg) {
                LogUtil.e("onFailed:" + code, "" + msg);
                // On failure, isVerify is set false, the error image and server message are shown,
                // and the button becomes a retake.
                runOnUiThread(() -> {
                    isVerify = false;
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    mImgCa.setImageResource(R.mipmap.ic_face_err);
                    mTip1Ca.setText("失败");
                    mTip1Ca.setTextColor(getResources().getColor(R.color.black));
                    mTip2Ca.setVisibility(View.VISIBLE);
                    mTip2Ca.setText("" + msg);
                    mTakePhoto.setText("重新采集");
                });
            }

            @Override
            public void onSucceed(String msg) {
                LogUtil.e("onSucceed:" + msg);
                // On success, isVerify is set true, the second tip is hidden, and the button label
                // switches to "return", which finishes the screen.
                runOnUiThread(() -> {
                    isVerify = true;
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    mImgCa.setImageResource(R.mipmap.ic_face_succ);
                    mTip1Ca.setText("完成");
                    mTip1Ca.setTextColor(getResources().getColor(R.color.colorBlue));
                    mTip2Ca.setVisibility(View.GONE);
                    mTakePhoto.setText("返回");
                });
            }
        });
    }
}
