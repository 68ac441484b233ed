package cn.com.torlario.yuoa;

import androidx.core.content.FileProvider;

/**
 * Shares the camera's output file (in the external cache) with the camera app.
 */
public class MyPictureFileProvider extends FileProvider {
}
