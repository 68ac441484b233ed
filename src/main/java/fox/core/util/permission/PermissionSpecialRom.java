/*
 * Probes whether the app can actually use the camera, location, external storage, microphone,
 * phone state, contacts and call log by attempting each operation instead of asking the permission
 * API. Every probe except the call-log one reports through a RomPermissionCallBack: onCallBack
 * with true or false for a definite answer, and onException when the probe itself failed. The
 * camera, storage, microphone, phone-state and contacts probes answer before returning. The
 * location probe registers listeners and answers later from a GPS status callback. The call-log
 * probe returns its answer directly instead of using a callback.
 */
package fox.core.util.permission;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.hardware.Camera;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import fox.core.Platform;
import fox.core.util.LogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

public class PermissionSpecialRom {

    /**
     * Opens camera 0 and reads its private mHasPermission field by reflection, passing that flag
     * to the callback. A null camera from Camera.open surfaces as a NullPointerException and is
     * reported as false; that catch must stay before the RuntimeException one, since
     * NullPointerException is itself a RuntimeException. A failure to open the camera, or a
     * missing field, gives onException. The finally block releases any opened camera so it is not
     * left held.
     */
    public static void hasCameraPermission(RomPermissionCallBack romPermissionCallBack) {
        boolean hasPermission = true;
        Camera camera = null;
        try {
            camera = Camera.open(0);
            Field field = camera.getClass().getDeclaredField("mHasPermission");
            field.setAccessible(true);
            hasPermission = (boolean) field.get(camera);
            if (hasPermission) {
                romPermissionCallBack.onCallBack(true);
            } else {
                romPermissionCallBack.onCallBack(false);
            }
        } catch (final NullPointerException e) {
            LogHelper.info(PermissionSpecialRom.class, " NullPointerException " + e.getMessage());
            romPermissionCallBack.onCallBack(false);
        } catch (RuntimeException | NoSuchFieldException e) {
            LogHelper.info(PermissionSpecialRom.class, " RuntimeException " + e.getMessage());
            romPermissionCallBack.onException();
        } catch (IllegalAccessException e) {
            LogHelper.info(PermissionSpecialRom.class, " IllegalAccessException " + e.getMessage());
            romPermissionCallBack.onException();
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }

    /**
     * Treats the GPS engine starting as the sign that location is usable. It picks the best
     * enabled provider, requests continuous updates with a listener that does nothing, and the GPS
     * status listener reports true on GPS_EVENT_STARTED. The only onCallBack value sent here is
     * true. Any exception while setting up is reported through onException.
     */
    @SuppressLint("MissingPermission")
    public static void hasLocationPermission(RomPermissionCallBack romPermissionCallBack) {
        LocationManager locationManager = (LocationManager) Platform.getInstance().getApplicationBaseContext().getSystemService(Context.LOCATION_SERVICE);

        try {
            String provider = locationManager.getBestProvider(new Criteria(), true);

            LocationListener locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {

                }

                @Override
                public void onProviderDisabled(String provider) {

                }

                @Override
                public void onProviderEnabled(String provider) {

                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

            };

            locationManager.addGpsStatusListener(new GpsStatus.Listener() {
                @Override
                public void onGpsStatusChanged(int i) {
                    if (i == GpsStatus.GPS_EVENT_STARTED) {
                        romPermissionCallBack.onCallBack(true);
                        // Removing both listeners ends the update request made below, and stops
                        // the callback from firing again on later GPS starts.
                        locationManager.removeUpdates(locationListener);
                        locationManager.removeGpsStatusListener(this);
                    }
                }
            });

            //选择合适的定位提供者。
            locationManager.requestLocationUpdates(provider, 0, 0, locationListener);

        } catch (Exception e) {
            LogHelper.info(PermissionSpecialRom.class, " exceptinion " + e.getMessage());
            romPermissionCallBack.onException();
        }

    }

    /**
     * Tests write access by creating permission.ymt in the external storage root, opening an
     * output stream on it and deleting it. The callback gets the result of the delete, so a file
     * that could be created and then removed yields true. An IOException from creating or opening
     * the file gives onException. The stream is closed in finally on every path.
     */
    public static void hasStoragePermission(RomPermissionCallBack romPermissionCallBack) {
        String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "permission.ymt";
        File file = new File(storagePath);
        FileOutputStream fos = null;
        try {
            //文件不存在时创建文件
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            boolean b = file.delete();
            fos.flush();
            romPermissionCallBack.onCallBack(b);
        } catch (IOException e) {
            e.printStackTrace();
            romPermissionCallBack.onException();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tries to start a 44100 Hz, 16-bit, stereo microphone recording with the smallest buffer the
     * platform allows, then reports whether the recorder actually entered the recording state.
     */
    public static void hasRecordPermission(RomPermissionCallBack romPermissionCallBack) {
        int Frequency = 44100;
        int AudioEncoding = AudioFormat.ENCODING_PCM_16BIT;

        // Stereo 的 声道在播放设备上有效，而不是在录制设备上
        int AudioChannelConfiguration = AudioFormat.CHANNEL_IN_STEREO;
        // 1、计算最小缓冲区
        int minBufferSize = AudioRecord.getMinBufferSize(
                Frequency,
                AudioChannelConfiguration,
                AudioEncoding
        );
        // 2、创建AudioRecord
        AudioRecord audioRecord = new AudioRecord(
                MediaRecorder.AudioSource.MIC,
                Frequency,
                AudioChannelConfiguration,
                AudioEncoding,
                minBufferSize);
        // 3、开始录制
        try {
            // An AudioRecord that failed to initialize throws IllegalStateException here. It is
            // released before onException is reported, so the microphone is not held.
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            audioRecord.release();
            romPermissionCallBack.onException();
            return;
        }
        // 检查是否正在录制
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {//如果未录制返回 未录制
            romPermissionCallBack.onCallBack(false);
        } else {
            romPermissionCallBack.onCallBack(true);
        }
        // Stop and release run after either answer so the microphone is freed.
        audioRecord.stop();
        audioRecord.release();
    }

    /**
     * Reads the device id through TelephonyManager. A SecurityException gives onException, a null
     * or empty id gives false, and any non-empty id gives true.
     */
    public static void hasStatePhoneStatePermission(RomPermissionCallBack romPermissionCallBack) {
        Context context = Platform.getInstance().getContext();
        String deviceId = "";
        try {
            TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = mTelephonyMgr.getDeviceId();
        } catch (SecurityException se) {
            romPermissionCallBack.onException();
            return;
        }
        if (TextUtils.isEmpty(deviceId)) {//如果没有返回值返回 false
            romPermissionCallBack.onCallBack(false);
        } else {//如果有返回值返回true
            romPermissionCallBack.onCallBack(true);
        }


    }

    /**
     * Queries only the contact_id column of the raw contacts table. At least one row gives true; a
     * null cursor or zero rows gives false, so a device with no contacts reads as denied. A
     * SecurityException is reported as false rather than onException, while any other exception
     * goes to onException. The cursor is closed in finally.
     */
    public static void hasContactPHonePermission(RomPermissionCallBack romPermissionCallBack) {
        Cursor cursor = null;
        Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
        try {
            cursor = Platform.getInstance().getApplicationBaseContext().getContentResolver().query(uri, new String[]{"contact_id"},
                    null, null, null);
            if (cursor != null && cursor.getCount() > 0) {//如果有返回值返回true
                romPermissionCallBack.onCallBack(true);
            } else {//如果没有返回值返回 false
                romPermissionCallBack.onCallBack(false);
            }
        } catch (SecurityException se) {
            romPermissionCallBack.onCallBack(false);
        } catch (Exception e) {
            e.printStackTrace();
            romPermissionCallBack.onException();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }


    }

    /**
     * Unlike the other probes, this one returns its answer. It is true only when the call log
     * query returns at least one row, so an empty call log and a null cursor both give false.
     * Nothing is caught here, so an exception from the query reaches the caller.
     */
    @SuppressLint("MissingPermission")
    public static boolean hasCallLogPermission() {
        ContentResolver resolver = Platform.getInstance().getApplicationBaseContext().getContentResolver();
        String[] PHONES_PROJECTION = new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.PHOTO_ID, ContactsContract.CommonDataKinds.Phone.CONTACT_ID};
        String PHONES_CALLLOG[] = new String[]{
                CallLog.Calls.DURATION, CallLog.Calls.TYPE, CallLog.Calls.DATE,
                CallLog.Calls.NUMBER};
        /* 查通话记录 */
        Cursor phoneCursor = resolver.query(CallLog.Calls.CONTENT_URI, PHONES_CALLLOG, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
        boolean hasCallLog = phoneCursor != null && phoneCursor.getCount() > 0;
        if (phoneCursor != null) {
            phoneCursor.close();
        }
        return hasCallLog;

    }


}
