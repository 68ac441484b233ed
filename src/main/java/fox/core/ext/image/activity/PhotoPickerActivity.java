package fox.core.ext.image.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Picks pictures or videos through the system picker. The result carries select_result, the
 * paths of copies of the picked files, at most max_select_count of them.
 */
@Route(path = "/obnozo_media/PhotoPickerActivity")
public class PhotoPickerActivity extends Activity {

    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String filter = getIntent().getStringExtra("filter");
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.setType("video".equals(filter) ? "video/*" : "image".equals(filter) ? "image/*" : "*/*");
        if (!"image".equals(filter) && !"video".equals(filter)) {
            pick.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        }
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra("select_count_mode", 0) == 1);
        startActivityForResult(Intent.createChooser(pick, null), REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<Uri> picked = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                picked.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            picked.add(data.getData());
        }
        int max = Math.max(1, getIntent().getIntExtra("max_select_count", 9));
        ArrayList<String> paths = new ArrayList<>();
        try {
            for (Uri uri : picked.subList(0, Math.min(max, picked.size()))) {
                paths.add(MediaFiles.copy(this, uri).getAbsolutePath());
            }
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        } catch (IOException e) {
            setResult(RESULT_FIRST_USER);
        }
        finish();
    }
}
