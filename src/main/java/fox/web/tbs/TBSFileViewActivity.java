/*
 * Shows a document passed by path in a routed screen, using the Tencent TBS reader. onCreate reads
 * the "filePath" extra, titles the screen with its last path segment and checks whether X5 can
 * load. Network paths are first downloaded on the YuExecutors pool into the download folder, with
 * the outcome handled back on the UI thread; local paths open at once. Without X5 the file goes to
 * QbSdk.openFileReader; otherwise openFile checks it exists and displayFile hands it to the
 * TbsReaderView. The more button offers an action sheet to open the file in another app,
 * downloading a network file first the same way.
 */
package fox.web.tbs;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.velraria.nativeui.util.ActionSheet;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsReaderView;

import fox.core.Platform;
import fox.core.comm.http.HttpRequester;
import fox.core.file.FileAccessor;
import fox.core.threadpool.YuExecutors;
import fox.core.util.LogHelper;
import fox.core.util.OpenFileUtil;
import fox.web.tbs.application.StatusBarUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

@Route(path = "/obnozo_tbs/TBSFileViewActivity")
public class TBSFileViewActivity extends Activity implements TbsReaderView.ReaderCallback {
    private final static String TAG = "TBSFileViewActivity";
    private TbsReaderView mTbsReaderView;
    /**
     * Key of the intent extra; displayFile also uses it as the bundle key that tells the reader
     * which file to open.
     */
    public final static String FILE_PATH = "filePath";
    private String filePath;
    private FrameLayout rootViewParent;
    private TextView title;
    private ImageView back;
    private ImageView imgMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tbs_fileview);
        StatusBarUtils.setTransparentForWindow(this);
        StatusBarUtils.setDarkMode(this);
        rootViewParent = findViewById(R.id.rootView);
        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        imgMore = findViewById(R.id.img_more);
        imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click handler reads filePath, which is assigned later in onCreate; clicks
                // are only delivered after onCreate returns, so it is set by then. Every tap on a
                // network file downloads it again.
                if (FileAccessor.getInstance().isNetworkFile(filePath)) {

                    YuExecutors.getInstance().execute(new Runnable() {

                        @Override
                        public void run() {

                            String fileName = FileAccessor.getInstance().getFileName(filePath);
                            // The target is the download folder plus the file name taken from the
                            // network path.
                            File mDownloadFullPath = new File(FileAccessor.getInstance().getsDownloadFullPath(), fileName);
                            boolean saved = false;
                            try {
                                // A name whose canonical path lands outside the download folder,
                                // such as one with a ".." segment, is not downloaded. saved then
                                // stays false, and the not-found toast is shown.
                                if (isInsideDownloadFolder(mDownloadFullPath)) {
                                    HttpRequester.directDownload(filePath, mDownloadFullPath, 60000);
                                    saved = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Copied into a final local so that the UI-thread Runnable can read
                            // it.
                            final boolean downloaded = saved;

                            String openPath = mDownloadFullPath.getAbsolutePath();
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (downloaded) {
                                        sheetDialog(openPath);
                                    } else {
                                        Toast.makeText(TBSFileViewActivity.this, getString(R.string.tbs_file_not_exist), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                        }
                    }, TAG);
                } else {
                    sheetDialog(filePath);
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTbsReaderView = new TbsReaderView(this, this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mTbsReaderView.setLayoutParams(params);
        rootViewParent.addView(mTbsReaderView);
        filePath = handleIntent();
        title.setText(parseFormatTitle(filePath));
        // This result chooses between the in-page reader and QbSdk.openFileReader, and a false
        // result also reveals the notFit view.
        final boolean x5Sucess = QbSdk.canLoadX5(this);
        LogHelper.err(getClass(), x5Sucess + "-----");
        if (!x5Sucess) {
            findViewById(R.id.notFit).setVisibility(View.VISIBLE);
        }
        if (FileAccessor.getInstance().isNetworkFile(filePath)) {
            YuExecutors.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    String fileName = FileAccessor.getInstance().getFileName(filePath);
                    File mDownloadFullPath = new File(FileAccessor.getInstance().getsDownloadFullPath(), fileName);
                    boolean saved = false;
                    try {
                        if (isInsideDownloadFolder(mDownloadFullPath)) {
                            HttpRequester.directDownload(filePath, mDownloadFullPath, 60000);
                            saved = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final boolean downloaded = saved;

                    // If the download was skipped or failed, the not-found toast is shown and the
                    // activity closes.
                    String openPath = mDownloadFullPath.getAbsolutePath();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // A failed download is checked first, so no reader is opened for a
                            // file that was never saved.
                            if (!downloaded) {
                                Toast.makeText(TBSFileViewActivity.this, getString(R.string.tbs_file_not_exist), Toast.LENGTH_SHORT).show();
                                finish();
                            } else if (!x5Sucess) {
                                // Without X5 the file goes to the SDK's own reader, with an empty
                                // settings map and no callback.
                                QbSdk.openFileReader(TBSFileViewActivity.this, openPath, new HashMap<>(), null);

                            } else {
                                openFile(openPath);
                            }
                        }
                    });

                }
            }, TAG);
        } else {
            if (!x5Sucess) {
                QbSdk.openFileReader(this, filePath, new HashMap<>(), null);
            } else {
                openFile(filePath);
            }

        }
    }

    /**
     * Canonical paths resolve ".." segments, and requiring the base plus a separator as prefix
     * rejects sibling folders. For example, with base /a/dl, the path /a/dl2/x fails because it
     * does not start with "/a/dl/". The folder itself also fails.
     */
    private static boolean isInsideDownloadFolder(File file) throws IOException {
        String base = new File(String.valueOf(FileAccessor.getInstance().getsDownloadFullPath())).getCanonicalPath();
        return file.getCanonicalPath().startsWith(base + File.separator);
    }

    private String handleIntent() {
        if (getIntent() != null) {
            return getIntent().getStringExtra(FILE_PATH);
        }
        return null;
    }

    private void openFile(String filePath) {
        // An empty path, or one that is not a regular file, shows the not-found toast and closes
        // the screen.
        if (TextUtils.isEmpty(filePath) || !(new File(filePath).isFile())) {
            Toast.makeText(this, getString(R.string.tbs_file_not_exist), Toast.LENGTH_SHORT).show();
            this.finish();
        } else {
            displayFile(filePath);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCallBackAction(Integer integer, Object o, Object o2) {
        // Reader callbacks are only logged, and no action is taken on them.
        Log.d(TAG, "onCallBackAction " + integer + "," + o + "," + o2);
    }

    private void displayFile(String filePath) {
        Bundle localBundle = new Bundle();
        localBundle.putString(FILE_PATH, filePath);
        // The reader gets the external storage root as its temporary directory.
        localBundle.putString("tempPath", Environment.getExternalStorageDirectory()
                .getPath());
        String fileExt = parseFormat(filePath);
        // preOpen decides from the extension whether the reader supports the file. If it does not,
        // the view is hidden and nothing else is shown.
        if (mTbsReaderView.preOpen(fileExt, false)) {
            mTbsReaderView.openFile(localBundle);
            mTbsReaderView.setVisibility(View.VISIBLE);
        } else {
            mTbsReaderView.setVisibility(View.GONE);
        }

    }

    private String parseFormat(String fileName) {
        // Returns the text after the last '.', so "/x/report.pdf" gives "pdf"; a path with no dot
        // comes back whole.
        return fileName.substring(fileName.lastIndexOf(".") + 1);
    }

    private String parseFormatTitle(String fileName) {
        // Returns the text after the last '/', so "/x/report.pdf" gives "report.pdf".
        return fileName.substring(fileName.lastIndexOf("/") + 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the reader view after the base class has run its own teardown.
        mTbsReaderView.onStop();
    }

    /**
     * Shows a single-item sheet. The click ignores the position and opens url through OpenFileUtil
     * from the top recorded activity; cancel does nothing.
     */
    void sheetDialog(final String url) {
        ActionSheet.init(this)
                .setTheme(com.velraria.nativeui.R.style.ActionSheetStyleIOS7)
                .setItemTexts("其他应用打开")
                .setItemClickListener(new ActionSheet.ItemClikListener() {

                    @Override
                    public void onitemClick(ActionSheet actionSheet, int position) {
                        OpenFileUtil.openFile(Platform.getInstance().getTopRecordActivity(), url);
                    }
                })
                .setCancelText("取消", new ActionSheet.CancelListener() {
                    public void onCancelClick(ActionSheet actionSheet) {

                    }
                })
                .show();
    }

}
